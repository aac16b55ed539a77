/*
 * Shows a tracked user's picks split into a pending table for unscored picks and a recent table
 * for scored ones. openFrom serializes the user to JSON in the intent, and onCreate reads it back,
 * closing the screen if it can't be parsed. onCreate then wires the toolbar and buttons and calls
 * updateViews, which rebuilds both tables and the empty state.
 */
package com.renvanix.ui.onsidePlus

import android.app.ActivityOptions
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.renvanix.R
import com.renvanix.extensions.inflateAndAdd
import com.renvanix.extensions.setDoubleClickListener
import com.renvanix.model.Pick
import com.renvanix.model.UserDetail
import com.renvanix.serialization.Serializer
import com.renvanix.ui.activities.BaseToolbarActivity
import com.renvanix.ui.global.EmptyView
import com.renvanix.util.Util
import kotlinx.android.synthetic.main.activity_tracked_user_detail.*

class TrackedUserDetailActivity : BaseToolbarActivity() {
    override val contentResource = R.layout.activity_tracked_user_detail

    // Looked up again with findViewById on every access rather than stored.
    private val userRow: TrackedUserRowView
        get() = findViewById<View>(R.id.trackedUserRow) as TrackedUserRowView
    private var emptyView: EmptyView? = null

    private lateinit var user: UserDetail
    private var fromList = false

    companion object {
        private const val keyUser = "user"
        private const val keyFromList = "fromList"

        fun openFrom(
            activity: OnsidePlusTabActivity,
            user: UserDetail,
            view: TrackedUserRowView
        ) {
            // When this returns true, no screen is started.
            if (Util.redirectIfAnon(activity)) return

            val intent = Intent(activity, TrackedUserDetailActivity::class.java)
            intent.putExtra(keyUser, Serializer.toJson(user))
            intent.putExtra(keyFromList, true)
            // The shared name "trackedUserRow" pairs the tapped row with this screen's row for the
            // transition.
            activity.startActivity(intent,
                ActivityOptions.makeSceneTransitionAnimation(activity, view, "trackedUserRow").toBundle()
            )

        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        toolbar.setTitle("Tracked Picker Info")
        toolbar.useLightTheme()
        toolbar.showCancelIcon(this) { onBackPressed() }

        fromList = intent.getBooleanExtra(keyFromList, false)

        val user = Serializer.fromJson(intent.getStringExtra(keyUser), UserDetail::class.java)
        // Returning here leaves the lateinit user unset, so updateViews must not run.
        if (user == null) { finish(); return }

        this.user = user
        userRow.update(user)
        // Double-clicking the row goes back.
        userRow.setDoubleClickListener(View.OnClickListener { onBackPressed() })

        manageAlertsButton.setDoubleClickListener(View.OnClickListener {
            TrackedUserAlertsActivity.open(user, it.context)
        })

        updateViews()
    }

    private fun updateViews() {
        val pendingPicks = mutableListOf<Pick>()
        val recentPicks = mutableListOf<Pick>()
        user.picks.forEach { if (!it.isScored) { pendingPicks.add(it) } }
        user.picks.forEach { if (it.isScored) { recentPicks.add(it) } }

        // A table with no picks is hidden entirely.
        recentTable.visibility = if (recentPicks.isEmpty()) View.GONE else View.VISIBLE
        pendingTable.visibility = if (pendingPicks.isEmpty()) View.GONE else View.VISIBLE

        val inflater = LayoutInflater.from(this)
        // Rows are cleared before adding, so a repeated call doesn't duplicate them.
        pendingTable.removeRows()
        // Ordered by game start date, ties by game id
        pendingPicks.sortedBy { it.game.id }.sortedBy { it.game.startDate }.forEach {
            (inflater.inflateAndAdd(R.layout.view_picks_table_row, pendingTable) as TrackedUserPickRow).pick = it
        }

        recentTable.removeRows()
        // sortedBy is stable, so the later date sort keeps id order among equal dates: ids 7 and 3
        // on the same date come out as 3, then 7.
        recentPicks.sortedBy { it.game.id }.sortedBy { it.game.startDate }.forEach {
            (inflater.inflateAndAdd(R.layout.view_picks_table_row, recentTable) as TrackedUserPickRow).pick = it
        }

        if (recentPicks.isEmpty() && pendingPicks.isEmpty()) {
            var view = emptyView
            if (view == null) {
                // The stub inflates only on first use, and the result is cached so later calls
                // just toggle its visibility.
                view = emptyStub.inflate() as EmptyView
                emptyView = view
                view.setText("No Recent Picks")
            }
            view.visibility = View.VISIBLE
        } else {
            emptyView?.visibility = View.GONE
        }
    }

    // Removes every child after the first three
    private fun ViewGroup.removeRows() {
        // Going downward keeps the indices still to be removed from shifting. With 5 children this
        // removes index 4, then 3. With 3 or fewer children the range is empty.
        for (i in childCount - 1 downTo 3) { removeViewAt(i) }
    }
}
