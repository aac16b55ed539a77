/*
 * Shows one coach-mark overlay on top of an activity's root content view and takes it away once
 * the user acts on it. The companion's show functions inflate and attach the overlay, apply an
 * OverlayPosition, and then fill it in. The touch variant adds a pulse circle that must be tapped.
 * The point variant completes on a double click of the dialog. Both variants animate the dialog to
 * 0.92 alpha after half a second. Every completion path marks the coach mark done through
 * CoachMarkMgr, detaches the overlay and then runs the callback.
 */
package com.renvanix.ui.global.overlays

import android.content.Context
import android.util.AttributeSet
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.LinearLayout

import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.AppCompatTextView

import com.renvanix.R
import com.renvanix.extensions.rootContentViewGroup
import com.renvanix.extensions.setDoubleClickListener
import com.renvanix.util.CoachMark
import com.renvanix.util.CoachMarkMgr

class InfoOverlayView : FrameLayout {

    companion object {
        /**
         * Nothing is shown when the activity is null, has no root content view, or already holds a
         * view with id infoOverlay. In that case the click is never wired up.
         */
        fun showTouchOverlay(
            coachMark: CoachMark,
            activity: AppCompatActivity?,
            position: OverlayPosition,
            click: Runnable
        ) {
            val overlay = showOverlay(activity, position)
            overlay?.updateTouchOverlay(coachMark, click)
        }

        /**
         * blockClicks decides whether taps outside the dialog are swallowed. When click is null,
         * completing the coach mark only removes the overlay.
         */
        fun showPointOverlay(
            coachMark: CoachMark,
            activity: AppCompatActivity?,
            blockClicks: Boolean,
            position: OverlayPosition,
            click: Runnable? = null
        ) {
            val overlay = showOverlay(activity, position)
            overlay?.updatePointOverlay(coachMark, blockClicks, click)
        }


        // Returns null when there is no root view or an overlay is already shown.
        private fun showOverlay(
            activity: AppCompatActivity?,
            position: OverlayPosition
        ): InfoOverlayView? = activity?.rootContentViewGroup?.run {
            if (findViewById<InfoOverlayView?>(R.id.infoOverlay) != null) {
                return@run null
            }
            // Inflating against the root with attachToRoot false gives the overlay layout params
            // from the root without adding it. addView then attaches it before the position edits
            // its dialog.
            val overlay =
                LayoutInflater.from(activity).inflate(
                    R.layout.view_info_overlay,
                    this,
                    false
                ) as InfoOverlayView
            addView(overlay)
            // The order is attach, then position, then text and listeners, which the callers apply
            // afterwards.
            position.update(overlay)
            overlay
        }


        /**
         * This does nothing when no overlay is attached.
         */
        fun removeOverlay(activity: AppCompatActivity?) {
            activity?.rootContentViewGroup?.run {
                val overlay = findViewById<InfoOverlayView?>(R.id.infoOverlay)
                overlay?.remove()
            }

        }
    }

    constructor(context: Context) : super(context)
    constructor(context: Context, attrs: AttributeSet) : super(context, attrs)
    constructor(context: Context, attrs: AttributeSet, defStyleAttr: Int) : super(
        context,
        attrs,
        defStyleAttr
    )

    fun updateTouchOverlay(coachMark: CoachMark, click: Runnable) {
        findViewById<AppCompatTextView>(R.id.infoText)!!.run {
            text = coachMark.text
        }
        // The button is looked up with a safe call, so a layout without it is accepted. The button
        // is hidden for touch overlays.
        findViewById<AppCompatTextView>(R.id.infoButton)?.run {
            visibility = View.GONE
        }
        // An empty listener makes the overlay consume taps that reach it, so views beneath it get
        // none. Only the pulse circle can complete the coach mark.
        setOnClickListener { }

        (LayoutInflater.from(context).inflate(
            R.layout.view_info_pulse,
            findViewById<LinearLayout>(R.id.infoDialog),
            false
        ) as CirclePulseLayout).run {
            // The pulse's gravity and slot depend on the coach mark. MakePick is centered,
            // LeaderBoard sits at the end and Renvanix at the start, all appended after the
            // dialog's children. FollowGames, Profile and every other mark are inserted at index
            // 0. Other marks keep the inflated gravity.
            when (coachMark) {
                CoachMark.MakePick -> {
                    // The cast holds because the pulse was inflated against the infoDialog
                    // LinearLayout, which gives it LinearLayout params.
                    layoutParams = (layoutParams as LinearLayout.LayoutParams).run {
                        gravity = Gravity.CENTER
                        this
                    }
                    this@InfoOverlayView.findViewById<LinearLayout>(R.id.infoDialog)!!.addView(this)
                }
                CoachMark.LeaderBoard -> {
                    layoutParams = (layoutParams as LinearLayout.LayoutParams).run {
                        gravity = Gravity.END
                        this
                    }
                    this@InfoOverlayView.findViewById<LinearLayout>(R.id.infoDialog)!!.addView(this)
                }
                CoachMark.Renvanix -> {
                    layoutParams = (layoutParams as LinearLayout.LayoutParams).run {
                        gravity = Gravity.START
                        this
                    }
                    this@InfoOverlayView.findViewById<LinearLayout>(R.id.infoDialog)!!.addView(this)
                }
                CoachMark.FollowGames -> {
                    layoutParams = (layoutParams as LinearLayout.LayoutParams).run {
                        gravity = Gravity.START
                        this
                    }
                    this@InfoOverlayView.findViewById<LinearLayout>(R.id.infoDialog)!!.addView(this, 0)
                }
                CoachMark.Profile -> {
                    layoutParams = (layoutParams as LinearLayout.LayoutParams).run {
                        gravity = Gravity.START
                        this
                    }
                    this@InfoOverlayView.findViewById<LinearLayout>(R.id.infoDialog)!!.addView(this, 0)
                }
                else -> {
                    this@InfoOverlayView.findViewById<LinearLayout>(R.id.infoDialog)!!.addView(this, 0)
                }
            }
            // The overlay is removed before the callback runs. This lets the callback show the
            // next coach mark, which showOverlay would otherwise refuse while this overlay is
            // still attached.
            setOnClickListener {
                CoachMarkMgr.complete(coachMark)
                remove()
                click.run()
            }
        }

        // The dialog is animated to 0.92 alpha. The 500 ms start delay is set on the returned
        // animator before it starts on the next frame.
        findViewById<LinearLayout>(R.id.infoDialog)!!.animate().alpha(0.92f).run {
            startDelay = 500L
        }
    }

    fun updatePointOverlay(coachMark: CoachMark, blockClicks: Boolean, click: Runnable?) {
        findViewById<AppCompatTextView>(R.id.infoText)!!.run {
            text = coachMark.text
        }
        // Without blockClicks the overlay has no listener and is not clickable, so taps outside
        // the dialog reach the views beneath.
        if (blockClicks) {
            setOnClickListener { }
        }
        findViewById<LinearLayout>(R.id.infoDialog)!!.run {
            // Only a double click on the dialog completes the coach mark. A single tap does
            // nothing here.
            setDoubleClickListener(View.OnClickListener {
                CoachMarkMgr.complete(coachMark)
                remove()
                click?.run()
            })
        }

        findViewById<LinearLayout>(R.id.infoDialog)!!.animate().alpha(0.92f).run {
            startDelay = 500L
        }
    }

    /**
     * Calling this again does nothing: once detached, parent is null and the as? cast yields null.
     */
    fun remove() {
        (parent as? ViewGroup)?.run {
            val index = indexOfChild(this@InfoOverlayView)
            if (index != -1) {
                removeViewAt(index)
            }
        }
    }
}
