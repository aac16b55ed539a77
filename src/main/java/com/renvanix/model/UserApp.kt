/*
 * Plain holder of a user's session identity, bankroll, level and followed game and team ids, with
 * no behaviour of its own.
 */
package com.renvanix.model

import com.renvanix.api.response.UserBankroll
import com.renvanix.api.response.UserLevel

class UserApp(val email: String,
              val sessionId: String,
              val userType: String? = null,
              val bankroll: UserBankroll,
              val level: UserLevel,
              val followingGameIds: List<Long> = emptyList(),
              val followingTeamIds: List<Long> = emptyList())
