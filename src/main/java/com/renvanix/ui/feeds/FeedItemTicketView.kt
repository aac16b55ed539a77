/*
 * Shows a feed entry as a header plus a ticket. update(FeedItem) hands the item to the header,
 * then feeds the TicketView from parlay, pick and picksForGame in that order; each non-null one
 * calls updateWith, so if several are set the last one wins. update(List<Pick>) wraps the picks in
 * a FeedItem for the header and shows them against the first pick's game.
 */
package com.renvanix.ui.feeds

import android.content.Context
import android.util.AttributeSet
import com.renvanix.R
import com.renvanix.model.FeedItem
import com.renvanix.model.Pick
import com.renvanix.ui.global.ticket.TicketView

class FeedItemTicketView:  AbstractFeedItemView {

    constructor(context: Context) : super(context)
    constructor(context: Context, attrs: AttributeSet) : super(context, attrs)
    constructor(context: Context, attrs: AttributeSet, defStyleAttr: Int) : super(context, attrs, defStyleAttr)

    /**
     * The apply block is empty, so this just returns the header child.
     */
    override val feedHeaderView : FeedItemHeaderView
        get() = this.findViewById<FeedItemHeaderView>(R.id.headerView)!!.apply {  }

    override fun update(item: FeedItem) {
        this.findViewById<FeedItemHeaderView>(R.id.headerView)!!.update(item)

        item.parlay?.let {
            this.findViewById<TicketView>(R.id.ticketView)!!.updateWith(
                parlay= it
            )
        }

        item.pick?.let {
            this.findViewById<TicketView>(R.id.ticketView)!!.updateWith(
                    pick= it,
                    game = it.game
            )
        }

        item.picksForGame?.let {

            this.findViewById<TicketView>(R.id.ticketView)!!.updateWith(
                    picks = it,
                    game = item.game ?: it.first().game
            )
        }

    }

    fun update(picks: List<Pick>) {
        // An empty list leaves both the header and the ticket unchanged.
        if(!picks.isEmpty()) {
            // Built so the header can reuse update(FeedItem) for a bare list of picks.
            val feedPickItem = FeedItem(picks.toMutableList(), picks[0].game, null)
            this.findViewById<FeedItemHeaderView>(R.id.headerView)!!.update(feedPickItem)

            this.findViewById<TicketView>(R.id.ticketView)!!.updateWith(
                    picks = picks,
                    game = picks[0].game
            )

        }

    }

}
