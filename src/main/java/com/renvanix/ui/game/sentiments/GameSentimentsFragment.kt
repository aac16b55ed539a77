/*
 * Shows the list of betting sentiments for one game, with bet-type and scope filter toggles, and
 * hides or shows the game header as the user scrolls the list. The game and header delegate come
 * in through newInstance; the view model is scoped to the activity, and the fragment sets its
 * filter from the game before reading it. Data moves in a loop: a toggle tap goes to handleToggle,
 * a filterObserver emission calls onFilter, which calls fetchSentiments, and the result arrives on
 * trendsObserver, which fills or clears the list. isSubscribed is set in init and decides whether
 * the locked banner shows; it is also passed to each bound row.
 */
package com.renvanix.ui.game.sentiments

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.renvanix.R
import com.renvanix.analytics.Event
import com.renvanix.analytics.Property
import com.renvanix.analytics.Screen
import com.renvanix.analytics.Track
import com.renvanix.extensions.hide
import com.renvanix.extensions.show
import com.renvanix.model.Game
import com.renvanix.model.Sentiment
import com.renvanix.model.Session
import com.renvanix.model.betting.LineScope
import com.renvanix.model.betting.LineType
import com.renvanix.model.filter.GameSentimentFilter
import com.renvanix.model.game.GameStatus
import com.renvanix.ui.game.GameHeaderView
import com.renvanix.ui.game.feed.adapter.BaseViewHolder
import com.renvanix.ui.game.feed.adapter.ConsensusTabViewHolderNew
import com.renvanix.ui.global.BaseFragment
import com.renvanix.ui.global.ToggleBar
import com.renvanix.ui.global.decorators.BottomBorderDecoration
import com.renvanix.ui.global.info.InfoActivity
import com.renvanix.ui.store.StoreActivity
import com.renvanix.ui.store.StoreTab
import com.renvanix.util.Measure
import com.renvanix.util.Util
import com.renvanix.viewmodel.GameSentimentsViewModel
import kotlinx.android.synthetic.main.fragment_game_sentiments.*
import timber.log.Timber

class GameSentimentsFragment : BaseFragment() {

    companion object {
        /**
         * Sets the lateinit properties directly, so game and delegate must be assigned this way
         * before onViewCreated runs.
         */
        fun newInstance(game: Game, delegate: GameHeaderView.GameHeaderDelegate): GameSentimentsFragment {
            val fragment = GameSentimentsFragment()
            fragment.game = game
            fragment.delegate = delegate
            return fragment
        }
    }

    override fun getLayoutResourceId(): Int = R.layout.fragment_game_sentiments
    /**
     * Obtained from the activity's ViewModelProvider, so the filter state belongs to the activity
     * rather than to this fragment.
     */
    private lateinit var model: GameSentimentsViewModel

    lateinit var game: Game
    lateinit var delegate: GameHeaderView.GameHeaderDelegate

    /**
     * Read through the model on each access, so touching it before onViewCreated assigns model
     * throws for the uninitialized lateinit.
     */
    private val filter: GameSentimentFilter
        get() = model.filter

    private val usesSpread: Boolean
        get() = filter.game.isFootball || filter.game.isBasketball

    /**
     * The rows the adapter shows; updateList and clear replace the whole list, never edit it in
     * place.
     */
    private var items: List<Sentiment> = listOf()
    private var isSubscribed = false
    /**
     * True while the scroll listener last left the header shown; scrollDist sums dy toward the
     * opposite state until it passes MINIMUM pixels.
     */
    private var isListVisible = true
    private var scrollDist = 0
    private val MINIMUM = 25
    /**
     * Kept so init can remove the previous listener before adding a new one.
     */
    private var scrollListener: RecyclerView.OnScrollListener? = null

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        model = ViewModelProvider(requireActivity()).get(GameSentimentsViewModel::class.java)

        // Must run before anything reads filter, including updateFilters and onFilter.
        model.setFilter(game)

        sentimentList.layoutManager = LinearLayoutManager(view.context)
        sentimentList.addItemDecoration(BottomBorderDecoration(R.color.border_light, Measure.densityInt(1)))
        sentimentList.adapter = ListAdapter()

        // Any state other than GONE, including INVISIBLE, switches to GONE.
        toggleButton.setOnClickListener { filtersLayout.visibility = if (filtersLayout.visibility == View.GONE) View.VISIBLE else View.GONE }
        infoButton.setOnClickListener { InfoActivity.open(it.context) }
        purchaseButton.setOnClickListener { StoreActivity.open(it.context, StoreTab.Onside) }
        button_learn_more.setOnClickListener { StoreActivity.open(it.context, StoreTab.Onside) }

        init()
        // Observers use viewLifecycleOwner, so they stop delivering once the view is destroyed.
        subscribers()

        Track.screen(
            Screen.GameConsensus,
            mapOf(
                Property.league to (game.league?.shortName ?: ""),
                Property.gameState to game.gameEventState
            )
        )
    }

    override fun onResume() {
        super.onResume()
        // init() runs here and in onViewCreated; each run replaces the previous scroll listener on
        // sentimentList so only one moves scrollDist.
        init()
        onFilter()
    }

    private fun init() {
        // Subscribers are always unlocked; without a subscription only a completed game is
        // unlocked, e.g. a game in progress gives false and shows the locked banner.
        isSubscribed = if (!Session.user.hasBestBetsSubscription) {
            game.status == GameStatus.Complete
        } else {
            true
        }

        if (isSubscribed) bet_trends_bottom_locked.hide() else checkSubscription()

        delegate.show()

        scrollListener?.let { sentimentList.removeOnScrollListener(it) }
        sentimentList.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                super.onScrolled(recyclerView, dx, dy)

                // The threshold is checked before the current dy is added; with dy of 10 each
                // time, scrollDist goes 10, 20, 30, and the fourth callback sees 30 > 25, hides
                // the header and resets to 0.
                if (isListVisible && scrollDist > MINIMUM) {
                    delegate.hide()
                    scrollDist = 0
                    isListVisible = false
                }
                else if (!isListVisible && scrollDist < -MINIMUM) {
                    delegate.show()
                    scrollDist = 0
                    isListVisible = true
                }

                // && binds tighter than ||, so only motion toward a state change is summed;
                // scrolling the other way never reduces the total.
                if (isListVisible && dy > 0 || !isListVisible && dy < 0) scrollDist = scrollDist + dy
            }
        }.also { scrollListener = it })
    }

    private fun subscribers() {
        // Each emission is a Result: an empty success shows the not-available message and clears
        // the rows, a non-empty one fills the list, and a failure goes to onSentimentsError.
        model.trendsObserver.observe(viewLifecycleOwner, Observer {
            Timber.e("trendsObserver: $it")
            it.getOrNull()?.let { s ->
                if (s.isEmpty()) {
                    val message = getString(R.string.sentiments_not_available)
                    tv_bet_trends_error.show()
                    tv_bet_trends_error.text = message
                    clear()
                }
                else {
                    tv_bet_trends_error.hide()
                    updateList(s)
                }
            }
            it.exceptionOrNull()?.let(::onSentimentsError)
        })

        // A null filter counts as an error; any other value starts a new fetch.
        model.filterObserver.observe(viewLifecycleOwner, Observer {
            Timber.e("filterObserver: $filter  $it")
            if (it != null) onFilter()
            else onFilterError()
        })
    }

    private fun onSentimentsError(it: Throwable) {
        tv_bet_trends_error.show()
        // Falls back to the not-available text when the exception has no message.
        tv_bet_trends_error.text = it.message ?: getString(R.string.sentiments_not_available)
        clear()
    }

    /**
     * Unlike onSentimentsError, this also hides the list, but it still rebuilds the toggles so
     * another filter can be picked.
     */
    private fun onFilterError() {
        clear()
        tv_bet_trends_error.show()
        sentimentList.hide()
        tv_bet_trends_error.text = getString(R.string.sentiments_not_available)
        updateFilters()
    }

    /**
     * Runs on resume and after each non-null filter emission; the tracked properties become empty
     * strings when type or scope is null.
     */
    private fun onFilter() {
        tv_bet_trends_error.hide()
        sentimentList.show()
        model.fetchSentiments(filter)
        updateFilters()

        Track.event(
            Event.ConsensusFilterClick,
            mapOf(
                Property.propertyValue to (filter.type?.getName ?: ""),
                Property.filterValues to (filter.scope?.name ?: "")
            )
        )
    }

    private fun checkSubscription() {
        Timber.d("isSubscribed: $isSubscribed")

        // When the user is eligible for a trial, the button keeps the text set by the layout.
        if (!Session.user.bestBestFreeTrialEligible) purchaseButton.text = getString(R.string.unlock_now)

        bet_trends_bottom_locked.show()
    }

    private fun updateList(sentiments: List<Sentiment>) {
        items = sentiments
        // Drops rows where neither count is above zero; topPickers 0 with allPickers 3 is kept, 0
        // and 0 is removed.
        items = items.filter { it.topPickers > 0 || it.allPickers > 0 }
        sentimentList.adapter?.notifyDataSetChanged()
    }

    private fun clear() {
        items = listOf()
        sentimentList.adapter?.notifyDataSetChanged()
    }

    /**
     * Rebuilt after each filter change so the selected flags match filter.type and filter.scope.
     */
    private fun updateFilters() {
        typeToggleBar.addToggles(
            listOf(
                ToggleBar.Toggle("All", LineType.None, filter.type == LineType.None),
                ToggleBar.Toggle("Spread", LineType.Spread, filter.type == LineType.Spread),
                ToggleBar.Toggle("OU", LineType.OverUnder, filter.type == LineType.OverUnder),
                ToggleBar.Toggle("ML", LineType.MoneyLine, filter.type == LineType.MoneyLine)
            ), object : ToggleBar.ToggleListener {
                override fun onToggleSelected(toggle: ToggleBar.Toggle) {
                    // toggle.obj is the LineType given to that Toggle above.
                    model.handleToggle(GameSentimentsViewModel.FilterType.BetType, toggle.obj)
                }
            })

        // Scope toggles appear only when the game has a league; "All" maps to LineScope.Unknown,
        // and Util.getScopeFilter supplies the rest for that league.
        filter.game.league?.let { league ->
            val filters = arrayListOf<ToggleBar.Toggle>()
            filters.add(ToggleBar.Toggle("All", LineScope.Unknown, filter.scope == LineScope.Unknown))
            filters.addAll(Util.getScopeFilter(league, filter.scope))
            scopeToggleBar.addToggles(filters, object : ToggleBar.ToggleListener {
                override fun onToggleSelected(toggle: ToggleBar.Toggle) {
                    model.handleToggle(GameSentimentsViewModel.FilterType.BetScope, toggle.obj)
                }
            })
        }
    }

    /**
     * A single row type, each bound with its sentiment, the game and the current isSubscribed.
     */
    inner class ListAdapter : RecyclerView.Adapter<BaseViewHolder>() {
        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): BaseViewHolder {
            val view = LayoutInflater.from(context).inflate(R.layout.view_game_consensus_v2, parent, false)
            return ConsensusTabViewHolderNew(view)
        }

        override fun onBindViewHolder(holder: BaseViewHolder, position: Int) {
            // position is below getItemCount, which reads the same items list that the notify
            // calls refresh.
            holder.bind(items[position], game, isSubscribed)
        }

        override fun getItemCount(): Int = items.size
    }
}
