/*
 * Shows the bet trends for one game, with toggle bars for bet type, scope, time frame and
 * location, or a placeholder that offers a day-pass purchase when the user has no access. Both
 * view models come from the hosting activity. The toggle bars report choices to
 * BetTrendsViewModel.handleToggle, filterObserver refetches on each filter change, and
 * gameTrendsObserver draws the result and decides which of the two views is visible. A successful
 * purchase through StoreViewModel marks the user as subscribed, then redraws and refetches.
 * EventBus game and bet-trend events can also unlock the view while it is registered, from
 * onViewCreated to onDestroyView.
 */
package com.renvanix.ui.bettrends

import android.os.Bundle
import android.view.View
import androidx.core.view.isVisible
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import com.renvanix.R
import com.renvanix.analytics.Event
import com.renvanix.analytics.Track
import com.renvanix.api.ApiScope
import com.renvanix.api.response.PurchaseCategory
import com.renvanix.events.BetTrendEvent
import com.renvanix.events.GameEvent
import com.renvanix.global.CrashLog
import com.renvanix.model.Game
import com.renvanix.model.Session
import com.renvanix.model.betting.LineType
import com.renvanix.model.filter.BetTrendFilter
import com.renvanix.persistence.AppCache
import com.renvanix.persistence.StoreRepo
import com.renvanix.ui.activities.BaseToolbarActivity
import com.renvanix.ui.game.GameHeaderView
import com.renvanix.ui.game.feed.uiModel.GameBetTrendsUiModel
import com.renvanix.ui.global.BaseFragment
import com.renvanix.ui.global.ToggleBar
import com.renvanix.ui.global.info.InfoActivity
import com.renvanix.ui.global.info.InfoTab
import com.renvanix.util.ApiFailureException
import com.renvanix.util.AppDialog
import com.renvanix.util.Snack
import com.renvanix.util.Util
import com.renvanix.viewmodel.BetTrendsViewModel
import com.renvanix.viewmodel.BillingException
import com.renvanix.viewmodel.StoreViewModel
import kotlinx.android.synthetic.main.fragment_game_bet_trends.*
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import timber.log.Timber

/**
 * Create it through newInstance, because game is lateinit and onViewCreated reads it at once
 * through isBetTrendsActive and initUI.
 */
class GameBetTrendsFragment : BaseFragment() {

    override fun getLayoutResourceId(): Int = R.layout.fragment_game_bet_trends
    /**
     * Both models are taken from the activity's ViewModelProvider, so every fragment of the same
     * activity gets the same instances.
     */
    private lateinit var model: BetTrendsViewModel
    private lateinit var storeModel: StoreViewModel
    lateinit var game: Game
    lateinit var delegate: GameHeaderView.GameHeaderDelegate

    /**
     * Read from the model on every access, so it always reflects the latest toggle state; using it
     * before model is assigned throws.
     */
    private val filter: BetTrendFilter get() = model.filter

    /**
     * A null league counts as false, so an unknown league uses neither spread nor moneyline
     * toggles.
     */
    private val usesSpread: Boolean
        get() {
            return filter.getLeague()?.isFootball() == true ||
                    filter.getLeague()?.isBasketball() == true
        }

    private val usesMoneyLine: Boolean
        get() {
            return filter.getLeague()?.isMLB() == true ||
                    filter.getLeague()?.isNHL() == true
        }

    /**
     * The order matters: model and storeModel must be set before initUI and updateFilters read
     * them, and the observers are attached before fetchTrends so its result is handled here.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        model = ViewModelProvider(requireActivity()).get(BetTrendsViewModel::class.java)
        storeModel = ViewModelProvider(requireActivity()).get(StoreViewModel::class.java)
        initUI(isBetTrendsActive())
        updateFilters()
        subscribers()
        setOnClicks()
        fetchTrends()
        EventBus.getDefault().register(this)
    }

    override fun onDestroyView() {
        // Unregisters before the view is torn down, so EventBus handlers never touch views that no
        // longer exist.
        EventBus.getDefault().unregister(this)
        super.onDestroyView()
    }

    /**
     * Only ever unlocks: a game event without subscriptions leaves the current state alone, and
     * game is replaced only when the flag is exactly true.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onGameEvent(event: GameEvent) {
        if (event.game.hasBetTrendsSubscriptions == true) {
            game = event.game
            initUI(true)
        }
    }

    /**
     * Sets the flag without redrawing; the next initUI(isBetTrendsActive()) call, for example on
     * the next trends result, shows the change.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onBetTrendEvent(event: BetTrendEvent) {
        game.hasBetTrendsSubscriptions = true
    }

    /**
     * Exactly one of the two views is visible; the placeholder is re-initialised on each call, and
     * its click handler starts a day-pass purchase whose result arrives at purchaseObservable.
     */
    private fun initUI(isBetTrendsActive: Boolean = true) {
        bet_trends_not_active.isVisible = !isBetTrendsActive
        bet_trends_view.isVisible = isBetTrendsActive
        bet_trends_not_active.init(game) {
            val dayPass = StoreRepo.dayPass!!
            storeModel.initiatePurchase(dayPass, requireActivity())
        }
    }

    /**
     * Any one of three sources grants access; the game flag must be exactly true, so null counts
     * as no subscription.
     */
    private fun isBetTrendsActive(): Boolean {
        return Session.user.hasBestBetsSubscription
                || game.hasBetTrendsSubscriptions == true
                || model.isFreeAvailable()
    }

    private fun setOnClicks() {
        infoButton.setOnClickListener { context?.let { InfoActivity.open(it, InfoTab.BetTrends) } }
    }

    private fun subscribers() {

        // Each result hides the refresh spinner shown by fetchTrends and re-evaluates access
        // before drawing; on failure nothing new is drawn and the previous rows stay.
        model.gameTrendsObserver.observe(viewLifecycleOwner, Observer {

            Timber.e("trendsObserver: $it")
            (activity as? BaseToolbarActivity)?.toolbar?.hideRefreshing()

            initUI(isBetTrendsActive())

            it.getOrNull()?.let { result ->
                onBetTrends(result)
            } ?: run {
                it.exceptionOrNull()
            }
        })

        // Any filter change refetches using the filter's current scope, type, unit and location.
        model.filterObserver.observe(viewLifecycleOwner, Observer {
            Timber.e("filterObserver: $filter  $it")
            fetchTrends()
        })

        model.notSubscribedObserver.observe(viewLifecycleOwner, Observer {

            Timber.d("notSubscribedObserver ${Session.user.hasBestBetsSubscription}")
            // Hides the trends only when the game flag is exactly false; with null, the current
            // view stays, for example when free access applies.
            if (game.hasBetTrendsSubscriptions == false) {
                initUI(false)
            }
        })

        storeModel.purchaseObservable.observe(viewLifecycleOwner, Observer {

            val purchasedItem = it?.getOrNull()

            // Bankroll purchases are left to other screens. Any other result, including a failure
            // whose getOrNull is null (so the category check passes), is handled once, because
            // removeObservers drops every observer this view lifecycle has on that LiveData.
            if (purchasedItem?.category != PurchaseCategory.bankroll) {
                storeModel.purchaseObservable.removeObservers(viewLifecycleOwner)
                it.onFailure { e -> onPurchaseFailed(e) }
                it.onSuccess { onPurchaseSuccessful() }
            }
        })
    }

    /**
     * Session and AppCache are updated on ApiScope.io, then the work switches to ApiScope.main,
     * because initUI and fetchTrends touch views.
     */
    fun onPurchaseSuccessful() {
        CoroutineScope(ApiScope.io).launch {
            Timber.d("onPurchaseSuccessful")
            Session.user.setHasBestBetsSubscription(true)

            AppCache.showCorrelatedBannerGameList = false
            AppCache.showCorrelatedBanner = false

            // to pick back up subscription after purchase
            AppCache.pollUserForSubscriptionPurchase = true
            withContext(ApiScope.main) {
                initUI(isBetTrendsActive())
                fetchTrends()
            }
        }
    }

    /**
     * The message comes from BillingException.displayError, from an ApiFailureException's message,
     * or else a generic text; it is shown in the next activity, and the tracked error is "unknown
     * error" unless the throwable is a BillingException.
     */
    fun onPurchaseFailed(t: Throwable?) {
        AppDialog.dismiss()
        Timber.e(t)
        t?.let { CrashLog.record(it) }
        val isBillingException = t is BillingException
        val errorMessage = when {
            isBillingException -> (t as BillingException).displayError
            t is ApiFailureException -> t.message
            else -> "Please check your internet connection and/or contact support."
        }
        Snack.showErrorInNextActivity("Purchase Error. $errorMessage")
        val trackError = if (isBillingException) (t as BillingException).trackError else "unknown error"
        Track.purchaseEvent(Event.BankrollPurchaseError, storeModel.purchasingItem, null, trackError)
    }

    /**
     * The cast requires the layout's bet_trends_view to be a GameBetTrendRowNew; game is passed
     * along with the UI model.
     */
    private fun onBetTrends(gameBetTrendsUiModel: GameBetTrendsUiModel) {
        (bet_trends_view as GameBetTrendRowNew).update(gameBetTrendsUiModel, game)
    }

    /**
     * Shows the toolbar spinner, which gameTrendsObserver hides again once a result arrives.
     */
    private fun fetchTrends() {
        (activity as? BaseToolbarActivity)?.toolbar?.showRefreshing()

        val scope = filter.scope
        val type = filter.type
        val unit = filter.unit
        val location = filter.location

        model.fetchGameBetTrends(scope, type, unit, location, game)
    }

    /**
     * Builds the four toggle bars from the current filter. A toggle starts selected when its value
     * equals the matching filter field, and every selection is sent to handleToggle together with
     * the game's subscription flag.
     */
    private fun updateFilters() {


        /*********
         * TYPE
         *********/
        val toggles = when {
            // Branches are checked in order: MLB or NHL gives Moneyline plus Total, football or
            // basketball gives Spread plus Total, and any other league (or none) gives only Total.
            usesMoneyLine -> {
                val first = ToggleBar.Toggle("Moneyline", LineType.MoneyLine, filter.type == LineType.MoneyLine)
                val second = ToggleBar.Toggle("Total", LineType.OverUnder, filter.type == LineType.OverUnder)
                listOf(first, second)
            }
            usesSpread -> {
                val first = ToggleBar.Toggle("Spread", LineType.Spread, filter.type == LineType.Spread)
                val second = ToggleBar.Toggle("Total", LineType.OverUnder, filter.type == LineType.OverUnder)
                listOf(first, second)
            }
            else -> {
                val first = ToggleBar.Toggle("Total", LineType.OverUnder, filter.type == LineType.OverUnder)
                listOf(first)
            }
        }
        typeToggleBar.addToggles(toggles, object : ToggleBar.ToggleListener {
            override fun onToggleSelected(toggle: ToggleBar.Toggle) {
                model.handleToggle(BetTrendsViewModel.FilterType.BetType, toggle.obj, game.hasBetTrendsSubscriptions)
            }
        })


        /*********
         * SCOPE
         *********/
        filter.getLeague()?.let {
            scopeToggleBar.addToggles(Util.getScopeFilter(it, filter.scope),
                object : ToggleBar.ToggleListener {
                    override fun onToggleSelected(toggle: ToggleBar.Toggle) {
                        model.handleToggle(BetTrendsViewModel.FilterType.BetScope, toggle.obj, game.hasBetTrendsSubscriptions)
                    }
                })
        }


        /*********
         * TIME
         *********/
        timeToggleBar.addToggles(
            when {
                // The first matching branch wins: football or basketball offer L3, L5 and Season;
                // NCAAB, MLB or NHL offer L5, L10 and Season; all other leagues also offer L30.
                // The values are strings, so "full" must match filter.unit exactly to start
                // selected.
                filter.getLeague()?.isFootball() == true || filter.getLeague()?.isBasketball() == true -> listOf(
                    ToggleBar.Toggle("L3", "3", filter.unit == "3"),
                    ToggleBar.Toggle("L5", "5", filter.unit == "5"),
                    ToggleBar.Toggle("Season", "full", filter.unit == "full")
                )
                filter.getLeague()?.isNCAAB() == true || usesMoneyLine -> listOf(
                    ToggleBar.Toggle("L5", "5", filter.unit == "5"),
                    ToggleBar.Toggle("L10", "10", filter.unit == "10"),
                    ToggleBar.Toggle("Season", "full", filter.unit == "full")
                )
                else ->
                    listOf(
                        ToggleBar.Toggle("L5", "5", filter.unit == "5"),
                        ToggleBar.Toggle("L10", "10", filter.unit == "10"),
                        ToggleBar.Toggle("L30", "30", filter.unit == "30"),
                        ToggleBar.Toggle("Season", "full", filter.unit == "full")
                    )
            },
            object : ToggleBar.ToggleListener {
                override fun onToggleSelected(toggle: ToggleBar.Toggle) {
                    model.handleToggle(BetTrendsViewModel.FilterType.TimeFrame, toggle.obj, game.hasBetTrendsSubscriptions)
                }
            })


        /***********
         * LOCATION
         ***********/
        locationToggleBar.addToggles(
            listOf(
                ToggleBar.Toggle("All Games", "all", filter.location == "all"),
                ToggleBar.Toggle("Away / Home", "away/home", filter.location == "away/home")
            ),
            object : ToggleBar.ToggleListener {
                override fun onToggleSelected(toggle: ToggleBar.Toggle) {
                    model.handleToggle(BetTrendsViewModel.FilterType.Location, toggle.obj, game.hasBetTrendsSubscriptions)
                }
            })
    }


    companion object {

        /**
         * Sets both lateinit fields on a fresh instance before it is attached.
         */
        fun newInstance(game: Game, delegate: GameHeaderView.GameHeaderDelegate) =
            GameBetTrendsFragment().apply {
                this.game = game
                this.delegate = delegate
            }
    }
}
