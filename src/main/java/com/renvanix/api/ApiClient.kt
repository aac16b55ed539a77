/*
 * Wraps one Retrofit service behind a singleton whose suspend methods forward to it. initialize
 * builds the OkHttp client with logging, shared headers and an optional host rewrite, then creates
 * the service. Most wrappers pass a Basic Authorization value built from the current session, plus
 * fixed arguments such as "prod-fcm", the device time zone id or comma-joined id lists. initialize
 * must run before any wrapper, because the lateinit service throws
 * UninitializedPropertyAccessException until it is set. Session, Account.get and AppCache are read
 * on each call, so wrappers always send the current login and push token.
 */
package com.renvanix.api

import android.graphics.Bitmap
import android.os.Build
import android.util.Base64

import com.renvanix.analytics.Track
import com.renvanix.api.legacy.responses.GamesCalendarResponse
import com.renvanix.api.request.BankrollUpdateRequest
import com.renvanix.api.request.ChatRequest
import com.renvanix.api.request.CommentRequest
import com.renvanix.api.request.CorrelatedPickPurchaseRequest
import com.renvanix.api.request.CreateParlayRequest
import com.renvanix.api.request.CreatePickRequest
import com.renvanix.api.request.DiscussionRequest
import com.renvanix.api.request.FeedListRequest
import com.renvanix.api.request.FollowRequest
import com.renvanix.api.request.GameListRequest
import com.renvanix.api.request.LeaderBoardRequest
import com.renvanix.api.request.LikeCommentRequest
import com.renvanix.api.request.LikePickOrParlayRequest
import com.renvanix.api.request.ListMessagesRequest
import com.renvanix.api.request.LoginRequest
import com.renvanix.api.request.NotificationRequest
import com.renvanix.api.request.PicksAndParlaysRequest
import com.renvanix.api.request.PostGraphRequest
import com.renvanix.api.request.TeamScheduleRequest
import com.renvanix.api.request.TrackUserRequest
import com.renvanix.api.request.UserCreateRequest
import com.renvanix.api.request.UserRequest
import com.renvanix.api.request.UserUpdateRequest
import com.renvanix.api.request.toRequestBody
import com.renvanix.api.response.AppVersionResponse
import com.renvanix.api.response.PerformanceStats
import com.renvanix.application.OnsideSports
import com.renvanix.extensions.serverFormat
import com.renvanix.model.Account
import com.renvanix.model.Competition
import com.renvanix.model.Conference
import com.renvanix.model.Discussion
import com.renvanix.model.FeedItem
import com.renvanix.model.League
import com.renvanix.model.Session
import com.renvanix.model.User
import com.renvanix.model.betting.LineScope
import com.renvanix.model.betting.LineType
import com.renvanix.persistence.AppCache
import com.renvanix.ui.toppickers.feed.FeedListType
import com.renvanix.util.ConnectionMgr
import com.renvanix.util.DeviceUtils
import com.renvanix.util.Util

import java.util.TimeZone
import java.util.concurrent.TimeUnit

import okhttp3.HttpUrl.Companion.toHttpUrl
import okhttp3.Interceptor
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.MultipartBody
import okhttp3.OkHttpClient
import okhttp3.RequestBody.Companion.asRequestBody
import okhttp3.logging.HttpLoggingInterceptor

import org.joda.time.DateTime
import org.joda.time.LocalDate

import retrofit2.Converter
import retrofit2.Response
import retrofit2.Retrofit

object ApiClient {

    /**
     * Rebuilds each outgoing request with extra headers. The advertiser and session headers are
     * added only when their values are non-null, so requests made before login carry neither.
     */
    private val headerInterceptor: Interceptor = Interceptor {
        val request = it.request()
        // Only notifies when offline; the request is sent either way
        ConnectionMgr.isOnlineIfNotNotify()
        // Header values are read when the request is sent, not when the client is built, so a
        // session id set after initialize still reaches later requests.
        val newRequest = request.newBuilder()
                .headers(
                        request.headers.newBuilder()
                                .add("SL-Locale", Util.locale.toString())
                                .add("SL-Version", Track.analyticsAppVersion)
                                .add("SL-ContextDeviceType", "android")
                                .add("SL-ContextOSVersion", Build.VERSION.RELEASE)
                                .add("X-Renvanix-Env", "prod")
                                .also { builder -> Session.info.advertiserId?.let { advId -> builder.add("SL-AdvertiserId", advId) } }
                                .also { builder -> Session.sessionId?.let { sessionId -> builder.add("SL-SessionId", sessionId) } }
                                .build()

                ).build()
        // Only the rebuilt request goes down the chain; the original request without these headers
        // is dropped.
        it.proceed(newRequest)
    }

    const val authHeader = "Authorization"

    /**
     * Set only by initialize; calling initialize again replaces the client and service for all
     * later calls.
     */
    private lateinit var service : ApiService

    fun initialize(converterFactory: Converter.Factory) {
        // Logs full bodies in debug builds and nothing otherwise. It is added first, and OkHttp
        // runs application interceptors in the order they are added, so it logs the request before
        // the SL headers or the host rewrite are applied.
        val interceptor = HttpLoggingInterceptor().apply { level = if (Util.isDebugBuild()) HttpLoggingInterceptor.Level.BODY else HttpLoggingInterceptor.Level.NONE }
        // The setting "renvanix.api.url" (a system property) sends every call, whatever host its
        // URL names, to that server instead, keeping path and query; unset, the hosts stand.
        val apiUrl = System.getProperty("renvanix.api.url")?.toHttpUrl()
        // Order matters: logging, then headers, then the optional rewrite, so the rewrite sees the
        // headed request and only changes its URL.
        val client = OkHttpClient.Builder()
                .addInterceptor(interceptor)
                .addInterceptor(headerInterceptor)
                .also { builder -> apiUrl?.let { url -> builder.addInterceptor { chain ->
                    val request = chain.request()
                    chain.proceed(request.newBuilder().url(request.url.newBuilder().scheme(url.scheme).host(url.host).port(url.port).build()).build())
                } } }
                .connectTimeout(15, TimeUnit.SECONDS)
                .readTimeout(30, TimeUnit.SECONDS)
                .writeTimeout(45, TimeUnit.SECONDS)
                .build()

        // Relative paths declared in ApiService resolve against this base URL, and the given
        // converter factory decides how bodies are serialized and parsed.
        service = Retrofit.Builder()
                .addConverterFactory(converterFactory)
                .baseUrl("https://api.sportsapp.example")
                .client(client)
                .build()
                .create(ApiService::class.java)
    }

    /**
     * Recomputed on every read from Session.account.username and Session.sessionId, so it follows
     * login and logout without caching. For user ann with session abc, the text encoded is
     * ann:_session_id|abc. A null session id is written into the string as the text null.
     */
    val auth : String
        get() {
            val credentialsStr="${Session.account.username}:_session_id|${Session.sessionId}"
            val bytes=credentialsStr.toByteArray(charset("UTF-8"))
            // NO_WRAP keeps the Base64 output on one line, so the header value has no line breaks.
            return "Basic ${Base64.encodeToString(bytes, Base64.NO_WRAP)}"
        }
    /**
     * Plain Basic credentials from an email and password. Here only login uses them, before any
     * session exists.
     */
    private fun auth(username:String, password:String):String {
        val credentialsStr="$username:$password"
        val bytes=credentialsStr.toByteArray(charset("UTF-8"))
        return "Basic ${Base64.encodeToString(bytes, Base64.NO_WRAP)}"
    }



    /**
     * The item types asked for are fixed to bankroll and day_pass, together with the app version
     * used for analytics.
     */
    suspend fun purchaseItems() = service.purchaseItems(auth, Track.analyticsAppVersion, listOf("bankroll", "day_pass"))

    /**
     * The last argument is a fixed package name sent with every verification.
     */
    suspend fun purchaseVerification(sku: String, token: String, isSubscription: Boolean, amount: Float, currency: String) = service.purchaseVerification(auth, sku, token, isSubscription, amount, currency, "com.renvanix")

    suspend fun advancedStatsNFL() = service.advancedStatsNFL()

    suspend fun updateUser(request: UserUpdateRequest) = service.updateUser(auth, request)

    suspend fun updateBankroll(request: BankrollUpdateRequest) = service.updateBankroll(auth, request)

    /**
     * Sends BankrollUpdateRequest(true) through updateBankroll, so it uses the same endpoint and
     * auth as any other bankroll update.
     */
    suspend fun collectBankrollDrip() = updateBankroll(BankrollUpdateRequest(true))

    suspend fun submitPick(request: CreatePickRequest) = service.createPick(auth, request)

    suspend fun submitParlay(request: CreateParlayRequest) = service.createParlay(auth, request)

    /**
     * The default request is built on each call, with standardUserRequest(true).
     */
    suspend fun userMe(request: UserRequest = User.standardUserRequest(true)) = service.userMe(auth, request)

    /**
     * Your own id is routed to the me endpoint. In that case userMe gets standardUserRequest(id)
     * rather than its own default, because the default here is evaluated first.
     */
    suspend fun user(id : Long, request: UserRequest = User.standardUserRequest(id)) = if(id == Session.userId) userMe(request) else service.user(auth, id, request)
    suspend fun appVersion(): Response<AppVersionResponse> = service.appVersion(auth, Track.analyticsAppVersion)
    suspend fun banUser(id: Long) = service.banUser(auth, id, "in app ban")
    suspend fun followUser(id: Long) = service.followUser(auth, id)

    suspend fun unFollowUser(id: Long) = service.unFollowUser(auth, id)

    /**
     * Sends no Authorization value, since the account does not exist yet.
     */
    suspend fun createUser(request: UserCreateRequest) = service.createUser(request)
    suspend fun leaderBoard(request: LeaderBoardRequest, leagueIds: List<Int>? = null, filters: List<String>? = null) = service.leaderBoard(auth, request, leagueIds, filters)
    suspend fun livePoolLeaderBoard(poolId: Int, request: LeaderBoardRequest, leagueIds: List<Int>? = null, filters: List<String>? = null) = service.livePoolLeaderBoard(auth, poolId, request, leagueIds, filters)
    /**
     * Compares against Account.get.id, not Session.userId, and sends me for your own id or the
     * decimal id otherwise. The mode is sent as the enum constant's name.
     */
    suspend fun userPerformance(id: Long, mode: PerformanceStats.Mode) = service.userPerformance(auth, if (id == Account.get.id) "me" else id.toString(), mode.name)
    suspend fun features() = service.features(auth)
    /**
     * Reports the session id and current push token with the fixed push channel prod-fcm.
     */
    suspend fun touch() = service.touch(auth, Account.get.sessionId, AppCache.pushToken, "prod-fcm")
    /**
     * Called without auth, so it works before login.
     */
    suspend fun healthcheck() = service.healthcheck()
    suspend fun correlatedPicks() = service.correlatedPicks(auth)
    suspend fun correlatedPickPurchase(request: CorrelatedPickPurchaseRequest) = service.correlatedPickPurchase(auth, request.toRequestBody())
    suspend fun setNotifications(request: NotificationRequest) = service.setNotifications(auth, request.toRequestBody())
    suspend fun allPushNotifications() = service.allPushNotifications(auth)
    /**
     * Credentials are attached only when both email and password are non-blank. Email a@b with an
     * empty password sends null, leaving the request body to carry the login.
     */
    suspend fun login(request: LoginRequest, email: String? = null, password: String? = null) =
            service.login(if (!email.isNullOrBlank() && !password.isNullOrBlank()) auth(email, password) else null, request.toRequestBody())
    suspend fun trackUser(request: TrackUserRequest) = service.trackUser(auth, request.toRequestBody())
    /**
     * Only the user id from the request is sent; the rest of TrackUserRequest is not used here.
     */
    suspend fun unTrackUser(request: TrackUserRequest) = service.unTrackUser(auth, request.userId)
    suspend fun trackUsers() = service.trackUsers(auth)
    /**
     * This call and resetPassword send no Authorization value, because both are used by someone
     * who cannot log in.
     */
    suspend fun forgotPassword(email: String) = service.forgotPassword(email)
    suspend fun resetPassword(email: String, newPassword: String, pin: String) = service.resetPassword(email, newPassword, pin)
    suspend fun changePassword(oldPassword: String, newPassword: String) = service.changePassword(auth, oldPassword, newPassword)
    suspend fun verifyEmail() = service.verifyEmail(auth, "OnsideSports")
    /**
     * Sends the device's default time zone id, such as America/New_York, so the server can group
     * bets by local day.
     */
    suspend fun bestBets() = service.bestBets(auth, TimeZone.getDefault().id)
    /**
     * Both dates are formatted with serverFormat; the range is passed as given, with no check that
     * from precedes to.
     */
    suspend fun pastBestBets(from: LocalDate, to: LocalDate) = service.pastBestBets(auth, from.serverFormat, to.serverFormat, TimeZone.getDefault().id)
    suspend fun bestBet(id: Int) = service.bestBet(auth, TimeZone.getDefault().id, id)
    suspend fun gameBestBet(gameId: Long) = service.gameBestBets(auth, gameId)
    /**
     * A null scope or type becomes a null query parameter through the safe call, rather than
     * failing.
     */
    suspend fun gameBestBetSentiments(gameId: Long?, scope: LineScope?, type: LineType?) = service.gameBestBetSentiments(auth, gameId, scope?.queryParam, type?.queryParam)
    suspend fun getSentiments(gameId: Long?, misc: String? = null) = service.getSentiments(auth, gameId, misc)
    /**
     * This overload has no conference filter; the one below adds conferenceId as a final argument.
     */
    suspend fun volatility(leagueId: Int, scope: LineScope, type: LineType, unit: String?, location: String?) = service.volatility(auth, leagueId, scope.queryParam, type.queryParam, unit, location)
    suspend fun matchup(gameId:Long) = service.matchUp(auth, gameId)
    suspend fun volatility(leagueId: Int, scope: LineScope, type: LineType, unit: String?, location: String?, conferenceId: String?) = service.volatility(auth, leagueId, scope.queryParam, type.queryParam, unit, location, conferenceId)
    suspend fun getGameBetTrendsWithFilter(scope: LineScope, type: LineType, unit: String?, location: String?, gameId: Long) = service.getGameBetTrendsWithFilter(auth, gameId, scope.queryParam, type.queryParam, unit, location)
    suspend fun consensus(leagueId: Int, type: LineType, picker: String?, nGames: String?) = service.consensus(auth, leagueId, type.queryParam, picker, nGames)
    suspend fun consensus(leagueId: Int, type: LineType, picker: String?, nGames: String?, conferenceId: String?) = service.consensus(auth, leagueId, type.queryParam, picker, nGames, conferenceId)
    suspend fun submitLivePool(poolId: Int, tier: Int) = service.submitLivePool(auth, poolId, tier)
    suspend fun getGameBetTrends(gameId: Long) = service.getGameBetTrends(auth, gameId)
    /**
     * The user id comes from Session.userId, not from a caller argument.
     */
    suspend fun creditBankroll(reward: Int, currencyType: String?, platform: String?) = service.creditBankroll(auth, Session.userId, reward, currencyType, platform)
    suspend fun rewardReferral(userId: String?, deviceId: String?) = service.rewardReferral(auth, userId, deviceId)
    suspend fun changePasswordLegacy(oldPassword: String, newPassword: String) = service.changePasswordLegacy(auth, Session.userId, oldPassword, newPassword)
    suspend fun recommendedUsers() = service.recommendedUsers(auth)
    /**
     * Result size is capped at a fixed 100.
     */
    suspend fun findUsers(name: String?) = service.findUsers(auth, name, 100)
    suspend fun postGraph(req: PostGraphRequest) = service.postGraph(auth, req)
    suspend fun gameList(req: GameListRequest) = service.gameList(auth, req)
    suspend fun feed(type: FeedListType, req: FeedListRequest) = service.feed(auth, type.path, req)
    /**
     * Uses the game-alerts timestamp, like gameAlertsCount. With no stored value it falls back to
     * the current time, so nothing older is counted.
     */
    suspend fun notificationsCount() = service.notificationsCount(auth, Account.get.gameAlertsLastViewed ?: System.currentTimeMillis())
    suspend fun gameAlertsCount() = service.gameAlertsCount(auth, Account.get.gameAlertsLastViewed ?: System.currentTimeMillis())

    // Data Lists
    suspend fun leagueList() = service.leagueList(showSoccer = true, showUfc = true)
    /**
     * Unlike leagueList just above, this one sends auth.
     */
    suspend fun betTrendLeagues() = service.betTrendLeagues(auth)
    /**
     * Sends no auth and uses Util.timeZone rather than the device default time zone that other
     * wrappers use.
     */
    suspend fun gameCalendar(league: League?, conference: Conference? = null): Response<GamesCalendarResponse> {
        // A conference id goes to exactly one of two parameters. Id 5 with isPoll false gives
        // conferenceId 5 and poll null; with isPoll true it gives poll 5 and conferenceId null. A
        // null conference makes both comparisons false, so both are null.
        val conferenceId = if(conference?.isPoll == false) conference.id else null
        val poll = if(conference?.isPoll == true) conference.id else null
        return service.gameCalendar(league?.id, conferenceId, poll, Util.timeZone.id, true)
    }

    suspend fun standings(league: League, conferenceId: Int?, pollId: Int?) = service.standings(auth, league.id, conferenceId, pollId)

    suspend fun userEdit(fullname: String?, email: String?) = service.userEdit(auth, fullname, email)
    /**
     * Passes the current session id explicitly, in addition to the auth value that embeds it.
     */
    suspend fun logout() = service.logout(auth, Session.sessionId)
    /**
     * Euro lines are always requested.
     */
    suspend fun game(gameId: Long) = service.game(auth, gameId = gameId, includeEuroLines = true)
    suspend fun gameWithLivePool(gameId: Long) = service.gameWithLivePool(auth, gameId)
    suspend fun getLiveOdds(gameId: Long) = service.getLiveOdds(auth, gameId)
    /**
     * An overload that takes a list of game ids in one call.
     */
    suspend fun gameWithLivePool(gameIds: List<Long>) = service.gameWithLivePool(auth, gameIds)

    // Comments and follows
    suspend fun likeComment(request: LikeCommentRequest) = service.likeComment(auth, request)
    suspend fun deletePost(discussionId: String?, commentId: String?) = service.deletePost(auth, discussionId, commentId)
    /**
     * The flag picks the action word: true sends block, false sends unblock.
     */
    suspend fun userBlock(block: Boolean, userId: Long) = service.userBlock(auth, if (block) "block" else "unblock", userId)
    suspend fun reportSpam(userId: Long?, block: Boolean?, discussionId: String?, commentId: String?) = service.reportSpam(auth, userId, block, discussionId, commentId)
    suspend fun discussionDND(discussion: Discussion, enable: Boolean) = service.discussionDND(auth, discussion.id, enable)
    /**
     * Defaults to a first page of 10; the caller passes offset to page further.
     */
    suspend fun discussion(discussionId: String, pagesize: Int? = 10, offset: Int? = 0) = service.discussion(auth, discussionId, pagesize, offset)
    /**
     * Takes the pick, parlay, ticket and game ids from the feed item. Any that are absent are sent
     * as null, so the server picks the discussion from whichever are present.
     */
    suspend fun discussion(item: FeedItem, pageSize: Int? = 10, offset: Int? = 0) = service.discussionFromPick(auth, item.pick?.id, item.parlay?.id, item.pickTicketId, item.game?.id, pageSize, offset)
    suspend fun likePickOrParlay(request: LikePickOrParlayRequest) = service.likePick(auth, request)
    /**
     * Always sends true; this wrapper cannot unfollow.
     */
    suspend fun followPick(pickId: Long?, parlayId: Long?) = service.followPick(auth, pickId, parlayId, true)
    suspend fun createComment(request: CommentRequest) = service.createComment(auth, request)
    suspend fun createDiscussion(request: DiscussionRequest) = service.createDiscussion(auth, request)
    /**
     * The action word comes from request.following, and the same request is also sent as the body.
     */
    suspend fun follow(request: FollowRequest) = service.follow(auth, if (request.following) "follow" else "unfollow", request)
    suspend fun comment(commentId: String) = service.comment(auth, commentId)

    // Teams
    suspend fun teamRoster(teamId: Int) = service.teamRoster(auth, teamId)
    suspend fun teamList(leagueId: Int?, conferenceId: Int?) = service.teamList(auth, leagueId, conferenceId)
    suspend fun getEdgeAlert(leagueId: Int?) = service.getEdgeAlert(auth, leagueId)

    suspend fun teamSearch(name: String?) = service.teamSearch(auth, name)
    suspend fun teamListLocal(latitude: String?, longitude: String?) = service.teamListLocal(auth, latitude, longitude)

    suspend fun teamSchedule(request: TeamScheduleRequest) = service.teamSchedule(auth, request)
    suspend fun teamInjuries(teamId: Int?) = service.teamInjuries(auth, teamId)

    suspend fun player(playerId: Long) = service.player(auth, playerId)

    // Picks
    suspend fun picksAndParlays(request: PicksAndParlaysRequest) = service.picksAndParlays(auth, request)
    suspend fun pick(id: Long) = service.pick(auth, id)
    suspend fun parlay(id: Long) = service.parlay(auth, id)

    // Notifications
    suspend fun notifications() = service.notifications(auth)
    suspend fun gameAlerts() = service.gameAlerts(auth)
    suspend fun notificationRead(notificationId: String?) = service.notificationRead(auth, notificationId)

    //PBP
    suspend fun baseballPbp(gameId: Long, numberSections: Int?) = service.baseballPbp(auth, gameId, numberSections, null, null)
    suspend fun footballPbp(gameId: Long, numberSections: Int?, version: Int?) = service.footballPbp(auth, gameId, numberSections, true, version)
    suspend fun basketballPbp(gameId: Long, numberSections: Int?) = service.basketballPbp(auth, gameId, numberSections, null, null)

    //Search
    suspend fun searchList(leagueIds: String?, startDate : LocalDate, endDate: LocalDate?, filterOut: String?, activeLinesRequired: String?) =
            service.searchList(leagueIds, startDate.toString(), endDate?.toString(), TimeZone.getDefault().id, filterOut, activeLinesRequired)

    //Upload Image
    suspend fun userPicture(bitmap: Bitmap): Response<User> {
        // Writes the bitmap to a temporary file and uploads it as a multipart part named image,
        // with no filename and a JPEG media type; the second service argument is null.
        val tmpFile = Util.tempFileForBitmap(bitmap, OnsideSports.instance)
        val part = tmpFile.asRequestBody("image/jpeg".toMediaType())
        val upload: MultipartBody.Part = MultipartBody.Part.createFormData("image", null, part)
        return service.userPicture(auth, null, upload)
    }

    //Competitions
    suspend fun competitionInvite(id: Long, message: String?, userIds: List<Long>) = service.competitionInvite(
            auth,
            id,
            message,
            userIds.joinToString(",")
    )

    /**
     * A null name is passed through unchanged.
     */
    suspend fun competitionRename(id: Long, name: String?) = service.competitionRename(
            auth,
            id,
            name
    )

    suspend fun competitionDelete(id: Long) = service.competitionDelete(
            auth,
            id
    )

    /**
     * Start is required and end is optional; both are formatted with serverFormat. The trailing
     * true is fixed for every creation.
     */
    suspend fun competitionCreate(name: String?, inviteUserIds: String?, typeId: Int?, start: LocalDate, end: LocalDate?, pictureUrl: String?, seedMessage: String?, invitationMessage: String?) = service.competitionCreate(
            auth,
            name,
            inviteUserIds,
            typeId,
            start.serverFormat,
            end?.serverFormat,
            pictureUrl,
            seedMessage,
            invitationMessage,
            true
    )

    /**
     * Built the same way as userPicture: a temporary JPEG file in an image part with no filename.
     */
    suspend fun competitionPicture(groupId: Long?, bitmap: Bitmap): Response<Competition> {
        val file = Util.tempFileForBitmap(bitmap, OnsideSports.instance)
        val part = MultipartBody.Part.createFormData("image", null, file.asRequestBody("image/jpeg".toMediaType()))
        return service.competitionPicture(
                auth,
                groupId,
                null,
                part
        )
    }

    /**
     * Ids are joined with commas, so [1, 2, 3] becomes 1,2,3 and an empty list becomes an empty
     * string.
     */
    suspend fun competitionLinkPicks(groupId: Long?, pickIds: List<Long>) = service.competitionLinkPicks(
            auth,
            groupId,
            pickIds.joinToString(",")
    )

    suspend fun competitionUserPicks(userId: Long?, groupId: Long?) = service.competitionUserPicks(
            auth,
            userId,
            groupId
    )

    suspend fun competitionReferralInvite(groupId: Long?, referralId: String?)= service.groupCompetitionInviteRefferal(
            auth,
            groupId,
            referralId
    )

    suspend fun competitionAccept(groupId: Long?)= service.groupCompetitionAccept(
            auth,
            groupId
    )

    suspend fun competitionDecline(groupId: Long?)= service.groupCompetitionDecline(
            auth,
            groupId
    )

    /**
     * With no date, the date parameter is sent as null.
     */
    suspend fun competitionTypeList(date: DateTime? = null) = service.competitionTypeList(auth, date?.serverFormat)

    suspend fun competitionRules(groupId: Long?, typeId: Int?) = service.competitionRules(
            auth,
            groupId,
            typeId
    )

    suspend fun getCompetition(id: Long?) = service.groupCompetition(
            auth,
            id
    )

    /**
     * Arguments are passed in the service's order, so activeOnly comes before daysSinceEnd even
     * though this function's parameters list them the other way round. Keep this order when
     * editing.
     */
    suspend fun getCompetitionList(userId: Long?, daysSinceEnd: Int?, activeOnly: Boolean?, memberStatus: String?) = service.groupCompetitionList(
            auth,
    userId,
    activeOnly,
    daysSinceEnd,
    memberStatus
    )

    //Chat
    suspend fun chatDnD(chatId: String?, doNotDisturb: Boolean) = service.chatDnD(auth, chatId, doNotDisturb)
    /**
     * Group chats send group and others send null. The argument after it is always null.
     */
    suspend fun markChatRead(chatId: String?, isGroup: Boolean) = service.chatRead(auth, if (isGroup) "group" else null, null, chatId)
    /**
     * Accepts a chat id, a single recipient or a comma-joined recipient list, and passes all of
     * them unchanged for the server to choose from.
     */
    suspend fun sendMessage(chatId: String?, toUserId: Long?, toUserIds: String?, text: String?) =
            service.sendMessage(auth, chatId, toUserId, toUserIds, text)

    suspend fun showChat(chatRequest: ChatRequest) = service.showChat(auth, chatRequest)

    suspend fun listMessages(request: ListMessagesRequest) = service.listMessages(auth, request)

    /**
     * Sends no Authorization value. It reports device identifiers, advertiser id and push token,
     * so it can run before login.
     */
    suspend fun install() = service.install(Session.userId, DeviceUtils.sessionType, DeviceUtils.versionName, DeviceUtils.uniqueDeviceId, Session.info.advertiserId, AppCache.pushToken, "prod-fcm")

    /**
     * Both lists are joined with commas, so ["a", "b"] becomes a,b; an empty list sends an empty
     * string.
     */
    suspend fun pushSettings(pushValues: List<String>, noPushValues: List<String>) =
            service.pushSettings(auth, Session.sessionId, AppCache.pushToken, "prod-fcm", pushValues.joinToString(","), noPushValues.joinToString(","))

}
