/*
 * Shows a list of switches for correlated-pick push alerts and saves the user's choices on
 * leaving. onCreate sets up the RecyclerView with a ListAdapter and calls fetchAlerts, which loads
 * the current settings on apiScope and fills the enabled set from them, then on the main thread
 * sets items and refreshes the list. Each switch adds or removes its notification in the shared
 * enabled set, and onBackPressed sends that set.
 */
package com.renvanix.ui.onsidePlus

import android.os.Bundle
import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.appcompat.widget.SwitchCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.renvanix.R
import com.renvanix.analytics.Event
import com.renvanix.analytics.Property
import com.renvanix.analytics.Track
import com.renvanix.api.ApiClient
import com.renvanix.api.ApiScope
import com.renvanix.api.request.CorrelatedPickNotificationRequest
import com.renvanix.extensions.forFilter
import com.renvanix.global.PushNotification
import com.renvanix.ui.activities.BaseToolbarActivity
import com.renvanix.ui.global.decorators.BottomBorderDecoration
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class OnsidePlusAlertsActivity: BaseToolbarActivity() {

    private val layoutId = R.layout.activity_onside_plus_alerts

    override val contentResource: Int
        get() = layoutId

    inner class ListAdapter: RecyclerView.Adapter<RecyclerView.ViewHolder>() {

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
            return object : RecyclerView.ViewHolder(LayoutInflater.from(this@OnsidePlusAlertsActivity).inflate(R.layout.view_filter_toggle, parent, false)) {

            }
        }

        override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
            val item = items[position]
            (holder.itemView as SwitchCompat).apply {
                // The switch starts checked when its notification is in enabled, and the listener
                // then edits that same set, so the save in onBackPressed sees every toggle.
                forFilter(item.getLabel(), enabled.contains(item), item.getIcon()).apply {
                    setOnCheckedChangeListener { _, isChecked ->
                        if(isChecked) {
                            enabled.add(item)
                        }
                        else {
                            enabled.remove(item)
                        }
                    }
                }
            }
        }

        override fun getItemCount(): Int {
            return items.size
        }

    }

    var items: List<PushNotification> = emptyList()
    /**
     * fetchAlerts replaces this set rather than clearing it; the adapter and listeners read the
     * field at use time, so they pick up the new set.
     */
    var enabled = mutableSetOf<PushNotification>()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        toolbar.title = "Onside+ Alerts"

        // The !! makes a layout without R.id.list fail here, while fetchAlerts uses ?. and just
        // skips the refresh.
        findViewById<RecyclerView>(R.id.list)!!.apply {
            layoutManager = LinearLayoutManager(this@OnsidePlusAlertsActivity)
            addItemDecoration(BottomBorderDecoration())
            adapter = ListAdapter()
        }

        fetchAlerts()
    }

    private fun fetchAlerts() {
        toolbar.showRefreshing()
        apiScope.launch {
            val response = ApiClient.allPushNotifications()
            response.body()?.also { settings ->
                settings.correlatedPicks?.also { pickSettings ->
                    enabled = pickSettings.filterValues { it }.keys.toMutableSet()
                    // The tracked value is the enabled notifications joined by commas, for example
                    // two enabled entries A and B give "A,B".
                    Track.event(Event.OnsidePlusManageAlertsClick, mapOf(Property.filterSettings to enabled.joinToString(",")))
                    withContext(ApiScope.main) {
                        // Rows come from the fixed correlatedPickNotifs list, not from the
                        // response keys, so a notification missing from the response shows
                        // unchecked.
                        items = PushNotification.correlatedPickNotifs
                        findViewById<RecyclerView>(R.id.list)?.adapter?.notifyDataSetChanged()
                    }
                }
            }
            // Runs even when the body or correlatedPicks is null, so the spinner is hidden after a
            // load that returns no settings.
            withContext(ApiScope.main) {
                toolbar.hideRefreshing()
            }
        }
    }

    override fun onBackPressed() {
        // Launched in GlobalScope so the save can still run after super.onBackPressed() finishes
        // the activity. Once the alerts have loaded, it sends whatever is in enabled at this point,
        // and nothing else saves toggle changes.
        if (items.isNotEmpty()) {
            GlobalScope.launch(ApiScope.io) {
                ApiClient.setNotifications(CorrelatedPickNotificationRequest(enabled))
            }
        }
        super.onBackPressed()
    }

}
