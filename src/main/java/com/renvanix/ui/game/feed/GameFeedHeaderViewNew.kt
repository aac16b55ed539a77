/*
 * A header view holds a horizontal pager of consensus cards, one page per Sentiment, with a
 * labelled toggle linked to the pager. update() stores the game and the list, hides the whole
 * header when the list is null or empty, and otherwise reloads the pages, labels and title. A
 * single selection button below the pager does one of two things. For subscribers it asks the
 * delegate to move to the sentiment tab. For everyone else it shows unlock text for the current
 * page and opens the store. onFinishInflate() must run before update(), because it installs the
 * layout manager, adapter and snap helper that update() and currentItem depend on.
 */
package com.renvanix.ui.game.feed

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import androidx.appcompat.widget.AppCompatTextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.PagerSnapHelper
import androidx.recyclerview.widget.RecyclerView
import com.renvanix.R
import com.renvanix.analytics.Event
import com.renvanix.analytics.Property
import com.renvanix.analytics.Track
import com.renvanix.global.GameTab
import com.renvanix.model.Game
import com.renvanix.model.Sentiment
import com.renvanix.model.Session
import com.renvanix.ui.game.GameHeaderView
import com.renvanix.ui.game.feed.adapter.BaseViewHolder
import com.renvanix.ui.game.feed.adapter.ConsensusCellViewHolderNew
import com.renvanix.ui.global.HorizontalToggle
import com.renvanix.ui.store.StoreActivity
import com.renvanix.ui.store.StoreTab
import com.renvanix.util.Measure
import timber.log.Timber

class GameFeedHeaderViewNew : LinearLayout {

    /**
     * The lookup is lazy and the cast is unchecked, so a toggleView of any other type throws on
     * first use.
     */
    private val toggle: HorizontalToggle by lazy {
        this.findViewById<View>(R.id.toggleView) as HorizontalToggle
    }
    /**
     * The adapter reads this list, and it stays empty until update() runs, so no page is bound
     * before game is set.
     */
    private var items: List<Sentiment> = emptyList()
    private lateinit var game: Game
    private var isSubscribed: Boolean = false
    /**
     * The current listener is kept so the next update() can remove it before adding a new one.
     * Otherwise listeners would pile up, each holding an older sentiments list.
     */
    private var selectionScrollListener: RecyclerView.OnScrollListener? = null


    constructor(context: Context) : super(context)

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs)

    constructor(context: Context, attrs: AttributeSet, defStyle: Int) : super(
        context,
        attrs,
        defStyle
    )

    /**
     * The adapter reads the outer items, game and isSubscribed at bind time, so update() must
     * assign them before calling notifyDataSetChanged().
     */
    inner class PageAdapter : RecyclerView.Adapter<BaseViewHolder>() {

        override fun getItemCount(): Int = items.size

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): BaseViewHolder {
            // Inflating with the parent but without attaching gives the view RecyclerView layout
            // params, which are margin params, so the cast holds and each card gets tableMargin
            // above and below.
            val view = LayoutInflater.from(context)
                .inflate(R.layout.view_consensus_cell_v2, parent, false)
            (view.layoutParams as MarginLayoutParams).setMargins(
                0,
                tableMargin,
                0,
                tableMargin
            )
            return ConsensusCellViewHolderNew(view)
        }

        override fun onBindViewHolder(holder: BaseViewHolder, position: Int) {
            holder.bind(items[position], game, isSubscribed)
        }
    }


    override fun onFinishInflate() {
        super.onFinishInflate()
        this.findViewById<RecyclerView>(R.id.pager)!!.layoutManager =
            LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false)
        this.findViewById<RecyclerView>(R.id.pager)!!.adapter = PageAdapter()
        // The snap helper settles every fling on a single page, and the scroll listener in
        // update() relies on that settled page.
        PagerSnapHelper().attachToRecyclerView(findViewById<RecyclerView>(R.id.pager))
        // The first callback does nothing, and the second records a ConsensusSwipe analytics
        // event.
        toggle.setupWith(findViewById<RecyclerView>(R.id.pager)!!, {}, {
            Track.event(Event.ConsensusSwipe)
        })
    }

    /**
     * After a snap, the first visible position is taken as the current page. It is
     * RecyclerView.NO_POSITION (-1) when nothing is laid out.
     */
    private val currentItem: Int
        get() {
            return (findViewById<RecyclerView>(R.id.pager)!!.layoutManager as LinearLayoutManager).findFirstVisibleItemPosition()
        }


    fun update(
        game: Game,
        sentiments: List<Sentiment>?,
        isSubscribed: Boolean,
        delegate: GameHeaderView.GameHeaderDelegate
    ) {
        this.game = game
        this.isSubscribed = isSubscribed
        // A null list hides only this view, while an empty list also hides the pager and the
        // toggle.
        if (sentiments != null) {
            Timber.d("Sentiments size " + sentiments.size)
            if (sentiments.isEmpty()) {
                this.findViewById<RecyclerView>(R.id.pager)!!.visibility = View.GONE
                this.toggle.visibility = View.GONE
                this.visibility = View.GONE
            } else {
                this.findViewById<RecyclerView>(R.id.pager)!!.visibility = View.VISIBLE
                this.toggle.visibility = View.VISIBLE
                this.visibility = View.VISIBLE
                // There is one label per sentiment, in list order, so toggle index i matches page
                // i.
                val labels = sentiments.map {
                    it.lineType.getName
                }
                this.toggle.labels = labels
                this.items = sentiments

                findViewById<RecyclerView>(R.id.pager)!!.adapter?.notifyDataSetChanged()
                this.findViewById<AppCompatTextView>(R.id.tv_consensus_title)!!.text =
                    resources.getString(R.string.expert_consensus_new)
                if (isSubscribed) {
                    this.findViewById<AppCompatTextView>(R.id.tv_selection)!!.text =
                        resources.getString(R.string.see_all_lines_new, sentiments.size)
                    this.findViewById<AppCompatTextView>(R.id.tv_selection)!!.setOnClickListener{

                        Track.event(
                            Event.FeedClickConsensus,
                            mapOf(
                                Property.propertyValue to (game.league?.shortName ?: ""),
                                Property.gameState to game.gameEventState
                            )
                        )
                        Timber.d("onMoveToTab "+GameTab.Sentiment)
                        delegate.onMoveToTab(GameTab.Sentiment)
                    }
                } else {
                    if (sentiments.isNotEmpty()){
                        // The text starts from the first sentiment, and the scroll listener
                        // replaces it after each swipe.
                        this.findViewById<AppCompatTextView>(R.id.tv_selection)!!.text = getConsensusButtonText(sentiments[0])
                        // Refresh the button text for the page the pager settled on
                        selectionScrollListener?.let { findViewById<RecyclerView>(R.id.pager)!!.removeOnScrollListener(it) }
                        val listener = object: RecyclerView.OnScrollListener(){
                            override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                                super.onScrollStateChanged(recyclerView, newState)
                                // State 0 is SCROLL_STATE_IDLE, so the text changes only once the
                                // pager stops. The subscription check reads Session at that moment
                                // rather than the isSubscribed argument.
                                if (newState == 0) {
                                    if (!Session.user.hasBestBetsSubscription) {
                                        findViewById<AppCompatTextView>(R.id.tv_selection)!!.text =
                                            getConsensusButtonText(sentiments[currentItem])
                                    }
                                }
                            }

                        }
                        selectionScrollListener = listener
                        findViewById<RecyclerView>(R.id.pager)!!.addOnScrollListener(listener)
                    } else {
                        this.findViewById<AppCompatTextView>(R.id.tv_selection)!!.text =  if (Session.user.bestBestFreeTrialEligible) resources.getString(R.string.start_trail_text) else resources.getString(R.string.unlock_now)
                    }
                    // A view holds one click listener, so this replaces any subscriber listener
                    // set by an earlier update().
                    this.findViewById<AppCompatTextView>(R.id.tv_selection)!!.setOnClickListener{
                        Track.event(
                            Event.FeedClickConsensus,
                            mapOf(
                                Property.propertyValue to (game.league?.shortName ?: ""),
                                Property.gameState to game.gameEventState
                            )
                        )
                        StoreActivity.open(it.context, StoreTab.Onside)
                    }
                }
            }
        } else {
            this.visibility = View.GONE
        }
    }

    /**
     * A positive topPickers, for example 4, gives the unlock string formatted with
     * getConsensusPickers. At 0 it gives the trial text or the unlock-now text, depending on
     * free-trial eligibility.
     */
    fun getConsensusButtonText(sentiment:Sentiment):String{
        return  if (sentiment.topPickers > 0) {
            resources.getString(R.string.see_all_lines_new_unlock, sentiment.getConsensusPickers)
        } else {
            if (Session.user.bestBestFreeTrialEligible) resources.getString(R.string.start_trail_text) else resources.getString(R.string.unlock_now)
        }
    }


    companion object {
        private val maxIcons: Int = 5
        /**
         * The margin is computed once for the class and shared by every card the adapter creates.
         */
        private val tableMargin = Measure.densityInt(6)
    }

}
