/*
 * Binds one consensus pick into this row's child views, which are looked up by id and must already
 * exist, since every lookup is asserted non-null. The subscription flag decides whether the pick
 * layout or the lock icon shows. When a model is given and its showLogo is set, the team logo
 * comes from Team.logoUrl and is loaded with Picasso. A null model changes only the pick and lock
 * visibility and leaves earlier texts in place.
 */
package com.renvanix.ui.consensus

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.LinearLayout
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import com.renvanix.R
import com.renvanix.model.League
import com.renvanix.model.Team
import com.renvanix.ui.consensus.uimodel.ConsensusUiModel
import com.squareup.picasso.Picasso
import timber.log.Timber

class ConsensusRow : LinearLayout {

    constructor(context: Context) : super(context)

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs)

    constructor(context: Context, attrs: AttributeSet, defStyle: Int) : super(context, attrs, defStyle)

    fun update(consensusUiModel: ConsensusUiModel?, league: League?, isSubscribed: Boolean) {
        Timber.d("isSubscribed $isSubscribed")
        // Exactly one of the pick layout and the lock icon is visible for any subscription state.
        findViewById<LinearLayout>(R.id.pick_layout)!!.visibility = if (isSubscribed) View.VISIBLE else View.GONE
        findViewById<AppCompatImageView>(R.id.ic_lock)!!.visibility = if (!isSubscribed) View.VISIBLE else View.GONE
        with(consensusUiModel) {
            if (this != null) {
                if (showLogo) {
                    // winningTeamCode holds a team code here, because the mapper only sets
                    // showLogo for spread and moneyline rows.
                    val logoUrl = Team.logoUrl(league, winningTeamCode)
                    // The let block ends in an assignment and yields Unit, so the elvis branch
                    // runs only when logoUrl is null, and it hides the logo.
                    logoUrl?.let {
                        Picasso.get().load(it).into(findViewById<AppCompatImageView>(R.id.logoView))
                        findViewById<AppCompatImageView>(R.id.logoView)!!.visibility = View.VISIBLE
                    } ?: findViewById<AppCompatImageView>(R.id.logoView)!!.apply {
                        visibility = View.GONE
                    }
                } else {
                    findViewById<AppCompatImageView>(R.id.logoView)!!.visibility = View.GONE
                }
                findViewById<AppCompatTextView>(R.id.teamTop)!!.text = overOrUnder
                findViewById<AppCompatTextView>(R.id.label1Top)!!.text = odds1
                // Joins the matchup and the start time with a bullet that has two spaces on each
                // side.
                findViewById<AppCompatTextView>(R.id.nextGameTextView)!!.text = "${teamVs}  \u2022  $dateTime"
                findViewById<AppCompatTextView>(R.id.label2Top)!!.text = consensus1
            }
        }
    }
}
