/*
 * Shows return, implied-percent and vig values for a best bet's critical line, and passes the same
 * line on to the sentiment bars view. The return value is masked unless the user has the best-bets
 * subscription or the bet type is Complete.
 */
package com.renvanix.ui.onsidePlus

import android.content.Context
import android.util.AttributeSet
import android.widget.LinearLayout
import androidx.appcompat.widget.AppCompatTextView
import com.renvanix.R
import com.renvanix.model.BestBet
import com.renvanix.model.Session

class OnsidePlusSentimentTable @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : LinearLayout(context, attrs) {

    private lateinit var type: BestBetType
    private val bars: SentimentBarsView by lazy { findViewById<SentimentBarsView>(R.id.sentimentBarsView)!! }
    /**
     * This is re-evaluated on every read. It reads the lateinit type, so it must not be used
     * before update has set that field.
     */
    private val unlocked: Boolean get() = Session.user.hasBestBetsSubscription || type == BestBetType.Complete

    fun update(bet: BestBet, type: BestBetType) {
        this.type = type
        // When the bet has no critical line, none of the views change and they keep whatever they
        // showed before.
        bet.criticalLine?.let {
            findViewById<AppCompatTextView>(R.id.retValue)!!.text = when {
                !unlocked -> "-"
                // The return ratio shown is the one for the side that was picked, home/over or
                // away/under.
                it.isHomeOverPick -> it.homeOverReturnRatio
                else -> it.awayUnderReturnRatio
            }
            findViewById<AppCompatTextView>(R.id.impValue)!!.text = it.impliedPercentDisplay
            findViewById<AppCompatTextView>(R.id.vigValue)!!.text = it.vig
            bars.update(it, type, true)
        }
    }
}
