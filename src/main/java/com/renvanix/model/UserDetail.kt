/*
 * Holds a user's profile as parsed by Gson, then tidied by deserializationPostProcess, which drops
 * followed teams with an unknown league and keeps only follow lists with a non-blank name, sorted
 * by that name. The from factories turn a plain User or UserHandle into a UserDetail by copying
 * identity fields, and return the same object when it already is one. updateFrom merges a newer
 * copy in place. Lists and text fields are replaced only when the incoming value is non-empty,
 * while pending and activity counters are always overwritten. Follow changes assign a new list
 * rather than editing the current one.
 */
package com.renvanix.model

import com.google.gson.annotations.SerializedName
import com.renvanix.api.response.PerformanceStats
import com.renvanix.api.response.UserBankroll
import com.renvanix.api.response.UserLevel
import com.renvanix.model.bankroll.BankrollFeature
import com.renvanix.persistence.TimeFrame
import timber.log.Timber

/**
 * A [User] with profile detail: follows, picks, comments, subscriptions and bankroll state.
 */
open class UserDetail : User(), PostProcess {

    var subscriptions: List<Subscription>? = null
    var dayPass: Subscription? = null
    var performanceStats: Map<String, Map<TimeFrame, PerformanceStats>>? = null

    /* USER STATS */
    var discussionCount: Int = 0
    var parlayCount: Int = 0
    var pickCount: Int = 0
    // When set, overrides the subscription state computed from subscriptions and day pass
    private var _hasBestBetSubscription: Boolean? = null

    /**
     * Gson fills this from the JSON key freeTrialEligible; the private setter keeps other Kotlin
     * code from changing it.
     */
    @SerializedName("freeTrialEligible")
    var bestBestFreeTrialEligible: Boolean = false
        private set

    /**
     * Followed entities from user, as parsed from the response payload
     */
    @SerializedName("followsGamesObjs")
    var followingGames: List<GameStub> = emptyList()
    @SerializedName("followsUsersObjs")
    var followingUsers: List<UserHandle> = emptyList()
    @SerializedName("usersFollowingObjs")
    var usersFollowingMe: List<UserHandle> = emptyList()
    @SerializedName("followsTeamsObjs")
    var followingTeams: List<Team> = emptyList()

    var blockedUserIds: List<Long> = emptyList()
    var picks: List<Pick> = emptyList()
    var myComments: List<Discussion> = emptyList()
    var dailyPicks: List<DailyPicks> = emptyList()

    var emailConfirmed: Boolean = false
    var userType = ""
    var guestMode: Boolean = false
    var authType: AuthType = AuthType.email
    var bankroll: UserBankroll = UserBankroll()
    var level: UserLevel = UserLevel()
    var features = emptyList<BankrollFeature>()

    var bankrollPendingPicks = 0
        private set

    var bankrollPendingParlays = 0
        private set

    var pendingPicks = 0

    companion object {
        @JvmStatic
        fun from(user: User): UserDetail {
            // Returns the same instance, not a copy, so later changes to the result also change
            // the caller's object.
            if (user is UserDetail) {
                return user
            }
            // The UserHandle overload copies the handle fields first; this block then adds email,
            // userRef and abParams, which only User carries.
            return from(user as UserHandle).apply {
                email = user.email
                userRef = user.userRef
                abParams = user.abParams
            }
        }

        @JvmStatic
        fun from(handle: UserHandle): UserDetail {
            if (handle is UserDetail) {
                return handle
            }
            return UserDetail().apply {
                id = handle.id
                fullName = handle.fullName
                this.handle = handle.handle
                picture = handle.picture
                pickscores = handle.pickscores
            }
        }
    }

    val isInternal: Boolean
        get() = "internal" == userType

    fun isFollowingAnyone(): Boolean {
        return followingUsers.isNotEmpty()
    }

    val totalPendingPicks: Int
        get() = bankrollPendingPicks + bankrollPendingParlays

    val hasNotWageredBankroll: Boolean
        get() {
            // Both a null stats and a null totalBankrollWagered count as zero wagered, so either
            // makes this property true.
            val wagered = if (stats == null) 0.0 else stats!!.totalBankrollWagered?: 0.0
            return wagered == 0.0
        }

    val hasMadePick: Boolean
        get() = pickCount > 0

    val hasBestBetsSubscription: Boolean
        get() {
            Timber.d("daypass: $dayPass")
            // An override set through setHasBestBetsSubscription wins even when it is false, so
            // false hides an active subscription.
            if (_hasBestBetSubscription != null) {
                return _hasBestBetSubscription!!
            }

            // Active best-bets entries in subscriptions are checked first, then the day pass,
            // which counts only if it is also active and best bets. A null list or a null dayPass
            // is simply skipped.
            return (subscriptions?.find { it.active && it.isBestBets }
                    ?: dayPass?.takeIf { it.active && it.isBestBets }) != null
        }

    fun setHasBestBetsSubscription(enabled: Boolean) {
        _hasBestBetSubscription = enabled
    }
    /**
     * Unlocked only when Session has an entry for the feature with a non-null level at or below
     * the user's level. For example, feature level 3 with user level 5 gives true; a missing entry
     * or a missing level gives false.
     */
    fun isBankrollFeatureUnlocked(feature: BankrollFeature): Boolean =
            Session.featureFor(feature)?.let { it.level != null && it.level <= level.level } ?: false

    /**
     * Null input changes nothing. Empty lists and blank strings in fromUser count as absent, so a
     * partial response cannot wipe data already held here.
     */
    fun updateFrom(fromUser: UserDetail?) {
        fromUser?.let {
            if (it.followingGames.isNotEmpty()) {
                followingGames = it.followingGames
            }
            if (it.followingUsers.isNotEmpty()) {
                followingUsers = it.followingUsers
            }
            if (it.usersFollowingMe.isNotEmpty()) {
                usersFollowingMe = it.usersFollowingMe
            }
            if (it.picks.isNotEmpty()) {
                picks = it.picks
            }
            if (it.myComments.isNotEmpty()) {
                myComments = it.myComments
            }
            if (!it.fullName.isNullOrBlank()) {
                fullName = it.fullName
            }
            if (!it.handle.isNullOrBlank()) {
                handle = it.handle
            }
            if (!it.email.isNullOrBlank()) {
                email = it.email
            }
            if (!it.picture.isNullOrBlank()) {
                picture = it.picture
            }
            if (it.pickscores.isNotEmpty()) {
                pickscores = it.pickscores
            }
            if (it.dailyPicks.isNotEmpty()) {
                dailyPicks = it.dailyPicks
            }
            if (it.blockedUserIds.isNotEmpty()) {
                blockedUserIds = it.blockedUserIds
            }

            // These four counters are copied without checks, so a zero in fromUser does replace a
            // nonzero value here.
            bankrollPendingPicks = it.bankrollPendingPicks
            bankrollPendingParlays = it.bankrollPendingParlays
            pickCount = it.pickCount
            discussionCount = it.discussionCount
        }
    }

    /**
     * Membership is tested with UserHandle equality. Adding is skipped when the user is already
     * present and removing when the user is absent, so no duplicate is added.
     */
    fun updateFollowing(user: UserHandle, following: Boolean) {
        if (following && !followingUsers.contains(user)) {
            followingUsers = followingUsers.toMutableList().apply { add(user) }
        } else if (!following && followingUsers.contains(user)) {
            followingUsers = followingUsers.toMutableList().apply { remove(user) }
        }
    }

    fun isFollowing(user: UserHandle): Boolean {
        return followingUsers.contains(user)
    }

    override fun deserializationPostProcess() {
        // Teams whose leagueId League.leagueFor does not resolve are removed.
        followingTeams = followingTeams.filter { League.leagueFor(it.leagueId) != null }.toMutableList()
        // Both user lists drop entries with a null or blank fullName before sorting by name.
        followingUsers = followingUsers.filter { !it.fullName.isNullOrBlank() }.sortedBy { it.fullName }.toMutableList()
        usersFollowingMe = usersFollowingMe.filter { !it.fullName.isNullOrBlank() }.sortedBy { it.fullName }.toMutableList()
    }
}
