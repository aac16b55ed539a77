/*
 * Shows one game's discussion feed as a RecyclerView made of a game header, a consensus row,
 * discussion posts, and rotating affiliate ads or bet-trend rows placed between the posts.
 * fetchFeed sends the feed, sentiment and bet-trends requests in parallel and stores the results
 * on the main thread. updateFeedItems then merges the new posts into the ordered feedItems set,
 * and updateList flattens that set into the items list that FeedListAdapter reads. Scrolling asks
 * for older pages using the modified time of the last post as the cursor, and also hides or shows
 * the header through the delegate. EventBus events refetch the feed, remove a deleted post or
 * refresh the header views in place.
 */
package com.renvanix.ui.game.feed

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.renvanix.R
import com.renvanix.analytics.EventOld
import com.renvanix.api.ApiClient
import com.renvanix.api.ApiScope
import com.renvanix.api.request.FeedListRequest
import com.renvanix.api.response.FeedListResponse
import com.renvanix.api.response.GameBetTrendsResponse
import com.renvanix.events.CommentEvent
import com.renvanix.events.DiscussionEvent
import com.renvanix.events.GameEvent
import com.renvanix.model.AffiliateAd
import com.renvanix.model.FeedItem
import com.renvanix.model.Game
import com.renvanix.model.GameConsensus
import com.renvanix.model.Sentiment
import com.renvanix.model.Session
import com.renvanix.model.game.GameStatus
import com.renvanix.ui.activities.BaseToolbarActivity
import com.renvanix.ui.feeds.DiscussionDetailActivity
import com.renvanix.ui.feeds.FeedItemDiscussionView
import com.renvanix.ui.game.GameHeaderView
import com.renvanix.ui.game.uimodel.GameHeaderUIModel
import com.renvanix.ui.global.EmptyView
import com.renvanix.ui.global.RefreshLayout
import com.renvanix.ui.global.decorators.BottomBorderDecoration
import com.renvanix.ui.toppickers.feed.FeedListType
import com.renvanix.util.EventBusLifecycle
import com.renvanix.util.ApiLifecycleScope
import com.renvanix.util.Snack
import com.renvanix.util.Util
import com.renvanix.util.Utils
import com.renvanix.viewmodel.LeagueTabViewModel
import kotlinx.android.synthetic.main.fragment_feedlist.view.*
import kotlinx.coroutines.async
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import org.joda.time.DateTime
import org.joda.time.Seconds
import timber.log.Timber

class GameFeedFragment : Fragment() {
    /**
     * Set only by newInstance; init calls show on it straight away, so the fragment has to be
     * built through newInstance.
     */
    lateinit var delegate: GameHeaderView.GameHeaderDelegate

    /**
     * Latest successful responses. A failed request leaves the previous value in place, and the
     * header and bet-trends rows bind from these fields.
     */
    internal var feedListResponse: FeedListResponse? = null
    internal var gameBetTrendsResponse: GameBetTrendsResponse? = null
    internal var sentimentResponse: List<Sentiment>? = null
    lateinit var game: Game
    private var gameLeaderBoard: GameHeaderUIModel? = null

    /**
     * Flattened rows for the adapter, rebuilt from scratch by updateList. Once built, index 0 is
     * always Header and index 1 is always ConsensusCell.
     */
    internal var items: List<GameFeedItem> = listOf()

    /**
     * Kept in insertion order. Kotlin's toMutableSet and toSet keep order, so newer posts put at
     * the front stay ahead of older pages added at the end.
     */
    private var feedItems: Set<FeedItem> = setOf()
    internal var consensusItems: List<GameConsensus>? = listOf()
    private var adapter: FeedListAdapter? = null
    /**
     * True only when the last response filled a whole page; the scroll listener asks for more only
     * while it is set.
     */
    internal var hasMore: Boolean = false
    /**
     * True while a request for an older page is in flight. It blocks duplicate page requests and
     * makes updateFeedItems append rather than put items at the top.
     */
    private var loadingMore: Boolean = false
    /**
     * Passed to the header and bet-trends views. Computed in init from the user's subscription or
     * a completed game.
     */
    private var isSubscribed: Boolean = false
    /**
     * Set after the first response is handled; the adapter uses it to decide whether the empty row
     * can appear.
     */
    private var feedLoaded: Boolean = false

    private lateinit var layoutManager: LinearLayoutManager

    private lateinit var model: LeagueTabViewModel
    /**
     * Header auto-hide state: scrollDist sums the dy values that point toward a change of
     * visibility, and a change happens once it goes past MINIMUM in either direction.
     */
    var scrollDist = 0
    var isListVisible = true
    val MINIMUM = 25

    /**
     * Scope for the coroutines that fetchFeed launches.
     */
    private val apiScope = ApiLifecycleScope()

    private var decoration: BottomBorderDecoration? = null

    /**
     * Kept so that each init call can remove the listener it added before and not stack another
     * one.
     */
    private var headerScrollListener: RecyclerView.OnScrollListener? = null

    companion object {
        /**
         * The only place game, gameLeaderBoard and delegate are set, since all three are lateinit
         * or nullable and have no defaults.
         */
        fun newInstance(game: Game, gameLeaderBoard: GameHeaderUIModel?, delegate: GameHeaderView.GameHeaderDelegate): GameFeedFragment {
            val fragment = GameFeedFragment()
            Timber.d("livepool: " + game.livePool + " " + game.id)
            fragment.game = game
            fragment.gameLeaderBoard = gameLeaderBoard
            fragment.delegate = delegate
            return fragment
        }

        /**
         * pageSize is sent as the request size and also decides hasMore. The ad constants count
         * rows before the consensus row is inserted at index 1.
         */
        private val pageSize = 20;
        private val firstAdPosition = 2; //3rd item
        private val adRepeatPosition = 5;
        /**
         * Held in the companion object, so the rotation is shared by every instance of this
         * fragment until fetchFeed resets it.
         */
        private var lastAdShown: AffiliateAd? = null

        // Picks the ads round-robin style
        fun getNextAdToShow(): AffiliateAd {
            val lastAdIdx = lastAdShown?.ordinal //instead of actual value, we want to determine the next ad by position
            // Wraps around by ordinal. With three enum values, last ordinal 2 gives 2+1 >= 3, so
            // the next is 0; null also gives 0.
            val position = if ((lastAdIdx == null || (lastAdIdx + 1) >= AffiliateAd.values().count())) 0 else lastAdIdx + 1
            val item = AffiliateAd.values()[position]
            lastAdShown = item
            Timber.d("ad position: " + position + " " + lastAdShown.toString())
            return item
        }

        fun isVideoAdAvailable(): Boolean {
            // No scheduled time, or a time now or in the past, means a rewarded video can be
            // shown.
            val nextAdsTime = Session.user.bankroll.drip.nextAdsTime
            return if (nextAdsTime == null) true else Seconds.secondsBetween(DateTime.now(), nextAdsTime).seconds <= 0
        }
    }

    /**
     * Marker type for the adapter's rows. FeedItem objects go into the same list directly, and the
     * inner classes below carry no data beyond their type.
     */
    interface GameFeedItem

    inner class ConsensusCell : GameFeedItem
    inner class Header : GameFeedItem
    inner class GameBetTrends : GameFeedItem
    inner class Empty : GameFeedItem
    inner class AffiliateAdItem(val affiliateAd: AffiliateAd) : GameFeedItem


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // retainInstance keeps the fields set by newInstance across recreation, as the comment
        // below says.
        lifecycle.addObserver(EventBusLifecycle(this))
        // game and delegate are set only by newInstance, so the instance survives a configuration
        // change.
        retainInstance = true
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return LayoutInflater.from(context).inflate(R.layout.fragment_feedlist, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        init()

        // init runs before this and already uses requireView().list, which inflation has created
        // by the time onViewCreated is called.
        layoutManager = GameLinearLayoutManager()
        requireView().list.layoutManager = layoutManager
        adapter = FeedListAdapter()
        requireView().list.adapter = adapter

        requireView().list.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                // Loads the next page only when the very last row is on screen. Example: with 30
                // rows, the last visible position must be 29.
                val shouldLoadMore = hasMore && items.isNotEmpty() && !loadingMore &&
                        (layoutManager as GameLinearLayoutManager).findLastVisibleItemPosition() == items.size - 1
                if (shouldLoadMore) {
                    // Ads and bet-trend rows can come after the last post, so the cursor comes
                    // from the last FeedItem and not from the last row.
                    val oldestFeedItem = items.lastOrNull { it is FeedItem } as? FeedItem
                    if (oldestFeedItem != null) {
                        fetchFeed(oldestFeedItem.getModified())
                    }
                }
            }
        })

        // Pull to refresh asks for the first page again, with no cursor.
        requireView().refreshLayout.setOnRefreshListener { fetchFeed() }

        // Guarded because game is lateinit; the event logs league, id and status.
        if (this::game.isInitialized) {
            val leagueName = game.league?.shortName ?: ""
            val gameId = game.id.toString()
            val gameStatus = game.status.name

            EventOld.log("GameFeedTab", mapOf("league" to leagueName, "gameId" to gameId, "gameStatus" to gameStatus))
        }
    }

    private fun init() {
        // A completed game counts as subscribed even without the best-bets subscription.
        this.isSubscribed = Session.user.hasBestBetsSubscription || (this::game.isInitialized && game.status == GameStatus.Complete)
        model = ViewModelProvider(requireActivity()).get(LeagueTabViewModel::class.java)

        delegate.show()

        // init runs in both onViewCreated and onResume, so the old listener is removed first to
        // keep one header listener on the list.
        headerScrollListener?.let { requireView().list.removeOnScrollListener(it) }
        requireView().list.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                super.onScrolled(recyclerView, dx, dy)

                // Checked before dy is added, so the change happens on the first scroll event
                // after the total passes 25. Example: dy 10, 10, 10 gives 30, and the fourth event
                // hides the header.
                if (isListVisible && scrollDist > MINIMUM) {
                    delegate.hide()
                    scrollDist = 0
                    isListVisible = false
                } else if (!isListVisible && scrollDist < -MINIMUM) {
                    delegate.show()
                    scrollDist = 0
                    isListVisible = true
                }

                // Only movement toward a state change is added up; scrolling up while the header
                // is visible adds nothing.
                if ((isListVisible && dy > 0) || (!isListVisible && dy < 0)) {
                    scrollDist += dy
                }
            }
        }.also { headerScrollListener = it })
    }

    /**
     * Catches IndexOutOfBoundsException during layout and logs it, so a layout pass that fails on
     * an index does not throw out of RecyclerView.
     */
    inner class GameLinearLayoutManager : LinearLayoutManager(activity) {
        override fun onLayoutChildren(recycler: RecyclerView.Recycler?, state: RecyclerView.State) {
            try {
                super.onLayoutChildren(recycler, state)
            } catch (e: IndexOutOfBoundsException) {
                Timber.e(e, "in RecyclerView onLayoutChildren")
            }
        }
    }

    override fun onResume() {
        super.onResume()
        // init runs here as well as in onViewCreated, and each call replaces the header scroll
        // listener on the list.
        init()
        // Refetches the first page on every resume. The call is scheduled with a delay argument of
        // 750 through Utils.runOnUiThread.
        Utils.runOnUiThread(activity, Runnable { fetchFeed() }, 750)
    }

    /*
          DISCUSSION EVENT
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onDiscussionEvent(event: DiscussionEvent) {
        Timber.e("onDiscussionEvent...")

        // A deletion is applied locally by removing the matching post, with no network call. A new
        // discussion resets paging and reloads the first page.
        if (event.deleted) {

            val oldItem = items.firstOrNull {
                val item = it as? FeedItem
                item?.discussion?.id == event.discussion.id
            } as? FeedItem

            oldItem?.let {
                feedItems = feedItems.minus(it)
                updateList()
            }
        } else if (event.created) {
            // Cleared before fetching so the first-page response goes through the merge-at-top
            // path and not the append path.
            loadingMore = false
            hasMore = false
            fetchFeed()
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onCommentEvent(event: CommentEvent) {
        Timber.e("onCommentEvent")
        fetchFeed()
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onGameEvent(event: GameEvent) {
        // Events for other games are ignored. Only rows that are laid out right now are refreshed
        // here; other rows pick up the new game when they are bound.
        if (event.game.id == game.id) {
            game = event.game
            // Position 0 is always the Header row, which the adapter inflates as view_game_header.
            val header = layoutManager.findViewByPosition(0) as? GameHeaderView
            header?.updateGame(game, delegate, gameLeaderBoard)
            updateGameFeedHeader()
        }
    }

    fun fetchFeed(before: DateTime? = null) {
        // A request with no cursor is a fresh first page, so the ad rotation starts again from the
        // first enum value.
        if (before == null) {
            lastAdShown = null // Restart the ad rotation from the first ad
        }
        // A cursor means an older page is being requested, which makes updateFeedItems append the
        // results.
        loadingMore = before != null
        val req = FeedListRequest().withGameId(game.id)
                .withGameConsensus(true)
                .withPTEnabled(true)
                .withPTGEnabled(true)
                .withBefore(before)
                .withPageSize(pageSize) as FeedListRequest

        (activity as? BaseToolbarActivity)?.toolbar?.showRefreshing()
        apiScope.launch {
            // The three requests run at the same time; all of them are awaited before anything is
            // applied on the main context.
            val promiseFeed = async { ApiClient.feed(FeedListType.All, req) }
            val promiseSentiment = async { ApiClient.getSentiments(game.id) }
            val gameBetTrendsFeed = async { ApiClient.getGameBetTrends(game.id)}
            val gameBetTrendsRes = gameBetTrendsFeed.await()
            val resFeed = promiseFeed.await()
            val resSentiment = promiseSentiment.await()


            // Fields and views are only touched on the main context, after every response has
            // arrived.
            withContext(ApiScope.main) {
                // Sentiment and bet trends are updated only on success, so a failure keeps the
                // earlier data.
                if (resSentiment.isSuccessful) {
                    sentimentResponse = resSentiment.body()?.getSentiments
                }

                if(gameBetTrendsRes.isSuccessful){
                    gameBetTrendsResponse = gameBetTrendsRes.body()
                }

                // On failure the list is left as it was and hasMore is cleared, which stops
                // further paging from the scroll listener.
                if (resFeed.isSuccessful) {
                    feedListResponse = resFeed.body()
                    consensusItems = feedListResponse?.gameConsensus
                    updateFeedItems(feedListResponse?.feedItems ?: emptyList())
                } else {
                    Snack.showError("There was an issue getting the feed")
                    hasMore = false
                }
                (activity as? BaseToolbarActivity)?.toolbar?.hideRefreshing()
                view?.refreshLayout?.setRefreshing(false)
                delegate.show()
            }
        }
    }

    internal fun updateFeedItems(resItems: List<FeedItem>) {
        // Example: 20 results with a pageSize of 20 gives true; 13 gives false, and no more pages
        // are asked for.
        hasMore = resItems.count() == pageSize
        feedLoaded = true
        if (resItems.isNotEmpty()) {
            //Insert new items that haven't been loaded on the list already.
            val sortedNewItems = resItems.sortedByDescending { it.getModified() }

            // Older pages, and the very first load, are merged onto the end of the set. Any entry
            // already equal to one in the set stays where it was.
            if (loadingMore || feedItems.isEmpty()) {
                val set = feedItems.toMutableSet()
                set.addAll(sortedNewItems)
                feedItems = set
                updateList()
            } else {
                for (i in sortedNewItems.indices) {
                    if (sortedNewItems[i].id == feedItems.firstOrNull()?.id) break
                }

                // Drop existing copies of the new items and put the new items at the top
                val list = feedItems.toMutableList()
                // removeAll takes out existing entries equal to the incoming ones, so a post that
                // was edited moves to the top and does not appear twice.
                list.removeAll(sortedNewItems)
                list.addAll(0, sortedNewItems)
                feedItems = list.toSet()
                updateList()
            }

            // Runs on both branches, so a finished page request always clears loadingMore.
            loadingMore = false
            updateGameFeedHeader()
            checkEmptyState()
        } else {
            // An empty response still rebuilds the list, which keeps the header, consensus and
            // bet-trends rows on screen.
            loadingMore = false
            checkEmptyState()
            updateList()
        }
    }

    private fun updateList() {
        // The Header is always first. When there are no posts, a GameBetTrends row follows it and
        // no ads are added.
        val newItems = mutableListOf<GameFeedItem>(Header())

        if (feedItems.isEmpty()) {
            newItems.add(GameBetTrends())
        }

        feedItems.forEach { feedItem ->
            newItems.add(feedItem)

            // Counts rows before the consensus row goes in. Header plus the first post is 2, so an
            // ad follows; after that an ad comes when (count−2)%5 is 0, at counts 7 and 12, which
            // is after posts 5 and 9.
            if (newItems.count() == firstAdPosition || (newItems.count() > firstAdPosition && (newItems.count() - firstAdPosition) % adRepeatPosition == 0)) {
                var affiliateToShow = getNextAdToShow()
                //Determine if the same affiliate ad can be swapped out for other options that are also set not to load where appropriate
                if (affiliateToShow == AffiliateAd.RewardedVideo && !isVideoAdAvailable()) {
                    affiliateToShow = getNextAdToShow()
                }else if(affiliateToShow == AffiliateAd.BetStats && !Util.isBetTrends(game.league))
                    affiliateToShow = getNextAdToShow()

                //Determine which ad to show based on the next affiliate ad determined by getNextAdToShow()
                when(affiliateToShow){
                    // The BetStats slot is shown as a GameBetTrends row, and only for leagues
                    // where Util.isBetTrends is true.
                    AffiliateAd.BetStats ->
                        if(Util.isBetTrends(game.league))
                            newItems.add(GameBetTrends())
                    else ->
                        newItems.add(AffiliateAdItem(affiliateAd = affiliateToShow))
                }
            }
        }
        // The consensus row follows the header, where updateGameFeedHeader looks for it.
        newItems.add(1, ConsensusCell())
        // Whole-list notify, since every rebuild can move any post or ad.
        items = newItems;
        view?.list?.let {
            it.adapter?.notifyDataSetChanged()
        }
    }

    private fun updateGameFeedHeader() {
        sentimentResponse?.let { sentiments ->
            val header = layoutManager.findViewByPosition(1) as? GameFeedHeaderViewNew
            header?.update(game, sentiments, isSubscribed, delegate)
        }
    }

    private fun checkEmptyState() {
        // Adds the bottom-border decoration once when there are rows and removes it when items is
        // empty, keeping one reference so it is never added twice.
        if (items.isEmpty()) {
            decoration?.let {
                view?.list?.removeItemDecoration(it)
                decoration = null
            }
        } else {
            if (decoration == null) {
                decoration = BottomBorderDecoration().also {
                    view?.list?.addItemDecoration(it)
                }
            }
        }
    }

    inner class FeedListAdapter : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
        override fun getItemCount(): Int {
            // The one extra row is for the empty view. It is counted only after a load has
            // finished while items is still empty.
            return if (items.isEmpty() && feedLoaded) items.count() + 1 else items.count()
        }

        /**
         * These numbers must match the layouts in onCreateViewHolder. Type 5 covers the FeedItem
         * discussion rows.
         */
        override fun getItemViewType(position: Int): Int {
            return when {
                items[position] is Header -> 0
                items[position] is ConsensusCell -> 1
                items.isEmpty() && feedLoaded && position == 2 -> 2
                items[position] is AffiliateAdItem -> 3
                items[position] is GameBetTrends -> 4
                else -> 5
            }
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
            // Binding works by casting the inflated root view, so the root class of each layout
            // decides which update call runs.
            val res = when (viewType) {
                0 -> R.layout.view_game_header
                1 -> R.layout.view_game_feed_header_new
                2 -> R.layout.view_empty
                3 -> R.layout.view_game_feed_affiliate_ad
                4 -> R.layout.view_game_feed_header_bet_trends
                else -> R.layout.view_feed_discussion
            }

            // The holder has no fields of its own; onBindViewHolder reads everything from
            // itemView.
            return object : RecyclerView.ViewHolder(LayoutInflater.from(context).inflate(res, parent, false)) {}
        }

        override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
            (holder.itemView as? FeedItemDiscussionView)?.let {
                // Only discussion rows inflate as FeedItemDiscussionView, and their rows in items
                // are always FeedItem.
                it.update(items[position] as FeedItem, false)
                context?.let { ctx ->
                    it.setOnClickListener {
                        val item = items[position] as FeedItem
                        DiscussionDetailActivity.open(item, ctx)
                    }
                }

            }
            (holder.itemView as? GameHeaderView)?.updateGame(game, delegate, gameLeaderBoard)

            (holder.itemView as? GameFeedHeaderViewNew)?.update(game, sentimentResponse, isSubscribed, delegate)

            (holder.itemView as? GameFeedBetTrendsView)?.update(game, gameBetTrendsResponse, isSubscribed, model.gamesFilter.conference, delegate)

            (holder.itemView as? GameFeedAffiliateAdView)?.affiliateAd = (items[position] as AffiliateAdItem).affiliateAd

            (holder.itemView as? EmptyView)?.setText("No Posts on this game")
        }
    }

}
