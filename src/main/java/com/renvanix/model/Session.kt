/*
 * Keeps the process-wide state of the signed-in user: a cached Account, a server-fed SessionInfo,
 * and accessors that read through UserRepo. Each login entry point follows the same order:
 * fetchAndUpdateAccount swaps in any stored account for the id, the new fields are written onto
 * account, saveAccount persists them, coach marks are chosen, and loggedIn marks that account
 * active, registers the push token and starts fetchUserData. The background fetches run on
 * GlobalScope and report their results through EventBus events. logout tears this state down and
 * nulls the cached account, so the next read of account rebuilds it.
 */
package com.renvanix.model

import android.content.Context

import com.facebook.login.LoginManager
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.iid.FirebaseInstanceId
import com.renvanix.analytics.Event
import com.renvanix.analytics.EventOld
import com.renvanix.analytics.Property
import com.renvanix.analytics.Track
import com.renvanix.api.ApiClient
import com.renvanix.api.ApiScope
import com.renvanix.api.request.FollowRequest
import com.renvanix.api.request.LoginSource
import com.renvanix.application.OnsideSports
import com.renvanix.events.CompetitionListEvent
import com.renvanix.events.CorrelatedPickUnreadEvent
import com.renvanix.events.FollowingEvent
import com.renvanix.extensions.serverError
import com.renvanix.global.CrashLog
import com.renvanix.global.Google
import com.renvanix.model.bankroll.BankrollFeature
import com.renvanix.persistence.AppCache
import com.renvanix.persistence.ChatRepo
import com.renvanix.persistence.NotificationRepo
import com.renvanix.persistence.StoreRepo
import com.renvanix.persistence.UserRepo
import com.renvanix.persistence.sqlite.CacheDataSource
import com.renvanix.persistence.sqlite.UserAccountDataSource
import com.renvanix.ui.global.Followable
import com.renvanix.util.CoachMarkMgr
import com.renvanix.util.ParlayManager
import com.renvanix.util.ReferralHelper
import com.renvanix.util.Snack
import com.renvanix.util.Utils

import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

import org.greenrobot.eventbus.EventBus

import timber.log.Timber

/**
 * Centralized interface to current session state. The values provided by [Session] may
 * change during the lifespan of the process and should be queried directly from [Session].
 */
@Suppress("MemberVisibilityCanBePrivate")
object Session {

    /**
     * Server-provided state of the current session
     */
    class SessionInfo {
        /**
         * Recounted from zero by fetchCompetitions on each successful fetch, as the number of
         * competitions whose userInfo.isUnread is set.
         */
        var unreadCompetitionMessages = 0
        var unreadCorrelatedPicks = 0
            set(value){
                field = value
                EventBus.getDefault().post(CorrelatedPickUnreadEvent(field))
            }
        var competitions: List<Competition> = emptyList()
        var advertiserId: String? = null
        var availableFeatures: List<Feature> = emptyList()
    }

    var isActive = false

    /**
     * logout replaces this whole object, so any code still holding the old SessionInfo keeps
     * reading the old values.
     */
    var info = SessionInfo()

    var showPrizePick = true

    const val pushEnvironment = "prod-fcm"

    /**
     * Backing cache for account. Null means the next read of account resolves it again. It is set
     * by loadActiveAccount and fetchAndUpdateAccount, and cleared by logout.
     */
    private var _account: Account? = null

    val canTrackUsers : Boolean = true
    val canViewCorrelatedPicks: Boolean = true

    /**
     * When UserRepo has no app user, each read returns a new empty UserDetail, so anything
     * assigned to that object is not kept for the next read.
     */
    val user : UserDetail
        get()= UserRepo.appUser ?: UserDetail()
    /**
     * Reads through account, so it can trigger the storage lookup and returns -1 while the
     * placeholder account is cached.
     */
    val userId : Long
        get()= Session.account.id
    val referralUrl : String?
        get() = Session.account.referralUrl

    val isAnonymous : Boolean
        get() = Session.account.isAnonymous

    val guestMode : Boolean
        get() = Session.user.guestMode

    /**
     * Returns the first available feature whose name matches, or null when none matches or before
     * any features have been set.
     */
    fun featureFor(bankrollFeature: BankrollFeature): Feature? {
        return info.availableFeatures.find { it.name == bankrollFeature }
    }

    val sessionId: String?
        get() = account.sessionId

    /**
     * Does the [com.renvanix.model.Session.account] actually represent a logged in
     * [com.renvanix.model.Account]?
     *
     * @return True if the account has a session id, a positive id and a username, false otherwise.
     */
    val hasLoggedInAccount : Boolean
        get() = !sessionId.isNullOrBlank() && account.id >0 && !account.username.isNullOrBlank()

    /**
     * Counts active entries in the last fetched list, so it is 0 before the first fetch succeeds.
     */
    val activeCompetitions: Int
        get() = info.competitions.filter { it.isActive }.size

    /**
     * The current account: the cached one, else the stored account of the app user,
     * else a placeholder account.
     */
    val account: Account
        get() {
            if (_account != null)
                 return _account!!

            // The stored account is looked up by the app user's id, so the lookup is only tried
            // once UserRepo reports the user as loaded.
            if (UserRepo.appUserLoaded)
                _account = UserAccountDataSource.getAccount(Session.user.id)

            // The placeholder is cached in _account. Later reads return it without checking
            // storage again until something clears or replaces _account, even if the app user
            // loads in the meantime.
            if (_account == null) {
                // Placeholder id. Please do not use account.id > 0 to determine if we have
                // an account, use Session.hasLoggedInAccount instead.
                _account = Account(-1L)
            }
            return _account!!
        }

    /**
     * Save the [Account] instance to the database
     */
    fun saveAccount() {
        // Only accounts with a nonzero id are written to the database.
        if (account.id  != 0L) {
            UserAccountDataSource.save(account)
        }
    }

    /**
     * If no stored account is active, _account becomes null and the next read of account falls
     * back to the app-user lookup or the placeholder. isNuxShown is set only when an account was
     * found.
     */
    fun loadActiveAccount() {
        _account = UserAccountDataSource.getActiveAccount()
        _account?.isNuxShown = true
        Timber.d("loadActiveAccount $_account")
    }

    fun updatePushToken(token: String) {
        AppCache.pushToken = token
        // Fire-and-forget call on GlobalScope; nothing here catches its failure.
        GlobalScope.launch { ApiClient.touch() }

        Timber.d("push token updated")
    }

    fun logout() {
        // Saving comes first so the current account's state is stored before all accounts are made
        // inactive. _account is nulled only at the end, so code running during teardown still sees
        // the old account.
        saveAccount()

        LoginManager.getInstance().logOut()

        FirebaseAuth.getInstance().signOut()

        Google.logout(OnsideSports.instance)

        info = SessionInfo()
        AppCache.clear()

        ParlayManager.clearParlay()
        UserAccountDataSource.inactivateAllAccounts()


        Utils.runOnBackgroundThread {
            // deleteInstanceId is a blocking Firebase call, so it runs on a background thread
            // instead of the caller's.
            FirebaseInstanceId.getInstance().deleteInstanceId()
        }


        CacheDataSource.clear()
        StoreRepo.clear()

        ReferralHelper.logout()

        Track.logout()
        UserRepo.clear()
        _account = null
    }

    /**
     * Matches by id in both lists, unlike isFollowing, which uses list contains. True only when
     * the handle appears in both the following and the followers lists.
     */
    fun isMutualFollow(user: UserHandle): Boolean {
        return Session.user.followingUsers.any {it.id ==user.id} &&
        Session.user.usersFollowingMe.any {it.id ==user.id}
    }

    /**
     * On a non-null body, the list and unread count are replaced and CompetitionListEvent(true) is
     * posted. On a null body, the server error is logged and CompetitionListEvent(false) is
     * posted. For example, three competitions with two unread give unreadCompetitionMessages = 2.
     */
    fun fetchCompetitions() {
        GlobalScope.launch(ApiScope.io) {
            val response =
                ApiClient.getCompetitionList(null, 7, true, "all")
            val competitions = response.body()?.competitions
            if (competitions != null) {
                info.competitions = competitions
                // The count is reset before recounting so that repeated fetches don't add to the
                // previous total.
                info.unreadCompetitionMessages = 0
                for (comp in competitions) {
                    if (comp.userInfo.isUnread)
                        info.unreadCompetitionMessages++
                }
                EventBus.getDefault().post(CompetitionListEvent(true))
            } else {
                Timber.e("fetch competition list: ${response.serverError?.message}")
                EventBus.getDefault().post(CompetitionListEvent(false))
            }
        }
    }

    /**
     * Counts picks whose game is neither in progress nor complete and whose date is later than
     * correlatedPicksLastShown. For example, picks at last-shown minus 1h, plus 1h and plus 2h,
     * with the plus-2h game in progress, give 1. A null body or null pick list gives 0.
     */
    fun fetchCorrelatedPicks( ) {
        GlobalScope.launch(ApiScope.io) {
            var newUnreadPicks = 0
            val response = ApiClient.correlatedPicks().body()
            response?.availablePicks?.apply {
                for (p in this) {
                    if (!p.game.isInProgressOrComplete && p.date.millis> Account.get.correlatedPicksLastShown)
                        newUnreadPicks++
                }
            }
            // This assignment goes through the setter, which posts the unread event.
            info.unreadCorrelatedPicks = newUnreadPicks
        }
    }

    /**
     * The server call comes first, and the local following lists change only on success.
     * FollowingEvent is posted on both outcomes so the UI can end its pending state. location is
     * used only as the type property of the user follow analytics, and becomes empty when null.
     */
    fun updateFollowing(followable: Followable, following:Boolean, location: String? = null) {
        GlobalScope.launch(ApiScope.io) {

            val response = ApiClient.follow(FollowRequest(followable, following))
            if (response.isSuccessful) {
                // The branch is chosen by runtime type, checked in order GameStub, UserHandle,
                // Team. Any other type skips the local update but still posts the event.
                if (followable is GameStub)
                    updateFollowingGame(followable, following)
                else if (followable is UserHandle)
                    updateFollowingUser(followable, following)
                else if (followable is Team)
                    updateFollowingTeam(followable, following)

                EventBus.getDefault().post(FollowingEvent(followable))
                EventOld.logFollowing(followable, following)// track the follow

                if(following) {
                    Track.logFacebookEvent(OnsideSports.instance, "fb_mobile_add_to_wishlist")
                    if (followable is GameStub)
                        // The followed-game count only grows; an unfollow does not lower it.
                        account.addToGameFollowedCount()
                }

                // Follow and Unfollow analytics are sent only when the followable is a User.
                if (followable is User)
                    when {
                        following -> Track.event(Event.Follow, mapOf(
                            Property.userID1 to Account.get.id, //owner is user id 1
                            Property.userID2 to followable.id, //followed user owner
                            Property.type to location.orEmpty()    //where the follow was triggered
                        ))

                        else -> Track.event(Event.Unfollow, mapOf(
                            Property.userID1 to Account.get.id, //owner is user id 1
                            Property.userID2 to followable.id, //followed user owner
                            Property.type to location.orEmpty()    //where the follow was triggered
                        ))
                    }
                if (followable is GameStub) {
                    if (following) {
                        val leagueName = followable.league?.shortName.orEmpty()
                        Track.event(Event.FollowGame, mapOf(
                            Property.propertyValue to leagueName,
                            Property.matchID to followable.id))
                    }
                    else
                        Track.event(Event.UnfollowGame)
                }
                if (followable is Team)
                    when {
                        following -> Track.event(Event.FollowTeam)
                        else -> Track.event(Event.UnfollowTeam)
                    }
            }
            else {
                // The error snackbar is shown on the main dispatcher, since this coroutine runs on
                // the io dispatcher.
                withContext(ApiScope.main) {
                    val type = when (followable) {
                        is Team -> "team"
                        is Game -> "game"
                        else -> "user"
                    }
                    Snack.showError("Sorry, there was an issue ${if (following) "following" else "un-following"} this $type.")
                }
                EventBus.getDefault().post(FollowingEvent(followable)) // to disable spinner and reset button state
            }
        }
    }

    /**
     * Copies name and email onto the current user right away, then asks UserRepo to refetch the
     * full user.
     */
    fun userUpdatedFromProfileEdit(user: User) {

        Session.user.fullName = user.fullName
        Session.user.email = user.email
        UserRepo.fetchAppUser()
    }


    /**
     * Expects account to already hold the new id and session id. It saves that account as the only
     * active one, stores the user, and then gets the push token asynchronously. fetchUserData
     * starts right away and does not wait for the token.
     */
    private fun loggedIn(user: UserDetail) {
        Session.account.isNuxShown = true

        //save the new account info and make sure it's set to active
        UserAccountDataSource.saveAndInactivateOthers(Session.account)

        UserRepo.saveAppUser(user)

        // Get the push token, then register the installation
        val instance = FirebaseInstanceId.getInstance()

        instance.instanceId.addOnSuccessListener {
           val pushToken = it.token
            updatePushToken(pushToken)

            GlobalScope.launch {
                // Install runs six seconds after the token arrives. Any exception is recorded to
                // the crash log and not rethrown.
                delay(6000)
                try {
                    ApiClient.install()
                } catch (ex : Throwable) {
                    CrashLog.record(ex)
                    Timber.e(ex, "RenvanixApiClient.install")
                }
            }
        }

        fetchUserData()
    }

    /**
     * Starts four independent fetches; none waits on another, so they may finish in any order.
     */
    fun fetchUserData() {

        ChatRepo.fetchThreads()
        fetchCompetitions()
        NotificationRepo.fetchNotifications()
        fetchCorrelatedPicks()

    }

    fun loggedInWebApp(sessionId: String, user: UserDetail) {
        // Must run before the field writes below, because it may replace _account with the stored
        // account for this id. Fields written earlier would land on the replaced object.
        fetchAndUpdateAccount(user.id)
        Session.account.id = user.id
        Session.account.username = user.handle
        Session.account.sessionId = sessionId
        Session.account.isAnonymous = false
        saveAccount()
        AppCache.branchLogin= true
        setCoachMarks(true)
        loggedIn(user)
        Track.event(Event.LoggedIn, mapOf(
            Property.source to LoginSource.webapp.name
        ))
    }

    fun loggedInEmail(sessionId: String, user: UserDetail, isSignUp: Boolean) {
        fetchAndUpdateAccount(user.id)
        Session.account.id = user.id
        Session.account.username = user.handle
        Session.account.sessionId = sessionId
        Session.account.isAnonymous = false
        saveAccount()
        // Users who have not wagered their bankroll get coach marks (the new-user set only on
        // sign-up). All others have the overlay NUX marked complete.
        if (user.hasNotWageredBankroll) {
            setCoachMarks(isSignUp)
        } else {
            Session.account.isOverlayNuxComplete = true
        }
        loggedIn(user)
        Track.event(event =
        when {
            isSignUp -> Event.SignupAccountCreated
            else -> Event.LoggedIn
        }, properties = mapOf(Property.source to LoginSource.email.name))
    }

    /**
     * Guest login: the User is converted with UserDetail.from, coach marks always use the new-user
     * set, and only GuestAccountCreated is tracked.
     */
    fun loggedInAnonymous(sessionId: String, user: User) {
        fetchAndUpdateAccount(user.id)
        Session.account.id = user.id
        Session.account.username = user.handle
        Session.account.sessionId = sessionId
        Session.account.isAnonymous = true
        saveAccount()
        setCoachMarks(true)
        loggedIn(UserDetail.from(user))
        Track.event(Event.GuestAccountCreated)
    }

    fun loggedInFacebook(facebookToken: String, facebookId: String, sessionId: String, user: UserDetail, isSignUp: Boolean) {
        fetchAndUpdateAccount(user.id)
        Session.account.id = user.id
        Session.account.username = user.handle
        Session.account.sessionId = sessionId
        Session.account.facebookId = facebookId
        Session.account.facebookToken = facebookToken
        Session.account.isAnonymous = false
        saveAccount()

        if (user.hasNotWageredBankroll) {
            setCoachMarks(isSignUp)
        } else {
            Session.account.isOverlayNuxComplete = true
        }

        // On sign-up, the analytics alias is created before loggedIn and the sign-up event.
        if (isSignUp) {
            Track.alias(user.id)
        }

        loggedIn(user)
        Track.event(event =
            when {
                isSignUp -> Event.SignupAccountCreated
                else -> Event.LoggedIn
            }, properties = mapOf(Property.source to LoginSource.facebook.name))
    }

    fun loggedInGoogle(googleId: String, googleToken: String, sessionId: String, user: UserDetail, isSignUp: Boolean) {
        fetchAndUpdateAccount(user.id)
        Session.account.id = user.id
        Session.account.username = user.handle
        Session.account.sessionId = sessionId
        Session.account.googleId = googleId
        Session.account.googleToken = googleToken
        Session.account.isAnonymous = false
        saveAccount()

        if (user.hasNotWageredBankroll) {
            setCoachMarks(isSignUp)
        } else {
            Session.account.isOverlayNuxComplete = true
        }

        if (isSignUp) {
            Track.alias(user.id)
        }

        loggedIn(user)
        Track.event(event =
            when {
                isSignUp -> Event.SignupAccountCreated
                else -> Event.LoggedIn
            }, properties = mapOf(Property.source to LoginSource.google.name))
    }

    /**
     * Same flow as the other social logins. twitterId may be null and is stored as given.
     */
    fun loggedInTwitter(twitterId: Long?, twitterName: String, twitterToken: String, twitterSecret: String, sessionId: String, user: UserDetail, isSignUp: Boolean) {
        fetchAndUpdateAccount(user.id)
        Session.account.id = user.id
        Session.account.username = user.handle
        Session.account.sessionId = sessionId
        Session.account.twitterId = twitterId
        Session.account.twitterName = twitterName
        Session.account.twitterToken = twitterToken
        Session.account.twitterSecret = twitterSecret
        Session.account.isAnonymous = false
        saveAccount()

        if (user.hasNotWageredBankroll) {
            setCoachMarks(isSignUp)
        } else {
            Session.account.isOverlayNuxComplete = true
        }

        if (isSignUp) {
            Track.alias(user.id)
        }
        loggedIn(user)
        Track.event(event =
            when {
                isSignUp -> Event.SignupAccountCreated
                else -> Event.LoggedIn
            }, properties = mapOf(Property.source to LoginSource.twitter.name))
    }


    /**
     * A null user makes this a no-op. Unlike the login methods, this neither calls saveAccount nor
     * loggedIn; it saves and activates the account directly, then runs the referral reward.
     */
    fun signedUp(sessionId: String, user: User?) {
        user?.let {
            fetchAndUpdateAccount(user.id)
            account.id = user.id
            account.username = user.handle
            account.sessionId = sessionId
            account.isAnonymous = false

            Timber.e("signed up ")
            Track.alias(user.id)

            UserAccountDataSource.saveAndInactivateOthers(account)

            rewardReferral()
        }
    }

    private fun rewardReferral() {
        ReferralHelper.rewardReferral("Test")
    }


    //initialize referral data
    fun initReferralUrl(context: Context) {
        ReferralHelper.setReferralUrl(context)
    }

    //set the coach mark overlay items on login
    fun setCoachMarks(newUser: Boolean) {
        // Replaces the overlay items and saves them. AppCache.coachMarksNewUser is set to true
        // whatever newUser is.
        Timber.d("setCoachMarks")
        Session.account.overlayNuxItems = CoachMarkMgr.overlayItems(newUser)
        saveAccount()
        AppCache.coachMarksNewUser = true
    }

    fun setCoachMarksSales() {
        Timber.d("setCoachMarksFreeBankroll")
        // Fills the sales coach marks only when there are no overlay items yet, so items set by
        // setCoachMarks are kept.
        if (account.overlayNuxItems.isNullOrEmpty()) {
            account.overlayNuxItems = CoachMarkMgr.overlaySales()
            saveAccount()
        }
    }

    /**
     * Only replaces _account when storage has an account for this id. Otherwise _account is left
     * as it is, and the caller's field writes apply to that object.
     */
    private fun fetchAndUpdateAccount(id: Long) {
        ReferralHelper.setUserIdentity()

        val existingAccount = UserAccountDataSource.getAccount(id)
        if (existingAccount != null) {
            _account = existingAccount
        }
    }

    /** Add facebook credentials to the current account */
    fun updateFacebookCredentials(token: String, facebookId: String) {
        // Rejects both the -1 placeholder and an unset id of 0, so credentials are stored only on
        // an account with a real id.
        if (account.id <= 0) // should have been logged in a full account
            return
        account.facebookId = facebookId
        account.facebookToken = token
        Track.identify()
        saveAccount()
    }

    fun updateTwitterCredentials(token: String, secret: String, twitterId: Long?, screenName: String) {
        if (account.id <= 0) // should have been logged in a full account
            return
        account.twitterName = screenName
        account.twitterId = twitterId
        account.twitterSecret = secret
        account.twitterToken = token
        Track.identify()
        saveAccount()
    }

    /**
     * Membership uses list contains, so it depends on each type's equality. Unsupported followable
     * types log a warning and return false.
     */
    fun isFollowing(followable: Followable) : Boolean {
        return when(followable) {
            is UserHandle -> user.followingUsers.contains(followable)
            is GameStub -> user.followingGames.contains(followable)
            is Team -> user.followingTeams.contains(followable)
            else -> {
                Timber.w("isFollowing check for ${followable::class.java} not implemented"); false
            }
        }
    }

    fun isFollowedBy(other: UserHandle): Boolean {
        return user.usersFollowingMe.contains(other)
    }

    fun markChatRead(thread: MessageThread, competitionMessage: Boolean) {
        GlobalScope.launch(ApiScope.io) {
            val request = ApiClient.markChatRead(thread.id, competitionMessage)
            if (request.isSuccessful) {
                ChatRepo.fetchThreads()
            } else {
                Timber.w("error markChatRead")
            }
        }
    }

    /*
     * Blocking unblocking of users
     */

    fun isBlockedUser(userId: Long) : Boolean {
        return user.blockedUserIds.contains(userId)
    }

    /**
     * Copies the list, edits the copy and assigns it back instead of mutating in place. Nothing
     * changes when the id is already in the requested state.
     */
    fun updateBlockedUser(userId: Long, blocked: Boolean) {

        if (blocked && !user.blockedUserIds.contains(userId)){
            var ids = user.blockedUserIds.toMutableList()
            ids.add(userId)
            user.blockedUserIds = ids
        }else if (!blocked && user.blockedUserIds.contains(userId)){
            var ids = user.blockedUserIds.toMutableList()
            ids.remove(userId)
            user.blockedUserIds = ids
        }
    }

    /**
     * Add or remove a team in the app user's local following list.
     */
    fun updateFollowingTeam(team: Team, following: Boolean) {
        // Adds the team only if it is absent and removes it only if present, each time by copying
        // and reassigning the list.
        if (following && !Session.user.followingTeams.contains(team)) {
            var teams = Session.user.followingTeams.toMutableList()
            teams.add(team)
            Session.user.followingTeams = teams
        }
        else if (!following && Session.user.followingTeams.contains(team)){
            var teams = Session.user.followingTeams.toMutableList()
            teams.remove(team)
            Session.user.followingTeams = teams
        }
    }

    /**
     * Add or remove a game in the app user's local following list.
     */

    fun updateFollowingGame(game: GameStub, following:Boolean) {

        // Same copy-and-reassign pattern as updateFollowingTeam, applied to games.
        if (following && !Session.user.followingGames.contains(game)) {
            val games = Session.user.followingGames.toMutableList()
            games.add(game)
            Session.user.followingGames = games
        }
        else if (!following && Session.user.followingGames.contains(game)) {
            val games = Session.user.followingGames.toMutableList()
            games.remove(game)
            Session.user.followingGames = games
        }
    }

    /**
     * Add or remove a user in the app user's local following list.
     */
    fun updateFollowingUser(handle: UserHandle, following:Boolean) {

        // A follow adds the handle only when it is absent. An unfollow drops every equal entry
        // with filterNot, whether or not one exists.
        if (following && !Session.user.followingUsers.contains(handle)) {
            val checkFollows = Session.user.followingUsers.toMutableList()
            checkFollows.add(handle)
            Session.user.followingUsers = checkFollows
        }
        else if (!following) {
            val checkFollows = Session.user.followingUsers.filterNot { handle == it}
            Session.user.followingUsers = checkFollows
        }
    }




}
