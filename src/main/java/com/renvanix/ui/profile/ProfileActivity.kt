/*
 * Shows one user's profile: a header with record, win percentage, at-risk bankroll and pending
 * picks, and a tab pager of fragments about that user. The companion open functions put the user
 * into the static initialUserDetail, and onCreate reads it back, finishing the activity if it is
 * null. onCreate then starts a user refresh through UserViewModel and two performance-stats
 * coroutines, and each result that comes back calls updateViews to redraw the header and the tab
 * titles. The app user's own profile gets settings and photo upload, while other users get follow,
 * track, chat and block controls that go through Session and TrackedUsersManager. FollowingEvent
 * broadcasts, received while the lifecycle observer keeps the activity registered, redraw the page
 * and can open a pending chat.
 */
package com.renvanix.ui.profile

import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.content.res.ColorStateList
import android.graphics.Bitmap
import android.os.Bundle
import android.text.SpannableString
import android.view.View
import androidx.activity.viewModels
import androidx.core.content.ContextCompat
import androidx.core.widget.ImageViewCompat
import androidx.fragment.app.Fragment
import androidx.viewpager.widget.ViewPager
import com.renvanix.R
import com.renvanix.analytics.Property
import com.renvanix.analytics.Screen
import com.renvanix.analytics.Track
import com.renvanix.api.ApiClient
import com.renvanix.api.ApiScope
import com.renvanix.api.response.PerformanceStats
import com.renvanix.api.response.UserPerformanceResponse
import com.renvanix.api.response.UserResponse
import com.renvanix.events.FollowingEvent
import com.renvanix.extensions.bankrollFormat
import com.renvanix.extensions.decimal1
import com.renvanix.extensions.thousandFormat
import com.renvanix.extensions.setDoubleClickListener
import com.renvanix.extensions.spanColor
import com.renvanix.extensions.spanFont
import com.renvanix.extensions.spanSize
import com.renvanix.global.CrashLog
import com.renvanix.model.Account
import com.renvanix.model.Session
import com.renvanix.model.UserDetail
import com.renvanix.model.UserHandle
import com.renvanix.persistence.ProfileFilterState
import com.renvanix.ui.activities.BaseToolbarActivity
import com.renvanix.ui.auth.AuthActivity
import com.renvanix.ui.global.BottomMenuDelegate
import com.renvanix.ui.global.BottomMenuLayout
import com.renvanix.ui.global.RenvanixPagerAdapter
import com.renvanix.ui.global.UserIconLargeView
import com.renvanix.ui.settings.SettingsActivity
import com.renvanix.ui.social.chat.ChatActivity
import com.renvanix.util.AppDialog
import com.renvanix.util.CoachMark
import com.renvanix.util.CoachMarkMgr
import com.renvanix.util.EventBusLifecycle
import com.renvanix.util.ImageCapture
import com.renvanix.util.ImageCaptureListener
import com.renvanix.util.Snack
import com.renvanix.util.TrackedUsersManager
import com.renvanix.viewmodel.UserViewModel
import kotlinx.android.synthetic.main.activity_profile.*
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlin.jvm.JvmStatic
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import timber.log.Timber

/**
 * Implements ChangeProfileTabDelegate so hosted fragments can switch tabs and read the two stats
 * responses held here.
 */
class ProfileActivity : BaseToolbarActivity(), ChangeProfileTabDelegate {
    /**
     * Set only by fetchUserStats in bankroll mode and null until that request returns, so
     * updateViews must accept null stats.
     */
    override var bankrollStatsResponse: UserPerformanceResponse? = null
    override var starStatsResponse: UserPerformanceResponse? = null

    /**
     * Assigned first in onCreate from initialUserDetail and later replaced by onUserUpdated and,
     * for the app user, by onFollowingEvent; reading it before onCreate assigns it throws.
     */
    private lateinit var user: UserDetail

    override val contentResource: Int = R.layout.activity_profile
    /**
     * Looked up on every access, and the non-null assertion throws if the layout has no view with
     * this id.
     */
    internal val userIconView: UserIconLargeView get() = findViewById(R.id.userIcon)!!
    internal val bottomMenuLayout: BottomMenuLayout get() = findViewById(R.id.bottomMenuLayoutView)!!
    private val userModel: UserViewModel by viewModels()

    /**
     * Captured whenever the pager adapter creates the pick summary tab, so filter changes and
     * stats refreshes can be forwarded to it; null until that tab is built.
     */
    private var profilePickSummaryFragment: ProfilePickSummaryFragment? = null
    /**
     * Set when chat is tapped before a mutual follow exists, and cleared and acted on by the next
     * FollowingEvent.
     */
    private var chatOnFollow = false

    companion object {
        @JvmStatic
        @JvmOverloads
        fun open(context: Context, user: UserHandle,
                 showPickList: Boolean = false, userAlreadyLoaded: Boolean = false) {
            initialUserDetail = when {
                user.isAppUser -> Session.user
                user is UserDetail -> user
                else -> UserDetail.from(user)
            }
            Intent(context, ProfileActivity::class.java).apply {
                putExtra(INTENT_SHOW_PICK_LIST, showPickList)
                putExtra(INTENT_USER_FETCHED, userAlreadyLoaded)
            }.also {
                context.startActivity(it)
            }
        }

        /**
         * Shows a wait dialog, fetches the user on the io dispatcher, then on the main dispatcher
         * dismisses it and reopens with userAlreadyLoaded true so onCreate skips a second fetch; a
         * missing body or detail shows the not-found snack.
         */
        fun open(context: Context, userId: Long, showPickList: Boolean = false) {
            AppDialog.showWait(context)
            GlobalScope.launch(ApiScope.io) {
                val res = ApiClient.user(userId)

                withContext(ApiScope.main) {
                    AppDialog.dismiss()

                    try {
                        res.body()?.userDetail?.also {
                            open(context, it, showPickList, true)
                        } ?: Snack.showError("User not found")

                    } catch (t: Throwable) {
                        Timber.e(t, "ApiClient.user")
                        CrashLog.record(t)
                        Snack.showError("User not found")
                    }
                }
            }
        }

        /**
         * Written by open and read by onCreate; each call to open overwrites it for the next
         * activity started.
         */
        private var initialUserDetail: UserDetail? = null
        private const val INTENT_SHOW_PICK_LIST = "showPickList"
        private const val INTENT_USER_FETCHED = "userFetched"
    }

    /**
     * Compares ids with Account.get, while other branches use user.isAppUser or Session.userId for
     * similar checks.
     */
    private val isAppUser get() = user.id == Account.get.id

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Returns before any view or user setup while the app is restoring, so none of the work
        // below runs in that case.
        if (isAppRestoring()) return
        toolbar.setTitle(R.string.viewprofile_lbl)

        // If no user was handed over through open, the elvis branch after this block finishes the
        // activity.
        initialUserDetail?.also { initialUser ->
            this.user = initialUser

            // The refreshing indicator stays until onUserUpdated succeeds or either stats fetch
            // ends, whichever happens first.
            toolbar.showRefreshing()
            updateViews()
            viewPager.adapter = PagerAdapter()
            // A limit of 5 keeps up to five neighbouring pages alive instead of rebuilding their
            // fragments on every swipe.
            viewPager.offscreenPageLimit = 5
            tabLayout.setupWithViewPager(viewPager)

            lifecycle.addObserver(EventBusLifecycle(this))

            // The app user is always refetched, while another user is fetched only when open did
            // not already load them; in that case no observer is attached, so onUserUpdated never
            // runs.
            if (user.id == Session.userId) {
                userModel.appUserObserver.observe(this) { onUserUpdated(it) }
                userModel.fetchAppUser()
            } else if (!intent.getBooleanExtra(INTENT_USER_FETCHED, false)) {
                userModel.otherUserObserver.observe(this) { onUserUpdated(it) }
                userModel.fetchOtherUser(user.id)
            }

            // The two requests run as separate coroutines and may finish in either order; each one
            // that gets a body redraws the views.
            fetchUserStats(PerformanceStats.Mode.bankroll)
            fetchUserStats(PerformanceStats.Mode.stars)

            // Own profile: hides the social buttons and blocking and exposes settings and photo
            // change instead.
            if (isAppUser) {
                toolbar.showBankroll(this, false, false, "Profile")

                buttonLayout.visibility = View.GONE
                blockIcon.visibility = View.GONE
                settingsIcon.visibility = View.VISIBLE
                settingsIcon.setDoubleClickListener(View.OnClickListener {
                    SettingsActivity.open(this)
                })

                // Anonymous sessions are sent to sign-in instead of image capture; the captured
                // bitmap, possibly null, goes to updateProfileImage.
                userIconView.setDoubleClickListener(View.OnClickListener {
                    if (Session.isAnonymous) {
                        AuthActivity.openForAnonymous(this)
                    } else {
                        ImageCapture.captureImage(this, object : ImageCaptureListener {
                            override fun imageCaptured(bitmap: Bitmap?) {
                                updateProfileImage(bitmap)
                            }
                        })
                    }
                })

                if (!Session.isAnonymous) {
                    cameraImageView.visibility = View.VISIBLE
                }

                // Opening one's own profile marks the profile coach mark as completed.
                CoachMarkMgr.complete(CoachMark.Profile)

            } else {
                settingsIcon.visibility = View.GONE
                buttonLayout.visibility = View.VISIBLE
                followButton.setDoubleClickListener(View.OnClickListener { updateFollowing(true) })
                followingButton.setDoubleClickListener(View.OnClickListener { updateFollowing(false) })
                // Chat opens straight away only on a mutual follow; otherwise it follows the user
                // first and relies on chatOnFollow being picked up by onFollowingEvent.
                chatButton.setDoubleClickListener(View.OnClickListener {
                    when {
                        Session.isAnonymous ->
                            AuthActivity.open(this)
                        Session.isMutualFollow(user) ->
                            ChatActivity.open(user, this)
                        else -> {
                            // The chat opens once the follow event arrives
                            chatOnFollow = true
                            Session.updateFollowing(user, true, "3rd party profile")
                        }
                    }
                })
                trackButton.setDoubleClickListener(View.OnClickListener { updateTracking() })
                trackingButton.setDoubleClickListener(View.OnClickListener { updateTracking() })

                blockIcon.setDoubleClickListener(View.OnClickListener { updateBlocked() })
                // The block icon's starting tint comes from Session's blocked list, before any
                // tap.
                updateBlockedIcon(Session.isBlockedUser(user.id))
                blockIcon.visibility = View.VISIBLE
            }

            Track.screen(Screen.ProfileDefault, mapOf(Property.propertyValue to user.isAppUser, Property.userID to user.id))

            // Only page selection is handled; the position indexes ProfileTabs.values(), the same
            // mapping the adapter uses.
            viewPager.addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
                override fun onPageScrollStateChanged(state: Int) {}
                override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {}
                override fun onPageSelected(position: Int) {
                    trackScreenView(ProfileTabs.values()[position])
                }
            })

            // Index 1 in ProfileTabs.values() order, which is the tab the adapter builds at that
            // position.
            if (intent.getBooleanExtra(INTENT_SHOW_PICK_LIST,false)) {
                viewPager.currentItem = 1
            }

            // The filter menu forwards each new filter state to the pick summary fragment, if one
            // has been built, and then toggles the bottom menu closed.
            bottomMenuLayout.initialize(this, object : BottomMenuDelegate {
                override fun getMenuFragment(): ProfileFilterFragment =
                    ProfileFilterFragment.newInstance(object : ProfileFilterFragment.ProfileFilterListener {
                        override fun onFilterUpdated(filterState: ProfileFilterState) {
                            profilePickSummaryFragment?.filterStateChanged(filterState)
                            bottomMenuLayout.toggleBottomMenu()
                        }
                    })
            })

        } ?: finish()
    }

    /**
     * The counts sent with each screen event are read from Session.user, the app user, not from
     * the profile being viewed.
     */
    fun trackScreenView(tab: ProfileTabs) =
            when (tab) {
                ProfileTabs.PickSummary ->
                    Track.screen(Screen.ProfileSummary)
                ProfileTabs.Picks ->
                    Track.screen(Screen.ProfilePicks, mapOf(Property.propertyValue to Session.user.pickCount))
                ProfileTabs.Following ->
                    Track.screen(Screen.ProfileFollowing, mapOf(Property.propertyValue to Session.user.followingUsers.count()))
                ProfileTabs.Followers ->
                    Track.screen(Screen.ProfileFollowers, mapOf(Property.propertyValue to Session.user.usersFollowingMe.count()))
                ProfileTabs.Posts ->
                    Track.screen(Screen.ProfilePosts, mapOf(Property.propertyValue to Session.user.discussionCount))
            }

    override fun onResume() {
        super.onResume()
        // Moves focus to the coordinator layout each time the activity resumes.
        coordinatorLayout.requestFocus()
    }

    /**
     * Success replaces the user, redraws and hides the refreshing indicator; a failure shows the
     * exception message or a fallback and leaves the indicator to the stats fetches.
     */
    private fun onUserUpdated(result: Result<UserResponse>) {
        result.getOrNull()?.also { res ->
            user = res.userDetail
            updateViews()
            toolbar.hideRefreshing()

        } ?: result.exceptionOrNull()?.also { e ->
            Snack.showError(e.message ?: "Error retrieving user data")
        }
    }

    /**
     * Delivered on the main thread while EventBusLifecycle keeps this activity registered; tab
     * titles are refreshed because follower and following counts may have changed.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onFollowingEvent(event: FollowingEvent) {
        if (user.isAppUser) {
            user = Session.user
        }
        viewPager.adapter?.notifyDataSetChanged()
        updateViews()

        if (chatOnFollow) {
            chatOnFollow = false
            ChatActivity.open(user, this)
        }
    }

    /**
     * Anonymous sessions go to sign-in, unblocking happens with no prompt, and blocking needs
     * confirmation in a yes or no dialog.
     */
    private fun updateBlocked() {
        if (Session.isAnonymous)
            AuthActivity.open(this)

        else if (Session.isBlockedUser(user.id)) {
            user.block(false)
            updateBlockedIcon(false)

        } else
            AppDialog.builder(this)
                    .setMessage(getString(R.string.blockuser_lbl) + "?")
                    .setPositiveButton(R.string.yes_lbl, DialogInterface.OnClickListener { _, _ ->
                        user.block(true)
                        updateBlockedIcon(true)
                    })
                    .setNegativeButton(R.string.no_lbl, DialogInterface.OnClickListener { _, _ -> })
                    .show()
    }

    /**
     * Red tint when blocked, light grey otherwise; only the icon tint changes.
     */
    private fun updateBlockedIcon(blocked: Boolean) {
        val color = if (blocked)
            ContextCompat.getColor(this, R.color.red)
        else ContextCompat.getColor(this, R.color.text_light_gray)
        ImageViewCompat.setImageTintList(blockIcon, ColorStateList.valueOf(color))
    }

    /**
     * Session.updateFollowing is expected to produce the FollowingEvent that redraws the follow
     * buttons.
     */
    private fun updateFollowing(following: Boolean) {
        if (Session.isAnonymous) {
            AuthActivity.open(this)
        } else {
            Session.updateFollowing(user, following, "3rd party profile")
        }
    }

    /**
     * When the session cannot track users, a tap does nothing.
     */
    private fun updateTracking() {
        when {
            Session.isAnonymous -> AuthActivity.open(this)

            Session.canTrackUsers -> {
                TrackedUsersManager.updateTracking(user)
                updateViews()
            }
        }
    }

    /**
     * The tab's position is its index in ProfileTabs.values(), matching the adapter's order.
     */
    override fun changeTab(tab: ProfileTabs) {
        if (viewPager != null)
            viewPager.currentItem = ProfileTabs.values().indexOf(tab)
    }

    @Suppress("DEPRECATION")
    internal fun updateViews() {
        titleTextView.text = user.fullName

        userIconView.user = user

        // Formatted as month and two-digit year, or empty when the creation date is missing.
        memberSinceView.text = user.created?.toString("MM-yy") ?: ""

        val stats = PerformanceStats.forAllLeagues(bankrollStatsResponse?.stats)

        val recordHeader = getString(R.string.record_lbl)
        // Equal wins and losses use the push colour, more wins use green and fewer use red; for
        // example a 7-3 record is green.
        val recordCol = when {
            stats.wins == stats.losses -> R.color.text_push
            stats.wins > stats.losses -> R.color.green
            else -> R.color.red
        }
        // The colour span starts after the header and its newline; with a six-letter header it
        // starts at index 7, so only the record is coloured.
        val record = SpannableString("$recordHeader\n${stats.record}").apply {
            spanColor(recordCol, recordHeader.length + 1)
        }
        recordTextView.text = record

        val winPct = stats.winPct.decimal1.toString() + "%"

        winPercentView.text = winPct
        winPercentView.setBackgroundResource(
                when {
                    // Equal wins and losses force grey whatever the percentage, so a 0-0 record is
                    // grey even when winPct is not 50.
                    stats.winPct == 50f || stats.wins == stats.losses ->
                        R.drawable.background_box_grey
                    stats.winPct > 50f ->
                        R.drawable.background_box_green
                    else ->
                        R.drawable.background_box_red
                })
        val atRisk = user.bankroll.atRisk
        val atRiskHeader = getString(R.string.atrisk_lbl)
        // The escaped dollar sign puts a literal "$" before the formatted amount, and the grey
        // span starts right after the header line.
        riskTextView.text = SpannableString("$atRiskHeader\n$${atRisk.bankrollFormat}").apply {
            spanColor(R.color.grey, atRiskHeader.length + 1)
        }

        // Only a count of exactly one is singular, so 0 reads "0 picks".
        val pickWord = if (user.pendingPicks == 1) "pick" else "picks"
        riskPicksView.text = "${user.pendingPicks} $pickWord"

        // Redraws the pager so tab titles show the latest counts.
        viewPager?.adapter?.notifyDataSetChanged()

        // Follow and following swap visibility, and so do track and tracking, so exactly one of
        // each pair is shown.
        if (!user.isAppUser) {
            buttonLayout.visibility = View.VISIBLE

            if (Session.isFollowing(user)) {
                followButton.visibility = View.GONE
                followingButton.visibility = View.VISIBLE

            } else {
                followButton.visibility = View.VISIBLE
                followingButton.visibility = View.GONE
            }

            if (TrackedUsersManager.isTracked(user.id)) {
                trackingButton.visibility = View.VISIBLE
                trackButton.visibility = View.GONE
            } else {
                trackingButton.visibility = View.GONE
                trackButton.visibility = View.VISIBLE
            }

            // Chat is shown only when the viewed user follows the app user.
            chatButton.visibility = when {
                !Session.isFollowedBy(user) -> View.GONE
                else -> View.VISIBLE
            }
        }
    }

    /**
     * On success the new picture is stored on Session.user and userIconView.user is reassigned so
     * the icon redraws; Track.identify then runs.
     */
    internal fun updateProfileImage(img: Bitmap?) {
        // The wait dialog is shown only for a non-null bitmap. A null bitmap goes straight to the
        // error snack.
        img?.also {
            AppDialog.showWait(this)
            apiScope.launch {
                val res = ApiClient.userPicture(it)
                val pictureResponse = res.body()

                withContext(ApiScope.main) {
                    AppDialog.dismiss()
                    val picture = pictureResponse?.picture

                    if (picture != null) {
                        Session.user.picture = picture
                        userIconView.user = user
                        Track.identify()

                    } else {
                        Snack.showError("Sorry, there was an issue changing your photo.")
                    }
                }
            }
        } ?: Snack.showError("Sorry, there was an issue changing your photo.")
    }

    /**
     * Stores the response in the field for its mode and redraws both the header and the pick
     * summary fragment; whatever the result, it then hides the refreshing indicator.
     */
    private fun fetchUserStats(mode: PerformanceStats.Mode) {
        apiScope.launch {
            val res = ApiClient.userPerformance(user.id, mode)
            val statsResponse = res.body()

            if (statsResponse != null) {
                if (mode == PerformanceStats.Mode.bankroll) {
                    bankrollStatsResponse = statsResponse
                } else {
                    starStatsResponse = statsResponse
                }
                withContext(ApiScope.main) {
                    updateViews()
                    profilePickSummaryFragment?.updateViews()
                }
            }
            withContext(ApiScope.main) {
                toolbar.hideRefreshing()
            }
        }
    }

    /**
     * Each position maps through ProfileTabs.values(), and building the pick summary tab records
     * it in profilePickSummaryFragment.
     */
    inner class PagerAdapter : RenvanixPagerAdapter(supportFragmentManager) {
        override fun getItem(position: Int): Fragment {
            return when (ProfileTabs.values()[position]) {
                ProfileTabs.PickSummary -> ProfilePickSummaryFragment.newInstance(
                        user, this@ProfileActivity)
                        .also { profilePickSummaryFragment = it }
                ProfileTabs.Picks ->
                    ProfileDailyPicksFragment.newInstance(user)
                ProfileTabs.Following ->
                    UserListFragment.newInstance(user, true)
                ProfileTabs.Followers ->
                    UserListFragment.newInstance(user, false)
                ProfileTabs.Posts ->
                    ProfilePostsFragment.newInstance(user)
            }
        }

        override fun getCount(): Int = ProfileTabs.values().size

        /**
         * Each title is a count line over a label; for "12\nPicks" the index is 3, so characters 0
         * to 3 are enlarged 1.4 times and the light font applies from index 3.
         */
        override fun getPageTitle(pos: Int): CharSequence {
            val text = when (ProfileTabs.values()[pos]) {
                ProfileTabs.PickSummary ->
                    "Pick\nSummary"
                ProfileTabs.Picks ->
                    "${user.pickCount.thousandFormat}\nPicks"
                ProfileTabs.Following ->
                    "${user.followingUsers.count().thousandFormat}\nFollowing"
                ProfileTabs.Followers ->
                    "${user.usersFollowingMe.count().thousandFormat}\nFollowers"
                ProfileTabs.Posts ->
                    "${user.discussionCount.thousandFormat}\nPosts"
            }
            return SpannableString(text).apply {
                val index = text.indexOf("\n") + 1
                spanSize(1.4f, 0, index)
                spanFont("sans-serif-light", index)
            }
        }
    }
}
