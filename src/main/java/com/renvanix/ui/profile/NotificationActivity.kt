/*
 * Shows the user's recent notifications in a list, with an empty-state panel when there are none
 * or the user is anonymous. The list is rebuilt from NotificationRepo at creation, whenever the
 * view model's notificationsObserver fires, and whenever a FollowingEvent arrives on the main
 * thread. Each rebuild filters and sorts into items, refreshes the adapter, then recomputes the
 * empty state. The adapter reads the activity's items field directly, so items must be replaced
 * before notifyDataSetChanged. Tapping a row that carries a group id launches openCompetition in a
 * coroutine.
 */
package com.renvanix.ui.profile

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.activity.viewModels
import androidx.appcompat.widget.AppCompatTextView
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.renvanix.R
import com.renvanix.analytics.Property
import com.renvanix.analytics.Screen
import com.renvanix.analytics.Track
import com.renvanix.events.FollowingEvent
import com.renvanix.model.Notification
import com.renvanix.model.Session
import com.renvanix.persistence.NotificationRepo
import com.renvanix.ui.activities.BaseTabBarActivity
import com.renvanix.ui.activities.BaseToolbarActivity
import com.renvanix.ui.auth.AuthActivity
import com.renvanix.ui.global.EmptyView
import com.renvanix.ui.global.TabBarItem
import com.renvanix.ui.global.decorators.BottomBorderDecoration
import com.renvanix.ui.global.notification.NotificationView
import com.renvanix.ui.settings.PushSettingsActivity
import com.renvanix.viewmodel.NotificationViewModel
import kotlinx.android.synthetic.main.activity_notification.*
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import org.joda.time.DateTime

class NotificationActivity : BaseToolbarActivity() {

    private val model: NotificationViewModel by viewModels()

    override val contentResource = R.layout.activity_notification
    private var emptyView: EmptyView? = null

    private var items = listOf<Notification>()

    companion object {

        fun open(context: Context) {
            context.startActivity(Intent(context, NotificationActivity::class.java))
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        toolbar.setTitle(R.string.notifications_lbl)

        notificationList.layoutManager = LinearLayoutManager(this)
        notificationList.adapter = ListAdapter()

        notificationList.addItemDecoration(BottomBorderDecoration())

        notificationSettingsButton.setOnClickListener {
            PushSettingsActivity.open(this)
        }

        // The emitted value is ignored; the observer only triggers a fresh read of
        // NotificationRepo.
        model.notificationsObserver.observe(this, Observer { updateNotifications() })
        model.fetchNotifications()

        // Renders what NotificationRepo already holds, before the fetch started above reports
        // back.
        updateNotifications()

        Track.screen(Screen.Notifications, mapOf(
                Property.numberOfUnreadNotifs to NotificationRepo.unreadNotifications
        ))
    }

    override fun onResume() {
        super.onResume()
        model.fetchNotifications()
        // Paired with the unregister in onPause, so FollowingEvent updates arrive only while the
        // activity is in the foreground.
        EventBus.getDefault().register(this)
    }

    override fun onPause() {
        super.onPause()
        // Leaving the screen, even briefly, marks every notification as read through the view
        // model.
        model.markAllNotificationsRead()
        EventBus.getDefault().unregister(this)
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onFollowingEvent(event: FollowingEvent) {
        updateNotifications()
    }

    /**
     * Entries with a null modifiedDt are dropped. The cutoff is recomputed for each item from
     * DateTime.now(), so an entry modified 13 days ago is kept and one modified 15 days ago is
     * not.
     */
    private fun updateNotifications() {
        // Only notifications modified within the last two weeks, newest first
        items = NotificationRepo.notifications
                .filter { it.modifiedDt != null && it.modifiedDt!!.isAfter(DateTime.now().minusWeeks(2))}
                .sortedByDescending { it.modifiedDt }
        notificationList.adapter?.notifyDataSetChanged()
        checkEmptyState()
    }

    fun checkEmptyState() {
        // The stub is inflated at most once, and only when the panel may be shown; later calls
        // reuse and clear it. For a signed-in user with items, it stays uninflated and the
        // null-safe calls below do nothing.
        if (emptyView == null && (items.isEmpty() || Session.isAnonymous)) {
            emptyView = emptyViewStub.inflate() as EmptyView
        }

        emptyView?.clear()
        // With no items, the panel replaces the list, and its second button depends on whether the
        // session is anonymous.
        if (items.isEmpty()) {
            emptyView?.setText("This area shows alerts for games you follow or people you interact with")
            emptyView?.setButton("Find Games", { view -> BaseTabBarActivity.openTab(TabBarItem.League, view.context) })
            if (!Session.isAnonymous) {
                emptyView?.setSecondButton("Find Top Pickers", { BaseTabBarActivity.openTab(TabBarItem.Pickers, this) })
            } else {
                emptyView?.setSecondButton(R.string.signup_btn, { AuthActivity.openForAnonymous(this) })
            }
            emptyView?.visibility = View.VISIBLE
            notificationList?.visibility = View.GONE
        } else {
            // When items exist but the user is anonymous, the list and a sign-up panel show
            // together, with the second button hidden.
            if (Session.isAnonymous) {
                emptyView?.setText("Sign Up to Track Bets & More")
                emptyView?.setButton(R.string.signup_btn, { AuthActivity.openForAnonymous(this) })
                emptyView?.visibility = View.VISIBLE
                emptyView?.findViewById<AppCompatTextView>(R.id.emptySecondButtonView)?.visibility = View.GONE
            } else {
                emptyView?.visibility = View.GONE
            }
            notificationList?.visibility = View.VISIBLE
        }
    }

    inner class ListAdapter() : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
            return object : RecyclerView.ViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.view_notification, parent, false)) {}
        }

        override fun onBindViewHolder(holder: RecyclerView.ViewHolder, index: Int) {
            val item = items[index]
            val view = holder.itemView as NotificationView
            view.update(item)
            view.updateClickListener(View.OnClickListener { clickedView ->
                val obj = item.obj ?: return@OnClickListener
                obj.run {
                    val groupId = groupId ?: return@run
                    // openCompetition suspends on a network call, so it runs in a coroutine;
                    // GlobalScope is not tied to this activity's lifecycle.
                    GlobalScope.launch { openCompetition(groupId, clickedView) }
                }
            })
        }

        override fun getItemCount(): Int {
            return items.size
        }

    }

}
