/*
 * A toolbar that shows a one- or two-line title, a back or cancel icon, a refresh spinner and,
 * once showBankroll runs, a bankroll section with an amount, store links and a shimmering
 * drip-alert icon. Bankroll values come from Session.user.bankroll. An EventBus subscription,
 * opened in onFinishInflate and closed in onDetachedFromWindow, and a UserViewModel observer keep
 * that section current. The showingBankroll flag blocks both until showBankroll has run.
 * bankrollAmountDisplayed records the amount last written to the text, so a later increase counts
 * up from what the user already sees.
 */
package com.renvanix.ui.global.toolbar

import android.content.Context
import android.content.ContextWrapper
import android.graphics.PorterDuff
import android.graphics.Rect
import android.os.Handler
import android.os.Looper
import android.text.SpannableString
import android.util.AttributeSet
import android.view.View
import android.view.ViewGroup
import android.view.ViewStub
import android.view.animation.AccelerateDecelerateInterpolator
import android.animation.ValueAnimator
import android.widget.FrameLayout
import android.widget.ProgressBar

import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.core.content.ContextCompat
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider

import com.facebook.shimmer.Shimmer
import com.facebook.shimmer.ShimmerFrameLayout
import com.renvanix.R
import com.renvanix.analytics.Event
import com.renvanix.analytics.Property
import com.renvanix.analytics.Track
import com.renvanix.application.OnsideSports
import com.renvanix.events.BankrollAmountChangedEvent
import com.renvanix.extensions.bankrollFormatLong
import com.renvanix.extensions.setDoubleClickListener
import com.renvanix.extensions.spanSize
import com.renvanix.model.Session
import com.renvanix.ui.activities.BaseToolbarActivity
import com.renvanix.ui.profile.ToolbarProfileView
import com.renvanix.ui.store.StoreActivity
import com.renvanix.util.AppDialog
import com.renvanix.util.Measure
import com.renvanix.viewmodel.UserViewModel

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

import timber.log.Timber

class OnsideToolbar : androidx.appcompat.widget.Toolbar {

    /**
     * Set only by showBankroll, and never cleared, so the event handler and the user observer both
     * ignore changes until the bankroll section exists.
     */
    var showingBankroll = false
        private set

    /**
     * Resolved once from the application instance when the view is built, so a later theme change
     * does not alter this colour.
     */
    private val lightColorText = ContextCompat.getColor(OnsideSports.instance, R.color.titlebar_grey_text)
    /**
     * Start value for the count-up animation, kept equal to the text by
     * updateBankrollAmountDisplayed.
     */
    private var bankrollAmountDisplayed = Session.user.bankroll.amountDisplay
    /**
     * Assigned only when the wrapped base context is an AppCompatActivity; with any other context
     * it stays uninitialized.
     */
    private lateinit var userModel: UserViewModel

    constructor(context: Context) : super(context)
    constructor(context: Context, attrs: AttributeSet) : super(context, attrs)
    constructor(context: Context, attrs: AttributeSet, defStyle: Int) : super(context, attrs, defStyle)

    override fun onFinishInflate() {
        super.onFinishInflate()
        setNavigationIcon(R.drawable.topbar_backicon_normal)
        // Matched by the unregister in onDetachedFromWindow.
        EventBus.getDefault().register(this)
        ((context as? ContextWrapper)?.baseContext as? AppCompatActivity)?.let { activity ->
            userModel = ViewModelProvider(activity).get(UserViewModel::class.java)
            // Bound to the activity's lifecycle, so the observer stops with the activity rather
            // than with this view.
            userModel.appUserObserver.observe(activity, Observer {
                if (showingBankroll) {
                    checkBankrollDripIcon()
                }
            })
        }
    }

    /**
     * By default the back button is hidden, store links are active and there is no title. Calling
     * this twice would fail at the stub's inflate, because an inflated ViewStub has already left
     * its parent.
     */
    fun showBankroll(activity:BaseToolbarActivity, hideBackButton:Boolean = true, disableStoreLinks:Boolean = false, withTitle:String? = null) {
        findViewById<AppCompatTextView>(R.id.toolbarTitle)!!.visibility = if (withTitle == null) View.GONE else View.VISIBLE
        findViewById<AppCompatTextView>(R.id.toolbarTitle)!!.text = withTitle

        showingBankroll = true
        // Must run before the profile and notification views below are looked up, because they
        // come from this stub.
        findViewById<ViewStub>(R.id.toolbarProfileStub)!!.inflate()
        if (hideBackButton) {
            activity.setHideBackButton(true)
        }
        else {
            // When the back button stays, notifications are hidden, profile clicks are removed and
            // the profile layout is pulled left by six pixels.
            findViewById<ToolbarNotificationLayout>(R.id.toolbarNotificationLayout)!!.visibility = View.GONE
            findViewById<ToolbarProfileView>(R.id.toolbarProfileView)!!.removeClick()
            (findViewById<FrameLayout>(R.id.toolbarProfileLayout)!!.layoutParams as ViewGroup.MarginLayoutParams).leftMargin = -6
        }

        // the profile pic is hidden while a title is shown
        if (withTitle != null) {
            findViewById<ToolbarProfileView>(R.id.toolbarProfileView)!!.visibility = View.GONE
        }

        // Drip visibility is set before the amount is shown, so both appear in the same state.
        checkBankrollDripIcon()
        findViewById<AppCompatTextView>(R.id.bankrollAmount)!!.visibility = View.VISIBLE
        findViewById<AppCompatImageView>(R.id.toolbarBankrollAdd)!!.visibility = View.VISIBLE
        // Also syncs bankrollAmountDisplayed, so a later increase animates from this value.
        updateBankrollAmountDisplayed()

        // The info icon opens a dialog, while the amount, the plus icon and the drip icon all log
        // the same event and open the store.
        if (!disableStoreLinks) {
            findViewById<AppCompatImageView>(R.id.toolbarBankrollInfo)!!.setDoubleClickListener(OnClickListener {
                bankrollInfo()
            })
            findViewById<AppCompatTextView>(R.id.bankrollAmount)!!.setDoubleClickListener(OnClickListener {
                Track.event(Event.BankrollStoreClick, mapOf(Property.propertyValue to "topnav"))
                StoreActivity.open(context)
            })
            findViewById<AppCompatImageView>(R.id.toolbarBankrollAdd)!!.setDoubleClickListener(OnClickListener {
                Track.event(Event.BankrollStoreClick, mapOf(Property.propertyValue to "topnav"))
                StoreActivity.open(context)
            })
            findViewById<AppCompatImageView>(R.id.toolbarBankrollDrip)!!.setDoubleClickListener(OnClickListener {
                Track.event(Event.BankrollStoreClick, mapOf(Property.propertyValue to "topnav"))
                StoreActivity.open(context)
            })
        }
        else {
            // Without store links the plus icon is hidden and the amount takes its place with a
            // larger right margin.
            findViewById<AppCompatImageView>(R.id.toolbarBankrollAdd)!!.visibility = View.GONE

            val params = findViewById<AppCompatTextView>(R.id.bankrollAmount)!!.layoutParams as ViewGroup.MarginLayoutParams
            params.rightMargin = Measure.densityInt(18)
            // The params are assigned again so the changed margin is applied to the layout.
            findViewById<AppCompatTextView>(R.id.bankrollAmount)!!.layoutParams = params
        }

        (findViewById<ShimmerFrameLayout>(R.id.toolbarBankrollDripLayout))!!.setShimmer(Shimmer.AlphaHighlightBuilder()
                                                                                              .setBaseAlpha(0.8f)
                                                                                              .setDuration(2000)
                                                                                              .build())
    }

    private fun checkBankrollDripIcon() {
        // Session is read on each call, so whichever caller runs last decides visibility.
        findViewById<ShimmerFrameLayout>(R.id.toolbarBankrollDripLayout)!!.visibility = if (Session.user.bankroll.showDripAlert) View.VISIBLE else View.GONE
    }

    override fun onDetachedFromWindow() {
        EventBus.getDefault().unregister(this)
        super.onDetachedFromWindow()
    }

    /**
     * MAIN delivery keeps the view changes below on the UI thread.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onBankrollAmountChangeEvent(event: BankrollAmountChangedEvent) {
        Timber.i("onBankrollAmountChangeEvent $showingBankroll, ${event.increase}")
        if (!showingBankroll) {
            return
        }
        // Increases count up; decreases and other changes jump straight to the new value.
        if (event.increase) {
            animateBankrollIncrease()
        }
        else {
            updateBankrollAmountDisplayed()
        }
        checkBankrollDripIcon()
    }

    /**
     * With an amount, it counts from the displayed value to displayed plus amount. Without one, it
     * animates only when the session amount is above the displayed one. For example, displayed 100
     * and session 250 counts 100 to 250 over one second; with displayed 250 and session 250
     * nothing animates.
     */
    fun animateBankrollIncrease(amount: Int? = null) {
        if (amount != null || bankrollAmountDisplayed < Session.user.bankroll.amountDisplay) {
            val newAmount = if (amount != null) bankrollAmountDisplayed + amount else Session.user.bankroll.amountDisplay
            // After a 500 ms delay the text grows to 1.2 times its size over 250 ms, then shrinks
            // back over another 250 ms.
            findViewById<AppCompatTextView>(R.id.bankrollAmount)!!.animate()
                            .scaleX(1.2f)
                            .scaleY(1.2f)
                            .setStartDelay(500L)
                            .setDuration(250L)
                            .withEndAction {
                                findViewById<AppCompatTextView>(R.id.bankrollAmount)!!.animate()
                                        .scaleX(1f)
                                        .scaleY(1f)
                                        .setDuration(250L)

                            }
            val animation = ValueAnimator.ofInt(bankrollAmountDisplayed, newAmount)
            animation.duration = 1000
            animation.interpolator = AccelerateDecelerateInterpolator()
            animation.addUpdateListener { animation ->
                val incrValue = animation.animatedValue as Int
                findViewById<AppCompatTextView>(R.id.bankrollAmount)!!.text = "$" + incrValue.bankrollFormatLong
                // bankrollAmountDisplayed is synced only when a frame lands exactly on the session
                // amount; otherwise it keeps its earlier value.
                if (incrValue == Session.user.bankroll.amountDisplay) {
                    updateBankrollAmountDisplayed()
                }
            }
            animation.start()
        }
        // Runs whether or not an animation started.
        checkBankrollDripIcon()
    }

    private fun updateBankrollAmountDisplayed() {
        // Writes the text and the displayed value from the same session read, keeping them equal.
        findViewById<AppCompatTextView>(R.id.bankrollAmount)!!.text = "$" + Session.user.bankroll.amountDisplay.bankrollFormatLong
        bankrollAmountDisplayed = Session.user.bankroll.amountDisplay
    }

    private fun bankrollInfo() {
        AppDialog.builder(context, "Bankroll Info")
                .setMessage("Tap the plus button and give us money.")
                .setPositiveButton("OK") { _, _ -> }
                .show()
    }

    fun useLightTheme() {
        context.setTheme(R.style.toolbar_light)
        // mutate lets the colour filter change only this icon and not other users of the same
        // drawable.
        navigationIcon?.mutate()
        navigationIcon?.setColorFilter(lightColorText, PorterDuff.Mode.SRC_ATOP)
        findViewById<AppCompatTextView>(R.id.toolbarTitle)!!.setTextColor(lightColorText)
    }

    override fun setTitle(resId: Int) {
        // Titles go to the custom toolbarTitle view rather than the base Toolbar's own title,
        // limited to one line.
        findViewById<AppCompatTextView>(R.id.toolbarTitle)!!.maxLines = 1
        findViewById<AppCompatTextView>(R.id.toolbarTitle)!!.setText(resId)
    }

    override fun setTitle(title: CharSequence?) {
        findViewById<AppCompatTextView>(R.id.toolbarTitle)!!.maxLines = 1
        findViewById<AppCompatTextView>(R.id.toolbarTitle)!!.text = title
    }

    /**
     * Two lines sized differently. For example, top "Game" has length 4, so the 0.9 span covers
     * indexes 0 to 5, the text plus the newline, and the 0.6 span starts at index 5, the first
     * character of bottom.
     */
    fun setTitle(top:CharSequence, bottom:CharSequence) {
        findViewById<AppCompatTextView>(R.id.toolbarTitle)!!.maxLines = 2
        val text = "$top\n$bottom"
        val textSpan = SpannableString(text)
        textSpan.spanSize(0.9f, 0, top.length+1)
        textSpan.spanSize(0.6f, top.length+1)
        findViewById<AppCompatTextView>(R.id.toolbarTitle)!!.text = textSpan
    }

    fun showRefreshing() {
        // Posted to the main looper so callers on any thread can use it.
        Handler(Looper.getMainLooper()).post {
            findViewById<ProgressBar>(R.id.progress)!!.animate()
            findViewById<ProgressBar>(R.id.progress)!!.visibility = View.VISIBLE
        }
    }

    fun hideRefreshing() {
        Handler(Looper.getMainLooper()).post {
            findViewById<ProgressBar>(R.id.progress)!!.visibility = View.GONE
        }
    }

    fun isRefreshing(): Boolean {
        // Reads visibility directly, so a show that is posted but has not run yet still reads as
        // not refreshing.
        return findViewById<ProgressBar>(R.id.progress)!!.visibility == View.VISIBLE
    }

    fun showCancelIcon(activity: BaseToolbarActivity, onClick:OnClickListener) {
        // The cancel icon takes the place of the back button.
        activity.setHideBackButton(true)
        findViewById<AppCompatImageView>(R.id.toolbarCancel)!!.visibility = View.VISIBLE
        findViewById<AppCompatImageView>(R.id.toolbarCancel)!!.setDoubleClickListener(onClick)
    }

    /**
     * Returns the amount text's bounds in the parent's coordinates. The parent must be an ancestor
     * of the text, or the offset call throws.
     */
    fun bankrollViewOffset(parent:ViewGroup): Rect {
        val offsetViewBounds = Rect()
        findViewById<AppCompatTextView>(R.id.bankrollAmount)!!.getDrawingRect(offsetViewBounds)
        parent.offsetDescendantRectToMyCoords(findViewById<AppCompatTextView>(R.id.bankrollAmount), offsetViewBounds)
        return offsetViewBounds
    }
}
