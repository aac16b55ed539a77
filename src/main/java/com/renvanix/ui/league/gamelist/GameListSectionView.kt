/*
 * Header row for a group of games in the game list, filling the child text views labelView,
 * infoCenterView and infoRightView, which must already be inflated inside it. update shows a bare
 * label with no bankroll info. setSection chooses one of three layouts from a GamesSection: a
 * settled result, money still at risk, or no bets. Every child lookup uses !!, so a layout missing
 * one of those ids throws a NullPointerException the first time either method runs.
 */
package com.renvanix.ui.league.gamelist

import android.content.Context
import android.text.SpannableString
import android.util.AttributeSet
import android.view.View
import android.widget.RelativeLayout

import androidx.appcompat.widget.AppCompatTextView
import androidx.core.content.ContextCompat

import com.renvanix.R
import com.renvanix.extensions.bankrollFormat
import com.renvanix.extensions.spanColor
import com.renvanix.extensions.winLossColor

class GameListSectionView : RelativeLayout {


    constructor(context: Context) : super(context)
    constructor(context: Context, attrs: AttributeSet) :
            super(context, attrs)
    constructor(context: Context, attrs: AttributeSet, defStyle: Int) :
            super(context, attrs, defStyle)


    /**
     * Label-only mode: hides both info views so no bankroll figures from an earlier setSection
     * call stay visible on a reused view.
     */
    fun update(label: String) {
        val labelView = findViewById<AppCompatTextView>(R.id.labelView)!!
        labelView.text = label

        val infoCenterView = findViewById<AppCompatTextView>(R.id.infoCenterView)!!
        infoCenterView.visibility = View.GONE

        val infoRightView = findViewById<AppCompatTextView>(R.id.infoRightView)!!
        infoRightView.visibility = View.GONE
    }


    /**
     * The right info view is always made visible here; the centre one is shown only when a
     * positive amount was risked.
     */
    fun setSection(section: GamesSection) {
        val labelView = findViewById<AppCompatTextView>(R.id.labelView)!!
        labelView.text = section.label

        val infoRightView = findViewById<AppCompatTextView>(R.id.infoRightView)!!
        infoRightView.visibility = View.VISIBLE
        // Settled branch, for a completed section with money risked. For example, risked 50 and
        // net -20 shows the risked label with $50 in the centre, and on the right the lost label
        // with $20, colored by winLossColor of -20.
        if (section.isCompleted && section.bankrollRisked > 0f) {
            findViewById<AppCompatTextView>(R.id.infoCenterView)!!.text = context.getString(R.string.risked_lbl) + ": $" + section.bankrollRisked.bankrollFormat
            // The label carries the sign of netBankroll, so the amount below drops the sign
            // through Math.abs; a net of exactly zero uses the neutral net label.
            val labelText = context.getString(when {
                section.netBankroll > 0f -> R.string.won_lbl
                section.netBankroll < 0f -> R.string.lost_lbl
                else -> R.string.net_lbl
            })
            findViewById<AppCompatTextView>(R.id.infoRightView)!!.text = labelText + ": $" + Math.abs(section.netBankroll).bankrollFormat
            findViewById<AppCompatTextView>(R.id.infoRightView)!!.setTextColor(ContextCompat.getColor(context, section.netBankroll.winLossColor))
            findViewById<AppCompatTextView>(R.id.infoCenterView)!!.visibility = View.VISIBLE
        }
        else if (section.bankrollRisked > 0) {
            val text = context.getString(R.string.atrisk_lbl) + ": $" + section.bankrollStillAtRisk.bankrollFormat
            val spannable = SpannableString(text)
            // spanColor gets the index of the first dollar sign, the point where the label text
            // ends and the amount begins.
            val dollarSignIndex = text.indexOf("$")
            spannable.spanColor(R.color.yellow_dark, dollarSignIndex)
            findViewById<AppCompatTextView>(R.id.infoCenterView)!!.text = spannable
            findViewById<AppCompatTextView>(R.id.infoRightView)!!.text = context.getString(R.string.win_lbl) + ": $" + section.potentialBankrollWin.bankrollFormat
            findViewById<AppCompatTextView>(R.id.infoRightView)!!.setTextColor(ContextCompat.getColor(context, R.color.text_medium_gray))
            findViewById<AppCompatTextView>(R.id.infoCenterView)!!.visibility = View.VISIBLE
        }
        else {
            findViewById<AppCompatTextView>(R.id.infoCenterView)!!.visibility = View.GONE
            findViewById<AppCompatTextView>(R.id.infoRightView)!!.text = "0 Bets"
        }
    }
}
