/*
 * Shows a league's games in a RecyclerView, driven by the activity-scoped LeagueTabViewModel's
 * games and calendar LiveData. A foreground updateList compares the selected league and conference
 * against the loaded calendar's cache key. It then either refetches the calendar, whose observer
 * sets up the CalendarBarView and then refreshes games, or refreshes games directly. The games
 * observer filters the result and passes it to updateGames, which builds a sectioned schedule, or
 * keeps a flat list that the subnav filters in the Live Now view. Two timers started in onResume,
 * several observers and EventBus events all trigger background refreshes. ListAdapter holds the
 * visible rows and re-inserts the expanded detail row after every update.
 */
package com.renvanix.ui.league.gamelist

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.ViewStub
import android.widget.LinearLayout
import androidx.annotation.LayoutRes
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.LinearSmoothScroller
import androidx.recyclerview.widget.RecyclerView
import com.renvanix.R
import com.renvanix.analytics.Property
import com.renvanix.analytics.Screen
import com.renvanix.analytics.Track
import com.renvanix.api.legacy.responses.CalendarEvent
import com.renvanix.api.legacy.responses.CalendarWeek
import com.renvanix.api.legacy.responses.GamesCalendarResponse
import com.renvanix.api.response.AppVersionResponse
import com.renvanix.api.response.Sale
import com.renvanix.events.CorrelatedPickGameListBannerDismissedEvent
import com.renvanix.events.CorrelatedPicksUpdated
import com.renvanix.events.FollowingEvent
import com.renvanix.events.GameEvent
import com.renvanix.extensions.openBottomSheet
import com.renvanix.extensions.setDoubleClickListener
import com.renvanix.global.CrashLog
import com.renvanix.model.Account
import com.renvanix.model.Game
import com.renvanix.model.Session
import com.renvanix.ui.auth.AuthActivity
import com.renvanix.ui.global.AlertFragment
import com.renvanix.ui.global.BaseFragment
import com.renvanix.ui.global.EmptyView
import com.renvanix.ui.global.GameItem
import com.renvanix.ui.global.GameListScroller
import com.renvanix.ui.global.HorizontalSubnavView
import com.renvanix.ui.global.RefreshLayout
import com.renvanix.ui.global.calendar.CalendarBarView
import com.renvanix.ui.global.decorators.BottomBorderDecoration
import com.renvanix.ui.global.dialog.AppVersionControlDialog
import com.renvanix.ui.global.overlays.InfoOverlayView
import com.renvanix.ui.global.overlays.OverlayPosition
import com.renvanix.ui.global.toolbar.OnsideToolbar
import com.renvanix.ui.league.LeagueScreenDelegate
import com.renvanix.ui.league.LeagueTab
import com.renvanix.ui.livepool.LivePoolFragment
import com.renvanix.ui.onsidePlus.OnsidePlusBannerView
import com.renvanix.ui.onsidePlus.OnsidePlusPromoBannerView
import com.renvanix.ui.store.StoreActivity
import com.renvanix.ui.store.StoreTab
import com.renvanix.util.AppConfig
import com.renvanix.util.CoachMark
import com.renvanix.util.CoachMarkMgr
import com.renvanix.util.Measure
import com.renvanix.util.Snack
import com.renvanix.util.Utils
import com.renvanix.viewmodel.BestBetViewModel
import com.renvanix.viewmodel.CalendarData
import com.renvanix.viewmodel.LeagueTabViewModel
import com.renvanix.viewmodel.StoreViewModel
import com.renvanix.viewmodel.UserViewModel
import kotlin.concurrent.fixedRateTimer
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import org.joda.time.LocalDate
import java.util.Timer
import timber.log.Timber

class GameListFragment : BaseFragment(), CalendarBarView.CalendarListener {
  companion object {
    /**
     * Both values are passed as the fixedRateTimer period, which is in milliseconds, so the full
     * poll runs every 25 s and the live-game poll every 5 s.
     */
    private const val AUTO_REFRESH_SECONDS_PENDING: Long = 25000
    private const val AUTO_REFRESH_SECONDS_PENDING_LIVE_GAMES: Long = 5000
    /**
     * Subnav item ids: passed to addNavItem in onViewCreated and compared against
     * getSelectedNavItem in filterLiveNow.
     */
    private const val SUBNAV_ALL = 0
    private const val SUBNAV_WITH_PICKS = 1
    /**
     * The toolbar and delegate are kept only in fields, not in the arguments Bundle, and every use
     * of them goes through a null-safe call.
     */
    fun newInstance(onsideToolbar: OnsideToolbar?, homeScreenDelegate: LeagueScreenDelegate?): GameListFragment {
      val fragment = GameListFragment()
      fragment.onsideToolbar = onsideToolbar
      fragment.homeScreenDelegate = homeScreenDelegate
      return fragment
    }

    /**
     * Row view types: getItemViewType returns them and onCreateViewHolder maps them to layouts.
     * TYPE_SECTION is the fallback for any GameItem not matched explicitly.
     */
    private const val TYPE_GAME = 0
    private const val TYPE_SECTION = 1
    private const val TYPE_DETAIL = 2
    private const val TYPE_ADVANCED_STATS = 3
    private const val TYPE_BANNER = 4
    private const val TYPE_BANNER_INITIAL = 5
    private const val TYPE_PRIZE_PICKS = 6
  }

  @LayoutRes
  override fun getLayoutResourceId(): Int = R.layout.fragment_gamelist
  /**
   * Full-refresh poll: created fresh on each onResume and cancelled in onPause.
   */
  private var timer: Timer? = null

  /** Polls for live games periodically */
  private var timerLiveGames: Timer? = null

  /**
   * Initial loading of data. Shown only on the very first load, then not again for the duration of
   * this fragment's lifetime.
   */
  private var initialLoad = true
  internal lateinit var adapter: ListAdapter
  internal lateinit var layoutManager: LinearLayoutManager

  /**
   * Keeps track of the currently loaded calendar so we know when more, different calendar data is
   * needed.
   */
  private var currentCalendar = ""
  /**
   * Last list handed to updateGames, before subnav filtering; read by filterLiveNow,
   * hasGamesInProgress and onGameEvent.
   */
  var allItems: List<GameItem> = emptyList()
  /**
   * Timer tasks run off the main thread and check this before posting a refresh; onResume sets it
   * and onPause clears it.
   */
  internal var fragmentVisible: Boolean = true
  /**
   * Time of the last accepted pull-to-refresh, used to allow at most one every 5 seconds.
   */
  private var lastUserRefresh: Long = 0
  /**
   * When set, the next non-empty updateItems scrolls to this game after 500 ms and then clears it.
   */
  var gameToAnimate: Game? = null

  /**
   * Looked up on every access; null if the view is not a CalendarBarView, and requireView throws
   * if there is no view.
   */
  private val calendar: CalendarBarView?
    get() = requireView().findViewById<View>(R.id.calendarBar) as? CalendarBarView

  /**
   * Fallback range for the calendar bar when no league is selected (see updateList).
   */
  private val filterDates: List<LocalDate>

  internal lateinit var model: LeagueTabViewModel

  private lateinit var userModel: UserViewModel
  private lateinit var storeModel: StoreViewModel
  private var onsideToolbar: OnsideToolbar? = null
  private var viewCreated = false
  var homeScreenDelegate: LeagueScreenDelegate? = null
  private lateinit var bestBetsModel: BestBetViewModel
  private var emptyView: EmptyView? = null
  private lateinit var smoothScroller: LinearSmoothScroller

  init {
    // Range -14..13 is inclusive, giving 28 dates from 14 days before today to 13 days after. They
    // are computed once at construction, not on each use.
    filterDates = (-14..13).map { offset -> LocalDate.now().plusDays(offset) }
  }

  /**
   * The ViewModels must be fetched before initializeModelObservers and the adapter must exist
   * before the first updateList. When the app is restoring, the method returns early, viewCreated
   * stays false and updateList does nothing.
   */
  override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
    super.onViewCreated(view, savedInstanceState)
    // A new view was inflated, so any empty view inflated from the old ViewStub no longer applies.
    emptyView = null
    if (isAppRestoring()) {
      return
    }
    viewCreated = true
    // Activity-scoped, so these instances are shared with other fragments of the same activity.
    model = ViewModelProvider(requireActivity()).get(LeagueTabViewModel::class.java)
    bestBetsModel = ViewModelProvider(requireActivity()).get(BestBetViewModel::class.java)
    userModel = ViewModelProvider(requireActivity()).get(UserViewModel::class.java)
    storeModel = ViewModelProvider(requireActivity()).get(StoreViewModel::class.java)
    initializeModelObservers()
    requireView().findViewById<RefreshLayout>(R.id.refreshLayout)!!
      .setOnRefreshListener {
        // Throttle example: if a refresh was accepted at t=10000, a pull at t=13000 fails the
        // 15000 < 13000 test and only stops the spinner. A pull at t=15001 reloads.
        if ((lastUserRefresh + 5000) < System.currentTimeMillis()) {
          lastUserRefresh = System.currentTimeMillis()
          model.refreshGames()
        } else {
          // No load starts here, so the spinner is cleared by hand; otherwise the games observer
          // clears it.
          requireView().findViewById<RefreshLayout>(R.id.refreshLayout)!!.isRefreshing = false
        }
      }
    adapter = ListAdapter()
    smoothScroller = GameListScroller(activity)
    layoutManager = LinearLayoutManager(activity)
    requireView().findViewById<RecyclerView>(R.id.list)!!.layoutManager = layoutManager
    requireView().findViewById<RecyclerView>(R.id.list)!!.adapter = adapter
    requireView().findViewById<RecyclerView>(R.id.list)!!
      .addItemDecoration(BottomBorderDecoration())
    // Passing this makes onCalendarItemSelected receive the user's date, week or event choice.
    calendar?.init(this, true)
    calendar?.light = true

    requireView().findViewById<HorizontalSubnavView>(R.id.subnav)!!.setWhite()
    requireView().findViewById<HorizontalSubnavView>(R.id.subnav)!!
      .setListener(
        object :
          HorizontalSubnavView.SubnavClickListener {
          // Any subnav click re-filters allItems; filterLiveNow reads which item is now selected.
          override fun subnavClick(view: View?, item: Any?) {
            filterLiveNow()
          }
        }
      )
    requireView().findViewById<HorizontalSubnavView>(R.id.subnav)!!.addNavItem(getString(R.string.alllivegames_lbl), SUBNAV_ALL)
    requireView().findViewById<HorizontalSubnavView>(R.id.subnav)!!.addNavItem(getString(R.string.gameswithpicks_lbl), SUBNAV_WITH_PICKS)
    requireView().findViewById<HorizontalSubnavView>(R.id.subnav)!!.setSelectNavItem(SUBNAV_ALL)
    requireView().findViewById<HorizontalSubnavView>(R.id.subnav)!!.checkSpaceEvenly()

    // Shows either the subnav or the calendar bar, depending on the current filter item.
    updateToolbars()
    // The first load is a foreground update (clears the list, may fetch the calendar), posted 750
    // ms later.
    Utils.runOnUiThread(activity, Runnable { updateList(false) }, 750)
    storeModel.fetchSales()
    userModel.fetchAppVersion()
    model.getEdgeAlert()
    // Paired with unregister in onDestroyView, so handlers only run while this view exists.
    EventBus.getDefault().register(this)
    Timber.d("edgeAlertInterval: " + AppConfig.edgeAlertInterval)
  }

  /**
   * On the first resume, onViewCreated has already scheduled a load, so polling starts after 25 s.
   * Later resumes start polling after 1 s so returning data is fresh.
   */
  override fun onResume() {
    super.onResume()
    fragmentVisible = true
    val initialDelay = if (initialLoad) 25000L else 1000L
    // Cancels any earlier timers so that repeated resumes never leave extra polling timers behind.
    timer?.cancel()
    timerLiveGames?.cancel()
    timer =
      fixedRateTimer("game_list", false, initialDelay, AUTO_REFRESH_SECONDS_PENDING) {
        if (fragmentVisible) {
          activity?.runOnUiThread { updateList(true) }
        }
      }
    timerLiveGames =
      fixedRateTimer("game_list_live", false, initialDelay, AUTO_REFRESH_SECONDS_PENDING_LIVE_GAMES) {
        // Live poll only refreshes while hasGamesInProgress is true, e.g. every 5 s while some
        // game has started but is not complete.
        if (fragmentVisible && hasGamesInProgress()) {
          activity?.runOnUiThread { updateList(true) }
        }
      }
    // Records the current league, conference and filter item as a crash-log breadcrumb.
    CrashLog.record("GameList " +
      "${model.gamesFilter.league} " +
      "${model.gamesFilter.conference} " +
      "${model.gamesFilter.item}")
    checkCoachMarks()
    // After this, later resumes use the 1 s delay, and the appUser observer and game events start
    // refreshing the list.
    initialLoad = false
  }

  /**
   * Cancelling stops further runs; fragmentVisible also guards a task that is already running.
   */
  override fun onPause() {
    timer?.cancel()
    timerLiveGames?.cancel()
    super.onPause()
    fragmentVisible = false
  }

  override fun onDestroyView() {
    // Stops event handlers from calling requireView after the view is gone.
    EventBus.getDefault().unregister(this)
    super.onDestroyView()
  }

  private fun initializeModelObservers() {
    // Both spinners are cleared first, so every result, success or failure, ends the refresh
    // indicator. Failures with no exception message show nothing.
    model.getGamesObserver().observe(viewLifecycleOwner) { result ->
      Timber.d(("Conference name " + model.gamesFilter.conference))
      onsideToolbar?.hideRefreshing()
      requireView().findViewById<RefreshLayout>(R.id.refreshLayout)?.isRefreshing = false
      result.getOrNull()?.let {
        when {
          // The adapter items are left as they are; showEmptyState just hides the list behind the
          // empty view.
          it.isEmpty() -> showEmptyState()
          // Fight leagues keep games with no eventKey or with the event selected in the calendar
          // bar. If no event is selected, only games with no eventKey remain.
          model.gamesFilter.league?.isFight() == true -> {
            updateGames(it.filter { it.eventKey == null || it.eventKey == calendar?.selectedEvent?.eventKey })
          }
          // Matches the conference name exactly and keeps games where either team is flagged top
          // 25. A filter that removes every game reaches updateGames empty, which then shows the
          // empty state.
          model.gamesFilter.conference?.name == "Ap Top 25" -> {
            updateGames(it.filter { it.awayTeam.isTop25 || it.homeTeam.isTop25 })
          }
          else -> {
            updateGames(it)
          }
        }
      } ?: result.exceptionOrNull()?.message?.let { msg ->
        showEmptyState()
        Snack.showError(msg)
      }
    }
    // Games are refreshed only after the calendar bar is set up, so the query uses the calendar
    // data that updateCalendarFromResponse just selected.
    model.getCalendarObserver().observe(viewLifecycleOwner) { result ->
      result.getOrNull()?.let {
        updateCalendarFromResponse(it)

        // refresh games when we get new calendar data
        model.refreshGames()
      } ?: result.exceptionOrNull()?.message?.let { msg ->
        showEmptyState()
        Snack.showError(msg)
      }
    }

    // League or conference changes go through leagueFilterUpdated, which runs a foreground update
    // after 800 ms.
    model.getLeagueFilterObserver().observe(viewLifecycleOwner) {
      leagueFilterUpdated()
    }
    bestBetsModel.gameListPicksObservable.observe(viewLifecycleOwner) { }
    // Skipped during the first load, when onViewCreated's own delayed load is still pending.
    userModel.appUserObserver.observe(viewLifecycleOwner) {
      if (!initialLoad) {
        updateList(true)
      }
    }

    storeModel.purchaseObservable.observe(viewLifecycleOwner) {
      updateList(true)
    }
    storeModel.sales.observe(viewLifecycleOwner) { result ->
      setSalesPopUp(result.getOrNull())
    }
    userModel.appVersionObserver.observe(viewLifecycleOwner) { result ->
      setAppVersionPopUp(result.getOrNull())
    }

    model.getEdgeAlertObserver().observe(viewLifecycleOwner) { result ->
      result.getOrNull()?.let {
        setEdgeAlert(it)
      }
    }
  }

  /**
   * Shown only when the account allows it, the current tab is neither Consensus nor Stats (a
   * missing delegate counts as GameList), and overlayNuxItems is null or empty. Its button
   * switches to the Consensus tab.
   */
  private fun setEdgeAlert(message: String) {
    Timber.d("currentTab " + homeScreenDelegate?.getCurrentTab())
    val screen = homeScreenDelegate?.getCurrentTab() ?: LeagueTab.GameList
    if (Session.account.showEdgePopUp && screen != LeagueTab.Consensus && screen != LeagueTab.Stats && Session.account.overlayNuxItems.isNullOrEmpty()) {
      activity?.openBottomSheet(
        AlertFragment.newInstance(message, object : AlertFragment.AlertListener {
          override fun onSeeNow() {
            homeScreenDelegate?.changeTab(LeagueTab.Consensus)
          }
        })
      )
    }
  }

  /**
   * A null sale, as from a failed fetch, does nothing. Otherwise the store opens on the Onside tab
   * only for an active sale when the account flag is set, there are no overlay NUX items and the
   * user has no best-bets subscription.
   */
  private fun setSalesPopUp(sale: Sale?) {
    if (sale != null) {
      Timber.d("overlayNuxItems " + Session.account.overlayNuxItems?.size)
      if (sale.isSaleActive && Session.account.showSalesPopUp && Session.account.overlayNuxItems.isNullOrEmpty() && !Session.user.hasBestBetsSubscription) {
        activity?.let { StoreActivity.openWithAnimation(it, StoreTab.Onside) }
      }
    }
  }

  private fun setAppVersionPopUp(appVersionResponse: AppVersionResponse?) {
    if (appVersionResponse != null){
      Timber.d("appVersionResponse " + appVersionResponse.required + " " + appVersionResponse.suggest)
      // A null suggest counts as false; required is passed through unchanged to the dialog.
      if (appVersionResponse.suggest == true){
        showAppVersionDialog(appVersionResponse.message, appVersionResponse.required)
      }
    }
  }

  /**
   * Any existing "dialog" fragment is removed in the same transaction, so only one version dialog
   * is attached. The back stack entry lets Back dismiss it.
   */
  private fun showAppVersionDialog(message: String?, required: Boolean?) {
    val ft = childFragmentManager.beginTransaction()
    val prev: Fragment? = childFragmentManager.findFragmentByTag("dialog")
    if (prev != null) {
      ft.remove(prev)
    }
    ft.addToBackStack(null)
    val dialogFragment = AppVersionControlDialog.newInstance(message, required)
    dialogFragment.show(ft, "dialog")
  }

  /**
   * Coach mark chain: GameCell expands the first game, then FollowGames, then Consensus, then
   * BetTrends, which ends with a background refresh. CoachMarkMgr.show gates each step. This runs
   * on each resume and after each updateGames.
   */
  private fun checkCoachMarks() {
    if (CoachMarkMgr.show(CoachMark.GameCell)) {
      // With no Game row yet, as on a resume before data arrives, nothing shows; the call after
      // updateGames tries again.
      adapter.adapterItems.filterIsInstance<Game>().firstOrNull()?.let { game ->
        InfoOverlayView.showTouchOverlay(
          CoachMark.GameCell, activity as? AppCompatActivity,
          OverlayPosition(Measure.densityInt(-90), Measure.densityInt(300), true, false),
          Runnable {
            // Expands that game's detail row before the FollowGames mark is shown.
            adapter.toggleDetails(game)
            show2ndCoachMark()
          }
        )
      }
    }
  }

  internal fun show2ndCoachMark() {
    if (CoachMarkMgr.show(CoachMark.FollowGames)) {
      // Marked complete before the overlay is displayed, not in its callback.
      CoachMarkMgr.complete(CoachMark.FollowGames)
      InfoOverlayView.showTouchOverlay(
        CoachMark.FollowGames, activity as? AppCompatActivity,
        OverlayPosition(Measure.densityInt(5), Measure.densityInt(300), true, true),
        Runnable { showConsensusCoachMark() }
      )
    }
  }

  internal fun showConsensusCoachMark() {
    Timber.d("showConsensusCoachMark:  " + !Account.get.isOverlayNuxComplete + "  " + Account.get.overlayNuxItems)
    if (CoachMarkMgr.show(CoachMark.Consensus)) {
      InfoOverlayView.showPointOverlay(
        CoachMark.Consensus, activity as? AppCompatActivity, false,
        OverlayPosition(Measure.densityInt(-70), Measure.densityInt(100), true, false),
        Runnable { showBetTrendsCoachMark() }
      )
    }
  }

  private fun showBetTrendsCoachMark() {
    Timber.d("showBetTrendsCoachMark:  " + !Account.get.isOverlayNuxComplete + "  " + Account.get.overlayNuxItems)
    if (CoachMarkMgr.show(CoachMark.BetTrends)) {
      InfoOverlayView.showPointOverlay(
        CoachMark.BetTrends, activity as? AppCompatActivity, false,
        OverlayPosition(Measure.densityInt(-10), Measure.densityInt(100), true, false),
        Runnable { updateList(true) }
      )
    }
  }

  /**
   * Posted 800 ms later as a foreground update: the list is cleared and, since the cache key
   * changes with the filter, the calendar is usually refetched.
   */
  private fun leagueFilterUpdated() {
    Utils.runOnUiThread(
      activity,
      Runnable {
        Timber.d("edgeAlertInterval: " + AppConfig.edgeAlertInterval + "  " + AppConfig.androidUpgradeVersion)
        model.getEdgeAlert()
        updateToolbars()
        updateList()
      },
      800
    )
  }

  @Subscribe(threadMode = ThreadMode.MAIN)
  fun onGameEvent(event: GameEvent) {
    // contains uses Game equality against the unfiltered list. Events for games not shown, or
    // those arriving before the first resume, are ignored.
    if (!initialLoad && allItems.contains(event.game)) {
      Utils.runOnUiThread(activity, Runnable { updateList(true) }, 1000)
    }
  }

  @Subscribe(threadMode = ThreadMode.MAIN)
  fun onFollowingEvent(event: FollowingEvent) {
    // Shows the hint at most once per 24 h (86,400,000 ms) after a game is followed. The time is
    // saved on the account so the limit survives restarts.
    if (event.followable is Game && event.isFollowing &&
      (System.currentTimeMillis() - (Account.get.gameAlertMessageLastShown)) > 24 * 60 * 60 * 1000
    ) {
      Snack.showBlueSnackbar(activity, "Tap & Hold to Adjust Alerts")
      Account.get.gameAlertMessageLastShown = System.currentTimeMillis()
      Account.save()
    }
  }

  @Subscribe(threadMode = ThreadMode.MAIN)
  fun onCorrelatedPickGameListBannerDismissedEvent(event: CorrelatedPickGameListBannerDismissedEvent) {
    updateList(true)
  }

  @Subscribe(threadMode = ThreadMode.MAIN)
  fun onCorrelatedPicksUpdated(event: CorrelatedPicksUpdated) {
    updateList(true)
  }

  /**
   * The chosen date, week or event is stored on the model, and refreshGames uses it. The games
   * observer hides the toolbar spinner again.
   */
  override fun onCalendarItemSelected(date: LocalDate?, week: CalendarWeek?, event: CalendarEvent?) {
    onsideToolbar?.showRefreshing()
    model.selectedCalendarData = CalendarData(date, week, event)
    model.refreshGames()
  }

  /**
   * @param backgroundRefresh If true make a refresh without clearing the list.
   */
  internal fun updateList(backgroundRefresh: Boolean = false) {
    // No-op until onViewCreated has run. A background refresh only calls refreshGames. A
    // foreground one also checks currentCalendar: e.g. after switching conference the cache key
    // differs, so the calendar is refetched and its observer then refreshes games.
    if (!viewCreated) {
      return
    }
    onsideToolbar?.showRefreshing()

    // Clear for everything but a background refresh
    if (!backgroundRefresh) {
      // A foreground update starts from an empty list with the empty state hidden.
      adapter.clearItems()
      hideEmptyState()
    }

    // check the currently cached calendar data against the selected league/conference filter
    if ((!backgroundRefresh &&
        currentCalendar != GamesCalendarResponse.cacheKey(
          model.gamesFilter.league?.id, model.gamesFilter.conference?.id
        ))
    ) {

      // refresh calendar data as it is out of date according to our selections
      model.gamesFilter.league?.let { model.refreshCalendar(it) } ?: run {

        // Without a league, fall back to the default date range around today.
        calendar?.initializeWithDates(filterDates, LocalDate.now())
        // No week or event, just today's date. This matches initializeWithDates selecting today.
        model.selectedCalendarData = CalendarData(LocalDate.now(), null, null)

        // We don't need to query calendar data in this case, so refresh the games instead
        model.refreshGames()
      }
    } else {
      // refresh games with the current calendar data
      model.refreshGames()
    }
  }

  private fun track() {
    val props = model.gamesFilter.toPropertyMap.toMutableMap()
    props[Property.isEmptyList] = (requireView().findViewById<RecyclerView>(R.id.list)?.adapter?.itemCount ?: 0) == 0
    Track.screen(Screen.Games, props)
  }

  /**
   * The Live Now view keeps games as a flat list with no sections, so the subnav can filter it.
   * Other views get the sectioned schedule. The UI work is posted 50 ms later.
   */
  private fun updateGames(games: List<Game>) {
    val liveNow = GameListFilterItem.LiveNow == model.gamesFilter.item
    val items = if (liveNow) games else buildSchedule(games)
    Utils.runOnUiThread(activity, Runnable {
      if (items.isEmpty()) {
        showEmptyState()
      } else {
        hideEmptyState()
      }
      // allItems is replaced before the adapter update, so filterLiveNow filters the new games.
      allItems = items
      if (liveNow) {
        filterLiveNow()
      } else {
        adapter.updateItems(items)
      }
      checkCoachMarks()
    }, 50)
  }

  val hasEmptyList
    get() = (requireView().findViewById<RecyclerView>(R.id.list)?.adapter?.itemCount ?: 0) > 0

  /**
   * "With picks" keeps Game rows with picks and detail rows whose game has picks. Any other
   * selection shows allItems unfiltered.
   */
  private fun filterLiveNow() {
    val items = if (requireView().findViewById<HorizontalSubnavView>(R.id.subnav)!!.getSelectedNavItem() == SUBNAV_WITH_PICKS) {
      allItems.filter {
        (it is Game && it.hasPicks) ||
         (it is GameDetail && it.game.hasPicks)
      }
    } else allItems
    adapter.updateItems(items)
  }

  /**
   * @return A list with in-progress games at the front, followed by scheduled games (grouped by
   * date for football), then postponed/suspended games and complete games.
   */
  private fun buildSchedule(games: List<Game>): List<GameItem> {
    // Example (football): scheduled A and B on Sat, scheduled C on Sun, D in progress, E complete
    // gives [Live Now, D, Sat(A,B), A, B, Sun(C), C, Completed(E), E]. Other leagues put all
    // scheduled games under one "Scheduled" section.
    val items = mutableListOf<GameItem>()
    val inProgress = mutableListOf<Game>()
    val delayed = mutableListOf<Game>()
    val complete = mutableListOf<Game>()
    val footballSchedule = model.gamesFilter.league?.isFootball() == true
    var date: LocalDate? = null
    var dateSectionIdx = 0
    // Sorting by start date, then id, gives a stable order. A game is checked in this order: in
    // progress, then postponed or suspended, then complete, then scheduled.
    games.sortedWith(compareBy<Game> { it.startDate }.thenBy { it.id }).forEach { game ->
      if (game.isInProgress) {
        inProgress.add(game)
      } else if (game.isPostponedOrSuspended) {
        delayed.add(game)
      } else if (game.isComplete) {
        complete.add(game)
      } else {
        if (footballSchedule) {
          // A new date section starts each time a scheduled game's gameDate differs from the
          // previous scheduled game's.
          if (date == null || !game.gameDate.isEqual(date)) {
            items.add(GamesSection(game.gameDate))
            dateSectionIdx = items.size - 1
            date = game.gameDate
          }
        } else if (date == null) {
          items.add(GamesSection(getString(R.string.scheduled_lbl)))
          dateSectionIdx = items.size - 1
          date = game.gameDate
        }
        // Each scheduled game becomes its own row and is also counted in the section at
        // dateSectionIdx.
        items.add(game)
        (items[dateSectionIdx] as? GamesSection)?.addGame(game)
      }
    }
    if (delayed.isNotEmpty()) {
      val section = GamesSection(getString(R.string.postponed_lbl))
      section.setGames(delayed)
      items.add(section)
      items.addAll(delayed)
    }
    if (complete.isNotEmpty()) {
      val section = GamesSection(getString(R.string.completed_lbl))
      section.isCompleted = true
      section.setGames(complete)
      items.add(section)
      items.addAll(complete)
    }
    if (inProgress.isNotEmpty()) {
      val section = GamesSection(getString(R.string.livenow_lbl))
      section.isInProgress = true
      section.setGames(inProgress)
      // Insert in-progress games at the top of the list.
      items.addAll(0, inProgress)
      // Added after the games at index 0, so the Live Now header ends up above them.
      items.add(0, section)
    }
    return items
  }

  /**
   * Sets calendar data from the specified response.
   */
  private fun updateCalendarFromResponse(res: GamesCalendarResponse) {
    // Football uses weeks, fight leagues use events and other leagues use dates.
    when {
      model.gamesFilter.league?.isFootball() == true -> calendar?.initializeWithWeeks(res)
      model.gamesFilter.league?.isFight() == true -> calendar?.initializeWithEvents(res)
      else -> {
        calendar?.initializeWithDates(res.dates)
      }
    }
    // Stores the calendar's cache key, or "" when there is no league, so the next foreground
    // updateList refetches only when the filter changes.
    currentCalendar = model.gamesFilter.league?.let { GamesCalendarResponse.cacheKey(it.id, model.gamesFilter.conference?.id) } ?: ""
    // The selection is copied from the bar as set up above; all values are null if the bar is
    // missing.
    model.selectedCalendarData = CalendarData(
      calendar?.selectedDate,
      calendar?.selectedWeek,
      calendar?.selectedEvent
    )
  }

  /**
   * Live Now shows the subnav and hides the calendar bar; every other filter item shows the
   * reverse.
   */
  private fun updateToolbars() {
    if (model.gamesFilter.item == GameListFilterItem.LiveNow) {
      requireView().findViewById<HorizontalSubnavView>(R.id.subnav)?.visibility = View.VISIBLE
      requireView().findViewById<View>(R.id.calendarBar)?.visibility = View.GONE
    } else {
      requireView().findViewById<HorizontalSubnavView>(R.id.subnav)?.visibility = View.GONE
      requireView().findViewById<View>(R.id.calendarBar)?.visibility = View.VISIBLE
    }
  }

  /**
   * @return True if any of the loaded games has started and is not complete.
   */
  internal fun hasGamesInProgress(): Boolean {
    // Only Game rows count. A game counts if its start time has passed and it is not complete, so
    // a game past its start time that has not yet been marked in progress also keeps the 5 s poll
    // running.
    return allItems.any { (it as? Game)?.let { !it.isComplete && it.startDate.isBeforeNow } == true }
  }

  private fun hideEmptyState() {
    emptyView?.visibility = View.GONE
    requireView().findViewById<RecyclerView>(R.id.list)?.visibility = View.VISIBLE
  }

  private fun showEmptyState() {
    // A ViewStub can be inflated only once, and inflating replaces it in the hierarchy, so the
    // inflated view is cached per view.
    emptyView ?: run { emptyView = view?.findViewById<ViewStub>(R.id.empty_stub)?.inflate() as? EmptyView }
    emptyView?.apply {
      clear()
      // Text depends on the filter item. Only the My Picks view of an anonymous session gets a
      // sign-up button.
      if (GameListFilterItem.MyPicks == model.gamesFilter.item) {
        if (Session.isAnonymous) {
          setText("Set up an account to track how your picks are doing live!")
          setButton(R.string.signup_btn, View.OnClickListener {
            AuthActivity.openForAnonymous(activity)
          })
        } else {
          setText(R.string.empty_gamesmypicks_lbl)
          setButton(R.string.gameswithodds_lbl, View.OnClickListener { })
        }
      } else if (GameListFilterItem.Following == model.gamesFilter.item) {
        setText(R.string.empty_gamesfollowing_lbl)
      } else if (GameListFilterItem.LiveNow == model.gamesFilter.item) {
        setText(R.string.empty_gameswithpicks_lbl)
      } else if (GameListFilterItem.ActiveLines == model.gamesFilter.item) {
        setText(R.string.empty_gameswithodds_lbl)
      } else {
        setText(R.string.no_games_scheduled_lbl)
      }
    }
    emptyView?.visibility = View.VISIBLE
    requireView().findViewById<RecyclerView>(R.id.list)?.visibility = View.GONE
  }

  /**
   * Holds the rows and the expanded detail row. It is the row views' ToggleDetailsListener, so a
   * row can open its detail or the live pool.
   */
  inner class ListAdapter : RecyclerView.Adapter<RecyclerView.ViewHolder>(), GameListRowView.ToggleDetailsListener {

    internal val fragment: GameListFragment
      get() = this@GameListFragment

    var adapterItems: MutableList<GameItem> = mutableListOf()
      private set
    private var gameDetail: GameDetail? = null

    /**
     * The list is copied, then the open detail row is re-inserted after its game. If that game is
     * gone, the detail is dropped.
     */
    fun updateItems(gameItems: List<GameItem>) {
      adapterItems = gameItems.toMutableList()
      gameDetail?.let {
        // The match uses Game equality; the detail then takes the new instance so it binds fresh
        // data.
        if (adapterItems.contains(it.game)) {
          val index = adapterItems.indexOf(it.game)
          it.game = adapterItems[index] as Game
          insertGameDetailsRow(index + 1, it)
        } else {
          gameDetail = null
        }
      }
      adapter.notifyDataSetChanged()
      // The scroll is posted after 500 ms. If the game is not in the list, nothing scrolls but
      // gameToAnimate is still cleared.
      if (gameItems.isNotEmpty()) {
        gameToAnimate?.let { game ->
          Utils.runOnUiThread(activity, Runnable {
            val index = adapterItems.indexOf(game)
            if (index >= 0) {
              layoutManager.scrollToPositionWithOffset(index, 0)
            }
            gameToAnimate = null
          }, 500)
        }
      }
    }

    fun clearItems() {
      adapterItems = mutableListOf()
      notifyDataSetChanged()
    }

    /**
     * Every view type gets a plain ViewHolder; onBindViewHolder chooses what to bind by the root
     * view's class.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
      val layout = when (viewType) {
        TYPE_GAME -> R.layout.view_gamelist_row
        TYPE_DETAIL -> R.layout.view_gamelist_row_detail
        TYPE_ADVANCED_STATS -> R.layout.view_gamelist_advanced_stats
        TYPE_BANNER -> R.layout.view_live_pool_banner
        TYPE_BANNER_INITIAL -> R.layout.view_onside_plus_banner_initial
        TYPE_PRIZE_PICKS -> R.layout.view_gamelist_prize_pick
        else -> R.layout.view_gamelist_section
      }

      return object : RecyclerView.ViewHolder(
        LayoutInflater.from(requireContext()).inflate(layout, parent, false)
      ) {}
    }

    /**
     * Branches are checked in order, so a view matched earlier never gets the LinearLayout
     * double-click scroll-to-top.
     */
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
      if (holder.itemView is GameListRowView) {
        val game = adapterItems[position] as Game
        (holder.itemView as GameListRowView).initialize(game, false, bestBetsModel, this)
        // Tapping a game row opens or closes its detail row.
        holder.itemView.setOnClickListener(View.OnClickListener { toggleDetails(game) })
      } else if (holder.itemView is GameListRowDetailView) {
        (holder.itemView as GameListRowDetailView).update((adapterItems[position] as GameDetail).game, bestBetsModel)
      } else if (holder.itemView is GameListSectionView) {
        (holder.itemView as GameListSectionView).setSection((adapterItems[position] as GamesSection))
      } else if (holder.itemView is LinearLayout) {
        (holder.itemView as LinearLayout).setDoubleClickListener(View.OnClickListener { scrollIntoView(0) })
      }

      (holder.itemView as? OnsidePlusPromoBannerView)?.updateForGameList()
      (holder.itemView as? OnsidePlusBannerView)?.setOnClickListener(View.OnClickListener {
        activity?.let { StoreActivity.openWithAnimation(it, StoreTab.Onside) }
      })
      (holder.itemView as? PrizePicksView)?.initialize { removePrizePick() }
    }

    override fun getItemViewType(position: Int): Int {
      val item = adapterItems[position]
      return when (item) {
        is Game -> TYPE_GAME
        is GameDetail -> TYPE_DETAIL
        is AdvancedStats -> TYPE_ADVANCED_STATS
        is BannerItem -> if (item.initial) TYPE_BANNER_INITIAL else TYPE_BANNER
        is PrizePicks -> TYPE_PRIZE_PICKS
        else -> TYPE_SECTION
      }
    }

    /**
     * gameDetail is recorded even when the position is out of range and nothing is inserted. A
     * position equal to the size appends.
     */
    private fun insertGameDetailsRow(position: Int, detail: GameDetail) {
      gameDetail = detail
      if (position < 0 || position > adapterItems.size) {
        return
      }
      adapterItems.add(position, detail)
      notifyItemInserted(position)
    }

    private fun removeGameDetailsRow(position: Int) {
      // A -1 from indexOf, or index 0, is ignored, but the open detail is always cleared.
      if (position > 0 && position < adapterItems.size) {
        adapterItems.removeAt(position)
        notifyItemRemoved(position)
      }
      gameDetail = null
    }

    /**
     * Acts only if the first row is a PrizePicks item, and then stops prize picks from showing for
     * this session.
     */
    internal fun removePrizePick() {
      if (adapterItems[0] is PrizePicks) {
        adapterItems.removeAt(0)
        notifyItemRemoved(0)
        Session.showPrizePick = false
      }
    }

    override fun getItemCount(): Int {
      return adapterItems.size
    }

    /**
     * Example: with A's detail open, tapping A removes it and stops there. Tapping B removes A's
     * detail, then inserts B's detail and scrolls to it. With nothing open, the detail is
     * inserted.
     */
    override fun toggleDetails(game: Game) {
      if (!adapterItems.contains(game)) {
        return
      }

      val currentDetail = gameDetail
      val closedExisting = when {
        currentDetail != null -> {
          val gameChanged = currentDetail.game.id != game.id
          removeGameDetailsRow(adapterItems.indexOf(currentDetail))
          gameChanged
        }
        else -> true
      }
      if (closedExisting) {
        // The index is taken after any removal, so a detail row removed above the game does not
        // shift the insert position.
        adapterItems.indexOf(game).plus(1).let {
          insertGameDetailsRow(it, GameDetail(game))
          scrollIntoView(it)
        }
      }
    }

    /**
     * Opens the live pool bottom sheet for the game, with a submit listener wrapping this adapter.
     */
    override fun openLivePool(game: Game) {
      activity?.openBottomSheet(
        LivePoolFragment.newInstance(
          game, Bundle(), LivePoolSubmitListener(this), Screen.Games
        )
      )
    }
  }

  /**
   * game is a var so updateItems can swap in the refreshed Game instance.
   */
  inner class GameDetail(var game: Game) : GameItem

  inner class AdvancedStats : GameItem

  inner class BannerItem(val initial: Boolean) : GameItem

  inner class PrizePicks : GameItem

  /**
   * One shared smooth scroller is retargeted for each scroll.
   */
  private fun scrollIntoView(position: Int) {
    smoothScroller.setTargetPosition(position)
    requireView().findViewById<RecyclerView>(R.id.list)!!.layoutManager?.startSmoothScroll(smoothScroller)
  }
}
