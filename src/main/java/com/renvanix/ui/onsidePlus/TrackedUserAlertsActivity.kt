/*
 * Shows a screen where one tracked user's push notification kinds and an optional daily cap can be
 * switched on or off, and saves the choices when the user leaves. The user arrives as JSON in the
 * intent. onCreate decodes it, sets up the list and starts a fetch. The fetch fills the shared
 * enabled set and notifsPerDay from the server, then builds the rows on the main thread. The
 * switch listeners edit that same state, and onBackPressed sends it only if the fetch returned a
 * body.
 */
package com.renvanix.ui.onsidePlus

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.appcompat.widget.SwitchCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.renvanix.R
import com.renvanix.api.ApiClient
import com.renvanix.api.ApiScope
import com.renvanix.api.request.TrackedUserNotificationRequest
import com.renvanix.extensions.forFilter
import com.renvanix.global.PushNotification
import com.renvanix.model.UserDetail
import com.renvanix.serialization.Serializer
import com.renvanix.ui.activities.BaseToolbarActivity
import com.renvanix.ui.global.decorators.BottomBorderDecoration
import com.renvanix.util.Measure
import kotlinx.android.synthetic.main.activity_tracked_user_alerts.*
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class TrackedUserAlertsActivity : BaseToolbarActivity() {

    companion object {
        private const val keyUser = "user"

        /**
         * The user is written as JSON under keyUser, and onCreate reads it back with the same key.
         */
        fun open(user: UserDetail, context: Context) {
            val intent = Intent(context, TrackedUserAlertsActivity::class.java)
            intent.putExtra(keyUser, Serializer.toJson(user))
            context.startActivity(intent)
        }
    }

    override val contentResource: Int = R.layout.activity_tracked_user_alerts
    private lateinit var user: UserDetail
    private var notifsPerDay: Int? = null
    /**
     * This is the cap stored in notifsPerDay when the throttle switch is turned on.
     */
    private val throttledNotifs: Int = 5
    /**
     * Stays false unless the fetch got a response body, so a back press never sends the empty
     * starting state after a failed load.
     */
    private var loaded: Boolean = false

    private var items: List<Item> = listOf()
    /**
     * Holds the notification kinds whose switch is on; the fetch fills it and the PushItem
     * listeners add to or remove from it.
     */
    private var enabled: MutableSet<PushNotification> = mutableSetOf()

    internal interface Item
    internal class PushItem(val notification: PushNotification) : Item
    internal class Space : Item
    internal class Throttle : Item

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // If fromJson returns null, the activity finishes before any view is set up.
        user = Serializer.fromJson(intent.getStringExtra(keyUser), UserDetail::class.java) ?: return finish()

        toolbar.title = "Manage Notifications"
        list.layoutManager = LinearLayoutManager(this)

        list.addItemDecoration(BottomBorderDecoration())
        list.adapter = ListAdapter()

        fetchAlerts()
    }

    private fun fetchAlerts() {
        toolbar.showRefreshing()

        apiScope.launch {
            val pushNotifs = ApiClient.allPushNotifications().body()
            // Tracked users are looked up by the user's id converted to a string.
            val userNotifs = pushNotifs?.trackedUsers?.get(user.id.toString())

            if (userNotifs != null) {
                // Keeps only the leagues mapped to true; for example {A: true, B: false} gives
                // enabled = {A}.
                enabled = userNotifs.leagues.filter { it.value }
                    .keys.mapTo(mutableSetOf()) { it }

                // Set only when the server has an entry for this user. A missing limit stays null,
                // so the throttle switch shows as off.
                notifsPerDay = userNotifs.notifsPerDay
            }

            // Items are rebuilt even when the request failed, so every switch then shows as off.
            withContext(ApiScope.main) {
                toolbar.hideRefreshing()
                loaded = pushNotifs != null
                // Rows are one PushItem per entry in trackUsers, then a Space gap, then the
                // Throttle switch.
                items = PushNotification.trackUsers.map { PushItem(it) }.plus(Space()).plus(Throttle())
                list?.adapter?.notifyDataSetChanged()
            }
        }
    }

    inner class ListAdapter : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
            // View type 1 is a Space row: a blank view Measure.densityInt(24) high. Every other
            // type inflates the toggle layout, which onBindViewHolder casts to SwitchCompat.
            return if (viewType != 1) {
                object : RecyclerView.ViewHolder(
                    LayoutInflater.from(this@TrackedUserAlertsActivity).inflate(
                        R.layout.view_filter_toggle,
                        parent,
                        false
                    )
                ) { }
            } else {
                object : RecyclerView.ViewHolder(android.widget.Space(parent.context).also {
                    it.layoutParams = ViewGroup.LayoutParams(1, Measure.densityInt(24))
                }) { }
            }
        }

        override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
            val item = items[position]
            // Space rows have nothing to bind.
            if (item is PushItem) {
                (holder.itemView as SwitchCompat).forFilter(
                    item.notification.getLabel(),
                    enabled.contains(item.notification),
                    icon = item.notification.getIcon()
                ).setOnCheckedChangeListener { _, isChecked ->
                    if (isChecked) enabled.add(item.notification) else enabled.remove(item.notification)
                }

            } else if (item is Throttle) {
                (holder.itemView as SwitchCompat).forFilter(
                    "Throttle to first $notifsPerDay picks",
                    notifsPerDay != null,
                    icon = null
                ).setOnCheckedChangeListener { _, isChecked ->
                    notifsPerDay = if (isChecked) throttledNotifs else null
                }
            }
        }

        override fun getItemCount(): Int = items.size
        override fun getItemViewType(position: Int): Int {
            // This must agree with the viewType check in onCreateViewHolder.
            return if (items[position] is Space) 1 else 0
        }
    }

    override fun onBackPressed() {
        // GlobalScope lets the save run after the activity finishes; it sends enabled and
        // notifsPerDay as they stand.
        if (loaded) GlobalScope.launch(ApiScope.io) {
            val request = TrackedUserNotificationRequest(user.id, enabled, notifsPerDay)
            ApiClient.setNotifications(request)
        }

        super.onBackPressed()
    }
}
