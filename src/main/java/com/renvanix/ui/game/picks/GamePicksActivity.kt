/*
 * Shows one game's picks in a tabbed pager, with one GamePicksFragment per GamePicksType. Callers
 * start it through open(), which passes the game as a serializable extra. Between onStart and
 * onStop the activity listens on the default EventBus for GameEvent. When an event carries the
 * same game id, it swaps in the new game, rewrites the toolbar title and calls update() on every
 * fragment the pager has created so far.
 */
package com.renvanix.ui.game.picks

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.ViewGroup
import com.renvanix.R
import com.renvanix.analytics.EventOld
import com.renvanix.events.GameEvent
import com.renvanix.model.Game
import com.renvanix.ui.activities.BaseToolbarActivity
import com.renvanix.ui.global.RenvanixPagerAdapter
import java.io.Serializable
import kotlinx.android.synthetic.main.activity_game_picks.*
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class GamePicksActivity: BaseToolbarActivity() {

    companion object {
        private const val keyGame = "game"

        @JvmStatic
        fun open(game: Game, context: Context) {
            val intent = Intent(context, GamePicksActivity::class.java)
            intent.putExtra(keyGame, game as Serializable)
            context.startActivity(intent)
        }
    }

    override val contentResource = R.layout.activity_game_picks

    private var children = listOf<GamePicksFragment>()
    private lateinit var game: Game

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // When isAppRestoring() is true, setup is skipped entirely, so game and the pager adapter
        // stay unset.
        if (isAppRestoring()) return
        // A missing extra, or one that is not a Game, finishes the activity instead of continuing
        // setup.
        game = intent.getSerializableExtra(keyGame) as? Game ?: return finish()
        viewPager.adapter = PagerAdapter()
        // Keeps two pages on each side of the current one alive.
        viewPager.offscreenPageLimit = 2
        tabLayout.setupWithViewPager(viewPager)
        updateTitle()
    }

    override fun onStart() {
        super.onStart()
        // This registration is paired with the unregister in onStop, so events arrive only while
        // the activity is started.
        EventBus.getDefault().register(this)
    }

    override fun onStop() {
        EventBus.getDefault().unregister(this)
        super.onStop()
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onGameEvent(event: GameEvent) {
        // Matching is by id, so a new Game instance for the same game is accepted and events for
        // other games are dropped.
        if (game.id != event.game.id) {
            return
        }

        game = event.game
        updateTitle()

        for (child in children) {
            child.update()
        }
    }

    fun updateTitle() {
        // With away "NYK", home "BOS", 12 picks and a label "Picks", the title becomes "NYK @ BOS:
        // 12 picks".
        toolbar.setTitle(String.format("%s @ %s: %d %s",
            game.awayTeam.shortName,
            game.homeTeam.shortName,
            game.picks,
            getString(R.string.picks_lbl).toLowerCase(),
        ))
    }

    override fun logViewEvent() {
        EventOld.log("GamePicks")
    }

    inner class PagerAdapter: RenvanixPagerAdapter(supportFragmentManager) {

        override fun getCount(): Int {
            // The page count, titles and fragments all index the same enum values by position.
            return GamePicksType.values().size
        }

        override fun getPageTitle(position: Int): String? {
            return getString(GamePicksType.values()[position].label)
        }

        override fun getItem(position: Int): GamePicksFragment {
            return GamePicksFragment.newInstance(GamePicksType.values()[position], game)
        }

        override fun instantiateItem(container: ViewGroup, position: Int): Any {
            // Nothing ever removes entries from children. A fragment returned here again is
            // appended again, and update() then runs once per entry.
            val `object` = super.instantiateItem(container, position)
            // Keep track of created fragments so they can be refreshed on game updates
            (`object` as? GamePicksFragment)?.let { children = children.toMutableList().apply { add(it) } }
            return `object`
        }

    }
}
