/*
 * Shows a list of betting trends, filtered by league, conference, bet type, scope, time frame and
 * home/away location, and shows a locked state to users without the subscription. The filter state
 * lives in an activity-scoped BetTrendsViewModel. Each toggle tap goes to model.handleToggle. A
 * non-null filterObserver result runs onFilter, which fetches trends and rebuilds every toggle bar
 * from the new filter. trendsObserver then fills `items`, which the inner ListAdapter reads.
 * notSubscribedObserver and onResume can switch the screen to the locked overlay instead.
 */
package com.renvanix.ui.onsidePlus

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
import androidx.core.view.isGone
import androidx.core.view.isVisible
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.renvanix.R
import com.renvanix.analytics.Property
import com.renvanix.analytics.Screen
import com.renvanix.analytics.Track
import com.renvanix.api.response.BetTrendsResponse
import com.renvanix.api.response.Trend
import com.renvanix.extensions.addChildFragment
import com.renvanix.extensions.hide
import com.renvanix.extensions.setDoubleClickListener
import com.renvanix.extensions.show
import com.renvanix.model.Conference
import com.renvanix.model.League
import com.renvanix.model.Session
import com.renvanix.model.betting.LineType
import com.renvanix.model.filter.BetTrendFilter
import com.renvanix.ui.activities.BaseTabBarActivity
import com.renvanix.ui.global.BaseFragment
import com.renvanix.ui.global.BottomMenuLayout
import com.renvanix.ui.global.EmptyView
import com.renvanix.ui.global.ToggleBar
import com.renvanix.ui.global.UnsubscribedView
import com.renvanix.ui.global.decorators.BottomBorderDecoration
import com.renvanix.ui.global.info.InfoActivity
import com.renvanix.ui.global.info.InfoTab
import com.renvanix.ui.store.StoreActivity
import com.renvanix.ui.store.StoreTab
import com.renvanix.util.Measure
import com.renvanix.util.Util
import com.renvanix.viewmodel.BetTrendsViewModel
import com.renvanix.viewmodel.LeagueTabViewModel

import timber.log.Timber

/**
 * Implements UnsubscribedView.OnSubscribedListener so that a subscription event can reload the
 * list through onSubscribed.
 */
class BetTrendsListFragment : BaseFragment(), UnsubscribedView.OnSubscribedListener {

    private lateinit var model: BetTrendsViewModel
    private lateinit var leagueViewModel: LeagueTabViewModel
    private val layoutResourceId = R.layout.fragment_bet_trends_list
    private val emptyView: EmptyView by lazy { requireView().findViewById<ViewStub>(R.id.trendEmptyStub)!!.inflate() as EmptyView }
    /**
     * Backing list for ListAdapter. It is replaced as a whole, never edited in place, and each
     * replacement is followed by notifyDataSetChanged.
     */
    private var items = emptyList<Trend>()
    /**
     * league and conference are set only by newInstance. When non-null, setDefaultLeague pushes
     * them into the model and hides the league picker.
     */
    private var league: League? = null
    private var conference: Conference? = null
    /**
     * leagueId, conferenceId and conferenceName come from the activity intent in handlerIntent.
     * They hold the sentinel values or null when the extras are absent.
     */
    private var leagueId: Int? = null
    private var conferenceId: Int? = null
    private var conferenceName: String? = null
    /**
     * Sets the starting visibility of filtersLayout. It also inverts the conference selector's
     * visibility for college leagues in updateFilters.
     */
    private var defaultToggleOpen: Boolean = false
    // Sentinel values meaning the intent carried no league / conference
    private val defaultLeague = -101
    private val defaultConference = -707

    override fun getLayoutResourceId(): Int {
        return layoutResourceId
    }

    /**
     * Analytics screen reported in onViewCreated. It defaults to OnsidePlusBetTrends unless
     * newInstance passes another.
     */
    private var screen: Screen = Screen.OnsidePlusBetTrends

    /**
     * The order matters. init assigns `model`, which every later step reads through `filter`. The
     * intent filter is applied before the headers and toggles are drawn. setDefaultLeague runs
     * last, so a league passed to newInstance overrides one taken from the intent.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        init(view)
        handlerIntent()
        setLeagueFilter()
        updateFilters()
        updateHeaders()
        subscribers()
        setDefaultLeague()

        val unsubscribedView = UnsubscribedView.newInstance()
        // The lock child fragment goes into layout_locked only when the user has no best-bets
        // subscription.
        if (!unsubscribedView.isAdded && !Session.user.hasBestBetsSubscription) {
            addChildFragment(unsubscribedView, R.id.layout_locked, "Locked fragment bet trends")
        }

        // subSection is the fragment league's short name, or an empty string when no league was
        // passed.
        Track.screen(screen, mapOf(
            Property.subSection to league?.shortName.orEmpty(),
        ))
    }

    /**
     * Hides the lock overlay and refetches with the current filter.
     */
    override fun onSubscribed() {
        onFilter()
    }

    private fun init(view: View) {

        // Both view models are scoped to the activity, so the filter survives across fragment
        // instances hosted by the same activity.
        model = ViewModelProvider(requireActivity()).get(BetTrendsViewModel::class.java)
        leagueViewModel = ViewModelProvider(requireActivity()).get(LeagueTabViewModel::class.java)

        val layoutManager = LinearLayoutManager(view.context)
        requireView().findViewById<RecyclerView>(R.id.trendList)!!.layoutManager = layoutManager

        val border = BottomBorderDecoration(
            R.color.border_light,
            Measure.densityInt(1)
        )
        requireView().findViewById<RecyclerView>(R.id.trendList)!!.addItemDecoration(border)
        requireView().findViewById<RecyclerView>(R.id.trendList)!!.adapter = ListAdapter()

        requireView().findViewById<LinearLayout>(R.id.filtersLayout)!!.isVisible = defaultToggleOpen

        requireView().findViewById<View>(R.id.toggleButton)!!.setOnClickListener {
            // Flips the filter panel between visible and gone on each tap.
            requireView().findViewById<LinearLayout>(R.id.filtersLayout)!!.isVisible = requireView().findViewById<LinearLayout>(R.id.filtersLayout)!!.isGone
        }

        requireView().findViewById<AppCompatImageView>(R.id.infoButton)!!.setOnClickListener {
            InfoActivity.open(it.context, InfoTab.BetTrends)
        }

        requireView().findViewById<AppCompatTextView>(R.id.purchaseButton)!!.setOnClickListener {
            StoreActivity.open(it.context, StoreTab.Onside)
        }

        requireView().findViewById<AppCompatTextView>(R.id.button_learn_more)!!.setOnClickListener {
            StoreActivity.open(it.context, StoreTab.Onside)
        }

        // Fills the activity's bottom menu with leagues and then opens it. The activity is cast to
        // OnsidePlusTabActivity.
        requireView().findViewById<AppCompatTextView>(R.id.leagueButton)!!.setDoubleClickListener(View.OnClickListener {
            (activity as OnsidePlusTabActivity).initLeagues()
            (activity as OnsidePlusTabActivity).findViewById<BottomMenuLayout>(R.id.bottomMenuLayoutView)!!.toggleBottomMenu()

        })

        requireView().findViewById<AppCompatTextView>(R.id.conferenceToggleBar)!!.setOnClickListener {
            // Does nothing while the filter has no league, because conferences are listed per
            // league.
            val league = filter.getLeague() ?: return@setOnClickListener
            if (activity is OnsidePlusTabActivity) {
                (activity as OnsidePlusTabActivity).initConferences(league)
                (activity as BaseTabBarActivity).findViewById<BottomMenuLayout>(R.id.bottomMenuLayoutView)!!.toggleBottomMenu()
            }
        }

    }

    /**
     * Used when the fragment is created for a fixed league or conference. It applies that league
     * or conference to the model once, then keeps following selections published by
     * LeagueTabViewModel. The league branch forwards both league and conference from each
     * emission; the conference branch forwards only the conference.
     */
    private fun setDefaultLeague() {
        if (league != null) {
            requireView().findViewById<AppCompatTextView>(R.id.leagueButton)!!.isVisible = false
            league?.let {
                model.updateFilterLeague(it)
            }
            leagueViewModel.getLeagueFilterObserver().observe(viewLifecycleOwner) {
                it.league?.let { league ->
                    model.updateFilterLeague(league)
                }
                it.conference?.let { conference ->
                    model.updateFilterConference(conference)
                }
            }
        }
        if (conference != null) {
            conference?.let {
                model.updateFilterConference(it)
            }
            leagueViewModel.getLeagueFilterObserver().observe(viewLifecycleOwner) {
                it.conference?.let { conference ->
                    model.updateFilterConference(conference)
                }
            }
        }
    }

    /**
     * Missing int extras fall back to the sentinels -101 and -707. A missing conference name stays
     * null.
     */
    private fun handlerIntent() {
        activity?.intent?.let { item ->
            leagueId = item.getIntExtra("best_bet_league", defaultLeague)
            conferenceId = item.getIntExtra("best_bet_conference_id", defaultConference)
            conferenceName = item.getStringExtra("best_bet_conference_name")
        }
    }

    /**
     * Applies intent values unless they are sentinels. For example, leagueId -101 leaves the
     * model's league untouched.
     */
    private fun setLeagueFilter() {
        this.leagueId?.let {
            if (it != defaultLeague) {
                model.updateFilterLeague(it)
            }
        }

        val conferenceId = this.conferenceId
        val conferenceName = this.conferenceName
        // A conference is applied only when both id and name are present, because the model call
        // needs both.
        if (conferenceId != null && conferenceName != null) {
            if (conferenceId != defaultConference) {
                model.updateFilterConference(conferenceId, conferenceName)
            }
        }
    }

    override fun onResume() {
        super.onResume()
        // Runs on every resume, after onViewCreated on first show, so the list is refetched each
        // time the screen returns. Free access or a subscription loads data; otherwise the locked
        // state is shown.
        if (model.isFreeAvailable() || Session.user.hasBestBetsSubscription) {
            onFilter()
        } else {
            onUnSubscribed()
        }
    }

    private fun subscribers() {

        // result is a Kotlin Result. A success with a non-null value goes to onBetTrends. The
        // elvis branch runs for a failure, which reaches onBetTrendsError, or for a success
        // holding null, in which case nothing happens.
        model.trendsObserver.observe(viewLifecycleOwner) { result ->
            Timber.e("trendsObserver: $result")
            result.getOrNull()?.let {
                onBetTrends(it)
            } ?: result.exceptionOrNull()?.let {
                onBetTrendsError(it)
            }
        }

        // A non-null filter result triggers a new fetch. A null result shows the "coming soon"
        // error.
        model.filterObserver.observe(viewLifecycleOwner) { result ->
            Timber.e("filterObserver: $filter  $result")
            result?.let {
                onFilter()
            } ?: onFIlterError()
        }

        model.notSubscribedObserver.observe(viewLifecycleOwner) {
            Timber.d("notSubscribedObserver ${Session.user.hasBestBetsSubscription}")
            onUnSubscribed()
            updateHeaders()
        }
    }

    /**
     * Empties the list and shows the locked message and overlay. onFilter is the step that hides
     * them again.
     */
    private fun onUnSubscribed() {
        clear()
        requireView().findViewById<AppCompatTextView>(R.id.tv_bet_trends_error)!!.show()
        requireView().findViewById<FrameLayout>(R.id.layout_locked)!!.show()
        requireView().findViewById<RecyclerView>(R.id.trendList)!!.hide()
        requireView().findViewById<AppCompatTextView>(R.id.tv_bet_trends_error)!!.text = getString(R.string.bet_trends_locked)
    }

    private fun onBetTrends(betTrends: BetTrendsResponse) {
        // Only a non-null empty list shows a message. A null trends list takes the else branch,
        // and updateList turns it into an empty list with no message.
        if (betTrends.trends?.isEmpty() == true) {
            // MLB and NCAAF get the "consensus not active" text; every other league gets the
            // generic "not available" text.
            val text = if (filter.getLeague()?.isMLB() == true) {
                getString(R.string.league_consensus_not_active)
            } else if (filter.getLeague()?.isNCAAF() == true) {
                getString(R.string.league_consensus_not_active)
            } else {
                getString(R.string.bet_trends_not_available)
            }
            requireView().findViewById<AppCompatTextView>(R.id.tv_bet_trends_error)!!.show()
            requireView().findViewById<AppCompatTextView>(R.id.tv_bet_trends_error)!!.text = text
            clear()
        } else {
            requireView().findViewById<AppCompatTextView>(R.id.tv_bet_trends_error)!!.hide()
            updateList(betTrends)
        }
    }

    /**
     * The text comes from the throwable's message. A null message becomes "<league shortName>
     * coming soon". The coroutine cancellation message "Job was cancelled" becomes blank text, so
     * a cancelled request shows no visible error.
     */
    private fun onBetTrendsError(throwable: Throwable) {
        requireView().findViewById<AppCompatTextView>(R.id.tv_bet_trends_error)!!.show()
        var errorMessage = throwable.message
        if (errorMessage == null) {
            errorMessage = "${filter.getLeague()?.shortName} ${getString(R.string.bet_trends_coming_soon)}"
        }
        if (errorMessage == "Job was cancelled") {
            errorMessage = ""
        }
        requireView().findViewById<AppCompatTextView>(R.id.tv_bet_trends_error)!!.text = errorMessage
        clear()
    }

    /**
     * Also rebuilds the toggles and headers so the controls still match the model after a failed
     * filter update.
     */
    private fun onFIlterError() {
        clear()
        requireView().findViewById<AppCompatTextView>(R.id.tv_bet_trends_error)!!.show()
        requireView().findViewById<RecyclerView>(R.id.trendList)!!.hide()
        val errorMessage = "${filter.getLeague()?.shortName} ${getString(R.string.bet_trends_coming_soon)}"
        requireView().findViewById<AppCompatTextView>(R.id.tv_bet_trends_error)!!.text = errorMessage
        updateFilters()
        updateHeaders()
    }

    /**
     * Clears any error or lock state, then fetches with the filter's league id, scope, type, unit
     * and location.
     */
    private fun onFilter() {
        requireView().findViewById<AppCompatTextView>(R.id.tv_bet_trends_error)!!.hide()
        requireView().findViewById<View>(R.id.bet_trends_bottom_locked)!!.hide()
        requireView().findViewById<FrameLayout>(R.id.layout_locked)!!.hide()
        requireView().findViewById<RecyclerView>(R.id.trendList)!!.show()
        // College leagues also pass the second part of filter.conference. Its first part is the
        // label shown on conferenceToggleBar.
        if (filter.getLeague()?.isNCAAF() == true || filter.getLeague()?.isNCAAB() == true) {
            val type = filter.conference.second
            model.fetchVolatility(filter.leagueId, filter.scope, filter.type, filter.unit, filter.location, type)
        } else {
            model.fetchVolatility(filter.leagueId, filter.scope, filter.type, filter.unit, filter.location)
        }
        updateFilters()
        updateHeaders()
    }

    /**
     * trends may be null; orEmpty turns that into an empty list.
     */
    private fun updateList(betTrends: BetTrendsResponse) {
        Timber.e("updateList: ${betTrends.trends?.size}")
        items = betTrends.trends.orEmpty()
        requireView().findViewById<RecyclerView>(R.id.trendList)!!.adapter?.notifyDataSetChanged()
    }

    private fun clear() {
        items = emptyList()
        requireView().findViewById<RecyclerView>(R.id.trendList)!!.adapter?.notifyDataSetChanged()
    }

    /**
     * Column titles follow the bet type. OverUnder gives "OU" and "Over By"; MoneyLine gives
     * "Straight Up" and "Units"; Spread gives "ATS" and "Cover By". Any other type gives "ATS" and
     * "Cover Margin".
     */
    private fun updateHeaders() {
        requireView().findViewById<AppCompatTextView>(R.id.headerLabel1)!!.text = "Odds"
        requireView().findViewById<AppCompatTextView>(R.id.headerLabel2)!!.text = when (filter.type) {
            LineType.OverUnder -> "OU"
            LineType.MoneyLine -> "Straight\nUp"
            else -> "ATS"
        }
        requireView().findViewById<AppCompatTextView>(R.id.headerLabel3)!!.text = when (filter.type) {
            LineType.OverUnder -> "Over\nBy"
            LineType.Spread -> "Cover\nBy"
            LineType.MoneyLine -> "Units"
            else -> "Cover\nMargin"
        }
    }

    /**
     * Redraws the league button and every toggle bar from the current model filter. Each toggle's
     * selected flag comes from comparing its value with the filter, so the bars always reflect
     * model state rather than the last tap.
     */
    private fun updateFilters() {
        requireView().findViewById<AppCompatTextView>(R.id.leagueButton)!!.text = filter.getLeague()?.shortName
        val leagueIcon = filter.getLeague()?.getIconBlue()
        // The league icon gets 16dp square bounds because setCompoundDrawables does not size
        // drawables itself.
        leagueIcon?.bounds = Rect(0, 0, Measure.densityInt(16), Measure.densityInt(16))
        requireView().findViewById<AppCompatTextView>(R.id.leagueButton)!!.setCompoundDrawables(leagueIcon, null, null, null)
        // The conference selector exists only for NCAAB and NCAAF, and only while
        // defaultToggleOpen is false.
        if (filter.getLeague()?.isNCAAB() == true || filter.getLeague()?.isNCAAF() == true) {
            if (!defaultToggleOpen) {
                requireView().findViewById<FrameLayout>(R.id.layoutConference)!!.show()
            } else {
                requireView().findViewById<FrameLayout>(R.id.layoutConference)!!.hide()
            }
        } else {
            requireView().findViewById<FrameLayout>(R.id.layoutConference)!!.hide()
        }
        requireView().findViewById<ToggleBar>(R.id.typeToggleBar)!!.addToggles(
            when {
                // Money-line leagues (MLB, NHL) are checked before spread leagues (football,
                // basketball). Any other league gets only "Total".
                usesMoneyLine -> listOf(
                    ToggleBar.Toggle("Moneyline", LineType.MoneyLine, filter.type == LineType.MoneyLine),
                    ToggleBar.Toggle("Total", LineType.OverUnder, filter.type == LineType.OverUnder)
                )
                usesSpread -> listOf(
                    ToggleBar.Toggle("Spread", LineType.Spread, filter.type == LineType.Spread),
                    ToggleBar.Toggle("Total", LineType.OverUnder, filter.type == LineType.OverUnder)
                )
                else -> listOf(
                    ToggleBar.Toggle("Total", LineType.OverUnder, filter.type == LineType.OverUnder),
                )
            }, object : ToggleBar.ToggleListener {
                override fun onToggleSelected(it: ToggleBar.Toggle) {
                    // it.obj is the LineType of the tapped toggle. The model updates the filter,
                    // and its filterObserver then refetches.
                    model.handleToggle(BetTrendsViewModel.FilterType.BetType, it.obj)
                }
            }
        )
        requireView().findViewById<AppCompatTextView>(R.id.conferenceToggleBar)!!.text = filter.conference.first
        filter.getLeague()?.let { leagueType ->
            requireView().findViewById<ToggleBar>(R.id.scopeToggleBar)!!.addToggles(
                Util.getScopeFilter(leagueType, filter.scope), object : ToggleBar.ToggleListener {
                override fun onToggleSelected(it: ToggleBar.Toggle) {
                    model.handleToggle(BetTrendsViewModel.FilterType.BetScope, it.obj)
                }
            })
        }
        // The time frame value is the string count or "full". Football offers L3, L5 and Season.
        // NCAAB, MLB and NHL offer L5, L10 and Season. Other leagues add L30.
        requireView().findViewById<ToggleBar>(R.id.timeToggleBar)!!.addToggles(
            if (filter.getLeague()?.isFootball() == true) {
                listOf(
                    ToggleBar.Toggle("L3", "3", filter.unit == "3"),
                    ToggleBar.Toggle("L5", "5", filter.unit == "5"),
                    ToggleBar.Toggle("Season", "full", filter.unit == "full")
                )
            } else if (filter.getLeague()?.isNCAAB() == true || usesMoneyLine) {
                listOf(
                    ToggleBar.Toggle("L5", "5", filter.unit == "5"),
                    ToggleBar.Toggle("L10", "10", filter.unit == "10"),
                    ToggleBar.Toggle("Season", "full", filter.unit == "full")
                )
            } else {
                listOf(
                    ToggleBar.Toggle("L5", "5", filter.unit == "5"),
                    ToggleBar.Toggle("L10", "10", filter.unit == "10"),
                    ToggleBar.Toggle("L30", "30", filter.unit == "30"),
                    ToggleBar.Toggle("Season", "full", filter.unit == "full")
                )
            }, object : ToggleBar.ToggleListener {
                override fun onToggleSelected(it: ToggleBar.Toggle) {
                    model.handleToggle(BetTrendsViewModel.FilterType.TimeFrame, it.obj)
                }
            })
        requireView().findViewById<ToggleBar>(R.id.locationToggleBar)!!.addToggles(
            listOf(
                ToggleBar.Toggle("Home", "home", filter.location == "home"),
                ToggleBar.Toggle("Away", "away", filter.location == "away"),
                ToggleBar.Toggle("All", "all", filter.location == "all")
            ), object : ToggleBar.ToggleListener {
            override fun onToggleSelected(it: ToggleBar.Toggle) {
                model.handleToggle(BetTrendsViewModel.FilterType.Location, it.obj)
            }
        })
    }

    /**
     * Reads the model on every access, so it always reflects the latest filter. It needs `model`
     * to be assigned in init first.
     */
    private val filter: BetTrendFilter
        get() = model.filter

    /**
     * Leagues that get a Spread toggle, unless usesMoneyLine matched first.
     */
    private val usesSpread
        get() = filter.getLeague()?.isFootball() == true || filter.getLeague()?.isBasketball() == true

    private val usesMoneyLine
        get() = filter.getLeague()?.isMLB() == true || filter.getLeague()?.isNHL() == true

    /**
     * An inner class, so it reads the fragment's current `items` and the model's league at bind
     * time.
     */
    inner class ListAdapter : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
            // The row layout's root view must be a BetTrendRow, because onBindViewHolder casts
            // itemView to it.
            val view = LayoutInflater.from(parent.context).inflate(R.layout.view_bettrend_row, parent, false)
            return object : RecyclerView.ViewHolder(view) {}
        }

        override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
            (holder.itemView as BetTrendRow).update(items[position], model.filter.getLeague())
        }

        override fun getItemCount(): Int {
            return items.size
        }
    }

    companion object {
        /**
         * Sets plain fields on the new instance rather than putting them in a Bundle of arguments.
         * defaultToggleOpen defaults to false.
         */
        fun newInstance(league: League?, conference: Conference?, defaultToggleOpen: Boolean = false, screen: Screen): BetTrendsListFragment {
            val fragment = BetTrendsListFragment()
            fragment.league = league
            fragment.conference = conference
            fragment.defaultToggleOpen = defaultToggleOpen
            fragment.screen = screen
            return fragment
        }
    }

}
