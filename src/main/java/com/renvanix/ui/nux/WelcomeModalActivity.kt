/*
 * Shows a welcome modal whose text depends on the user's subscription status and on an
 * existing-user flag, and displays the current bankroll total. It is launched through the
 * companion's open, which sets the shared showingWelcomeModal flag, completes the Welcome coach
 * mark and starts the activity with a fade-in. The accept button posts a bankroll event and slides
 * the amount toward the top-right corner before finishing. The flag is cleared by back press or
 * when the animation ends, and every finish fades out.
 */
package com.renvanix.ui.nux

import android.content.Context
import android.content.Intent
import android.graphics.Rect
import android.os.Bundle
import android.view.View
import android.view.animation.AccelerateDecelerateInterpolator
import android.widget.FrameLayout

import androidx.appcompat.widget.AppCompatTextView
import androidx.core.app.ActivityOptionsCompat

import com.renvanix.R
import com.renvanix.events.BankrollAmountChangedEvent
import com.renvanix.extensions.bankrollFormatLong
import com.renvanix.extensions.setDoubleClickListener
import com.renvanix.model.Session
import com.renvanix.ui.activities.BaseActivity
import com.renvanix.util.CoachMark
import com.renvanix.util.CoachMarkMgr
import com.renvanix.util.Measure

import kotlinx.android.synthetic.main.activity_welcome_modal.*

import org.greenrobot.eventbus.EventBus

class WelcomeModalActivity : BaseActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_welcome_modal)

        // Defaults to true when the extra is missing, so a launch that skips open() gets the
        // existing-user text.
        val existingUser = intent.getBooleanExtra(INTENT_EXISTING_USER, true)

        // Subscription takes precedence over the existing-user flag; subscribers share the
        // existing-user title, button and subtext but get their own header and body.
        if (Session.user.hasBestBetsSubscription) {
            titleView.setText(R.string.welcome_existing_title)
            headerView.setText(R.string.welcome_subscriber_header)
            infoTextView.setText(R.string.welcome_subscriber_text)
            buttonAccept.setText(R.string.welcome_existing_button)
            subTextView.setText(R.string.welcome_existing_subtext)
        }
        else if (existingUser) {
            titleView.setText(R.string.welcome_existing_title)
            headerView.setText(R.string.welcome_existing_header)
            infoTextView.setText(R.string.welcome_existing_text)
            buttonAccept.setText(R.string.welcome_existing_button)
            subTextView.setText(R.string.welcome_existing_subtext)
        }
        else {
            titleView.setText(R.string.welcome_new_title)
            headerView.setText(R.string.welcome_new_header)
            infoTextView.setText(R.string.welcome_new_text)
            buttonAccept.setText(R.string.welcome_new_button)
            subTextView.setText(R.string.welcome_new_subtext)
        }

        subTextAmount.text = "$${Session.user.bankroll.total.bankrollFormatLong}"

        buttonAccept.setDoubleClickListener(View.OnClickListener {
            animateBankroll()
            // Posted as the animation starts, so listeners hear of it before the activity
            // finishes.
            EventBus.getDefault().post(BankrollAmountChangedEvent(true))
        })
    }

    override fun onBackPressed() {
        showingWelcomeModal = false
        super.onBackPressed()
    }

    private fun animateBankroll() {
        val bounds = Rect()
        subTextAmount.getDrawingRect(bounds)
        // Converts the amount's bounds into outerLayout's coordinates so the offsets below are
        // measured in that layout's space.
        outerLayout.offsetDescendantRectToMyCoords(subTextAmount, bounds)

        // Move the amount towards the top-right corner of the screen
        val dX = Measure.screen_width - bounds.right - Measure.densityInt(50)
        // With screen_width 1080, bounds.right 700, bounds.top 600, and densityInt(50) and
        // densityInt(10) giving 100 and 20, dX is 280 and dY is -580.
        val dY = Measure.densityInt(10) - bounds.top

        subTextAmount.animate()
                .setInterpolator(AccelerateDecelerateInterpolator())
                .translationYBy(dY.toFloat())
                .translationXBy(dX.toFloat())
                .alpha(0.2f)
                .setDuration(400)
                .withEndAction {
                    // Cleared only after the 400 ms animation completes, so the flag stays true
                    // while the amount moves.
                    showingWelcomeModal = false
                    finish()
                }
    }

    override fun finish() {
        super.finish()
        // Runs after super.finish() and sets the exit animation to a fade-out with no enter
        // animation.
        overridePendingTransition(0, R.anim.activity_fade_out)
    }

    companion object {
        private val INTENT_EXISTING_USER = "eu"

        /**
         * Global to the process rather than to an instance, and only this class can set it.
         */
        var showingWelcomeModal = false
            private set

        fun open(context: Context, existingUser: Boolean) {

            showingWelcomeModal = true

            // Runs on every open call, before the activity starts.
            CoachMarkMgr.complete(CoachMark.Welcome)

            val options = ActivityOptionsCompat.makeCustomAnimation(context, R.anim.activity_fade_in, 0)
            val intent = Intent(context, WelcomeModalActivity::class.java)
            intent.putExtra(INTENT_EXISTING_USER, existingUser)
            context.startActivity(intent, options.toBundle())
        }
    }
}
