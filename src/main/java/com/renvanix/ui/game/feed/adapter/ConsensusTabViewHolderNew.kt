/*
 * Extends the newer consensus cell into a tab-style row with game and line labels, three picker
 * boxes that show either a count or a lock icon, and a tap action. bind lets the parent bind first
 * and toggles locks against texts by subscription. It then installs a click listener, fills the
 * labels and overrides the ROI text.
 */
package com.renvanix.ui.game.feed.adapter

import android.view.View

import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView

import com.renvanix.R
import com.renvanix.extensions.percentInt
import com.renvanix.extensions.isVisible
import com.renvanix.model.Game
import com.renvanix.model.Sentiment
import com.renvanix.ui.game.sentimentDetails.SentimentDetailsActivity
import com.renvanix.ui.store.StoreActivity
import com.renvanix.ui.store.StoreTab

class ConsensusTabViewHolderNew(itemView: View) : ConsensusCellViewHolderNew(itemView) {

    private val tvGame: AppCompatTextView = itemView.findViewById(R.id.tvGame)!!
    private val tvLineType: AppCompatTextView = itemView.findViewById(R.id.tvAnywhereType)!!
    private val tvLineValue: AppCompatTextView = itemView.findViewById(R.id.tv_line_value)!!

    private val pickerAll: View = itemView.findViewById(R.id.picker_all)!!
    private val pickerTop: View = itemView.findViewById(R.id.picker_top)!!
    private val pickerUnits: View = itemView.findViewById(R.id.picker_units)!!

    /**
     * Each picker box reuses the same child ids, so the lock and the text are looked up inside
     * that box rather than in itemView.
     */
    private val pickerAllLock: AppCompatImageView = pickerAll.findViewById(R.id.locker)!!
    private val pickerTopLock: AppCompatImageView = pickerTop.findViewById(R.id.locker)!!
    private val pickerUnitsLock: AppCompatImageView = pickerUnits.findViewById(R.id.locker)!!

    private val pickerAllText: AppCompatTextView = pickerAll.findViewById(R.id.tv_percent)!!
    private val pickerTopText: AppCompatTextView = pickerTop.findViewById(R.id.tv_percent)!!
    private val pickerUnitsText: AppCompatTextView = pickerUnits.findViewById(R.id.tv_percent)!!

    /**
     * Grouping the views lets bind switch all three locks, or all three texts, in one assignment.
     */
    private val locks = listOf<View>(pickerAllLock, pickerTopLock, pickerUnitsLock)
    private val texts = listOf<View>(pickerAllText, pickerTopText, pickerUnitsText)

    override fun bind(bet: Sentiment, game: Game, isSubscribed: Boolean) {
        super.bind(bet, game, isSubscribed)
        // Subscribers see the counts, and others see only the lock icons.
        locks.isVisible = !isSubscribed
        texts.isVisible = isSubscribed

        // The listener is set on every bind so a recycled holder captures the current bet, game
        // and subscription; non-subscribers go to the store's Onside tab.
        itemView.setOnClickListener {
            if (isSubscribed)
                SentimentDetailsActivity.open(game, bet.lineType, bet.scopeType,
                    itemView.context)
            else StoreActivity.open(it.context, StoreTab.Onside)
        }
        tvLineType.text = bet.lineType.getNameSentiment(game)
        tvGame.text = bet.scopeType.label(game)
        tvLineValue.text = bet.lineValue
        pickerTopText.text = if (bet.topPickers > 0) {
            "${bet.topPickers}"
        } else "N/A"
        pickerAllText.text = if (bet.allPickers > 0) {
            "${bet.allPickers}"
        } else "N/A"
        pickerUnitsText.text = if (bet.allPickers > 0) {
            "${bet.allPickers}"
        } else "N/A"

        // This runs after super.bind, so this label replaces any ROI text the parent set.
        if (isTopPickers(bet)) {
            tvRoi.text = "TOP PICKER ROI: ${bet.roi.percentInt}"
        } else {
            tvRoi.text = "N/A"
        }
    }

    /**
     * This is a color resource id, not a resolved color value.
     */
    override val getTopHighlightedColor: Int
        get() = R.color.black
}
