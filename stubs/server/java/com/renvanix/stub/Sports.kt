// Part of the stand-in for the app's remote APIs: sports data from the data file (leagues, teams, games, odds, standings, players) and its endpoints.
package com.renvanix.stub

import com.google.gson.JsonObject
import com.google.gson.JsonParser
import java.io.File
import java.time.Instant
import java.time.LocalDate
import java.time.LocalTime
import java.time.ZoneId
import java.time.ZoneOffset
import kotlin.math.abs
import kotlin.math.roundToInt

/** The data file, read once at start. Game starts are turned into instants relative to that moment. */
internal class SportsData(val root: JsonObject) {
    private val loadedAt = now()
    val leagues = root.arr("leagues")
    val teams = root.arr("teams").associateBy { it.int("id")!! }
    val games = root.arr("games").associateBy { it.get("id").asLong }
    val players = root.arr("players")
    val bankroll: JsonObject = root.getAsJsonObject("bankroll") ?: JsonObject()
    /** Final scores set while running (StubServer.finishGame). */
    val finals = mutableMapOf<Long, Pair<Int, Int>>()

    fun league(id: Int?) = leagues.firstOrNull { it.int("id") == id }
    fun sport(g: JsonObject) = league(g.int("leagueId"))?.str("sportName") ?: "football"

    fun start(g: JsonObject): Long {
        g.get("minutesFromNow")?.let {
            // today's games (UTC) stay on today at any hour: near midnight the offset stops at the day's edge
            val today = loadedAt - loadedAt % 86_400_000
            return (loadedAt + it.asLong * 60_000).coerceIn(today, today + 86_340_000)
        }
        val day = LocalDate.now(ZoneOffset.UTC).plusDays((g.int("dayOffset") ?: 0).toLong())
        return day.atTime(LocalTime.parse(g.str("time") ?: "18:00")).toInstant(ZoneOffset.UTC).toEpochMilli()
    }

    fun status(g: JsonObject) = if (finals.containsKey(g.get("id").asLong)) "complete" else g.str("status") ?: "scheduled"
    private fun periods(g: JsonObject, side: String) = g.getAsJsonArray("${side}Periods")?.map { it.asInt } ?: emptyList()
    /** (home, away) score, or null before the start. */
    fun score(g: JsonObject): Pair<Int, Int>? = finals[g.get("id").asLong]
        ?: if (status(g) == "scheduled") null else periods(g, "home").sum() to periods(g, "away").sum()

    fun gameForLine(lineId: Int) = games[lineId / 10L]?.takeIf { lineId % 10 in 1..6 }
    /** 1 spread, 2 money line, 3 over/under: ids are game id * 10 + 1..3 before the game, + 4..6 in play. */
    fun kind(lineId: Long) = ((lineId % 10 - 1) % 3 + 1).toInt()
    fun lines(g: JsonObject): List<JsonObject> = (1..3).map { line(g, g.get("id").asLong * 10 + it, false) }

    /** A line as model/Line reads it: type point_spread / money_line / over_under, American, decimal and fractional odds. */
    fun line(g: JsonObject, lineId: Long, inPlay: Boolean): JsonObject {
        val o = obj("id" to lineId.toInt(), "scope" to "full", "sportsbook" to root.str("sportsbook"), "preferred" to true, "inPlay" to inPlay,
            "opening" to false, "status" to "open", "time" to start(g) - StubServer.HOUR * 6)
        fun odds(prefix: String, american: Int) {
            o.addProperty("${prefix}Odds", if (american > 0) "+$american" else "$american")
            o.addProperty("${prefix}DecOdds", "%.2f".format(decimal(american)))
            o.addProperty("${prefix}FracOdds", fraction(american))
        }
        when (kind(lineId)) {
            1 -> { o.addProperty("type", "point_spread"); o.addProperty("homeHandicap", g.dbl("spread") ?: 0.0); odds("home", american(g, 1, "home")); odds("away", american(g, 1, "away")) }
            2 -> { o.addProperty("type", "money_line"); odds("home", american(g, 2, "home")); odds("away", american(g, 2, "away")) }
            else -> { o.addProperty("type", "over_under"); o.addProperty("total", g.dbl("total") ?: 0.0); odds("over", american(g, 3, "away")); odds("under", american(g, 3, "home")) }
        }
        return o
    }

    /** The American odds a selection on a line pays (over/under: home is under, away is over, as Line.oddsForLineSelection). */
    fun oddsFor(lineId: Int, selection: String): Int {
        val g = gameForLine(lineId) ?: fail(400, "This line is no longer available")
        val open = if (lineId % 10 > 3) status(g) == "in-progress" else status(g) == "scheduled"
        if (!open) fail(400, "Picks on this line are closed")
        return american(g, kind(lineId.toLong()), selection)
    }

    /** The American odds of a side: money lines from the game, spread and total prices from the game or the file's "juice". */
    fun american(g: JsonObject, kind: Int, selection: String): Int = when (kind) {
        2 -> g.int(if (selection == "home") "homeMoneyLine" else "awayMoneyLine")
        else -> g.int("juice")
    } ?: root.int("juice") ?: fail(500, "The data file has no price for game ${g.get("id")}")

    /** win / loss / push of a selection, once the game is final. */
    fun outcome(lineId: Int, selection: String): String? {
        val g = gameForLine(lineId) ?: return null
        if (status(g) != "complete") return null
        val (h, a) = score(g) ?: return null
        val margin = when (kind(lineId.toLong())) {
            1 -> (h + (g.dbl("spread") ?: 0.0) - a).let { if (selection == "home") it else -it }
            2 -> (h - a).toDouble().let { if (selection == "home") it else -it }
            else -> ((g.dbl("total") ?: 0.0) - (h + a)).let { if (selection == "home") it else -it }
        }
        return if (margin > 0) "win" else if (margin < 0) "loss" else "push"
    }

    fun team(id: Int?): JsonObject = teams[id]?.let { t ->
        obj("id" to t.int("id"), "leagueId" to t.int("leagueId"), "name" to t.str("name"), "firstName" to t.str("firstName"),
            "teamName" to t.str("teamName"), "shortName" to t.str("shortName"),
            "records" to listOf(obj("type" to "straight_up", "wins" to t.int("wins"), "losses" to t.int("losses"), "ties" to t.int("ties"))))
    } ?: fail(404, "No such team")

    /** A game as model/Game reads it; [extra] adds the viewer's own picks (userRef) and counts. */
    fun game(g: JsonObject, zone: ZoneId, extra: JsonObject? = null): JsonObject {
        val id = g.get("id").asLong
        val sport = sport(g)
        val status = status(g)
        val start = start(g)
        val score = score(g)
        val home = periods(g, "home"); val away = periods(g, "away")
        val ticker = when (status) {
            "complete" -> "Final"
            "in-progress" -> "${if (sport == "basketball" || sport == "football") "Q" else "P"}${home.size} ${g.str("clock") ?: ""}".trim()
            else -> Instant.ofEpochMilli(start).atZone(zone).format(java.time.format.DateTimeFormatter.ofPattern("h:mm a", java.util.Locale.US))
        }
        val gameState = obj("type" to "${if (sport == "hockey") "nhl" else if (sport == "baseball") "mlb" else sport}State",
            "gameStatusTicker" to ticker,
            "gameScoreTicker" to score?.let { "${it.second}-${it.first}" },
            // The last play, as the data file words it; each player it names is marked where his name stands.
            "gameDetailsTicker" to g.str("detail"),
            "gameDetailTickerAttributes" to g.getAsJsonArray("detailPlayers")?.mapNotNull { id ->
                val p = players.firstOrNull { it.get("id").asLong == id.asLong } ?: return@mapNotNull null
                val name = "${p.str("firstName")} ${p.str("lastName")}"
                g.str("detail")!!.indexOf(name).takeIf { it >= 0 }?.let { obj("attributes" to obj("playerId" to "${id.asLong}"), "startIndex" to it, "length" to name.length) }
            },
            "stats" to score?.let {
                obj("homeStats" to obj("totalPoints" to it.first, "period" to home.mapIndexed { i, p -> obj("number" to "${i + 1}", "points" to p) }),
                    "awayStats" to obj("totalPoints" to it.second, "period" to away.mapIndexed { i, p -> obj("number" to "${i + 1}", "points" to p) }))
            })
        val pregame = obj("status" to if (status == "scheduled") "Active" else "Closed", "currentLines" to lines(g), "openingLines" to lines(g))
        val betting = obj("full" to pregame)
        val inPlay = if (status == "in-progress") obj("full" to obj("status" to "Active",
            "currentLines" to (4..6).map { line(g, id * 10 + it, true) })) else null
        return obj("id" to id, "seasonId" to (g.int("seasonId") ?: LocalDate.now().year), "leagueId" to g.int("leagueId"),
            "type" to sport, "state" to status, "startDate" to start,
            "gameDate" to Instant.ofEpochMilli(start).atZone(zone).toLocalDate().toString(),
            "tvListings" to listOfNotNull(g.str("tv")?.let { obj("stationName" to it) }),
            "isNeutralSite" to false, "homeScore" to score?.first, "awayScore" to score?.second,
            "liveOddsActive" to if (status == "in-progress") "yes" else "no",
            "teamCompetition" to obj("type" to "team", "homeTeam" to team(g.int("home")), "awayTeam" to team(g.int("away")),
                "state" to gameState, "details" to obj("type" to (g.str("gameType") ?: "regular-season")),
                "betting" to betting, "inPlay" to inPlay)).also { o -> extra?.entrySet()?.forEach { (k, v) -> o.add(k, v) } }
    }

    companion object {
        fun load(file: File) = SportsData(file.reader(Charsets.UTF_8).use { JsonParser.parseReader(it).asJsonObject })
        fun decimal(american: Int) = if (american > 0) 1 + american / 100.0 else 1 + 100.0 / abs(american)
        fun fraction(american: Int): String {
            val (n, d) = if (american > 0) american to 100 else 100 to abs(american)
            tailrec fun gcd(a: Int, b: Int): Int = if (b == 0) a else gcd(b, a % b)
            val k = gcd(n, d)
            return "${n / k}/${d / k}"
        }
        fun toWin(risk: Int, american: Int) = (risk * (decimal(american) - 1)).roundToInt()
    }
}

internal fun Call.zone(): ZoneId = try { ZoneId.of(param("timezone") ?: "UTC") } catch (e: Exception) { ZoneOffset.UTC }

internal fun Call.localDate(name: String): LocalDate? = param(name)?.let { LocalDate.parse(it.take(10)) }

/** Games of the data file that pass the league / conference / team filters, by start. */
internal fun Call.filteredGames(): List<JsonObject> {
    val data = server.data
    val league = int("league_id")
    val conference = int("conference_id")
    val team = int("team_id")
    return data.games.values.filter { g ->
        (league == null || g.int("leagueId") == league) &&
            (team == null || g.int("home") == team || g.int("away") == team) &&
            (conference == null || listOf(g.int("home"), g.int("away")).any { data.teams[it]?.int("conferenceId") == conference })
    }.sortedBy { data.start(it) }
}

internal fun Call.gameDay(g: JsonObject) = Instant.ofEpochMilli(server.data.start(g)).atZone(zone()).toLocalDate()

internal fun Call.gameJson(g: JsonObject) = server.data.game(g, zone(), viewerExtra(this, g.get("id").asLong))

internal fun sportsRoutes(s: StubServer) {
    s.route("GET", "sports/league/list") { c ->
        obj("leagues" to c.server.data.leagues, "defaultLeagueId" to c.server.data.root.int("defaultLeagueId"))
    }
    s.route("GET", "game-days") { c ->
        val from = c.localDate("date_start") ?: LocalDate.now(c.zone())
        val to = c.localDate("date_end") ?: from
        val me = c.account
        val data = c.server.data
        val games = c.filteredGames().filter { g ->
            val id = g.get("id").asLong
            when (c.param("filter")) {
                "following" -> me != null && (id in me.followingGames || listOf(g.int("home"), g.int("away")).any { it in me.followingTeams })
                "picks" -> me != null && c.server.state.picks.values.any { it.userId == me.id && it.gameId == id }
                "live_now" -> data.status(g) == "in-progress"
                "active_lines" -> data.status(g) == "scheduled" || data.status(g) == "in-progress"
                "soccer" -> data.sport(g) == "soccer"
                else -> true
            }
        }
        val byDay = games.groupBy { c.gameDay(it) }.filterKeys { !it.isBefore(from) && !it.isAfter(to) }
        obj("gameDays" to byDay.toSortedMap().map { (day, games) -> obj("day" to day.toString(), "games" to games.map { c.gameJson(it) }) })
    }
    s.route("GET", "sports/game/calendar") { c ->
        obj("leagueId" to (c.int("league_id") ?: 0), "conferenceId" to c.param("conference_id"),
            "gameDates" to c.filteredGames().map { c.gameDay(it).toString() }.distinct(),
            // Leagues that go by weeks (the data file lists them, as day offsets from today) get model CalendarWeek entries.
            "gameWeeks" to c.server.data.league(c.int("league_id"))?.arr("weeks")?.takeIf { it.isNotEmpty() }?.map { w ->
                val start = LocalDate.now(c.zone()).plusDays((w.int("startOffset") ?: 0).toLong())
                obj("weekName" to w.str("name"), "weekDisplayName" to w.str("displayName"), "startDate" to start.toString(),
                    "endDate" to start.plusDays((w.int("days") ?: 7) - 1L).toString())
            })
    }
    s.route("GET", "sports/game/list/team_schedule_v2") { c ->
        val from = c.localDate("date_start"); val to = c.localDate("date_end")
        c.filteredGames().filter { g -> c.gameDay(g).let { (from == null || !it.isBefore(from)) && (to == null || !it.isAfter(to)) } }.map { c.gameJson(it) }
    }
    s.route("GET", "sports/game/{gameId}") { c ->
        obj("game" to c.gameJson(c.server.data.games[c.pathLong("gameId")] ?: fail(404, "No such game")))
    }
    s.route("GET", "livePool/getGameWithInPlayPool") { c ->
        val ids = c.list("gameId").mapNotNull { it.toLongOrNull() }
        obj("games" to ids.mapNotNull { c.server.data.games[it] }.map { c.gameJson(it) })
    }
    s.route("GET", "getcrawlgameodds/{gameId}") { c ->
        val g = c.server.data.games[c.pathLong("gameId")] ?: fail(404, "No such game")
        val data = c.server.data
        // model/game/Odd: a = away, b = home; misc carries the handicap or total.
        obj("liveOdds" to if (data.status(g) != "in-progress") emptyList() else (4..6).map { k ->
            val id = (g.get("id").asLong * 10 + k).toInt()
            fun am(v: Int) = if (v > 0) "+$v" else "$v"
            obj("id" to id, "type" to listOf("point_spread", "money_line", "over_under")[k - 4], "scope" to "full", "status" to "open",
                "misc" to when (k) { 4 -> g.dbl("spread")?.toString(); 6 -> g.dbl("total")?.toString(); else -> null },
                "aOdds" to am(data.oddsFor(id, "away", false)), "bOdds" to am(data.oddsFor(id, "home", false)))
        })
    }
    s.route("GET", "search/list") { c ->
        val leagues = c.list("league_id").mapNotNull { it.toIntOrNull() }
        val from = c.localDate("date_start") ?: LocalDate.now(c.zone())
        val to = c.localDate("date_end") ?: from
        val games = c.filteredGames().filter { (leagues.isEmpty() || it.int("leagueId") in leagues) && c.gameDay(it).let { d -> !d.isBefore(from) && !d.isAfter(to) } }
        obj("games" to games.map { c.gameJson(it) }, "teams" to games.flatMap { listOf(it.int("home"), it.int("away")) }.distinct().map { c.server.data.team(it) })
    }
    s.route("GET", "sports/matchup/json/{gameId}") { c ->
        val data = c.server.data
        val g = data.games[c.pathLong("gameId")] ?: fail(404, "No such game")
        fun past(filter: (JsonObject) -> Boolean) = data.games.values.filter { data.status(it) == "complete" && it.get("id") != g.get("id") && filter(it) }
            .sortedByDescending { data.start(it) }.map { p ->
                val (h, a) = data.score(p)!!
                val spread = p.dbl("spread") ?: 0.0; val total = p.dbl("total") ?: 0.0
                obj("gameId" to p.get("id").asInt, "gameDate" to data.start(p), "homeTeam" to data.teams[p.int("home")]?.str("shortName"),
                    "awayTeam" to data.teams[p.int("away")]?.str("shortName"), "scope" to obj("full" to obj("homeScore" to "$h", "awayScore" to "$a",
                        "homeMoneyLine" to "${p.int("homeMoneyLine")}", "awayMoneyLine" to "${p.int("awayMoneyLine")}", "spread" to "$spread", "ouTotal" to "$total",
                        "homeSpreadLine" to "${data.american(p, 1, "home")}", "awaySpreadLine" to "${data.american(p, 1, "away")}",
                        "over" to "${data.american(p, 3, "away")}", "under" to "${data.american(p, 3, "home")}",
                        "suDelta" to "${h - a}", "atsDelta" to "${h + spread - a}", "ouDelta" to "${h + a - total}")))
            }
        fun plays(team: Int?) = { p: JsonObject -> p.int("home") == team || p.int("away") == team }
        val teams = setOf(g.int("home"), g.int("away"))
        obj("previousGames" to obj("home" to past(plays(g.int("home"))), "away" to past(plays(g.int("away")))),
            "previousHeadToHeadGames" to past { setOf(it.int("home"), it.int("away")) == teams })
    }
    fun teamsWhere(c: Call, keep: (JsonObject) -> Boolean) = c.server.data.teams.values.filter(keep).sortedBy { it.str("name") }.map { c.server.data.team(it.int("id")) }
    s.route("GET", "sports/team/list") { c ->
        val league = c.int("league_id"); val conf = c.int("conference_id")
        teamsWhere(c) { (league == null || it.int("leagueId") == league) && (conf == null || it.int("conferenceId") == conf) }
    }
    s.route("GET", "sports/team/search") { c ->
        val q = c.param("name")?.trim().orEmpty()
        teamsWhere(c) { t -> q.isNotEmpty() && listOf("name", "shortName", "teamName").any { t.str(it)?.contains(q, ignoreCase = true) == true } }
    }
    s.route("GET", "sports/team/localSearch") { c -> teamsWhere(c) { true } }
    s.route("GET", "sports/team/roster") { c ->
        val team = c.int("team_id") ?: fail(400, "Missing team_id")
        c.server.data.players.filter { it.int("team_id") == team || it.int("teamId") == team }.map { playerJson(c.server.data, it) }
    }
    s.route("GET", "sports/team/injuries") { c ->
        val team = c.int("team_id")
        val data = c.server.data
        // Data file entries name the player; the name and position come from the players list, the date from daysAgo.
        data.root.arr("injuries").filter { team == null || it.int("teamId") == team }.map { i ->
            val p = data.players.firstOrNull { it.get("id").asLong == i.get("playerId").asLong }
            obj("playerId" to i.get("playerId").asLong, "teamId" to i.int("teamId"), "firstName" to p?.str("firstName"), "lastName" to p?.str("lastName"),
                "position" to p?.str("position"), "injuredPart" to i.str("injuredPart"), "injuryType" to i.str("injuryType"), "injuryStatus" to i.str("injuryStatus"),
                "injuryText" to i.str("injuryText"), "impact" to i.str("impact"), "injuryDate" to now() - (i.int("daysAgo") ?: 0) * StubServer.DAY)
        }
    }
    s.route("GET", "sports/player/{id}") { c ->
        val p = c.server.data.players.firstOrNull { it.get("id").asLong == c.pathLong("id") } ?: fail(404, "No such player")
        obj("player" to playerJson(c.server.data, p), "team" to c.server.data.team(p.int("teamId")))
    }
    s.route("GET", "sports/league/standings") { c ->
        val data = c.server.data
        val league = data.league(c.int("league_id")) ?: fail(404, "No such league")
        val only = c.int("conference_id")
        obj("leagueId" to league.int("id"), "seasonId" to LocalDate.now().year, "seasonName" to "${LocalDate.now().year}",
            "shortName" to league.str("shortName"),
            "conferences" to league.arr("conferences").filter { only == null || it.int("id") == only }.map { conf ->
                val teams = data.teams.values.filter { it.int("conferenceId") == conf.int("id") }
                    .sortedWith(compareByDescending<JsonObject> { it.int("wins") }.thenBy { it.int("losses") })
                // model/Conference reads divisions as a list; the data file's conferences have none beyond their own.
                obj("id" to conf.int("id"), "name" to conf.str("name"), "shortName" to conf.str("shortName"),
                    "divisions" to (conf.getAsJsonArray("divisions") ?: emptyList<Any>()),
                    "teams" to teams.map { t ->
                        val rec = obj("wins" to t.int("wins"), "losses" to t.int("losses"), "ties" to t.int("ties"), "played" to (t.int("wins")!! + t.int("losses")!! + (t.int("ties") ?: 0)))
                        data.team(t.int("id")).apply { add("teamRecords", obj("league-standings" to rec, "regular-season-stats" to rec)) }
                    })
            })
    }
}

private fun playerJson(data: SportsData, p: JsonObject) = obj("id" to p.get("id").asLong, "firstName" to p.str("firstName"), "lastName" to p.str("lastName"),
    "name" to "${p.str("firstName")} ${p.str("lastName")}", "position" to p.str("position"), "playerNumber" to p.str("number"),
    "team" to data.team(p.int("teamId")))
