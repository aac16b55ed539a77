/*
 * Binds one Sentiment row into a feed card with team names and four percentage cells: all pickers
 * and top pickers, each for home and away. Views are looked up once at construction. bind fills
 * the names, swaps lock icons against texts by subscription, then fills each group or writes N/A
 * when it has no pickers. Each pair is a value and its complement, with the favored side colored
 * strongly.
 */
package com.renvanix.ui.game.feed.adapter

import android.view.View
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import com.renvanix.R
import com.renvanix.extensions.percentInt
import com.renvanix.extensions.isVisible
import com.renvanix.model.Game
import com.renvanix.model.Sentiment

abstract class BaseViewHolder(itemView: View): RecyclerView.ViewHolder(itemView) {
    /**
     * The !! makes a layout that lacks any of these ids fail at construction rather than inside
     * bind.
     */
    private val tvTeamAway = itemView.findViewById<AppCompatTextView>(R.id.tv_team_away)!!
    private val tvTeamHome = itemView.findViewById<AppCompatTextView>(R.id.tv_team_home)!!
    protected val tvRoi = itemView.findViewById<AppCompatTextView>(R.id.tv_roi)!!

    private val homeAll = itemView.findViewById<View>(R.id.home_all)!!
    private val awayAll = itemView.findViewById<View>(R.id.away_all)!!
    private val homeTop = itemView.findViewById<View>(R.id.home_top)!!
    private val awayTop = itemView.findViewById<View>(R.id.away_top)!!

    /**
     * The cells share the ids tv_text and iv_lock, so their children are searched inside each cell
     * view, not in itemView.
     */
    private val homeAllText = homeAll.findViewById<AppCompatTextView>(R.id.tv_text)!!
    private val awayAllText = awayAll.findViewById<AppCompatTextView>(R.id.tv_text)!!
    private val homeTopText = homeTop.findViewById<AppCompatTextView>(R.id.tv_text)!!
    private val awayTopText = awayTop.findViewById<AppCompatTextView>(R.id.tv_text)!!

    private val homeAllLock = homeAll.findViewById<AppCompatImageView>(R.id.iv_lock)!!
    private val awayAllLock = awayAll.findViewById<AppCompatImageView>(R.id.iv_lock)!!
    private val homeTopLock = homeTop.findViewById<AppCompatImageView>(R.id.iv_lock)!!
    private val awayTopLock = awayTop.findViewById<AppCompatImageView>(R.id.iv_lock)!!

    /**
     * These lists are private, so a subclass's lists with the same names are separate fields.
     */
    private val locks = listOf(homeAllLock, awayAllLock, homeTopLock, awayTopLock)
    private val texts = listOf(homeAllText, awayAllText, homeTopText, awayTopText)

    open fun bind(bet: Sentiment, game: Game, isSubscribed: Boolean) {
        val pair = bet.nameDisplay(game)
        tvTeamHome.text = pair.first
        tvTeamAway.text = pair.second

        // Values are still written below when the locks are showing.
        locks.isVisible = !isSubscribed
        texts.isVisible = isSubscribed

        // Each group is checked on its own, so one can show values while the other shows N/A.
        if (isTopPickers(bet)) setTop(bet) else noTop()
        if (isAllPickers(bet)) setAll(bet) else noAll()
    }

    /**
     * This is a color resource id that setTop resolves, so an override must also return a resource
     * id.
     */
    protected open val getTopHighlightedColor: Int get() = R.color.tv_expert_sentiment

    protected fun isAllPickers(bet: Sentiment) = bet.allPickers > 0
    protected fun isTopPickers(bet: Sentiment) = bet.topPickers > 0

    private fun noTop() {
        homeTopText.text = "N/A"
        awayTopText.text = "N/A"
    }

    private fun noAll() {
        homeAllText.text = "N/A"
        awayAllText.text = "N/A"
    }

    private fun setTop(line: Sentiment) {
        val (isAwayHigh, home, away) = getTopValue(line)

        // Exactly one side gets the highlight color, and the other goes gray.
        if (isAwayHigh) {
            homeTopText.setTextColor(ContextCompat.getColor(itemView.context, R.color.text_consensus_gray))
            awayTopText.setTextColor(ContextCompat.getColor(itemView.context, getTopHighlightedColor))
        } else {
            homeTopText.setTextColor(ContextCompat.getColor(itemView.context, getTopHighlightedColor))
            awayTopText.setTextColor(ContextCompat.getColor(itemView.context, R.color.text_consensus_gray))
        }

        homeTopText.text = home
        awayTopText.text = away
    }

    /**
     * Home gets topPercent and away gets its complement, so 0.7 gives 0.7 home and 0.3 away. The
     * flag from isAwayUnderPick picks which side is highlighted.
     */
    private fun getTopValue(line: Sentiment): Triple<Boolean, String, String> {
        val top = line.topPercent
        val isAway = line.isAwayUnderPick(line.topPercent)
        val home = top.percentInt
        val away = (1 - top).percentInt
        return Triple(isAway, home, away)
    }

    private fun setAll(line: Sentiment) {

        // This is the same complement split as the top group, for example 0.55 home and 0.45 away,
        // but the favored side is black rather than the overridable color.
        val homePick = line.allPercent.percentInt
        val awayPick = (1 - line.allPercent).percentInt

        homeAllText.text = homePick
        awayAllText.text = awayPick

        if (line.isAwayUnderPick(line.allPercent)) {
            homeAllText.setTextColor(ContextCompat.getColor(itemView.context, R.color.text_consensus_gray))
            awayAllText.setTextColor(ContextCompat.getColor(itemView.context, R.color.black))
        } else {
            homeAllText.setTextColor(ContextCompat.getColor(itemView.context, R.color.black))
            awayAllText.setTextColor(ContextCompat.getColor(itemView.context, R.color.text_consensus_gray))
        }
    }
}
