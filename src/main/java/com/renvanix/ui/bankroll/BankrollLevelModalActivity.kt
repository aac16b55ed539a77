/*
 * Shows a modal announcing the user's new level, built from the pending level-up on Account.get.
 * onCreate fills the header, info, bet limit, reward and feature row, or finishes at once if there
 * is none. After a short delay the content pops in. Accept runs animateClose, which flies the
 * bankroll value toward the top-right, then clears the level-up, posts EventBus events and fades
 * out.
 */
package com.renvanix.ui.bankroll

import android.content.Context
import android.content.Intent
import android.graphics.Rect
import android.os.Bundle
import android.text.SpannableString
import android.view.View
import android.view.WindowManager
import android.view.animation.AccelerateDecelerateInterpolator
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.TableRow

import androidx.appcompat.widget.AppCompatTextView
import androidx.core.app.ActivityOptionsCompat

import com.renvanix.R
import com.renvanix.events.BankrollAmountChangedEvent
import com.renvanix.events.BankrollLevelEvent
import com.renvanix.extensions.decimal0
import com.renvanix.extensions.setDoubleClickListener
import com.renvanix.model.Account
import com.renvanix.model.Session
import com.renvanix.ui.activities.BaseActivity
import com.renvanix.util.Measure

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

import org.greenrobot.eventbus.EventBus

class BankrollLevelModalActivity: BaseActivity() {

    companion object {
        /**
         * Starts the modal with a fade-in enter animation and no exit animation for the calling
         * screen.
         */
        fun open(context: Context) {
            val animate = ActivityOptionsCompat.makeCustomAnimation(context,
                    R.anim.activity_fade_in, 0 )

            context.startActivity(Intent( context, BankrollLevelModalActivity::class.java ),
                    animate.toBundle())
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        super.setContentView(R.layout.activity_bankroll_level_up)
        window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN)

        val levelUp = Account.get.levelUp
        // Without a pending level-up there is nothing to show, so the activity finishes at once.
        if (levelUp != null) {
            val headerView = findViewById<AppCompatTextView>(R.id.headerView)!!
            headerView.text = SpannableString("You are now Level ${Session.user.level.level}!")

            // A null or blank info text hides both the text and its border, so no empty section
            // remains.
            if (levelUp.info.isNullOrBlank()) {
                findViewById<AppCompatTextView>(R.id.infoTextView)!!.visibility = View.GONE
                findViewById<View>(R.id.infoBorder)!!.visibility = View.GONE
            } else {
                findViewById<AppCompatTextView>(R.id.infoTextView)!!.text = levelUp.info
            }

            // Both values get a literal dollar prefix before the decimal0 text, since the
            // backslash and the doubled $ each escape the template sign.
            findViewById<AppCompatTextView>(R.id.betLimitValue)!!.text =
                    "\$${levelUp.betLimit?.decimal0}"

            findViewById<AppCompatTextView>(R.id.bankrollValue)!!.text =
                    "$${levelUp.bankrollRewardAmount.decimal0}"

            // Only valid features count; with several, the single label ends up holding the last
            // one's description.
            levelUp.features?.filter { it.isValid }?.let {
                it.forEach { feature ->
                    findViewById<TableRow>(R.id.featureRow)!!.visibility = View.VISIBLE
                    findViewById<AppCompatTextView>(R.id.featureLabel)!!.text = feature.description
                }
            }

            // The pop-in starts 300 ms after creation and does its view work on the main
            // dispatcher.
            GlobalScope.launch {
                delay(300)
                withContext(Dispatchers.Main) {
                    findViewById<AppCompatTextView>(R.id.titleView)!!.scaleX
                    // Shrink the content instantly, then grow it back in
                    findViewById<LinearLayout>(R.id.innerLayout)!!.animate().scaleX(0.1f).scaleY(0.1f)
                            .setDuration(1)
                            .withEndAction {
                                // The grow step also brings alpha to 1 over 400 ms.
                                findViewById<LinearLayout>(R.id.innerLayout)!!.animate().scaleX(1f).scaleY(1f)
                                        .alpha(1f)
                                        .setDuration(400)
                                        .withEndAction(null)
                            }
                }
            }

            findViewById<AppCompatTextView>(R.id.buttonAccept)!!.setDoubleClickListener(View.OnClickListener {
                animateClose()
            })


        } else {
            finish()
        }


    }

    private fun animateClose() {
        val view = findViewById<AppCompatTextView>(R.id.bankrollValue)!!
        val offset = Rect()
        // The value's bounds are mapped into outerLayout coordinates, so the flight is measured
        // from where it sits inside the modal.
        view.getDrawingRect(offset)
        findViewById<FrameLayout>(R.id.outerLayout)!!
                .offsetDescendantRectToMyCoords(view, offset)

        // For example, with screen_width 1080, right 700, top 900, and densityInt giving 150 and
        // 30, x is 230 and y is -870.
        val x = Measure.screen_width - offset.right - Measure.densityInt(50)
        val y = -offset.top + Measure.densityInt(10)

        val badgeView = findViewById<AppCompatTextView>(R.id.bankrollValue)!!
        badgeView.animate().setInterpolator(AccelerateDecelerateInterpolator())
                .translationYBy(y.toFloat())
                .translationXBy(x.toFloat())
                .alpha(0.2f).setDuration(400).withEndAction({
                    // These run only once the flight ends: the level-up is cleared, both events
                    // are posted, and the modal finishes last.
                    Account.get.clearLevelUp()
                    EventBus.getDefault().post(BankrollAmountChangedEvent(true))
                    EventBus.getDefault().post(BankrollLevelEvent())
                    finish()
                })


    }

    /**
     * Every close, including the early one without a level-up, fades out with no enter animation
     * for the screen beneath.
     */
    override fun finish() {
        super.finish()
        this.overridePendingTransition(0, R.anim.activity_fade_out)
    }



}
