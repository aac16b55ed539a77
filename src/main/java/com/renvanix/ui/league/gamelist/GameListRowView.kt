/*
 * Renders one row of a game list: away team on top, home team below, with scores or pre-game
 * lines, a status ticker, pick and comment counts, sport-specific widgets and a live-pool panel.
 * onFinishInflate attaches tap and long-press handlers that read the game, team and listener
 * fields only when tapped, so initialize must run before any tap. initialize fills every subview
 * from a Game and a BestBetViewModel, and sets or clears each piece it touches so nothing carries
 * over from an earlier game. The view registers with the default EventBus while attached. The
 * bounds property sizes the icons that setDrawables places beside team names.
 */
package com.renvanix.ui.league.gamelist

import android.content.Context
import android.graphics.Typeface
import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.Drawable
import android.text.Spannable
import android.text.SpannableString
import android.text.SpannableStringBuilder
import android.text.TextUtils
import android.text.style.ImageSpan
import android.util.AttributeSet
import android.util.Size
import android.view.View
import android.view.ViewStub
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.core.content.ContextCompat

import com.renvanix.R
import com.renvanix.analytics.Event
import com.renvanix.analytics.Property
import com.renvanix.analytics.Track
import com.renvanix.events.FollowingEvent
import com.renvanix.extensions.addLogoFor
import com.renvanix.extensions.decimalOptional
import com.renvanix.extensions.winLossColor
import com.renvanix.extensions.spanColor
import com.renvanix.extensions.spanFont
import com.renvanix.extensions.spanSize
import com.renvanix.extensions.spanStyle
import com.renvanix.global.GameTab
import com.renvanix.model.Game
import com.renvanix.model.Team
import com.renvanix.model.betting.LineScope
import com.renvanix.model.betting.LineType
import com.renvanix.model.game.GameStateFootball
import com.renvanix.model.game.GameStateSoccer
import com.renvanix.model.game.GameStatus
import com.renvanix.ui.activities.BaseTabBarActivity
import com.renvanix.ui.game.GameActivity
import com.renvanix.ui.global.BaseballDiamondView
import com.renvanix.ui.global.FollowIcon
import com.renvanix.ui.global.FootballGridView
import com.renvanix.ui.global.PickScoreCornerView
import com.renvanix.ui.global.TabBarItem
import com.renvanix.ui.team.TeamActivity
import com.renvanix.util.AppConfig
import com.renvanix.util.Measure
import com.renvanix.util.Utils
import com.renvanix.viewmodel.BestBetViewModel

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class GameListRowView : RelativeLayout {

    

    /**
     * Set only by initialize. The handlers from onFinishInflate read these fields when tapped, so
     * a tap before initialize throws UninitializedPropertyAccessException.
     */
    private lateinit var game : Game
    private lateinit var topTeam: Team
    private lateinit var bottomTeam: Team

    /**
     * Null until an in-progress baseball or football game first needs it. The view is then
     * inflated once from its ViewStub, kept, and only shown or hidden afterwards.
     */
    private var baseballLayout: BaseballDiamondView? = null
    private var footballLayout: FootballGridView? = null

    private lateinit var listener: ToggleDetailsListener

    /**
     * Callbacks to the row's owner: toggleDetails fires on a tap on either team name, and
     * openLivePool fires from the live-pool join button.
     */
    interface ToggleDetailsListener{
        fun toggleDetails(game: Game)
        fun openLivePool(game: Game)
    }

    constructor(context: Context) : super(context) {
    }

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs) {
    }


    constructor(context: Context, attrs: AttributeSet, defStyle: Int) : super(context, attrs, defStyle) {

    }


    /**
     * Handlers are attached once, after inflation. They read the fields at tap time rather than
     * copying values, so they always act on the game and teams from the latest initialize call.
     */
    override fun onFinishInflate() {
        super.onFinishInflate()


        // A tap on the pick/comment counter opens the game's Feed tab.
        findViewById<AppCompatTextView>(R.id.socialButtonView)!!.setOnClickListener {
            GameActivity.open(game, GameTab.Feed, context)
        }
        //listener for open/close details
        findViewById<AppCompatTextView>(R.id.bottomTeamView)!!.setOnClickListener {
            listener.toggleDetails(game)
        }
        findViewById<AppCompatTextView>(R.id.topTeamView)!!.setOnClickListener {
            listener.toggleDetails(game)
        }
        // Returning true consumes the long press, so the icon does not also get a normal click
        // when the finger lifts.
        findViewById<FollowIcon>(R.id.followIcon)!!.setOnLongClickListener{
            GameNotificationActivity.open(game, context)
            Track.event(Event.FollowGameTapHold)
            true
        }

        //long click listeners to go to team screen
        val bottomTeamTextView = findViewById<AppCompatTextView>(R.id.bottomTeamView)!!
        // Each team name has a tap (toggle details, set above) and a long press (team screen).
        // Returning true stops the tap from also firing after a long press.
        bottomTeamTextView.setOnLongClickListener(object : View.OnLongClickListener {
            override fun onLongClick(v: View): Boolean {
                TeamActivity.open(bottomTeam, v.context)

                return true
            }
        })

        val topTeamTextView = findViewById<AppCompatTextView>(R.id.topTeamView)!!
        topTeamTextView.setOnLongClickListener(object : View.OnLongClickListener {
            override fun onLongClick(v: View): Boolean {
                TeamActivity.open(topTeam, v.context)

                return true
            }
        })

    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        // Registers here and unregisters in onDetachedFromWindow, so the subscription matches the
        // time the view is attached. EventBus throws if an already registered subscriber registers
        // again, so these two calls must stay balanced.
        EventBus.getDefault().register(this)

    }

    override fun onDetachedFromWindow() {
        EventBus.getDefault().unregister(this)
        super.onDetachedFromWindow()

    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onFollowingEvent(event: FollowingEvent) {
        if (event.followable == game){
            event.isFollowing
        }
    }



    /**
     * Assigns game and listener first because the helpers called later (setTeamLabel,
     * setDrawables, bounds) read this.game. Each call either sets or hides every subview it
     * touches, so the same row can be filled again for another game.
     */
    fun initialize(game: Game, showLeague: Boolean, model: BestBetViewModel,  listener: ToggleDetailsListener) {
            this.game = game
        this.listener = listener
        //setup order
        topTeam = game.awayTeam
        bottomTeam = game.homeTeam
        val state = game.gameState
        val l = game.league
            //update follow indicator
        findViewById<FollowIcon>(R.id.followIcon)!!.initialize( game, false)

        //set the onside plus indicator
        val picks = if (model.gameListPicksObservable.value.isNullOrEmpty())
            model.allPicks.filter { it.game == game }
        else
            model.gameListPicksObservable.value?.filter { it.game == game } ?: emptyList()
        if (picks.isNotEmpty()) {
            findViewById<AppCompatImageView>(R.id.onsidePlusIndicator)!!.setOnClickListener {
                BaseTabBarActivity.openTab(TabBarItem.OnsidePlus, context)

                Track.event(Event.OnsidePlusGameCellIconClick, mapOf(
                            Property.league to game.league?.shortName.orEmpty())
                )
            }

            // Only the first pick's hasResult decides whether the whole result label is shown.
            if (picks.first().hasResult){
                if(picks.size == 1){
                    val pick = picks.first()
                    //remove anything inside parentheses, plus GM prefix
                    var label = pick.line.getTicketLabel(pick.lineSelection, false).replace("\\([^()]*\\)".toRegex(), "").trim()
                    if (label.startsWith("GM "))
                        label = label.substring(3)
                    findViewById<AppCompatTextView>(R.id.onsidePlusText)!!.setText(label)
                    // The colour comes from the pick's resultNumber. The !! throws if a pick with
                    // a result has no resultNumber.
                    findViewById<AppCompatTextView>(R.id.onsidePlusText)!!.setTextColor(ContextCompat.getColor(context, picks.first().resultNumber!!.winLossColor))

                }
                else {
                    // Display W-L
                    val (wins, losses, pushes ) = picks.fold(Triple(0, 0, 0)) { acc, pick ->
                        when {
                            pick.isWin -> Triple(acc.first + 1, acc.second, acc.third)
                            pick.isLoss -> Triple(acc.first, acc.second + 1, acc.third)
                            else -> Triple(acc.first, acc.second, acc.third + 1)
                        }
                    }
                    findViewById<AppCompatTextView>(R.id.onsidePlusText)!!.setTextColor(ContextCompat.getColor(context, wins.compareTo(losses).winLossColor))
                    findViewById<AppCompatTextView>(R.id.onsidePlusText)!!.text = if (pushes> 0) "$wins-$losses-$pushes" else "$wins-$losses"

                }

                findViewById<AppCompatTextView>(R.id.onsidePlusText)!!.visibility = View.VISIBLE
            }
            else
                findViewById<AppCompatTextView>(R.id.onsidePlusText)!!.visibility = View.GONE
        }
        else
            findViewById<AppCompatTextView>(R.id.onsidePlusText)!!.visibility = View.GONE

        // Null means no winner or loser styling. This stays the case for upcoming games, games in
        // progress and completed ties.
        var awayWon : Boolean? = null // awayWon == true
        var homeWon : Boolean? = null  // awayWon == false

                //scores
        if (game.isFighting && game.isComplete){
            //set this correct for fight by fight winner
            awayWon = game.fightWinner?.id == game.awayTeam.id
            homeWon = game.fightWinner?.id == game.homeTeam.id
            findViewById<AppCompatTextView>(R.id.topScoreView)!!.text = setWonLostDisplay(if (awayWon) game.fightResult else "", awayWon)
            findViewById<AppCompatTextView>(R.id.bottomScoreView)!!.text = setWonLostDisplay(if (homeWon) game.fightResult else "", homeWon)
        }
        else if (!game.isFighting && (game.isInProgressOrComplete)){
            //set to zero if nil
            var awayScore = game.awayScore ?: 0
            var homeScore = game.homeScore ?: 0
            if (game.isComplete) {
                if (awayScore > homeScore) {
                    awayWon = true
                    homeWon = false

                }
                else if (homeScore > awayScore) {
                    awayWon = false
                    homeWon = true
                }
            }
            findViewById<AppCompatTextView>(R.id.topScoreView)!!.text = setWonLostDisplay(awayScore.toString(), awayWon)
            findViewById<AppCompatTextView>(R.id.bottomScoreView)!!.text = setWonLostDisplay(homeScore.toString(), homeWon)
        }
        else {
            // Before the game, the top line shows the away moneyline for soccer and fighting, and
            // the over/under total for other sports. The bottom line shows the spread when
            // displaySpread is set, and the home moneyline otherwise. A missing line gives null,
            // which clears the text. With no full-game line at all, both lines are empty.
            var awayScore : String?
            var homeScore : String?
            if (game.hasLineForScope(LineScope.Full)){
                if (game.isSoccer){
                    // Moneyline for soccer
                    awayScore = game.getLineForScope(LineScope.Full, LineType.MoneyLine)?.awayOdds
                }
                else {
                    // Moneyline for fighting, total for the rest
                    if (game.isFighting){
                        awayScore = game.getLineForScope(LineScope.Full, LineType.MoneyLine)?.awayOdds
                    }
                    else {
                        awayScore = game.getLineForScope(LineScope.Full, LineType.OverUnder)?.totalDisplay
                    }
                }
                // Spread where it is displayed, moneyline otherwise
                homeScore = if (game.displaySpread)
                    game.getLineForScope(LineScope.Full, LineType.Spread)?.getHandicapFormatted(true)
                else
                    game.getLineForScope(LineScope.Full, LineType.MoneyLine)?.homeOdds
            }
            else {
                awayScore = ""
                homeScore = ""
            }


            findViewById<AppCompatTextView>(R.id.topScoreView)!!.text = awayScore
            findViewById<AppCompatTextView>(R.id.bottomScoreView)!!.text = homeScore
        }


        //set names and rankings
        setTeamLabel(topTeam, findViewById<AppCompatTextView>(R.id.topTeamView)!!, awayWon)
        setTeamLabel(bottomTeam, findViewById<AppCompatTextView>(R.id.bottomTeamView)!!, homeWon)

        //clear image decorations for scores (drawables)
        findViewById<AppCompatTextView>(R.id.topScoreView)!!.setCompoundDrawablesWithIntrinsicBounds(0,0,0,0)
        findViewById<AppCompatTextView>(R.id.bottomScoreView)!!.setCompoundDrawablesWithIntrinsicBounds(0,0,0,0)

        //red cards
        if (game.isSoccer) {
            // A red-card drawable sized for the count goes to the left of a score only when that
            // side has at least one card.
            if (state is GameStateSoccer) {
                val gameState = state as GameStateSoccer
                if (gameState.getAwayRedCards() > 0) {
                    findViewById<AppCompatTextView>(R.id.topScoreView)!!.setCompoundDrawablesWithIntrinsicBounds(Utils.getRedCardDrawable(gameState.getAwayRedCards()), 0, 0, 0)
                }
                if (gameState.getHomeRedCards() > 0) {
                    findViewById<AppCompatTextView>(R.id.bottomScoreView)!!.setCompoundDrawablesWithIntrinsicBounds(Utils.getRedCardDrawable(gameState.getHomeRedCards()), 0, 0, 0)
                }
            }
        }

        //update actual status line
        var statusString = if (game.isFighting && !game.weightClass.isBlank()) "${game.weightClass} • " else if (showLeague && l != null) "${l.displayShort} • " else ""
        statusString += game.getGameStatusTickerFormatted(true)
        findViewById<AppCompatTextView>(R.id.statusView)!!.setText(statusString)

        val soccerBall: BitmapDrawable? = null

        //##picks and picks indicator
        if (! game.hasPicksOrParlays) {
            findViewById<PickScoreCornerView>(R.id.pickStarIndicator)!!.visibility = View.GONE
        } else {
            findViewById<PickScoreCornerView>(R.id.pickStarIndicator)!!.imageFor(game.netResultsForPicksAndParlays)
        }
        //##end picks and picks indicator
        //set the live line indicator
        if (game.hasInPlayLines && game.totalActiveLines > 0 && "half-time" != game.subState) {
            findViewById<AppCompatTextView>(R.id.liveLineIndicator)!!.visibility = View.VISIBLE
            findViewById<AppCompatTextView>(R.id.liveLineIndicator)!!.setText(context.resources.getQuantityString(R.plurals.inplaylives_lbl, game.totalActiveLines , game.totalActiveLines))
        } else {
            findViewById<AppCompatTextView>(R.id.liveLineIndicator)!!.visibility = View.GONE
        }

        //set the lives for 2nd half indicator
        findViewById<AppCompatTextView>(R.id.secondHalfIndicator)!!.visibility = if ("half-time" == game.subState && game.hasActiveLineForScope(LineScope.H2)) View.VISIBLE else View.GONE

        findViewById<AppCompatTextView>(R.id.statusRightView)?.setText("")

        //set the draw odds
        if (game.status != GameStatus.InProgress && game.status != GameStatus.Halftime) {
            if (game.isSoccer && !game.isInProgressOrComplete && !TextUtils.isEmpty(game.drawOdds)) {
                findViewById<AppCompatTextView>(R.id.statusRightView)!!.setText("${context.getString(R.string.draw_lbl)}: ${game.drawOdds}")
                findViewById<AppCompatTextView>(R.id.statusRightView)!!.visibility = View.VISIBLE
            }
            else{
                findViewById<AppCompatTextView>(R.id.statusRightView)!!.visibility = View.GONE
            }
        }
        else {
            findViewById<AppCompatTextView>(R.id.statusRightView)!!.visibility = View.GONE
        }

        findViewById<AppCompatTextView>(R.id.statusRightView)!!.setCompoundDrawablesWithIntrinsicBounds(0,0,0,0)

        // Counts above 1000 become one decimal place plus "k", so 1500 becomes "1.5k" while
        // exactly 1000 stays "1000". String.format uses the default locale, so the decimal
        // separator can be a comma.
        var likeString = if (game.picks > 1000) String.format("%.1fk", game.picks.toFloat() / 1000) else String.format("%d", game.picks)
        //comments
        if (game.comments > 0){
            // With comments, the text has two lines, "comments[C]" and "picks[P]", and a 14dp top
            // padding. Without comments it is a single line with 22dp of padding, so the single
            // line sits lower in the button.
            likeString = String.format("%s[C]\n%s[P]",  if(game.comments > 1000) String.format("%.1fk", game.comments.toFloat() / 1000) else String.format("%d", game.comments), likeString )
            findViewById<AppCompatTextView>(R.id.socialButtonView)!!.setPadding(0, Measure.densityInt(14), 0, 0)
        }
        else{
            likeString = String.format("%s[P]", likeString )
            findViewById<AppCompatTextView>(R.id.socialButtonView)!!.setPadding(0, Measure.densityInt(22), 0, 0)
        }
        // Each three-character marker, "[C]" or "[P]", is covered by an ImageSpan icon. "[P]" is
        // appended on both paths, so pickIndex is never -1.
        val content = SpannableString(likeString)
        val commentIndex = likeString.indexOf("[C]")
        val pickIndex = likeString.indexOf("[P]")
        if (commentIndex != -1)
            content.setSpan(ImageSpan(context, R.drawable.comment_count), commentIndex, commentIndex + 3, Spannable.SPAN_INCLUSIVE_INCLUSIVE)
        content.setSpan(ImageSpan(context, R.drawable.pick_count), pickIndex, pickIndex + 3, Spannable.SPAN_INCLUSIVE_INCLUSIVE)
        findViewById<AppCompatTextView>(R.id.socialButtonView)!!.setText(content)


        //specific sports indicators
        //show or hide indicators and icons
        //baseball field view
        if (game.isBaseball && game.status == GameStatus.InProgress) {
            if (baseballLayout == null)
                baseballLayout = findViewById<ViewStub>(R.id.baseballDiamondStub)?.inflate() as BaseballDiamondView
            baseballLayout?.update(game, R.color.text_dark)
            baseballLayout?.setOnClickListener { GameActivity.open(game, GameTab.Plays, context) }
            baseballLayout?.visibility = VISIBLE
        }
        else
            baseballLayout?.visibility = GONE

        // The football grid is not shown at half-time. Possession comes from GameStateFootball. If
        // the state is another type, isAwayPossession is null and neither team line gets the ball.
        if (game.isFootball && game.status == GameStatus.InProgress && "half-time" != game.subState){
            if (footballLayout == null)
                footballLayout = findViewById<ViewStub>(R.id.footballGridStub)?.inflate() as FootballGridView
            footballLayout?.update(game, R.color.text_dark)
            val isAwayPossession =  (state as? GameStateFootball)?.isAwayPossession()
            // setCompoundDrawables uses the drawable's own bounds rather than its intrinsic size,
            // so the ball is sized first. For football, bounds gives 20dp by 20dp.
            val ball = ContextCompat.getDrawable(context, R.drawable.score_cell_football_icon) as BitmapDrawable
            ball.setBounds(0,0, bounds.width, bounds.height)
            //draw the ball on the team where they have possession
            footballLayout?.visibility = VISIBLE
            findViewById<AppCompatTextView>(R.id.topTeamView)!!.setDrawables(topTeam, if (isAwayPossession == true) ball else null)
            findViewById<AppCompatTextView>(R.id.bottomTeamView)!!.setDrawables(bottomTeam, if (isAwayPossession == false) ball else null)
        }
        else{
            footballLayout?.visibility = GONE
            // Outside an in-progress football game, the grid is hidden and each team line is reset
            // through setDrawables.
            findViewById<AppCompatTextView>(R.id.topTeamView)!!.setDrawables(topTeam, if (game.isSoccer) soccerBall else null)
            findViewById<AppCompatTextView>(R.id.bottomTeamView)!!.setDrawables(bottomTeam, if (game.isSoccer) soccerBall else null)
        }

        // The live-pool panel is set last. It reads the same game and uses listener for its join
        // button.
        setupLivePool(game)

    }

    /**
     * The panel shows only for live-pool games that are either not complete or that the user is
     * subscribed to. Otherwise it is hidden. Subscribed users see the "entered" button with the
     * pool value, and others see the join button, which calls listener.openLivePool.
     */
    private fun setupLivePool(game: Game) {
        if (game.isLivePool && (!game.isComplete || game.livePool?.isSubscribed == true)){

            findViewById<RelativeLayout>(R.id.layout_live_pool)!!.visibility = View.VISIBLE

            val livePool = game.livePool
            // Starts green on every call, and only some branches below turn it grey. Setting it
            // here keeps the grey from a previous game from carrying over.
            findViewById<AppCompatTextView>(R.id.tv_pool_status)!!.setTextColor(ContextCompat.getColor(context,R.color.green))
            if (livePool !=null) {
                findViewById<TextView>(R.id.bt_live_pool_entered)!!.visibility = if (livePool.isSubscribed) View.VISIBLE else View.GONE

                findViewById<TextView>(R.id.bt_live_pool)!!.visibility = if (!livePool.isSubscribed) View.VISIBLE else View.GONE


                if (livePool.isSubscribed) {

                    findViewById<TextView>(R.id.bt_live_pool_entered)!!.text = resources.getString(R.string.entered_live_pool,livePool.value)

                    if (livePool.poolPrize > 0) {
                        findViewById<AppCompatTextView>(R.id.tv_pool_status)!!.text = resources.getString(R.string.prize_pool, livePool.poolPrize.decimalOptional)

                    } else {
                        findViewById<AppCompatTextView>(R.id.tv_pool_status)!!.setTextColor(ContextCompat.getColor(context,R.color.grey))
                        findViewById<AppCompatTextView>(R.id.tv_pool_status)!!.text = resources.getString(R.string.starting_in, game.startingIn)
                    }

                    // For a completed pool: a rank of 1 to 3 shows the final rank and the
                    // winnings. Any other positive rank shows the rank with the prize, or the
                    // final rank alone when there is no prize. A rank of 0 falls through to the
                    // no-rank or not-enough-players text.
                    if (game.isComplete) {

                        if (livePool.rank in (1..3)) {
                            val text1 = resources.getString(R.string.final_rank, livePool.poolRank)
                            val text2 = resources.getString(R.string.pool_won, livePool.winPrize.decimalOptional)

                            // The two parts are joined by two spaces. The grey span covers the
                            // first part plus one space, so only the second part stays green.
                            val descriptionFinal = SpannableString("$text1  $text2")
                            descriptionFinal.spanColor(R.color.grey, 0, text1.length + 1)

                            findViewById<AppCompatTextView>(R.id.tv_pool_status)!!.text = descriptionFinal

                        } else if (livePool.rank > 0 && livePool.poolPrize > 0) {
                            val text1 = resources.getString(R.string.pool_rank, livePool.poolRank)
                            val text2 = resources.getString(R.string.pool_prize, livePool.poolPrize.decimalOptional)

                            val descriptionFinal = SpannableString("$text1  $text2")
                            descriptionFinal.spanColor(R.color.grey, 0, text1.length + 1)

                            findViewById<AppCompatTextView>(R.id.tv_pool_status)!!.text = descriptionFinal

                        } else if (livePool.rank > 0) {
                            findViewById<AppCompatTextView>(R.id.tv_pool_status)!!.setTextColor(ContextCompat.getColor(context,R.color.grey))
                            findViewById<AppCompatTextView>(R.id.tv_pool_status)!!.text = resources.getString(R.string.final_rank, livePool.poolRank)
                        } else if (!game.hasPicks && livePool.poolPrize > 0) {
                            val text1 = resources.getString(R.string.no_final_rank)
                            val text2 = resources.getString(R.string.pool_prize, livePool.poolPrize.decimalOptional)

                            val descriptionFinal = SpannableString("$text1  $text2")
                            descriptionFinal.spanColor(R.color.grey, 0, text1.length + 1)


                            findViewById<AppCompatTextView>(R.id.tv_pool_status)!!.text = descriptionFinal
                        } else if (game.hasPicks && livePool.numbeOfPlayersThatPicked < 3) {
                            findViewById<AppCompatTextView>(R.id.tv_pool_status)!!.setTextColor(ContextCompat.getColor(context,R.color.grey))
                            findViewById<AppCompatTextView>(R.id.tv_pool_status)!!.text = resources.getString(R.string.not_enough_players)
                        } else {
                            findViewById<AppCompatTextView>(R.id.tv_pool_status)!!.setTextColor(ContextCompat.getColor(context,R.color.grey))
                            findViewById<AppCompatTextView>(R.id.tv_pool_status)!!.text = resources.getString(R.string.not_enough_players)
                        }
                    } else if (livePool.rank > 0 && livePool.poolPrize > 0) {
                        val text1 = resources.getString(R.string.pool_rank, livePool.poolRank)
                        val text2 = resources.getString(R.string.pool_prize, livePool.poolPrize.decimalOptional)

                        val descriptionFinal = SpannableString("$text1  $text2")
                        descriptionFinal.spanColor(R.color.grey, 0, text1.length + 1)

                        findViewById<AppCompatTextView>(R.id.tv_pool_status)!!.text = descriptionFinal
                    } else if (livePool.poolPrize > 0) {
                        findViewById<AppCompatTextView>(R.id.tv_pool_status)!!.text = resources.getString(R.string.prize_pool, livePool.poolPrize.decimalOptional)
                    } else if (game.isInProgress) {
                        findViewById<AppCompatTextView>(R.id.tv_pool_status)!!.text = ""
                    }
                } else {
                    findViewById<TextView>(R.id.bt_live_pool)!!.setOnClickListener {
                        listener.openLivePool(game)
                    }
                    // For a pool the user has not joined: the prize is shown if there is one.
                    // Otherwise an in-progress game gets a blank status, and an upcoming game
                    // shows the grey start time.
                    if (livePool.poolPrize > 0) {
                        findViewById<AppCompatTextView>(R.id.tv_pool_status)!!.text = resources.getString(R.string.prize_pool, livePool.poolPrize.decimalOptional)
                    } else if (game.isInProgress) {
                        findViewById<AppCompatTextView>(R.id.tv_pool_status)!!.text = ""
                    } else {
                        findViewById<AppCompatTextView>(R.id.tv_pool_status)!!.setTextColor(ContextCompat.getColor(context,R.color.grey))
                        findViewById<AppCompatTextView>(R.id.tv_pool_status)!!.text = resources.getString(R.string.starting_in, game.startingIn)
                    }
                }
            } else {
                findViewById<RelativeLayout>(R.id.layout_live_pool)!!.visibility = View.GONE
            }
        } else {
            findViewById<RelativeLayout>(R.id.layout_live_pool)!!.visibility = View.GONE
        }
    }

    /**
     * An extension on a nullable view. It clears the left, top and bottom drawables and puts
     * rightDrawable (the ball or null) on the right. When the league is configured to show logos,
     * it then calls addLogoFor with the team and the size from bounds.
     */
    private fun AppCompatTextView?.setDrawables(team: Team, rightDrawable : Drawable?) {
        this?.setCompoundDrawables(null, null , rightDrawable,null)
        if (AppConfig.showLogos(game.leagueId) && this != null) {
            addLogoFor(team, bounds)
        }
    }

    /**
     * Starts from the styled name. For a ranked team outside soccer, it prefixes "(rank) " at 85%
     * size in the extra colour. When the game is not in progress, it appends the record at 75% in
     * sans-serif. For example, rank 7 gives "(7) Name" followed by the record. beginRecord is set
     * one past the current length so the record styling skips the separating space.
     */
    private fun setTeamLabel(team: Team, view: TextView, won: Boolean?) {
        val builder = setWonLostDisplay(team.displayName, won)
        if (team.isRanked && !game.isSoccer) {
            val rank = "(" + team.rank + ") "
            builder.insert(0, rank)
            builder.spanSize(.85f, 0, rank.length)
            builder.spanColor(R.color.game_item_extra, 0, rank.length)
        }
        if (game.status != GameStatus.InProgress) {
            var beginRecord = builder.length + 1
            builder.append(" ").append(team.record)
            builder.spanFont("sans-serif", beginRecord)
            builder.spanSize(.75f, beginRecord)
            builder.spanColor(R.color.game_item_extra, beginRecord)
        }
        view.text = builder
    }

    /**
     * Pulses both score lines at once, for example when a score changes.
     */
    fun animateScore() {
        doAnimateScore(findViewById<AppCompatTextView>(R.id.topScoreView)!!)
        doAnimateScore(findViewById<AppCompatTextView>(R.id.bottomScoreView)!!)
    }

    /**
     * Runs three pulses. Each pulse scales to 1.2x over 300ms and back over 300ms, for about 1.8
     * seconds in total. Each step starts from the previous step's end action, so the steps never
     * overlap, and the view always ends at normal scale.
     */
    private fun doAnimateScore(view : View) {
        view.animate().scaleX(1.2f).scaleY(1.2f).setDuration(300).withEndAction(Runnable {
            view.animate().scaleX(1f).scaleY(1f).setDuration(300).withEndAction(Runnable {
                view.animate().scaleX(1.2f).scaleY(1.2f).setDuration(300).withEndAction(Runnable {
                    view.animate().scaleX(1f).scaleY(1f).setDuration(300).withEndAction(Runnable {
                        view.animate().scaleX(1.2f).scaleY(1.2f).setDuration(300).withEndAction(Runnable {
                            view.animate().scaleX(1f).scaleY(1f).setDuration(300).withEndAction(null)
                        })
                    })
                })
            })
        })
    }

    /**
     * true makes the whole text bold, false colours it with text_push, and null leaves it plain.
     * The result is a builder, so callers can add more spans.
     */
    private fun setWonLostDisplay(str: String, won: Boolean?): SpannableStringBuilder {
        val builder = SpannableStringBuilder(str)
        if (won == true) {
            builder.spanStyle(Typeface.BOLD)
        } else if (won == false) {
            builder.spanColor(R.color.text_push)
        }
        return builder
    }

    /**
     * Icon size in dp: 20 by 20 for football, 16 by 12 for fighting, 18 by 18 otherwise. It reads
     * game, so it only works after initialize.
     */
    val bounds : Size
        get() {
            return if (game.isFootball)
                Size(Measure.densityInt(20), Measure.densityInt(20))
            else if (game.isFighting)
                Size(Measure.densityInt(16), Measure.densityInt(12))
            else
                Size(Measure.densityInt(18), Measure.densityInt(18))
        }
}
