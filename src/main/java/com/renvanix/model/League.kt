/*
 * Models a sports league as deserialized with Gson and keeps a process-wide list of loaded
 * leagues. After Gson fills the constructor fields, deserializationPostProcess has to run to sort
 * conferences, tag recognised polls, stamp each one with this league's id and build conferenceIds.
 * Until it runs, conferenceIds is empty and both display flags are false. Display names, logo keys
 * and icons are worked out on each read, first by numeric id and then by shortName, with string
 * resources read through Util and abbreviation or name as the fallback. The companion's
 * loadLeagues fills the shared leagues list from cache or network, and leagueFor and hasLeague
 * search that list.
 */
package com.renvanix.model

import android.graphics.drawable.Drawable
import com.google.gson.annotations.SerializedName
import com.renvanix.R
import com.renvanix.api.ApiClient
import com.renvanix.api.response.LeagueResponse
import com.renvanix.persistence.sqlite.cache
import com.renvanix.ui.Commentable
import com.renvanix.util.Util
import java.util.LinkedList

/**
 * Gson binds the JSON keys sportName, cupLeague, displayConf and rankingBased to the renamed
 * properties; all other keys match the property names. conferences and polls are var because the
 * post-process step replaces them.
 */
data class League(
    val id: Int,
    val name: String = "",
    val shortName: String = "",
    @SerializedName("sportName") val sport: Sport,
    var conferences: List<Conference>? = null,
    var polls: List<Conference>? = null,
    @SerializedName("cupLeague") val isCupLeague: Boolean = false,
    @SerializedName("displayConf") val isDisplayConf: Boolean = false,
    val isPrimary: Boolean = false,
    val countryCode: String? = null,
    @SerializedName("rankingBased") val isRankingBased: Boolean = false
) : PostProcess, Commentable {

    /**
     * Holds the ids of the sorted conferences followed by the ids of the recognised AP and BCS
     * polls, in that order. It stays empty until deserializationPostProcess runs.
     */
    var conferenceIds: List<Int> = emptyList()
    /**
     * Only deserializationPostProcess sets these two flags, only to true, and only for NCAAB or
     * NCAAF leagues.
     */
    var isDisplaysConference: Boolean = false
        private set
    var isDisplaysPolls: Boolean = false
        private set

    /**
     * Order matters here. The all-division poll is appended before the poll pass, so the toSet
     * step also covers it. toSet collapses entries that Conference's equals treats as equal and
     * keeps first-seen order. Example: polls AP and Coaches plus the added All Div 1A give
     * conferenceIds = sorted conference ids, then the AP id. Coaches and All Div 1A stay in polls
     * but are not tagged.
     */
    override fun deserializationPostProcess() {
        if (isCollege()) {
            isDisplaysConference = true
            isDisplaysPolls = true
            // College leagues get an extra "all division" poll entry
            val allDivName = if (isNCAAF()) "All Div 1A" else "All Div 1"
            // Its parentLeagueId is set here because its shortName matches neither AP nor BCS, so
            // the poll pass below never stamps it.
            val allDiv = Conference(Conference.ALL_DIV_1_ID, allDivName, allDivName, true).apply {
                parentLeagueId = id
            }
            // The list is copied into a mutable one so that a null or read-only polls list from
            // Gson can take the extra entry.
            polls = (polls?.toMutableList() ?: mutableListOf()).apply { add(allDiv) }
        }

        // This local list shadows the property. Both passes add to it, and it is published only at
        // the end.
        val conferenceIds = LinkedList<Int>()

        // Sorting by shortName produces a new list. A null conferences stays null and adds no ids.
        conferences = conferences?.sortedBy { it.shortName }?.also { sortedConferences ->
            sortedConferences.forEach { conf ->
                conf.parentLeagueId = id
                conferenceIds.add(conf.id)
            }
        }

        // Only AP and BCS polls are kept as polls; others are skipped
        polls = polls?.toSet()?.toList()?.also { polls ->
            polls.forEach { poll ->
                when {
                    // A recognised poll has its shortName replaced by a localized label. The else
                    // branch returns only from this element's lambda, so unrecognised polls stay
                    // in the list with isPoll and parentLeagueId unchanged.
                    poll.shortName == "AP" -> poll.shortName = Util.string(R.string.aptop25_lbl)
                    // BCS matches any shortName that starts with BCS, or the spelled-out name
                    // exactly; both comparisons are case-sensitive.
                    poll.shortName.startsWith("BCS") || "Bowl Championship Series" == poll.shortName -> {
                        poll.shortName = Util.string(R.string.bcstop25_lbl)
                    }
                    else -> return@forEach
                }
                // Reached only for AP or BCS polls, so only those ids join conferenceIds.
                poll.isPoll = true
                poll.parentLeagueId = id
                conferenceIds.add(poll.id)
            }
        }

        this.conferenceIds = conferenceIds
    }

    /**
     * World Cup is detected through abbreviation, and its raw shortName is used. Every other
     * league uses displayMedium.
     */
    val nameForTicket: String
        get() = if (isWorldCup()) shortName else displayMedium

    val displayShort: String
        get() {
            // Labels are looked up by id first and by shortName only when no id matches, so an id
            // entry wins even if shortName would map elsewhere. Several ids share one label: 234,
            // 590, 592, 494 and 594 all give the league-cup label. Super Cup compares countryCode
            // upper-cased, so ita and ITA both match. Any other code, or null, gets the Spanish
            // label.
            val resId = when (id) {
                202 -> R.string.champions_short_lbl
                214 -> R.string.europa_short_lbl
                242 -> R.string.scoleaguecup_short_lbl
                212 -> R.string.italegapro1_short_lbl
                184 -> R.string.seriea_short_lbl
                244 -> R.string.itacoppaitalia_short_lbl
                200 -> R.string.itaserieb_short_lbl
                180 -> R.string.laliga_short_lbl
                186 -> R.string.brazilseriea_short_lbl
                170 -> R.string.ligamx_short_lbl
                166 -> R.string.bundesliga_short_lbl
                190 -> R.string.ger2bundesliga_short_lbl
                248 -> R.string.gerdfbpokal_short_lbl
                208 -> R.string.ger3liga_short_lbl
                172 -> R.string.ligue1_short_lbl
                234, 590, 592, 494, 594 -> R.string.engleaguecup_short_lbl
                236 -> R.string.engfootballtrophy_short_lbl
                162 -> R.string.worldcup_short_lbl
                176 -> R.string.epl_short_lbl
                218, 438 -> R.string.engleaguetwo_short_lbl
                210 -> R.string.engleagueone_short_lbl
                198 -> R.string.spasegunda_short_lbl
                182 -> R.string.argprimera_short_lbl
                7 -> R.string.mma_short_lbl
                else -> when (shortName) {
                    "MLS" -> R.string.mls_short_lbl
                    "MLB" -> R.string.mlb_short_lbl
                    "NBA" -> R.string.nba_short_lbl
                    "NHL" -> R.string.nhl_short_lbl
                    "NFL" -> R.string.nfl_short_lbl
                    "NCAAB" -> R.string.ncaab_short_lbl
                    "NCAAF" -> R.string.ncaaf_short_lbl
                    "Championship" -> R.string.engchampionship_short_lbl
                    "Super Cup" ->
                        when (countryCode?.uppercase()) {
                            "ITA" -> R.string.itasupercup_short_lbl
                            "DEU" -> R.string.gersupercup_short_lbl
                            else -> R.string.spasupercup_short_lbl
                        }

                    "League Cup" -> R.string.engleaguecup_short_lbl
                    "Premiership" -> R.string.scopremiership_short_lbl
                    else -> -1
                }
            }
            // -1 marks no match. Generated resource ids are positive, so any match passes the > 0
            // test. Example: an unlisted id with shortName UEFA Europa League shows Europa League
            // through abbreviation.
            return if (resId > 0) Util.string(resId) else abbreviation
        }

    val displayMedium: String
        get() {
            // Uses the same id-then-shortName scheme and Super Cup country split as displayShort,
            // with medium labels.
            val resId = when (id) {
                242 -> R.string.scoleaguecup_med_lbl
                176 -> R.string.epl_medium_lbl
                184 -> R.string.seriea_medium_lbl
                212 -> R.string.italegapro1_med_lbl
                244 -> R.string.itacoppaitalia_med_lbl
                172 -> R.string.ligue1_medium_lbl
                180 -> R.string.laliga_medium_lbl
                170 -> R.string.ligamx_medium_lbl
                162 -> R.string.worldcup_medium_lbl
                166 -> R.string.bundesliga_medium_lbl
                186 -> R.string.brazilseriea_medium_lbl
                218, 438 -> R.string.engleaguetwo_medium_lbl
                7 -> R.string.mma_short_lbl
                190 -> R.string.ger2bundesliga_med_lbl
                248 -> R.string.gerdfbpokal_med_lbl
                208 -> R.string.ger3liga_med_lbl
                210 -> R.string.engleagueone_medium_lbl
                198 -> R.string.spasegunda_med_lbl
                236 -> R.string.engfootballtrophy_med_lbl
                214 -> R.string.europa_medium_lbl
                202 -> R.string.champions_medium_lbl
                182 -> R.string.argprimera_medium_lbl
                200 -> R.string.itaserieb_medium_lbl
                590, 592, 494, 234, 594 -> R.string.engleaguecup_med_lbl
                else -> when (shortName) {
                    "MLS" -> R.string.mls_medium_lbl
                    "MLB" -> R.string.mlb_medium_lbl
                    "NBA" -> R.string.nba_medium_lbl
                    "NHL" -> R.string.nhl_medium_lbl
                    "NFL" -> R.string.nfl_medium_lbl
                    "NCAAB" -> R.string.ncaab_medium_lbl
                    "NCAAF" -> R.string.ncaaf_medium_lbl
                    "Championship" -> R.string.engchampionship_med_lbl
                    "Super Cup" ->
                        when (countryCode?.uppercase()) {
                            "ITA" -> R.string.itasupercup_med_lbl
                            "DEU" -> R.string.gersupercup_med_lbl
                            else -> R.string.spasupercup_med_lbl
                        }

                    "League Cup" -> R.string.engleaguecup_med_lbl
                    "Premiership" -> R.string.scopremiership_med_lbl
                    else -> -1
                }
            }
            // Falls back to abbreviation in the same way as displayShort.
            return if (resId > 0) Util.string(resId) else abbreviation
        }

    val displayLong: String
        get() {
            // Uses the same lookup order as the shorter forms, with long labels.
            val resId = when (id) {
                162 -> R.string.worldcup_long_lbl
                176 -> R.string.epl_long_lbl
                218, 438 -> R.string.engleaguetwo_long_lbl
                184 -> R.string.seriea_long_lbl
                212 -> R.string.italegapro1_long_lbl
                172 -> R.string.ligue1_long_lbl
                244 -> R.string.itacoppaitalia_long_lbl
                170 -> R.string.ligamx_long_lbl
                180 -> R.string.laliga_long_lbl
                186 -> R.string.brazilseriea_long_lbl
                242 -> R.string.scoleaguecup_long_lbl
                166 -> R.string.bundesliga_long_lbl
                236 -> R.string.engfootballtrophy_long_lbl
                190 -> R.string.ger2bundesliga_long_lbl
                248 -> R.string.gerdfbpokal_long_lbl
                208 -> R.string.ger3liga_long_lbl
                198 -> R.string.spasegunda_long_lbl
                200 -> R.string.itaserieb_long_lbl
                202 -> R.string.champions_long_lbl
                214 -> R.string.europa_long_lbl
                210 -> R.string.engleagueone_long_lbl
                182 -> R.string.argprimera_long_lbl
                234, 590, 592, 494, 594 -> R.string.engleaguecup_long_lbl
                else -> when (shortName) {
                    "MLS" -> R.string.mls_long_lbl
                    "MLB" -> R.string.mlb_long_lbl
                    "NBA" -> R.string.nba_long_lbl
                    "NHL" -> R.string.nhl_long_lbl
                    "NFL" -> R.string.nfl_long_lbl
                    "NCAAB" -> R.string.ncaab_long_lbl
                    "NCAAF" -> R.string.ncaaf_long_lbl
                    "Championship" -> R.string.engchampionship_long_lbl
                    "Super Cup" ->
                        when (countryCode?.uppercase()) {
                            "ITA" -> R.string.itasupercup_long_lbl
                            "DEU" -> R.string.gersupercup_long_lbl
                            else -> R.string.spasupercup_long_lbl
                        }

                    "League Cup" -> R.string.engleaguecup_long_lbl
                    "Premiership" -> R.string.scopremiership_long_lbl
                    else -> -1
                }
            }
            // Unlike the shorter forms, the long label falls back to the full name rather than
            // abbreviation.
            return if (resId > 0) Util.string(resId) else name
        }

    /**
     * MLS is a soccer league, but a case-insensitive compare keeps it out of the soccer table. It
     * falls through to the last branch and yields mls.
     */
    val logoPath: String
        get() = if (isSoccer() &&
            "MLS".lowercase() != shortName.lowercase()
        ) {
            // Unlisted soccer shortNames share the global key. Both Primera División and La Liga
            // map to laliga.
            when (shortName) {
                "Premier League" -> "epl"
                "Primera División" -> "laliga"
                "La Liga" -> "laliga"
                "Bundesliga" -> "bundesliga"
                "Ligue 1" -> "ligue1"
                "Serie A" -> "seriea"
                "EPL" -> "epl"
                "Liga MX" -> "ligamx"
                "UEFA Europa League" -> "uefa"
                "World Cup" -> "worldcup"
                else -> "global"
            }
        } else if (isCollege()) {
            "ncaa"
        } else {
            // Example: NBA gives nba. NCAAB never reaches this branch because college leagues are
            // caught above.
            shortName.lowercase()
        }

    /**
     * Maps a few known shortNames to their common name, for example Premier League to EPL. Any
     * other shortName is returned unchanged.
     */
    val abbreviation: String
        get() = when (shortName) {
            "Premier League" -> "EPL"
            "Primera División" -> "La Liga"
            "Arg-Pri" -> "Primera División"
            "Sco-LCup" -> "League Cup"
            "UEFA Champions League" -> "Champions League"
            "UEFA Europa League" -> "Europa League"
            else -> shortName
        }

    /**
     * The four icon getters share drawableResource and differ only in the style that
     * Util.styledDrawableIcon applies.
     */
    fun getIconDark(): Drawable =
        Util.styledDrawableIcon(drawableResource(), R.style.iconDark)

    fun getIconLight(): Drawable =
        Util.styledDrawableIcon(drawableResource(), R.style.iconLight)

    fun getIconBlue(): Drawable =
        Util.styledDrawableIcon(drawableResource(), R.style.iconBlue)

    fun getIconGrey(): Drawable =
        iconGrey()

    private fun iconGrey(): Drawable =
        Util.styledDrawableIcon(drawableResource(), R.style.iconGrey)

    /**
     * Checks run in order, with the league shortName tests before the sport tests. An NCAAB league
     * therefore gets the college basketball icon rather than the basketball icon, and unmatched
     * sports get the all-sports icon.
     */
    private fun drawableResource(): Int =
        when {
            isMLB() -> R.drawable.ic_baseball
            isNBA() -> R.drawable.ic_basketball
            isNFL() -> R.drawable.ic_football
            isNHL() -> R.drawable.ic_hockey
            isNCAAB() -> R.drawable.ic_college_basketball
            isNCAAF() -> R.drawable.ic_college_football
            isSoccer() -> R.drawable.ic_soccer
            isFight() -> R.drawable.ic_mma
            else -> R.drawable.ic_allsports
        }

    /**
     * The league tests compare shortName ignoring case, while the sport tests below compare the
     * deserialized Sport value.
     */
    fun isNHL(): Boolean =
        "NHL".equals(shortName, ignoreCase = true)

    fun isNFL(): Boolean =
        "NFL".equals(shortName, ignoreCase = true)

    fun isNBA(): Boolean =
        "NBA".equals(shortName, ignoreCase = true)

    fun isMLB(): Boolean =
        "MLB".equals(shortName, ignoreCase = true)

    fun isNCAAB(): Boolean =
        "NCAAB".equals(shortName, ignoreCase = true)

    fun isNCAAF(): Boolean =
        "NCAAF".equals(shortName, ignoreCase = true)

    fun isUFC(): Boolean =
        "UFC".equals(shortName, ignoreCase = true)

    fun isHockey(): Boolean =
        sport == Sport.hockey

    fun isBaseball(): Boolean =
        sport == Sport.baseball

    fun isBasketball(): Boolean =
        sport == Sport.basketball

    fun isFootball(): Boolean =
        sport == Sport.football

    fun isSoccer(): Boolean =
        sport == Sport.soccer

    fun isFight(): Boolean =
        sport == Sport.boxing

    /**
     * College status depends only on shortName. It drives the extra poll entry, the display flags,
     * the ncaa logo key and the two-period basketball count.
     */
    fun isCollege(): Boolean =
        isNCAAB() || isNCAAF()

    val hasRetroLogos: Boolean
        get() = isMLB() || isNFL() || isNHL() || isNBA()

    /**
     * True only for soccer leagues whose rankingBased flag is set.
     */
    fun isNonPlayoffSoccerLeague(): Boolean =
        isSoccer() && isRankingBased

    /**
     * Any soccer league without the cupLeague flag counts.
     */
    fun isStandardSoccerLeagueOrWorldCup(): Boolean =
        isSoccer() && !isCupLeague

    /**
     * Goes through abbreviation, so a shortName of World Cup or any shortName starting with WC
     * qualifies.
     */
    fun isInternationalSoccerLeague(): Boolean =
        "World Cup" == abbreviation ||
                abbreviation.startsWith("WC")

    /**
     * Stricter than isInternationalSoccerLeague: a WC-prefixed shortName alone does not count.
     */
    fun isWorldCup(): Boolean =
        "World Cup" == abbreviation

    /**
     * Basketball splits by college status: NCAAB gives 2 and NBA gives 4. A sport not listed here,
     * such as boxing, also gets 4.
     */
    val standardPeriods: Int
        get() = when (sport) {
            Sport.football -> 4
            Sport.basketball -> {
                if (isCollege()) {
                    2
                } else {
                    4
                }
            }

            Sport.hockey -> 3
            Sport.soccer -> 2
            Sport.baseball -> 9
            else -> 4
        }

    /**
     * The count is chosen from shortName. Every other league, college and soccer included, gets 0.
     */
    fun getPlayoffRows(): Int {
        if (isNBA() || isNHL()) {
            return 8
        } else if (isNFL()) {
            return 6
        } else if (isMLB()) {
            return 5
        }
        return 0
    }

    companion object {
        const val MLB = "MLB"
        const val NFL = "NFL"
        const val NHL = "NHL"
        const val NBA = "NBA"
        const val NCAAF = "NCAAF"
        const val NCAAB = "NCAAB"

        const val SERIE_A = "Serie A"
        const val BUNDESLIGA = "Bundesliga"
        const val LIGUE_1 = "Ligue 1"
        const val LIGA_MX = "Liga MX"
        const val LA_LIGA = "La Liga"
        const val MLS = "MLS"
        const val EPL = "EPL"

        const val UFC = "UFC"

        const val WORLD_CUP = "World Cup"
        const val EUROPA_LEAGUE = "Europa League"
        const val CHAMPIONS_LEAGUE = "Champions League"

        const val BRASILEIRAO = "Brasileirão"
        const val CHAMPIONSHIP = "Championship"
        const val FA_CUP = "FA Cup"

        /**
         * Numeric league ids; NFL_ID, NBA_ID and NCAAF_ID feed the fallback list in
         * getAvailableTrends.
         */
        const val NFL_ID = 2
        const val NBA_ID = 3
        const val MLB_ID = 1
        const val NCAAF_ID = 4
        const val NCAAB_ID = 5

        const val MMA_ID = 7

        /**
         * A shared, process-wide list that loadLeagues replaces as a whole. Lookups return null or
         * false until it is loaded.
         */
        var leagues: List<League> = emptyList()

        /**
         * Filled only by loadAvailableLeaguesTrends, with league ids taken from the trends
         * response.
         */
        private var betTrendLeagues: List<Int> = emptyList()

        // Falls back to a fixed set of league ids until trends are loaded
        val getAvailableTrends: List<Int>
            get() = if (betTrendLeagues.isEmpty()) {
                listOf(
                    NFL_ID,
                    NBA_ID,
                    NCAAF_ID,
                    6
                )
            } else {
                betTrendLeagues
            }

        @JvmStatic
        fun leagueFor(leagueId: Int) =
            leagues.find { it.id == leagueId }

        /**
         * Matches shortName exactly and case-sensitively, unlike the is... checks.
         */
        fun leagueFor(shortName: String) =
            leagues.find { it.shortName == shortName }

        fun hasLeague(leagueId: Int) =
            leagueFor(leagueId) != null

        /**
         * Unless forceReload is set, a cached response with a non-null leagues list is used and
         * the network is skipped. Otherwise the API body is cached and published. When the body or
         * its leagues is null, the method returns false and leaves leagues as it was.
         */
        suspend fun loadLeagues(forceReload: Boolean = false): Boolean {
            if (!forceReload) {
                val cachedResponse = LeagueResponse.fromCache()
                if (cachedResponse?.leagues != null) {
                    leagues = cachedResponse.leagues!!
                    return true
                }
            }

            val response = ApiClient.leagueList().body()
            return if (response?.leagues != null) {
                // The response is cached before being published, so the next non-forced load can
                // be served from the cache.
                response.cache()
                leagues = response.leagues!!
                true
            } else {
                false
            }
        }

        /**
         * A missing body or trends list keeps the previous ids, so getAvailableTrends may keep
         * returning the fixed fallback.
         */
        suspend fun loadAvailableLeaguesTrends() {
            val response = ApiClient.betTrendLeagues().body()

            if (response?.trends != null) {
                // Stores only the league_id of each trend entry. An empty trends list also leaves
                // the getter on the fallback.
                betTrendLeagues = response.trends.map { it.league_id }
            }
        }
    }
}
