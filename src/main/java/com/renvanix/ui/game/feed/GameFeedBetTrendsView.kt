/*
 * A LinearLayout that turns a game's bet-trends response into one HTML sentence comparing the away
 * and home teams' records against the spread, or hides itself when there is no response. Each
 * update call first stores the game and subscription flag, then fills the summary text and points
 * the selection text at the MatchUp tab through the given delegate. mapUiModel and mapScore turn
 * each team's stats list into per-row UI models, pairing home and away entries by position.
 * mapUiModel reads the stored subscription flag, so it reflects whatever the latest update passed
 * in.
 */
package com.renvanix.ui.game.feed

import android.content.Context
import android.text.Html
import android.util.AttributeSet
import android.view.View
import android.widget.LinearLayout

import androidx.appcompat.widget.AppCompatTextView

import com.renvanix.R
import com.renvanix.api.response.GameBetTrendsResponse
import com.renvanix.api.response.Stats
import com.renvanix.extensions.decimalOptional
import com.renvanix.global.GameTab
import com.renvanix.model.Conference
import com.renvanix.model.Game
import com.renvanix.ui.game.GameHeaderView
import com.renvanix.ui.game.feed.uiModel.GameBetTrendsScoreUiModel
import com.renvanix.ui.game.feed.uiModel.GameBetTrendsUiModel
import com.renvanix.util.Measure

import timber.log.Timber

class GameFeedBetTrendsView : LinearLayout {
  private var game: Game? = null
  /**
   * Starts false until update sets it, and decides the unlocked state of every non-spread row that
   * mapUiModel builds.
   */
  private var isSubscribed = false

  constructor(context: Context) : super(context)

  constructor(context: Context, attrs: AttributeSet) : super(context, attrs)

  constructor(context: Context, attrs: AttributeSet, defStyle : Int) : super(context, attrs, defStyle)

  override fun onFinishInflate() {
    super.onFinishInflate()
  }

  /**
   * The conference is only logged here. The delegate is kept alive by the click listener set
   * below, so each call replaces the previous listener and delegate.
   */
  fun update(game: Game, gameBetTrendsResponse: GameBetTrendsResponse?, isSubscribed : Boolean, conference: Conference?, delegate : GameHeaderView.GameHeaderDelegate) {
    this.game = game
    this.isSubscribed = isSubscribed
    Timber.d("conference $conference")

    if (gameBetTrendsResponse != null) {
      visibility = View.VISIBLE
      // Only the first stats entry of each team feeds the summary text; an empty stats list yields
      // null.
      val awayTrend = gameBetTrendsResponse.gameAnalysis?.awayTeam?.stats?.firstOrNull()
      val homeTrend = gameBetTrendsResponse.gameAnalysis?.homeTeam?.stats?.firstOrNull()

      // A trend is shown in the first colour only when it exists and its volatility is strictly
      // positive. For example, 1.5 gets the first colour, while 0, -2 or a missing trend get the
      // second.
      val awayVolatilityColor = if (awayTrend != null && awayTrend.volatility > 0) "#7f9d00" else "#aa3304"
      val homeVolatilityColor = if (homeTrend != null && homeTrend.volatility > 0) "#7f9d00" else "#aa3304"

      // Team names come from the game rather than the response. The non-null assertions throw if
      // the inflated layout lacks these ids.
      findViewById<AppCompatTextView>(R.id.bet_trends_text)!!.text =
        Html.fromHtml("This season <b>${game.awayTeam.name}</b> are ${awayTrend?.ats} (${awayTrend?.atsPercent?.decimalOptional}%) covering the full game spread by an average of " +
                " <b><font color=$awayVolatilityColor>${awayTrend?.volatility?.decimalOptional}</font></b> points." +
                " <b>${game.homeTeam.name}</b> are ${homeTrend?.ats} (${homeTrend?.atsPercent?.decimalOptional}%) covering the full game spread by an average of " +
                "<b><font color=$homeVolatilityColor>${homeTrend?.volatility?.decimalOptional}</font></b> points.")

      findViewById<AppCompatTextView>(R.id.tv_selection)!!.text = resources.getString(R.string.see_all_lines_bet_trends_matchup)
      findViewById<AppCompatTextView>(R.id.tv_selection)!!.setOnClickListener {
        delegate.onMoveToTab(GameTab.MatchUp)
      }
    }
    else {
      // Once hidden, this view is made visible again by a later update that carries a
      // response.
      visibility = View.GONE
    }
  }

  /**
   * Builds one cell per home stats entry, so a null home list gives an empty result. It assumes
   * the away list is at least as long as the home list, because the away entry at the same index
   * is read with get. A null away list leaves every awayScore null.
   */
  private fun mapUiModel(game: Game, response: GameBetTrendsResponse): List<GameBetTrendsUiModel> {
    val homeStats = response.gameAnalysis?.homeTeam?.stats
    val awayStats = response.gameAnalysis?.awayTeam?.stats

    val bettingTrendsCells = mutableListOf<GameBetTrendsUiModel>()

    homeStats?.forEachIndexed { index, stats ->
      val awayStat = awayStats?.get(index)
      // Spread rows are always marked unlocked; every other row type takes the subscription flag.
      if (stats.type == "spread") {
        // Labels start empty here. For example, a home entry of type spread with index 0 pairs
        // with away entry 0 and is unlocked regardless of subscription.
        bettingTrendsCells.add(
          GameBetTrendsUiModel(
            isUnlocked = true,
            game = game,
            setTeamLabel = false,
            atsRecordLabel = "",
            atsRankLabel = "",
            coverLabel = "",
            homeScore = mapScore(stats),
            awayScore = mapScore(awayStat)
          )
        )
      }
      else {
        bettingTrendsCells.add(
          GameBetTrendsUiModel(isUnlocked = isSubscribed,
            game = game,
            setTeamLabel = false,
            atsRecordLabel = "",
            atsRankLabel = "",
            coverLabel = "",
            homeScore = mapScore(stats),
            awayScore = mapScore(awayStat)
          )
        )
      }
    }

    return bettingTrendsCells
  }

  /**
   * A null input gives a null score, which is how a missing away list reaches the cell. Rank and
   * currentLine are always blank because Stats supplies neither.
   */
  private fun mapScore(score: Stats?): GameBetTrendsScoreUiModel? {
    if (score == null) return null

    return GameBetTrendsScoreUiModel(
      pointsFor = score.pointsFor,
      pointAgainst = score.pointAgainst,
      volatility = score.volatility,
      ats = score.ats,
      atsPercent = score.atsPercent,
      rank = "",
      currentLine = ""
    )
  }

  /**
   * tableMargin is computed once, when the companion object is first loaded, and is shared by
   * every instance.
   */
  companion object {
    private const val maxIcons = 5
    private val tableMargin = Measure.densityInt(6)
  }
}
