/*
 * Turns Session.info.competitions into a flat list of headers and rows, and shows them in a
 * RecyclerView with three view types. onResume starts a session fetch, and the matching
 * CompetitionListEvent, delivered on the main thread, rebuilds the list through updateItems. items
 * is replaced whole on each rebuild, and the adapter reads it by position. Tapping a pool row
 * opens its screen. The header buttons open pool creation and help.
 */
package com.renvanix.ui.social.pools

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.renvanix.R
import com.renvanix.events.CompetitionListEvent
import com.renvanix.extensions.setDoubleClickListener
import com.renvanix.model.Competition
import com.renvanix.model.Session
import com.renvanix.ui.global.BaseFragment
import com.renvanix.ui.global.decorators.BottomBorderDecoration
import com.renvanix.util.EventBusLifecycle
import com.renvanix.util.Snack
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

/**
 * The Pools tab: pending invites first, then the user's pools in progress, upcoming and
 * completed, each under a section header. The list is the session's competition list and is
 * rebuilt whenever a fetch of it finishes.
 */
class CompetitionListFragment : BaseFragment() {

    /**
     * Item is only a marker. The three subclasses decide the view type and how a row is bound.
     */
    interface Item
    inner class SectionItem(val label: String) : Item
    inner class InviteItem(val competition: Competition) : Item
    inner class CompetitionItem(val competition: Competition) : Item

    /**
     * Read by the adapter by position. It is swapped for a new list in updateItems, never changed
     * in place.
     */
    private var items: List<Item> = listOf()

    override fun getLayoutResourceId(): Int = R.layout.fragment_competition_list

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The EventBusLifecycle observer is attached to this fragment's lifecycle.
        // onCompetitionListEvent depends on it to receive events.
        lifecycle.addObserver(EventBusLifecycle(this))
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        requireView().findViewById<RecyclerView>(R.id.list)!!.apply {
            layoutManager = LinearLayoutManager(view.context)
            addItemDecoration(BottomBorderDecoration())
            adapter = ListAdapter()
        }
        requireView().findViewById<View>(R.id.buttonNewPool)!!.setDoubleClickListener(View.OnClickListener {
            CompetitionCreateActivity.open(it.context)
        })
        requireView().findViewById<View>(R.id.buttonHelp)!!.setDoubleClickListener(View.OnClickListener {
            CompetitionHelpActivity.open(it.context)
        })

        // The list is first built from whatever the session already holds, before the fetch
        // started in onResume finishes.
        updateItems()
    }

    override fun onResume() {
        super.onResume()
        // The result arrives as a CompetitionListEvent.
        Session.fetchCompetitions()
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onCompetitionListEvent(event: CompetitionListEvent) {
        // On failure the rows already shown stay as they are; only an error is shown.
        if (event.success) {
            updateItems()
        } else {
            Snack.showError("There was an issue loading your pools")
        }
    }

    /**
     * Each section is filtered on its own flag, so a competition whose flags match several
     * sections appears in each of them. Empty sections are left out with their header. For
     * example, 2 pending, 0 in progress and 1 upcoming gives: Invites, invite, invite, Upcoming,
     * pool.
     */
    private fun updateItems() {
        val competitions = Session.info.competitions
        val items = mutableListOf<Item>()

        val invites = competitions.filter { it.isPending }
        if (invites.isNotEmpty()) {
            items.add(SectionItem("Invites"))
            items.addAll(invites.sortedWith(Competition.CompetitionStartDateComparator()).map { InviteItem(it) })
        }
        // In Progress and Completed use the same end-date comparator with opposite flag values,
        // and Upcoming sorts by start date like Invites.
        addSection(items, "In Progress", competitions.filter { it.isInProgress }.sortedWith(Competition.CompetitionEndDateComparator(true)))
        addSection(items, "Upcoming", competitions.filter { it.isUpcoming }.sortedWith(Competition.CompetitionStartDateComparator()))
        addSection(items, "Completed", competitions.filter { it.isCompleted }.sortedWith(Competition.CompetitionEndDateComparator(false)))

        this.items = items
        // The new list is kept even without a view, and onViewCreated builds its own list anyway.
        view?.findViewById<RecyclerView>(R.id.list)?.adapter?.notifyDataSetChanged()
    }

    private fun addSection(items: MutableList<Item>, label: String, competitions: List<Competition>) {
        // No header is added for an empty section.
        if (competitions.isEmpty()) return
        items.add(SectionItem(label))
        items.addAll(competitions.map { CompetitionItem(it) })
    }

    inner class ListAdapter : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
            // 0 is a section header, 1 an invite and 2 a competition, as in getItemViewType.
            val res = when (viewType) {
                0 -> R.layout.view_competition_list_section
                1 -> R.layout.view_competition_list_invite
                else -> R.layout.view_competition_list_item
            }
            // Binding casts itemView straight to the layout's root type. So each of the three
            // layouts must have a TextView, a CompetitionListInviteView or a CompetitionListView
            // as its root.
            return object : RecyclerView.ViewHolder(
                LayoutInflater.from(parent.context).inflate(res, parent, false)
            ) {}
        }

        override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
            // Only pool rows get a click listener. Header and invite rows get none here.
            when (val item = items[position]) {
                is SectionItem -> (holder.itemView as TextView).text = item.label
                is InviteItem -> (holder.itemView as CompetitionListInviteView).setCompetition(item.competition)
                is CompetitionItem -> {
                    (holder.itemView as CompetitionListView).setCompetition(item.competition)
                    holder.itemView.setDoubleClickListener(View.OnClickListener {
                        CompetitionActivity.open(item.competition, it.context)
                    })
                }
            }
        }

        /**
         * These numbers must match the layout choice in onCreateViewHolder: 0 header, 1 invite,
         * anything else a pool row.
         */
        override fun getItemViewType(position: Int): Int = when (items[position]) {
            is SectionItem -> 0
            is InviteItem -> 1
            else -> 2
        }

        override fun getItemCount() = items.size
    }
}
