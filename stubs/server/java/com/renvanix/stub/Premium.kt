// Part of the stand-in for the app's remote APIs: premium data computed from the data file and the users' picks (consensus, sentiment, best bets, bet trends, live pools, play-by-play).
package com.renvanix.stub

import com.google.gson.JsonObject
import kotlin.math.sqrt

private val LINE_TYPES = mapOf(1 to "point_spread", 2 to "money_line", 3 to "over_under")

/** The picks made on one line of a game (pregame and in-play lines of the same kind together). */
private fun StubServer.picksOn(gameId: Long, kind: Int) = state.picks.values.filter { it.gameId == gameId && data.kind(it.lineId.toLong()) == kind }

/** Pickers whose pickscore is at least the median of everyone who picked: the "top" pickers. */
private fun StubServer.topPickers(): Set<Long> {
    val scores = state.picks.values.map { it.userId }.distinct().associateWith { pickscore(state.accounts[it]!!) }
    val median = scores.values.sorted().let { if (it.isEmpty()) 0 else it[it.size / 2] }
    return scores.filterValues { it >= median && it > 0 }.keys
}

/** Share (0..100) of picks on the home side (for over/under: the under, as Line reads home). */
private fun homePercent(picks: List<Pick>) = if (picks.isEmpty()) 0f else picks.count { it.selection == "home" } * 100f / picks.size

private fun StubServer.sentiments(g: JsonObject): List<JsonObject> {
    val id = g.get("id").asLong
    val top = topPickers()
    return (1..3).map { kind ->
        val picks = picksOn(id, kind)
        val topPicks = picks.filter { it.userId in top }
        obj("gameId" to id.toInt(), "aOdds" to data.oddsFor((id * 10 + kind).toInt(), "away", false), "bOdds" to data.oddsFor((id * 10 + kind).toInt(), "home", false),
            "allPickers" to picks.map { it.userId }.distinct().size, "topPickers" to topPicks.map { it.userId }.distinct().size,
            "allPercent" to homePercent(picks), "topPercent" to homePercent(topPicks), "currentLine" to (id * 10 + kind).toInt(),
            "lineType" to LINE_TYPES[kind], "scopeType" to "full", "misc" to (when (kind) { 3 -> g.dbl("total"); 1 -> g.dbl("spread"); else -> 0.0 })?.toFloat(),
            "homeUnits" to picks.filter { it.selection == "home" }.sumOf { it.confidence }.toFloat(),
            "awayUnits" to picks.filter { it.selection != "home" }.sumOf { it.confidence }.toFloat(), "lineValues" to picks.size)
    }
}

/** A best bet: a line where at least [quorum] pickers picked and one side holds [share]% or more (data file "bestBets"). */
private fun StubServer.bestBets(games: Collection<JsonObject>, call: Call): List<Pair<String, JsonObject>> {
    val rules = data.root.getAsJsonObject("bestBets") ?: JsonObject()
    val quorum = rules.int("quorum") ?: 3
    val share = rules.dbl("share") ?: 60.0
    val top = topPickers()
    return games.flatMap { g ->
        val id = g.get("id").asLong
        (1..3).mapNotNull { kind ->
            val picks = picksOn(id, kind)
            val pickers = picks.map { it.userId }.distinct().size
            val home = homePercent(picks)
            if (pickers < quorum || (home < share && 100 - home < share)) return@mapNotNull null
            val lineId = (id * 10 + kind).toInt()
            val line = obj("id" to lineId, "locusID" to lineId, "lineID" to lineId, "aOdds" to data.oddsFor(lineId, "away", false),
                "bOdds" to data.oddsFor(lineId, "home", false), "parameter" to (if (kind == 3) g.dbl("total") else g.dbl("spread"))?.toFloat(),
                "allPickers" to pickers, "topPickers" to picks.count { it.userId in top }, "critPickers" to picks.count { it.userId in top },
                "quorum" to quorum, "allPercent" to home / 100, "topPercent" to homePercent(picks.filter { it.userId in top }) / 100, "critPercent" to home / 100, // shares 0..1, as the app reads them
                "impliedPercent" to 100 / SportsData.decimal(data.oddsFor(lineId, "home", false)), "critical" to 1,
                "critWon" to picks.firstOrNull()?.let { data.outcome(lineId, if (home >= share) "home" else "away") }?.let { if (it == "win") 1f else 0f },
                "critTime" to picks.maxOf { it.created })
            data.status(g) to obj("locusID" to lineId, "gameID" to "$id", "scopeType" to "full", "lineType" to LINE_TYPES[kind],
                "game" to call.gameJson(g), "lines" to listOf(line), "criticalLine" to line, "currentLine" to line)
        }
    }
}

private fun StubServer.bestBetResponse(games: Collection<JsonObject>, call: Call): JsonObject {
    val all = bestBets(games, call)
    fun of(s: String) = all.filter { it.first == s }.map { it.second }
    return obj("comingUp" to of("scheduled"), "inProgress" to of("in-progress"), "completed" to of("complete"))
}

/** A team's record against the spread over the finished games of the data file. */
private fun StubServer.trendStats(teamId: Int): JsonObject {
    val done = data.games.values.filter { data.status(it) == "complete" && (it.int("home") == teamId || it.int("away") == teamId) }
    val rows = done.map { g ->
        val (h, a) = data.score(g)!!
        val home = g.int("home") == teamId
        val margin = if (home) h - a else a - h
        val handicap = (g.dbl("spread") ?: 0.0).let { if (home) it else -it }
        Triple(if (home) h else a, if (home) a else h, margin + handicap)
    }
    val covers = rows.count { it.third > 0 }; val fails = rows.count { it.third < 0 }; val pushes = rows.size - covers - fails
    val mean = if (rows.isEmpty()) 0.0 else rows.sumOf { it.third } / rows.size
    return obj("points_for" to (rows.map { it.first }.average().takeIf { !it.isNaN() } ?: 0.0),
        "point_against" to (rows.map { it.second }.average().takeIf { !it.isNaN() } ?: 0.0),
        "volatility" to if (rows.isEmpty()) 0.0 else sqrt(rows.sumOf { (it.third - mean) * (it.third - mean) } / rows.size),
        "ats" to "$covers-$fails-$pushes", "ats_percent" to if (rows.isEmpty()) 0f else covers * 100f / rows.size,
        "units" to "%+.1f".format(covers * 1.0 - fails * 1.1))
}

private fun StubServer.trendTeam(teamId: Int): JsonObject {
    val next = data.games.values.filter { data.status(it) == "scheduled" && (it.int("home") == teamId || it.int("away") == teamId) }.minByOrNull { data.start(it) }
    fun plain(id: Int) = data.teams[id]!!.let { obj("id" to id, "code" to it.str("shortName"), "name" to it.str("name"),
        "team_record" to obj("wins" to it.int("wins"), "losses" to it.int("losses"), "ties" to it.int("ties"))) }
    return plain(teamId).apply {
        next?.let { g -> add("next_game", obj("id" to g.get("id").asLong, "date" to data.start(g), "datetime" to data.start(g),
            "is_home" to if (g.int("home") == teamId) 1 else 0, "opponent" to plain(if (g.int("home") == teamId) g.int("away")!! else g.int("home")!!))) }
    }
}

/** model/LivePool for an in-progress game: tiers from the data file, entries and the viewer's place. */
internal fun StubServer.livePoolJson(gameId: Long, viewer: Account?): JsonObject? {
    val g = data.games[gameId]?.takeIf { data.status(it) == "in-progress" } ?: return null
    val entry = data.bankroll.int("livePoolEntry") ?: 100
    val entries = state.livePools[gameId].orEmpty()
    val net = entries.keys.associateWith { u -> state.picks.values.filter { it.userId == u && it.gameId == gameId && it.lineId % 10 > 3 }.sumOf { it.net ?: 0 } }
    val prize = entries.values.sum().toDouble()
    return obj("pools" to (1..3).map { obj("value" to it * entry, "isActive" to true) }, "isSubscribed" to (viewer?.id in entries),
        "value" to (entries[viewer?.id] ?: 0), "poolId" to g.get("id").asInt,
        "rank" to (net.entries.sortedByDescending { it.value }.indexOfFirst { it.key == viewer?.id } + 1),
        "poolPrize" to prize, "winPrize" to prize, "numbeOfPlayersThatPicked" to entries.keys.count { u -> state.picks.values.any { it.userId == u && it.gameId == gameId && it.lineId % 10 > 3 } })
}

internal fun premiumRoutes(s: StubServer) {
    s.route("GET", "bestbets/leaguesentiment") { c ->
        val srv = c.server
        val league = c.int("leagueId")
        val games = srv.data.games.values.filter { it.int("leagueId") == league && srv.data.status(it) != "complete" }.sortedBy { srv.data.start(it) }
        obj("scope" to obj("full" to obj("leagueGames" to games.map { g ->
            val id = g.get("id").asLong
            fun odds(kind: Int) = obj("scope_type" to "full", "line_type" to LINE_TYPES[kind], "a_odds" to srv.data.oddsFor((id * 10 + kind).toInt(), "away", false),
                "b_odds" to srv.data.oddsFor((id * 10 + kind).toInt(), "home", false), "draw_odds" to "", "misc" to (if (kind == 3) g.dbl("total") else g.dbl("spread"))?.toFloat())
            fun pickers(kind: Int) = "${srv.picksOn(id, kind).map { it.userId }.distinct().size}"
            val home = srv.data.teams[g.int("home")]!!; val away = srv.data.teams[g.int("away")]!!
            obj("gameId" to id, "startTime" to srv.data.start(g), "homeCode" to home.str("shortName"), "awayCode" to away.str("shortName"),
                "homeShort" to home.str("teamName"), "awayShort" to away.str("teamName"),
                "spreadPickers" to pickers(1), "mlPickers" to pickers(2), "ouPickers" to pickers(3),
                // a share of 0..1 here (the app's ConsensusMapper compares it with 0.5 and shows it as a percentage)
                "spreadPercent" to homePercent(srv.picksOn(id, 1)) / 100, "mlPercent" to homePercent(srv.picksOn(id, 2)) / 100, "ouPercent" to homePercent(srv.picksOn(id, 3)) / 100,
                "spreadOdds" to odds(1), "mlOdds" to odds(2), "ouOdds" to odds(3))
        })))
    }
    s.route("GET", "bestbets/gamesentiment") { c ->
        val g = c.server.data.games[c.long("gameId") ?: fail(400, "Missing gameId")] ?: fail(404, "No such game")
        obj("sentimentLines" to c.server.sentiments(g))
    }
    s.route("GET", "bestbets/currentloci") { c -> c.server.bestBetResponse(c.server.data.games.values.filter { c.server.data.status(it) != "complete" }, c) }
    s.route("GET", "bestbets/pastloci") { c ->
        val from = c.localDate("fromTime"); val to = c.localDate("toTime")
        obj("completed" to c.server.bestBets(c.server.data.games.values.filter { g -> c.server.data.status(g) == "complete" &&
            c.gameDay(g).let { (from == null || !it.isBefore(from)) && (to == null || !it.isAfter(to)) } }, c).map { it.second })
    }
    s.route("GET", "bestbets/currentlocialllines") { c ->
        c.server.bestBetResponse(listOfNotNull(c.server.data.games[c.long("gameId") ?: fail(400, "Missing gameId")]), c)
    }
    s.route("GET", "stagg/locus/{id}") { c ->
        val id = c.path("id").toIntOrNull() ?: fail(400, "Bad id")
        c.server.bestBets(listOfNotNull(c.server.data.gameForLine(id)), c).map { it.second }.firstOrNull { it.int("locusID") == id } ?: fail(404, "This best bet is no longer available")
    }
    s.route("GET", "bestbets/edgealertbyleague") { c ->
        obj("alert" to c.server.data.root.getAsJsonObject("edgeAlerts")?.str("${c.int("leagueId") ?: "all"}"))
    }
    s.route("GET", "correlated-picks") { c ->
        c.me()
        obj("purchasedPicks" to emptyList<Any>(), "availablePicks" to emptyList<Any>(), "overallPerformance" to emptyList<Any>())
    }
    s.route("POST", "purchases/correlated-picks") { c -> c.me(); fail(402, "This purchase could not be verified") }
    s.route("GET", "trends") { c -> obj("trends" to c.server.data.leagues.map { obj("id" to it.int("id"), "status" to "active", "league_id" to it.int("id")) }) }
    s.route("GET", "trends/{leagueId}/volatility") { c ->
        val srv = c.server
        val league = c.path("leagueId").toIntOrNull() ?: fail(400, "Bad league")
        val conf = c.param("conference")?.toIntOrNull()
        val teams = srv.data.teams.values.filter { it.int("leagueId") == league && (conf == null || it.int("conferenceId") == conf) }
        val rows = teams.map { it.int("id")!! to srv.trendStats(it.int("id")!!) }.sortedByDescending { it.second.get("ats_percent").asFloat }
        obj("success" to true, "league_id" to "$league", "scopeType" to (c.param("scope") ?: "full"), "lineType" to (c.param("line") ?: "point_spread"),
            "trends" to rows.mapIndexed { i, (id, st) -> obj("rank" to i + 1, "team" to srv.trendTeam(id), "stats" to st) })
    }
    s.route("GET", "trends/gamematchuptrends/{gameId}") { c ->
        val srv = c.server
        val g = srv.data.games[c.pathLong("gameId")] ?: fail(404, "No such game")
        obj("success" to true, "league_id" to "${g.int("leagueId")}", "scopeType" to (c.param("scope") ?: "full"), "lineType" to (c.param("line") ?: "point_spread"),
            "trends" to listOf(obj("rank" to 1, "homeTeam" to srv.trendTeam(g.int("home")!!), "awayTeam" to srv.trendTeam(g.int("away")!!), "stats" to srv.trendStats(g.int("home")!!))))
    }
    s.route("GET", "trends/fgsa/{gameId}") { c ->
        val srv = c.server
        val g = srv.data.games[c.pathLong("gameId")] ?: fail(404, "No such game")
        fun side(id: Int) = obj("id" to id, "stats" to listOf(srv.trendStats(id).apply { addProperty("type", "full") }))
        obj("success" to true, "game_id" to g.get("id").asLong, "gameAnalysis" to obj("homeTeam" to side(g.int("home")!!), "awayTeam" to side(g.int("away")!!)))
    }
    // Live pools: a pool per in-progress game with in-play lines; entering costs the tier's bankroll.
    s.route("POST", "livePool/{poolId}/addUser") { c ->
        val a = c.me()
        val g = c.server.data.games[c.pathLong("poolId")]?.takeIf { c.server.data.status(it) == "in-progress" } ?: fail(404, "This live pool is closed")
        // The app sends the chosen pool's value (model/PoolType.value) as the tier: one of the values livePoolJson offers.
        val entry = c.server.data.bankroll.int("livePoolEntry") ?: 100
        val cost = c.int("tier")?.takeIf { it > 0 && it % entry == 0 && it / entry in 1..3 } ?: fail(400, "No such pool")
        if (cost > a.bankroll) fail(400, "You don't have enough bankroll to join")
        val entries = c.server.state.livePools.getOrPut(g.get("id").asLong) { linkedMapOf() }
        if (a.id in entries) fail(400, "You already joined this pool")
        entries[a.id] = cost
        a.bankroll -= cost
        success()
    }
    s.route("GET", "livePool/{poolId}/livePoolLeaderboard") { c ->
        val entries = c.server.state.livePools[c.pathLong("poolId")].orEmpty()
        // The app reads a pool's ranking from LeaderBoardResponse.gameLevelEntries, each row with the pool's prize.
        leaderboard(c, entries.keys, c.pathLong("poolId")).apply {
            add("gameLevelEntries", getAsJsonArray("entries").deepCopy().onEach { it.asJsonObject.addProperty("prizePool", entries.values.sum()) })
        }
    }
    // The stats gateway: NFL records, against-the-spread and over/under volatility from the finished games (third downs only if the data file has them).
    s.route("GET", "prod/nfl/stats") { c ->
        val srv = c.server
        val teams = srv.data.teams.values.filter { srv.data.league(it.int("leagueId"))?.str("shortName") == "NFL" }
        fun row(t: JsonObject, stats: List<Pair<String, String>>) = obj("teamId" to t.int("id"), "teamCode" to t.str("shortName"), "teamName" to t.str("name"),
            "teamAbbr" to t.str("shortName"), "stat" to stats.map { (k, v) -> obj("id" to k, "label" to k, "value" to v) })
        fun ou(t: JsonObject): List<Pair<String, String>> {
            val games = srv.data.games.values.filter { srv.data.status(it) == "complete" && (it.int("home") == t.int("id") || it.int("away") == t.int("id")) }
            val deltas = games.map { g -> srv.data.score(g)!!.let { it.first + it.second - (g.dbl("total") ?: 0.0) } }
            val mean = deltas.average().takeIf { !it.isNaN() } ?: 0.0
            return listOf("ou" to "${deltas.count { it > 0 }}-${deltas.count { it < 0 }}-${deltas.count { it == 0.0 }}",
                "volatility" to "%.1f".format(if (deltas.isEmpty()) 0.0 else sqrt(deltas.sumOf { (it - mean) * (it - mean) } / deltas.size)))
        }
        val third = srv.data.root.getAsJsonObject("nflThirdDowns")
        obj("success" to true, "stats" to obj(
            "records" to teams.map { t -> row(t, listOf("wins" to "${t.int("wins")}", "losses" to "${t.int("losses")}", "ties" to "${t.int("ties") ?: 0}")) },
            "atsVolatility" to teams.map { t -> srv.trendStats(t.int("id")!!).let { st -> row(t, listOf("ats" to st.str("ats")!!, "volatility" to "%.1f".format(st.dbl("volatility")))) } },
            "ouVolatility" to teams.map { t -> row(t, ou(t)) },
            "off3rdDown" to third?.arr("offense"), "def3rdDown" to third?.arr("defense")))
    }
    // Play-by-play as far as the data file has it: the period scores (events only where the data file lists them).
    s.route("GET", "sports/pbp/{id}") { c ->
        val srv = c.server
        val g = srv.data.games[c.pathLong("id")] ?: fail(404, "No such game")
        val home = g.getAsJsonArray("homePeriods")?.map { it.asInt } ?: emptyList()
        val away = g.getAsJsonArray("awayPeriods")?.map { it.asInt } ?: emptyList()
        val score = srv.data.score(g)
        obj("gameId" to g.get("id").asInt, "gamePbp" to obj("gameId" to g.get("id").asLong, "homeTeam" to srv.data.team(g.int("home")),
            "awayTeam" to srv.data.team(g.int("away")), "homeScore" to (score?.first ?: 0), "awayScore" to (score?.second ?: 0), "hasMoreData" to false,
            "periods" to home.indices.map { i -> obj("number" to i + 1, "homeScore" to home[i], "awayScore" to away.getOrElse(i) { 0 },
                "events" to (g.getAsJsonObject("events")?.getAsJsonArray("${i + 1}") ?: emptyList<Any>())) },
            // model/PBPFootball: the drives the data file lists, with the teams' short names.
            "home" to obj("shortName" to srv.data.teams[g.int("home")]?.str("shortName")), "away" to obj("shortName" to srv.data.teams[g.int("away")]?.str("shortName")),
            "drives" to (g.getAsJsonArray("drives") ?: emptyList<Any>())))
    }
}
