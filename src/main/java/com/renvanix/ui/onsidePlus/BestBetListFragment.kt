/*
 * Shows a list of best bets for one tab, chosen by `type`, and rebuilds it whenever the shared
 * view models report new data. `onViewCreated` gets the activity-scoped view models and wires the
 * RecyclerView and `ListAdapter`. It then observes the best-bet LiveData, the correlated picks,
 * the user and purchases; each change ends in `ListAdapter.updateItems` and `updateButton`. On the
 * Complete tab, picking a calendar date asks `BestBetViewModel` for past best bets, and the
 * results come back through the same observer. Subscription state from `Session.user` decides
 * whether rows appear or only the banner; the banner's callback can force the rows in through
 * `forceAdd`.
 */
package com.renvanix.ui.onsidePlus

import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Toast

import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.LinearSmoothScroller
import androidx.recyclerview.widget.RecyclerView

import com.renvanix.R
import com.renvanix.analytics.Event
import com.renvanix.analytics.Property
import com.renvanix.analytics.Screen
import com.renvanix.analytics.Track
import com.renvanix.api.legacy.responses.CalendarEvent
import com.renvanix.api.legacy.responses.CalendarWeek
import com.renvanix.extensions.hide
import com.renvanix.extensions.setDoubleClickListener
import com.renvanix.extensions.show
import com.renvanix.model.BestBet
import com.renvanix.model.CorrelatedPick
import com.renvanix.model.Session
import com.renvanix.persistence.AppCache
import com.renvanix.persistence.CorrelatedPicksFilterState
import com.renvanix.ui.global.BaseFragment
import com.renvanix.ui.global.DropDownAdapter
import com.renvanix.ui.global.GameListScroller
import com.renvanix.ui.global.calendar.CalendarBarView
import com.renvanix.ui.global.decorators.BottomBorderDecoration
import com.renvanix.ui.global.info.InfoActivity
import com.renvanix.ui.global.info.InfoTab
import com.renvanix.ui.settings.PushSettingsActivity
import com.renvanix.ui.store.StoreActivity
import com.renvanix.ui.store.StoreTab
import com.renvanix.util.StateMgr
import com.renvanix.util.Util
import com.renvanix.viewmodel.BestBetViewModel
import com.renvanix.viewmodel.StoreViewModel
import com.renvanix.viewmodel.UserViewModel

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

import org.joda.time.LocalDate

import timber.log.Timber

/**
 * Receives date selections from its own calendar bar. `type` is lateinit and must be set before
 * `onViewCreated` runs, which `newInstance` does; otherwise the first read throws
 * `UninitializedPropertyAccessException`.
 */
class BestBetListFragment : BaseFragment(), CalendarBarView.CalendarListener {

    private val layoutResourceId = R.layout.fragment_best_bet_list_tab
    override fun getLayoutResourceId() = layoutResourceId

    /**
     * Decides which LiveData is observed, whether the calendar bar is shown, and whether rows open
     * the store or expand when clicked.
     */
    lateinit var type: BestBetType
    private lateinit var smoothScroller: LinearSmoothScroller
    private lateinit var adapter: ListAdapter

    private lateinit var model: BestBetViewModel
    private lateinit var userModel: UserViewModel
    private lateinit var storeModel: StoreViewModel
    /**
     * Read from `StateMgr` once, when the fragment is built; `picksFilter` and
     * `sortAndFilterPicks` use it for league, soccer, line-type, scope and sort settings.
     */
    private var state: CorrelatedPicksFilterState = StateMgr.correlatedPicksFilterState
    /**
     * Set to true by `forceAdd` when no best bets have loaded yet, so the next
     * `updateItemsUnSubscribed` calls `forceAdd` again once data arrives.
     */
    private var isForceShowBestBet = false
    /**
     * When true, `OnsidePlusBannerViewNew.init` gets the subscribed look, and `updateButton` shows
     * the purchase layout with the subscription banner title.
     */
    var isForceShowSubscribedBanner = false // set from the banner's callback


    /**
     * Kept sorted by game start date by `bestBetsUpdated`; the adapter builds its rows from it,
     * and the expansion logic indexes into it.
     */
    var bestBets: List<BestBet> = listOf()

    //region Setup

    private val calendarBar: CalendarBarView
        get() {
            // Looked up on every access; `requireView` throws if the fragment has no view yet.
            return this.requireView().findViewById(R.id.calendarBarView)!!
        }

    /**
     * Adapter position of the row last toggled, or -1 for none; it is reset to -1 on each data
     * update because row positions may shift.
     */
    var previousExpandedPosition = -1


    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Scoped to the activity, so the same instances are shared by every fragment in that
        // activity that asks for them.
        model = ViewModelProvider(requireActivity()).get(BestBetViewModel::class.java)
        userModel = ViewModelProvider(requireActivity()).get(UserViewModel::class.java)
        storeModel = ViewModelProvider(requireActivity()).get(StoreViewModel::class.java)

        requireView().findViewById<RecyclerView>(R.id.pickList)!!.layoutManager = LinearLayoutManager(activity)
        requireView().findViewById<RecyclerView>(R.id.pickList)!!.addItemDecoration(BottomBorderDecoration(true))
        adapter = ListAdapter()
        requireView().findViewById<RecyclerView>(R.id.pickList)!!.adapter = adapter
        // Used by `scrollIntoView` to animate the list to a detail row.
        smoothScroller = GameListScroller(activity)


        // ComingUp observes upcoming bets; every other type observes past bets, which
        // `refreshPastBestBets` fills.
        val liveData = when (type) {
            BestBetType.ComingUp -> model.comingUpBestBets
            BestBetType.Complete -> model.pastBestBet
            else -> model.pastBestBet
        }
        // Hides the spinner shown by `onCalendarItemSelected` and clears the expansion marker on
        // every emission. The rows are rebuilt only when the result holds a value, so a failed
        // load leaves the old rows in place.
        liveData.observe(viewLifecycleOwner, Observer {
            getBaseTitleActivity()?.toolbar?.hideRefreshing()
            previousExpandedPosition = -1
            it.getOrNull()?.let {
                bestBetsUpdated(it)
            }
        })
        // The picks, user and purchase observers all lead to `updateViews`, so a subscription or
        // purchase change switches between the subscribed and unsubscribed layouts.
        model.correlatedPicksData.observe(viewLifecycleOwner, Observer {
            updateViews()
        })

        this.userModel.appUserObserver.observe(viewLifecycleOwner, Observer {
            updateViews()
        })

        this.storeModel.purchaseObservable.observe(viewLifecycleOwner, Observer {
            updateViews()
        })

        // Only the Complete tab shows the calendar, filled by `Util.dateRange` from an end date
        // one week back; today's past bets are loaded at once, without waiting for a date tap.
        when (type) {
            BestBetType.Complete -> {
                calendarBar.visibility = View.VISIBLE
                calendarBar.init(this, true)
                val endDate = LocalDate.now().minusWeeks(1)
                val dates = Util.dateRange(endDate)
                calendarBar.initializeWithDates(dates)
                val date: LocalDate = LocalDate.now()
                model.refreshPastBestBets(date)
            }
            else -> calendarBar.visibility = View.GONE
        }
    }

    override fun onResume() {
        super.onResume()
        // Rebuilds on return from the store, push-settings or info screens that the rows open, so
        // subscription changes made there show up.
        updateViews()
    }

    /**
     * The safe cast makes this a no-op if the list holds some other adapter.
     */
    private fun updateViews() {
        (requireView().findViewById<RecyclerView>(R.id.pickList)!!.adapter as? ListAdapter)?.updateItems()
        updateButton()

    }


    //endregion

    //region Events

    override fun onCalendarItemSelected(date: LocalDate?, week: CalendarWeek?, event: CalendarEvent?) {
        // A null date is ignored; otherwise the spinner shows until the best-bet observer hides
        // it.
        date?.let {
            getBaseTitleActivity()?.toolbar?.showRefreshing()
            model.refreshPastBestBets(it)
        }
    }

    //endregion

    //region State

    private fun bestBetsUpdated(bestBets: List<BestBet>) {
        // Sorting here gives the adapter rows in start-date order, earliest game first.
        this.bestBets = bestBets.sortedBy { it.game.startDate }
        (requireView().findViewById<RecyclerView>(R.id.pickList)!!.adapter as? ListAdapter)?.updateItems()
        updateButton()
    }

    // Keeps the picks passing the filter state, ordered by confidence and start time
    private fun sortAndFilterPicks(picks: MutableList<CorrelatedPick>): List<CorrelatedPick> {
        // Sorts the caller's list in place by game id. Because Kotlin's `sortedWith` is stable,
        // picks with equal keys below stay in game-id order. With `confidenceSort`, the negated
        // segment puts higher segments first and ties go by earlier start; without it, start date
        // leads and higher segments break ties. Example: segments 3 and 1 with the same start date
        // give 3 first in both modes.
        if (picks.size > 1) {
            picks.sortBy { it.game.id }
        }
        return picks.filter { picksFilter(it) }
            .sortedWith(compareBy<CorrelatedPick>(
                { if (state.confidenceSort) -it.type.segment else it.game.startDate },
                { if (state.confidenceSort) it.game.startDate else -it.type.segment }
            ))
    }

    /**
     * League rules apply only when some league is selected. Soccer games pass only if the soccer
     * flag is set; other games need their `leagueId` in `leagueIds`. A null line type or scope in
     * the filter accepts any value, so a pick fails only on a real mismatch.
     */
    private fun picksFilter(cp: CorrelatedPick): Boolean {
        if (!state.noLeaguesSelected) {
            if (cp.game.isSoccer) {
                if (!state.soccer) {
                    return false
                }
            } else if (!state.leagueIds.contains(cp.game.leagueId)) {
                return false
            }
        }
        val lineType = state.betType.lineType
        if (lineType != null && cp.line.type != lineType) {
            return false
        }
        val lineScope = state.scope.lineScope
        return lineScope == null || cp.line.scope == lineScope
    }

    //endregion

    //region Adapter

    inner class ListAdapter : DropDownAdapter<BestBet>() {

        /**
         * The Complete tab always gets the full list, whatever the subscription state.
         */
        fun updateItems() {
            if (Session.user.hasBestBetsSubscription || type == BestBetType.Complete) {
                updateItemsSubscribed()
            } else {
                updateItemsUnSubscribed()
            }
        }

        /**
         * Starts from the rows `DropDownAdapter` builds from `bestBets`. On non-Complete tabs it
         * adds a banner at index 0 if picks are available. An empty list then gets `EmptyItem`,
         * and a non-empty one gets `ButtonsItem` at the end. Example: ComingUp with no bets but
         * available picks gives [Banner, Buttons], never the empty row.
         */
        private fun updateItemsSubscribed() {
            super.setItems(bestBets, false)


            val empty = model
                    .availablePicks
                    .isEmpty()

            if (!empty && type != BestBetType.Complete) {
                Timber.d("add banner")
                items.add(0, BannerItem())
            }

            if (items.isEmpty()) {
                items.add(EmptyItem())
            } else {
                items.add(ButtonsItem())
            }


            // Swaps the single border decoration added in `onViewCreated` for one based on
            // `AppCache.showCorrelatedBanner`. `removeItemDecorationAt(0)` throws
            // `IndexOutOfBoundsException` if no decoration is attached.
            requireView().findViewById<RecyclerView>(R.id.pickList)!!.removeItemDecorationAt(0)
            requireView().findViewById<RecyclerView>(R.id.pickList)!!.addItemDecoration(BottomBorderDecoration(!AppCache.showCorrelatedBanner))

            if (items.size - 1 != items.size || items.firstOrNull() == items.firstOrNull()) {
                notifyDataSetChanged()
            } else {
                notifyItemRemoved(0)
            }

        }

        /**
         * Without the forced flag, rows are added only when the list is empty: the banner, plus
         * `EmptyItem` if no picks are available. Pick rows are not shown to unsubscribed users on
         * these tabs.
         */
        private fun updateItemsUnSubscribed() {
            if (isForceShowBestBet) {
                forceAdd()
            } else {
                if (items.isEmpty()) {
                    items.add(0, BannerItem())


                    if (model.availablePicks.isEmpty()) {
                        items.add(EmptyItem())
                    }

                }
                requireView().findViewById<RecyclerView>(R.id.pickList)!!.removeItemDecorationAt(0)
                requireView().findViewById<RecyclerView>(R.id.pickList)!!.addItemDecoration(BottomBorderDecoration(!AppCache.showCorrelatedBanner))


                if (items.size - 1 != items.size || items.firstOrNull() == items.firstOrNull()) {
                    notifyDataSetChanged()
                } else {
                    notifyItemRemoved(0)
                }


            }
        }


        /**
         * Runs from the banner callback and from `updateItemsUnSubscribed` while forced. With no
         * data yet it shows a toast and sets the flag to retry later. With data it loads the rows
         * under a banner, without the buttons or empty rows, and refreshes the purchase button.
         */
        fun forceAdd() {

            if (bestBets.isEmpty()) {
                Toast.makeText(
                    activity,
                    "Loading...",
                    Toast.LENGTH_SHORT
                ).show()

                isForceShowBestBet = true
            } else {

                isForceShowBestBet = false
                super.setItems(bestBets, false)

                items.add(0, BannerItem())

                notifyDataSetChanged()
                updateButton()

            }
        }


        /**
         * The target is an adapter position, so banner rows count toward it.
         */
        override fun scrollIntoView(detailPosition: Int) {
            smoothScroller.targetPosition = detailPosition
            requireView().findViewById<RecyclerView>(R.id.pickList)!!.layoutManager?.startSmoothScroll(smoothScroller)
        }

        /**
         * Maps view types to layouts, with `TYPE_PICK` and any unknown type getting the row
         * layout. Binding casts `itemView` to custom view classes, so each layout's root must be
         * that class.
         */
        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
            val id = when (viewType) {
                TYPE_DETAIL -> R.layout.view_best_bet_row_detail
                TYPE_ALERT -> R.layout.view_onside_plus_pick_button
                TYPE_BANNER -> R.layout.view_onside_plus_banner_new
                TYPE_EMPTY -> R.layout.view_empty_best_bet
                else -> R.layout.view_best_bet_row_new
            }
            return object : RecyclerView.ViewHolder(LayoutInflater.from(parent.context).inflate(id, parent, false)) {}
        }

        /**
         * Pick rows are found first through `listItemAt`; they bind and return early, so the
         * `when` below handles only the other row kinds.
         */
        override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
            val item = listItemAt(position)
            if (item != null) {
                (holder.itemView as BestBetRowViewNew).update(item.obj, type)
                // Unsubscribed users on non-Complete tabs go to the store. Otherwise the tap
                // toggles this row and collapses the row that was expanded before.
                holder.itemView.setDoubleClickListener(View.OnClickListener {

                    if (!Session.user.hasBestBetsSubscription && type != BestBetType.Complete) {
                        StoreActivity.open(it.context, StoreTab.Onside)
                        Track.event(Event.OnsidePlusPickClick)
                    } else {
                        (item.obj as BestBet).isExpanded = !(item.obj as BestBet).isExpanded
                        if (previousExpandedPosition != position && previousExpandedPosition != -1) {
                            if (type == BestBetType.ComingUp) {
                                // On ComingUp the banner, when shown, sits at row 0, so the list index
                                // of the previously expanded row is its adapter position minus one.
                                val previousIndex = if (items.firstOrNull() is BannerItem) previousExpandedPosition - 1 else previousExpandedPosition
                                if (bestBets[previousIndex].isExpanded)
                                    bestBets[previousIndex].isExpanded = false
                            } else if (bestBets.size > previousExpandedPosition)
                                if (bestBets[previousExpandedPosition].isExpanded)
                                    bestBets[previousExpandedPosition].isExpanded = false
                            // Both rows are notified so each rebinds with its new `isExpanded`
                            // state; the tapped row then becomes the new previous position.
                            notifyItemChanged(position)
                            notifyItemChanged(previousExpandedPosition)
                            previousExpandedPosition = position

                        } else {
                            notifyItemChanged(position)
                            previousExpandedPosition = position
                        }
                    }
                })
                return
            }
            // Detail rows also get the view model, which `BestBetRowDetailView.update` receives.
            val detailItem = detailItemAt(position)
            if (detailItem != null) {
                (holder.itemView as BestBetRowDetailView).update(detailItem.obj, type, model)
            }

            when (items[position]) {
                is ButtonsItem -> {
                    // The alert button opens push settings, and the feedback button opens the
                    // CorrelatedPicks info tab.
                    holder.itemView.findViewById<AppCompatTextView>(R.id.buttonAlerts)!!.setDoubleClickListener(View.OnClickListener { v ->
                        val intent = Intent(
                            v.context,
                            PushSettingsActivity::class.java
                        )
                        startActivity(intent)
                    })
                    holder.itemView.findViewById<AppCompatTextView>(R.id.buttonFeedback)!!.setDoubleClickListener(View.OnClickListener { view ->
                        InfoActivity.open(view.context, InfoTab.CorrelatedPicks)
                    })
                }
                is EmptyItem -> {


                    // Only the Complete tab replaces the title; other tabs keep the one from the
                    // layout.
                    val emptyHolder = holder.itemView as EmptyViewBestBet
                    if (type == BestBetType.Complete) {
                        emptyHolder.setTitle(getString(R.string.not_bets_results_title))
                    }

                }
                is BannerItem -> {
                    // The callback marks the banner as forced and calls `forceAdd`, so the pick
                    // rows load under the banner and `updateButton` shows the subscription title.
                    Timber.d("BannerItem")
                    (holder.itemView as OnsidePlusBannerViewNew).init(
                        isForceShowSubscribedBanner || Session.user.hasBestBetsSubscription
                    ) {
                        isForceShowSubscribedBanner = true
                        forceAdd()
                    }

                }
            }
        }

        /**
         * Detail rows are checked first; plain pick rows fall through to `TYPE_PICK`.
         */
        override fun getItemViewType(position: Int): Int {
            val detailItem = detailItemAt(position)
            if (detailItem != null) {
                return TYPE_DETAIL
            }

            return when (items[position]) {
                is ButtonsItem -> TYPE_ALERT
                is BannerItem -> TYPE_BANNER
                is EmptyItem -> TYPE_EMPTY
                else -> TYPE_PICK
            }

        }
    }

    /**
     * Waits 2 s on the Default dispatcher before reporting the screen, so `isEmptyList` reflects
     * `bestBets` at that moment. The job is tied to the fragment's lifecycle and is cancelled when
     * the fragment is destroyed.
     */
    fun track(){
        lifecycleScope.launch(Dispatchers.Default) {
            delay(2000)
            Track.screen(
                    if (type == BestBetType.ComingUp) Screen.OnsideBestBets else Screen.OnsideBestBetsResults,
                    mapOf(Property.isEmptyList to bestBets.isEmpty())
            )
        }
    }

    /**
     * Shows the purchase layout only when picks exist, the user has no subscription, and either
     * this is the Complete tab or the banner was forced. Every other case hides it. The button
     * text depends on trial eligibility, and the listeners are set again on each call.
     */
    private fun updateButton() {
        Timber.d("updateButton ${model.allPicks.isNotEmpty()}  ${!Session.user.hasBestBetsSubscription} ${type}")

        if (model.allPicks.isNotEmpty() && !Session.user.hasBestBetsSubscription) {

            if (type == BestBetType.Complete || isForceShowSubscribedBanner
            ) {
                val purchaseButton = requireView().findViewById<AppCompatTextView>(R.id.purchaseButtonBestBet)!!

                if (Session.user.bestBestFreeTrialEligible) {

                    purchaseButton.text = getString(R.string.start_trail_text)
                } else {
                    purchaseButton.text = getString(R.string.unlock_now)
                }

                if (isForceShowSubscribedBanner) {
                    requireView().findViewById<AppCompatTextView>(R.id.bottom_banner_title_best_bet)!!.text =
                        getString(R.string.banner_subscription)
                }
                requireView().findViewById<ConstraintLayout>(R.id.purchaseButtonLayoutBestBet)!!.show()
                purchaseButton.setDoubleClickListener(View.OnClickListener {
                    StoreActivity.open(it.context, StoreTab.Onside)
                    Track.event(Event.OnsidePlusBuyButtonClick, mapOf(Property.type to "pick list"))
                })
                requireView().findViewById<AppCompatTextView>(R.id.button_learn_more)!!
                    .setOnClickListener(View.OnClickListener {
                        StoreActivity.open(it.context, StoreTab.Onside)
                    })

                requireView().findViewById<AppCompatImageView>(R.id.infoButtonBestBet)!!.setDoubleClickListener(View.OnClickListener {
                    InfoActivity.open(it.context, InfoTab.CorrelatedPicks)
                })

                return
            }
        }

        requireView().findViewById<ConstraintLayout>(R.id.purchaseButtonLayoutBestBet)!!.hide()


    }
    //region ListItems
    class ButtonsItem : DropDownAdapter.Item
    /**
     * Marker rows with no data; the adapter tells them apart only by class, in `getItemViewType`
     * and `onBindViewHolder`.
     */
    class BannerItem : DropDownAdapter.Item
    class EmptyItem : DropDownAdapter.Item

    //endregion

    companion object {
        /**
         * View-type ids that `getItemViewType` returns and `onCreateViewHolder` maps to layouts.
         */
        private const val TYPE_PICK = 0
        private const val TYPE_DETAIL = 1
        private const val TYPE_ALERT = 2
        private const val TYPE_BANNER = 4
        private const val TYPE_EMPTY = 5

        /**
         * Sets `type` right after construction, so it is initialised before the view is created.
         */
        fun newInstance(type: BestBetType) = BestBetListFragment().apply {
            this.type = type
        }
    }

    //endregion
}
