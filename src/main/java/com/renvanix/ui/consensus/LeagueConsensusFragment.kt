/*
 * Shows a list of consensus rows for one league, driven by an activity-scoped ConsensusViewModel
 * whose filter holds the league, conference, line type, scope and picker. On view creation the
 * fragment takes a starting league from the host activity's intent or from newInstance, writes it
 * into the view-model filter and observes three LiveData streams. Each filter emission hides the
 * error text, shows the list, calls fetchData and rebuilds the toggle bars. The resulting
 * consensus either fills items or shows an error message and empties the list. Toggle taps go back
 * through handleToggle, which produces the next filter emission.
 */
package com.renvanix.ui.consensus

import android.graphics.Rect
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.ViewStub
import android.widget.FrameLayout
import android.widget.LinearLayout

import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.android.billingclient.api.BillingClient
import com.renvanix.R
import com.renvanix.analytics.Property
import com.renvanix.analytics.Screen
import com.renvanix.analytics.Track
import com.renvanix.extensions.addLockedFragment
import com.renvanix.extensions.hide
import com.renvanix.extensions.setDoubleClickListener
import com.renvanix.extensions.show
import com.renvanix.model.Conference
import com.renvanix.model.League
import com.renvanix.model.Session
import com.renvanix.model.betting.LineScope
import com.renvanix.model.betting.LineType
import com.renvanix.ui.activities.BaseTabBarActivity
import com.renvanix.ui.consensus.uimodel.ConsensusListUiModel
import com.renvanix.ui.consensus.uimodel.ConsensusUiModel
import com.renvanix.ui.global.BaseFragment
import com.renvanix.ui.global.BottomMenuLayout
import com.renvanix.ui.global.EmptyView
import com.renvanix.ui.global.ToggleBar
import com.renvanix.ui.global.ToggleBar.Toggle
import com.renvanix.ui.global.UnsubscribedView
import com.renvanix.ui.global.decorators.BottomBorderDecoration
import com.renvanix.ui.global.info.InfoActivity
import com.renvanix.ui.global.info.InfoTab
import com.renvanix.ui.onsidePlus.OnsidePlusTabActivity
import com.renvanix.ui.store.StoreActivity
import com.renvanix.ui.store.StoreTab
import com.renvanix.util.Measure
import com.renvanix.util.Util
import com.renvanix.viewmodel.ConsensusViewModel
import com.renvanix.viewmodel.LeagueTabViewModel
import com.renvanix.viewmodel.StoreViewModel

import timber.log.Timber

/**
 * Implements the subscribed listener so that a purchase made while this screen is up rebinds every
 * row, which rereads the subscription flag.
 */
class LeagueConsensusFragment : BaseFragment(), UnsubscribedView.OnSubscribedListener {
    /**
     * Every view model here comes from ViewModelProvider(requireActivity()), so the instance and
     * its filter are shared by everything in the same activity scope.
     */
    private lateinit var model: ConsensusViewModel
    override fun getLayoutResourceId(): Int = R.layout.fragment_league_consensus
    private lateinit var leagueViewModel: LeagueTabViewModel
    private lateinit var storeModel: StoreViewModel

    /**
     * Set only by newInstance, as plain fields rather than arguments.
     */
    private var league: League? = null
    private var conference: Conference? = null
    /**
     * When true, the filters panel starts open, the league button starts hidden and the conference
     * layout stays hidden.
     */
    private var defaultToggleOpen: Boolean = false
    /**
     * Assigned only in newInstance and read in onViewCreated, so creating the fragment any other
     * way throws on first view creation.
     */
    private lateinit var screen: Screen
    /**
     * Lazy, so the ViewStub is inflated at most once, on first access, which replaces the stub in
     * the view hierarchy.
     */
    private val emptyView: EmptyView by lazy { requireView().findViewById<ViewStub>(R.id.trendEmptyStub)!!.inflate() as EmptyView }

    /**
     * Filled from the activity intent; these stay null when there is no activity or intent.
     */
    private var leagueId: Int? = null
    private var isSubscribed: Boolean = false
    private var conferenceId: Int? = null
    private var conferenceName: String? = null
    /**
     * Backing list for ListAdapter; it is replaced as a whole, then notifyDataSetChanged redraws
     * every row.
     */
    private var items: List<ConsensusUiModel> = listOf()

    // Fallback values used when the intent carries no league / conference extra
    private val defaultLeague = -101
    private val defaultConference = -707

    /**
     * Re-reads model.filter on each access, so it always reflects the latest state, but it cannot
     * be used before model is assigned in onViewCreated.
     */
    private val filter get() = model.filter
    /**
     * Football and basketball leagues get Spread and Total toggles; a null league makes both this
     * and usesMoneyLine false.
     */
    private val usesSpread get() = filter.getLeague()?.isFootball() == true || filter.getLeague()?.isBasketball() == true
    /**
     * MLB and NHL get Moneyline and Total; updateFilters tests usesSpread first, so Spread wins if
     * both are true.
     */
    private val usesMoneyLine get() = filter.getLeague()?.isMLB() == true || filter.getLeague()?.isNHL() == true

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        model = ViewModelProvider(requireActivity()).get(ConsensusViewModel::class.java)
        leagueViewModel = ViewModelProvider(requireActivity()).get(LeagueTabViewModel::class.java)
        storeModel = ViewModelProvider(requireActivity()).get(StoreViewModel::class.java)

        // Vertical list with a 1dp bottom border under each row; the adapter reads items directly.
        requireView().findViewById<RecyclerView>(R.id.trendList)!!.layoutManager = LinearLayoutManager(view.context)
        requireView().findViewById<RecyclerView>(R.id.trendList)!!.addItemDecoration(BottomBorderDecoration(R.color.border_light, Measure.densityInt(1)))
        requireView().findViewById<RecyclerView>(R.id.trendList)!!.adapter = ListAdapter()

        // handlerIntent must run before setLeagueFilter because it fills leagueId.
        // setDefaultLeague runs later, so a league passed to newInstance is written into the
        // filter after any intent league. initView runs last, so its leagueButton visibility is
        // the one that stands.
        setOnClicks(); handlerIntent(); setLeagueFilter(); updateFilters()
        subscribers(); setDefaultLeague(); initView()

        // Snapshot of the subscription flag; onResume compares it with the live value to decide
        // whether to redraw.
        isSubscribed = Session.user.hasBestBetsSubscription
        val billingClientBuilder = BillingClient.newBuilder(requireContext())
        storeModel.initializeBillingClient(billingClientBuilder)

        // The sub-section is an empty string when no league was passed to newInstance.
        Track.screen(screen, mapOf(Property.subSection to (league?.shortName ?: "")))

        addLockedFragment()
    }

    companion object {
        /**
         * The league field is already null by default, so skipping the assignment for a null
         * league gives the same result as assigning it.
         */
        fun newInstance(league: League?, conference: Conference?, defaultToggleOpen: Boolean = false, screen: Screen): LeagueConsensusFragment {
            val fragment = LeagueConsensusFragment()

            if (league != null) {
                fragment.league = league
            }

            fragment.conference = conference
            fragment.defaultToggleOpen = defaultToggleOpen
            fragment.screen = screen

            return fragment
        }
    }

    /**
     * A full rebind makes onBindViewHolder read hasBestBetsSubscription again for each visible
     * row.
     */
    override fun onSubscribed() {
        requireView().findViewById<RecyclerView>(R.id.trendList)!!.adapter?.notifyDataSetChanged()
    }

    private fun setOnClicks() {
        // Flips filtersLayout between GONE and VISIBLE; any state other than GONE, including
        // INVISIBLE, becomes GONE.
        requireView().findViewById<View>(R.id.toggleButton)!!.setOnClickListener {
            requireView().findViewById<LinearLayout>(R.id.filtersLayout)!!.visibility = if (requireView().findViewById<LinearLayout>(R.id.filtersLayout)!!.visibility == View.GONE) View.VISIBLE else View.GONE
        }

        requireView().findViewById<AppCompatImageView>(R.id.infoButton)!!.setOnClickListener { InfoActivity.open(it.context, InfoTab.BetTrends) }
        requireView().findViewById<AppCompatTextView>(R.id.purchaseButton)!!.setOnClickListener { StoreActivity.open(it.context, StoreTab.Onside) }
        requireView().findViewById<AppCompatTextView>(R.id.button_learn_more)!!.setOnClickListener { StoreActivity.open(it.context, StoreTab.Onside) }

        // Hard casts require the host to be OnsidePlusTabActivity; any other host throws
        // ClassCastException on a double click.
        requireView().findViewById<AppCompatTextView>(R.id.leagueButton)!!.setDoubleClickListener(View.OnClickListener {
            (activity as OnsidePlusTabActivity).initLeagues()
            (activity as OnsidePlusTabActivity).findViewById<BottomMenuLayout>(R.id.bottomMenuLayoutView)!!.toggleBottomMenu()
        })

        // Does nothing while the filter has no league or when the host is not
        // OnsidePlusTabActivity, because the safe cast yields null; otherwise it loads that
        // league's conferences and toggles the bottom menu.
        requireView().findViewById<AppCompatTextView>(R.id.conferenceToggleBar)!!.setOnClickListener {
            filter.getLeague()?.let { league ->
                (activity as? OnsidePlusTabActivity)?.let {
                    it.initConferences(league)
                    (activity as BaseTabBarActivity).findViewById<BottomMenuLayout>(R.id.bottomMenuLayoutView)!!.toggleBottomMenu()
                }
            }
        }
    }

    private fun initView() {
        requireView().findViewById<LinearLayout>(R.id.filtersLayout)!!.visibility = if (defaultToggleOpen) View.VISIBLE else View.GONE
        requireView().findViewById<AppCompatTextView>(R.id.leagueButton)!!.visibility = if (defaultToggleOpen) View.GONE else View.VISIBLE
    }

    /**
     * A league passed to newInstance hides the league button, seeds the filter, and then follows
     * later league and conference picks from LeagueTabViewModel. With a conference alone, only
     * conference picks are followed. When both are set, two observers are registered, so each
     * conference pick reaches updateFilterConference twice.
     */
    private fun setDefaultLeague() {
        league?.let {
            requireView().findViewById<AppCompatTextView>(R.id.leagueButton)!!.visibility = View.GONE
            model.updateFilterLeague(it)
            // Bound to viewLifecycleOwner, so the observer is removed when the view is destroyed
            // and is not stacked by repeated view creation.
            leagueViewModel.getLeagueFilterObserver().observe(viewLifecycleOwner, Observer { leagueFilter ->
                leagueFilter.league?.let { leagueFromFilter ->
                    model.updateFilterLeague(leagueFromFilter)
                }
                leagueFilter.conference?.let { conferenceFromFilter ->
                    model.updateFilterConference(conferenceFromFilter)
                }
            })
        }
        conference?.let {
            model.updateFilterConference(it)
            leagueViewModel.getLeagueFilterObserver().observe(viewLifecycleOwner, Observer { leagueFilter ->
                leagueFilter.conference?.let { conferenceFromFilter ->
                    model.updateFilterConference(conferenceFromFilter)
                }
            })
        }
    }

    private fun handlerIntent() {
        activity?.let {
            it.intent?.let { intent ->
                leagueId = intent.getIntExtra("best_bet_league", defaultLeague)
                conferenceId = intent.getIntExtra("best_bet_conference_id", defaultConference)
                conferenceName = intent.getStringExtra("best_bet_conference_name")
            }
        }
    }

    /**
     * For example, best_bet_league=3 calls updateFilterLeague(3), while a missing extra yields
     * -101 and leaves the filter unchanged.
     */
    private fun setLeagueFilter() {
        leagueId?.let {
            // skip when the intent carried no league
            if (it != defaultLeague) {
                model.updateFilterLeague(it)
            }
        }
    }

    override fun onResume() {
        super.onResume()

        // Runs before the subscription comparison below.
        setSubscribedState()

        // Redraws only when the live flag differs from the one captured in onViewCreated.
        if (isSubscribed != Session.user.hasBestBetsSubscription) {
            requireView().findViewById<RecyclerView>(R.id.trendList)!!.adapter?.notifyDataSetChanged()
        }
    }

    private fun subscribers() {
        // On success, the scope bar is rebuilt with the scopes the result reports, and then the
        // list is updated. On failure, the error text is shown. A success holding null reaches
        // neither branch.
        model.consensusObserver.observe(viewLifecycleOwner, Observer { result ->
            Timber.e("trendsObserver: $result")
            result.getOrNull()?.let {
                updateFilters(it.availableScopes)
                onConsensus(it)
            } ?: result.exceptionOrNull()?.let {
                onBetTrendsError(it)
            }
        })
        // A non-null filter triggers a fetch through onFilter; a null filter shows the coming-soon
        // message instead.
        model.filterObserver.observe(viewLifecycleOwner, Observer {
            Timber.e("filterObserver: $filter  $it")
            if (it != null) {
                onFilter()
            } else {
                onFIlterError()
            }
        })
        // The locked state hides the list; only onFilter shows it again.
        model.notSubscribedObserver.observe(viewLifecycleOwner, Observer {
            Timber.d("notSubscribedObserver ${Session.user.hasBestBetsSubscription}")
            clear()
            requireView().findViewById<AppCompatTextView>(R.id.tv_bet_trends_error)!!.show()

            requireView().findViewById<View>(R.id.bet_trends_bottom_locked)!!.show()
            requireView().findViewById<RecyclerView>(R.id.trendList)!!.hide()
            requireView().findViewById<AppCompatTextView>(R.id.tv_bet_trends_error)!!.text = getString(R.string.consensus_locked)
        })
    }

    /**
     * An empty list shows a league-specific message and clears the rows: MLB and NCAAF get the
     * not-active text, and every other league gets the not-available text. A null list skips this
     * check and reaches updateList, which falls back to an empty list.
     */
    private fun onConsensus(uiModel: ConsensusListUiModel) {
        uiModel.consensusList?.let { consensus ->
            if (consensus.isEmpty()) {
                val errorMessage = when {
                    model.filter.getLeague()?.isMLB() == true -> getString(R.string.league_consensus_not_active)
                    model.filter.getLeague()?.isNCAAF() == true -> getString(R.string.league_consensus_not_active)
                    else -> getString(R.string.consensus_not_available)
                }
                requireView().findViewById<AppCompatTextView>(R.id.tv_bet_trends_error)!!.show()
                requireView().findViewById<AppCompatTextView>(R.id.tv_bet_trends_error)!!.text = errorMessage
                clear()
                return
            }
        }

        requireView().findViewById<AppCompatTextView>(R.id.tv_bet_trends_error)!!.hide()
        updateList(uiModel)
    }

    private fun onBetTrendsError(throwable: Throwable) {
        requireView().findViewById<AppCompatTextView>(R.id.tv_bet_trends_error)!!.show()
        // A thrown exception with a message shows that message; otherwise the league short name is
        // followed by the coming-soon string.
        val errorMessage = throwable.message ?: "${filter.getLeague()?.shortName} ${getString(R.string.consensus_coming_soon)}"
        requireView().findViewById<AppCompatTextView>(R.id.tv_bet_trends_error)!!.text = errorMessage
        clear()
    }

    private fun onFIlterError() {
        clear()
        requireView().findViewById<AppCompatTextView>(R.id.tv_bet_trends_error)!!.show()
        requireView().findViewById<RecyclerView>(R.id.trendList)!!.hide()
        val errorMessage = "${filter.getLeague()?.shortName} ${getString(R.string.consensus_coming_soon)}"
        requireView().findViewById<AppCompatTextView>(R.id.tv_bet_trends_error)!!.text = errorMessage
        // Rebuilt without available scopes, so the scope bar depends only on the league and the
        // current scope.
        updateFilters()
    }

    private fun onFilter() {
        requireView().findViewById<AppCompatTextView>(R.id.tv_bet_trends_error)!!.hide()

        setSubscribedState()

        requireView().findViewById<RecyclerView>(R.id.trendList)!!.show()
        // Fetches before updateFilters, which rebuilds the scope bar without available scopes; the
        // consensus observer rebuilds it again once the result arrives.
        model.fetchData()
        updateFilters()
    }

    private fun updateList(response: ConsensusListUiModel) {
        Timber.e("updateList: ${response.consensusList?.size}")

        items = response.consensusList ?: listOf()
        requireView().findViewById<RecyclerView>(R.id.trendList)!!.adapter?.notifyDataSetChanged()
    }

    private fun clear() {
        items = listOf()
        requireView().findViewById<RecyclerView>(R.id.trendList)!!.adapter?.notifyDataSetChanged()
    }

    /**
     * Called after every filter change and every result, so each toggle bar is rebuilt from the
     * current filter.
     */
    private fun updateFilters(availableScopes: Set<LineScope>? = null) {
        requireView().findViewById<AppCompatTextView>(R.id.leagueButton)!!.apply {
            text = filter.getLeague()?.shortName ?: ""
            // setCompoundDrawables draws only within the bounds already set on the drawable, so
            // the icon is given a 16dp square first; a null league clears the drawable.
            setCompoundDrawables(filter.getLeague()?.getIconBlue()?.also { it.bounds = Rect(0, 0, Measure.densityInt(16), Measure.densityInt(16)) }, null, null, null)
        }
        // The conference picker appears only for NCAAB or NCAAF, and only when the fragment did
        // not start with the filters panel open.
        if ((filter.getLeague()?.isNCAAB() == true) || (filter.getLeague()?.isNCAAF() == true)) {
            if (!defaultToggleOpen) {
                requireView().findViewById<FrameLayout>(R.id.layoutConference)!!.show()
            } else {
                requireView().findViewById<FrameLayout>(R.id.layoutConference)!!.hide()
            }
        } else {
            requireView().findViewById<FrameLayout>(R.id.layoutConference)!!.hide()
        }

        requireView().findViewById<AppCompatTextView>(R.id.conferenceToggleBar)!!.apply {
            // The text comes from the first element of the filter's conference pair.
            text = filter.conference.first
        }

        // For a football league this gives Spread and Total, for MLB it gives Moneyline and Total,
        // and for any other or null league it gives Total only. Each toggle is marked selected
        // when its line type equals filter.type.
        requireView().findViewById<ToggleBar>(R.id.typeToggleBar)!!.addToggles(
                when {
                    usesSpread -> listOf(
                            Toggle("Spread", LineType.Spread, filter.type == LineType.Spread),
                            Toggle("Total", LineType.OverUnder, filter.type == LineType.OverUnder)
                    )
                    usesMoneyLine -> listOf(
                            Toggle("Moneyline", LineType.MoneyLine, filter.type == LineType.MoneyLine),
                            Toggle("Total", LineType.OverUnder, filter.type == LineType.OverUnder)
                    )
                    else -> listOf(Toggle("Total", LineType.OverUnder, filter.type == LineType.OverUnder))
                },
                object : ToggleBar.ToggleListener {
                    override fun onToggleSelected(toggle: Toggle) {
                        // The chosen line type goes back to the view model, whose filter emission
                        // triggers the next fetch through onFilter.
                        model.handleToggle(ConsensusViewModel.FilterType.BetType, toggle.obj)
                    }
                }
        )

        setScopeFilter(availableScopes)

        // Picker values are the strings "all" and "top", which are compared with filter.picker to
        // mark the selection.
        requireView().findViewById<ToggleBar>(R.id.pickerToggleBar)!!.addToggles(
                listOf(
                        Toggle("Public", "all", filter.picker == "all"),
                        Toggle("Top Pickers", "top", filter.picker == "top")
                ),
                object : ToggleBar.ToggleListener {
                    override fun onToggleSelected(toggle: Toggle) {
                        model.handleToggle(ConsensusViewModel.FilterType.Picker, toggle.obj)
                    }
                }
        )
    }

    /**
     * With no league the scope bar is left untouched. availableScopes is null before the first
     * result, so Util.getScopeFilter then sees only the league and the current scope.
     */
    private fun setScopeFilter(availableScopes: Set<LineScope>? = null) {
        filter.getLeague()?.let {
            requireView().findViewById<ToggleBar>(R.id.scopeToggleBar)!!.addToggles(
                    Util.getScopeFilter(it, filter.scope, availableScopes),
                    object : ToggleBar.ToggleListener {
                        override fun onToggleSelected(toggle: Toggle) {
                            model.handleToggle(ConsensusViewModel.FilterType.BetScope, toggle.obj)
                        }
                    }
            )
        }
    }

    private fun setSubscribedState() {
    }

    /**
     * Inner, so it reads the fragment's items and model directly; each row's layout root must be a
     * ConsensusRow, because binding casts itemView to it.
     */
    inner class ListAdapter : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
                object : RecyclerView.ViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.view_consensus_row, parent, false)) {}

        override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
            (holder.itemView as ConsensusRow).update(items[position], model.filter.getLeague(), Session.user.hasBestBetsSubscription)
        }

        /**
         * Follows items, so clear() makes the list show zero rows.
         */
        override fun getItemCount() = items.size
    }
}
