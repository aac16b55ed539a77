/*
 * Shows the games with active lines from today through the next month, grouped under sticky date
 * headers, and opens the pick screen when a game row is double-tapped. The filter state (selected
 * league ids plus GamePickFilter flags) is loaded from StateMgr and then changed either by the
 * bottom-menu filter fragment or by cancelling a filter chip. Every change goes through
 * filterUpdated, which refetches games and rebuilds the chips. updateGames filters and sorts the
 * fetched games and flattens them into the items list that both the adapter and the sticky layout
 * manager read, then toggles the empty view. When a parlay exists, a footer shows its leg count
 * and odds and can pulse after the user returns to this screen.
 */
package com.renvanix.ui.picks

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.text.SpannableString
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.ViewStub
import android.view.animation.AccelerateDecelerateInterpolator
import androidx.appcompat.widget.AppCompatTextView
import androidx.core.app.ActivityOptionsCompat
import androidx.recyclerview.widget.RecyclerView
import com.brandongogetap.stickyheaders.StickyLayoutManager
import com.brandongogetap.stickyheaders.exposed.StickyHeader
import com.brandongogetap.stickyheaders.exposed.StickyHeaderHandler
import com.renvanix.R
import com.renvanix.analytics.Property
import com.renvanix.analytics.Screen
import com.renvanix.analytics.Track
import com.renvanix.analytics.toAnalyticsJson
import com.renvanix.api.ApiClient
import com.renvanix.api.ApiScope
import com.renvanix.api.request.GameListRequest
import com.renvanix.events.ClosePickActivityEvent
import com.renvanix.extensions.formatMonthDayDoWRelative
import com.renvanix.extensions.setDoubleClickListener
import com.renvanix.extensions.spanFont
import com.renvanix.extensions.spanSize
import com.renvanix.model.Game
import com.renvanix.model.Session
import com.renvanix.persistence.GamePickFilter
import com.renvanix.persistence.GamePickFilterState
import com.renvanix.ui.activities.BaseToolbarActivity
import com.renvanix.ui.global.BottomMenuDelegate
import com.renvanix.ui.global.BottomMenuLayout
import com.renvanix.ui.global.EmptyView
import com.renvanix.ui.global.FilterList
import com.renvanix.ui.global.GameItem
import com.renvanix.ui.global.decorators.BottomBorderDecoration
import com.renvanix.ui.global.overlays.InfoOverlayView
import com.renvanix.ui.global.overlays.OverlayPosition
import com.renvanix.ui.league.gamelist.GameListFilterItem
import com.renvanix.util.AppConfig
import com.renvanix.util.CoachMark
import com.renvanix.util.CoachMarkMgr
import com.renvanix.util.EventBusLifecycle
import com.renvanix.util.Measure
import com.renvanix.util.ParlayManager
import com.renvanix.util.StateMgr
import com.renvanix.util.Util
import com.renvanix.util.Utils
import kotlinx.android.synthetic.main.activity_pick_games.*
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import org.joda.time.LocalDate

/**
 * [Screen.MakePick1]
 */
class PickGameListActivity : BaseToolbarActivity() {

    companion object {
        fun open(context: Context){
            // Returns without launching anything when Util.redirectIfAnon returns true; otherwise
            // it starts the screen with a slide-up animation that pairs with the slide-down in
            // finish.
            if (Util.redirectIfAnon(context)) return
            context.startActivity(Intent(context, PickGameListActivity::class.java),
                ActivityOptionsCompat.makeCustomAnimation(context, R.anim.activity_slide_up, 0).toBundle())
        }
    }

    override val contentResource: Int
        get() = R.layout.activity_pick_games

    private val bottomMenuLayout: BottomMenuLayout
        get() = findViewById<BottomMenuLayout>(R.id.bottomMenuLayoutView)!!

    /**
     * Read from StateMgr once. The filter fragment callback replaces it, and chip cancellation
     * mutates it in place and saves it.
     */
    var filterState = StateMgr.gamePickFilterState
    /**
     * Flat list of HeaderItem and Game rows. It is replaced as a whole, never mutated, before
     * notifyDataSetChanged, so the adapter and the sticky handler both see the new list.
     */
    private var items = emptyList<GameItem>()
    /**
     * Starts true so the first completed updateGames call records the screen view; updateGames
     * clears it after tracking.
     */
    private var filterUpdated: Boolean = true
    /**
     * Created lazily from the view stub the first time the list comes back empty.
     */
    private var emptyView: EmptyView? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        lifecycle.addObserver(EventBusLifecycle(this))

        toolbar.useLightTheme()
        toolbar.showCancelIcon(this, View.OnClickListener{
            onBackPressed()
        })

        updateTitle()

        // Runs before the list, the chips and the first fetch, so an empty filter state is filled
        // in before anything reads it.
        checkShouldSelectAllLeagues()

        // The handler returns the items property on each call, so it always sees the latest
        // reassigned list; HeaderItem rows implement StickyHeader and stay pinned.
        list.layoutManager = StickyLayoutManager(this, object: StickyHeaderHandler{
            override fun getAdapterData(): List<*> {
                return items
            }
        })
        list.adapter = ListAdapter()
        list.addItemDecoration(BottomBorderDecoration(R.color.border, 1))

        bottomMenuLayout.initialize(this, object : BottomMenuDelegate {
            override fun getMenuFragment() = PickGamesFilterFragment.newInstance(object : PickGamesFilterFragment.PickGamesFilterListener {
                override fun onPickGamesFilterUpdated(filterState: GamePickFilterState) {
                    // Adopts the fragment's filter state object, then reloads the games and chips.
                    this@PickGameListActivity.filterState = filterState
                    filterUpdated()
                }
            })
        })

        filterList.listener = object : FilterList.FilterTappedListener {
            override fun onFilterToggleTapped() {
                bottomMenuLayout.toggleBottomMenu()
            }
            override fun onFilterCancelTapped(item: FilterList.FilterItem) {
                // A league chip removes its league id, and a chip that is a GamePickFilter removes
                // that filter; the result is saved before reloading.
                if(item is FilterList.LeagueFilterItem){
                    filterState.leagueIds.remove(item.league.id)
                }else if(item is GamePickFilter) {
                    filterState.filters.remove(item)
                }

                StateMgr.save(filterState)
                filterUpdated()
            }
        }

        // Reaching this screen completes the MakePick coach mark. The ChooseGame pointer is placed
        // 35 dp down and keeps showing until a game row is double-tapped, which completes it.
        CoachMarkMgr.complete(CoachMark.MakePick)
        if(CoachMarkMgr.show(CoachMark.ChooseGame)){
            InfoOverlayView.showPointOverlay(CoachMark.ChooseGame, this, false, OverlayPosition(Measure.densityInt(0), Measure.densityInt(35), false, false))
        }
    }

    fun updateTitle(){
        // Called again in onResume because a parlay may be created while another screen is on top.
        toolbar.title = if(ParlayManager.hasParlay) "Add To Parlay" else "Make Pick"
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onClosePickActivityEvent(event: ClosePickActivityEvent){
        // Finishes after a 1000 ms delay rather than immediately.
        Utils.runOnUiThread(this, Runnable {
            finish()
        }, 1000)
    }

    override fun onResume() {
        super.onResume()
        updateTitle()
        // Each resume refreshes the parlay footer and refetches the games.
        updateViews()
        filterUpdated()

        if(ParlayManager.animateOnNextActivity){
            // One-shot flag, cleared before animating so the pulse plays only once. The legs pulse
            // to 1.3x after 875 ms (625 + 250) and the odds after 1000 ms (625 + 375), each taking
            // 200 ms to grow and 200 ms to shrink back.
            ParlayManager.animateOnNextActivity = false

            parlayLegs
                    .animate()
                    .setInterpolator(AccelerateDecelerateInterpolator())
                    .scaleX(1.3f)
                    .scaleY(1.3f)
                    .setStartDelay(625 + 250)
                    .setDuration(200)
                    .withEndAction {
                        // The view keeps one ViewPropertyAnimator, so the earlier delay and end
                        // action would carry over; they are reset to 0 and null here.
                        parlayLegs
                                .animate()
                                .scaleX(1.0f)
                                .scaleY(1.0f)
                                .setStartDelay(0)
                                .setDuration(200)
                                .withEndAction(null)
                    }

            parlayOdds
                    .animate()
                    .setInterpolator(AccelerateDecelerateInterpolator())
                    .scaleX(1.3f)
                    .scaleY(1.3f)
                    .setStartDelay(625 + 375)
                    .setDuration(200)
                    .withEndAction {
                        parlayOdds
                                .animate()
                                .scaleX(1.0f)
                                .scaleY(1.0f)
                                .setStartDelay(0)
                                .setDuration(200)
                                .withEndAction(null)
                    }
        }
    }

    fun filterUpdated(){
        // The fetch runs asynchronously, while the chips update at once.
        fetchGames()
        updateFilters()
    }

    private fun updateFilters(){
        val items = mutableListOf<FilterList.FilterItem>()
        items.addAll(filterState.filters)
        // Game-filter chips come first, then league chips in AppConfig.leaguesOrdered order. A
        // selected id that is not in that list gets no chip.
        items.addAll(AppConfig.leaguesOrdered.filter{ filterState.leagueIds.contains(it.id) }.map{ FilterList.LeagueFilterItem(it) })
        filterList.items = items
    }

    /**
     * If there isn't a league filter or game filter, we want to make sure
     * they are all turned on
     */
    private fun checkShouldSelectAllLeagues(){
        // Only when no league is selected and Soccer is off does this select every league in
        // filterLeagues, turn on Soccer and save. Following or InPlay alone do not prevent this.
        if (filterState.leagueIds.isEmpty() && !filterState.filters.contains(GamePickFilter.Soccer)) {
            PickGamesFilterFragment.filterLeagues.forEach { league ->
                filterState.leagueIds.add(league.id)
            }
            filterState.filters.add(GamePickFilter.Soccer)
            StateMgr.save(filterState)
        }
    }

    private fun updateViews(){
        // With no parlay, the footer is hidden.
        ParlayManager.parlay?.let{ parlay ->
            val legs = SpannableString("Legs\n${parlay.legs.size}")
            // The range 0 to 4 covers only the four-letter label, so the number after the newline
            // keeps full size and the regular font.
            legs.spanSize(0.75f, 0, 4)
            legs.spanFont("sans-serif-light", 0, 4)
            parlayLegs.setText(legs)

            val odds = SpannableString("Odds\n${parlay.oddsDisplay}")
            odds.spanSize(0.75f, 0, 4)
            odds.spanFont("sans-serif-light", 0, 4)
            parlayOdds.setText(odds)

            parlayLayout.setDoubleClickListener(View.OnClickListener {
                ParlayActivity.open(this)
            })

            parlayLayout.visibility = View.VISIBLE
        } ?: run {
            parlayLayout.visibility = View.GONE
        }
    }

    private fun fetchGames(){
        // The request always covers today through one month ahead with active lines; the league
        // and flag filters are applied locally in updateGames.
        val request = GameListRequest()
                .withFilter(GameListFilterItem.ActiveLines)
                .withDates(LocalDate.now(), LocalDate.now().plusMonths(1))

        toolbar.showRefreshing()
        apiScope.launch {
            val res = ApiClient.gameList(request)
            withContext(ApiScope.main){
                // A null body leaves items unchanged and only refreshes the empty state. The
                // refreshing indicator is hidden in both cases.
                res.body()?.let{ response ->
                    updateGames(response.games)
                } ?: run {
                    updateEmptyState()
                }
                toolbar.hideRefreshing()
            }
        }
    }

    fun updateGames(games: List<Game>?){
        if(games.isNullOrEmpty()){
            this.items = emptyList()
        } else {
            // Start with the league filter
            var list = if(filterState.leagueIds.isNotEmpty()){
                games.filter{ filterState.leagueIds.contains(it.leagueId) }.toMutableList()
            }else{
                games.toMutableList()
            }

            if(filterState.filters.contains(GamePickFilter.Soccer)){
                games.filter{ it.isSoccer }.let{
                    if(filterState.leagueIds.isNotEmpty()){
                        list.addAll(it)
                    }else{
                        list = it.toMutableList()
                    }
                }
            }

            if(filterState.filters.contains(GamePickFilter.Following)){
                // Following and InPlay narrow whatever remains, so with both on a game must
                // satisfy both.
                list = list.filter { Session.isFollowing(it) }.toMutableList()
            }
            if(filterState.filters.contains(GamePickFilter.InPlay)){
                list = list.filter { it.hasInPlayLines }.toMutableList()
            }

            if(list.isNotEmpty()){
                // Make sure they are sorted by start date.
                if(list.size > 1) {
                    // sortBy is stable, so games with equal start dates keep their fetched order.
                    list.sortBy { it.startDate }
                }

                // Break the games into day headers
                var lastDate: LocalDate? = null
                val items = mutableListOf<GameItem>()
                list.forEach { game: Game ->

                    if(game.gameDate != lastDate){
                        items += HeaderItem(game.gameDate.formatMonthDayDoWRelative)
                        lastDate = game.gameDate
                    }

                    items += game
                }

                this.items = items
            }else{
                this.items = emptyList()
            }
        }

        // A full refresh is needed because the whole list was replaced.
        list.adapter?.notifyDataSetChanged()
        updateEmptyState()

        // Tracking runs after items is set, so isEmptyList reports what is actually shown.
        if(this.filterUpdated){
            this.filterUpdated = false
            track()
        }
    }

    fun track(){
        Track.screen(Screen.MakePick1,
                mapOf(
                        Property.isEmptyList to this.items.isEmpty(),
                        Property.filterValues to this.filterState.toAnalyticsJson
                ))
    }

    override fun onActivityResult(reqCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(reqCode, resultCode, data)
        // A result for request code 202 with RESULT_OK also closes this screen; any other result
        // leaves it open.
        if(reqCode == 202 && resultCode == Activity.RESULT_OK) finish()
    }

    fun updateEmptyState(){
        if(items.isEmpty()){
            if(emptyView == null){
                // A ViewStub inflates only once, so later calls reuse the stored emptyView.
                emptyView = findViewById<ViewStub>(R.id.emptyViewStub)!!.inflate() as EmptyView
                emptyView?.setText("No games found for the current filters")
            }
            emptyView?.visibility = View.VISIBLE
            list.visibility = View.GONE
        }else{
            emptyView?.visibility = View.GONE
            list.visibility = View.VISIBLE
        }
    }

    /**
     * Row carrying a date label; its StickyHeader type is what makes StickyLayoutManager pin it.
     */
    inner class HeaderItem(val label: String) : GameItem, StickyHeader

    inner class ListAdapter : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
            // View type 1 is a header and anything else is a game row, matching getItemViewType.
            val layout = when(viewType){
                1 -> R.layout.view_pick_list_header
                else -> R.layout.view_pick_list_game_row
            }
            return object : RecyclerView.ViewHolder(LayoutInflater.from(parent.context).inflate(layout, parent, false)){}
        }

        override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
            (items[position] as? Game)?.let{ game ->
                (holder.itemView as PickListGameRow).update(game)
                holder.itemView.setDoubleClickListener(View.OnClickListener {
                    CoachMarkMgr.complete(CoachMark.ChooseGame)
                    PickActivity.openFromPickFlow(this@PickGameListActivity, game, holder.itemView as PickListGameRow)
                })
            }

            (items[position] as? HeaderItem)?.let { header ->
                holder.itemView.findViewById<AppCompatTextView>(R.id.dateHeaderView)!!.text = header.label
            }
        }

        override fun getItemCount(): Int {
            return this@PickGameListActivity.items.size
        }

        override fun getItemViewType(position: Int): Int {
            return when(items[position]){
                is HeaderItem -> 1
                else -> 0
            }
        }
    }

    override fun finish() {
        super.finish()
        // A slide-down exit that mirrors the slide-up entry used in open.
        overridePendingTransition(0,R.anim.activity_slide_down)
    }

}
