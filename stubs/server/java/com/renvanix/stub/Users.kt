// Part of the stand-in for the app's remote APIs: accounts, sign-up, login, sessions, password reset, the signed-in user, bankroll, store and app status.
package com.renvanix.stub

import com.google.gson.JsonObject
import kotlin.random.Random
import okhttp3.mockwebserver.MockResponse
import okio.Buffer

private val EMAIL = Regex("^[^@\\s]+@[^@\\s]+\\.[^@\\s]+$")

// ---- JSON of users, in the shapes of model/UserHandle, User, UserDetail and api/response/UserResponse ----

internal fun StubServer.handleJson(a: Account, viewer: Account? = null): JsonObject = obj(
    "id" to a.id, "handle" to a.handle, "fullname" to a.name, "picture" to a.picture, "anonymous" to a.anonymous,
    "hasFollowed" to (viewer?.following?.contains(a.id) ?: false),
    "pickscores" to mapOf("all" to obj("league" to "all", "score" to pickscore(a))))

/** 0..100 from the share of scored picks won, as the tachometer reads it. */
internal fun StubServer.pickscore(a: Account): Int {
    val scored = state.picks.values.filter { it.userId == a.id && it.parlayId == null && it.result != null }
    return if (scored.isEmpty()) 0 else scored.count { it.result == "win" } * 100 / scored.size
}

internal fun StubServer.userStats(a: Account): JsonObject {
    val mine = state.picks.values.filter { it.userId == a.id && it.parlayId == null }
    val scored = mine.filter { it.result != null }
    val net = scored.sumOf { it.net ?: 0 } + state.parlays.values.filter { it.userId == a.id && it.result != null }.sumOf { it.net ?: 0 }
    return obj("wins" to scored.count { it.result == "win" }, "loss" to scored.count { it.result == "loss" }, "push" to scored.count { it.result == "push" },
        "plays" to mine.size, "bets" to mine.size, "totalBankrollWagered" to a.wagered.toDouble(), "netBankroll" to net.toDouble(),
        "bankrollAtRisk" to openRisk(a).toDouble(), "win_pct" to if (scored.isEmpty()) 0.0 else scored.count { it.result == "win" } * 100.0 / scored.size)
}

internal fun StubServer.openRisk(a: Account) = state.picks.values.filter { it.userId == a.id && it.parlayId == null && it.result == null }.sumOf { it.risk } +
    state.parlays.values.filter { it.userId == a.id && it.result == null }.sumOf { it.risk }

private fun StubServer.availableDrip(a: Account): Int {
    val perHour = data.bankroll.int("dripPerHour") ?: 0
    return minOf(data.bankroll.int("maxDrip") ?: 0, ((now() - a.dripCollected) / StubServer.HOUR * perHour).toInt())
}

/** UserBankroll: [since] (the `date` of an earlier answer, sent back by the app) adds the winnings settled and the credits granted after it. */
internal fun StubServer.bankrollJson(a: Account, since: Long? = null): JsonObject {
    val perHour = data.bankroll.int("dripPerHour") ?: 0
    val openToWin = state.picks.values.filter { it.userId == a.id && it.parlayId == null && it.result == null }.sumOf { it.toWin } +
        state.parlays.values.filter { it.userId == a.id && it.result == null }.sumOf { it.toWin }
    val won = if (since == null) emptyList() else state.picks.values.filter { it.userId == a.id && it.parlayId == null && (it.settled ?: 0) > since && it.result == "win" }.map { it.net ?: 0 } +
        state.parlays.values.filter { it.userId == a.id && (it.settled ?: 0) > since && it.result == "win" }.map { it.net ?: 0 }
    return obj("date" to "${now()}", "total" to a.bankroll,
        "winnings" to if (won.isEmpty()) null else obj("amount" to won.sum().toFloat(), "picks" to won.size, "since" to "$since"),
        "reward" to if (since == null) null else a.credits.filter { it.first > since }.sumOf { it.second }.takeIf { it > 0 }?.toFloat(),
        "atRisk" to openRisk(a), "toWin" to openToWin, "unitBet" to a.unitBet,
        "drip" to obj("availableDrip" to availableDrip(a), "maxDrip" to (data.bankroll.int("maxDrip") ?: 0), "availableAds" to 0, "maxAds" to 0,
            "nextDripTime" to if (perHour > 0) a.dripCollected + ((now() - a.dripCollected) / StubServer.HOUR + 1) * StubServer.HOUR else null, "dripIntervalSeconds" to if (perHour > 0) 3600 else null))
}

internal fun StubServer.level(a: Account) = 1 + (a.wagered / (data.bankroll.int("levelStep") ?: 5000)).toInt()

internal fun StubServer.levelJson(a: Account): JsonObject {
    val step = data.bankroll.int("levelStep") ?: 5000
    val options = data.bankroll.getAsJsonArray("unitBetOptions")?.map { it.asInt } ?: listOf(10)
    return obj("level" to level(a), "progress" to (a.wagered % step).toFloat() / step, "minUnitBet" to options.minOrNull(), "maxUnitBet" to options.maxOrNull(),
        "unitBetOptions" to options.map { obj("value" to it, "text" to "$it") }, "defaultUnitBet" to options.first())
}

/**
 * model/bankroll/LevelUp when a wager took the account from level [before] over a level step (else null): the data
 * file's levelUpReward per level gained, credited here; the bet limit of the level; the features the new levels unlock.
 */
internal fun StubServer.levelUp(a: Account, before: Int): JsonObject? {
    val after = level(a)
    if (after <= before) return null
    val reward = (data.bankroll.int("levelUpReward") ?: 0) * (after - before)
    a.bankroll += reward
    return obj("bankrollRewardAmount" to reward, "betLimit" to data.bankroll.getAsJsonArray("unitBetOptions")?.maxOfOrNull { it.asInt }?.toFloat(),
        "features" to data.root.arr("features").filter { (it.int("level") ?: 1) in (before + 1)..after }
            .map { obj("key" to it.str("name"), "description" to it.str("description")) })
}

/** The features unlocked at the account's level (UserResponse.features: key + description). */
private fun StubServer.unlocked(a: Account) = data.root.arr("features").filter { (it.int("level") ?: 1) <= level(a) }
    .map { obj("key" to it.str("name"), "description" to it.str("description")) }

private fun subscriptionJson(s: Subscription) = obj("active" to s.active, "subscriptionName" to s.name, "description" to s.name,
    "expiration" to s.expires, "type" to s.category, "category" to s.category)

/** A UserDetail: pickCount and userType are always present, so the app's UserTypeAdapterFactory reads it as UserDetail. */
internal fun StubServer.userDetailJson(a: Account, viewer: Account?): JsonObject {
    val self = viewer?.id == a.id
    val picks = state.picks.values.filter { it.userId == a.id && it.parlayId == null }
    val subs = a.subscriptions.filter { it.category != "day_pass" }
    return handleJson(a, viewer).apply {
        add("stats", userStats(a))
        val rest = obj("email" to if (self) a.email else null, "createdDt" to a.created, "lastLoginDt" to a.lastLogin,
            "pickCount" to picks.size, "parlayCount" to state.parlays.values.count { it.userId == a.id },
            "discussionCount" to state.discussions.values.count { it.userId == a.id && it.kind == "post" && !it.deleted },
            "userType" to "user", "guestMode" to a.anonymous, "authType" to (a.identities.keys.firstOrNull() ?: "email"),
            "emailConfirmed" to a.emailConfirmed, "freeTrialEligible" to (self && a.subscriptions.isEmpty()),
            "followsUsersObjs" to a.following.mapNotNull { state.accounts[it] }.map { handleJson(it, viewer) },
            "usersFollowingObjs" to state.accounts.values.filter { a.id in it.following }.map { handleJson(it, viewer) },
            "followsGamesObjs" to a.followingGames.mapNotNull { data.games[it] }.map { obj("id" to it.get("id").asLong, "leagueId" to it.int("leagueId")) },
            "followsTeamsObjs" to a.followingTeams.mapNotNull { data.teams[it] }.map { data.team(it.int("id")) },
            "blockedUserIds" to if (self) a.blocked.toList() else emptyList<Long>(),
            "picks" to picks.sortedByDescending { it.created }.take(20).map { pickJson(it, viewer) },
            "myComments" to state.discussions.values.filter { it.userId == a.id && it.kind == "post" && !it.deleted }
                .sortedByDescending { it.created }.map { discussionJson(it, viewer) },
            "dailyPicks" to dailyPicksJson(a, picks, viewer),
            "subscriptions" to if (self) subs.map { subscriptionJson(it) } else null,
            "dayPass" to if (self) a.subscriptions.lastOrNull { it.category == "day_pass" }?.let { subscriptionJson(it) } else null)
        rest.entrySet().forEach { (k, v) -> add(k, v) }
    }
}

/** model/DailyPicks: the user's picks grouped by the UTC day their games start, newest day first. */
private fun StubServer.dailyPicksJson(a: Account, picks: List<Pick>, viewer: Account?) =
    picks.groupBy { data.start(data.games[it.gameId]!!) / StubServer.DAY * StubServer.DAY }.toSortedMap(reverseOrder()).map { (day, l) ->
        val open = l.filter { it.result == null }
        obj("gameDate" to day, "isOpen" to open.isNotEmpty(), "user" to handleJson(a, viewer), "pickCount" to l.size,
            "wins" to l.count { it.result == "win" }, "losses" to l.count { it.result == "loss" }, "pushes" to l.count { it.result == "push" },
            "openPicks" to open.size, "net" to l.sumOf { it.net ?: 0 }.toDouble(), "wagered" to l.sumOf { it.risk }.toDouble(),
            "atRisk" to open.sumOf { it.risk }.toDouble(), "bankrollNet" to l.sumOf { it.net ?: 0 }.toFloat(),
            "bankrollWagered" to l.sumOf { it.risk }.toFloat(), "bankrollAtRisk" to open.sumOf { it.risk }.toFloat())
    }

/** api/response/UserResponse: top-level copies of bankroll, level, features and subscriptions around the UserDetail. */
internal fun StubServer.userResponseJson(a: Account, viewer: Account?, sessionId: String? = null, since: Long? = null): JsonObject {
    val self = viewer?.id == a.id
    return obj("id" to a.id, "username" to a.handle, "fullname" to a.name, "picture" to a.picture,
        "userDetail" to userDetailJson(a, viewer), "bankroll" to bankrollJson(a, if (self) since else null), "level" to levelJson(a),
        "features" to unlocked(a), "pendingPicks" to state.picks.values.count { it.userId == a.id && it.result == null },
        "pickscores" to mapOf("all" to obj("league" to "all", "score" to pickscore(a))),
        "stats" to performance(a),
        "subscriptions" to if (self) a.subscriptions.filter { it.category != "day_pass" }.map { subscriptionJson(it) } else emptyList(),
        "dayPass" to if (self) a.subscriptions.lastOrNull { it.category == "day_pass" }?.let { subscriptionJson(it) } else null,
        "sessionId" to (sessionId ?: ""))
}

/** UserPerformanceResponse.stats: "allLeagues" and "league_<id>", each by time frame. */
internal fun StubServer.performance(a: Account): JsonObject {
    val picks = state.picks.values.filter { it.userId == a.id && it.parlayId == null && it.result != null }
    val frames = mapOf("today" to 1, "last2" to 2, "last7" to 7, "last30" to 30, "all" to 100000)
    fun stats(list: List<Pick>) = frames.mapValues { (_, days) ->
        val l = list.filter { it.created > now() - days * StubServer.DAY }
        val wins = l.count { it.result == "win" }; val losses = l.count { it.result == "loss" }
        val wagered = l.sumOf { it.risk }; val net = l.sumOf { it.net ?: 0 }
        obj("nbrGames" to l.map { it.gameId }.distinct().size, "nbrScoredPicks" to l.size, "nbrWagers" to l.size, "nbrWins" to wins,
            "nbrLosses" to losses, "nbrPushes" to l.count { it.result == "push" }, "totalStarsWagered" to wagered, "netStars" to net,
            "winPct" to if (wins + losses == 0) 0f else wins * 100f / (wins + losses), "roi" to if (wagered == 0) 0f else net * 100f / wagered)
    }
    val out = obj("allLeagues" to stats(picks))
    picks.groupBy { data.games[it.gameId]?.int("leagueId") }.forEach { (league, l) -> out.add("league_$league", toJson(stats(l))) }
    return out
}

// ---- accounts ----

private fun StubServer.newAccount(email: String?, name: String, password: String?, anonymous: Boolean): Account {
    val id = state.id()
    val handle = if (anonymous) "guest$id" else (email ?: "user$id")
    return Account(id, email, name, password, anonymous, handle).also {
        it.bankroll = data.bankroll.int("starting") ?: 1000
        it.unitBet = data.bankroll.int("unitBet") ?: 10
        state.accounts[id] = it
    }
}

private fun checkPassword(p: String) { if (p.length < 6) fail(400, "Your password must be at least 6 characters") }

private fun StubServer.checkEmail(email: String, except: Account? = null) {
    if (!EMAIL.matches(email)) fail(400, "Please enter a valid e-mail address", "invalidemail_lbl")
    state.byEmail(email)?.takeIf { it != except }?.let { fail(409, "An account with this e-mail already exists") }
}

internal fun userRoutes(s: StubServer) {
    s.route("POST", "users") { c ->
        val srv = c.server
        if (c.bool("anonymous") == true) {
            val a = srv.newAccount(null, "Guest", null, true)
            return@route srv.userResponseJson(a, a, srv.state.newSession(a))
        }
        val email = c.param("email")?.trim().orEmpty()
        val password = c.param("password").orEmpty()
        val name = c.param("fullname")?.trim().orEmpty()
        if (name.isBlank()) fail(400, "Please enter your name")
        if (email.isBlank()) fail(400, "Please enter your email")
        srv.checkEmail(email)
        checkPassword(password)
        val a = srv.newAccount(email, name, password, false)
        srv.userResponseJson(a, a, srv.state.newSession(a))
    }
    s.route("POST", "users/login") { c ->
        val srv = c.server
        val source = c.body.str("source") ?: "email"
        val a: Account
        var created = false
        var reset = false
        if (source == "email") {
            val (email, password) = c.basic ?: fail(401, "Please enter your email and password")
            // the pin of a password reset signs in as a temporary password, and the login says reset
            a = srv.state.byEmail(email)?.takeIf { it.password == password || it.resetPin == password } ?: fail(401, "The e-mail or password is incorrect")
            reset = a.password != password
        } else {
            val id = c.body.str("id") ?: fail(400, "Missing $source id")
            val known = srv.state.accounts.values.firstOrNull { it.identities[source] == id }
            if (known != null) a = known else {
                if (source == "webapp") fail(401, "Unknown web login")
                val email = c.body.str("email")
                a = srv.state.byEmail(email) ?: srv.newAccount(email, c.body.str("fullName") ?: source, null, false).also { created = true }
                a.identities[source] = id
            }
            c.body.str("photoUrl")?.let { if (a.picture == null) a.picture = it }
        }
        obj("userDetail" to srv.userDetailJson(a, a), "sessionId" to srv.state.newSession(a), "resetPassword" to reset, "newlyCreatedUser" to created)
    }
    s.route("GET", "users/me") { c -> c.server.userResponseJson(c.me(), c.me(), c.sessionId, c.long("since")) }
    s.route("PATCH", "users/me") { c ->
        val a = c.me()
        c.int("unitBet")?.let { unit ->
            val options = c.server.data.bankroll.getAsJsonArray("unitBetOptions")?.map { it.asInt } ?: listOf(unit)
            if (unit !in options) fail(400, "That unit bet is not available")
            a.unitBet = unit
        }
        c.param("user_location_state")?.let { a.locationState = it }
        success()
    }
    s.route("POST", "users/me/sessions") { c ->
        val a = c.me()
        c.header("SL-PushToken")?.takeIf { it.isNotBlank() }?.let { a.pushToken = it }
        success()
    }
    s.route("POST", "users/me/bankroll") { c ->
        val a = c.me()
        if (c.param("collectDrip") == "true") {
            val drip = c.server.availableDrip(a)
            a.bankroll += drip
            a.dripCollected = now()
        }
        c.server.bankrollJson(a)
    }
    s.route("POST", "users/me/password/change") { c -> changePassword(c, c.need("oldPassword"), c.need("newPassword")) }
    s.route("POST", "user/changePassword") { c -> changePassword(c, c.need("oldPassword"), c.need("newPassword")) }
    s.route("POST", "users/me/email/verify/init") { c ->
        val a = c.me()
        if (a.email == null) fail(400, "Add an e-mail address first")
        a.emailConfirmed = true
        success()
    }
    // Password reset: the legacy call makes a 6-digit pin (a test reads it with StubServer.resetPinFor), spent by the base call
    // or by a password change after logging in with it.
    s.route("POST", "user/resetPassword") { c ->
        val a = c.server.state.byEmail(c.need("username")) ?: fail(404, "No account uses this e-mail address")
        a.resetPin = "%06d".format(Random.nextInt(1_000_000))
        success()
    }
    s.route("POST", "users/password/reset") { c ->
        val a = c.server.state.byEmail(c.need("username")) ?: fail(404, "No account uses this e-mail address")
        if (a.resetPin == null || a.resetPin != c.param("pincode")) fail(400, "The pin is not correct")
        val p = c.need("newPassword"); checkPassword(p)
        a.password = p; a.resetPin = null
        c.server.state.sessions.values.removeIf { it == a.id }
        success()
    }
    s.route("POST", "user/logout") { c ->
        val a = c.account
        c.server.state.sessions.remove(c.sessionId)
        c.header("SL-SessionId")?.let { c.server.state.sessions.remove(it) }
        a != null
    }
    s.route("POST", "user/install") { c ->
        val device = c.param("deviceID") ?: "unknown"
        val o = obj("deviceID" to device, "userId" to c.long("userId"), "appVersion" to c.param("appVersion"), "pushToken" to c.param("pushToken"), "time" to now())
        c.server.state.installs[device] = o
        obj("success" to true, "installs" to c.server.state.installs.size)
    }
    s.route("POST", "user/pushSettings") { c ->
        val a = c.me()
        a.pushValues = c.list("pushValues"); a.noPushValues = c.list("noPushValues")
        true
    }
    s.route("POST", "user/edit") { c ->
        val a = c.me()
        c.param("fullname")?.trim()?.takeIf { it.isNotEmpty() }?.let { a.name = it }
        c.param("email")?.trim()?.takeIf { it.isNotEmpty() && !it.equals(a.email, true) }?.let { c.server.checkEmail(it, a); a.email = it; a.emailConfirmed = false }
        obj("user" to c.server.userDetailJson(a, a), "sessionId" to (c.sessionId ?: ""))
    }
    s.route("POST", "user/picture") { c ->
        val a = c.me()
        val name = "user-${a.id}-${now()}.jpg"
        c.server.state.pictures[name] = c.upload
        a.picture = "${c.server.baseUrl}pictures/$name"
        c.server.userDetailJson(a, a)
    }
    s.route("GET", "pictures/{name}") { c ->
        val bytes = c.server.state.pictures[c.path("name")] ?: fail(404, "No such picture")
        MockResponse().setHeader("Content-Type", "image/jpeg").setBody(Buffer().write(bytes))
    }
    // Ranks users by net bankroll (sort=bankroll) or net units (stars) over their scored picks (and parlays with
    // filters=includeParlays) in the time frame and leagues asked (filters=following: the viewer and those followed);
    // live pools rank their members the same way.
    s.route("GET", "users/leaderboard") { c -> leaderboard(c, null) }
    s.route("GET", "users/{type}/performance") { c ->
        val a = if (c.path("type") == "me") c.me() else c.server.state.user(c.pathLong("type"))
        obj("stats" to c.server.performance(a))
    }
    s.route("GET", "users/{id}") { c -> c.server.userResponseJson(c.server.state.user(c.pathLong("id")), c.account) }

    // ---- store, purchases and credits ----
    s.route("GET", "sale/getStore") { c ->
        val wanted = c.list("categories")
        val items = c.server.data.root.getAsJsonObject("store").arr("items").filter { wanted.isEmpty() || it.str("category") in wanted }
        obj("items" to items, "categories" to c.server.data.root.getAsJsonObject("store").arr("categories").filter { wanted.isEmpty() || it.str("key") in wanted }
            .associate { it.str("key") to obj("name" to it.str("name"), "text" to it.str("text")) })
    }
    s.route("POST", "purchases") { c ->
        val a = c.me()
        val token = c.need("token")
        if (token !in c.server.state.paidTokens || token in c.server.state.usedTokens) fail(402, "This purchase could not be verified")
        val item = c.server.data.root.getAsJsonObject("store").arr("items").firstOrNull { it.str("sku") == c.param("sku") } ?: fail(404, "Unknown product")
        c.server.state.usedTokens += token
        val category = item.str("category") ?: "bankroll"
        if (category == "bankroll") a.bankroll += item.int("grantedBankroll") ?: 0
        else a.subscriptions += Subscription(category, item.str("title") ?: category, now() + (item.int("hours") ?: 24) * StubServer.HOUR)
        c.server.bankrollJson(a)
    }
    s.route("POST", "survey/creditbankroll") { c ->
        val a = c.server.state.user(c.long("snuid") ?: c.me().id)
        a.bankroll += (c.int("currency") ?: 0).coerceAtLeast(0)
        obj("bankroll" to c.server.bankrollJson(a))
    }
    s.route("POST", "referral/creditbankroll") { c ->
        val a = c.me()
        val referrer = c.long("userId")?.let { c.server.state.accounts[it] }
        if (referrer != null && referrer != a) (data(c).bankroll.int("referralReward") ?: 0).let { referrer.bankroll += it; referrer.credits += now() to it }
        obj("bankroll" to c.server.bankrollJson(a))
    }

    // ---- app status ----
    s.route("GET", "healthcheck") { c -> obj("maintenanceMode" to (c.server.data.root.get("maintenanceMode")?.asBoolean ?: false), "success" to true) }
    s.route("GET", "appVersionControl/appVersion") { c ->
        val v = c.server.data.root.getAsJsonObject("appVersion") ?: JsonObject()
        val mine = c.header("SL-Version")?.substringBefore(' ') ?: v.str("suggested") ?: "0"
        val required = older(mine, v.str("required") ?: "0")
        val suggest = older(mine, v.str("suggested") ?: "0")
        obj("suggest" to suggest, "required" to required, "message" to if (suggest || required) v.str("message") else null)
    }
    s.route("GET", "features") { c -> obj("features" to c.server.data.root.arr("features").map { f ->
        obj("id" to f.int("id"), "name" to f.str("name"), "description" to f.str("description"), "levelEconomyId" to f.int("level")) }) }
}

private fun data(c: Call) = c.server.data

internal fun leaderboard(c: Call, members: Set<Long>?, gameId: Long? = null): JsonObject {
    val srv = c.server
    val viewer = c.account
    val days = mapOf("today" to 1, "last2" to 2, "last7" to 7, "last30" to 30)[c.param("timeFrame")]
    val from = days?.let { now() - it * StubServer.DAY } ?: 0
    val leagues = c.list("leagueIds").mapNotNull { it.toIntOrNull() }
    val parlays = "includeParlays" in c.list("filters")
    val people = if ("following" in c.list("filters")) viewer?.following.orEmpty() + listOfNotNull(viewer?.id) else null
    fun inLeague(gameId: Long) = leagues.isEmpty() || srv.data.games[gameId]?.int("leagueId") in leagues
    val rows = srv.state.accounts.values.filter { !it.anonymous && (members == null || it.id in members) && (people == null || it.id in people) && srv.visible(viewer, it.id) }.mapNotNull { a ->
        val picks = srv.state.picks.values.filter { it.userId == a.id && it.parlayId == null && it.result != null && (it.settled ?: 0) >= from && inLeague(it.gameId) &&
            (gameId == null || (it.gameId == gameId && it.lineId % 10 > 3)) }
        val combos = if (!parlays || gameId != null) emptyList() else srv.state.parlays.values.filter { it.userId == a.id && it.result != null && (it.settled ?: 0) >= from && it.legs.all { l -> inLeague(l.gameId) } }
        // A live pool ranks every member, with or without a settled in-play pick yet.
        if (picks.isEmpty() && combos.isEmpty() && gameId == null) return@mapNotNull null
        val results = picks.map { it.result!! } + combos.map { it.result!! }
        val net = picks.sumOf { it.net ?: 0 } + combos.sumOf { it.net ?: 0 }
        val units = picks.sumOf { p -> (p.net ?: 0).toDouble() / maxOf(1, p.risk) * p.confidence }
        val wins = results.count { it == "win" }; val losses = results.count { it == "loss" }
        obj("user" to srv.handleJson(a, viewer), "value" to if (c.param("sort") == "stars") units else net.toDouble(), "bankroll" to a.bankroll,
            "wins" to wins, "loss" to losses, "push" to results.count { it == "push" }, "win_pct" to if (wins + losses == 0) 0.0 else wins * 100.0 / (wins + losses))
    }.sortedByDescending { it.dbl("value") }.take(c.int("limit") ?: 100)
    // zero-based: the app shows rank + 1
    rows.forEachIndexed { i, r -> r.addProperty("rank", i) }
    return obj("name" to if (members == null) "leaderboard" else "live pool", "scope" to (c.param("sort") ?: "bankroll"),
        "period" to (c.param("timeFrame") ?: "all"), "filter" to c.list("filters").joinToString(","), "createdDt" to now(), "entries" to rows)
}

private fun changePassword(c: Call, old: String, new: String): JsonObject {
    val a = c.me()
    if (a.password != old && a.resetPin != old) fail(400, "Your current password is not correct")
    checkPassword(new)
    a.password = new; a.resetPin = null
    return success()
}

/** True when dotted version [a] is below [b]: 1.9 < 1.10. */
internal fun older(a: String, b: String): Boolean {
    val x = a.split('.').map { it.takeWhile(Char::isDigit).toIntOrNull() ?: 0 }
    val y = b.split('.').map { it.takeWhile(Char::isDigit).toIntOrNull() ?: 0 }
    for (i in 0 until maxOf(x.size, y.size)) {
        val d = x.getOrElse(i) { 0 } - y.getOrElse(i) { 0 }
        if (d != 0) return d < 0
    }
    return false
}
