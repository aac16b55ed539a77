/*
 * Holds a nullable pick, bankroll and level, each defaulting to null.
 */
package com.renvanix.api.response

import com.renvanix.model.Pick

class CreatePickResponse(
        val pick: Pick? = null,
        val bankroll: UserBankroll? = null,
        val level: UserLevel? = null)
