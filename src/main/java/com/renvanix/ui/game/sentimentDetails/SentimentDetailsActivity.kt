/*
 * Shows the sentiment entries for one game under a chosen line type and line scope. `open` packs
 * the game and the two enum names into the launch intent, and `onCreate` unpacks them and finishes
 * at once if the game extra is missing. A `GameSentimentsViewModel` is filtered to the game and
 * asked to fetch details. Each observed result either replaces the shared `items` list or shows an
 * error text and empties it. The inner adapter reads `items` on every bind, so each change
 * reassigns the list and then triggers a full refresh.
 */
package com.renvanix.ui.game.sentimentDetails

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.MenuItem
import android.view.ViewGroup
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.renvanix.R
import com.renvanix.analytics.Property
import com.renvanix.analytics.Screen
import com.renvanix.analytics.Track
import com.renvanix.extensions.hide
import com.renvanix.extensions.show
import com.renvanix.model.Game
import com.renvanix.model.Sentiment
import com.renvanix.model.betting.LineScope
import com.renvanix.model.betting.LineType
import com.renvanix.ui.activities.BaseActivity
import com.renvanix.ui.game.sentiments.GameSentimentView
import com.renvanix.ui.global.decorators.BottomBorderDecoration
import com.renvanix.util.Measure
import com.renvanix.viewmodel.GameSentimentsViewModel
import kotlinx.android.synthetic.main.activity_sentiment_details.*
import timber.log.Timber
import kotlin.collections.emptyList
import kotlin.jvm.JvmStatic

class SentimentDetailsActivity : BaseActivity() {

    companion object {
        /**
         * These keys are shared by `open` and `onCreate`, so changing one side alone breaks the
         * lookup.
         */
        private const val keyGame = "game"
        private const val keyLineType = "linetype"
        private const val keyLineScope = "linescope"

        @JvmStatic
        fun open(
            game: Game,
            lineType: LineType,
            lineScope: LineScope,
            context: Context
        ) {
            val intent = Intent(context, SentimentDetailsActivity::class.java).apply {
                putExtra(keyGame, game)
                // The enums travel as their names and are rebuilt with `valueOf`, so renaming a
                // constant would make `valueOf` throw when the screen opens.
                putExtra(keyLineScope, lineScope.name)
                putExtra(keyLineType, lineType.name)
            }
            context.startActivity(intent)
        }
    }

    lateinit var game: Game
    /**
     * Both line fields are set only from intent extras, so the screen relies on `open` always
     * supplying them before `init` and `subscribers` read them.
     */
    lateinit var lineType: LineType
    lateinit var lineScope: LineScope
    private lateinit var model: GameSentimentsViewModel
    /**
     * Starts empty so the list shows zero rows until the first result arrives.
     */
    private var items: List<Sentiment> = emptyList()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_sentiment_details)

        (intent.getSerializableExtra(keyGame) as? Game)?.let {
            // Setup runs only when the extra reads back as a `Game`; otherwise the elvis branch
            // finishes the activity without building any views.
            game = it

            intent.getStringExtra(keyLineScope)?.let { lineScope = LineScope.valueOf(it) }
            intent.getStringExtra(keyLineType)?.let { lineType = LineType.valueOf(it) }

            toolbar.title = ""
            toolbar.setNavigationIcon(R.drawable.topbar_backicon_normal)
            setSupportActionBar(toolbar)
            supportActionBar?.setHomeButtonEnabled(true)
            supportActionBar?.setDisplayHomeAsUpEnabled(true)
            supportActionBar?.setDisplayShowHomeEnabled(true)

            model = ViewModelProvider(this).get(GameSentimentsViewModel::class.java)
            // The filter is set before `subscribers` runs, because the fetch and the adapter's
            // `model.filter.game` both depend on it.
            model.setFilter(game)

            sentimentList.apply {
                layoutManager = LinearLayoutManager(this@SentimentDetailsActivity)
                addItemDecoration(
                    BottomBorderDecoration(
                        R.color.border_light,
                        Measure.densityInt(1)
                    )
                )
                // The adapter is attached before any result arrives, so the `notifyDataSetChanged`
                // calls always find it.
                adapter = ListAdapter()
            }

            subscribers()
            init()

            Track.screen(
                Screen.GameConsensusDetail, mapOf(
                    Property.league to (game.league?.shortName ?: ""),
                    Property.gameState to game.gameEventState
                )
            )
        } ?: finish()
    }

    private fun init() {
        // The pair's first text fills the home label and its second text fills the away label.
        val texts = game.nameDisplay(lineType)
        homeTeam.text = texts.first
        awayTeam.text = texts.second
    }

    private fun subscribers() {
        // The fetch starts before the observer is registered; the result is still delivered, since
        // `observe` is bound to this activity's lifecycle.
        model.fetchSentimentDetails(lineScope, lineType)
        model.sentimentDetailsObserver.observe(this, Observer { result ->
            Timber.e("trendsObserver: $result")
            // A success with an empty list shows the "not available" text. A failure goes to
            // `onSentimentsError` instead.
            result.getOrNull()?.let { sentiments ->
                if (sentiments.isEmpty()) {
                    val msg: String = getString(R.string.sentiments_not_available)
                    tv_error.show()
                    tv_error.text = msg
                    clear()
                } else {
                    tv_error.hide()
                    updateList(sentiments)
                }
            } ?: result.exceptionOrNull()?.let { onSentimentsError(it) }

        })
    }

    private fun onSentimentsError(it: Throwable) {
        tv_error.show()
        // The exception's own message is preferred, with the "not available" string used only when
        // it has none.
        val msg: String = it.message ?: getString(R.string.sentiments_not_available)
        tv_error.text = msg
        clear()
    }

    private fun clear() {
        // Clearing reassigns `items` rather than mutating it, the same way `updateList` does, and
        // then forces a full rebind.
        items = emptyList()
        sentimentList.adapter?.notifyDataSetChanged()
    }

    private fun updateList(sentiments: List<Sentiment>) {
        items = sentiments
        sentimentList.adapter?.notifyDataSetChanged()
    }

    inner class ListAdapter : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
            // An anonymous holder is enough because binding works directly on the root view.
            return object : RecyclerView.ViewHolder(
                LayoutInflater.from(parent.context)
                    .inflate(R.layout.view_game_sentiment, parent, false)
            ) {}
        }

        /**
         * The cast requires the root of `view_game_sentiment` to be a `GameSentimentView`; any
         * other root throws `ClassCastException` here.
         */
        override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
            (holder.itemView as GameSentimentView).update(
                items[position],
                model.filter.game,
                true,
                true
            )
        }

        override fun getItemCount(): Int {
            return items.size
        }

    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // The toolbar's home button goes through `onBackPressed`, while `onSupportNavigateUp`
        // simply finishes.
        if (item.itemId == android.R.id.home) {
            onBackPressed()
            return true
        }
        return super.onOptionsItemSelected(item)
    }

    override fun onSupportNavigateUp(): Boolean {
        finish()
        return true
    }
}
