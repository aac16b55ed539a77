/*
 * Declares the app's HTTP endpoints as a Retrofit interface, and Retrofit generates the
 * implementation. Each suspend function sends one request and returns the raw Response, so an HTTP
 * error status comes back as an unsuccessful Response while a network failure throws. Relative
 * paths resolve against the base URL given to the Retrofit builder, and annotations holding a full
 * URL send that call to that host instead. Most calls take the Authorization value as an argument,
 * so the caller supplies the token on every request. Null @Query, @Field and @Header arguments are
 * left out of the request, while a null @Path value or a null entry in a @FieldMap or @QueryMap
 * makes Retrofit throw before anything is sent.
 */
package com.renvanix.api

import com.renvanix.api.legacy.responses.BaseballPlayByPlayResponse
import com.renvanix.api.legacy.responses.BasketballPlayByPlayResponse
import com.renvanix.api.legacy.responses.ChatShowResponse
import com.renvanix.api.legacy.responses.CompetitionRulesResponse
import com.renvanix.api.legacy.responses.DiscussionResponse
import com.renvanix.api.legacy.responses.FeaturesResponse
import com.renvanix.api.legacy.responses.FootballPlayByPlayResponse
import com.renvanix.api.legacy.responses.GameAlertResponse
import com.renvanix.api.legacy.responses.GameResponse
import com.renvanix.api.legacy.responses.GamesCalendarResponse
import com.renvanix.api.legacy.responses.GroupCompetitionResponse
import com.renvanix.api.legacy.responses.GroupCompetitionTypeResponse
import com.renvanix.api.legacy.responses.LegacyUserResponse
import com.renvanix.api.legacy.responses.MessageListResponse
import com.renvanix.api.legacy.responses.NotificationResponse
import com.renvanix.api.legacy.responses.PickAndParlayListResponse
import com.renvanix.api.legacy.responses.PlayerResponse
import com.renvanix.api.legacy.responses.SearchListResponse
import com.renvanix.api.legacy.responses.StandingsResponse
import com.renvanix.api.request.BankrollUpdateRequest
import com.renvanix.api.request.ChatRequest
import com.renvanix.api.request.CommentRequest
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
import com.renvanix.api.request.PicksAndParlaysRequest
import com.renvanix.api.request.PostGraphRequest
import com.renvanix.api.request.TeamScheduleRequest
import com.renvanix.api.request.UserCreateRequest
import com.renvanix.api.request.UserRequest
import com.renvanix.api.request.UserUpdateRequest
import com.renvanix.api.response.AdvStatsNFLResponse
import com.renvanix.api.response.AppVersionResponse
import com.renvanix.api.response.BestBetPastResponse
import com.renvanix.api.response.BestBetResponse
import com.renvanix.api.response.BetTrendLeaguesResponse
import com.renvanix.api.response.BetTrendsResponse
import com.renvanix.api.response.ConsensusResponse
import com.renvanix.api.response.CreateParlayResponse
import com.renvanix.api.response.CreatePickResponse
import com.renvanix.api.response.EdgeAlertResponse
import com.renvanix.api.response.FeedListResponse
import com.renvanix.api.response.FollowUserResponse
import com.renvanix.api.response.GameBetTrendsResponse
import com.renvanix.api.response.GameListResponse
import com.renvanix.api.response.GamesResponse
import com.renvanix.api.response.HealthCheckResponse
import com.renvanix.api.response.LeaderBoardResponse
import com.renvanix.api.response.LeagueResponse
import com.renvanix.api.response.LiveOddsResponse
import com.renvanix.api.response.NotificationCountResponse
import com.renvanix.api.response.PurchaseCorrelatedPickResponse
import com.renvanix.api.response.PurchaseItemsResponse
import com.renvanix.api.response.PushNotificationsResponse
import com.renvanix.api.response.SentimentResponse
import com.renvanix.api.response.SuccessResponse
import com.renvanix.api.response.TrackedUsersResponse
import com.renvanix.api.response.UserBankroll
import com.renvanix.api.response.UserDetailResponse
import com.renvanix.api.response.UserPerformanceResponse
import com.renvanix.api.response.UserResponse
import com.renvanix.api.response.matchup.MatchUpResponse
import com.renvanix.model.BestBet
import com.renvanix.model.Comment
import com.renvanix.model.Competition
import com.renvanix.model.CompetitionDailyPick
import com.renvanix.model.CorrelatedPickResponse
import com.renvanix.model.Discussion
import com.renvanix.model.Game
import com.renvanix.model.Injury
import com.renvanix.model.MessageThread
import com.renvanix.model.Parlay
import com.renvanix.model.Pick
import com.renvanix.model.Player
import com.renvanix.model.Team
import com.renvanix.model.User
import com.renvanix.model.UserHandle

import okhttp3.MultipartBody
import okhttp3.RequestBody

import retrofit2.Response
import retrofit2.http.Body
import retrofit2.http.DELETE
import retrofit2.http.Field
import retrofit2.http.FieldMap
import retrofit2.http.FormUrlEncoded
import retrofit2.http.GET
import retrofit2.http.Header
import retrofit2.http.Multipart
import retrofit2.http.PATCH
import retrofit2.http.POST
import retrofit2.http.PUT
import retrofit2.http.Part
import retrofit2.http.Path
import retrofit2.http.Query
import retrofit2.http.QueryMap


private const val legacyEndpoint = "https://app2.legacy-api.example"

interface ApiService {

    /**
     * When categoryArray is left at its null default, no categories parameter is sent; otherwise
     * every element becomes its own categories parameter. The SL-Version header carries the
     * appVersion string.
     */
    @GET(value = "sale/getStore")
    suspend fun purchaseItems(
        @Header(value = "Authorization") authorization: String,
        @Header(value = "SL-Version") appVersion: String,
        @Query(value = "categories") categoryArray: List<String>? = null
    ): Response<PurchaseItemsResponse>

    /** USER **/

    @POST(value = "users")
    @FormUrlEncoded
    suspend fun createUser(
        @FieldMap request: UserCreateRequest
    ): Response<UserResponse>

    /**
     * Puts the numeric id in the path, and each entry of the UserRequest map becomes a query
     * parameter. A null value in that map makes Retrofit throw.
     */
    @GET(value = "users/{id}")
    suspend fun user(
        @Header(value = "Authorization") authorization: String,
        @Path(value = "id") id: Long,
        @QueryMap fields: UserRequest
    ): Response<UserResponse>

    /**
     * Uses the same query map as user but sends no id, so only the Authorization header and the
     * query map go with the request.
     */
    @GET(value = "users/me")
    suspend fun userMe(
        @Header(value = "Authorization") authorization: String,
        @QueryMap fields: UserRequest
    ): Response<UserResponse>

    /**
     * Both lists default to null and are then omitted. Otherwise each element is repeated as its
     * own parameter, so leagueIds [1, 2] is sent as leagueIds=1&leagueIds=2.
     */
    @GET(value = "users/leaderboard")
    suspend fun leaderBoard(
        @Header(value = "Authorization") authorization: String,
        @QueryMap fields: LeaderBoardRequest,
        @Query(value = "leagueIds") leagueIds: List<Int>? = null,
        @Query(value = "filters") filters: List<String>? = null
    ): Response<LeaderBoardResponse>

    /**
     * Authorization is nullable here, and Retrofit drops a header whose value is null, so a call
     * without a token sends no Authorization header at all. The caller builds the body, including
     * its content type.
     */
    @POST(value = "users/login")
    suspend fun login(
        @Header(value = "Authorization") authorization: String?,
        @Body body: RequestBody
    ): Response<UserDetailResponse>

    /**
     * Sends no body, so everything travels in headers. The SL-SessionId header is left out when
     * sessionId is null, while the push token and push environment are non-null and always sent.
     */
    @POST(value = "users/me/sessions")
        suspend fun touch(
        @Header(value = "Authorization") authorization: String,
        @Header(value = "SL-SessionId") sessionId: String?,
        @Header(value = "SL-PushToken") pushToken: String,
        @Header(value = "SL-PushEnv") pushEnvironment: String
    ): Response<Any>

    /**
     * Writes alert settings with PUT to the same path that allPushNotifications reads. The caller
     * builds the body, and the reply is converted to Any, so it has no typed fields.
     */
    @PUT(value = "users/me/alerts")
    suspend fun setNotifications(
        @Header(value = "Authorization") authorization: String,
        @Body body: RequestBody
    ): Response<Any>

    /**
     * Form-encoded, with every entry of the BankrollUpdateRequest map becoming one form field. A
     * null entry makes Retrofit throw before sending.
     */
    @POST(value = "users/me/bankroll")
    @FormUrlEncoded
    suspend fun updateBankroll(
        @Header(value = "Authorization") authorization: String,
        @FieldMap request: BankrollUpdateRequest
    ): Response<UserBankroll>

    /**
     * Posts to the same path as createParlay. The two differ only in the fields their request map
     * carries and in the response type each reply is converted to.
     */
    @POST(value = "users/me/picks")
    @FormUrlEncoded
    suspend fun createPick(
        @Header(value = "Authorization") authorization: String,
        @FieldMap request: CreatePickRequest
    ): Response<CreatePickResponse>

    /**
     * Shares its path with createPick, but the reply is converted to CreateParlayResponse.
     */
    @POST(value = "users/me/picks")
    @FormUrlEncoded
    suspend fun createParlay(
        @Header(value = "Authorization") authorization: String,
        @FieldMap request: CreateParlayRequest
    ): Response<CreateParlayResponse>

    /**
     * The type argument is substituted into the path and percent-encoded, so a slash inside it
     * becomes %2F rather than a new segment. The mode query parameter is required.
     */
    @GET(value = "users/{type}/performance")
    suspend fun userPerformance(
        @Header(value = "Authorization") authorization: String,
        @Path(value = "type") type: String,
        @Query(value = "mode") mode: String
    ): Response<UserPerformanceResponse>

    /**
     * The caller builds the body. The reply has the same tracked-users type that unTrackUser and
     * trackUsers return.
     */
    @POST(value = "users/me/tracking")
    suspend fun trackUser(
        @Header(value = "Authorization") authorization: String,
        @Body body: RequestBody
    ): Response<TrackedUsersResponse>

    /**
     * Sends a DELETE for one id under the collection path that trackUsers reads.
     */
    @DELETE(value = "users/me/tracking/{id}")
    suspend fun unTrackUser(
        @Header(value = "Authorization") authorization: String,
        @Path(value = "id") userId: Long
    ): Response<TrackedUsersResponse>

    /**
     * Needs only the Authorization header and takes no parameters.
     */
    @GET(value = "users/me/tracking")
    suspend fun trackUsers(
        @Header(value = "Authorization") authorization: String
    ): Response<TrackedUsersResponse>

    /**
     * Sends the id as a single form field named id, while unFollowUser takes the id in the path
     * instead.
     */
    @POST(value = "users/me/following")
    @FormUrlEncoded
    suspend fun followUser(
        @Header(value = "Authorization") authorization: String,
        @Field(value = "id") id: Long
    ): Response<FollowUserResponse>

    /**
     * Sends a DELETE with the id as the final path segment and returns the same type as
     * followUser.
     */
    @DELETE(value = "users/me/following/{id}")
    suspend fun unFollowUser(
        @Header(value = "Authorization") authorization: String,
        @Path(value = "id") id: Long
    ): Response<FollowUserResponse>

    /**
     * Reads the alerts path that setNotifications writes with PUT.
     */
    @GET(value = "users/me/alerts")
    suspend fun allPushNotifications(
        @Header(value = "Authorization") authorization: String
    ): Response<PushNotificationsResponse>

    /**
     * Both passwords travel as form fields in the body, not in the URL. changePasswordLegacy goes
     * to an absolute URL and also sends a user id.
     */
    @FormUrlEncoded
    @POST(value = "users/me/password/change")
    suspend fun changePassword(
        @Header(value = "Authorization") authorization: String,
        @Field(value = "oldPassword") oldPassword: String,
        @Field(value = "newPassword") newPassword: String
    ): Response<SuccessResponse>

    /**
     * Sends no Authorization header. The argument named newPasswordHash is sent under the form
     * name newPassword, next to username and pincode.
     */
    @FormUrlEncoded
    @POST(value = "users/password/reset")
    suspend fun resetPassword(
        @Field(value = "username") username: String,
        @Field(value = "newPassword") newPasswordHash: String,
        @Field(value = "pincode") pin: String
    ): Response<SuccessResponse>

    /**
     * The leading slash makes Retrofit resolve this path from the host root, so any path segments
     * in the base URL are dropped, unlike the other relative paths here.
     */
    @FormUrlEncoded
    @POST(value = "/users/me/email/verify/init")
    suspend fun verifyEmail(
        @Header(value = "Authorization") authorization: String,
        @Field(value = "appName") appName: String
    ): Response<SuccessResponse>

    @FormUrlEncoded
    @PATCH(value = "users/me")
    suspend fun updateUser(
        @Header(value = "Authorization") authorization: String,
        @FieldMap fields: UserUpdateRequest
    ): Response<SuccessResponse>

    /** PURCHASE **/

    @POST(value = "purchases")
    @FormUrlEncoded
    suspend fun purchaseVerification(
        @Header(value = "Authorization") authorization: String,
        @Field(value = "sku") sku: String,
        @Field(value = "token") token: String,
        @Field(value = "subscription") subscription: Boolean,
        @Field(value = "amount") amount: Float,
        @Field(value = "currency") currency: String,
        @Field(value = "packageName") packageName: String
    ): Response<UserBankroll>

    /** SURVEY **/

    @POST(value = "survey/creditbankroll")
    suspend fun creditBankroll(
        @Header(value = "Authorization") authorization: String,
        @Query(value = "snuid") userId: Long,
        @Query(value = "currency") reward: Int,
        @Query(value = "currencyType") currencyType: String?,
        @Query(value = "platform") platform: String?
    ): Response<BetTrendsResponse>

    /** REFERRAL **/

    @POST(value = "referral/creditbankroll")
    suspend fun rewardReferral(
        @Header(value = "Authorization") authorization: String,
        @Query(value = "userId") userId: String?,
        @Query(value = "deviceId") deviceId: String?
    ): Response<BetTrendsResponse>

    /**
     * The absolute URL makes this call ignore the builder's base URL. A null sessionId leaves the
     * SL-SessionId header out.
     */
    @POST(value = "https://legacy.api.example/user/logout")
    suspend fun logout(
        @Header(value = "Authorization") authorization: String,
        @Header(value = "SL-SessionId") sessionId: String?
    ): Response<Boolean>

    /**
     * Sends no Authorization header. Null userId and advertiserId fields are omitted, and
     * deviceType is sent under the form name sessionType.
     */
    @FormUrlEncoded
    @POST(value = "https://legacy.api.example/user/install")
    suspend fun install(
        @Field(value = "userId") userId: Long?,
        @Field(value = "sessionType") deviceType: String,
        @Field(value = "appVersion") appVersion: String,
        @Field(value = "deviceID") deviceID: String,
        @Field(value = "advertiserId") advertiserId: String?,
        @Field(value = "pushToken") pushToken: String,
        @Field(value = "pushEnv") pushEnv: String
    ): Response<Map<String, Any>>

    /**
     * The enabled and disabled setting lists arrive as ready-made comma-separated strings, for
     * example "a,b" and "c". The headers carry session and push details the same way touch does.
     */
    @FormUrlEncoded
    @POST(value = "https://legacy.api.example/user/pushSettings")
    suspend fun pushSettings(
        @Header(value = "Authorization") authorization: String,
        @Header(value = "SL-SessionId") sessionId: String?,
        @Header(value = "SL-PushToken") pushToken: String,
        @Header(value = "SL-PushEnv") pushEnv: String,
        @Field(value = "pushValues") pushStringCommaSeparated: String,
        @Field(value = "noPushValues") noPushStringCommaSeparated: String
    ): Response<Boolean>

    /**
     * Unlike changePassword, this also sends a required userId field and goes to an absolute URL.
     */
    @FormUrlEncoded
    @POST(value = "https://legacy.api.example/user/changePassword")
    suspend fun changePasswordLegacy(
        @Header(value = "Authorization") authorization: String,
        @Field(value = "userId") userId: Long,
        @Field(value = "oldPassword") oldPassword: String,
        @Field(value = "newPassword") newPassword: String
    ): Response<SuccessResponse>

    /**
     * The body type is a nullable list, so a successful response can still give a null body.
     */
    @GET(value = "https://legacy.api.example/user/recommended")
    suspend fun recommendedUsers(
        @Header(value = "Authorization") authorization: String
    ): Response<List<UserHandle>?>

    /**
     * A null name drops the name parameter, leaving only limit in the query string.
     */
    @GET(value = "https://legacy.api.example/user/search")
    suspend fun findUsers(
        @Header(value = "Authorization") authorization: String,
        @Query("name") name: String?,
        @Query("limit") limit: Int
    ): Response<List<UserHandle>>

    /**
     * The PostGraphRequest map supplies the form fields, and the reply is converted to a plain
     * list of user handles.
     */
    @FormUrlEncoded
    @POST(value = "https://legacy.api.example/user/post_graph")
    suspend fun postGraph(
        @Header(value = "Authorization") authorization: String,
        @FieldMap request: PostGraphRequest
    ): Response<List<UserHandle>>

    /**
     * Either field may be null and is then not sent, so a call can carry only the full name, only
     * the email, or both.
     */
    @FormUrlEncoded
    @POST(value = "https://legacy.api.example/user/edit")
    suspend fun userEdit(
        @Header(value = "Authorization") authorization: String,
        @Field(value = "fullname") fullname: String?,
        @Field(value = "email") email: String?
    ): Response<LegacyUserResponse>

    /**
     * The block argument becomes the final path segment, so this one method reaches whichever
     * endpoint that string names. The target id goes in block_user_id.
     */
    @FormUrlEncoded
    @POST(value = "https://legacy.api.example/user/{block}")
    suspend fun userBlock(
        @Header(value = "Authorization") authorization: String,
        @Path(value = "block") block: String,
        @Field(value = "block_user_id") userId: Long
    ): Response<Map<String, String>>

    /**
     * As in userBlock, the follow argument fills the final path segment, and the FollowRequest map
     * supplies the form fields.
     */
    @FormUrlEncoded
    @POST(value = "https://legacy.api.example/relationship/{follow}")
    suspend fun follow(
        @Header(value = "Authorization") authorization: String,
        @Path(value = "follow") follow: String,
        @FieldMap request: FollowRequest
    ): Response<SuccessResponse>

    /**
     * Every field is nullable and null ones are omitted, so one method can name a user, a
     * discussion or a comment, with or without the block flag.
     */
    @FormUrlEncoded
    @POST(value = "https://legacy.api.example/user/report_spam")
    suspend fun reportSpam(
        @Header(value = "Authorization") authorization: String,
        @Field(value = "reported_user_id") userId: Long?,
        @Field(value = "block") block: Boolean?,
        @Field(value = "discussion_id") discussionId: String?,
        @Field(value = "comment_id") commentId: String?
    ): Response<Map<String, String>>

    /**
     * Both fields are required, and the id goes under the form name user_id.
     */
    @FormUrlEncoded
    @POST(value = "https://legacy.api.example/user/ban_user")
    suspend fun banUser(
        @Header(value = "Authorization") authorization: String,
        @Field(value = "user_id") user_id: Long,
        @Field(value = "reason") reason: String
    ): Response<SuccessResponse>

    /**
     * Sends no Authorization header. The email argument goes under the form name username.
     */
    @FormUrlEncoded
    @POST(value = "https://legacy.api.example/user/resetPassword")
    suspend fun forgotPassword(
        @Field(value = "username") email: String
    ): Response<SuccessResponse>


    @Multipart
    @POST(value = "https://legacy.api.example/user/picture")
    suspend fun userPicture(
        @Header(value = "Authorization") authorization: String,
        @Query("data_length") picSize: Int?,
        @Part photo: MultipartBody.Part
    ): Response<User>

    /**
     * pick_id or parlay_id may be null and is then omitted, so the same call serves picks and
     * parlays. The push flag is non-null and always sent as true or false.
     */
    @FormUrlEncoded
    @POST(value = "https://legacy.api.example/pick/follow")
    suspend fun followPick(
        @Header(value = "Authorization") authorization: String,
        @Field(value = "pick_id") pickId: Long?,
        @Field(value = "parlay_id") parlayId: Long?,
        @Field(value = "push") followPick: Boolean
    ): Response<Map<String, Any>>

    /**
     * The CommentRequest map becomes the form fields, and the reply is converted to a single
     * Comment.
     */
    @FormUrlEncoded
    @POST(value = "https://legacy.api.example/comment/create")
    suspend fun createComment(
        @Header(value = "Authorization") authorization: String,
        @FieldMap request: CommentRequest
    ): Response<Comment>

    /**
     * The comment id is a String substituted into the path and percent-encoded.
     */
    @GET(value = "https://legacy.api.example/comment/{id}")
    suspend fun comment(
        @Header(value = "Authorization") authorization: String,
        @Path(value = "id") commentId: String
    ) : Response<Comment>

    /**
     * The LikeCommentRequest map supplies the form fields, and the reply is the updated Comment
     * type.
     */
    @FormUrlEncoded
    @POST(value = "https://legacy.api.example/comment/like")
    suspend fun likeComment(
        @Header(value = "Authorization") authorization: String,
        @FieldMap request: LikeCommentRequest
    ): Response<Comment>

    /**
     * Posts under the comment path, but the reply is converted to DiscussionResponse rather than
     * Comment.
     */
    @FormUrlEncoded
    @POST(value = "https://legacy.api.example/comment/like_pick")
    suspend fun likePick(
        @Header(value = "Authorization") authorization: String,
        @FieldMap request: LikePickOrParlayRequest
    ): Response<DiscussionResponse>

    /**
     * chatId, toUserId and toUserIds are all optional and null ones are omitted. The caller
     * chooses between addressing an existing chat, one user, or a group given in the single
     * toUserIds string.
     */
    @FormUrlEncoded
    @POST(value = "https://legacy.api.example/chat/send")
    suspend fun sendMessage(
        @Header(value = "Authorization") authorization: String,
        @Field(value = "chatId") chatId: String?,
        @Field(value = "toUserId") toUserId: Long?,
        @Field(value = "toUserIds") toUserIds: String?,
        @Field(value = "messageText") message: String?
    ): Response<MessageThread>

    /**
     * Each field is optional and omitted when null. chatIds travels as one string under the form
     * name chat_id.
     */
    @FormUrlEncoded
    @POST(value = "https://legacy.api.example/chat/markRead")
    suspend fun chatRead(
        @Header(value = "Authorization") authorization: String,
        @Field(value = "object_type") objectType: String?,
        @Field(value = "notification_id") notificationId: String?,
        @Field(value = "chat_id") chatIds: String?
    ): Response<Map<String, Any>>

    /**
     * A null doNotDisturb drops the value field entirely rather than sending false.
     */
    @FormUrlEncoded
    @POST(value = "https://legacy.api.example/chat/update_dnd")
    suspend fun chatDnD(
        @Header(value = "Authorization") authorization: String,
        @Field(value = "chatId") chatId: String?,
        @Field(value = "value") doNotDisturb: Boolean?
    ): Response<Discussion>

    /**
     * The DiscussionRequest map becomes the form fields, and the reply is the DiscussionResponse
     * type that discussion also returns.
     */
    @FormUrlEncoded
    @POST(value = "https://legacy.api.example/discussion/create")
    suspend fun createDiscussion(
        @Header(value = "Authorization") authorization: String,
        @FieldMap request: DiscussionRequest
    ): Response<DiscussionResponse>

    /**
     * Follows the same pattern as chatDnD, but the discussion id is required and sent as id, and a
     * null dnd omits value.
     */
    @FormUrlEncoded
    @POST(value = "https://legacy.api.example/discussion/update_dnd")
    suspend fun discussionDND(
        @Header(value = "Authorization") authorization: String,
        @Field(value = "id") discussionId: String,
        @Field(value = "value") dnd: Boolean?
    ): Response<Discussion>

    /**
     * Either id may be null and is then omitted. The request goes to the censor_post path.
     */
    @FormUrlEncoded
    @POST(value = "https://legacy.api.example/internal/censor_post")
    suspend fun deletePost(
        @Header(value = "Authorization") authorization: String,
        @Field(value = "discussionId") discussionId: String?,
        @Field(value = "commentId") commentId: String?
    ): Response<Map<String, String>>


    /**
     * pickIds is one string field, so the caller passes the ids already combined. A null
     * competitionId omits group_id.
     */
    @FormUrlEncoded
    @POST(value = "https://legacy.api.example/groupcompetition/link_picks")
    suspend fun competitionLinkPicks(
        @Header(value = "Authorization") authorization: String,
        @Field(value = "group_id") competitionId: Long?,
        @Field(value = "pick_ids") pickIds: String
    ): Response<Competition>

    /**
     * Both query parameters are optional, so the group, the type or both may be named.
     */
    @GET(value = "https://legacy.api.example/groupcompetition/rule_text")
    suspend fun competitionRules(
        @Header(value = "Authorization") authorization: String,
        @Query(value = "group_id") competitionId: Long?,
        @Query(value = "type_id") typeId: Int?
    ): Response<CompetitionRulesResponse>

    /**
     * fromDate is sent as the date query parameter and dropped when null.
     */
    @GET(value = "https://legacy.api.example/groupcompetition/list_types")
    suspend fun competitionTypeList(
        @Header(value = "Authorization") authorization: String,
        @Query(value = "date") fromDate: String?
    ): Response<GroupCompetitionTypeResponse>

    /**
     * A null groupId omits group_id, and the reply is the updated Competition type.
     */
    @FormUrlEncoded
    @POST(value = "https://legacy.api.example/groupcompetition/accept_invite")
    suspend fun groupCompetitionAccept(
        @Header(value = "Authorization") authorization: String,
        @Field(value = "group_id") groupId: Long?
    ): Response<Competition>

    /**
     * Has the same shape as groupCompetitionAccept but posts to decline_invite.
     */
    @FormUrlEncoded
    @POST(value = "https://legacy.api.example/groupcompetition/decline_invite")
    suspend fun groupCompetitionDecline(
        @Header(value = "Authorization") authorization: String,
        @Field(value = "group_id") groupId: Long?
    ): Response<Competition>

    /**
     * group_id and referral are each omitted when null.
     */
    @FormUrlEncoded
    @POST(value = "https://legacy.api.example/groupcompetition/invite_referral")
    suspend fun groupCompetitionInviteRefferal(
        @Header(value = "Authorization") authorization: String,
        @Field(value = "group_id") groupId: Long?,
        @Field(value = "referral") referral: String?
    ): Response<Competition>

    /**
     * group_id is required here, unlike the nullable id in accept and decline.
     */
    @FormUrlEncoded
    @POST(value = "https://legacy.api.example/groupcompetition/delete_group")
    suspend fun competitionDelete(
        @Header(value = "Authorization") authorization: String,
        @Field(value = "group_id") groupId: Long
    ): Response<Competition>

    /**
     * userIds is one required string of ids, and a null message omits invitation_message.
     */
    @FormUrlEncoded
    @POST(value = "https://legacy.api.example/groupcompetition/invite_users")
    suspend fun competitionInvite(
        @Header(value = "Authorization") authorization: String,
        @Field(value = "group_id") groupId: Long,
        @Field(value = "invitation_message") message: String?,
        @Field(value = "invite_user_ids") userIds: String
    ): Response<Competition>

    /**
     * Both query parameters are optional, and the reply is a bare list rather than a wrapper
     * object.
     */
    @GET(value = "https://legacy.api.example/pick/group_user_summary")
    suspend fun competitionUserPicks(
        @Header(value = "Authorization") authorization: String,
        @Query(value = "user_id") userId: Long?,
        @Query(value = "group_id") groupId: Long?
    ): Response<List<CompetitionDailyPick>>

    /**
     * start_date is the only required field, and every other field is left out when null.
     * addCreatorAsMember is sent as add_created_by_user and picUrl as picture.
     */
    @FormUrlEncoded
    @POST(value = "https://legacy.api.example/groupcompetition/create")
    suspend fun competitionCreate(
        @Header(value = "Authorization") authorization: String,
        @Field(value= "name") competitionName: String?,
        @Field(value = "invite_user_ids") playerIds: String?,
        @Field(value = "type_id") competitionType: Int?,
        @Field(value = "start_date") startDate: String,
        @Field(value = "end_date") endDate: String?,
        @Field(value = "picture") picUrl: String?,
        @Field(value = "seed_message") seedMessage: String?,
        @Field(value = "invitation_message") invitationMessage: String?,
        @Field(value = "add_created_by_user") addCreatorAsMember: Boolean?
    ): Response<Competition>

    /**
     * The name field is omitted when competitionName is null, leaving only group_id in the form.
     */
    @FormUrlEncoded
    @POST(value = "https://legacy.api.example/groupcompetition/rename")
    suspend fun competitionRename(
        @Header(value = "Authorization") authorization: String,
        @Field(value= "group_id") groupId: Long,
        @Field(value = "name") competitionName: String?
    ): Response<Competition>

    /**
     * groupId is nullable but fills a path segment, so passing null makes Retrofit throw before
     * sending.
     */
    @GET(value = "https://legacy.api.example/groupcompetition/{id}")
    suspend fun groupCompetition(
        @Header(value = "Authorization") authorization: String,
        @Path(value = "id") groupId: Long?
    ): Response<Competition>

    /**
     * Each filter is optional and omitted when null. For example, only user_id and
     * active_only=true are sent when the other two are null.
     */
    @GET(value = "https://legacy.api.example/groupcompetition/list")
    suspend fun groupCompetitionList(
        @Header(value = "Authorization") authorization: String,
        @Query(value = "user_id") userId: Long?,
        @Query(value = "active_only") activeOnly: Boolean?,
        @Query(value = "restrict_days_since_end") dayLimit: Int?,
        @Query(value = "member_status") statusString: String?
    ): Response<GroupCompetitionResponse>

    /**
     * Same upload pattern as userPicture, but a null groupId in the path makes Retrofit throw.
     */
    @Multipart
    @POST(value = "https://legacy.api.example/groupcompetition/{id}/picture")
    suspend fun competitionPicture(
        @Header(value = "Authorization") authorization: String,
        @Path(value = "id") groupId: Long?,
        @Query("data_length") picSize: Int?,
        @Part photo: MultipartBody.Part
    ): Response<Competition>

    /**
     * This overload adds the conference parameter, which is omitted when conferenceId is null. The
     * type argument goes out as line and location as side.
     */
    @GET(value = "trends/{leagueId}/volatility")
    suspend fun volatility(
        @Header(value = "Authorization")authorization: String,
        @Path(value = "leagueId") leagueId: Int,
        @Query(value = "scope") scope: String,
        @Query(value = "line") type: String,
        @Query(value = "unit") unit: String?,
        @Query(value = "side") location: String?,
        @Query(value = "conference") conferenceId: String?
    ): Response<BetTrendsResponse>

    /**
     * This overload of volatility has no conference parameter. Kotlin chooses it by argument
     * count.
     */
    @GET(value = "trends/{leagueId}/volatility")
    suspend fun volatility(
        @Header(value = "Authorization")authorization: String,
        @Path(value = "leagueId") leagueId: Int,
        @Query(value = "scope") scope: String,
        @Query(value = "line") type: String,
        @Query(value = "unit") unit: String?,
        @Query(value = "side") location: String?
    ): Response<BetTrendsResponse>

    /**
     * This overload adds conference. picker, nGames and conference are each dropped when null.
     */
    @GET(value = "bestbets/leaguesentiment")
    suspend fun consensus(
        @Header(value = "Authorization") authorization: String,
        @Query(value = "leagueId") leagueId: Int,
        @Query(value = "line") type: String,
        @Query(value = "picker") picker: String?,
        @Query(value = "nGames") nGames: String?,
        @Query(value = "conference") conferenceId: String?
    ): Response<ConsensusResponse>

    /**
     * Same request as the other consensus overload but never sends conference.
     */
    @GET(value = "bestbets/leaguesentiment")
    suspend fun consensus(
        @Header(value = "Authorization") authorization: String,
        @Query(value = "leagueId") leagueId: Int,
        @Query(value = "line") type: String,
        @Query(value = "picker") picker: String?,
        @Query(value = "nGames") nGames: String?
    ): Response<ConsensusResponse>

    /**
     * A null leagueID sends the request with no leagueId parameter.
     */
    @GET(value = "bestbets/edgealertbyleague")
    suspend fun getEdgeAlert(
        @Header(value = "Authorization") authorization: String,
        @Query(value = "leagueId") leagueID: Int?
    ): Response<EdgeAlertResponse>

    /**
     * Needs only the Authorization header and takes no parameters.
     */
    @GET(value = "correlated-picks")
    suspend fun correlatedPicks(
        @Header(value = "Authorization") authorization: String
    ): Response<CorrelatedPickResponse>

    /**
     * The caller builds the body, and the reply is converted to PurchaseCorrelatedPickResponse.
     */
    @POST(value = "purchases/correlated-picks")
    suspend fun correlatedPickPurchase(
        @Header(value = "Authorization") authorization: String,
        @Body body: RequestBody
    ): Response<PurchaseCorrelatedPickResponse>

    /**
     * gameId and misc are each omitted when null.
     */
    @GET(value = "bestbets/gamesentiment")
    suspend fun getSentiments(
        @Header(value = "Authorization") authorization: String,
        @Query(value = "gameId") gameId: Long?,
        @Query(value = "misc") misc: String?
    ): Response<SentimentResponse>

    /**
     * The timezone string is required and sent as a query parameter.
     */
    @GET(value = "bestbets/currentloci")
    suspend fun bestBets(
        @Header(value = "Authorization") authorization: String,
        @Query(value = "timezone") timezone: String
    ): Response<BestBetResponse>

    /**
     * The path is under stagg/locus rather than bestbets, and the id is an Int.
     */
    @GET(value = "stagg/locus/{id}")
    suspend fun bestBet(
        @Header(value = "Authorization") authorization: String,
        @Query(value = "timezone") timezone: String,
        @Path(value = "id") id: Int
    ): Response<BestBet>

    /**
     * from and to are sent as fromTime and toTime strings, together with the required timezone.
     */
    @GET(value = "bestbets/pastloci")
    suspend fun pastBestBets(
        @Header(value = "Authorization") authorization: String,
        @Query(value = "fromTime") from: String,
        @Query(value = "toTime") to: String,
        @Query(value = "timezone") timezone: String
    ): Response<BestBetPastResponse>

    /**
     * Shares its path with gameBestBets but adds optional scope and line parameters. Every
     * argument here, gameId included, is dropped when null.
     */
    @GET(value = "bestbets/currentlocialllines")
    suspend fun gameBestBetSentiments(
        @Header(value = "Authorization") authorization: String,
        @Query(value = "gameId") id: Long?,
        @Query(value = "scope") scope: String?,
        @Query(value = "line") line: String?
    ): Response<BestBetResponse>


    /**
     * Same path as gameBestBetSentiments with a required gameId and no filters.
     */
    @GET(value = "bestbets/currentlocialllines")
    suspend fun gameBestBets(
        @Header(value = "Authorization") authorization: String,
        @Query(value = "gameId") gameId: Long
    ): Response<BestBetResponse>

    /**
     * The game id is in the path, scope and line are required, and unit and side are dropped when
     * null.
     */
    @GET(value = "trends/gamematchuptrends/{gameId}")
    suspend fun getGameBetTrendsWithFilter(
        @Header(value = "Authorization") authorization: String,
        @Path(value = "gameId") id: Long,
        @Query(value = "scope") scope: String,
        @Query(value = "line") line: String,
        @Query(value = "unit") unit: String?,
        @Query(value = "side") side: String?
    ): Response<BetTrendsResponse>

    /**
     * Uses a different path from getGameBetTrendsWithFilter and returns GameBetTrendsResponse.
     */
    @GET(value = "trends/fgsa/{gameId}")
    suspend fun getGameBetTrends(
        @Header(value = "Authorization") authorization: String,
        @Path(value = "gameId") id: Long
    ): Response<GameBetTrendsResponse>

    /**
     * Takes no parameters beyond the Authorization header.
     */
    @GET(value = "trends")
    suspend fun betTrendLeagues(
        @Header(value = "Authorization") authorization: String
    ): Response<BetTrendLeaguesResponse>

    /**
     * A null gameId sends no gameId parameter.
     */
    @GET(value = "livePool/getGameWithInPlayPool")
    suspend fun gameWithLivePool(
        @Header(value = "Authorization") authorization: String,
        @Query(value = "gameId") gameId: Long?
    ): Response<GamesResponse>

    /**
     * This overload repeats gameId once per element, and Retrofit skips null elements. For
     * example, [1, null, 3] sends gameId=1&gameId=3.
     */
    @GET(value = "livePool/getGameWithInPlayPool")
    suspend fun gameWithLivePool(
        @Header(value = "Authorization") authorization: String,
        @Query(value = "gameId") ids: List<Long?>
    ): Response<GamesResponse>

    /**
     * poolId fills the path and tier is a required query parameter, even though the method is a
     * POST.
     */
    @POST(value = "livePool/{poolId}/addUser")
    suspend fun submitLivePool(
        @Header(value = "Authorization") authorization: String,
        @Path(value = "poolId") poolId: Int,
        @Query(value = "tier") tier: Int
    ): Response<SuccessResponse>

    /**
     * Builds its query the same way as leaderBoard, but under a pool-specific path.
     */
    @GET(value = "livePool/{poolId}/livePoolLeaderboard")
    suspend fun livePoolLeaderBoard(
        @Header(value = "Authorization") authorization: String,
        @Path(value = "poolId") poolId: Int,
        @QueryMap fields: LeaderBoardRequest,
        @Query(value = "leagueIds") leagueIds: List<Int>? = null,
        @Query(value = "filters") filters: List<String>? = null
    ): Response<LeaderBoardResponse>

    /**
     * Uses an absolute URL on another host and takes no parameters, not even an Authorization
     * header.
     */
    @GET(value = "https://stats-gateway.example/prod/nfl/stats")
    suspend fun advancedStatsNFL(): Response<AdvStatsNFLResponse>

    /**
     * Takes no parameters and sends no Authorization header.
     */
    @GET(value = "healthcheck")
    suspend fun healthcheck(): Response<HealthCheckResponse>

    /**
     * Needs only the Authorization header.
     */
    @GET(value = "features")
    suspend fun features(
        @Header(value = "Authorization") authorization: String
    ): Response<FeaturesResponse>

    /**
     * Each entry of the GameListRequest map becomes a query parameter, and a null entry makes
     * Retrofit throw.
     */
    @GET(value = "game-days")
    suspend fun gameList(
        @Header(value = "Authorization") authorization: String,
        @QueryMap request: GameListRequest
    ): Response<GameListResponse>

    /**
     * id is nullable but fills a path segment, so passing null makes Retrofit throw.
     */
    @GET(value = "getcrawlgameodds/{gameId}")
    suspend fun getLiveOdds(
        @Header(value = "Authorization") authorization: String,
        @Path(value = "gameId") id: Long?
    ): Response<LiveOddsResponse>

    /**
     * Sends the app version as the SL-Version header rather than as a query parameter.
     */
    @GET(value = "appVersionControl/appVersion")
    suspend fun appVersion(
        @Header(value = "Authorization") authorization: String,
        @Header(value = "SL-Version") appVersion: String
    ): Response<AppVersionResponse>

    /**
     * Sends no Authorization header. dateStart and timezone are required, and the other parameters
     * are dropped when null.
     */
    @GET(value = "https://legacy.api.example/search/list")
    suspend fun searchList(
        @Query(value = "league_id") leagueIds: String?,
        @Query(value = "date_start") dateStart: String,
        @Query(value = "date_end") dateEnd: String?,
        @Query(value = "timezone") timezone: String,
        @Query(value = "filter_out") filterOut: String?,
        @Query(value = "active_lines_required") activeLinesRequired: String?
    ): Response<SearchListResponse>

    /**
     * The type argument fills the filter path segment, and the FeedListRequest map becomes the
     * query parameters.
     */
    @GET(value = "https://legacy.api.example/feed/list/{filter}")
    suspend fun feed(
        @Header(value = "Authorization") authorization: String,
        @Path(value = "filter") type: String,
        @QueryMap request: FeedListRequest
    ) : Response<FeedListResponse>

    @GET(value = "https://legacy.api.example/sports/league/list")
    suspend fun leagueList(
        @Query(value = "include_soccer") showSoccer: Boolean,
        @Query(value = "include_ufc") showUfc: Boolean
    ): Response<LeagueResponse>

    /**
     * The player id is required and sent in the path.
     */
    @GET(value = "https://legacy.api.example/sports/player/{id}")
    suspend fun player(
        @Header(value = "Authorization") authorization: String,
        @Path(value = "id") playerId: Long
    ): Response<PlayerResponse>

    /**
     * The game id is required and sent in the path, and the reply is MatchUpResponse.
     */
    @GET(value = "https://legacy.api.example/sports/matchup/json/{gameId}")
    suspend fun matchUp(
        @Header(value = "Authorization") authorization: String,
        @Path(value = "gameId") id: Long
    ): Response<MatchUpResponse>

    /**
     * The PicksAndParlaysRequest map supplies every query parameter.
     */
    @GET(value = "https://legacy.api.example/pick/list")
    suspend fun picksAndParlays(
        @Header(value = "Authorization") authorization: String,
        @QueryMap request: PicksAndParlaysRequest
    ): Response<PickAndParlayListResponse>

    /**
     * Uses the parlay path segment before the id, unlike pick.
     */
    @GET(value = "https://legacy.api.example/pick/parlay/{id}")
    suspend fun parlay(
        @Header(value = "Authorization") authorization: String,
        @Path(value = "id") id: Long
    ): Response<Parlay>

    /**
     * The id is placed directly after pick in the path.
     */
    @GET(value = "https://legacy.api.example/pick/{id}")
    suspend fun pick(
        @Header(value = "Authorization") authorization: String,
        @Path(value = "id") id: Long
    ): Response<Pick>

    /**
     * The ChatRequest map becomes the query parameters, and the reply is ChatShowResponse.
     */
    @GET(value = "https://legacy.api.example/chat/show")
    suspend fun showChat(
        @Header(value = "Authorization") authorization: String,
        @QueryMap request: ChatRequest
    ): Response<ChatShowResponse>

    /**
     * The ListMessagesRequest map becomes the query parameters.
     */
    @GET(value = "https://legacy.api.example/chat/list")
    suspend fun listMessages(
        @Header(value = "Authorization") authorization: String,
        @QueryMap request: ListMessagesRequest
    ): Response<MessageListResponse>

    /**
     * All of the ids and the paging values are optional and dropped when null, so the caller sends
     * whichever identifier it has.
     */
    @GET(value = "https://legacy.api.example/discussion/pick")
    suspend fun discussionFromPick(
        @Header(value = "Authorization") authorization: String,
        @Query(value = "pickId") pickId: Long?,
        @Query(value = "parlayId") parlayId: Long?,
        @Query(value = "pickTicketId") ticketId: Long?,
        @Query(value = "gameForPicksId") GfpId: Long?,
        @Query(value = "pagesize") pageSize: Int?,
        @Query(value = "offset") offset: Int?
    ): Response<DiscussionResponse>

    /**
     * The discussion id is required in the path, while pagesize and offset are dropped when null.
     */
    @GET(value = "https://legacy.api.example/discussion/{id}")
    suspend fun discussion(
        @Header(value = "Authorization") authorization: String,
        @Path(value = "id") discussionId: String,
        @Query(value = "pagesize") pageSize: Int?,
        @Query(value = "offset") offset: Int?
    ): Response<DiscussionResponse>

    /**
     * Sent as a GET, and a null notificationId omits the parameter.
     */
    @GET(value = "https://legacy.api.example/notifications/markRead")
    suspend fun notificationRead(
        @Header(value = "Authorization") authorization: String,
        @Query(value = "notification_id") notificationId: String?
    ): Response<NotificationResponse>

    /**
     * Needs only the Authorization header.
     */
    @GET(value = "https://legacy.api.example/notifications/list")
    suspend fun notifications(
        @Header(value = "Authorization") authorization: String
    ): Response<NotificationResponse>

    /**
     * since is a required Long, so a timestamp is always sent.
     */
    @GET(value = "https://legacy.api.example/notifications/count")
    suspend fun notificationsCount(
        @Header(value = "Authorization") authorization: String,
        @Query(value = "since") timestamp: Long
    ): Response<NotificationCountResponse>

    /**
     * Needs only the Authorization header.
     */
    @GET(value = "https://legacy.api.example/notifications/gamealerts/list")
    suspend fun gameAlerts(
        @Header(value = "Authorization") authorization: String
    ): Response<GameAlertResponse>

    /**
     * Same pattern as notificationsCount but under the gamealerts path, and it returns the same
     * count type.
     */
    @GET(value = "https://legacy.api.example/notifications/gamealerts/count")
    suspend fun gameAlertsCount(
        @Header(value = "Authorization") authorization: String,
        @Query(value = "since") timestamp: Long
    ): Response<NotificationCountResponse>

    /**
     * All three ids are optional and omitted when null.
     */
    @GET(value = "https://legacy.api.example/sports/league/standings")
    suspend fun standings(
        @Header(value = "Authorization") authorization: String,
        @Query(value = "league_id") leagueId: Int?,
        @Query(value = "conference_id") conferenceId: Int?,
        @Query(value = "poll_id") pollId: Int?
    ): Response<StandingsResponse>

    /**
     * A null teamId omits team_id, and the reply is a bare list of injuries.
     */
    @GET(value = "https://legacy.api.example/sports/team/injuries")
    suspend fun teamInjuries(
        @Header(value = "Authorization") authorization: String,
        @Query(value = "team_id") teamId: Int?
    ): Response<List<Injury>>

    /**
     * teamId is a required Int, so team_id is always sent.
     */
    @GET(value = "https://legacy.api.example/sports/team/roster")
    suspend fun teamRoster(
        @Header(value = "Authorization") authorization: String,
        @Query(value = "team_id") teamId: Int
    ): Response<List<Player>>

    /**
     * Latitude and longitude travel as strings under lat and long, and each is omitted when null.
     */
    @GET(value = "https://legacy.api.example/sports/team/localSearch")
    suspend fun teamListLocal(
        @Header(value = "Authorization") authorization: String,
        @Query(value = "lat") latitude: String?,
        @Query(value = "long") longitude: String?
    ): Response<List<Team>>

    /**
     * A null name sends no name parameter.
     */
    @GET(value = "https://legacy.api.example/sports/team/search")
    suspend fun teamSearch(
        @Header(value = "Authorization") authorization: String,
        @Query(value = "name") name: String?
    ): Response<List<Team>>

    /**
     * leagueId and conferenceId are each omitted when null.
     */
    @GET(value = "https://legacy.api.example/sports/team/list")
    suspend fun teamList(
        @Header(value = "Authorization") authorization: String,
        @Query(value = "league_id") leagueId: Int?,
        @Query(value = "conference_id") conferenceId: Int?
    ): Response<List<Team>>

    /**
     * The TeamScheduleRequest map supplies the query parameters, and the reply is a bare list of
     * games.
     */
    @GET(value = "https://legacy.api.example/sports/game/list/team_schedule_v2")
    suspend fun teamSchedule(
        @Header(value = "Authorization") authorization: String,
        @QueryMap request: TeamScheduleRequest
    ): Response<List<Game>>

    /**
     * Sends no Authorization header. includeEuroLines defaults to true, so include_euro_lines=true
     * is sent unless the caller passes false.
     */
    @GET(value = "https://legacy.api.example/sports/game/calendar")
    suspend fun gameCalendar(
        @Query(value = "league_id") leagueId: Int?,
        @Query(value = "conference_id") conferenceId: Int?,
        @Query(value = "poll_id") pollId: Int?,
        @Query(value = "timezone") timezone: String,
        @Query(value = "include_euro_lines") includeEuroLines: Boolean = true
    ): Response<GamesCalendarResponse>

    /**
     * gameId is nullable but fills a path segment, so null makes Retrofit throw. Here
     * includeEuroLines is nullable and omitted when null, unlike in gameCalendar.
     */
    @GET(value = "https://legacy.api.example/sports/game/{gameId}")
    suspend fun game(
        @Header(value = "Authorization") authorization: String,
        @Path(value = "gameId") gameId: Long?,
        @Query(value = "include_euro_lines") includeEuroLines: Boolean?
    ): Response<GameResponse>

    /**
     * baseballPbp, footballPbp and basketballPbp send identical requests, and only the type the
     * reply is converted to differs. This one reads baseball play-by-play.
     */
    @GET(value = "https://legacy.api.example/sports/pbp/{id}")
    suspend fun baseballPbp(
        @Header(value = "Authorization") authorization: String,
        @Path(value = "id") gameId: Long?,
        @Query(value = "nbr_innings") numberSections: Int?,
        @Query(value = "enable_nfl") enableNfl: Boolean?,
        @Query(value = "version") version: Int?
    ): Response<BaseballPlayByPlayResponse>

    /**
     * Identical request to baseballPbp, with the reply converted to FootballPlayByPlayResponse.
     */
    @GET(value = "https://legacy.api.example/sports/pbp/{id}")
    suspend fun footballPbp(
        @Header(value = "Authorization") authorization: String,
        @Path(value = "id") gameId: Long?,
        @Query(value = "nbr_innings") numberSections: Int?,
        @Query(value = "enable_nfl") enableNfl: Boolean?,
        @Query(value = "version") version: Int?
    ): Response<FootballPlayByPlayResponse>

    /**
     * Identical request to baseballPbp, with the reply converted to BasketballPlayByPlayResponse.
     */
    @GET(value = "https://legacy.api.example/sports/pbp/{id}")
    suspend fun basketballPbp(
        @Header(value = "Authorization") authorization: String,
        @Path(value = "id") gameId: Long?,
        @Query(value = "nbr_innings") numberSections: Int?,
        @Query(value = "enable_nfl") enableNfl: Boolean?,
        @Query(value = "version") version: Int?
    ): Response<BasketballPlayByPlayResponse>

}
