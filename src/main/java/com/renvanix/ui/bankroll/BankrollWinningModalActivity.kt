/*
 * Shows a modal announcing either pending bankroll winnings or a reward held on the account,
 * counts the amount up from zero and lets the user close it. onCreate picks the source in setupUI,
 * which marks it shown, saves the account and clears it, then starts the staged animation and
 * wires the clicks. launchAnimation scales the inner layout up, pauses and hands off to
 * animateWinnings. animateWinnings stores its ValueAnimator so a tap on the outer layout can
 * cancel it and show the final amount at once. Closing flies the amount toward the top-right
 * before finish posts a bankroll-changed event and resets the reward flag.
 */
package com.renvanix.ui.bankroll

import android.animation.ValueAnimator
import android.content.Context
import android.content.Intent
import android.graphics.Rect
import android.os.Bundle
import android.view.View
import android.view.animation.AccelerateDecelerateInterpolator

import androidx.core.app.ActivityOptionsCompat

import com.renvanix.R
import com.renvanix.analytics.Event
import com.renvanix.analytics.Track
import com.renvanix.application.OnsideSports
import com.renvanix.events.BankrollAmountChangedEvent
import com.renvanix.extensions.bankrollFormat
import com.renvanix.extensions.setDoubleClickListener
import com.renvanix.model.Account
import com.renvanix.model.Session
import com.renvanix.ui.activities.BaseActivity
import com.renvanix.ui.profile.ProfileActivity
import com.renvanix.util.BankrollHelper
import com.renvanix.util.Measure

import kotlin.math.roundToInt

import kotlinx.android.synthetic.main.activity_bankroll_winning.*
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

import org.greenrobot.eventbus.EventBus

import timber.log.Timber

open class BankrollWinningModalActivity : BaseActivity() {
    /**
     * Set when the user taps to skip the count-up; animateWinnings returns early once it is true.
     */
    private var animationsFinished = false
    /**
     * Kept so the skip tap can cancel a running count-up; it stays null until animateWinnings
     * starts one.
     */
    private var animator: ValueAnimator? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_bankroll_winning)

        Track.event(Event.WinningBankrollPopUp)

        setupUI()
    }

    /**
     * Winnings take precedence over a reward when both are present; with neither, the activity
     * finishes at once, which still posts the bankroll event in finish.
     */
    private fun setupUI() {
        Timber.d(Account.get.bankrollWinnings.toString() + "   " + Account.get.reward)

        when {
            Account.get.bankrollWinnings != null -> {

                Account.get.bankrollWinnings?.also {
                    // The amount is read from it before clearBankrollWinnings runs and is passed
                    // as a Float value to the animation and the click handlers.
                    Account.get.bankrollWinnings?.popupShown = true
                    Account.save()
                    // Example: picks 1 gives "You won 1 bet for ", and picks 3 gives "You won 3
                    // bets for ".
                    val result = if (it.picks == 1) "1 bet" else "${it.picks} bets"
                    val text = "You won $result for "

                    betLabel.text = text

                    launchAnimation(it.amount)

                    Account.get.clearBankrollWinnings()

                    setOnClicks(it.amount)
                }
            }
            Account.get.reward != null -> {
                Account.get.reward?.also {
                    // The reward is converted to Float so both branches share launchAnimation and
                    // setOnClicks; the flag set here is reset to false in finish.
                    val reward = it.toFloat()
                    BankrollHelper.rewardPopupShown = true
                    Account.save()
                    launchAnimation(reward)
                    Account.get.clearBankrollReward()

                    setOnClicks(reward)
                }
            }
            else -> {
                finish()
            }
        }
    }

    /**
     * Timing: a 300 ms wait, a 1 ms shrink to 10%, a 600 ms grow to full size and alpha 1, another
     * 500 ms wait, then the count-up; each view call is switched back to Dispatchers.Main.
     */
    private fun launchAnimation(reward: Float) {

        GlobalScope.launch {
            delay(300)
            withContext(Dispatchers.Main) {

                // The near-instant shrink sets the starting size, so the next step grows from 10%
                // rather than from the layout's current scale.
                innerLayout.animate().scaleX(0.1f).scaleY(0.1f).setDuration(1).withEndAction {

                    innerLayout.animate().scaleX(1f).scaleY(1f).alpha(1f).setDuration(600).withEndAction {

                        GlobalScope.launch {
                            delay(500)
                            withContext(Dispatchers.Main) {
                                animateWinnings(reward)
                            }
                        }
                    }
                }
            }
        }
    }

    private fun setOnClicks(reward: Float) {

        // The skip works only once; it writes the exact reward because the animator shows only the
        // reward rounded to an Int.
        outerLayout.setOnClickListener {
            if (!animationsFinished) {
                animationsFinished = true
                animator?.cancel()
                winningsValue.text = "$" + reward.bankrollFormat
            }
        }

        // Both buttons close the modal; only the details button opens the profile afterwards.
        buttonAccept.setDoubleClickListener(View.OnClickListener {
            animateClose()
        })

        buttonDetails.setDoubleClickListener(View.OnClickListener {
            animateClose(true)
        })
    }

    fun animateWinnings(reward: Float) {

        if (animationsFinished) {
            return
        }

        if (!animationsFinished) {

            // Counts from 0 to the rounded reward over 1000 ms; for example, 12.6 rounds to 13, so
            // the label climbs to 13 formatted through bankrollFormat.
            animator = ValueAnimator.ofInt(0, reward.roundToInt())?.apply {
                duration = 1000
                interpolator = AccelerateDecelerateInterpolator()
                addUpdateListener {
                    winningsValue.text = "$" + (it.animatedValue as Int).bankrollFormat

                    if (it.animatedValue == reward) {
                        animationsFinished = true
                    }
                }
                start()
            }
        }
    }

    /**
     * Finds the amount's bounds in the outer layout's coordinates, then shifts the view so its
     * right edge ends Measure.densityInt(50) short of Measure.screen_width and its top ends at
     * Measure.densityInt(10), fading to 20% over 400 ms.
     */
    protected fun animateClose(showProfileAfterClose: Boolean = false) {

        val rect = Rect()
        winningsValue.getDrawingRect(rect)
        outerLayout.offsetDescendantRectToMyCoords(winningsValue, rect)
        val dX = (Measure.screen_width - rect.right) - Measure.densityInt(50)
        val dY = -rect.top + Measure.densityInt(10)
        winningsValue.animate()
                .setInterpolator(AccelerateDecelerateInterpolator())
                .translationYBy(dY.toFloat())
                .translationXBy(dX.toFloat())
                .alpha(0.2f)
                .setDuration(400)
                .withEndAction {
                    // finish runs first, so after the 1 s delay the profile opens from whichever
                    // activity OnsideSports reports as active, not from this closing one.
                    finish()
                    if (showProfileAfterClose) {
                        GlobalScope.launch(Dispatchers.Main) {
                            delay(1000)
                            withContext(Dispatchers.Main) {
                                val activity = OnsideSports.instance.activeActivity
                                if (activity != null) {
                                    ProfileActivity.open(activity, Session.user, true)
                                }
                            }
                        }
                    }
                }
    }

    /**
     * Every exit path goes through here, so listeners hear that the bankroll changed and the
     * reward flag is cleared; the fade-out replaces the default close transition.
     */
    override fun finish() {
        EventBus.getDefault().post(BankrollAmountChangedEvent(true))
        super.finish()

        BankrollHelper.rewardPopupShown = false

        overridePendingTransition(0, R.anim.activity_fade_out)
    }

    companion object {
        private val TAG = "BankrollWinningModalAct"

        fun open(context: Context) {

            val options = ActivityOptionsCompat.makeCustomAnimation(context, R.anim.activity_fade_in, 0)
            val intent = Intent(context, BankrollWinningModalActivity::class.java)

            context.startActivity(intent, options.toBundle())
        }

        fun openNewTask(context: Context) {

            val options = ActivityOptionsCompat.makeCustomAnimation(context, R.anim.activity_fade_in, 0)
            val intent = Intent(context, BankrollWinningModalActivity::class.java)
            // The new-task flag lets callers start the modal from a context that is not an
            // activity.
            intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK

            context.startActivity(intent, options.toBundle())
        }
    }
}
