/*
 * Extends the base feed card with a units pair and an ROI line. bind runs the base binding first,
 * then applies the same subscription lock swap to the two units cells. It writes the ROI only when
 * there are top pickers, and finally formats both unit values, marking the side chosen by
 * isAwayUnderUnit with a dark star and black text.
 */
package com.renvanix.ui.game.feed.adapter

import android.view.View
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.core.content.ContextCompat
import com.renvanix.R
import com.renvanix.extensions.decimalOptional
import com.renvanix.extensions.percentInt
import com.renvanix.extensions.setDrawable
import com.renvanix.extensions.isVisible
import com.renvanix.model.Game
import com.renvanix.model.Sentiment

open class ConsensusCellViewHolderNew(itemView: View): BaseViewHolder(itemView) {

    private val homeUnits = itemView.findViewById<View>(R.id.home_units)!!
    private val awayUnits = itemView.findViewById<View>(R.id.away_units)!!

    private val homeUnitsLock = homeUnits.findViewById<AppCompatImageView>(R.id.iv_lock)!!
    private val awayUnitsLock = awayUnits.findViewById<AppCompatImageView>(R.id.iv_lock)!!

    private val homeUnitsText = homeUnits.findViewById<AppCompatTextView>(R.id.tv_text)!!
    private val awayUnitsText = awayUnits.findViewById<AppCompatTextView>(R.id.tv_text)!!

    /**
     * These lists hold only the units cells, because the base class toggles its own four cells in
     * super.bind.
     */
    private val locks = listOf(homeUnitsLock, awayUnitsLock)
    private val texts = listOf(homeUnitsText, awayUnitsText)

    override fun bind(bet: Sentiment, game: Game, isSubscribed: Boolean) {
        super.bind(bet, game, isSubscribed)
        locks.isVisible = !isSubscribed
        texts.isVisible = isSubscribed

        // The ROI is shown only when topPickers is above zero; otherwise it shows N/A, matching
        // the top cells.
        if (isTopPickers(bet)) {
            tvRoi.text = "Top Consensus ROI: " + bet.roi.percentInt
        } else {
            tvRoi.text = "N/A"
        }

        setUnits(bet)
    }

    private fun setUnits(bet: Sentiment) {
        // Units are written even for non-subscribers, where they stay hidden behind the locks.
        val (home, away) = bet.homeUnits to bet.awayUnits

        awayUnitsText.text = away.decimalOptional
        homeUnitsText.text = home.decimalOptional

        // The check takes only the home value. When it is true, away gets the dark star and black
        // text and home gets the light star and gray; otherwise the sides are reversed.
        if (bet.isAwayUnderUnit(home)) {
            awayUnitsText.setDrawable(R.drawable.ic_dark_star, 2)
            homeUnitsText.setDrawable(R.drawable.ic_light_star, 2)
            homeUnitsText.setTextColor(ContextCompat.getColor(itemView.context, R.color.text_consensus_gray))
            awayUnitsText.setTextColor(ContextCompat.getColor(itemView.context, R.color.black))
        } else {
            awayUnitsText.setDrawable(R.drawable.ic_light_star, 2)
            homeUnitsText.setDrawable(R.drawable.ic_dark_star, 2)
            homeUnitsText.setTextColor(ContextCompat.getColor(itemView.context, R.color.black))
            awayUnitsText.setTextColor(ContextCompat.getColor(itemView.context, R.color.text_consensus_gray))
        }
    }
}
