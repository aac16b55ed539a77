/*
 * Shows one pager page per FindPickersTab value, in enum order, with the TabLayout following the
 * pager's titles and selection. Each child page gets this fragment as its SearchFocusedListener,
 * so focus changes in a page's search field come back through onSearchFocusChange and hide or show
 * the shared tab strip. The layout must contain findViewPager and findTabLayout, because both
 * lookups are forced non-null.
 */
package com.renvanix.ui.social.find

import android.os.Bundle
import android.view.View
import androidx.viewpager.widget.ViewPager
import com.google.android.material.tabs.TabLayout
import com.renvanix.R
import com.renvanix.ui.global.BaseFragment
import com.renvanix.ui.global.RenvanixPagerAdapter

/**
 * The Search tab: one page per FindPickersTab, each a FindChildFragment. While a page's search
 * field has focus the tab strip is hidden, leaving the room to the results.
 */
class FindPickersFragment : BaseFragment(), SearchFocusedListener {

    private val tabs = FindPickersTab.values()

    override fun getLayoutResourceId(): Int = R.layout.fragment_find_pickers

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        val pager = requireView().findViewById<ViewPager>(R.id.findViewPager)!!
        pager.adapter = PagerAdapter()
        requireView().findViewById<TabLayout>(R.id.findTabLayout)!!.setupWithViewPager(pager)
    }

    override fun onSearchFocusChange(focused: Boolean) {
        // After the fragment's view is destroyed, view is null and a late focus callback does
        // nothing.
        view?.findViewById<TabLayout>(R.id.findTabLayout)?.visibility = if (focused) View.GONE else View.VISIBLE
    }

    inner class PagerAdapter : RenvanixPagerAdapter(childFragmentManager) {

        override fun getCount() = tabs.size
        override fun getPageTitle(position: Int) = tabs[position].label

        /**
         * Pager positions map to tabs by enum index. The when must cover every FindPickersTab, so
         * a new tab value needs its own branch here.
         */
        override fun getItem(position: Int): FindChildFragment = when (tabs[position]) {
            FindPickersTab.Onside -> FindOnsideFragment.newInstance(this@FindPickersFragment)
            FindPickersTab.Contacts -> FindContactsFragment.newInstance(this@FindPickersFragment)
            FindPickersTab.Facebook -> FindFacebookFragment.newInstance(this@FindPickersFragment)
            FindPickersTab.Twitter -> FindTwitterFragment.newInstance(this@FindPickersFragment)
        }
    }
}
