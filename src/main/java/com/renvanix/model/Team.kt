/*
 * Holds a team or fighter built from JSON (Gson field names) and works out display strings from
 * it: names, win-loss records, logo and venue image URLs, colours and stadium flags. The league is
 * looked up from leagueId on every read, and nearly every other property goes through it, so a
 * leagueId with no matching league makes every is-check false and gives fallback output. Record
 * strings come from the records list, where recordFor picks an entry by key and one of three
 * formatters joins its numbers. Two teams are equal when they have the same class and id.
 */
package com.renvanix.model

import android.graphics.Color

import com.google.gson.annotations.SerializedName
import com.renvanix.extensions.lowercased
import com.renvanix.ui.global.Followable
import com.renvanix.util.CountryUtil

import java.io.Serializable

import timber.log.Timber

open class Team(
        val id: Int = 0,
        val leagueId: Int = 0,
        val name: String = "",
        val firstName: String = "",
        val teamName: String = "",
        val shortName: String = "",
        val records: List<Record> = emptyList(),
        val rank: Int? = null,
        @SerializedName("tht") val twitterHashTag: String? = null,
        private val netStars: Map<String, String>? = null,
        val teamAttributes: TeamAttributes? = null,
        @SerializedName("teamCountryCode") val countryCode: String? = null
) : Followable, Serializable {

    /**
     * An inner class keeps a reference to its enclosing Team, so it can only be built from a Team
     * instance and is serialized along with it.
     */
    inner class TeamAttributes(
            val height: String? = null,
            val weight: String? = null,
            val reach: String? = null
    ) : Serializable

    /**
     * This is computed from leagueId and shortName each time it is read, like the getters below.
     */
    val venueUrl: String? get() = if (isBaseball) {
        "https://static.scoresapp.example/venues/mlb/${shortName.lowercased}.jpg"
    } else if (isNFL) {
        "https://static.scoresapp.example/venues/nfl/${shortName.lowercased}.jpg"
    } else null

    /**
     * This is recomputed on each access and is null when no league matches leagueId.
     */
    val league: League? get() = League.leagueFor(leagueId)
    override val followType: String = "team"
    /**
     * The Int id is widened to Long for the Followable contract.
     */
    override val followId: Long get() = id.toLong()
    /**
     * Fight leagues split firstName at the first comma; for other leagues, a full name found in
     * nameExceptionMap gets its short form, trailing space included, and any other name falls back
     * to firstName. Example: "Smith, John" has its comma at 5 and length 11 >= 8, so the result is
     * "J. Smith". "Smith," is too short and gives "Smith", and a name with no comma is returned as
     * it is.
     */
    val displayName: String
        get() {
            league?.let {
                if (it.isFight()) {
                    // Fighter names come as "Last, First" and are shown as "F. Last"
                    val i = firstName.indexOf(",")
                    if (i != -1) {
                        if (firstName.length >= i + 3) {
                            return "${firstName.substring(i + 2, i + 3)}. ${firstName.substring(0, i)}"
                        } else {
                            return firstName.substring(0, i)
                        }
                    } else {
                        return firstName
                    }
                }
            }
            return nameExceptionMap[name] ?: firstName
        }
    /**
     * Fighters use their formatted name, and every other team uses its short code.
     */
    val detailsTableName: String get() = if (league?.isFight() == true) displayName else shortName

    val isFootball: Boolean get() = league?.isFootball() == true
    val isNFL: Boolean get() = league?.isNFL() == true
    val isBaseball: Boolean get() = league?.isBaseball() == true
    val isHockey: Boolean get() = league?.isHockey() == true
    val isFight: Boolean get() = league?.isFight() == true
    val isSoccer: Boolean get() = league?.isSoccer() == true
    /**
     * A null rank counts as 0, so an unranked team is not ranked.
     */
    val isRanked: Boolean get() = (rank ?: 0) > 0
    val isTop25: Boolean get() = (rank ?: 0) < 26

    /**
     * Keys are compared by reference (===), and the first matching record wins.
     */
    private fun recordFor(key: RecordKey): Record? {
        for (record in records) {
            if (record.type === key) return record
        }
        return null
    }

    /**
     * Soccer puts draws in the middle (W-D-L): wins 10, losses 3, ties 5 gives "10-5-3". Otherwise
     * a third number appears when it is above zero, and always for hockey, so a hockey team at 10
     * wins, 3 losses, 0 OTL reads "10-3-0".
     */
    protected fun teamRecordFor(wins: Int, losses: Int, tiesOrOTL: Int): String {
        if (isSoccer) {
            return "$wins-$tiesOrOTL-$losses"
        }
        if (tiesOrOTL > 0 || isHockey) {
            return "$wins-$losses-$tiesOrOTL"
        }
        return "$wins-$losses"
    }

    /**
     * This returns "" when no record has the key, which lets record fall back to summing home and
     * away. The third number depends on ties for soccer and for the choice to show it, but comes
     * from tiesOrOTL(isHockey) when it is shown outside soccer.
     */
    private fun teamRecordFor(key: RecordKey): String {
        recordFor(key)?.let {
            if (isSoccer) {
                return "${it.wins}-${it.ties}-${it.losses}"
            }
            if (it.ties > 0 || isHockey) {
                return "${it.wins}-${it.losses}-${it.tiesOrOTL(isHockey)}"
            }
            return "${it.wins}-${it.losses}"
        }
        return ""
    }

    /**
     * Betting records skip the sport-specific rules and add a third number only when ties are
     * above zero, for example "7-5-1" or "7-5".
     */
    private fun bettingRecordFor(key: RecordKey): String {
        val r = recordFor(key) ?: return ""
        return if (r.ties > 0) "${r.wins}-${r.losses}-${r.ties}" else "${r.wins}-${r.losses}"
    }

    /**
     * The straight-up record is used when it exists. Otherwise home and away are added together:
     * home 5-2 plus away 3-4 with no ties gives "8-6". If either half is missing, the result is
     * "".
     */
    open val record: String get() {
        val straightUp = teamRecordFor(RecordKey.straight_up)
        if (straightUp.isNotBlank()) return straightUp

        val home = recordFor(RecordKey.home)
        val away = recordFor(RecordKey.away)
        if (home != null && away != null) {
            return teamRecordFor(
                    home.wins + away.wins,
                    home.losses + away.losses,
                    home.tiesOrOTL(isHockey) + away.tiesOrOTL(isHockey)
            )
        }
        return ""
    }

    /**
     * These are open so subclasses can supply their own split records.
     */
    open val awayRecord: String get() = teamRecordFor(RecordKey.away)
    open val homeRecord: String get() = teamRecordFor(RecordKey.home)
    open val last10Record: String get() = teamRecordFor(RecordKey.l10)
    open val last6Record: String get() = teamRecordFor(RecordKey.l6)
    open val last5Record: String get() = teamRecordFor(RecordKey.l5)
    val atsRecord: String get() = bettingRecordFor(RecordKey.ats_full)
    val OURecord: String get() = bettingRecordFor(RecordKey.ou_full)
    val logoUrl: String?
        get() = Companion.logoUrl(league, shortName, countryCode)

    /**
     * A star is added to the stored value, so "4" becomes "4☆". A null map or missing key gives
     * "".
     */
    fun getNetStars(key: String): String = netStars?.get(key)?.let { "$it☆" } ?: ""

    /**
     * When TeamColor has no entry for this team, a fixed grey is used.
     */
    val primaryColor: Int
        get() = TeamColor.getTeamColor(this)?.primaryColor ?: Color.parseColor("#aaaaaa")

    val hasDomeStadium: Boolean
        get() = isBaseball && "TB" == shortName

    val hasRetractableStadium: Boolean
        get() = if (isBaseball) {
            // The list is rebuilt on every read, and only baseball short codes are checked against
            // it.
            val retractableRoofTeams = listOf("MIL", "HOU", "TOR", "MIA", "ARI", "SEA")
            retractableRoofTeams.contains(shortName)
        } else false

    val MLBParkUrl: String
        get() = "https://app.scoresapp.example/_mlb_parks/${shortName.lowercased}.png"

    /**
     * Only the runtime class and id are compared, so a subclass instance never equals a plain Team
     * with the same id, and names and records play no part.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (javaClass != other?.javaClass) return false

        other as Team

        if (id != other.id) return false

        return true
    }

    /**
     * This stays consistent with equals, since both depend only on id.
     */
    override fun hashCode(): Int {
        return id
    }

    companion object {
        private const val TAG = "Team"

        /**
         * A null league gives null. Fighters get a country flag: the code "eng" is sent to the gbr
         * image before any ISO lookup, other codes are turned into two-letter ISO codes by
         * CountryUtil, and an unknown code logs a warning and returns null. Other leagues build
         * the path from the league's logoPath, or "global" when it has none, used both as the
         * folder and as the file prefix, joined with the lowercased short name.
         */
        fun logoUrl(league: League?, teamShortName: String, countryCode: String? = null): String? {
            league?.let {
                if (it.isFight()) {
                    // This inner it is the lowercased country code and hides the league it.
                    countryCode?.lowercased?.let {
                        if (it == "eng") return "http://static.scoresapp.example/countries/gbr.png"
                    }
                    val iso2Code = CountryUtil.iso2Code(countryCode)
                    return if (iso2Code != null) {
                        "http://static.scoresapp.example/countries/${iso2Code.toLowerCase()}.png"
                    } else {
                        Timber.w("logoUrl not found for: $teamShortName (${countryCode?.lowercased})")
                        null
                    }
                } else {
                    val leaguePath = league.logoPath ?: "global"
                    return "http://static.scoresapp.example/l/regular/$leaguePath/${leaguePath}_${teamShortName.lowercased}@2x.png"
                }
            } ?: return null
        }

        /**
         * Keys are matched exactly, case included, against name and not firstName. Many teams
         * appear twice, once as a clean name and once as a doubled or truncated variant, so both
         * forms map to the same short label. Each value is copied into displayName unchanged,
         * including its trailing space.
         */
        private val nameExceptionMap = mapOf(
                Pair("Los Angeles Lakers", "LA Lakers "),
                Pair("Los Angeles Clippers", "LA Clippers "),
                Pair("New York Giants", "NY Giants "),
                Pair("New York Jets", "NY Jets "),
                Pair("New York Mets", "NY Mets "),
                Pair("New York Yankees", "NY Yankees "),
                Pair("Los Angeles Dodgers", "LA Dodgers "),
                Pair("Los Angeles Angels", "LA Angels "),
                Pair("Chicago White Sox", "Chi White Sox "),
                Pair("Chicago Cubs", "Chicago Cubs "),
                Pair("New York Rangers", "NY Rangers "),
                Pair("New York Islanders", "NY Islanders "),
                Pair("Louisiana GameListState Tigers", "LSU "),
                Pair("Texas Christian Horned Frogs", "TCU "),
                Pair("Southern California Trojans", "USC "),
                Pair("Miami Hurricanes", "Miami (FL) "),
                Pair("Miami-Florida Hurricanes", "Miami (FL) "),
                Pair("Central Florida Knights", "UCF (FL) "),
                Pair("South Florida Bulls", "USF (FL) "),
                Pair("North Carolina GameListState Wolfpack", "NC GameListState "),
                Pair("N.C. GameListState Wolfpack", "NC GameListState "),
                Pair("North Carolina Central Eagles", "NC Central "),
                Pair("Alabama-Birmingham Blazers", "UAB "),
                Pair("Southern Miss Golden Eagles", "Southern Miss. "),
                Pair("Southern Mississippi Golden Eagles", "Southern Miss. "),
                Pair("Florida International Golden Panthers", "Florida Intl. "),
                Pair("Southern Methodist Mustangs", "SMU "),
                Pair("Manchester United Manchester Unit", "Man United "),
                Pair("Manchester United", "Man United "),
                Pair("Newcastle United Newcastle Unite", "Newcastle "),
                Pair("Newcastle United", "Newcastle "),
                Pair("Tottenham Hotspur Tottenham Hotsp", "Tottenham "),
                Pair("Tottenham Hotspur", "Tottenham "),
                Pair("Manchester City Manchester City", "Man City "),
                Pair("Manchester City", "Man City "),
                Pair("Norwich City Norwich City", "Norwich "),
                Pair("Norwich City", "Norwich "),
                Pair("West Bromwich Albion West Bromwich A", "West Brom "),
                Pair("West Bromwich Albion", "West Brom "),
                Pair("West Ham United West Ham United", "West Ham "),
                Pair("West Ham United", "West Ham "),
                Pair("Stoke City Stoke City", "Stoke "),
                Pair("Stoke City", "Stoke "),
                Pair("Cardiff City Cardiff City", "Cardiff "),
                Pair("Cardiff City", "Cardiff "),
                Pair("Hull City Hull City", "Hull "),
                Pair("Hull City", "Hull "),
                Pair("Swansea City Swansea City", "Swansea "),
                Pair("Swansea City", "Swansea "),
                Pair("Internazionale Internazionale", "Inter Milan "),
                Pair("Internazionale", "Inter Milan "),
                Pair("Hellas Verona Hellas Verona", "Verona "),
                Pair("Hellas Verona", "Verona "),
                Pair("Athletic Club Athletic Club", "Athletic Bilbao "),
                Pair("Athletic Club", "Athletic Bilbao "),
                Pair("Celta de Vigo Celta de Vigo", "Celta Vigo "),
                Pair("Celta de Vigo", "Celta Vigo "),
                Pair("Olympique Lyonnais Olympique Lyonn", "Lyon "),
                Pair("Olympique Lyonnais", "Lyon "),
                Pair("Olympique Marseille Olympique Marse", "Marseille "),
                Pair("Olympique Marseille", "Marseille")
        )
    }
}
