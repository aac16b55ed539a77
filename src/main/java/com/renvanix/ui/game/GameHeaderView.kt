/*
 * Renders a game's header: cached child views are looked up once after inflation, and updateGame
 * then fills them from a Game and an optional GameHeaderUIModel. The score or odds table is set
 * here, the leaderboard, pick prompt and live-pool banner are passed on to
 * GameHeaderViewLeaderBoard, and the status ticker is set here. User actions go back to the host
 * through GameHeaderDelegate. updateGame must come after inflation, because before onFinishInflate
 * every cached reference is still null and each update step is skipped.
 */
package com.renvanix.ui.game

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import com.renvanix.R
import com.renvanix.global.GameTab
import com.renvanix.model.Game
import com.renvanix.ui.game.uimodel.GameHeaderUIModel
import com.renvanix.ui.global.info.InfoTab
import com.renvanix.ui.global.ticket.TicketView
import com.renvanix.ui.league.gamelist.GameDetailsTable
import com.renvanix.ui.league.gamelist.TableType

class GameHeaderView : FrameLayout {
    constructor(context: Context) : super(context)
    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs)
    constructor(context: Context, attrs: AttributeSet?, defStyle: Int) : super(
        context,
        attrs,
        defStyle
    )

    /**
     * Filled in onFinishInflate; each stays null if the layout has no view with that id, and the
     * safe calls in updateGame then skip that part.
     */
    private var detailsTable: GameDetailsTable? = null
    private var gameHeaderViewLeaderBoard: GameHeaderViewLeaderBoard? = null
    private var statusView: TextView? = null
    private var pickStarCorner: ImageView? = null
    private var pickTicketView: TicketView? = null
    private var parlayTicketView: TicketView? = null
    private var liveTicketView: TicketView? = null

    override fun onFinishInflate() {
        super.onFinishInflate()

        detailsTable = findViewById(R.id.details_table)
        gameHeaderViewLeaderBoard = findViewById(R.id.game_header_view_leader_board)
        statusView = findViewById(R.id.status)
        pickStarCorner = findViewById(R.id.pickstarCorner)
        pickTicketView = findViewById(R.id.pickStarTicketView)
        parlayTicketView = findViewById(R.id.parlayTicketView)
        liveTicketView = findViewById(R.id.liveTicketView)

    }

    /**
     * Callbacks the host implements; the leaderboard passed this delegate calls onPick from the
     * pick button, onInfo from the subscribed live-pool button and openLivePool from the
     * unsubscribed one.
     */
    interface GameHeaderDelegate {
        fun onMoveToTab(tab: GameTab)
        fun onPick()
        fun onPost()
        fun hide()
        fun show()
        fun onInfo(tab: InfoTab)
        fun openLivePool(game: Game)
    }

    /**
     * Soccer is checked before fighting, so a game flagged as both gets a soccer table. For
     * example, a soccer game in progress gets ScoreLines, and a not yet started one gets
     * LinesFull. A fight always gets Odds, and any other game gets ScoreOdds once in progress or
     * complete, else Odds.
     */
    fun updateGame(game: Game, delegate: GameHeaderDelegate, gameHeaderUIModel : GameHeaderUIModel?) {
        if (game.isSoccer) {
            detailsTable?.initialize(game, if (game.isInProgressOrComplete) TableType.ScoreLines else TableType.LinesFull,)
        } else if (game.isFighting) {
            detailsTable?.initialize(game, TableType.Odds)
        } else {
            detailsTable?.initialize(
                game,
                if (game.isInProgressOrComplete) TableType.ScoreOdds else TableType.Odds
            )
        }
        gameHeaderViewLeaderBoard?.update(game,gameHeaderUIModel, delegate)


        statusView?.text = game.getGameStatusTickerFormatted(true)

        // Set on every update, so the header shows once data is bound whatever visibility it had
        // before.
        visibility = View.VISIBLE
    }
}
