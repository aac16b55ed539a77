/*
 * A row view for the league list with a single text label. The label can be filled from a league
 * (its abbreviation with a dark icon and no indent), from a conference (its short name with no
 * icon, indented) or from a general entry. Each update method sets the label's text and its
 * leading drawable. The league and conference methods also set the left margin, because the same
 * row can show either kind.
 */
package com.renvanix.ui.league.teams

import android.content.Context
import android.util.AttributeSet
import android.view.ViewGroup
import android.widget.FrameLayout

import androidx.appcompat.widget.AppCompatTextView

import com.renvanix.R
import com.renvanix.model.Conference
import com.renvanix.model.League
import com.renvanix.util.Measure
import com.renvanix.util.Util

class LeagueListItemView : FrameLayout {
    constructor(context: Context) : super(context)

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs)

    constructor(context: Context, attrs: AttributeSet, defStyle: Int) : super(context, attrs, defStyle)

    companion object {
        // The indent for conference rows, computed once from 25 by Measure.densityInt and shared
        // by every instance.
        val leftMargin = Measure.densityInt(25)
    }

    // Looked up on every access
    private val labelView: AppCompatTextView
        get() = findViewById(R.id.labelView)!!

    fun update(league: League?) {
        // A null league leaves the text, icon and margin exactly as they were.
        if (league === null) {
            return
        }

        labelView.text = league.abbreviation
        labelView.setCompoundDrawablesWithIntrinsicBounds(league.getIconDark(), null, null, null)

        (labelView.layoutParams as ViewGroup.MarginLayoutParams).leftMargin = 0
    }

    fun update(conference: Conference) {
        labelView.text = conference.shortName
        // Zero resource ids remove all four compound drawables, which clears any league icon set
        // earlier.
        labelView.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0)

        (labelView.layoutParams as ViewGroup.MarginLayoutParams).leftMargin = LeagueListItemView.leftMargin
    }

    fun updateForGeneral() {
        // Only the text and icon change here; the left margin is left as it was.
        labelView.setText(R.string.generalpost_lbl)
        labelView.setCompoundDrawablesWithIntrinsicBounds(Util.styledDrawableIcon(R.drawable.ic_allsports, R.style.iconLight), null, null, null)
    }
}
