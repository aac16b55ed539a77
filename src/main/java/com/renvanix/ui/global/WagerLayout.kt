/*
 * Lets the user pick a wager of one to five stars from child views 0–4 and reports it through
 * WagerListener. Tapping a star selects every star up to it, capped by maxStars. The wager is
 * never stored: getWager recounts selected stars each time and also enables or disables the
 * confirm button. The confirm button sends onWagerConfirmed once and then locks the stars through
 * wagerConfirmed. delegate must be set before updateStateBasedOnBankroll or animateStars runs, and
 * onFinishInflate wires all click handlers through enableLayout.
 */
package com.renvanix.ui.global

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.view.animation.AccelerateDecelerateInterpolator
import android.widget.LinearLayout
import androidx.appcompat.app.AppCompatActivity
import androidx.core.util.Pair
import com.renvanix.R
import com.renvanix.extensions.setDoubleClickListener
import com.renvanix.ui.global.overlays.InfoOverlayView
import com.renvanix.util.CoachMark
import com.renvanix.util.CoachMarkMgr
import kotlin.math.max

class WagerLayout : LinearLayout {

    interface WagerDelegate {
        val notEnoughBankroll: Boolean
        val bankrollBelowUnitBet: Boolean
    }

    interface WagerListener {
        fun onWagerChanged(wager: Int)
        fun onWagerConfirmed(wager: Int)
    }

    lateinit var delegate: WagerDelegate

    var listener: WagerListener? = null

    /**
     * Lowering the cap deselects stars at or above it but never reselects lower ones; for example,
     * maxStars = 3 clears children 3 and 4.
     */
    var maxStars: Int = 5
        set(value) {
            field = value
            for (i in 0 until MAX_WAGER) {
                if (i > value - 1) {
                    getChildAt(i).isSelected = false
                }
            }
        }

    /**
     * Once true, taps on stars are ignored and confirm presses stop notifying; nothing in this
     * class sets it back to false.
     */
    var wagerConfirmed = false

    constructor(context: Context) : super(context)

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs)

    constructor(context: Context, attrs: AttributeSet, defStyle: Int) : super(context, attrs, defStyle)

    override fun onFinishInflate() {
        super.onFinishInflate()
        enableLayout()
    }

    /**
     * Only the first maxStars children are counted, so a star selected beyond the cap adds
     * nothing. A count of zero disables the confirm button.
     */
    private fun getWager(): Int {
        var wager = 0
        for (i in 0 until maxStars) {
            if (getChildAt(i).isSelected) {
                wager++
            }
        }

        findViewById<View>(R.id.buttonWagerConfirm)!!.isEnabled = wager > 0

        return max(0, wager)
    }

    /**
     * A bankroll below one unit bet disables every star, deselects star 0 and disables confirm.
     * Otherwise star 0 is selected so the wager is at least one. Selection of stars 1–4 is left
     * unchanged either way.
     */
    fun updateStateBasedOnBankroll() {
        getChildAt(0).isSelected = !delegate.bankrollBelowUnitBet

        for (i in 0 until MAX_WAGER) {
            getChildAt(i).isEnabled = !delegate.bankrollBelowUnitBet
        }

        if (delegate.bankrollBelowUnitBet) {
            findViewById<View>(R.id.buttonWagerConfirm)!!.isEnabled = false
        } else {
            findViewById<View>(R.id.buttonWagerConfirm)!!.isEnabled = true
            getChildAt(0).isSelected = true
        }
    }

    fun disableLayout() {
        (0 until MAX_WAGER).forEach { getChildAt(it).setOnClickListener(null) }
        findViewById<View>(R.id.buttonWagerConfirm)!!.setOnClickListener(null)

        alpha = 0.4f
    }

    fun enableLayout() {
        (0 until MAX_WAGER).forEach { idx -> getChildAt(idx).setOnClickListener { updateWager(idx) } }
        // The first press confirms the current count. Later presses skip the listener but can
        // still clear the coach mark.
        findViewById<View>(R.id.buttonWagerConfirm)!!.setDoubleClickListener(OnClickListener {
            if (!wagerConfirmed) {
                wagerConfirmed = true
                listener?.onWagerConfirmed(getWager())
            }

            // The coach mark is completed before the cast, so a context that is not an
            // AppCompatActivity leaves the overlay in place but still marks the step done.
            if (CoachMarkMgr.show(CoachMark.ChooseStars)) {
                CoachMarkMgr.complete(CoachMark.ChooseStars)
                InfoOverlayView.removeOverlay(context as? AppCompatActivity ?: return@OnClickListener)
            }
        })

        alpha = 1f
    }

    /**
     * Pulses the stars in a stagger: star i grows to 1.3× after 75 × (i + 1) ms, so star 0 starts
     * at 75 ms and star 4 at 375 ms, and each shrinks back over 100 ms. Star 0 pulses again 500 ms
     * later, and at that peak its selection is set from the bankroll.
     */
    fun animateStars() {
        for (i in 0 until MAX_WAGER) {
            getChildAt(i)
                .animate()
                .setInterpolator(AccelerateDecelerateInterpolator())
                .scaleX(1.3f)
                .scaleY(1.3f)
                .setStartDelay(75 * (i + 1).toLong())
                .setDuration(100)
                .withEndAction {
                    if (i == 0) {
                        getChildAt(i).animate()
                            .scaleX(1f)
                            .scaleY(1f)
                            .setStartDelay(0)
                            .setDuration(100)
                            .withEndAction {
                                getChildAt(i).animate()
                                    .setInterpolator(AccelerateDecelerateInterpolator())
                                    .scaleX(1.3f).scaleY(1.3f)
                                    .setStartDelay(500)
                                    .setDuration(100)
                                    .withEndAction {
                                        getChildAt(i).isSelected = !delegate.bankrollBelowUnitBet

                                        getChildAt(i).animate()
                                            .scaleX(1f).scaleY(1f)
                                            .setStartDelay(300)
                                            .setDuration(250)
                                            .withEndAction(null)
                                    }
                            }
                    } else {
                        getChildAt(i).animate()
                            .scaleX(1f)
                            .scaleY(1f)
                            .setStartDelay(0)
                            .setDuration(100)
                            .withEndAction(null)
                    }
                }
        }
    }

    /**
     * Tags the star with the name and pairs them, the form used for shared-element transition
     * options.
     */
    fun getStarTransitionAt(idx: Int, transitionName: String): Pair<View, String> {
        getChildAt(idx).transitionName = transitionName
        return Pair(getChildAt(idx), transitionName)
    }

    private fun updateWager(starIdx: Int) {
        if (wagerConfirmed) return

        for (i in 0 until MAX_WAGER) {
            // With starIdx = 3 and maxStars = 2, only stars 0 and 1 end up selected.
            getChildAt(i).isSelected = i <= starIdx && i <= maxStars - 1
        }
        listener?.onWagerChanged(getWager())

        if (CoachMarkMgr.show(CoachMark.ChooseStars)) {
            CoachMarkMgr.complete(CoachMark.ChooseStars)
            InfoOverlayView.removeOverlay(context as? AppCompatActivity ?: return)
        }
    }

    companion object {
        /**
         * Number of star children that the loops index, so the layout needs star views at child
         * indices 0–4.
         */
        private const val MAX_WAGER = 5
    }
}
