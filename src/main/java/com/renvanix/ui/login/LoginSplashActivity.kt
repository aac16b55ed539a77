/*
 * Shows four full-height pages stacked in a vertical ScrollView and makes them behave like a
 * pager. Every touch on the ScrollView goes first to a GestureDetector, where a fast vertical
 * fling moves exactly one page up or down. Any other lifted or cancelled touch snaps to the page
 * nearest the current scroll offset. Both paths end in scrollToPosition, which animates the
 * scroll, fades the arrow hints and scroll prompt for that move, and then stores the new page
 * index in position. The start button opens AuthActivity.
 */
package com.renvanix.ui.login

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.GestureDetector
import android.view.MotionEvent
import android.view.View
import android.view.Window
import android.widget.RelativeLayout
import android.widget.ScrollView

import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView

import com.renvanix.R
import com.renvanix.extensions.setDoubleClickListener
import com.renvanix.ui.activities.BaseActivity
import com.renvanix.ui.auth.AuthActivity
import com.renvanix.util.Measure

import kotlin.math.abs

class LoginSplashActivity : BaseActivity(), View.OnTouchListener {
    /**
     * Created in onCreate, and onTouch hands every ScrollView event to it.
     */
    private lateinit var gestureDetector: GestureDetector
    /**
     * Index of the page on screen, from 0 to 3; updateArrowState reads the old value before
     * scrollToPosition overwrites it.
     */
    private var position = 0
    /**
     * Height of one page in pixels, computed once when the activity object is built; page layout
     * heights and all scroll offsets are multiples of it.
     */
    private var pageHeight = Measure.screen_height - Measure.densityInt(66)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        setContentView(R.layout.activity_login_splash)

        // The up arrows start hidden because nothing lies above page 0; updateArrowState fades
        // them in once the user leaves that page.
        findViewById<AppCompatImageView>(R.id.arrowsUp)!!.alpha = 0F

        // All four pages get the same height so that page n starts exactly at scrollY = n *
        // pageHeight.
        findViewById<RelativeLayout>(R.id.page1)!!.layoutParams.height = pageHeight
        findViewById<RelativeLayout>(R.id.page2)!!.layoutParams.height = pageHeight
        findViewById<RelativeLayout>(R.id.page3)!!.layoutParams.height = pageHeight
        findViewById<RelativeLayout>(R.id.page4)!!.layoutParams.height = pageHeight

        val scrollView = findViewById<ScrollView>(R.id.scrollView)!!
        scrollView.setOnTouchListener(this)

        gestureDetector = GestureDetector(this, PageGestureDetector())

        findViewById<AppCompatTextView>(R.id.buttonStartNow)!!.setDoubleClickListener(View.OnClickListener {
            AuthActivity.open(this)
        })
    }

    /**
     * Leaving page 0 for 1 shows the up arrows and hides the scroll prompt, and leaving page 3 for
     * 2 shows the down arrows again. Arriving at page 0 restores the prompt and hides the up
     * arrows, and arriving at page 3 hides the down arrows. Any other jump gets only the arrival
     * part.
     */
    private fun updateArrowState(oldPosition: Int, newPostion: Int) {

        if (oldPosition == newPostion) {
            return
        }

        if (oldPosition == 0 && newPostion == 1) {
            findViewById<AppCompatImageView>(R.id.arrowsUp)!!.animate().alpha(1F).setDuration(300).setStartDelay(100).start()
            findViewById<AppCompatTextView>(R.id.scrollText)!!.animate().alpha(0F).setDuration(300).setStartDelay(100).start()
        } else if (oldPosition == 3 && newPostion == 2) {
            findViewById<AppCompatImageView>(R.id.arrowsDown)!!.animate().alpha(1F).setDuration(300).setStartDelay(100).start()
        }

        if (newPostion == 0) {
            findViewById<AppCompatTextView>(R.id.scrollText)!!.animate().alpha(1F).setDuration(300).setStartDelay(100).start()
            findViewById<AppCompatImageView>(R.id.arrowsUp)!!.animate().alpha(0F).setDuration(300).setStartDelay(100).start()
        } else if (newPostion == 3) {
            findViewById<AppCompatImageView>(R.id.arrowsDown)!!.animate().alpha(0F).setDuration(200).start()
        }
    }

    /**
     * Returning true once the detector has handled a fling keeps the ScrollView from also handling
     * that event.
     */
    override fun onTouch(v: View, event: MotionEvent): Boolean {
        if (gestureDetector.onTouchEvent(event)) {
            return true
        }

        // Snap to the nearest page when the finger is lifted
        if (event.action == MotionEvent.ACTION_UP || event.action == MotionEvent.ACTION_CANCEL) {
            val scrollView = findViewById<ScrollView>(R.id.scrollView)!!
            val y = scrollView.scrollY
            // Adding half a page before integer division rounds to the nearest page: with
            // pageHeight 1000, scrollY 1499 gives 1999 / 1000 = 1 and scrollY 1500 gives 2.
            val position = (y + (pageHeight / 2)) / pageHeight
            scrollToPosition(position)
            return true
        }

        return false
    }

    /**
     * The new index is stored only after updateArrowState, which needs the old one to choose its
     * animations.
     */
    fun scrollToPosition(position: Int) {
        findViewById<ScrollView>(R.id.scrollView)!!.smoothScrollTo(0, getYForPosition(position))
        updateArrowState(this.position, position)
        this.position = position
    }

    private fun getYForPosition(position: Int): Int {
        return position * pageHeight
    }

    inner class PageGestureDetector : GestureDetector.SimpleOnGestureListener() {
        /**
         * Minimum y distance, in pixels, between the fling's first and last events for it to count
         * as a page swipe.
         */
        private val SWIPE_MIN_DISTANCE = 30
        /**
         * Minimum vertical speed in pixels per second, as GestureDetector reports it; slower
         * flings fall through to the snap in onTouch.
         */
        private val SWIPE_THRESHOLD_VELOCITY = 170
        override fun onFling(e1: MotionEvent?, e2: MotionEvent, velocityX: Float, velocityY: Float): Boolean {

            if (abs(velocityY) < SWIPE_THRESHOLD_VELOCITY)
                return false
            if (e1 != null && e2 != null) {
                // The finger moved up, so advance one page, clamped at index 3; on page 3 it
                // scrolls back to page 3 itself.
                if (e1.y - e2.y > SWIPE_MIN_DISTANCE) {
                    val position = if (this@LoginSplashActivity.position < 3) {
                        this@LoginSplashActivity.position + 1
                    } else {
                        3
                    }
                    scrollToPosition(position)
                    return true
                } else if (e2.y - e1.y > SWIPE_MIN_DISTANCE) {
                    // The finger moved down, so go back one page, clamped at 0.
                    val position = if (this@LoginSplashActivity.position > 0) {
                        this@LoginSplashActivity.position - 1
                    } else {
                        0
                    }
                    scrollToPosition(position)
                    return true
                }
            }
            // Short or too-slow vertical movement returns false, so onTouch goes on to the snap on
            // ACTION_UP.
            return false
        }
    }

    companion object {
        /**
         * Lets Java callers write LoginSplashActivity.open(context) directly.
         */
        @JvmStatic
        fun open(context: Context) {
            context.startActivity(Intent(context, LoginSplashActivity::class.java))
        }
    }
}
