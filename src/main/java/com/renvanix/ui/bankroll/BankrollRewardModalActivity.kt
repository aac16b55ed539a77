/*
 * Reuses the winning modal's screen to announce rewarded bankroll, logging
 * Event.RewardedBankrollPopUp and changing two views after the parent has built the screen. It
 * hides the details button and relabels the bet text, and open() launches it with the same fade-in
 * as the other bankroll modals.
 */
package com.renvanix.ui.bankroll

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View

import androidx.appcompat.widget.AppCompatTextView
import androidx.core.app.ActivityOptionsCompat

import com.renvanix.R
import com.renvanix.analytics.Event
import com.renvanix.analytics.Track

import timber.log.Timber

class BankrollRewardModalActivity : BankrollWinningModalActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        Timber.d("BankrollRewardModalActivity")
        Track.event(Event.RewardedBankrollPopUp)
        // These lookups run after super.onCreate so they find the views of the layout the parent
        // set, and !! throws if either id is missing from it.
        findViewById<AppCompatTextView>(R.id.buttonDetails)!!.visibility = View.GONE
        findViewById<AppCompatTextView>(R.id.betLabel)!!.text = "You just earned "
    }

    companion object {

        fun open(context: Context) {
            val activityOptions = ActivityOptionsCompat.makeCustomAnimation(context, R.anim.activity_fade_in, 0)
            val intent = Intent(context, BankrollRewardModalActivity::class.java)
            context.startActivity(intent, activityOptions.toBundle())
        }

    }
}
