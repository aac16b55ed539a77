// Part of the stand-in for the app's remote APIs: feed, discussions, comments, likes, chats and pools (groupcompetition).
package com.renvanix.stub

import com.google.gson.JsonObject
import java.time.Instant
import java.time.LocalDate
import java.time.ZoneOffset
import java.util.UUID

// ---- JSON in the shapes of model/Comment, Discussion, MessageThread, FeedItem, Competition ----

private fun StubServer.commentJson(c: Comment, d: Discussion, viewer: Account?): JsonObject {
    val replies = d.comments.filter { it.parentId == c.id && !it.deleted && visible(viewer, it.userId) }
    return obj("_id" to c.id, "user" to handleJson(state.accounts[c.userId]!!, viewer), "time" to c.time, "text" to c.text,
        "responses" to replies.map { commentJson(it, d, viewer) }, "lastResponses" to replies.takeLast(2).map { commentJson(it, d, viewer) },
        "numResponses" to replies.size, "likes" to c.likes.size, "dislikes" to c.dislikes.size,
        "likedUserIds" to c.likes.toList(), "dislikedUserIds" to c.dislikes.toList(), "parentCommentId" to c.parentId,
        "userTags" to c.tags.mapNotNull { (id, start, length) -> state.accounts[id]?.let { obj("user" to handleJson(it, viewer), "textStartIndex" to start, "textLength" to length) } },
        "userRef" to obj("hasLiked" to (viewer?.id in c.likes), "hasDisliked" to (viewer?.id in c.dislikes), "hasCreated" to (viewer?.id == c.userId)))
}

/** The discussion's root comment (the post itself, or a stand-in for a pick/game thread) with its top-level replies, paged. */
private fun StubServer.rootJson(d: Discussion, viewer: Account?, call: Call?): JsonObject {
    val root = d.comments.firstOrNull { it.id == d.id } ?: Comment(d.id, d.userId, d.topic ?: "", d.id)
    val top = d.comments.filter { it.id != d.id && it.parentId == null && !it.deleted && visible(viewer, it.userId) }
    return commentJson(root, d, viewer).apply {
        val page = call?.page(top) ?: top
        add("responses", toJson(page.map { commentJson(it, d, viewer) }))
        add("lastResponses", toJson(top.takeLast(2).map { commentJson(it, d, viewer) }))
        addProperty("numResponses", top.size)
    }
}

internal fun StubServer.discussionJson(d: Discussion, viewer: Account?, call: Call? = null) = obj("id" to d.id,
    "createdDt" to d.created, "modifiedDt" to d.modified, "private" to d.isPrivate, "topic" to d.topic,
    "object" to obj("objectId" to (d.pickId ?: d.parlayId ?: d.gameId ?: d.competitionId)?.toString(), "objectType" to d.kind),
    "taggedUsers" to d.members.mapNotNull { state.accounts[it] }.map { handleJson(it, viewer) },
    "doNotDisturbUsers" to d.doNotDisturb.mapNotNull { state.accounts[it] }.map { handleJson(it, viewer) },
    "leagueId" to (d.leagueId ?: d.gameId?.let { data.games[it]?.int("leagueId") } ?: 0), "gameId" to (d.gameId ?: 0), "pickId" to (d.pickId ?: 0),
    "unread" to (viewer?.let { d.unreadFor(it.id) } ?: 0),
    "game" to d.gameId?.let { data.games[it] }?.let { data.game(it, call?.zone() ?: ZoneOffset.UTC) },
    "comment" to rootJson(d, viewer, call))

private fun StubServer.threadJson(d: Discussion, viewer: Account, full: Call?): JsonObject {
    val messages = d.comments.filter { !it.deleted }
    val shown = if (full != null) full.page(messages) else messages.takeLast(1)
    val pool = d.competitionId?.let { state.competitions[it] }
    return obj("_id" to d.id, "id" to d.id, "object" to obj("id" to (d.competitionId ?: 0), "type" to d.kind, "name" to pool?.name),
        "comment" to obj("_id" to d.id, "user" to handleJson(state.accounts[d.userId]!!, viewer), "time" to d.created, "text" to "",
            "responses" to shown.map { commentJson(it, d, viewer) }, "numResponses" to messages.size),
        "taggedUsers" to d.members.mapNotNull { state.accounts[it] }.map { handleJson(it, viewer) },
        "doNotDisturbUsers" to d.doNotDisturb.mapNotNull { state.accounts[it] }.map { handleJson(it, viewer) },
        "isUnread" to (d.unreadFor(viewer.id) > 0), "modifiedDt" to d.modified, "private" to true)
}

internal fun StubServer.competitionJson(p: Competition, viewer: Account?): JsonObject {
    val type = p.typeId?.let { id -> data.root.arr("competitionTypes").firstOrNull { it.int("id") == id } }
    fun net(u: Long) = state.picks.values.filter { it.userId == u && p.id in it.competitionIds }.sumOf { it.net ?: 0 }.toFloat()
    fun risk(u: Long) = state.picks.values.filter { it.userId == u && p.id in it.competitionIds && it.result == null }.sumOf { it.risk }.toFloat()
    val ranked = p.members.sortedByDescending { net(it) }
    fun h(id: Long) = state.accounts[id]?.let { handleJson(it, viewer) }
    val today = LocalDate.now(ZoneOffset.UTC).toString()
    val chat = state.discussions[p.chatId]
    return obj("id" to p.id, "name" to p.name, "picture" to p.picture, "startedByUser" to h(p.ownerId),
        "startDate" to p.startDate, "endDate" to p.endDate, "leagueId" to (type?.int("leagueId") ?: 0), "publicPool" to false,
        "totalUsers" to p.members.size, "rules" to type?.str("rules"), "details" to type?.str("details"), "period" to type?.str("period"),
        "minPeriodWager" to type?.int("minWager"), "referral" to p.referral, "hasRuleText" to (type?.get("hasRuleText")?.asBoolean ?: false),
        "ruleSummary" to type?.str("ruleSummary"), "active" to (p.endDate == null || p.endDate >= today),
        "userIsActive" to (viewer?.id in p.members), "userHasDeclined" to (viewer?.id in p.declined), "userIsPending" to (viewer?.id in p.pending),
        "chatThreadId" to p.chatId,
        // the last moment to accept an invite: the end of the pool's last day (an open-ended pool: its type's length of days)
        "cutoff" to LocalDate.parse(p.endDate ?: p.startDate).plusDays(if (p.endDate == null) (type?.int("days") ?: 0).toLong() else 1L).atStartOfDay(ZoneOffset.UTC).toInstant().toEpochMilli(),
        // every viewer gets its userInfo (the pool screen reads it for an invited user too); a member's has its rank
        "userInfo" to (viewer?.takeIf { it.id in p.members }?.let { v -> obj("user" to h(v.id), "rankPosition" to ranked.indexOf(v.id) + 1,
            "rankOutOf" to ranked.size, "net" to net(v.id), "atRisk" to risk(v.id), "unread" to ((chat?.unreadFor(v.id) ?: 0) > 0),
            "unlinkedPickIds" to state.picks.values.filter { it.userId == v.id && it.parlayId == null && p.id !in it.competitionIds && it.result == null }.map { it.id }) }
            ?: viewer?.let { v -> obj("user" to h(v.id), "unread" to false) }),
        "activeUsers" to ranked.mapIndexed { i, u -> obj("userHandle" to h(u), "netStars" to net(u), "atRisk" to risk(u), "rank" to i + 1) },
        "pendingUsers" to p.pending.map { obj("userHandle" to h(it)) }, "declinedUsers" to p.declined.map { obj("userHandle" to h(it)) },
        "cancelledUsers" to emptyList<Any>())
}

private fun StubServer.pool(id: Long?) = state.competitions[id ?: fail(400, "Missing group_id")]?.takeIf { !it.deleted } ?: fail(404, "This pool no longer exists")

/** The users tagged in a comment as sent (comment_user_tag_ids, _start_indices, _lengths: parallel lists); each is told. */
private fun StubServer.tag(c: Comment, a: Account, d: Discussion, call: Call) {
    val ids = call.list("comment_user_tag_ids"); val starts = call.list("comment_user_tag_start_indices"); val lengths = call.list("comment_user_tag_lengths")
    ids.indices.forEach { i -> ids[i].toLongOrNull()?.let { c.tags += Triple(it, starts.getOrNull(i)?.toIntOrNull() ?: 0, lengths.getOrNull(i)?.toIntOrNull() ?: 0) } }
    c.tags.forEach { state.notify(it.first, a.id, "${a.name} mentioned you", "discussion", d.id, "discussion") }
}

private fun StubServer.addComment(a: Account, d: Discussion, text: String, parent: String?, call: Call): Comment {
    if (text.isBlank()) fail(400, "Write something first")
    val parentComment = parent?.let { p -> d.comments.firstOrNull { it.id == p } ?: fail(404, "No such comment") }
    val c = Comment(UUID.randomUUID().toString(), a.id, text, d.id, parentComment?.id?.takeIf { it != d.id })
    d.comments += c; d.modified = now()
    state.notify(d.userId, a.id, "${a.name} commented on your post", "discussion", d.id, "discussion")
    parentComment?.let { state.notify(it.userId, a.id, "${a.name} replied to you", "discussion", d.id, "discussion") }
    tag(c, a, d, call)
    return c
}

private fun StubServer.like(a: Account, c: Comment, action: String?) {
    c.likes -= a.id; c.dislikes -= a.id
    when (action) { "like" -> c.likes += a.id; "dislike" -> c.dislikes += a.id }
}

private fun StubServer.chatFor(a: Account, others: Set<Long>): Discussion {
    val members = others + a.id
    if (members.size < 2) fail(400, "Choose who to message")
    members.forEach { if (a.id in state.user(it).blocked) fail(403, "You can't message this user") }
    return state.discussions.values.firstOrNull { it.kind == "chat" && it.members == members && !it.deleted }
        ?: Discussion(UUID.randomUUID().toString(), a.id, null, "chat").also { it.members += members; it.isPrivate = true; state.discussions[it.id] = it }
}

private fun StubServer.invite(p: Competition, from: Account, ids: List<Long>, message: String?) = ids.forEach { id ->
    val u = state.user(id)
    if (u.id !in p.members && u.id != from.id) {
        p.pending += u.id; p.declined -= u.id
        state.notify(u.id, from.id, message?.takeIf { it.isNotBlank() } ?: "${from.name} invited you to ${p.name}", "group", "${p.id}", "group")
    }
}

private fun StubServer.join(p: Competition, a: Account) {
    p.pending -= a.id; p.declined -= a.id; p.members += a.id
    state.discussions[p.chatId]?.members?.add(a.id)
}

internal fun threadRoutes(s: StubServer) {
    // ---- discussions, comments, likes ----
    s.route("POST", "discussion/create") { c ->
        val srv = c.server; val a = c.me()
        val text = c.param("comment").orEmpty()
        val pick = c.long("pick_id"); val parlay = c.long("parlay_id")
        val d = when {
            pick != null -> srv.state.threadFor("pick", pick, srv.state.picks[pick]?.userId ?: fail(404, "No such pick"))
            parlay != null -> srv.state.threadFor("parlay", parlay, srv.state.parlays[parlay]?.userId ?: fail(404, "No such parlay"))
            else -> {
                if (text.isBlank()) fail(400, "Write something first")
                Discussion(UUID.randomUUID().toString(), a.id, c.param("topic"), "post").also { d ->
                    d.isPrivate = c.bool("private") ?: false
                    d.gameId = c.long("game_id")?.also { srv.data.games[it] ?: fail(404, "No such game") }
                    d.leagueId = c.int("league_id")
                    d.members += c.list("tagged_user_ids").mapNotNull { it.toLongOrNull() }
                    d.comments += Comment(d.id, a.id, text, d.id).also { srv.tag(it, a, d, c) }
                    srv.state.discussions[d.id] = d
                    d.members.forEach { srv.state.notify(it, a.id, "${a.name} tagged you in a post", "discussion", d.id, "discussion") }
                }
            }
        }
        if (d.kind != "post" && text.isNotBlank()) srv.addComment(a, d, text, null, c)
        obj("discussion" to srv.discussionJson(d, a, c))
    }
    s.route("GET", "discussion/pick") { c ->
        val srv = c.server
        val d = c.long("pickId")?.let { id -> srv.state.threadFor("pick", id, srv.state.picks[id]?.userId ?: fail(404, "No such pick")) }
            ?: c.long("parlayId")?.let { id -> srv.state.threadFor("parlay", id, srv.state.parlays[id]?.userId ?: fail(404, "No such parlay")) }
            ?: c.long("gameForPicksId")?.let { id -> srv.data.games[id] ?: fail(404, "No such game"); srv.state.threadFor("game", id, c.me().id) }
            ?: fail(400, "Missing pickId")
        obj("discussion" to srv.discussionJson(d, c.account, c))
    }
    s.route("POST", "discussion/update_dnd") { c ->
        val a = c.me(); val d = c.server.state.discussion(c.need("id"))
        if (c.bool("value") == true) d.doNotDisturb += a.id else d.doNotDisturb -= a.id
        c.server.discussionJson(d, a, c)
    }
    s.route("GET", "discussion/{id}") { c -> obj("discussion" to c.server.state.discussion(c.path("id")).let { c.server.discussionJson(it, c.account, c) }) }
    s.route("POST", "internal/censor_post") { c ->
        val a = c.me()
        val d = c.server.state.discussion(c.param("discussionId") ?: fail(400, "Missing discussionId"))
        val commentId = c.param("commentId")
        if (commentId == null || commentId == d.id) { if (d.userId != a.id) fail(403, "You can only delete your own posts"); d.deleted = true }
        else (d.comments.firstOrNull { it.id == commentId } ?: fail(404, "No such comment")).also { if (it.userId != a.id && d.userId != a.id) fail(403, "You can only delete your own comments") }.deleted = true
        mapOf("success" to "true")
    }
    s.route("POST", "comment/create") { c ->
        val a = c.me(); val d = c.server.state.discussion(c.need("discussion_id"))
        c.param("topic")?.let { if (d.topic == null) d.topic = it }
        val comment = c.server.addComment(a, d, c.param("comment").orEmpty(), c.param("comment_id"), c)
        c.server.commentJson(comment, d, a).apply { addProperty("discussionId", d.id) }
    }
    s.route("POST", "comment/like") { c ->
        val a = c.me(); val d = c.server.state.discussion(c.need("discussionId"))
        val id = c.param("commentId") ?: d.id
        val comment = d.comments.firstOrNull { it.id == id } ?: (if (id == d.id) Comment(d.id, d.userId, d.topic ?: "", d.id).also { d.comments.add(0, it) } else fail(404, "No such comment"))
        c.server.like(a, comment, c.param("action"))
        if (c.param("action") == "like") c.server.state.notify(comment.userId, a.id, "${a.name} liked your comment", "discussion", d.id, "discussion")
        c.server.commentJson(comment, d, a)
    }
    s.route("POST", "comment/like_pick") { c ->
        val srv = c.server; val a = c.me()
        val d = c.long("pickId")?.let { srv.state.threadFor("pick", it, srv.state.picks[it]?.userId ?: fail(404, "No such pick")) }
            ?: c.long("parlayId")?.let { srv.state.threadFor("parlay", it, srv.state.parlays[it]?.userId ?: fail(404, "No such parlay")) }
            ?: fail(400, "Missing pickId")
        val root = d.comments.firstOrNull { it.id == d.id } ?: Comment(d.id, d.userId, "", d.id).also { d.comments.add(0, it) }
        srv.like(a, root, c.param("action"))
        if (c.param("action") == "like") srv.state.notify(d.userId, a.id, "${a.name} liked your pick", "pick", "${d.pickId ?: d.parlayId}", d.kind)
        obj("discussion" to srv.discussionJson(d, a, c))
    }
    s.route("GET", "comment/{id}") { c ->
        val id = c.path("id")
        val d = c.server.state.discussions.values.firstOrNull { d -> d.comments.any { it.id == id && !it.deleted } } ?: fail(404, "No such comment")
        c.server.commentJson(d.comments.first { it.id == id }, d, c.account).apply { addProperty("discussionId", d.id) }
    }

    // ---- feed ----
    s.route("GET", "feed/list/{filter}") { c ->
        val srv = c.server; val viewer = c.account
        val following = c.path("filter") == "following"
        val people = viewer?.following?.plus(viewer.id)
        val before = c.long("before_timestamp"); val since = c.long("since_timestamp"); val game = c.long("game_id")
        fun keep(user: Long, time: Long, games: List<Long>) = srv.visible(viewer, user) && (!following || people?.contains(user) == true) &&
            (before == null || time < before) && (since == null || time > since) && (game == null || game in games)
        val items = mutableListOf<Pair<Long, JsonObject>>()
        srv.state.discussions.values.filter { it.kind == "post" && !it.deleted && (!it.isPrivate || viewer?.id == it.userId || viewer?.id in it.members) &&
            keep(it.userId, it.modified, listOfNotNull(it.gameId)) }.forEach { d ->
            // posts page and sort by their last activity (modifiedDt), the cursor the app pages with
            items += d.modified to obj("_id" to d.id, "type" to "Discussion", "createdDt" to d.created, "modifiedDt" to d.modified,
                "discussion" to srv.discussionJson(d, viewer), "user" to srv.handleJson(srv.state.accounts[d.userId]!!, viewer))
        }
        srv.state.picks.values.filter { it.parlayId == null && keep(it.userId, it.created, listOf(it.gameId)) }.forEach { p ->
            items += p.created to obj("_id" to "pick-${p.id}", "type" to "Pick", "createdDt" to p.created, "pick" to srv.pickJson(p, viewer),
                "user" to srv.handleJson(srv.state.accounts[p.userId]!!, viewer), "game" to srv.data.game(srv.data.games[p.gameId]!!, c.zone()))
        }
        srv.state.parlays.values.filter { keep(it.userId, it.created, it.legs.map { l -> l.gameId }) }.forEach { p ->
            items += p.created to obj("_id" to "parlay-${p.id}", "type" to "Pick", "createdDt" to p.created, "parlay" to srv.parlayJson(p, viewer),
                "user" to srv.handleJson(srv.state.accounts[p.userId]!!, viewer))
        }
        obj("pagesize" to (c.int("pagesize") ?: 20), "offset" to (c.int("offset") ?: 0), "feedItems" to c.page(items.sortedByDescending { it.first }.map { it.second }))
    }

    // ---- chats ----
    s.route("POST", "chat/send") { c ->
        val srv = c.server; val a = c.me()
        val d = c.param("chatId")?.takeIf { it.isNotBlank() }?.let { srv.state.discussion(it).also { d -> if (a.id !in d.members) fail(403, "You are not in this chat") } }
            ?: srv.chatFor(a, (listOfNotNull(c.long("toUserId")) + c.list("toUserIds").mapNotNull { it.toLongOrNull() }).toSet())
        val text = c.param("messageText").orEmpty()
        if (text.isBlank()) fail(400, "Write a message first")
        d.comments += Comment(UUID.randomUUID().toString(), a.id, text, d.id); d.modified = now(); d.readBy[a.id] = now()
        d.members.filter { it != a.id && it !in d.doNotDisturb }.forEach { srv.state.notify(it, a.id, "${a.name}: $text", "chat", d.id, if (d.kind == "group") "group" else "chat") }
        srv.threadJson(d, a, c)
    }
    s.route("GET", "chat/show") { c ->
        val srv = c.server; val a = c.me()
        val d = c.param("chatId")?.takeIf { it.isNotBlank() }?.let { srv.state.discussion(it) }
            ?: c.long("withUserId")?.let { srv.chatFor(a, setOf(it)) } ?: fail(400, "Missing chatId")
        if (a.id !in d.members) fail(403, "You are not in this chat")
        if (c.bool("markRead") == true) d.readBy[a.id] = now()
        obj("chat" to srv.threadJson(d, a, c), "unreadCount" to srv.state.discussions.values.count { it.kind in listOf("chat", "group") && a.id in it.members && it.unreadFor(a.id) > 0 })
    }
    s.route("GET", "chat/list") { c ->
        val srv = c.server; val a = c.me()
        val ignorePools = c.bool("ignore_competition") == true
        val before = c.long("before_timestamp"); val since = c.long("since_timestamp")
        val threads = srv.state.discussions.values.filter { (it.kind == "chat" || (it.kind == "group" && !ignorePools)) && !it.deleted && a.id in it.members &&
            it.comments.isNotEmpty() && (before == null || it.modified < before) && (since == null || it.modified > since) }.sortedByDescending { it.modified }
        obj("pageSize" to (c.int("pagesize") ?: 20), "offset" to (c.int("offset") ?: 0), "threads" to c.page(threads).map { srv.threadJson(it, a, null) },
            "unreadCount" to threads.count { it.unreadFor(a.id) > 0 })
    }
    s.route("POST", "chat/markRead") { c ->
        val a = c.me()
        c.list("chat_id").forEach { id -> c.server.state.discussions[id]?.readBy?.put(a.id, now()) }
        c.server.state.notifications.filter { it.recipientId == a.id && it.type == "chat" && it.objectId in c.list("chat_id") }.forEach { it.read = true }
        success()
    }
    s.route("POST", "chat/update_dnd") { c ->
        val a = c.me(); val d = c.server.state.discussion(c.need("chatId"))
        if (c.bool("value") == true) d.doNotDisturb += a.id else d.doNotDisturb -= a.id
        c.server.discussionJson(d, a, c)
    }

    // ---- pools ----
    s.route("GET", "groupcompetition/list_types") { c ->
        val day = c.localDate("date") ?: LocalDate.now(ZoneOffset.UTC)
        val types = c.server.data.root.arr("competitionTypes").map { t ->
            val start = day.plusDays((t.int("startOffset") ?: 0).toLong())
            obj("id" to t.int("id"), "title" to t.str("title"), "details" to t.str("details"), "bgImage" to t.str("bgImage"), "image" to t.str("image"),
                "startDate" to start.toString(), "endDate" to start.plusDays((t.int("days") ?: 7).toLong()).toString(), "section" to t.str("section"),
                "featured" to (t.get("featured")?.asBoolean ?: false), "ruleSummary" to t.str("ruleSummary"), "hasRuleText" to (t.get("hasRuleText")?.asBoolean ?: false),
                "period" to t.str("period"), "minWager" to t.int("minWager"), "leagueId" to t.int("leagueId"), "altDates" to emptyList<Any>())
        }
        obj("types" to types, "sections" to types.groupBy { it.str("section") }.map { (h, items) -> obj("heading" to h, "items" to items) })
    }
    s.route("GET", "groupcompetition/rule_text") { c ->
        val typeId = c.int("type_id") ?: c.long("group_id")?.let { c.server.pool(it).typeId }
        obj("ruleText" to (c.server.data.root.arr("competitionTypes").firstOrNull { it.int("id") == typeId }?.str("rules") ?: ""))
    }
    s.route("POST", "groupcompetition/create") { c ->
        val srv = c.server; val a = c.me()
        val name = c.param("name")?.trim()?.takeIf { it.isNotEmpty() } ?: fail(400, "Give the pool a name")
        val typeId = c.int("type_id")
        val start = c.need("start_date").take(10)
        val end = c.param("end_date")?.take(10)
        if (end != null && end < start) fail(400, "The pool must end after it starts")
        val p = Competition(srv.state.id(), name, a.id, typeId, start, end).apply { picture = c.param("picture"); seedMessage = c.param("seed_message") }
        val chat = Discussion(UUID.randomUUID().toString(), a.id, name, "group").also { it.competitionId = p.id; it.isPrivate = true; srv.state.discussions[it.id] = it }
        p.chatId = chat.id
        srv.state.competitions[p.id] = p
        if (c.bool("add_created_by_user") != false) srv.join(p, a)
        p.seedMessage?.takeIf { it.isNotBlank() }?.let { chat.comments += Comment(UUID.randomUUID().toString(), a.id, it, chat.id) }
        srv.invite(p, a, c.list("invite_user_ids").mapNotNull { it.toLongOrNull() }, c.param("invitation_message"))
        srv.competitionJson(p, a)
    }
    s.route("POST", "groupcompetition/rename") { c ->
        val a = c.me(); val p = c.server.pool(c.long("group_id"))
        if (p.ownerId != a.id) fail(403, "Only the pool's creator can rename it")
        p.name = c.param("name")?.trim()?.takeIf { it.isNotEmpty() } ?: fail(400, "Give the pool a name")
        c.server.competitionJson(p, a)
    }
    s.route("POST", "groupcompetition/delete_group") { c ->
        val a = c.me(); val p = c.server.pool(c.long("group_id"))
        if (p.ownerId != a.id) fail(403, "Only the pool's creator can delete it")
        p.deleted = true; c.server.state.discussions[p.chatId]?.deleted = true
        c.server.competitionJson(p, a)
    }
    s.route("POST", "groupcompetition/invite_users") { c ->
        val a = c.me(); val p = c.server.pool(c.long("group_id"))
        if (a.id !in p.members) fail(403, "Join the pool to invite others")
        c.server.invite(p, a, c.list("invite_user_ids").mapNotNull { it.toLongOrNull() }, c.param("invitation_message"))
        c.server.competitionJson(p, a)
    }
    s.route("POST", "groupcompetition/accept_invite") { c ->
        val a = c.me(); val p = c.server.pool(c.long("group_id"))
        if (a.id !in p.pending && a.id !in p.members) fail(403, "You have no invite to this pool")
        c.server.join(p, a)
        c.server.state.notify(p.ownerId, a.id, "${a.name} joined ${p.name}", "group", "${p.id}", "group")
        c.server.competitionJson(p, a)
    }
    s.route("POST", "groupcompetition/decline_invite") { c ->
        val a = c.me(); val p = c.server.pool(c.long("group_id"))
        p.pending -= a.id; p.members -= a.id; p.declined += a.id
        c.server.state.discussions[p.chatId]?.members?.remove(a.id)
        c.server.competitionJson(p, a)
    }
    s.route("POST", "groupcompetition/invite_referral") { c ->
        // a pushed invite carries only the referral code (the app sends group_id -1): the code names the pool
        val a = c.me(); val p = c.long("group_id")?.takeIf { it > 0 }?.let { c.server.pool(it) }
            ?: c.server.state.competitions.values.firstOrNull { it.referral == c.param("referral") && !it.deleted } ?: fail(400, "This invite link is not valid")
        if (c.param("referral") != p.referral) fail(400, "This invite link is not valid")
        if (a.id !in p.members) p.pending += a.id
        c.server.competitionJson(p, a)
    }
    s.route("POST", "groupcompetition/link_picks") { c ->
        val a = c.me(); val p = c.server.pool(c.long("group_id"))
        if (a.id !in p.members) fail(403, "Join the pool first")
        c.list("pick_ids").mapNotNull { it.toLongOrNull() }.mapNotNull { c.server.state.picks[it] }.filter { it.userId == a.id && p.id !in it.competitionIds }.forEach { it.competitionIds += p.id }
        c.server.competitionJson(p, a)
    }
    s.route("GET", "groupcompetition/list") { c ->
        val srv = c.server; val a = c.me()
        val user = c.long("user_id") ?: a.id
        // member_status: active, pending, declined or all (comma list); active_only leaves out declined memberships;
        // restrict_days_since_end leaves out pools that ended longer ago.
        val statuses = c.list("member_status").ifEmpty { listOf("all") }.flatMap { if (it == "all") listOf("active", "pending", "declined") else listOf(it) }
            .filter { c.bool("active_only") != true || it != "declined" }
        val today = LocalDate.now(ZoneOffset.UTC)
        val pools = srv.state.competitions.values.filter { p -> !p.deleted &&
            (("active" in statuses && user in p.members) || ("pending" in statuses && user in p.pending) || ("declined" in statuses && user in p.declined)) &&
            (c.int("restrict_days_since_end")?.let { days -> p.endDate == null || p.endDate >= today.minusDays(days.toLong()).toString() } ?: true) }
        obj("groups" to pools.map { srv.competitionJson(it, a) }, "unreadCount" to pools.count { (srv.state.discussions[it.chatId]?.unreadFor(a.id) ?: 0) > 0 })
    }
    s.route("POST", "groupcompetition/{id}/picture") { c ->
        val a = c.me(); val p = c.server.pool(c.pathLong("id"))
        if (a.id !in p.members) fail(403, "Join the pool first")
        val name = "pool-${p.id}-${now()}.jpg"
        c.server.state.pictures[name] = c.upload
        p.picture = "${c.server.baseUrl}pictures/$name"
        c.server.competitionJson(p, a)
    }
    s.route("GET", "groupcompetition/{id}") { c -> c.server.competitionJson(c.server.pool(c.pathLong("id")), c.me()) }
    s.route("GET", "pick/group_user_summary") { c ->
        val srv = c.server
        val p = srv.pool(c.long("group_id"))
        val user = srv.state.user(c.long("user_id") ?: c.me().id)
        srv.state.picks.values.filter { it.userId == user.id && p.id in it.competitionIds }
            .groupBy { Instant.ofEpochMilli(srv.data.start(srv.data.games[it.gameId]!!)).atZone(c.zone()).toLocalDate() }.toSortedMap().map { (day, l) ->
                obj("gameDate" to day.atStartOfDay(c.zone()).toInstant().toEpochMilli(), "isOpen" to l.any { it.result == null }, "user" to srv.handleJson(user, c.account),
                    "pickCount" to l.size, "wins" to l.count { it.result == "win" }, "losses" to l.count { it.result == "loss" }, "pushes" to l.count { it.result == "push" },
                    "openPicks" to l.count { it.result == null }, "bankrollNet" to l.sumOf { it.net ?: 0 }.toFloat(), "bankrollWagered" to l.sumOf { it.risk }.toFloat(),
                    "bankrollAtRisk" to l.filter { it.result == null }.sumOf { it.risk }.toFloat(), "groupId" to p.id)
            }
    }
}
