/*
 * Binds one row of the older consensus layout, showing pick counts, an ROI label and, for
 * subscribers, left/right progress bars for experts and the public. bind lets the base holder bind
 * first and then sets the texts. For subscribers it then hides the placeholder bars and either
 * fills each real bar pair or resets it to empty.
 */
package com.renvanix.ui.game.feed.adapter

import android.view.View
import android.widget.ProgressBar

import androidx.appcompat.widget.AppCompatTextView
import androidx.core.view.isVisible

import com.renvanix.R
import com.renvanix.extensions.percentInt
import com.renvanix.model.Game
import com.renvanix.model.Sentiment

open class ConsensusCellViewHolderOld(itemView: View) : BaseViewHolder(itemView) {

    /**
     * Every lookup is forced non-null, so a layout missing any of these ids throws during
     * construction.
     */
    private val tvPublicNumber: AppCompatTextView = itemView.findViewById(R.id.tvPublicNumber)!!
    private val tvExpertNumber: AppCompatTextView = itemView.findViewById(R.id.tvExpertNumber)!!
    private val progressExpertDummy: ProgressBar = itemView.findViewById(R.id.progressExpertDummy)!!
    private val progressPublicDummy: ProgressBar = itemView.findViewById(R.id.progressPublicDummy)!!
    private val progressExpertLeft: ProgressBar = itemView.findViewById(R.id.progressExpertLeft)!!
    private val progressExpertRight: ProgressBar = itemView.findViewById(R.id.progressExpertRight)!!
    private val progressPublicLeft: ProgressBar = itemView.findViewById(R.id.progressPublicLeft)!!
    private val progressPublicRight: ProgressBar = itemView.findViewById(R.id.progressPublicRight)!!
    override fun bind(bet: Sentiment, game: Game, isSubscribed: Boolean) {
        super.bind(bet, game, isSubscribed)
        // This runs after super.bind, so the ROI text written here is what the row ends up
        // showing.
        if (isTopPickers(bet)) {
            tvRoi.text = "TOP ROI: ${bet.roi.percentInt}"
        } else {
            tvRoi.text = "N/A"
        }
        // A count of zero or below shows N/A instead of a number.
        tvExpertNumber.text = if (bet.topPickers > 0) {
            "${bet.topPickers}"
        } else "N/A"
        tvPublicNumber.text = if (bet.allPickers > 0) {
            "${bet.allPickers}"
        } else "N/A"

        // For non-subscribers nothing below runs, so the placeholder bars are left as they are.
        if (isSubscribed) {
            hideDummy()
            if (isTopPickers(bet)) {
                setTop(bet)
            } else {
                noTop()
            }
            if (isAllPickers(bet)) {
                setAll(bet)
            } else {
                noAll()
            }
        }
    }

    private fun hideDummy() {
        progressExpertDummy.isVisible = false
        progressPublicDummy.isVisible = false
    }

    private fun noTop() {
        progressExpertLeft.isVisible = true
        progressExpertRight.isVisible = false
        progressExpertLeft.progress = 0
    }

    private fun noAll() {
        progressPublicLeft.isVisible = true
        progressPublicRight.isVisible = false
        progressPublicLeft.progress = 0
    }

    private fun setTop(line: Sentiment) {
        var percent = line.topPercent
        // When isAwayUnderPick is true the share is flipped and drawn on the right bar; for
        // example, topPercent 0.3 becomes 0.7 and the right bar shows 70.
        val isUnderPick = line.isAwayUnderPick(percent)
        if (isUnderPick) percent = 1 - percent
        if (isUnderPick) {
            progressExpertLeft.isVisible = false
            progressExpertRight.isVisible = true
        } else {
            progressExpertLeft.isVisible = true
            progressExpertRight.isVisible = false
        }
        // Treats percent as a fraction and truncates, so 0.656 gives 65; both bars get the value,
        // so whichever side is visible is correct.
        val progress = (100 * percent).toInt()
        progressExpertLeft.progress = progress
        progressExpertRight.progress = progress
    }

    private fun setAll(line: Sentiment) {
        // Replaces the count text that bind wrote; setAll is only reached when isAllPickers holds.
        tvPublicNumber.text = line.allPickers.toString()
        var percent = line.allPercent
        val awayUnderPick = line.isAwayUnderPick(percent)
        if (awayUnderPick) percent = 1 - percent
        if (awayUnderPick) {
            progressPublicLeft.isVisible = false
            progressPublicRight.isVisible = true
        } else {
            progressPublicLeft.isVisible = true
            progressPublicRight.isVisible = false
        }
        val progress = (100 * percent).toInt()
        progressPublicLeft.progress = progress
        progressPublicRight.progress = progress
    }
}
