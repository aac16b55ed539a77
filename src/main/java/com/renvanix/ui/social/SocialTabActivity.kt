/*
 * Hosts a swipeable social screen whose pages and titles come from the SocialTab enum, and opens a
 * chat or competition named in launch extras. onCreate wires the pager, the tab layout and a page
 * listener that calls trackScreenView, then passes the starting intent to handleIntent;
 * onNewIntent sends later intents down the same path. Network calls run in apiScope and switch to
 * ApiScope.main before opening another activity. isActivityVisible is set in onResume and onPause
 * and read by the feed page's delegate.
 */
package com.renvanix.ui.social

import android.content.Intent
import android.os.Bundle

import androidx.viewpager.widget.ViewPager

import com.renvanix.R
import com.renvanix.api.ApiClient
import com.renvanix.api.ApiScope
import com.renvanix.api.request.ChatRequest
import com.renvanix.ui.activities.BaseTabBarActivity
import com.renvanix.ui.feeds.FeedDelegate
import com.renvanix.ui.global.RenvanixPagerAdapter
import com.renvanix.ui.global.TabBarItem
import com.renvanix.ui.social.chat.ChatActivity
import com.renvanix.ui.social.chat.MessageListFragment
import com.renvanix.ui.social.find.FindPickersFragment
import com.renvanix.ui.social.pools.CompetitionActivity
import com.renvanix.ui.social.pools.CompetitionListFragment
import com.renvanix.ui.toppickers.feed.FeedListFragment
import com.renvanix.ui.toppickers.feed.FeedListType
import com.renvanix.util.Snack

import kotlinx.android.synthetic.main.activity_tab_social.*
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class SocialTabActivity: BaseTabBarActivity() {

    override val contentResource = R.layout.activity_tab_social
    override val selectedBottomTab = TabBarItem.Social
    /**
     * The enum's declaration order sets page order, so a position maps straight to a tab for
     * titles, fragments and tracking.
     */
    private val tabs = SocialTab.values()

    /**
     * Starts true so the feed delegate reports visible even before the first onResume.
     */
    var isActivityVisible: Boolean = true
        private set

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // When isAppRestoring returns true, the rest of setup is skipped, including the intent
        // handling.
        if (isAppRestoring()) return

        toolbar.showBankroll(this)

        socialTabViewPager.adapter = PagerAdapter()
        // Pages within two positions of the current one stay attached, so swiping between them
        // does not recreate their fragments.
        socialTabViewPager.offscreenPageLimit = 2
        socialTabLayout.setupWithViewPager(socialTabViewPager)
        socialTabViewPager.addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
            override fun onPageScrollStateChanged(state: Int) {}
            override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {}
            override fun onPageSelected(position: Int) {
                tabs[position].trackScreenView()
            }
        })

        // onPageSelected does not fire for the page shown at start, so the first tab is tracked
        // here; firstOrNull avoids a crash if the enum were empty.
        tabs.firstOrNull()?.trackScreenView()

        handleIntent(intent)
    }

    override fun onResume() {
        super.onResume()
        isActivityVisible = true
    }

    override fun onPause() {
        isActivityVisible = false
        super.onPause()
    }

    override fun onNewIntent(intent: Intent?) {
        super.onNewIntent(intent)
        handleIntent(intent)
    }

    private fun handleIntent(intent: Intent?) {

        intent?.also {
            // The chat extra is checked apart from the competition extras, so one intent can open
            // both a chat and a competition.
            it.getStringExtra("msg")?.also { threadKey ->
                apiScope.launch {
                    val chatResp = ApiClient.showChat(ChatRequest(threadKey, true)).body()
                    chatResp?.thread?.also {
                        withContext(ApiScope.main) {
                            ChatActivity.open(it, this@SocialTabActivity)
                        }
                    }
                }
            }
        }

        intent?.also {

            // -1 marks a missing extra; only positive IDs lead to a plain fetch below.
            val comp = it.getLongExtra("comp", -1)
            val invite = it.getStringExtra("comp_invite")

            // An invite code wins over a bare ID, and comp is sent as is, even when it is -1.
            if (invite != null) {
                apiScope.launch {
                    val req = ApiClient.competitionReferralInvite(comp, invite)
                    withContext(ApiScope.main) {
                        val comp = req.body()
                        if (comp != null) CompetitionActivity.open(comp, this@SocialTabActivity)
                        else Snack.showError("There was an issue viewing this invitation")
                    }
                }
            }
            else if (comp > 0) {
                apiScope.launch {
                    val req = ApiClient.getCompetition(comp)
                    withContext(ApiScope.main) {
                        val comp = req.body()
                        // Unlike the invite branch, an empty body here shows no error.
                        if (comp != null) CompetitionActivity.open(comp, this@SocialTabActivity)
                    }
                }
            }
        }
    }

    override fun onBackPressed() {
        // With no fragment back stack, back closes this activity and those below it in the task
        // that share its affinity, rather than returning to an earlier screen.
        if (supportFragmentManager.backStackEntryCount == 0) finishAffinity()
        else super.onBackPressed()
    }

    inner class PagerAdapter: RenvanixPagerAdapter(supportFragmentManager) {

        override fun getCount() = tabs.size
        override fun getPageTitle(position: Int) = getString(tabs[position].getLabel())

        /**
         * Any tab other than these three gets FindPickersFragment.
         */
        override fun getItem(position: Int) = when (tabs[position]) {
            SocialTab.Pools -> CompetitionListFragment()
            SocialTab.Messages -> MessageListFragment()
            SocialTab.Feed -> FeedListFragment.newInstance(
                FeedListType.Following,
                object: FeedDelegate {
                    // Reads the property on each call, so the feed sees the current pause state,
                    // not the value at creation.
                    override fun isFeedVisible() = this@SocialTabActivity.isActivityVisible
                }
            )
            else -> FindPickersFragment()
        }
    }
}
