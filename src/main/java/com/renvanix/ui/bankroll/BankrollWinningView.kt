/*
 * Shows the account's pending bankroll winnings as an animated banner inside the shared
 * coordinator layout. show() checks Account.get.bankrollWinnings, marks it as shown so one
 * winnings object pops up once, and inflates this view into Snack.coordinatorLayout.
 * onFinishInflate then fades the view in and, after 600 ms, runs animateBets, which chains into
 * animateWinnings to count up the amount. If no winnings exist at inflation, the view removes
 * itself.
 */
package com.renvanix.ui.bankroll

import android.animation.ValueAnimator
import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.LinearLayout

import com.renvanix.R
import com.renvanix.application.OnsideSports
import com.renvanix.extensions.inflateAndAdd
import com.renvanix.model.Account
import com.renvanix.model.bankroll.BankrollWinnings
import com.renvanix.util.Snack
import com.renvanix.util.Util

import kotlinx.android.synthetic.main.view_bankroll_winning.view.*

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

import kotlin.math.roundToInt

class BankrollWinningView : LinearLayout {
    /**
     * Set only in onFinishInflate when winnings exist, so animateBets and animateWinnings must not
     * run before that or the lateinit access throws.
     */
    private lateinit var bankrollWinnings: BankrollWinnings
    private var hideViewJob: Job? = null

    constructor(context: Context) : super(context)
    constructor(context: Context, attrs: AttributeSet) : super(context, attrs)
    constructor(context: Context, attrs: AttributeSet, defStyle: Int) : super(context, attrs, defStyle)

    override fun onFinishInflate() {
        super.onFinishInflate()
        // Winnings are read again from the account rather than passed in, because inflation gives
        // no way to hand over arguments.
        val bankrollWinnings = Account.get.bankrollWinnings
        if (bankrollWinnings != null) {
            this.bankrollWinnings = bankrollWinnings
            animate().alpha(1f).setDuration(300)
            // Start the bet count animation after a short pause
            GlobalScope.launch {
                delay(600)
                // The pause runs off the main thread, and the switch back to Main is needed
                // because the animation touches views.
                withContext(Dispatchers.Main) {
                    animateBets()
                }
            }
            winningsBankroll.setImageDrawable(Util.styledDrawableIcon(R.drawable.bankroll_text_styleable, R.style.iconTextWhite))
        } else {
            (parent as? ViewGroup)?.removeView(this)
        }
    }

    internal fun animateBets() {
        // For example, picks of 1 gives "1 bet", while 3 gives "3 bets" and 0 gives "0 bets".
        val bets = if (bankrollWinnings.picks == 1) "1 bet" else "${bankrollWinnings.picks} bets"
        betValue.text = bets
        // This pulses the count up to 1.3x and back to normal size, and only when that ends does
        // the winnings count start.
        betValue.animate().alpha(1f).scaleY(1.3f).scaleX(1.3f).withEndAction {
            betValue.animate().scaleX(1f).scaleY(1f).withEndAction {
                animateWinnings()
            }
        }
    }

    internal fun animateWinnings() {
        winningsLayout.animate().alpha(1f).withEndAction {

            // Counts from 0 to the rounded amount over one second; for example, 12.6 becomes 13
            // and each frame shows the current integer.
            val animator = ValueAnimator.ofInt(0, bankrollWinnings.amount.roundToInt())
            animator.duration = 1000
            animator.addUpdateListener {
                winningsValue.text = it.animatedValue.toString()
            }
            animator.start()
        }
    }

    private fun hideView() {
        animate().alpha(0f).setDuration(300).withEndAction {
            (parent as? ViewGroup)?.removeView(this)
        }
    }

    companion object {
        /**
         * Evaluated when the companion is first used, so the application instance must already
         * exist at that point.
         */
        val offset: Float = OnsideSports.instance.resources.getDimension(R.dimen.blue_notification_height)
        fun show() {
            val bankrollWinnings = Account.get.bankrollWinnings
            if (bankrollWinnings != null) {
                // The flag lives on the winnings object, so a later call for the same object
                // returns at once.
                if (bankrollWinnings.popupShown)
                    return
                else
                    bankrollWinnings.popupShown = true
                // With no coordinator layout available there is nowhere to attach the banner, so
                // it returns without showing anything.
                val coordinatorLayout = Snack.coordinatorLayout ?: return
                val inflater = LayoutInflater.from(coordinatorLayout.context)
                // Inflation into the coordinator triggers onFinishInflate, which starts the fade
                // and the animations.
                val bankrollWinningView = inflater.inflateAndAdd<BankrollWinningView>(R.layout.view_bankroll_winning, coordinatorLayout)
            }
        }
    }
}
