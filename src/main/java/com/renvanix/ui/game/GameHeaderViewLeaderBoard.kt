/*
 * Shows the lower part of a game header: a leaderboard list, a pick prompt and a live-pool banner.
 * update first sets the banner, then copies the UI model's entries into items and refreshes the
 * RecyclerView, whose adapter reads that same list. The list's layout manager, divider and adapter
 * are wired once in onFinishInflate, so update must run after inflation or the forced !! lookups
 * fail. Every button sends its action to the GameHeaderDelegate passed to update. The one
 * exception is tapping a leaderboard row, which opens the player's profile directly.
 */
package com.renvanix.ui.game

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.RelativeLayout
import androidx.appcompat.widget.AppCompatTextView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.renvanix.R
import com.renvanix.api.response.LeaderBoardItem
import com.renvanix.extensions.decimalOptional
import com.renvanix.model.Game
import com.renvanix.ui.game.uimodel.GameHeaderUIModel
import com.renvanix.ui.global.decorators.BottomBorderDecoration
import com.renvanix.ui.global.info.InfoTab
import com.renvanix.ui.profile.ProfileActivity
import com.renvanix.ui.toppickers.leaderboard.LeaderBoardItemView
import com.renvanix.util.ParlayManager
import timber.log.Timber

class GameHeaderViewLeaderBoard : LinearLayout {
    constructor(context: Context?) : super(context)
    constructor(context: Context?, attrs: AttributeSet?) : super(context, attrs)
    constructor(context: Context?, attrs: AttributeSet?, defStyle: Int) : super(
        context, attrs, defStyle
    )


    /**
     * The list is set up once here; update later only swaps items and calls notifyDataSetChanged
     * on this adapter.
     */
    override fun onFinishInflate() {
        super.onFinishInflate()
        findViewById<RecyclerView>(R.id.list_leader_board)!!.layoutManager =
            LinearLayoutManager(context)

        findViewById<RecyclerView>(R.id.list_leader_board)!!
            .addItemDecoration(BottomBorderDecoration())
        findViewById<RecyclerView>(R.id.list_leader_board)!!.adapter = ListAdapter()

    }

    /**
     * Shared by update, which replaces it, and ListAdapter, which reads it by position; it starts
     * empty so the list shows no rows before the first update.
     */
    private var items = listOf<LeaderBoardItem>()

    /**
     * Runs setupLivePool first; both it and the leaderboard block read hasLeaderBoard, so a game
     * with a leaderboard shows the list and never the live-pool banner.
     */
    fun update(game: Game, gameHeaderUIModel: GameHeaderUIModel?, delegate: GameHeaderView.GameHeaderDelegate) {
        var isGameLeaderBoard: Boolean = false
        Timber.d("gameLeaderBoard ${items.size}");
        setupLivePool(game, gameHeaderUIModel, delegate)
        // With a model, the leaderboard section is VISIBLE only when hasLeaderBoard is true and
        // GONE otherwise, while the entries and title are copied even when the section is hidden.
        gameHeaderUIModel?.let {
            findViewById<LinearLayout>(R.id.layout_leaderboard)!!.visibility =
                it.takeIf { it.hasLeaderBoard }?.let { View.VISIBLE } ?: View.GONE
            items =it.entries
            findViewById<AppCompatTextView>(R.id.labelView)!!.text =
                it.headerTitle


            // The prize is converted to a float and the label is shown only above zero; for
            // example 25 makes it visible with the formatted amount, while 0 or a missing prize
            // leaves the label untouched.
            it.poolPrize?.let {
                if (it.toFloat() > 0) {
                    findViewById<AppCompatTextView>(R.id.prizePool)!!.visibility = View.VISIBLE
                    findViewById<AppCompatTextView>(R.id.prizePool)!!.text =
                        resources.getString(R.string.prize_pool, it.toFloat().decimalOptional)
                }
            }
            isGameLeaderBoard = true
        }
        // Reached only when gameHeaderUIModel is null, so a missing model hides the leaderboard
        // section too.
        if (!isGameLeaderBoard) {
            findViewById<LinearLayout>(R.id.layout_leaderboard)!!.visibility =
                View.GONE
        }

        // Needed after items was replaced, since the adapter holds no copy and would keep showing
        // the old row count.
        findViewById<RecyclerView?>(R.id.list_leader_board)?.adapter?.notifyDataSetChanged()

        // The pick prompt is shown only while picking is active and the user has no picks, and is
        // hidden otherwise. The button reads add-to-parlay while a parlay is in progress.
        if (game.isPickingActive && !game.hasPicks) {

            findViewById<RelativeLayout>(R.id.layout_user_make_pick)!!.visibility =
                View.VISIBLE

            findViewById<AppCompatTextView?>(R.id.button_pick)?.setText(
                if (ParlayManager.hasParlay) R.string.addtoparlay_btn else R.string.makepick_btn
            )

        } else {
            findViewById<RelativeLayout>(R.id.layout_user_make_pick)!!.visibility =
                View.GONE
        }
        // Set on every update, so the listener replaces the previous one and always calls the
        // latest delegate, even while the prompt is hidden.
        findViewById<AppCompatTextView>(R.id.button_pick)!!.setOnClickListener {
            delegate.onPick()
        }


    }

    /**
     * An inner class, so it reads the outer view's current items and context.
     */
    inner class ListAdapter : RecyclerView.Adapter<RecyclerView.ViewHolder?>() {
        override fun onCreateViewHolder(
            parent: ViewGroup,
            viewType: Int
        ): RecyclerView.ViewHolder {
            val view =
                LayoutInflater.from(context).inflate(R.layout.view_leaderboard_item, parent, false)

            return object : RecyclerView.ViewHolder(view) {};
        }

        /**
         * Rows are bound only when the inflated item root is a LeaderBoardItemView; tapping a row
         * opens the profile only if that entry has a user.
         */
        override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
            (holder.itemView as? LeaderBoardItemView)?.update(items[position], true)
            (holder.itemView as? LeaderBoardItemView)?.setOnClickListener {
                items[position].user?.let { profileUser ->
                    ProfileActivity.open(it.context, profileUser)
                }
            }
        }

        override fun getItemCount(): Int {
            return items.count()
        }
    }

    /**
     * With no UI model, isLeaderBoard falls back to false, so a live-pool game that is not
     * complete still shows the banner.
     */
    private fun setupLivePool(game: Game, gameHeaderUIModel: GameHeaderUIModel?, delegate: GameHeaderView.GameHeaderDelegate) {
        val isLeaderBoard = gameHeaderUIModel?.hasLeaderBoard ?: false
        Timber.d("isLivePool ${game.livePool}  ${game.id} ${isLeaderBoard}")
        // The live-pool banner only appears for unfinished live-pool games without a leaderboard.
        // It is set back to GONE otherwise.
        if (game.isLivePool && !isLeaderBoard  && !game.isComplete) {
            findViewById<View>(R.id.layout_live_pool_header)!!.visibility = View.VISIBLE
            val livePool = game.livePool
            // Subscribed pools get the pre-game text, a title built from livePool.value, a
            // blue-bordered learn-more button and an info action, and the pre-points label is
            // hidden.
            if (livePool != null && livePool.isSubscribed) {
                findViewById<AppCompatTextView>(R.id.tv_pool_pre_points)!!.visibility =
                    View.GONE
                findViewById<AppCompatTextView>(R.id.tv_pool_message)!!.text =
                    resources.getString(R.string.pool_header_pre_game_text)
                findViewById<AppCompatTextView>(R.id.tv_pool_header)!!.text =
                    resources.getString(
                        R.string.pool_header_pre_game_title,
                        livePool.value
                    )
                findViewById<AppCompatTextView>(R.id.bt_enter_live_pool)!!.setBackgroundResource(
                    R.drawable.blue_border
                )
                findViewById<AppCompatTextView>(R.id.bt_enter_live_pool)!!.setTextColor(
                    ContextCompat.getColor(
                        context,
                        R.color.text_button_blueborder
                    )
                )
                findViewById<AppCompatTextView>(R.id.bt_enter_live_pool)!!.text =
                    resources.getString(R.string.learn_more)

                findViewById<AppCompatTextView>(R.id.bt_enter_live_pool)!!.setOnClickListener {
                    delegate.onInfo(InfoTab.LivePool)
                }

            } else {
                // For a missing or unsubscribed pool only the click action is set here; the
                // button's text and style stay as the layout or an earlier update left them.
                findViewById<AppCompatTextView>(R.id.bt_enter_live_pool)!!.setOnClickListener {
                    delegate.openLivePool(game)
                }

            }
        } else {
            findViewById<View>(R.id.layout_live_pool_header)!!.visibility = View.GONE
        }
    }
}
