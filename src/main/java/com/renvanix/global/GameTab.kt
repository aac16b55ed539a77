/*
 * Defines the tabs of a game's detail screen, each holding a main string resource id and a
 * dropdown string resource id. The companion chooses which tabs and dropdown links a Game shows
 * from its sport flags and status. It also picks the tab that a push notification opens.
 * trackScreenView sends the analytics screen event for the tab in view, adding properties that
 * depend on the tab.
 */
package com.renvanix.global

import com.renvanix.R
import com.renvanix.analytics.Property
import com.renvanix.analytics.Screen
import com.renvanix.analytics.Track
import com.renvanix.model.Game
import com.renvanix.model.game.GameStatus
import java.io.Serializable

enum class GameTab(private val labelRes: Int, private val dropdownLabelRes: Int) : Serializable {
    MatchUp(R.string.matchup_lbl, R.string.dropdown_matchup_btn),
    BoxScore(R.string.boxscore_lbl, R.string.dropdown_boxscore_btn),
    Odds(R.string.oddsandinjury_lbl, R.string.dropdown_odds_btn),
    Feed(R.string.dropdown_feed_btn, R.string.dropdown_feed_btn),
    Sentiment(R.string.dropdown_sentiment_btn, R.string.dropdown_sentiment_btn),
    Plays(R.string.dropdown_plays_btn, R.string.dropdown_plays_btn),
    Formation(R.string.formation_lbl, R.string.dropdown_formation_btn);

    /**
     * Only Plays varies: with gameInProgress true it returns R.string.live_lbl; otherwise every
     * tab, Plays included, returns its labelRes. dropdownLabel applies the same rule to the
     * dropdown id.
     */
    fun label(gameInProgress: Boolean = false): Int {
        return when (this) {
            Plays -> {
                if (gameInProgress) R.string.live_lbl else labelRes
            }

            else -> labelRes
        }
    }

    fun dropdownLabel(gameInProgress: Boolean = false): Int {
        return when (this) {
            Plays -> {
                if (gameInProgress) R.string.live_lbl else dropdownLabelRes
            }

            else -> dropdownLabelRes
        }
    }

    companion object {
        /**
         * This is the same list tabsFor returns for a non-soccer game that has not started.
         */
        val defaultTabs = arrayOf(MatchUp, Odds, Sentiment, Feed)

        fun tabsFor(game: Game): Array<GameTab> {
            // Fighting is checked before status, so a fight only ever gets Sentiment and Feed,
            // whether live or not.
            if (game.isFighting) {
                return arrayOf(Sentiment, Feed)
            }

            // BoxScore appears only once a game is in progress or complete; for example, a live
            // soccer game gets MatchUp, Odds, BoxScore, Formation, Sentiment, Feed.
            return when (game.status) {
                GameStatus.InProgress, GameStatus.Complete -> {
                    when {
                        // Basketball, baseball and football are tested before soccer and are the
                        // only sports given Plays.
                        game.isBasketball || game.isBaseball || game.isFootball -> {
                            arrayOf(MatchUp, Odds, BoxScore, Sentiment, Plays, Feed)
                        }

                        game.isSoccer -> {
                            arrayOf(MatchUp, Odds, BoxScore, Formation, Sentiment, Feed)
                        }

                        else -> arrayOf(MatchUp, Odds, BoxScore, Sentiment, Feed)
                    }
                }

                else -> {
                    if (game.isSoccer) {
                        arrayOf(MatchUp, Odds, Formation, Sentiment, Feed)
                    } else {
                        arrayOf(MatchUp, Odds, Sentiment, Feed)
                    }
                }
            }
        }

        @JvmStatic
        fun dropdownLinksFor(game: Game): Array<GameTab> {
            return when (game.status) {
                GameStatus.InProgress -> {
                    when {
                        game.isBasketball || game.isBaseball || game.isFootball -> {
                            arrayOf(MatchUp, BoxScore, Sentiment, Plays, Feed)
                        }

                        game.isSoccer -> {
                            arrayOf(MatchUp, BoxScore, Formation, Sentiment, Feed)
                        }

                        else -> arrayOf(MatchUp, BoxScore, Sentiment, Feed)
                    }
                }

                GameStatus.Complete -> {
                    if (game.isBasketball || game.isBaseball || game.isFootball) {
                        arrayOf(BoxScore, Sentiment, Plays, Feed)
                    } else if (game.isSoccer) {
                        arrayOf(BoxScore, Formation, Sentiment, Feed)
                    } else {
                        arrayOf(BoxScore, Sentiment, Feed)
                    }
                }

                else -> {
                    if (game.isSoccer) {
                        arrayOf(MatchUp, Odds, Formation, Sentiment, Feed)
                    } else {
                        arrayOf(MatchUp, Odds, Sentiment, Feed)
                    }
                }
            }
        }

        @JvmStatic
        fun fromNotification(notif: String, gameType: String, game: Game): GameTab {
            // An odds notification always opens Odds, whatever notif holds.
            if (gameType == "gameOdds") {
                return Odds
            }

            return if (notif == "score" || notif == "start") {
                // Score and start notifications open Plays for baseball and football but BoxScore
                // for every other sport, basketball included, even when the game has not begun.
                if (game.isBaseball || game.isFootball) {
                    Plays
                } else {
                    BoxScore
                }

            } else {
                // Any other notif opens BoxScore for a started or finished game and Odds before
                // it.
                if (game.isInProgressOrComplete) {
                    BoxScore
                } else {
                    Odds
                }
            }

        }
    }

    /**
     * Every event carries the match id, the league short name (empty when league is null) and the
     * game state. MatchUp, Odds and Feed each add one flag. Sentiment falls through to the empty
     * branch and sends no event.
     */
    fun trackScreenView(game: Game) {
        val subSection = game.league?.shortName ?: ""
        val p = mutableMapOf<Property, Any>(
            Property.matchID to game.id,
            Property.subSection to subSection,
            Property.gameState to game.gameEventState
        )
        when (this) {
            MatchUp -> {
                p[Property.activePick] = game.myPicksCount > 0
                Track.screen(Screen.MatchDetailMatchup, p)
            }

            BoxScore -> {
                Track.screen(Screen.MatchDetailBoxscore, p)
            }

            Odds -> {
                p[Property.showsConsensus] = game.picks > 0
                Track.screen(Screen.MatchDetailOdds, p)
            }

            Feed -> {
                p[Property.feedEmpty] = game.comments == 0
                Track.screen(Screen.MatchDetailFeed, p)
            }

            Plays -> Track.screen(Screen.MatchDetailPlayByPlay, p)

            Formation -> Track.screen(Screen.MatchDetailFormation, p)

            else -> {

            }
        }
    }
}
