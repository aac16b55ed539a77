/*
 * Builds a ticket card by inflating row views into ticketLayout. It can show parlays, with one row
 * per parlay and one per leg unless summary is set; or picks, with an optional game header and one
 * row per pick; or a single live-pick row. Each update clears the earlier rows and stores the
 * shown picks or parlays and the game, emptying the other list. updateShareView then uses these
 * stored fields to decide whether the share and comment buttons appear and what they act on.
 */
package com.renvanix.ui.global.ticket

import android.app.Activity
import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.LinearLayout
import androidx.appcompat.widget.AppCompatImageView
import com.renvanix.R
import com.renvanix.extensions.inflateAndAdd
import com.renvanix.extensions.setDoubleClickListener
import com.renvanix.model.FeedItem
import com.renvanix.model.Game
import com.renvanix.model.Parlay
import com.renvanix.model.Pick
import com.renvanix.ui.feeds.DiscussionDetailActivity
import com.renvanix.ui.post.PostCommentActivity
import com.renvanix.util.AppDialog
import com.renvanix.util.ShareMgr
import com.renvanix.util.Utils

class TicketView : LinearLayout {
    constructor(context: Context) : super(context)
    constructor(context: Context, attrs: AttributeSet) : super(context, attrs)
    constructor(context: Context, attrs: AttributeSet, defStyle: Int) : super(context, attrs, defStyle)

    /**
     * Read only in updateShareView, so it must be set before an update call to affect the share
     * row.
     */
    var isForImage = false
    private var picks: List<Pick> = emptyList()
    private var parlays: List<Parlay> = emptyList()
    private var game: Game? = null

    private val ticketLayout: LinearLayout get() = findViewById<LinearLayout>(R.id.ticketLayout)!!
    private val ticketShareLayout: LinearLayout get() = findViewById<LinearLayout>(R.id.ticketShareLayout)!!
    private val ticketShare: AppCompatImageView get() = findViewById<AppCompatImageView>(R.id.ticketShare)!!
    private val ticketComment: AppCompatImageView get() = findViewById<AppCompatImageView>(R.id.ticketComment)!!

    override fun onFinishInflate() {
        super.onFinishInflate()
        // Lets child rows draw outside this view's bounds instead of being clipped.
        clipChildren = false
    }

    @JvmOverloads
    fun updateWith(parlay: Parlay, game: Game? = null, summary: Boolean = false, linkable: Boolean = true) {
        updateWithParlays(listOf(parlay), game, summary, linkable)
    }

    @JvmOverloads
    fun setParlaysFrom(game: Game, summary: Boolean = false, linkable: Boolean = true) {
        updateWithParlays(game.myPreGameParlays, game, summary, linkable)
    }

    fun updateWithParlays(parlays: List<Parlay>, game: Game? = null, summary: Boolean = false, linkable: Boolean = true) {
        // The stored copy is sorted by firstGameTime, so parlays[0] in the share handler is the
        // earliest one; the rows below are built from the parameter list in the order it was
        // passed.
        this.parlays = parlays.sortedBy { it.firstGameTime }
        picks = emptyList()
        this.game = game
        // Without this, rows from an earlier call would stay above the new ones.
        ticketLayout.removeAllViews()

        parlays.forEach { parlay ->
            LayoutInflater.from(context).inflateAndAdd<View>(R.layout.view_ticket_parlay_row, ticketLayout).apply {
                (this as TicketParlayRow).updateWith(parlay, summary, game, linkable)
            }
            // Summary mode shows only the parlay rows and skips the leg rows.
            if (!summary) {
                parlay.legs.forEach { leg ->
                    LayoutInflater.from(context).inflateAndAdd<View>(R.layout.view_ticket_parlay_leg_row, ticketLayout).apply {
                        (this as TicketParlayLegRow).updateWith(leg, game, linkable)
                    }
                }
            }
        }

        // Only the first parlay's user is checked, and a null user counts as not an app user
        // through the == true comparison.
        updateShareView(!parlays.isEmpty() && parlays.first().user?.isAppUser == true)
    }

    @JvmOverloads
    fun setPicksFrom(game: Game, showHeader: Boolean = true, linkPicks: Boolean = true) {
        updateWith(game.myPreGamePicks, game, showHeader, linkPicks)
    }

    @JvmOverloads
    fun updateWith(pick: Pick, game: Game, showHeader: Boolean = true, linkPicks: Boolean = true) {
        updateWith(listOf(pick), game, showHeader, linkPicks)
    }

    @JvmOverloads
    fun updateWith(picks: List<Pick>, game: Game, showHeader: Boolean = true, linkPicks: Boolean = true) {
        // The parlays list is emptied here so the share handler, which checks parlays first, acts
        // on these picks.
        this.picks = picks
        parlays = emptyList()
        this.game = game
        ticketLayout.removeAllViews()

        if (showHeader) LayoutInflater.from(context).inflateAndAdd<View>(R.layout.view_ticket_game_row, ticketLayout).apply {
            (this as TicketGameRow).updateWith(game)
        }

        picks.forEach { pick ->
            LayoutInflater.from(context).inflateAndAdd<View>(R.layout.view_ticket_pick_row, ticketLayout).apply {
                (this as TicketPickRow).updateWith(pick, game, linkPicks)
            }
        }
        // As with parlays, the share row depends on the first pick's user alone.
        updateShareView(!picks.isEmpty() && picks.first().user.isAppUser)
    }

    fun updateWithLivePicks(game: Game) {
        this.game = game
        ticketLayout.removeAllViews()

        LayoutInflater.from(context).inflateAndAdd<View>(R.layout.view_live_ticket_pick_row,
                ticketLayout).apply { (this as TicketLivePickRow).updateWith(game) }

        // The live row never offers sharing, whatever the stored picks or parlays hold.
        ticketShareLayout.visibility = View.GONE
    }

    private fun updateShareView(isAppUser: Boolean) {
        // sharing is only offered to app users, outside of image rendering and the post screen
        if (isAppUser && !isForImage && parlays.size <= 1 && context !is PostCommentActivity) {
            ticketShare.setDoubleClickListener(View.OnClickListener {
                // Because each update empties the other list, at most one of the two lists is
                // non-empty. A null result, or a context that is not an Activity, makes the tap do
                // nothing.
                val shareComment = when {
                    parlays.isNotEmpty() -> ShareMgr.shareParlay(parlays[0], game, context)
                    picks.isNotEmpty() -> ShareMgr.sharePicks(picks, context)
                    else -> null
                }
                if (shareComment != null) (context as? Activity)?.let {
                    // The wait dialog is shown before the share intent starts. Its dismissal is
                    // posted through Utils.runOnUiThread with 3000 as the last argument, not tied
                    // to when the share finishes.
                    AppDialog.showWait(it)
                    it.startActivity(shareComment)
                    Utils.runOnUiThread(it, Runnable { AppDialog.dismiss() }, 3000)
                }
            })

            // For example, three picks outside the discussion screen show the comment button. A
            // single pick, any parlay view (whose picks list is empty), or the discussion screen
            // itself hides it.
            if (picks.size > 1 && context !is DiscussionDetailActivity) {
                ticketComment.visibility = View.VISIBLE
                ticketComment.setOnClickListener {
                    // The discussion is opened for all shown picks, using a mutable copy of the
                    // stored list.
                    DiscussionDetailActivity.open(FeedItem(picks.toMutableList()), context)
                }
            } else ticketComment.visibility = View.GONE

            ticketShareLayout.visibility = View.VISIBLE
        } else ticketShareLayout.visibility = View.GONE
    }
}
