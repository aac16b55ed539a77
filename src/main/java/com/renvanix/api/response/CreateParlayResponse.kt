/*
 * Holds a nullable parlay read from the JSON key "pick", plus nullable bankroll and level values.
 */
package com.renvanix.api.response

import com.google.gson.annotations.SerializedName
import com.renvanix.model.Parlay

class CreateParlayResponse(
        @SerializedName("pick")
        val parlay: Parlay? = null,
        val bankroll: UserBankroll? = null,
        val level: UserLevel? = null)
