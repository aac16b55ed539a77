/*
 * Defines the push notification types a user can toggle, each with a fixed key string. Game, odds
 * and social entries take localized labels from string resources. The seven sport entries use
 * their own names as labels and are the only entries with icons. The companion lists group the
 * entries into sections and name the ones on by default. ChangeListener reports a toggle of one
 * entry.
 */
package com.renvanix.global

import android.graphics.drawable.Drawable
import com.renvanix.R
import com.renvanix.model.Game
import com.renvanix.util.Util

enum class PushNotification(val key: String) {
    GameWillStart("gameStart_willstart"),
    GameStart("gameStart_start"),
    GameScore("gameScore_score"),
    GamePeriod("gameScore_period"),
    GameFinal("gameScore_final"),
    RedCard("gameSoccerEvent_redCard"),
    PicksScored("gamePicks_scored"),
    InjuryUpdate("gameInjury_update"),
    OddsFirstRelease("gameOdds_firstRelease"),
    OddsSecondHalf("gameOdds_secondHalf"),
    OddsScopeRelease("gameOdds_scopeRelease"),
    OddsChange("gameOdds_change"),
    Follow("follow"),
    DiscussionLike("discussion_like"),
    NFL("NFL"),
    NCAAF("NCAAF"),
    NBA("NBA"),
    NCAAB("NCAAB"),
    MLB("MLB"),
    NHL("NHL"),
    Soccer("Soccer");

    /**
     * Callers receive the changed entry and whether it is now enabled.
     */
    interface ChangeListener {
        fun onPushNotificationChanged(notification: PushNotification, enabled: Boolean)
    }

    /**
     * The when has no else branch, so a new entry must get a label here or the enum stops
     * compiling.
     */
    fun getLabel(): String = when (this) {
        GameWillStart -> Util.string(R.string.pregame_lbl)
        GameStart -> Util.string(R.string.gamestart_lbl)
        GameScore -> Util.string(R.string.scorechange_lbl)
        GamePeriod -> Util.string(R.string.periodend_lbl)
        GameFinal -> Util.string(R.string.gameend_lbl)
        RedCard -> Util.string(R.string.redcards_lbl)
        PicksScored -> Util.string(R.string.pickresults_lbl)
        InjuryUpdate -> Util.string(R.string.injuryupdates_lbl)
        OddsFirstRelease -> Util.string(R.string.gamelinerelease_lbl)
        OddsSecondHalf -> Util.string(R.string._2hlinerelease_lbl)
        OddsScopeRelease -> Util.string(R.string.anylinerelease_lbl)
        OddsChange -> Util.string(R.string.anylinechange_lbl)
        Follow -> Util.string(R.string.newfollowers_lbl)
        DiscussionLike -> Util.string(R.string.likeanddislikes_lbl)
        NFL -> "NFL"
        NCAAF -> "NCAAF"
        NBA -> "NBA"
        NCAAB -> "NCAAB"
        MLB -> "MLB"
        NHL -> "NHL"
        Soccer -> "Soccer"
    }

    /**
     * Only four labels change for fighting games: e.g. GameWillStart gives "Pre-Fight", while
     * GameScore falls through to getLabel.
     */
    fun labelFor(game: Game): String {
        if (game.isFighting) {
            return when (this) {
                GameWillStart -> "Pre-Fight"
                GameStart -> "Fight Start"
                GameFinal -> "Fight End"
                OddsFirstRelease -> "Fight Line Release"
                else -> getLabel()
            }
        }
        return getLabel()
    }

    /**
     * Sport entries get a light-styled icon; every other entry, and any entry added later, gets
     * null through the else branch.
     */
    fun getIcon(): Drawable? = when (this) {
        NFL -> Util.styledDrawableIcon(R.drawable.ic_football, R.style.iconLight)
        NCAAF -> Util.styledDrawableIcon(R.drawable.ic_college_football, R.style.iconLight)
        NBA -> Util.styledDrawableIcon(R.drawable.ic_basketball, R.style.iconLight)
        NCAAB -> Util.styledDrawableIcon(R.drawable.ic_college_basketball, R.style.iconLight)
        MLB -> Util.styledDrawableIcon(R.drawable.ic_baseball, R.style.iconLight)
        NHL -> Util.styledDrawableIcon(R.drawable.ic_hockey, R.style.iconLight)
        Soccer -> Util.styledDrawableIcon(R.drawable.ic_soccer, R.style.iconLight)
        else -> null
    }

    companion object {
        /**
         * Nine entries are on by default; GameWillStart, GamePeriod, InjuryUpdate,
         * OddsScopeRelease, OddsChange and all sport entries start off.
         */
        val defaultEnabled = listOf(
                GameStart,
                GameScore,
                GameFinal,
                RedCard,
                PicksScored,
                OddsFirstRelease,
                OddsSecondHalf,
                Follow,
                DiscussionLike
        )

        /**
         * Game event entries; together with oddsNotifs and socialNotifs these cover all fourteen
         * non-sport entries, once each.
         */
        val gameNotifs = listOf(
                GameWillStart,
                GameStart,
                GameScore,
                GamePeriod,
                GameFinal,
                RedCard,
                PicksScored,
                InjuryUpdate
        )

        val oddsNotifs = listOf(
                OddsFirstRelease,
                OddsSecondHalf,
                OddsScopeRelease,
                OddsChange
        )

        val socialNotifs = listOf(
                Follow,
                DiscussionLike
        )

        /**
         * Holds the same seven sport entries, in the same order, as trackUsers, so the two lists
         * have identical contents.
         */
        val correlatedPickNotifs = listOf(
                NFL,
                NCAAF,
                NBA,
                NCAAB,
                MLB,
                NHL,
                Soccer
        )

        val trackUsers = listOf(
                NFL,
                NCAAF,
                NBA,
                NCAAB,
                MLB,
                NHL,
                Soccer
        )
    }
}
