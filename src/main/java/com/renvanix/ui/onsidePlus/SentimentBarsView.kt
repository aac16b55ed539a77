/*
 * Draws a betting line's sentiment panel: three bars for odds, top pickers and all pickers, their
 * totals and odds, optional team labels or logos, and a "critical range" band with a marker line
 * at the implied percent. update() stores the implied percent, threshold and container width,
 * fills the views, then calls updateCriticalRange(). That method shows the band and marker only
 * once all three values are known. The container width comes either from BestBetSentimentLineRow's
 * shared value or from a deferred measurement set up in onFinishInflate(), which calls
 * updateCriticalRange() again once a non-zero width arrives.
 */
package com.renvanix.ui.onsidePlus

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.Space
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import com.renvanix.R
import com.renvanix.extensions.onViewHasDimensions
import com.renvanix.model.BestBetLine
import com.renvanix.model.Session
import com.renvanix.model.betting.LineType
import com.renvanix.util.AppConfig
import com.squareup.picasso.Picasso
import kotlin.math.roundToInt

class SentimentBarsView : FrameLayout {
    constructor(context: Context) : super(context)
    constructor(context: Context, attrs: AttributeSet) : super(context, attrs)
    constructor(context: Context, attrs: AttributeSet, defStyle: Int) : super(context, attrs, defStyle)

    private lateinit var type: BestBetType
    private val unlocked: Boolean get() = Session.user.hasBestBetsSubscription || type == BestBetType.Complete

    private var threshold: Float? = null
    private var impliedPercent: Float? = null
    private var containerWidth: Float? = null
    private var insideSentimentLineRow: Boolean = false

    private val topBar: SentimentBarView by lazy { findViewById<View>(R.id.topBarView) as SentimentBarView }
    private val allBar: SentimentBarView by lazy { findViewById<View>(R.id.allBarView) as SentimentBarView }
    private val oddsBar: SentimentBarView by lazy { findViewById<View>(R.id.oddsBarView) as SentimentBarView }

    override fun onFinishInflate() {
        super.onFinishInflate()

        // The band's pixel sizes depend on the container's real width, so when none is known yet
        // the measurement is deferred until the container has dimensions.
        if (containerWidth == null) {

            val container = findViewById<LinearLayout>(R.id.criticalRangeContainer)!!
            container.onViewHasDimensions(Runnable {
                val c = findViewById<LinearLayout>(R.id.criticalRangeContainer)!!

                // this might be called prematurely, so the width could be zero
                if (c.width > 0 && (this@SentimentBarsView.containerWidth ?: 0f) <= 0) {
                    containerWidth = findViewById<LinearLayout>(R.id.criticalRangeContainer)!!.width.toFloat()
                    updateCriticalRange()
                }
            })
        }
    }

    fun update(line: BestBetLine, type: BestBetType, showTeam: Boolean, insideSentimentLineRow: Boolean = false) {
        this.type = type
        this.insideSentimentLineRow = insideSentimentLineRow
        // Inside a sentiment line row, the width measured by an earlier view is reused so the band
        // can be drawn at once. Otherwise the width is cleared and the band stays hidden until a
        // measurement arrives.
        containerWidth = if (insideSentimentLineRow) BestBetSentimentLineRow.containerWidth else null
        impliedPercent = line.impliedPercent
        // A line without its own threshold gets this fixed fallback, so the band can still be
        // drawn.
        threshold = line.threshold ?: 0.29f

        findViewById<AppCompatTextView>(R.id.topTotalView)!!.text = line.topPickers.toString()
        findViewById<AppCompatTextView>(R.id.allTotalView)!!.text = line.allPickers.toString()
        findViewById<AppCompatTextView>(R.id.homeOddsView)!!.text = line.homeOverOdds
        findViewById<AppCompatTextView>(R.id.awayOddViews)!!.text = line.awayUnderOdds

        oddsBar.update(line, SentimentBarView.Type.Odds)
        topBar.update(line, SentimentBarView.Type.Top)
        allBar.update(line, SentimentBarView.Type.All)

        // With showTeam false, the name and logo views keep whatever they were last set to.
        if (showTeam) {
            // Over/under lines label the sides "O" and "U" and never show logos.
            if (line.bestBet.lineType == LineType.OverUnder) {
                imageAndTextVisibility(View.GONE)
                findViewById<AppCompatTextView>(R.id.homeOddsNameView)!!.text = "O"
                findViewById<AppCompatTextView>(R.id.awayOddsNameView)!!.text = "U"
            } else {
                // Logos are shown only for leagues AppConfig enables them for
                if (AppConfig.showLogos(line.bestBet.game.leagueId)) {
                    imageAndTextVisibility(View.VISIBLE)
                    Picasso.get().load(line.bestBet.game.homeTeam.logoUrl).into(findViewById<AppCompatImageView>(R.id.homeLogoView))
                    Picasso.get().load(line.bestBet.game.awayTeam.logoUrl).into(findViewById<AppCompatImageView>(R.id.awayLogoView))
                } else {
                    imageAndTextVisibility(View.GONE)
                    findViewById<AppCompatTextView>(R.id.homeOddsNameView)!!.text = line.bestBet.game.homeTeam.shortName
                    findViewById<AppCompatTextView>(R.id.awayOddsNameView)!!.text = line.bestBet.game.awayTeam.shortName
                }
            }
        }

        updateCriticalRange()
    }

    /**
     * Both views are hidden first, so a missing value leaves nothing stale on screen.
     */
    private fun updateCriticalRange() {
        findViewById<View>(R.id.lineView)!!.visibility = View.GONE
        findViewById<FrameLayout>(R.id.criticalRange)!!.visibility = View.GONE

        if (impliedPercent == null || containerWidth == null || threshold == null) return

        val entityImpliedPercent = impliedPercent!!
        val containerEntityWidth = containerWidth!!
        val containerThreshold = threshold!!

        // Publishes the measured width so later rows in the same list can skip waiting for
        // measurement.
        if (insideSentimentLineRow) BestBetSentimentLineRow.containerWidth = containerEntityWidth

        findViewById<FrameLayout>(R.id.criticalRange)!!.visibility = View.VISIBLE
        findViewById<View>(R.id.lineView)!!.visibility = View.VISIBLE

        // Percent values are fractions of the container. For example, width 300, implied 0.5 and
        // threshold 0.29 give 150 px and 87 px.
        val scaledEntityImpliedPercent = (entityImpliedPercent * containerEntityWidth).roundToInt()
        val scaledThreshold = (containerThreshold * containerEntityWidth).roundToInt()

        findViewById<Space>(R.id.lineViewPadding)!!.layoutParams.width = scaledEntityImpliedPercent

        // The band spans up to one threshold width on each side of the marker and is clipped at
        // both edges. With 300 px, marker 150 and threshold 87, this gives padding 63, left 87,
        // right 87 and band 174. With the marker at 30, padding is 0 and left is 30, for a band of
        // 117. With the marker at 270, right becomes 300 − 270 = 30, so padding is 183 and the
        // band is 117.
        val leftPadding: Int = Math.max(scaledEntityImpliedPercent - scaledThreshold, 0)
        val leftWidth = Math.min(scaledEntityImpliedPercent, scaledThreshold)
        val rightWidth = if ((scaledEntityImpliedPercent + scaledThreshold) > containerEntityWidth) containerEntityWidth.roundToInt() - scaledEntityImpliedPercent else scaledThreshold
        val critWidth = leftWidth + rightWidth

        findViewById<FrameLayout>(R.id.criticalRange)!!.layoutParams.width = critWidth
        findViewById<Space>(R.id.criticalRangePadding)!!.layoutParams.width = leftPadding

        // The widths were changed directly on the existing layout params, so a new layout pass is
        // needed for them to take effect.
        requestLayout()
    }

    private fun imageAndTextVisibility(imageVisibility: Int) {
        findViewById<AppCompatImageView>(R.id.homeLogoView)!!.visibility = imageVisibility
        findViewById<AppCompatImageView>(R.id.awayLogoView)!!.visibility = imageVisibility
        // Text names are shown exactly when the logos are hidden, so only one form of label
        // appears at a time.
        val textVisibility = if (imageVisibility == View.GONE) View.VISIBLE else View.GONE
        findViewById<AppCompatTextView>(R.id.homeOddsNameView)!!.visibility = textVisibility
        findViewById<AppCompatTextView>(R.id.awayOddsNameView)!!.visibility = textVisibility
    }
}
