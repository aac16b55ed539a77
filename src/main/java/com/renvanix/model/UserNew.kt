/*
 * Extends UserStub with a user's account timestamps, activity and follow counts, feature list and
 * related users, comments and picks; only created and lastLogin are required, and everything else
 * defaults to zero or an empty list.
 */
package com.renvanix.model

import org.joda.time.DateTime

/**
 * Name, picture, pickscores, level and bankroll are plain constructor parameters passed through to
 * UserStub, not properties declared here.
 */
open class UserNew(id: Long, name: String, picture: String? = null, pickscores: Map<String, Pickscore> = emptyMap(), currentLevel: Int = 1, currentBankroll: Int = 0,
              val created: DateTime, val lastLogin: DateTime, val totalPurchasedBankroll: Int = 0, val pickCount: Int = 0, val parlayCount: Int = 0, val postCount: Int = 0,
              val pendingPickCount: Int = 0, val followingCount: Int = 0, val followersCount: Int = 0, val followingGamesCount: Int = 0,
              val followingTeamsCount: Int = 0, val features: List<Feature> = emptyList(), val following: List<UserStub> = emptyList(),
              val followers: List<UserStub> = emptyList(), val tracking: List<UserStub> = emptyList(),
              val comments: List<Comment> = emptyList(), val picks: List<Pick> = emptyList()) : UserStub(id, name, picture, pickscores, currentLevel, currentBankroll) {

}
