package com.renvanix.ui.onsidePlus

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.LinearSmoothScroller
import androidx.recyclerview.widget.RecyclerView

import com.renvanix.R
import com.renvanix.model.BestBet
import com.renvanix.model.BestBetLine
import com.renvanix.model.betting.LineType
import com.renvanix.ui.activities.BaseToolbarActivity
import com.renvanix.ui.global.BaseFragment
import com.renvanix.ui.global.DropDownAdapter
import com.renvanix.ui.global.decorators.BottomBorderDecoration
import com.renvanix.util.AppConfig
import com.renvanix.util.Snack
import com.renvanix.viewmodel.BestBetViewModel
import com.renvanix.api.ApiClient
import com.renvanix.api.ApiScope
import com.squareup.picasso.Picasso

import kotlinx.android.synthetic.main.fragment_best_bet_sentiment_detail.view.*
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * Shows a list of sentiment lines for one best bet, with header titles and logos set by the bet's
 * line type, and refreshes the bet through the activity's BestBetViewModel.
 */
class BestBetSentimentDetailFragment : BaseFragment() {

    /**
     * Set only through newInstance. It is replaced by updateViews after each refresh, and row
     * binding reads its betLines.
     */
    private lateinit var bet: BestBet
    private lateinit var betType: BestBetType
    override fun getLayoutResourceId(): Int = R.layout.fragment_best_bet_sentiment_detail

    /**
     * Built in onViewCreated and reused by ListAdapter.scrollIntoView for each expand scroll.
     */
    private lateinit var smoothScroller: LinearSmoothScroller
    private lateinit var model: BestBetViewModel


    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // On restore, the method returns before model is assigned. onResume checks for that and
        // skips the refresh.
        if (isAppRestoring()) {
            return
        }

        // Scoped to the activity, so the fragment observes the same BestBetViewModel instance that
        // the activity and its other fragments get.
        model = ViewModelProvider(requireActivity()).get(BestBetViewModel::class.java)

        // Over/under lines have no teams on either side, so logos are hidden and the columns are
        // titled Under and Over. Every other line type shows away on the left and home on the
        // right.
        when (bet.lineType) {
            LineType.OverUnder -> {
                requireView().awayLogoView.visibility = View.GONE
                requireView().homeLogoView.visibility = View.GONE

                requireView().leftTitleView.text = "Under"
                requireView().rightTitleView.text = "Over"
            }
            else -> {
                // Logos load only when AppConfig allows them for the game's league. Otherwise both
                // image views are removed from the layout.
                if (AppConfig.showLogos(bet.game.leagueId)) {
                    Picasso.get().load(bet.game.awayTeam.logoUrl).into(requireView().awayLogoView)
                    Picasso.get().load(bet.game.homeTeam.logoUrl).into(requireView().homeLogoView)
                } else {
                    requireView().awayLogoView.visibility = View.GONE
                    requireView().homeLogoView.visibility = View.GONE
                }

                requireView().leftTitleView.text = bet.game.awayTeam.displayName
                requireView().rightTitleView.text = bet.game.homeTeam.displayName
            }
        }

        requireView().sentimentList.apply {
            layoutManager = LinearLayoutManager(context)
            addItemDecoration(BottomBorderDecoration())
            adapter = ListAdapter()
        }

        // SNAP_TO_START makes a smooth scroll stop with the target row at the top of the list, not
        // just barely visible.
        smoothScroller = object : LinearSmoothScroller(this.context) {
            override fun getVerticalSnapPreference(): Int {
                return LinearSmoothScroller.SNAP_TO_START
            }
        }

        (requireView().sentimentList.adapter as? ListAdapter)?.setItems(bet.betLines)

        // The toolbar spinner is hidden on every result. A success rebinds the list. A failure
        // shows its message only when the exception has one.
        model.bestBet.observe(viewLifecycleOwner) { result ->
            (activity as? BaseToolbarActivity)?.toolbar?.hideRefreshing()
            result.getOrNull()?.let {
                updateViews(it)
            } ?: result.exceptionOrNull()?.message?.let {
                Snack.showError(it)
            }
        }
    }

    /**
     * Refreshes on every resume, including the first, so the list is reloaded after returning from
     * another screen. Nothing is refreshed when the view setup was skipped on restore.
     */
    override fun onResume() {
        super.onResume()
        // model is still uninitialized when onViewCreated returned early.
        if (!::model.isInitialized) {
            return
        }
        (activity as? BaseToolbarActivity)?.toolbar?.showRefreshing()
        model.refreshBestBet(bet.id)
    }

    /**
     * This takes the new bet as a parameter and stores it, so onBindViewHolder uses its lines for
     * previous timestamps.
     */
    private fun updateViews(bet: BestBet) {
        // Stores the refreshed bet first, so the rebinding below computes previous timestamps from
        // the new lines.
        this.bet = bet
        (requireView().sentimentList.adapter as? ListAdapter)?.setItems(bet.betLines)

        requireView().sentimentList.adapter?.notifyDataSetChanged()
    }

    /**
     * Loads the bet directly from ApiClient on apiScope and switches to ApiScope.main to update
     * the toolbar and store the result.
     */
    private fun fetchBet() {
        (activity as? BaseToolbarActivity)?.toolbar?.showRefreshing()

        apiScope.launch {
            val response = ApiClient.bestBet(bet.id)

            withContext(ApiScope.main) {
                (activity as? BaseToolbarActivity)?.toolbar?.hideRefreshing()
                response.body()?.let {
                    bet = it
                } ?: run {
                    // The error is shown only while the fragment is visible.
                    if (isVisible) {
                        Snack.showError("There was an issue loading lines for this Best Bet")
                    }
                }
            }
        }
    }

    /**
     * Rows come from DropDownAdapter, where each bet line can expand a detail row. Only lines with
     * a non-empty pickers list can be toggled.
     */
    inner class ListAdapter : DropDownAdapter<BestBetLine>() {
        override fun scrollIntoView(detailPosition: Int) {
            // Targets the position one above the detail row. For example, a detail row at 5
            // scrolls position 4 to the top.
            smoothScroller.targetPosition = detailPosition - 1
            requireView().sentimentList.layoutManager?.startSmoothScroll(smoothScroller)
        }

        /**
         * Help items map to 2, detail rows to 1 and line rows to 0.
         */
        override fun getItemViewType(section: Int): Int {
            return when {
                items[section] is PullDownHelpItem -> 2
                detailItemAt(section) != null -> 1
                else -> 0
            }
        }

        /**
         * Only view type 1 inflates the detail layout. Types 0 and 2 both use the line layout.
         */
        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
            val layoutResource = when (viewType) {
                1 -> R.layout.view_best_bet_sentiment_line_detail
                else -> R.layout.view_best_bet_sentiment_line
            }

            return object : RecyclerView.ViewHolder(LayoutInflater.from(parent.context).inflate(layoutResource, parent, false)) {}
        }

        /**
         * A position may resolve to a line item or a detail item. Each branch applies only when
         * its lookup is non-null.
         */
        override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
            listItemAt(position)?.also { item ->
                val previousIndex = bet.betLines.indexOf(item.obj) - 1
                // The previous time comes from the line before this one in bet.betLines. For a
                // line at index 2, it is betLines[1].created. A line at index 0, or one not found
                // (indexOf gives -1, so -2), gets null.
                val previous = when {
                    previousIndex < 0 -> null
                    else -> bet.betLines[previousIndex].created
                }

                (holder.itemView as BestBetSentimentLineRow).update(item.obj, previous, betType, itemExpanded(item.obj))

                // Replaced on each bind, so the listener always captures the item currently bound
                // to this holder.
                holder.itemView.setOnClickListener {
                    if (item.obj.pickers?.isNotEmpty() == true) {
                        toggleDetails(item)
                    }
                }
            }

            detailItemAt(position)?.also { item ->
                (holder.itemView as BestBetSentimentLineDetail).update(item.obj)
            }
        }
    }

    inner class PullDownHelpItem : DropDownAdapter.Item

    companion object {

        /**
         * Assigns the lateinit fields directly on the new instance. Both must be set before the
         * view is created, because onViewCreated and row binding read them.
         */
        fun newInstance(bet: BestBet, betType: BestBetType): BestBetSentimentDetailFragment {
            return BestBetSentimentDetailFragment().apply {
                this.bet = bet
                this.betType = betType
            }
        }
    }
}
