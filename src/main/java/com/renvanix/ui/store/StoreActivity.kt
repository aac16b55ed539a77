/*
 * The store screen: a pager with the Onside+ and Bankroll pages, whose fragments share this
 * activity's StoreViewModel. onCreate sets up the toolbar bankroll, observes the billing
 * connection and then starts it, and when connected asks the model to fetch the purchase items
 * that the pages observe. The first page comes from a tab name in the intent. An animation flag in
 * the intent decides whether finish plays the slide-down exit.
 */
package com.renvanix.ui.store

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import androidx.activity.viewModels
import androidx.core.app.ActivityOptionsCompat
import androidx.viewpager.widget.ViewPager
import com.android.billingclient.api.BillingClient
import com.renvanix.R
import com.renvanix.ui.activities.BaseToolbarActivity
import com.renvanix.ui.global.RenvanixPagerAdapter
import com.renvanix.util.BankrollHelper
import com.renvanix.util.Snack
import com.renvanix.viewmodel.StoreViewModel
import kotlinx.android.synthetic.main.activity_store.*
import timber.log.Timber

/**
 * The store: a subscription page and a bankroll page. Both pages share this activity's
 * StoreViewModel, whose billing client is connected here.
 */
class StoreActivity : BaseToolbarActivity() {

    override val contentResource = R.layout.activity_store

    private val model: StoreViewModel by viewModels()
    private val tabs = StoreTab.values()
    /**
     * Read from the intent in onCreate and used only in finish, to pair the slide-down exit with
     * openWithAnimation's slide-up entry.
     */
    private var animated = false

    /**
     * A row of the store lists.
     */
    interface Item

    /**
     * Bankroll that is given away instead of bought: the drip collection and the rewarded video.
     */
    sealed class FreeItem : Item {
        class BankRoll : FreeItem()
        class AdMob : FreeItem()
    }

    /**
     * The Tapjoy offerwall row.
     */
    class TapJoy : Item

    companion object {
        /**
         * Extra keys for the opening tab's enum name and the animation flag.
         */
        private const val intentTab = "tab"
        private const val intentAnimated = "animated"

        @JvmStatic
        fun open(context: Context) {
            open(context, StoreTab.Bankroll)
        }

        @JvmStatic
        fun open(context: Context, tab: StoreTab) {
            // Plain opens pass false for animated, so finish adds no custom transition.
            context.startActivity(intent(context, tab, false))
        }

        /**
         * Slides the store up from the bottom; it slides down again when it closes.
         */
        @JvmStatic
        fun openWithAnimation(activity: Activity, tab: StoreTab) {
            val options = ActivityOptionsCompat.makeCustomAnimation(activity, R.anim.activity_slide_up, 0)
            activity.startActivity(intent(activity, tab, true), options.toBundle())
        }

        /**
         * The tab travels as its enum name and is matched back against StoreTab values in
         * onCreate.
         */
        private fun intent(context: Context, tab: StoreTab, animated: Boolean) =
            Intent(context, StoreActivity::class.java).apply {
                putExtra(intentTab, tab.name)
                putExtra(intentAnimated, animated)
            }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // The bankroll shows in the toolbar so purchases can animate it; its store links are off
        // because this is the store.
        toolbar.showBankroll(this, false, true, "Store")
        // Defaults to false when the extra is absent, which gives the normal exit.
        animated = intent.getBooleanExtra(intentAnimated, false)

        // The pages fetch their items once the billing client is connected.
        model.billingClientConnection.observe(this) {
            // A successful connection result triggers the item fetch. A failed result is logged
            // and shown, and nothing is fetched.
            if (it.getOrNull() != null) {
                model.fetchInAppPurchases()
            } else {
                it.exceptionOrNull()?.let { t ->
                    Timber.e(t, "billingClientError")
                    Snack.showError(t.message ?: "Error getting purchase items")
                }
            }
        }
        // Called after the observer is attached, so the connection result reaches it.
        model.initializeBillingClient(BillingClient.newBuilder(this))

        // setupWithViewPager takes the tab titles from the adapter's getPageTitle.
        storeViewPager.adapter = PagerAdapter()
        storeTabLayout.setupWithViewPager(storeViewPager)
        storeViewPager.addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
            override fun onPageScrollStateChanged(state: Int) {}
            override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {}
            override fun onPageSelected(position: Int) {
                tabs[position].trackScreenView()
                // (also for the Bankroll page shown first: setting currentItem below selects it)
                if (tabs[position] == StoreTab.Bankroll) BankrollHelper.bankrollStorePageViewed = true
            }
        })

        // A missing or unknown name falls back to Bankroll. For example, "Onside" gives index 0
        // and "Bankroll" gives index 1.
        val tab = intent.getStringExtra(intentTab)?.let { name -> tabs.find { it.name == name } } ?: StoreTab.Bankroll
        storeViewPager.currentItem = tabs.indexOf(tab)
        // onPageSelected does not fire for the page shown first.
        tab.trackScreenView()
    }

    override fun finish() {
        super.finish()
        // Runs after super.finish, so the slide-down replaces the default exit animation.
        if (animated) overridePendingTransition(0, R.anim.activity_slide_down)
    }

    inner class PagerAdapter : RenvanixPagerAdapter(supportFragmentManager) {

        override fun getCount() = tabs.size
        override fun getPageTitle(position: Int) = tabs[position].label

        /**
         * The when covers every StoreTab, so each new page value needs a fragment here.
         */
        override fun getItem(position: Int) = when (tabs[position]) {
            StoreTab.Onside -> OnsideStoreFragment.newInstance()
            StoreTab.Bankroll -> BankrollStoreFragment.newInstance()
        }
    }
}
