/*
 * Builds a bottom bar with one child per TabBarItem and tracks which tab is selected. When
 * inflation finishes, each enum value gets a TabBarItemView, except Pick, which gets a plain
 * FrameLayout that opens PickGameListActivity. Taps on ordinary tabs go through
 * updateSelectionFor, which moves the isSelected flag between views, and then notify the
 * TabBarListener. initialize supplies the listener and can move the selection. Calling it before
 * inflation only changes selectedTab, which onFinishInflate then marks.
 */
package com.renvanix.ui.global

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import android.widget.LinearLayout
import com.renvanix.R
import com.renvanix.analytics.Event
import com.renvanix.analytics.Property
import com.renvanix.analytics.Track
import com.renvanix.extensions.inflateAndAdd
import com.renvanix.extensions.setDoubleClickListener
import com.renvanix.ui.picks.PickGameListActivity

class BottomTabBar : LinearLayout {

    interface TabBarListener {
        fun currentTabBarItemSelected(item: TabBarItem)
        fun newTabBarItemSelected(item: TabBarItem)
    }

    private var listener: TabBarListener? = null
    /**
     * Defaults to the first enum value, so that tab shows as selected when initialize passes no
     * tab.
     */
    private var selectedTab = TabBarItem.values()[0]

    constructor(context: Context) : super(context)
    constructor(context: Context, attrs: AttributeSet) : super(context, attrs)
    constructor(context: Context, attrs: AttributeSet, defStyleAttr: Int) : super(context, attrs, defStyleAttr)

    override fun onFinishInflate() {
        super.onFinishInflate()

        val inflater = LayoutInflater.from(context)
        TabBarItem.values().forEach {
            // Pick is not a TabBarItemView, so tabForItem never finds it and tapping it never
            // changes the selection; it only tracks StartPick and opens the picks screen.
            if (it == TabBarItem.Pick) {
                (inflater.inflateAndAdd<View>(R.layout.view_tabbar_pick, this) as FrameLayout).apply {
                    setDoubleClickListener(View.OnClickListener {
                        Track.event(Event.StartPick, mapOf(Property.type to "pick button"))
                        PickGameListActivity.open(context)
                    })
                }
            } else {
                val tab = (inflater.inflateAndAdd<View>(R.layout.view_tabbar_item, this) as TabBarItemView).apply {
                    initialize(it)
                    setDoubleClickListener (object: View.OnClickListener {
                        override fun onClick(v: View?) {
                            // A different tab moves the selection and then fires
                            // newTabBarItemSelected. Reselecting the current tab fires
                            // currentTabBarItemSelected only for League; other reselects do
                            // nothing.
                            if (selectedTab != tabItem) {
                                updateSelectionFor(tabItem)
                                listener?.newTabBarItemSelected(it)
                            } else if (selectedTab == TabBarItem.League){
                                listener?.currentTabBarItemSelected(it)
                            }
                        }
                    })
                }

                // Only the starting selection is marked here; later changes go through
                // updateSelectionFor.
                if (selectedTab == it) {
                    tab.isSelected = true
                }
            }
        }

    }

    /**
     * A null selectedTab keeps the current selection; the listener is not called for the tab set
     * here.
     */
    fun initialize(listener: TabBarListener, selectedTab: TabBarItem? = null) {
        this.listener = listener
        selectedTab?.let { updateSelectionFor(it) }
    }

    /**
     * Returns early for the current item, so a view is never cleared and then set again; no
     * listener is notified.
     */
    internal fun updateSelectionFor(item: TabBarItem) {
        if (item == selectedTab) { return }
        tabForItem(selectedTab)?.isSelected = false
        selectedTab = item
        tabForItem(item)?.isSelected = true
    }

    /**
     * Linear scan of children; returns null for Pick or when children are not yet inflated, and
     * callers then skip the view update.
     */
    private fun tabForItem(item: TabBarItem): TabBarItemView? {
        for (i in 0 until childCount) {
            if ((getChildAt(i) as? TabBarItemView)?.tabItem == item) {
                return getChildAt(i) as TabBarItemView
            }

        }
        return null
    }
}
