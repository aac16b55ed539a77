/*
 * Provides a custom view for one bottom tab, which is bound to a TabBarItem through initialize.
 * initialize sets the label and icon, then registers the view on the EventBus until it is detached
 * from the window. The League tab follows the activity-scoped LeagueTabViewModel: filter changes
 * rewrite its label and icon, and selection fades a toggle icon in or out. The Social and
 * OnsidePlus tabs recompute their badge counts from session and chat repository values whenever
 * the matching events arrive on the main thread.
 */
package com.renvanix.ui.global

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.FrameLayout

import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.core.content.ContextCompat
import androidx.core.widget.ImageViewCompat
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider

import com.renvanix.R
import com.renvanix.events.ChatListEvent
import com.renvanix.events.CompetitionListEvent
import com.renvanix.events.CorrelatedPickUnreadEvent
import com.renvanix.model.Session
import com.renvanix.persistence.ChatRepo
import com.renvanix.ui.global.notification.BadgeView
import com.renvanix.util.Util
import com.renvanix.viewmodel.LeagueTabViewModel

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class TabBarItemView : FrameLayout {

    /**
     * Set only by initialize. setSelected, the badge updates and the filter observer all read it,
     * so initialize must run before any of them.
     */
    lateinit var tabItem: TabBarItem
    private lateinit var leagueTabModel: LeagueTabViewModel

    constructor(context: Context) : super(context)

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs)

    constructor(context: Context, attrs: AttributeSet, defStyleAttr: Int) : super(context, attrs, defStyleAttr)

    override fun onFinishInflate() {
        super.onFinishInflate()

        // Tints the icon with a color state list, so its color can follow the view's state, such
        // as selection.
        ImageViewCompat.setImageTintList(findViewById<AppCompatImageView>(R.id.iconView)!!, ContextCompat.getColorStateList(context, R.color.bottom_bar_icons))


        // The view model is scoped to the hosting activity, so every tab view in it shares one
        // instance. The context must be an AppCompatActivity, otherwise the cast throws.
        leagueTabModel = ViewModelProvider(context as AppCompatActivity).get(LeagueTabViewModel::class.java)
        // The observer is tied to the activity's lifecycle, and only the League tab acts on the
        // emissions.
        leagueTabModel.getLeagueFilterObserver().observe(context  as AppCompatActivity, Observer {
            if( tabItem == TabBarItem.League) {
                updateItemText()
            }
        })
    }

    fun initialize(item: TabBarItem) {

        this.tabItem = item
        updateItemText()
        findViewById<AppCompatImageView>(R.id.iconView)!!.setImageDrawable(item.getDrawable())

        // Seeds the Social badge before any event arrives. Registering here pairs with the
        // unregister call in onDetachedFromWindow.
        updateSocialBadge()
        EventBus.getDefault().register(this)
    }

    private fun updateSocialBadge() {

        if (tabItem == TabBarItem.Social) {
            // The badge shows chat and competition unread counts combined; for example, 2 unread
            // threads plus 3 competition messages shows 5.
            findViewById<BadgeView>(R.id.badgeView)!!.count = ChatRepo.unreadThreads + Session.info.unreadCompetitionMessages
        }
    }

    override fun onDetachedFromWindow() {

        EventBus.getDefault().unregister(this)
        super.onDetachedFromWindow()
    }

    /**
     * Public so other code can refresh the count. It does nothing for tabs other than OnsidePlus.
     */
    fun updateRenvanixBadge() {

        if (tabItem == TabBarItem.OnsidePlus) {
            findViewById<BadgeView>(R.id.badgeView)!!.count = Session.info.unreadCorrelatedPicks
        }
    }

    /**
     * Both chat and competition events recompute the same combined Social count; the event payload
     * is ignored.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onChatListEvent(@Suppress("UNUSED_PARAMETER") event: ChatListEvent) = updateSocialBadge()

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onCompetitionListEvent(@Suppress("UNUSED_PARAMETER") event: CompetitionListEvent) = updateSocialBadge()

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onCorrelatedPickUnreadEvent(@Suppress("UNUSED_PARAMETER") event: CorrelatedPickUnreadEvent) {
        updateRenvanixBadge()
    }

    /**
     * The visibility checks mean that repeated calls with the same selection start no new
     * animation.
     */
    override fun setSelected(selected: Boolean) {
        super.setSelected(selected)

        if ( tabItem == TabBarItem.League)  {
            if (selected && findViewById<AppCompatImageView>(R.id.toggleView)!!.visibility == View.GONE) {

                findViewById<AppCompatImageView>(R.id.toggleView)!!.alpha = 0F
                findViewById<AppCompatImageView>(R.id.toggleView)!!.visibility = View.VISIBLE
                // Clearing the end action drops a pending GONE from an earlier fade-out, so the
                // toggle is not hidden again after it has faded in.
                findViewById<AppCompatImageView>(R.id.toggleView)!!.animate().alpha(1F).setDuration(150L).withEndAction(null).start()

            } else if (!selected && findViewById<AppCompatImageView>(R.id.toggleView)!!.visibility == View.VISIBLE) {
                // The view is set to GONE only once the 150 ms fade ends, so the next selection
                // sees GONE and fades the toggle back in.
                findViewById<AppCompatImageView>(R.id.toggleView)!!.animate().alpha(0F).setDuration(150L)
                        .withEndAction { findViewById<AppCompatImageView>(R.id.toggleView)!!.visibility = View.GONE }.start()
            }

            updateItemText()
        }
    }

    /**
     * Only the League tab has a dynamic label.
     */
    private fun updateItemText() {

        if ( tabItem == TabBarItem.League) {

            // The label is taken from the first non-null of: conference short name, league short
            // display name, filter label, and the tab's default string. For example, with no
            // conference but a league selected, the label is that league's short display name.
            val leagueFilter = leagueTabModel.leagueFilter
            var label: String? = leagueFilter.conference?.shortName
            if (label == null) {
                label = leagueFilter.league?.displayShort
            }
            if (label == null) {
                label = leagueFilter.filter?.getLabel()
            }
            if (label == null) {
                label = Util.string( tabItem.getLabel())
            }

            // The icon is refreshed alongside the label, because the League tab's drawable depends
            // on the current filter state.
            findViewById<AppCompatImageView>(R.id.iconView)!!.setImageDrawable( tabItem.getDrawable())
            findViewById<AppCompatTextView>(R.id.textView)!!.text = label

        } else {
            // The other tabs show the fixed string resource from their TabBarItem.
            findViewById<AppCompatTextView>(R.id.textView)!!.setText( tabItem.getLabel())
        }
    }
}
