// Part of the stand-in for the app's remote APIs: picks and parlays (bankroll debited and settled), follows, blocks, tracking, alerts and notifications.
package com.renvanix.stub

import com.google.gson.JsonObject
import com.google.gson.JsonParser
import kotlin.math.roundToInt

// ---- picks and parlays, in the shapes of model/Pick, Parlay, ParlayLeg ----

private fun StubServer.lineJson(lineId: Int): JsonObject {
    val g = data.gameForLine(lineId) ?: fail(404, "No such line")
    return data.line(g, lineId.toLong(), lineId % 10 > 3)
}

internal fun StubServer.pickJson(p: Pick, viewer: Account?, withGame: Boolean = true): JsonObject {
    val owner = state.accounts[p.userId]!!
    val thread = state.discussions.values.firstOrNull { it.kind == "pick" && it.pickId == p.id }
    val g = data.games[p.gameId]!!
    return obj("id" to p.id, "line" to lineJson(p.lineId), "lineSelection" to p.selection, "confidence" to p.confidence,
        "risk" to p.confidence.toFloat(), "toWin" to SportsData.toWin(p.confidence * 100, data.oddsFor(p.lineId, p.selection, false)) / 100f,
        "user" to handleJson(owner, viewer), "bankrollRisk" to p.risk.toFloat(), "bankrollToWin" to p.toWin.toFloat(),
        "bankrollNetResult" to p.net?.toFloat(), "time" to p.created, "createdDt" to p.created, "comment" to p.comment,
        "outcome" to p.result?.let { obj("result" to it, "netResult" to p.net?.toFloat(), "netStars" to p.net?.toFloat()) },
        "discussionStub" to thread?.let { obj("id" to it.id, "_id" to it.id, "numEntries" to it.comments.count { c -> !c.deleted }, "pickId" to p.id) },
        "userRef" to obj("hasLiked" to (viewer != null && thread?.comments?.firstOrNull()?.likes?.contains(viewer.id) == true),
            "hasFollowed" to (viewer?.followedPicks?.contains(p.id) ?: false), "hasCreated" to (viewer?.id == p.userId),
            "commentCount" to (thread?.comments?.size ?: 0)),
        "game" to if (withGame) data.game(g, java.time.ZoneOffset.UTC) else null)
}

internal fun StubServer.parlayJson(p: Parlay, viewer: Account?): JsonObject {
    val starts = p.legs.map { data.start(data.games[it.gameId]!!) }
    val thread = state.discussions.values.firstOrNull { it.kind == "parlay" && it.parlayId == p.id }
    return obj("id" to p.id, "user" to handleJson(state.accounts[p.userId]!!, viewer), "confidence" to p.confidence,
        "bankrollRisk" to p.risk.toFloat(), "bankrollToWin" to p.toWin.toFloat(), "odds" to p.odds, "actualOdds" to p.odds,
        "factor" to p.legs.fold(1.0) { f, l -> f * SportsData.decimal(data.oddsFor(l.lineId, l.selection, false)) },
        "legs" to p.legs.map { l -> obj("id" to l.id, "line" to lineJson(l.lineId), "lineSelection" to l.selection,
            "game" to data.game(data.games[l.gameId]!!, java.time.ZoneOffset.UTC), "result" to l.result) },
        "result" to p.result, "netResult" to p.net?.toFloat(), "bankrollNetResult" to p.net?.toFloat(),
        "firstGameTime" to starts.minOrNull(), "lastGameTime" to starts.maxOrNull(), "createdDt" to p.created,
        "discussionStub" to thread?.let { obj("id" to it.id, "_id" to it.id, "numEntries" to it.comments.size) },
        "userRef" to obj("hasCreated" to (viewer?.id == p.userId), "hasFollowed" to (viewer?.followedPicks?.contains(p.id) ?: false)))
}

/** What a game carries for the viewer: own picks and parlays (Game.userRef), counts, followed flag. */
internal fun viewerExtra(c: Call, gameId: Long): JsonObject {
    val s = c.server
    val me = c.account
    val myPicks = if (me == null) emptyList() else s.state.picks.values.filter { it.userId == me.id && it.gameId == gameId && it.parlayId == null }
    val myParlays = if (me == null) emptyList() else s.state.parlays.values.filter { it.userId == me.id && it.legs.any { l -> l.gameId == gameId } }
    val thread = s.state.discussions.values.firstOrNull { it.kind == "game" && it.gameId == gameId }
    // the viewer's pools whose dates take in the game's day: a pick on it can count in them
    val day = s.data.games[gameId]?.let { c.gameDay(it).toString() }
    val pools = if (me == null || day == null) emptyList() else s.state.competitions.values.filter { p ->
        !p.deleted && me.id in p.members && p.startDate <= day && (p.endDate == null || p.endDate >= day) }
    return obj("groupCompetitions" to pools.map { s.competitionJson(it, me) }, "picks" to s.state.picks.values.count { it.gameId == gameId }, "comments" to (thread?.comments?.size ?: 0),
        "livePool" to s.livePoolJson(gameId, me),
        "userRef" to obj("picks" to myPicks.map { s.pickJson(it, me, false) }, "parlays" to myParlays.map { s.parlayJson(it, me) },
            "myPickCount" to myPicks.size, "myParlayCount" to myParlays.size, "commentCount" to (thread?.comments?.size ?: 0),
            "hasFollowed" to (me?.followingGames?.contains(gameId) ?: false)))
}

/** Odds of a selection; [open] false reads them for display after the line closed. */
internal fun SportsData.oddsFor(lineId: Int, selection: String, open: Boolean): Int =
    if (open) oddsFor(lineId, selection) else american(gameForLine(lineId) ?: fail(404, "No such line"), kind(lineId.toLong()), selection)

private fun americanFrom(decimal: Double) = if (decimal >= 2) ((decimal - 1) * 100).roundToInt() else (-100 / (decimal - 1)).roundToInt()

private fun Call.selectionOf(v: String?): String = v?.lowercase()?.takeIf { it in listOf("home", "away", "draw") } ?: fail(400, "Choose a side to pick")

private fun StubServer.debit(a: Account, risk: Int) {
    if (risk <= 0) fail(400, "Choose how much to risk")
    if (risk > a.bankroll) fail(400, "You don't have enough bankroll for this pick")
    a.bankroll -= risk
    a.wagered += risk
}

private fun StubServer.announce(a: Account, text: String, id: Long, type: String) =
    state.accounts.values.filter { a.id in it.following }.forEach { state.notify(it.id, a.id, "${a.name} $text", "pick", "$id", type) }

private fun createPick(c: Call): JsonObject {
    val s = c.server
    val a = c.me()
    val lineId = c.int("line_id") ?: fail(400, "Missing line_id")
    val selection = c.selectionOf(c.param("line_selection"))
    val confidence = (c.int("confidence") ?: 1).coerceIn(1, 5)
    val unit = c.int("unitBet") ?: a.unitBet
    val odds = s.data.oddsFor(lineId, selection)
    val risk = confidence * unit
    val before = s.level(a)
    s.debit(a, risk)
    val levelUp = s.levelUp(a, before)
    val p = Pick(s.state.id(), a.id, s.data.gameForLine(lineId)!!.get("id").asLong, lineId, selection, confidence, risk, SportsData.toWin(risk, odds), c.param("comment"))
    s.state.picks[p.id] = p
    c.list("group_competition_id").mapNotNull { it.toLongOrNull() }.filter { s.state.competitions[it]?.members?.contains(a.id) == true }.let { p.competitionIds += it }
    if (c.param("follow") == "true") a.followedPicks += p.id
    p.comment?.takeIf { it.isNotBlank() }?.let { text -> s.state.threadFor("pick", p.id, a.id).comments += Comment(s.state.id().toString(), a.id, text, "") }
    s.announce(a, "made a pick", p.id, "pick")
    return obj("pick" to s.pickJson(p, a), "bankroll" to s.bankrollJson(a), "level" to s.levelJson(a).apply { levelUp?.let { add("levelUp", it) } })
}

private fun createParlay(c: Call): JsonObject {
    val s = c.server
    val a = c.me()
    val lineIds = c.list("line_ids").map { it.toIntOrNull() ?: fail(400, "Bad line id") }
    val selections = c.list("line_selections")
    if (lineIds.size < 2 || lineIds.size != selections.size) fail(400, "A parlay needs at least two legs")
    if (lineIds.map { s.data.gameForLine(it)?.get("id") }.distinct().size != lineIds.size) fail(400, "A parlay can take only one leg per game")
    val confidence = (c.int("confidence") ?: 1).coerceIn(1, 5)
    val risk = confidence * (c.int("unitBet") ?: a.unitBet)
    val factor = lineIds.indices.fold(1.0) { f, i -> f * SportsData.decimal(s.data.oddsFor(lineIds[i], c.selectionOf(selections[i]))) }
    val before = s.level(a)
    s.debit(a, risk)
    val levelUp = s.levelUp(a, before)
    val id = s.state.id()
    val legs = lineIds.indices.map { i -> Pick(s.state.id(), a.id, s.data.gameForLine(lineIds[i])!!.get("id").asLong, lineIds[i], selections[i].lowercase(), confidence, 0, 0, null, id) }
    legs.forEach { s.state.picks[it.id] = it }
    val p = Parlay(id, a.id, legs, confidence, risk, (risk * (factor - 1)).roundToInt(), americanFrom(factor), c.param("comment"))
    s.state.parlays[id] = p
    if (c.param("follow") == "true") a.followedPicks += id
    s.announce(a, "made a parlay", id, "parlay")
    return obj("pick" to s.parlayJson(p, a), "bankroll" to s.bankrollJson(a), "level" to s.levelJson(a).apply { levelUp?.let { add("levelUp", it) } })
}

/** Final score for a game: scores its open picks, legs and parlays and pays the bankroll. */
internal fun settleGame(s: StubServer, gameId: Long, home: Int, away: Int) {
    s.data.finals[gameId] = home to away
    s.state.picks.values.filter { it.gameId == gameId && it.result == null }.forEach { p ->
        p.result = s.data.outcome(p.lineId, p.selection)
        p.settled = now()
        if (p.parlayId != null) return@forEach
        val a = s.state.accounts[p.userId]!!
        p.net = when (p.result) { "win" -> p.toWin; "loss" -> -p.risk; else -> 0 }
        if (p.result != "loss") a.bankroll += p.risk + (p.net ?: 0)
        s.state.notify(a.id, null, "Your pick ${p.result}", "pick", "${p.id}", "pick")
    }
    s.state.parlays.values.filter { it.result == null && it.legs.all { l -> l.result != null } }.forEach { p ->
        val a = s.state.accounts[p.userId]!!
        val winning = p.legs.filter { it.result == "win" }
        p.result = when { p.legs.any { it.result == "loss" } -> "loss"; winning.isEmpty() -> "push"; else -> "win" }
        p.settled = now()
        val factor = winning.fold(1.0) { f, l -> f * SportsData.decimal(s.data.oddsFor(l.lineId, l.selection, false)) }
        p.net = when (p.result) { "win" -> (p.risk * (factor - 1)).roundToInt(); "loss" -> -p.risk; else -> 0 }
        if (p.result != "loss") a.bankroll += p.risk + (p.net ?: 0)
        s.state.notify(a.id, null, "Your parlay ${p.result}", "pick", "${p.id}", "parlay")
    }
}

private fun StubServer.followResponse(a: Account) = obj("bankroll" to bankrollJson(a), "level" to levelJson(a),
    "pendingPicks" to state.picks.values.count { it.userId == a.id && it.result == null }, "features" to emptyList<Any>())

private fun StubServer.follow(a: Account, other: Account, on: Boolean) {
    if (other.id == a.id) fail(400, "You can't follow yourself")
    if (on && a.id in other.blocked) fail(403, "You can't follow this user")
    if (on && a.following.add(other.id)) state.notify(other.id, a.id, "${a.name} started following you", "follow", "${a.id}", "user")
    if (!on) a.following.remove(other.id)
}

private fun StubServer.block(a: Account, other: Account, on: Boolean) {
    if (on) { a.blocked += other.id; a.following -= other.id; other.following -= a.id; a.tracking -= other.id } else a.blocked -= other.id
}

private fun StubServer.trackedJson(a: Account, viewer: Account) = obj(
    "tracking" to a.tracking.mapNotNull { state.accounts[it] }.map { userResponseJson(it, viewer) },
    "recentlyTracked" to a.recentlyTracked.mapNotNull { state.accounts[it] }.map { userResponseJson(it, viewer) })

private fun StubServer.notificationJson(n: Notification, viewer: Account) = obj("_id" to n.id, "senderId" to (n.senderId ?: 0),
    "sender" to n.senderId?.let { state.accounts[it] }?.let { handleJson(it, viewer) }, "recipientId" to n.recipientId,
    "createdDt" to n.created, "modifiedDt" to n.created, "bodyText" to n.text, "read" to n.read, "gameId" to n.gameId,
    "object" to obj("id" to n.objectId, "type" to n.objectType, "context" to n.type),
    "properties" to obj("type" to n.type, "followerId" to if (n.type == "follow") n.objectId else null,
        "pickId" to if (n.objectType == "pick") n.objectId.toLongOrNull() else null))

internal fun StubServer.visible(viewer: Account?, ownerId: Long) = viewer == null || (ownerId !in viewer.blocked && viewer.id !in (state.accounts[ownerId]?.blocked ?: emptySet<Long>()))

internal fun socialRoutes(s: StubServer) {
    s.route("POST", "users/me/picks") { c -> if (c.param("line_ids") != null) createParlay(c) else createPick(c) }
    s.route("GET", "pick/list") { c ->
        val srv = c.server
        val viewer = c.account
        val user = c.long("user_id")
        val game = c.long("game_id"); val league = c.int("league_id"); val open = c.bool("open"); val group = c.long("group_id")
        val date = c.localDate("date")
        val filter = c.param("filter")
        val people = when (filter) { "following" -> viewer?.following ?: emptySet(); else -> null }
        fun keep(userId: Long, games: List<Long>, result: String?) =
            (filter == "following" || user == null || user == 0L || userId == user) && (people == null || userId in people) &&
                srv.visible(viewer, userId) && (game == null || game in games) &&
                (league == null || games.any { srv.data.games[it]?.int("leagueId") == league }) &&
                (open == null || (result == null) == open) &&
                (date == null || games.any { srv.data.games[it]?.let { g -> c.gameDay(g) } == date })
        var picks = srv.state.picks.values.filter { it.parlayId == null && keep(it.userId, listOf(it.gameId), it.result) &&
            (group == null || group in it.competitionIds) }
        var parlays = srv.state.parlays.values.filter { group == null && keep(it.userId, it.legs.map { l -> l.gameId }, it.result) }
        picks = when (filter) { "top" -> picks.sortedByDescending { it.net ?: 0 }; "bottom" -> picks.sortedBy { it.net ?: 0 }; else -> picks.sortedByDescending { it.created } }
        parlays = parlays.sortedByDescending { it.created }
        obj("picks" to c.page(picks).map { srv.pickJson(it, viewer) }, "parlays" to c.page(parlays).map { srv.parlayJson(it, viewer) })
    }
    s.route("GET", "pick/parlay/{id}") { c -> c.server.parlayJson(c.server.state.parlays[c.pathLong("id")] ?: fail(404, "No such parlay"), c.account) }
    s.route("POST", "pick/follow") { c ->
        val a = c.me()
        val id = c.long("pick_id") ?: c.long("parlay_id") ?: fail(400, "Missing pick_id")
        if (c.server.state.picks[id] == null && c.server.state.parlays[id] == null) fail(404, "No such pick")
        if (c.bool("push") != false) a.followedPicks += id else a.followedPicks -= id
        obj("success" to true, "following" to (id in a.followedPicks))
    }

    // ---- follows, blocks, reports, finding people ----
    s.route("POST", "users/me/following") { c -> c.me().also { c.server.follow(it, c.server.state.user(c.long("id") ?: fail(400, "Missing id")), true) }.let { c.server.followResponse(it) } }
    s.route("DELETE", "users/me/following/{id}") { c -> c.me().also { c.server.follow(it, c.server.state.user(c.pathLong("id")), false) }.let { c.server.followResponse(it) } }
    s.route("POST", "relationship/{follow}") { c ->
        val a = c.me()
        val on = when (c.path("follow")) { "follow" -> true; "unfollow" -> false; else -> fail(404, "No such action") }
        val id = c.long("id") ?: fail(400, "Missing id")
        when (c.param("type")) {
            "user" -> c.server.follow(a, c.server.state.user(id), on)
            "game" -> {
                c.server.data.games[id] ?: fail(404, "No such game"); if (on) a.followingGames += id else a.followingGames -= id
                // The alerts chosen for the game (GameNotificationActivity): the notifications switched on.
                c.param("alert_override")?.let { json -> a.gameAlerts[id] = JsonParser.parseString(json).asJsonObject.entrySet().filter { it.value.asBoolean }.map { it.key } }
            }
            "team" -> { c.server.data.teams[id.toInt()] ?: fail(404, "No such team"); if (on) a.followingTeams += id.toInt() else a.followingTeams -= id.toInt() }
            else -> fail(400, "Unknown follow type")
        }
        success()
    }
    s.route("POST", "user/report_spam") { c ->
        val a = c.me()
        c.server.state.spamReports += obj("by" to a.id, "user" to c.long("reported_user_id"), "discussion" to c.param("discussion_id"), "comment" to c.param("comment_id"), "time" to now())
        c.long("reported_user_id")?.let { id -> c.bool("block")?.let { c.server.block(a, c.server.state.user(id), it) } }
        mapOf("success" to "true")
    }
    s.route("POST", "user/ban_user") { c ->
        c.me()
        val target = c.server.state.user(c.long("user_id") ?: fail(400, "Missing user_id"))
        c.server.state.sessions.values.removeIf { it == target.id }
        success()
    }
    s.route("GET", "user/recommended") { c ->
        val a = c.me()
        c.server.state.accounts.values.filter { !it.anonymous && it.id != a.id && it.id !in a.following && c.server.visible(a, it.id) }
            .sortedByDescending { c.server.pickscore(it) }.take(20).map { c.server.handleJson(it, a) }
    }
    s.route("GET", "user/search") { c ->
        val a = c.me()
        val q = c.param("name")?.trim().orEmpty()
        if (q.isEmpty()) return@route emptyList<Any>()
        c.server.state.accounts.values.filter { !it.anonymous && it.id != a.id && c.server.visible(a, it.id) && (it.name.contains(q, true) || it.handle.contains(q, true)) }
            .take(c.int("limit") ?: 100).map { c.server.handleJson(it, a) }
    }
    s.route("POST", "user/post_graph") { c ->
        val a = c.me()
        val source = c.param("source") ?: "contacts"
        c.param("identifier")?.let { a.identities[source] = it }
        // contacts come as "email:a@b" / "phone:123"; Facebook and Twitter ids come bare
        val friends = c.list("friend_list").map { it.lowercase().removePrefix("email:") }
        val found = c.server.state.accounts.values.filter { it.id != a.id && !it.anonymous && (it.email?.lowercase() in friends || it.identities[source] in friends) }
        if (c.bool("auto_follow") == true) found.forEach { c.server.follow(a, it, true) }
        found.map { c.server.handleJson(it, a) }
    }

    // ---- tracked users and alert settings ----
    s.route("GET", "users/me/tracking") { c -> c.server.trackedJson(c.me(), c.me()) }
    s.route("POST", "users/me/tracking") { c ->
        val a = c.me()
        val other = c.server.state.user(c.body.get("userId")?.asLong ?: c.long("userId") ?: fail(400, "Missing userId"))
        if (other.id == a.id) fail(400, "You can't track yourself")
        a.tracking += other.id; a.recentlyTracked -= other.id
        c.server.trackedJson(a, a)
    }
    s.route("DELETE", "users/me/tracking/{id}") { c ->
        val a = c.me()
        if (a.tracking.remove(c.pathLong("id"))) a.recentlyTracked += c.pathLong("id")
        c.server.trackedJson(a, a)
    }
    s.route("GET", "users/me/alerts") { c ->
        val al = c.me().alerts
        obj("correlatedPicks" to (al.getAsJsonObject("correlatedPicks") ?: JsonObject()), "trackedUsers" to (al.getAsJsonObject("trackedUsers") ?: JsonObject()))
    }
    s.route("PUT", "users/me/alerts") { c ->
        val al = c.me().alerts
        for ((k, v) in c.body.entrySet()) {
            if (v.isJsonObject) {
                val into = al.getAsJsonObject(k) ?: JsonObject().also { al.add(k, it) }
                v.asJsonObject.entrySet().forEach { (kk, vv) -> into.add(kk, vv) }
            } else al.add(k, v)
        }
        success()
    }

    // ---- notifications ----
    s.route("GET", "notifications/list") { c ->
        val a = c.me()
        val mine = c.server.state.notifications.filter { it.recipientId == a.id && it.type != "game" }.sortedByDescending { it.created }
        obj("unreadCount" to mine.count { !it.read }, "notifications" to mine.take(100).map { c.server.notificationJson(it, a) })
    }
    s.route("GET", "notifications/markRead") { c ->
        val a = c.me()
        val ids = c.param("notification_id")?.split(",")  // the app sends the unread ids joined by commas
        c.server.state.notifications.filter { it.recipientId == a.id && (ids == null || it.id in ids) }.forEach { it.read = true }
        val mine = c.server.state.notifications.filter { it.recipientId == a.id && it.type != "game" }.sortedByDescending { it.created }
        obj("unreadCount" to mine.count { !it.read }, "notifications" to mine.take(100).map { c.server.notificationJson(it, a) })
    }
    s.route("GET", "notifications/count") { c ->
        val a = c.me(); val since = c.long("since") ?: 0
        obj("count" to c.server.state.notifications.count { it.recipientId == a.id && it.type != "game" && !it.read && it.created > since })
    }
    s.route("GET", "notifications/gamealerts/list") { c ->
        val a = c.me()
        obj("gameAlerts" to c.server.state.notifications.filter { it.recipientId == a.id && it.type == "game" }.sortedByDescending { it.created }.map { c.server.notificationJson(it, a) })
    }
    s.route("GET", "notifications/gamealerts/count") { c ->
        val a = c.me(); val since = c.long("since") ?: 0
        obj("count" to c.server.state.notifications.count { it.recipientId == a.id && it.type == "game" && it.created > since })
    }

    threadRoutes(s)

    // Registered last: its {block} segment would also match the other user/... paths.
    s.route("POST", "user/{block}") { c ->
        val on = when (c.path("block")) { "block" -> true; "unblock" -> false; else -> fail(404, "No endpoint for /user/${c.path("block")}") }
        c.server.block(c.me(), c.server.state.user(c.long("block_user_id") ?: fail(400, "Missing block_user_id")), on)
        mapOf("success" to "true")
    }
    s.route("GET", "pick/{id}") { c -> c.server.pickJson(c.server.state.picks[c.pathLong("id")]?.takeIf { it.parlayId == null } ?: fail(404, "No such pick"), c.account) }
}
