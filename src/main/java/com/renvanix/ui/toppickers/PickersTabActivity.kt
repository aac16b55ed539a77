/*
 * Hosts a two-page pager in the pickers bottom tab, with the picker feed and the leaderboard, and
 * tracks a screen view each time a page is selected. onCreate builds one leaderboard fragment that
 * both the adapter and the tracking code use. The feed reads the visibility flag, which onResume
 * and onPause toggle, through a delegate. A "disc" extra in the launch intent or a new intent
 * fetches that discussion and opens its detail screen.
 */
package com.renvanix.ui.toppickers

import android.content.Intent
import android.os.Bundle
import androidx.viewpager.widget.ViewPager
import com.renvanix.R
import com.renvanix.analytics.Property
import com.renvanix.analytics.Screen
import com.renvanix.analytics.Track
import com.renvanix.api.ApiClient
import com.renvanix.model.FeedItem
import com.renvanix.ui.activities.BaseTabBarActivity
import com.renvanix.ui.feeds.DiscussionDetailActivity
import com.renvanix.ui.feeds.FeedDelegate
import com.renvanix.ui.global.BottomMenuLayout
import com.renvanix.ui.global.RenvanixPagerAdapter
import com.renvanix.ui.global.TabBarItem
import com.renvanix.ui.toppickers.feed.FeedListFragment
import com.renvanix.ui.toppickers.feed.FeedListType
import com.renvanix.ui.toppickers.leaderboard.LeaderBoardFragment
import kotlinx.android.synthetic.main.activity_tab_pickers.*
import kotlinx.coroutines.launch

/**
 * Activity container for the pickers tab. Is a pager that holds the picker feed and the leaderboard.
 */
class PickersTabActivity : BaseTabBarActivity() {

    /**
     * Page order follows the enum's declaration order, and both adapter positions and
     * page-selected indices index into this array.
     */
    private val tabs = PickerTabItem.values()
    private lateinit var leaderBoardFragment: LeaderBoardFragment
    // Read by the feed to know whether it is currently on screen
    private var isActivityVisible: Boolean = true
    override val selectedBottomTab = TabBarItem.Pickers
    override val contentResource = R.layout.activity_tab_pickers
    val bottomMenuLayout: BottomMenuLayout
        get() = findViewById(R.id.bottomMenuLayoutView)!!

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // When the app is restoring, all of the setup below is skipped, including the intent
        // check.
        if (isAppRestoring()) return

        leaderBoardFragment = LeaderBoardFragment.newInstance()

        toolbar.showBankroll(this)

        pickersTabViewPager.adapter = PagerAdapter()

        // With two pages, a limit of 2 keeps both fragments alive while switching between them.
        pickersTabViewPager.offscreenPageLimit = 2
        pickersTabLayout.setupWithViewPager(pickersTabViewPager)

        pickersTabViewPager.addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
            override fun onPageScrolled(i: Int, v: Float, i2: Int) {}
            override fun onPageSelected(i: Int) {
                // This fires only when the page changes, so the page shown first is not tracked
                // here.
                trackScreenView(PickerTabItem.values()[i])
            }
            override fun onPageScrollStateChanged(i: Int) {}
        })
        handleIntent(intent)

    }

    fun trackScreenView(tab: PickerTabItem) {

        when (tab) {
            // The leaderboard does its own tracking, while the feed always reports a non-empty
            // list.
            PickerTabItem.LeaderBoard -> leaderBoardFragment.track()
            PickerTabItem.Feed -> Track.screen(
                Screen.TopPickersFeed,
                mapOf(Property.isEmptyList to false)
            )
        }

    }

    override fun onResume() {
        super.onResume()
        updateTitle()
        isActivityVisible = true
    }

    override fun onPause() {
        isActivityVisible = false
        super.onPause()
    }

    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        handleIntent(intent)
    }

    private fun handleIntent(intent: Intent?) {

        // The fetch runs in apiScope, and nothing opens if the response body or its discussion is
        // null.
        intent?.getStringExtra("disc")?.let { discussionId ->
            apiScope.launch {
                val discussion = ApiClient.discussion(discussionId).body()
                discussion?.discussion?.let {
                    DiscussionDetailActivity.open(FeedItem(it), this@PickersTabActivity)
                }
            }
        }
    }

    override fun onBackPressed() {
        // With no fragments on the back stack, back closes this activity and every activity below
        // it in the task.
        if (supportFragmentManager.backStackEntryCount == 0) {
            finishAffinity()
        } else {
            super.onBackPressed()
        }
    }

    fun updateTitle() {
    }

    inner class PagerAdapter : RenvanixPagerAdapter(this@PickersTabActivity.supportFragmentManager) {
        /**
         * Each call builds a new feed fragment, while the leaderboard page always returns the
         * single instance created in onCreate.
         */
        override fun getItem(position: Int) = when (tabs[position]) {
            PickerTabItem.Feed -> FeedListFragment.newInstance(FeedListType.All, object : FeedDelegate {
                override fun isFeedVisible(): Boolean {
                    return isActivityVisible
                }
            })
            PickerTabItem.LeaderBoard -> leaderBoardFragment
        }

        /**
         * Each title comes from the tab enum's string resource.
         */
        override fun getPageTitle(position: Int) = getString(tabs[position].label)

        override fun getCount() = tabs.size
    }

}
