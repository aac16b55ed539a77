/*
 * Tracks whether the bottom menu is open and runs the overlay fade and the fragment transaction
 * for each open and close. toggleBottomMenu reads both lateinit fields, so it fails if initialize
 * has not run. A close comes either from a toggle, which also triggers a back press, or from the
 * fragment's own destruction, reported through menuListener.
 */
package com.renvanix.ui.global

import android.content.Context
import android.util.AttributeSet
import android.view.Gravity
import android.view.View
import android.widget.FrameLayout
import androidx.transition.Slide
import com.renvanix.R
import com.renvanix.ui.activities.BaseActivity

/**
 * A layout that slides the delegate's menu fragment in from the bottom
 * over a dimmed overlay when toggled
 *
 * This layout requires an activity and a delegate, passed through initialize()
 *
 * The layout must include:
 * - A fragment container with the id menuContainer
 * - A FrameLayout with the id blackOverlay
 */
class BottomMenuLayout : FrameLayout {

    lateinit var delegate: BottomMenuDelegate
    lateinit var activity: BaseActivity

    private var leagueMenuShowing = false
    private var lastToggleTime: Long = 0

    /**
     * Only the hidden signal is acted on: it resets the flag and fades the overlay without a back
     * press, because the fragment is already being destroyed.
     */
    private val menuListener = object : BottomMenuListener {
        override fun menuToggled(showing: Boolean) {
            if (!showing) {
                leagueMenuShowing = false
                hideBottomMenu(false)
            }
        }
    }

    constructor(context: Context) : super(context)
    constructor(context: Context, attrs: AttributeSet) : super(context, attrs)
    constructor(context: Context, attrs: AttributeSet, defStyle: Int) : super(context, attrs, defStyle)

    fun initialize(activity: BaseActivity, delegate: BottomMenuDelegate) {
        this.activity = activity
        this.delegate = delegate

        // Reattaches to a menu fragment that was restored after the activity was recreated.
        val existing = activity.supportFragmentManager.findFragmentById(R.id.menuContainer) as? BottomMenuFragment
        if (existing != null) {
            existing.listener = menuListener
            // The restored fragment counts as open, so the overlay is shown at full opacity with
            // no fade.
            leagueMenuShowing = true
            findViewById<FrameLayout>(R.id.blackOverlay)!!.alpha = 1.0f
            findViewById<FrameLayout>(R.id.blackOverlay)!!.visibility = View.VISIBLE
        }
    }

    fun toggleBottomMenu() {
        // Ignores toggles within 200 ms of the last accepted one; for example, a second tap 150 ms
        // later does nothing.
        if (lastToggleTime + 200 > System.currentTimeMillis()) return
        lastToggleTime = System.currentTimeMillis()

        if (!leagueMenuShowing) {
            val fragment = delegate.getMenuFragment()
            fragment.listener = menuListener
            showBottomMenu(fragment)
        }
        else {
            hideBottomMenu(true)
        }
    }

    private fun showBottomMenu(fragment: BottomMenuFragment) {
        leagueMenuShowing = true
        fragment.enterTransition = Slide(Gravity.BOTTOM)
        fragment.exitTransition = Slide(Gravity.TOP)

        findViewById<FrameLayout>(R.id.blackOverlay)!!.alpha = 0.0f
        findViewById<FrameLayout>(R.id.blackOverlay)!!.visibility = View.VISIBLE

        findViewById<FrameLayout>(R.id.blackOverlay)!!.animate()
            .alpha(1.0f)
            .withEndAction(null)
            .start()

        // The fragment goes on the back stack under its class name, so the back press in
        // hideBottomMenu pops it.
        activity.supportFragmentManager
            .beginTransaction()
            .add(R.id.menuContainer, fragment, fragment.javaClass.simpleName)
            .addToBackStack(fragment.javaClass.simpleName)
            .commit()
    }

    private fun hideBottomMenu(backPress: Boolean) {
        findViewById<FrameLayout>(R.id.blackOverlay)!!.animate()
            .alpha(0.0f)
            .withEndAction{
                findViewById<FrameLayout>(R.id.blackOverlay)!!.visibility = View.GONE
            }
            .start()

        // leagueMenuShowing is cleared at once, while the overlay is set to GONE only when the
        // fade finishes.
        if (backPress) activity.onBackPressed()
        leagueMenuShowing = false
    }

}
