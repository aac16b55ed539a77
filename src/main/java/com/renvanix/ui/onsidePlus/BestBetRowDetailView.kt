/*
 * A two-page horizontal pager shows either a sentiment table or a top-pickers ROI table for one
 * best bet, with a HorizontalToggle tied to the pager for switching pages. After inflation,
 * onFinishInflate wires up the pager, the snap helper, the toggle and the make-pick button. update
 * then stores the bet, its type and the view model, and refreshes the pages and the action
 * buttons. The adapter and the click listeners read these stored fields when they run, so update
 * must be called before the pages bind or any button is tapped.
 */
package com.renvanix.ui.onsidePlus

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.FrameLayout
import androidx.appcompat.widget.AppCompatTextView
import androidx.core.view.isVisible
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.PagerSnapHelper
import androidx.recyclerview.widget.RecyclerView
import com.renvanix.R
import com.renvanix.model.BestBet
import com.renvanix.model.Session
import com.renvanix.ui.global.HorizontalToggle
import com.renvanix.ui.picks.PickActivity
import com.renvanix.viewmodel.BestBetViewModel

class BestBetRowDetailView : FrameLayout {
    constructor (context: Context) : super(context)
    constructor (context: Context, attrs: AttributeSet) : super(context, attrs)
    constructor (context: Context, attrs: AttributeSet, defStyle: Int) : super(context, attrs, defStyle)

    /**
     * These lateinit fields are set only by update; if a page binds or a button is tapped first,
     * reading them throws.
     */
    private lateinit var bet: BestBet
    private lateinit var type: BestBetType
    private lateinit var model: BestBetViewModel

    private val toggle by lazy { findViewById<HorizontalToggle>(R.id.toggleView)!! }
    /**
     * This is re-read from Session on every access, so a subscription change takes effect on the
     * next click without a new update call.
     */
    private val unlocked get() = Session.user.hasBestBetsSubscription

    inner class PagerAdapter : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
        /**
         * The pager always has exactly two pages: position 0 is sentiment and position 1 is ROI.
         */
        override fun getItemCount() = 2

        /**
         * The position is used as the view type, so the two page layouts never share a holder.
         */
        override fun getItemViewType(position: Int) = position

        // Each page has its own view type, so each position inflates its own table layout.
        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
            val resource = if (viewType == 0) {
                R.layout.view_onside_plus_sentiment_table
            } else {
                R.layout.view_onside_plus_roi_table
            }
            val inflate = LayoutInflater.from(this@BestBetRowDetailView.context)
            return object : RecyclerView.ViewHolder(inflate.inflate(resource, parent, false)) {}
        }

        override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
            if (position == 0) {
                (holder.itemView as OnsidePlusSentimentTable).update(bet, type)
            } else {
                (holder.itemView as OnsidePlusROITable).update(bet.game.league, model.overallPerformances)
            }
        }
    }

    override fun onFinishInflate() {
        super.onFinishInflate()

        val pager = findViewById<RecyclerView>(R.id.pager)!!
        pager.layoutManager = LinearLayoutManager(context, RecyclerView.HORIZONTAL, false)
        pager.adapter = PagerAdapter()

        // Disable view recycling for the pages
        pager.recycledViewPool.setMaxRecycledViews(0, 0)
        // The snap helper makes a swipe settle on a whole page, which lets the toggle map the
        // pager's position to one of its two labels.
        PagerSnapHelper().attachToRecyclerView(pager)
        toggle.setupWith(pager)
        toggle.labels = listOf("Sentiment", "Top Pickers ROI")

        findViewById<AppCompatTextView>(R.id.buttonMakePick)!!.setOnClickListener { v ->
            if (unlocked) {
                // For a subscriber with no pick yet for this game, a matching entry from
                // getGameListPicks opens the pick screen with that pick. In every other case,
                // including no match, control falls through to opening by game.
                val alreadyMadePick = model.allPicks.firstOrNull { it.game.id == bet.game.id }
                if (alreadyMadePick == null) {
                    model.getGameListPicks().firstOrNull { it.game.id == bet.game.id }?.let { pick ->
                        PickActivity.open(v.context, pick)
                        return@setOnClickListener
                    }
                }
            }
            PickActivity.open(v.context, bet.game)
        }
    }

    fun update(bet: BestBet, type: BestBetType, model: BestBetViewModel) {
        this.bet = bet
        this.type = type
        this.model = model
        updateViews()
    }

    private fun updateViews() {
        // Picks can only be made on upcoming bets, so the button is hidden for every other type.
        findViewById<AppCompatTextView>(R.id.buttonMakePick)!!.isVisible = type == BestBetType.ComingUp

        // Both pages are rebound so they show the newly stored bet, type and model.
        findViewById<RecyclerView>(R.id.pager)!!.adapter?.notifyDataSetChanged()

        findViewById<AppCompatTextView>(R.id.buttonOdds)!!.setOnClickListener {
            BestBetDetailActivity.open(BestBetDetailActivity.Tab.Analysis, bet, type, it.context)
        }
        findViewById<AppCompatTextView>(R.id.buttonSentiment)!!.setOnClickListener {
            BestBetDetailActivity.open(BestBetDetailActivity.Tab.Sentiment, bet, type, it.context)
        }
    }
}
