/*
 * Shows a game's matchup screen: three "last 5 games" panels (home, away, head-to-head) and a list
 * of matchup stat rows, with a bet-trends child screen added for qualifying leagues. The screen
 * asks the activity-scoped MatchUpViewModel for data, shows a shimmer placeholder until the first
 * result arrives, and rebuilds the panels whenever its LiveData emits. Toggle taps write the new
 * choice into the view model's filter objects, then call handleToggle so the view model can
 * refetch. Bet-trends access is unlocked by a GameEvent over EventBus, by a successful
 * non-bankroll purchase, or on every last-5 result; the view model locks a single panel by
 * emitting its tag.
 */
package com.renvanix.ui.game.matchup

import android.os.Build
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.widget.LinearLayout
import androidx.core.widget.NestedScrollView
import androidx.lifecycle.ViewModelProvider
import com.android.billingclient.api.BillingClient
import com.facebook.shimmer.ShimmerFrameLayout
import com.renvanix.R
import com.renvanix.ui.global.ToggleBar
import com.renvanix.analytics.Event
import com.renvanix.analytics.Track
import com.renvanix.api.ApiScope
import com.renvanix.api.response.PurchaseCategory
import com.renvanix.events.GameEvent
import com.renvanix.extensions.addChildFragment
import com.renvanix.global.CrashLog
import com.renvanix.model.Game
import com.renvanix.model.Session
import com.renvanix.model.betting.LineScope
import com.renvanix.model.betting.LineType
import com.renvanix.persistence.AppCache
import com.renvanix.persistence.StoreRepo
import com.renvanix.ui.bettrends.GameBetTrendsFragment
import com.renvanix.ui.game.GameHeaderView.GameHeaderDelegate
import com.renvanix.ui.game.matchup.uiModel.MatchUpStatsUiModel
import com.renvanix.ui.game.matchup.uiModel.MatchUpUIModel
import com.renvanix.ui.global.BaseFragment
import com.renvanix.util.AdMobManager
import com.renvanix.util.ApiFailureException
import com.renvanix.util.AppDialog
import com.renvanix.util.Snack
import com.renvanix.util.Util
import com.renvanix.viewmodel.BillingException
import com.renvanix.viewmodel.MatchUpViewModel
import com.renvanix.viewmodel.StoreViewModel
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import timber.log.Timber

class GameMatchupFragment : BaseFragment() {
    companion object {
        /**
         * game and delegate are lateinit and are set only here, so the fragment must be built
         * through this factory before onViewCreated reads them.
         */
        fun newInstance(game: Game, delegate: GameHeaderDelegate) = GameMatchupFragment().apply {
            this.game = game
            this.delegate = delegate
        }
    }

    override fun getLayoutResourceId(): Int = R.layout.fragment_matchup
    /**
     * Both view models are taken from the activity's ViewModelProvider, so their filters and
     * LiveData are shared with any other fragment in the same activity.
     */
    private lateinit var model: MatchUpViewModel
    private lateinit var storeModel: StoreViewModel

    lateinit var game: Game
    lateinit var delegate: GameHeaderDelegate
    private var isMatchUpExpanded = false

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onGameEvent(event: GameEvent) {
        // A null or false subscription flag is ignored; only a game that has bet-trends
        // subscriptions replaces the current one and unlocks the panels.
        if (event.game.hasBetTrendsSubscriptions == true) {
            game = event.game
            activateAllViews()
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        model = ViewModelProvider(requireActivity()).get(MatchUpViewModel::class.java)
        storeModel = ViewModelProvider(requireActivity()).get(StoreViewModel::class.java)
        // When the billing connection result holds a non-null value, the known in-app purchases
        // are fetched; a failed result does nothing here.
        storeModel.billingClientConnection.observe(requireActivity(), {
            val code = it.getOrNull()
            if (code != null) {
                storeModel.fetchInAppPurchases()
            }
        })
        // Initialize Billing Client when fragment is created
        storeModel.initializeBillingClient(BillingClient.newBuilder(requireActivity()))

        context?.let {
            AdMobManager.loadAd(
                it,
                "MatchUp",
                game.id.toString(),
                Event.MatchUpVideoClick,
                game.league?.shortName
            )
        }

        // The bet-trends child is attached to bet_trends_layout only for leagues that
        // Util.isBetTrends accepts.
        if (Util.isBetTrends(game.league)) {
            GameBetTrendsFragment.newInstance(game, delegate).apply {
                if (!this.isAdded) {
                    this@GameMatchupFragment.addChildFragment(
                        this,
                        R.id.bet_trends_layout,
                        "Game Bet Trends Fragment"
                    )
                }
            }
        }
        // init and subscribers need the inflated view, so they run here; EventBus is registered
        // last because onGameEvent calls requireView.
        init()
        subscribers()
        EventBus.getDefault().register(this)
    }

    override fun onDestroyView() {
        // Unregistering alongside the view stops onGameEvent from calling requireView after the
        // view is gone.
        EventBus.getDefault().unregister(this)
        super.onDestroyView()
    }

    private fun init() {
        // Each of the three last-5 filters starts on the league's default line type before the
        // first fetch, so the first result matches the toggles shown.
        model.meetingLast5Filter.type = lineType()
        model.awayLast5Filter.type = lineType()
        model.homeLast5Filter.type = lineType()
        requireView().findViewById<ShimmerFrameLayout>(R.id.shimmerLayout)!!.visibility = View.VISIBLE
        requireView().findViewById<ShimmerFrameLayout>(R.id.shimmerLayout)!!.startShimmer()
        model.fetchMatchUp(game)
        // The header starts hidden. On API 23+, scrolling down (scrollY larger than oldScrollY)
        // hides it, and any other scroll change, including one that leaves the position equal,
        // shows it again.
        delegate.hide()
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            requireView().findViewById<NestedScrollView>(R.id.layout_scroll)!!
                .setOnScrollChangeListener { _: View?, _: Int, scrollY: Int, _: Int, oldScrollY: Int ->
                    if (scrollY > oldScrollY) {
                        delegate.hide()
                    } else {
                        delegate.show()
                    }
                }
        }
    }

    /**
     * For example, an MLB or NHL game starts on MoneyLine, while a game whose league is null gets
     * false from usesMoneyLine and starts on Spread.
     */
    private fun lineType() = if (usesMoneyLine) LineType.MoneyLine else LineType.Spread

    val usesMoneyLine: Boolean
        get() = game.league?.isMLB() == true || game.league?.isNHL() == true

    /**
     * Called on each successful last-5 result. A null matchUp still calls update on all three
     * panels, with null data for each.
     */
    private fun initUI(matchUp: MatchUpUIModel?) {
        requireView().findViewById<Last5View>(R.id.layout_last5_home)!!.update(
            "${game.homeTeam.shortName} Last 5 Games",
            game,
            matchUp?.homeLast5MatchUp,
            model.homeLast5Filter,
            game.league,
            object : ToggleBar.ToggleListener { override fun onToggleSelected(it: ToggleBar.Toggle) {
                // The filter is changed before handleToggle so the view model sees the new bet
                // type; the "home" tag comes back through notSubscribedObserver if this panel must
                // be locked.
                model.homeLast5Filter.type = it.obj as LineType
                model.handleToggle(
                    filterType = MatchUpViewModel.FilterType.BetType,
                    value = it.obj,
                    game.hasBetTrendsSubscriptions,
                    "home"
                )
            } },
            object : ToggleBar.ToggleListener { override fun onToggleSelected(it: ToggleBar.Toggle) {
                model.homeLast5Filter.scope = it.obj as LineScope
                model.handleToggle(
                    filterType = MatchUpViewModel.FilterType.BetScope,
                    value = it.obj,
                    game.hasBetTrendsSubscriptions,
                    "home"
                )
            } }) {
            // The trailing lambda is the panel's purchase action: it starts a day-pass purchase,
            // which purchaseObservable reports later.
            storeModel.initiatePurchase(StoreRepo.dayPass!!, requireActivity())
        }
        requireView().findViewById<Last5View>(R.id.layout_last5_away)!!.update(
            "${game.awayTeam.shortName} Last 5 Games",
            game,
            matchUp?.awayLast5MatchUp,
            model.awayLast5Filter,
            game.league,
            object : ToggleBar.ToggleListener { override fun onToggleSelected(it: ToggleBar.Toggle) {
                model.awayLast5Filter.type = it.obj as LineType
                model.handleToggle(
                    filterType = MatchUpViewModel.FilterType.BetType,
                    value = it.obj,
                    game.hasBetTrendsSubscriptions,
                    "away"
                )
            } },
            object : ToggleBar.ToggleListener { override fun onToggleSelected(it: ToggleBar.Toggle) {
                model.awayLast5Filter.scope = it.obj as LineScope
                model.handleToggle(
                    filterType = MatchUpViewModel.FilterType.BetScope,
                    value = it.obj,
                    game.hasBetTrendsSubscriptions,
                    "away"
                )
            } }) {
            storeModel.initiatePurchase(StoreRepo.dayPass!!, requireActivity())
        }
        requireView().findViewById<Last5View>(R.id.layout_last5_meeting)!!.update(
            "Last 5 Games ${game.awayTeam.shortName} vs ${game.homeTeam.shortName}",
            game,
            matchUp?.meetingLast5MatchUp,
            model.meetingLast5Filter,
            game.league,
            object : ToggleBar.ToggleListener { override fun onToggleSelected(it: ToggleBar.Toggle) {
                model.meetingLast5Filter.type = it.obj as LineType
                model.handleToggle(
                    filterType = MatchUpViewModel.FilterType.BetType,
                    value = it.obj,
                    game.hasBetTrendsSubscriptions,
                    "meeting"
                )
            } },
            object : ToggleBar.ToggleListener { override fun onToggleSelected(it: ToggleBar.Toggle) {
                model.meetingLast5Filter.scope = it.obj as LineScope
                model.handleToggle(
                    filterType = MatchUpViewModel.FilterType.BetScope,
                    value = it.obj,
                    game.hasBetTrendsSubscriptions,
                    "meeting"
                )
            } }) {
            storeModel.initiatePurchase(StoreRepo.dayPass!!, requireActivity())
        }
    }

    private fun initMatchupStats(matchup: List<MatchUpStatsUiModel>?) {
        // Rows are cleared first so that each stats emission replaces the list instead of adding
        // to it. A null list leaves the section empty.
        requireView().findViewById<LinearLayout>(R.id.matchupStats)!!.removeAllViews()
        matchup?.forEach {
            setMatchUpStats(it)
        }
    }

    private fun setMatchUpStats(v: MatchUpStatsUiModel) {
        // The row is inflated with attachToRoot false and then added by hand. The cast requires
        // item_matchup's root view to be a MatchUpStatsView.
        LayoutInflater.from(requireContext())
            .inflate(R.layout.item_matchup, requireView().findViewById<LinearLayout>(R.id.matchupStats), false).run {
                (this as MatchUpStatsView).update(
                    game, v, model.matchupStatsFilter, object : ToggleBar.ToggleListener { override fun onToggleSelected(it: ToggleBar.Toggle) {
                        // All rows share the single matchupStatsFilter, so a unit toggle on any
                        // row changes the unit for every row once handleToggle refreshes the data.
                        model.matchupStatsFilter.unit = it.obj as String
                        model.handleToggle()
                    } }
                )
                requireView().findViewById<LinearLayout>(R.id.matchupStats)!!.addView(this)
            }
    }

    private fun subscribers() {
        model.matchupLast5Observer.observe(viewLifecycleOwner) { result ->
            Timber.e("trendsObserver: $result")
            // Panels are unlocked on every emission, failures included, before the data is
            // applied; a later notSubscribedObserver emission can lock a single panel again.
            activateAllViews()
            result.getOrNull()?.let {
                initUI(it)
            }
            with(requireView().findViewById<ShimmerFrameLayout>(R.id.shimmerLayout)!!) {
                // The visibility check makes the shimmer-to-content switch happen only once. It
                // still happens when the first result is a failure, which leaves the panels
                // without data.
                if (visibility == View.VISIBLE) {
                    stopShimmer()
                    visibility = View.GONE
                    requireView().findViewById<LinearLayout>(R.id.matchup_layout)!!.visibility =
                        View.VISIBLE
                }
            }
        }

        model.matchupStatsObserver.observe(viewLifecycleOwner) { result ->
            result.getOrNull()?.let {
                initMatchupStats(it)
            }
        }

        model.notSubscribedObserver.observe(viewLifecycleOwner) {
            Timber.d("notSubscribedObserver ${Session.user.hasBestBetsSubscription}")
            // The tag is matched exactly: "home" and "away" pick their panels, and any other
            // value, including "meeting", locks the head-to-head panel.
            when (it) {
                "home" -> requireView().findViewById<Last5View>(R.id.layout_last5_home)!!
                    .setBetTrends(isBetTrendsActive = false)
                "away" -> requireView().findViewById<Last5View>(R.id.layout_last5_away)!!
                    .setBetTrends(isBetTrendsActive = false)
                else -> requireView().findViewById<Last5View>(R.id.layout_last5_meeting)!!
                    .setBetTrends(isBetTrendsActive = false)
            }
        }

        storeModel.purchaseObservable.observe(viewLifecycleOwner) { result ->
            val purchase = result.getOrNull()
            // Bankroll purchases are left to other screens. A failed result has a null purchase,
            // so its category is not bankroll and it is handled here.
            if (purchase?.category != PurchaseCategory.bankroll) {
                // All observers for this view lifecycle are removed before handling, so only the
                // first non-bankroll result per view reaches onPurchaseSuccessful or
                // onPurchaseFailed.
                storeModel.purchaseObservable.removeObservers(viewLifecycleOwner)
                if (result.isSuccess) {
                    onPurchaseSuccessful()
                } else {
                    onPurchaseFailed(result.exceptionOrNull())
                }
            }
        }
    }

    fun onPurchaseSuccessful() {
        Timber.d("onPurchaseSuccessful")
        // Session and cache flags are written on the IO dispatcher, then the views are unlocked on
        // the main dispatcher. Calling handleToggle with no arguments asks the view model to
        // refetch with the current filters.
        CoroutineScope(ApiScope.io).launch {
            Session.user.setHasBestBetsSubscription(true)
            AppCache.showCorrelatedBannerGameList = false
            AppCache.showCorrelatedBanner = false
            AppCache.pollUserForSubscriptionPurchase = true
            withContext(ApiScope.main) {
                activateAllViews()
                model.handleToggle()
            }
        }
    }

    fun onPurchaseFailed(t: Throwable?) {
        AppDialog.dismiss()
        Timber.e(t)
        // A null throwable is logged but not sent to CrashLog.
        t?.let {
            CrashLog.record(it)
        }

        // The message is picked by exception type: BillingException gives displayError,
        // ApiFailureException gives its message, and anything else, null included, gives the
        // generic connectivity text.
        val msg = when (t) {
            is BillingException -> t.displayError
            is ApiFailureException -> t.message
            else -> "Please check your internet connection and/or contact support."
        }

        // The error is queued for the next activity's snackbar, not shown on this screen.
        Snack.showErrorInNextActivity("Purchase Error. $msg")
        // Only a BillingException has a specific tracking label; every other failure is tracked as
        // "unknown error" against storeModel.purchasingItem.
        val error = when (t) {
            is BillingException -> t.trackError
            else -> "unknown error"
        }
        Track.purchaseEvent(
            Event.BankrollPurchaseError,
            storeModel.purchasingItem,
            null,
            error
        )
    }

    /**
     * Unlocks all three last-5 panels at once. This is the reverse of the per-panel lock applied
     * by notSubscribedObserver.
     */
    private fun activateAllViews() {
        requireView().findViewById<Last5View>(R.id.layout_last5_home)!!.setBetTrends(isBetTrendsActive = true)
        requireView().findViewById<Last5View>(R.id.layout_last5_away)!!.setBetTrends(isBetTrendsActive = true)
        requireView().findViewById<Last5View>(R.id.layout_last5_meeting)!!.setBetTrends(isBetTrendsActive = true)
    }
}
