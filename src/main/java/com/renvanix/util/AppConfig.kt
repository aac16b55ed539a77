/*
 * Reads feature flags and league choices from Firebase Remote Config, with defaults that depend on
 * the current month and are registered when the object is first used. Until fetch() succeeds and
 * activates new values, the getters return these defaults or the last activated values. The league
 * getters match configured names to League.leagues by short name or full name, ignoring case.
 * Whether logos show also depends on the account setting in Session.
 */
package com.renvanix.util

import com.google.firebase.remoteconfig.FirebaseRemoteConfig
import com.renvanix.model.League
import com.renvanix.model.Session
import org.joda.time.LocalDate
import timber.log.Timber
import java.util.Locale

object AppConfig {

    /**
     * The getter calls getInstance() on each access instead of holding one reference.
     */
    private val remoteConfig: FirebaseRemoteConfig
        get() = FirebaseRemoteConfig.getInstance()

    private const val TAG = "AppConfig"

    private const val KEY_SHOW_LOGOS = "show_logos"
    private const val KEY_SHOW_MLB_LOGOS = "show_mlb_logos"
    private const val KEY_SHOW_ADS = "show_ads"
    private const val KEY_DEFAULT_LEAGUE = "league_default"
    private const val KEY_LEAGUE_ORDER = "league_order"
    private const val KEY_NFL_ADVANCED_STATS = "advanced_stats_nfl"
    private const val KEY_ANDROID_UPGRADE_VERSION = "android_upgrade_version"
    private const val EDGE_ALERT_INTERVAL_MINUTES = "edge_alert_interval_minutes"

    init {
        // The defaults are evaluated once, at object initialization, so the month-based values
        // reflect the date AppConfig is first used, not later dates.
        remoteConfig.setDefaults(mapOf(
                KEY_SHOW_MLB_LOGOS to false,
                KEY_SHOW_LOGOS to true,
                KEY_SHOW_ADS to false,
                KEY_DEFAULT_LEAGUE to DEFAULT_LEAGUE,
                KEY_LEAGUE_ORDER to DEFAULT_LEAGUE_ORDER,
                KEY_NFL_ADVANCED_STATS to true,
                KEY_ANDROID_UPGRADE_VERSION to 0,
                EDGE_ALERT_INTERVAL_MINUTES to 240
        ))
    }


    @JvmStatic
    fun fetch() {
        remoteConfig.fetch().addOnCompleteListener { task ->
            if (task.isSuccessful) {
                // New values are activated only after a successful fetch; a failure logs and
                // leaves the current values in place.
                remoteConfig.activateFetched()
            } else {
                Timber.w("remote config fetch failed")
            }
        }
    }

    @JvmStatic
    fun showLogos(leagueId: Int): Boolean {

        if (Session.account.logosEnabled) {
            // League id 1 reads its own flag, whose default is false, while every other league
            // uses the general flag, whose default is true.
            val key = if (leagueId == 1) KEY_SHOW_MLB_LOGOS else KEY_SHOW_LOGOS
            return remoteConfig.getBoolean(key)
        } else {
            return false
        }
    }

    val showNFLAdvancedStats: Boolean
        get() = remoteConfig.getBoolean(KEY_NFL_ADVANCED_STATS)


    private val defaultLeagueName: String
        get() = remoteConfig.getString(KEY_DEFAULT_LEAGUE).trim().lowercase(Locale.getDefault())


    private val orderedLeagueNames: List<String>
        get() = remoteConfig.getString(KEY_LEAGUE_ORDER)
                .split(",")
                .map { it.trim().lowercase(Locale.getDefault()) }


    @JvmStatic
    val defaultLeague: League?
        get() {
            val defaultName: String = defaultLeagueName
            Timber.d("defaultName $defaultName")
            // For each league the short name is checked before the full name, and the first match
            // in list order wins. With no match the first league is returned, or null when the
            // list is empty.
            for (league in League.leagues) {
                val name = league.shortName.lowercase(Locale.getDefault())
                if (name == defaultName) return league
                if (league.name.lowercase(Locale.getDefault()) == defaultName) return league
            }
            return League.leagues.firstOrNull()
        }

    @JvmStatic
    val leaguesOrdered: List<League>
        get() {
            val orderedNames: List<String> = orderedLeagueNames

            // Leagues missing from the configured order sort last, then by name
            val comparator: Comparator<League> = compareBy(
                {
                    val shortIndex = orderedNames.indexOf(it.shortName.lowercase(Locale.getDefault()))
                    // With the order "NBA,NCAAB,NHL", a league whose short name lowercases to
                    // "nhl" gets key 2. Because indexOf finds the first occurrence, a repeated
                    // name ranks by its earliest position.
                    val index = if (shortIndex != -1) shortIndex
                                else orderedNames.indexOf(it.name.lowercase(Locale.getDefault()))
                    if (index == -1) 999 else index
                },
                { it.name }
            )

            return League.leagues.sortedWith(comparator)
        }

    val androidUpgradeVersion: Int
        get() = remoteConfig.getLong(KEY_ANDROID_UPGRADE_VERSION).toInt()

    val edgeAlertInterval: Int
        get() = remoteConfig.getLong(EDGE_ALERT_INTERVAL_MINUTES).toInt()
    
    private val DEFAULT_LEAGUE : String
    get() {
        // July and August fall through to the else branch and give MLB.
        val month = LocalDate.now().monthOfYear
        return when (month) {
            9,10,11,12,1 -> "NFL"
            2,3,4,5,6 -> "NBA"
            else -> "MLB"
        }
    }

    private val DEFAULT_LEAGUE_ORDER : String
        get() {
            val month = LocalDate.now().monthOfYear
            return when (month) {
                // NCAAF appears twice here; ordering uses only its first position, 1.
                9,10 -> "NFL,NCAAF,MLB,NBA,NHL,NCAAF,NCAAB,Premier League,MLS"
                2,3,4 -> "NBA,NCAAB,NHL,MLB,Premier League,MLS,NFL,NCAAF"
                5,6 -> "NBA,MLB,NHL,Premier League,MLS,NFL,NCAAF,NCAAB"
                1,11,12 -> "NFL,NCAAF,NBA,NCAAB,NHL,Premier League,MLS,MLB"
                else -> "MLB,MLS,NFL,NCAAF,NBA,NHL,Premier League,NCAAB"
            }
        }
}
