// Part of the stand-in for the app's remote APIs: the server's in-memory state (accounts, sessions, picks, posts, chats, pools).
package com.renvanix.stub

import com.google.gson.JsonObject
import java.util.UUID

internal class Subscription(val category: String, val name: String, val expires: Long) {
    val active get() = expires > now()
}

internal class Account(val id: Long, var email: String?, var name: String, var password: String?, val anonymous: Boolean, val handle: String) {
    val created = now()
    var lastLogin = now()
    var picture: String? = null
    var bankroll = 0
    var unitBet = 10
    var dripCollected = now()
    var wagered = 0L
    /** Credits the server granted the account outside its own calls (referral rewards): when, and how much. */
    val credits = mutableListOf<Pair<Long, Int>>()
    var resetPin: String? = null
    var emailConfirmed = false
    val identities = mutableMapOf<String, String>()
    val subscriptions = mutableListOf<Subscription>()
    val following = linkedSetOf<Long>()
    val followingGames = linkedSetOf<Long>()
    /** Per followed game, the alerts switched on (relationship/follow alert_override). */
    val gameAlerts = mutableMapOf<Long, List<String>>()
    val followingTeams = linkedSetOf<Int>()
    val blocked = linkedSetOf<Long>()
    val tracking = linkedSetOf<Long>()
    val recentlyTracked = linkedSetOf<Long>()
    val followedPicks = linkedSetOf<Long>()
    var pushValues = listOf<String>()
    var noPushValues = listOf<String>()
    var pushToken: String? = null
    /** The US state the app last saved (users/me user_location_state). */
    var locationState: String? = null
    /** The alert settings last PUT to users/me/alerts, merged by key. */
    val alerts = JsonObject()
}

internal class Pick(val id: Long, val userId: Long, val gameId: Long, val lineId: Int, val selection: String, val confidence: Int,
                    val risk: Int, val toWin: Int, val comment: String?, val parlayId: Long? = null) {
    val created = now()
    var result: String? = null
    var net: Int? = null
    var settled: Long? = null
    val competitionIds = mutableListOf<Long>()
}

internal class Parlay(val id: Long, val userId: Long, val legs: List<Pick>, val confidence: Int, val risk: Int, val toWin: Int, val odds: Int, val comment: String?) {
    val created = now()
    var result: String? = null
    var net: Int? = null
    var settled: Long? = null
}

internal class Comment(val id: String, val userId: Long, val text: String, val discussionId: String, val parentId: String? = null) {
    val time = now()
    val likes = linkedSetOf<Long>()
    val dislikes = linkedSetOf<Long>()
    var deleted = false
    /** The users tagged in the text: user id, start index, length. */
    val tags = mutableListOf<Triple<Long, Int, Int>>()
}

/** A discussion thread: a feed post, the talk under a pick/parlay/game, a chat or a pool chat. */
internal class Discussion(val id: String, val userId: Long, var topic: String?, val kind: String) {
    val created = now()
    var modified = created
    var isPrivate = false
    var gameId: Long? = null
    var pickId: Long? = null
    var parlayId: Long? = null
    var leagueId: Int? = null
    var competitionId: Long? = null
    val members = linkedSetOf<Long>()
    val doNotDisturb = linkedSetOf<Long>()
    val comments = mutableListOf<Comment>()
    val readBy = mutableMapOf<Long, Long>()
    var deleted = false
    fun unreadFor(userId: Long) = comments.count { !it.deleted && it.id != id && it.userId != userId && it.time > (readBy[userId] ?: 0) }
}

internal class Competition(val id: Long, var name: String, val ownerId: Long, val typeId: Int?, val startDate: String, val endDate: String?) {
    var picture: String? = null
    var seedMessage: String? = null
    val referral = UUID.randomUUID().toString().substring(0, 8)
    val members = linkedSetOf<Long>()
    val pending = linkedSetOf<Long>()
    val declined = linkedSetOf<Long>()
    var deleted = false
    var chatId: String = ""
}

internal class Notification(val id: String, val recipientId: Long, val senderId: Long?, val text: String, val type: String, val objectId: String, val objectType: String) {
    val created = now()
    var read = false
    var gameId: Long = 0
}

internal class State {
    val accounts = linkedMapOf<Long, Account>()
    val sessions = mutableMapOf<String, Long>()
    val installs = mutableMapOf<String, JsonObject>()
    val picks = linkedMapOf<Long, Pick>()
    val parlays = linkedMapOf<Long, Parlay>()
    val discussions = linkedMapOf<String, Discussion>()
    val competitions = linkedMapOf<Long, Competition>()
    val notifications = mutableListOf<Notification>()
    val pictures = mutableMapOf<String, ByteArray>()
    val paidTokens = mutableSetOf<String>()
    val usedTokens = mutableSetOf<String>()
    val spamReports = mutableListOf<JsonObject>()
    /** Live pool entries by game id: member id to the bankroll paid to enter. */
    val livePools = mutableMapOf<Long, MutableMap<Long, Int>>()
    private var nextId = 1000L

    fun id() = ++nextId
    fun byEmail(email: String?) = accounts.values.firstOrNull { it.email != null && it.email.equals(email?.trim(), ignoreCase = true) }
    fun user(id: Long) = accounts[id] ?: fail(404, "No such user")

    fun newSession(a: Account): String = UUID.randomUUID().toString().replace("-", "").also { sessions[it] = a.id; a.lastLogin = now() }

    fun notify(recipient: Long, sender: Long?, text: String, type: String, objectId: String, objectType: String) {
        if (sender == recipient) return
        if (sender != null && accounts[recipient]?.blocked?.contains(sender) == true) return
        notifications += Notification(UUID.randomUUID().toString(), recipient, sender, text, type, objectId, objectType)
    }

    fun discussion(id: String) = discussions[id]?.takeIf { !it.deleted } ?: fail(404, "This post is no longer available")

    /** The thread under a pick, parlay or game, made on first use. */
    fun threadFor(kind: String, key: Long, owner: Long): Discussion =
        discussions.values.firstOrNull { it.kind == kind && (it.pickId == key || it.parlayId == key || (kind == "game" && it.gameId == key)) }
            ?: Discussion(UUID.randomUUID().toString(), owner, null, kind).also {
                when (kind) { "pick" -> it.pickId = key; "parlay" -> it.parlayId = key; else -> it.gameId = key }
                discussions[it.id] = it
            }
}
