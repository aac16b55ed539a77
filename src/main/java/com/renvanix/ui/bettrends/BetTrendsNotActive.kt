/*
 * Shows a prompt for locked bet trends, with buttons that lead to the store, a rewarded video or a
 * caller's callback. onFinishInflate points both store buttons at the Onside store tab. init needs
 * the inflated child views and then replaces the day-pass handler.
 */
package com.renvanix.ui.bettrends

import android.app.Activity
import android.content.Context
import android.util.AttributeSet
import android.widget.TextView
import androidx.appcompat.widget.AppCompatTextView
import androidx.constraintlayout.widget.ConstraintLayout
import com.renvanix.R
import com.renvanix.analytics.Event
import com.renvanix.model.Game
import com.renvanix.ui.store.StoreActivity
import com.renvanix.ui.store.StoreTab
import com.renvanix.util.AdMobManager

class BetTrendsNotActive : ConstraintLayout {

    constructor(context: Context) : super(context)

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs)

    constructor(context: Context, attrs: AttributeSet, defStyle: Int) : super(context, attrs, defStyle)

    override fun onFinishInflate() {
        super.onFinishInflate()

        findViewById<AppCompatTextView>(R.id.button_learn_more)!!.setOnClickListener { context?.let { StoreActivity.open(it, StoreTab.Onside) } }
        // This is only a default: a view keeps a single click listener, so a later init call
        // replaces it.
        findViewById<TextView>(R.id.button_day_pass)!!.setOnClickListener { context?.let { StoreActivity.open(it, StoreTab.Onside) } }
    }

    fun init(game: Game, callback: () -> Unit) {

        // Casting the context to Activity means this click only works when the view's context is
        // an Activity. The league short name passed along may be null.
        findViewById<TextView>(R.id.button_video)!!.setOnClickListener { AdMobManager.showAd(context as Activity, "Matchup", Event.MatchUpVideoClick, game.league?.shortName) }
        findViewById<TextView>(R.id.button_day_pass)!!.setOnClickListener { callback.invoke() }
    }

}
