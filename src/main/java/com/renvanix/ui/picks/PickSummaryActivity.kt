/*
 * Shows one user's picks and parlays as a list of ticket cards, with a header and a toolbar title.
 * A caller starts it through open, which packs the user, an optional date, a competition, picks
 * and parlays into intent extras. onCreate unpacks them and either uses the passed lists or
 * fetches them from the API. parsePickSummary is where the data turns into the summary, the title,
 * the header and the items list that ListAdapter reads by position.
 */
package com.renvanix.ui.picks

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.ViewGroup

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.renvanix.R
import com.renvanix.analytics.EventOld
import com.renvanix.api.ApiClient
import com.renvanix.api.ApiScope
import com.renvanix.api.request.PicksAndParlaysRequest
import com.renvanix.model.Competition
import com.renvanix.model.Parlay
import com.renvanix.model.Pick
import com.renvanix.model.UserHandle
import com.renvanix.model.UserPickSummary
import com.renvanix.serialization.Serializer
import com.renvanix.ui.activities.BaseToolbarActivity
import com.renvanix.ui.global.decorators.MarginDecoration
import com.renvanix.ui.global.ticket.TicketView
import com.renvanix.util.Snack

import java.io.Serializable

import kotlinx.android.synthetic.main.activity_pick_summary.*
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

import org.joda.time.LocalDate

class PickSummaryActivity : BaseToolbarActivity() {

    /**
     * One list row, holding either one game's picks or a single parlay; each constructor sets only
     * its own field.
     */
    inner class Item {

        var picks: List<Pick>? = null
        var parlay: Parlay? = null

        constructor(picks: List<Pick>) {
            this.picks = picks
        }

        constructor(parlay: Parlay) {
            this.parlay = parlay
        }
    }

    override val contentResource: Int
        get() = R.layout.activity_pick_summary

    lateinit var user: UserHandle
    var date: LocalDate? = null
    private var isLive = false
    private var pickSummary: UserPickSummary? = null
    private var picks: List<Pick>? = null
    private var parlays: List<Parlay>? = null
    var competition: Competition? = null

    /**
     * Backing data for ListAdapter; parsePickSummary replaces it as a whole and then notifies the
     * adapter.
     */
    private var items: List<Item> = listOf()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // If the user JSON yields null, the activity finishes and onCreate returns before any view
        // setup, since the code below reads user.
        user = Serializer.fromJson(intent.getStringExtra(keyUser), UserHandle::class.java) ?: run {
            finish()
            return
        }
        date = intent.getSerializableExtra(keyDate) as? LocalDate
        isLive = intent.getBooleanExtra(keyIsLive, false)

        date = intent.getSerializableExtra(keyDate) as? LocalDate
        picks = intent.getSerializableExtra(keyPicks) as? List<Pick>
        parlays = intent.getSerializableExtra(keyParlays) as? List<Parlay>
        competition = Serializer.fromJson(intent.getStringExtra(keyPool), Competition::class.java)

        list.layoutManager = LinearLayoutManager(this)
        list.addItemDecoration(MarginDecoration(margin))
        list.adapter = ListAdapter()

        setPickSummary()
        updateTitle()
    }

    /**
     * With a competition, its name is the title and the subtitle is "text • name", or just the
     * user name when the text is blank. Without a competition, the user name is the title and the
     * text is the subtitle only when it is non-blank.
     */
    fun updateTitle() {

        val descriptiveText = pickSummary?.getShortDescriptiveText() ?: ""

        competition?.let {
            val title = if (descriptiveText.isNotBlank()) "$descriptiveText \u2022 " else descriptiveText
            val subtitle = title + user.fullName
            toolbar.setTitle(it.name, subtitle)
            return
        }
        if (descriptiveText.isBlank()) toolbar.setTitle(user.fullName) else toolbar.setTitle(user.fullName, descriptiveText)
    }

    private fun setPickSummary() {

        // A request is made only when neither list was passed; if only one was passed, the other
        // stays null and is summarised as absent.
        if (this.picks == null && this.parlays == null) {
            fetchPicks()
        }
        else {
            parsePickSummary(this.picks, this.parlays)
        }
    }

    private fun fetchPicks() {

        toolbar.showRefreshing()
        apiScope.launch {
            // Scoped to the user. With no date it asks for open items, and it filters by the
            // competition's id when there is one.
            val request = PicksAndParlaysRequest(user.id)
                .withDate(date)
                .withOpen(date == null)
                .withGroupId(competition?.id)
            val response = ApiClient.picksAndParlays(request)
            // Toolbar and list updates run on ApiScope.main after the request finishes.
            withContext(ApiScope.main) {
                toolbar.hideRefreshing()
                when {
                    // A successful response with a null body passes two nulls, giving an empty
                    // list.
                    response.isSuccessful -> parsePickSummary(response.body()?.picks, response.body()?.parlays)
                    else -> Snack.showError("There was an issue getting this users picks")
                }
            }
        }
    }

    internal fun parsePickSummary(picks: List<Pick>?, parlays: List<Parlay>?) {

        val pickSummary = UserPickSummary(user, picks, parlays, isLive)
        this.pickSummary = pickSummary

        updateTitle()

        headerView.update(pickSummary)

        val items: MutableList<Item> = mutableListOf()

        // Groups picks by game id so each game becomes one row; mutableMapOf keeps insertion
        // order, so rows start in first-seen game order.
        val gamePicks: MutableMap<Long, MutableList<Pick>> = mutableMapOf()
        picks?.forEach {
            if (!gamePicks.contains(it.game.id)) gamePicks[it.game.id] = mutableListOf()
            gamePicks[it.game.id]?.add(it)
        }
        items.addAll(gamePicks.values.map { Item(it) })

        parlays?.let {
            items.addAll(it.map { Item(it) }.toList())
        }

        // Parlays sort by gameDateForSort and pick rows by their first pick's game start date.
        // Every pick group holds at least one pick, and sortBy is stable with null keys first.
        if (items.size > 1) {
            items.sortBy { it.parlay?.gameDateForSort ?: it.picks?.first()?.game?.startDate }
        }

        this.items = items
        list?.adapter?.notifyDataSetChanged()

    }

    override fun logViewEvent() {
        EventOld.log("GamePicks")
    }

    companion object {

        private const val keyUser = "user"
        private const val keyDate = "date"
        private const val keyIsLive = "isLive"
        private const val keyPicks = "picks"
        private const val keyParlays = "parlays"
        private const val keyPool = "pool"

        @JvmStatic
        fun open(context: Context?, user: UserHandle, date: LocalDate?, competition: Competition? = null, picks: List<Pick>? = null, parlays: List<Parlay>? = null, isLive: Boolean = false) {
            if (context == null) return
            val intent = Intent(context, PickSummaryActivity::class.java)
            intent.putExtra(keyUser, Serializer.toJson(user))
            intent.putExtra(keyDate, date)
            intent.putExtra(keyIsLive, isLive)
            picks?.let { intent.putExtra(keyPicks, it as Serializable) }
            parlays?.let { intent.putExtra(keyParlays, it as Serializable) }
            competition?.let { intent.putExtra(keyPool, Serializer.toJson(it)) }
            context.startActivity(intent)
        }
        /**
         * Spacing passed to MarginDecoration for the list rows.
         */
        const private val margin = 6
    }

    inner class ListAdapter: RecyclerView.Adapter<RecyclerView.ViewHolder>() {

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
            // There is only one view type: each row inflates view_ticket, which onBindViewHolder
            // casts to TicketView.
            val ticketView = LayoutInflater.from(this@PickSummaryActivity).inflate(R.layout.view_ticket, parent, false)
            return object : RecyclerView.ViewHolder(ticketView) {}
        }

        override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {

            items[position].parlay?.let {
                (holder.itemView as TicketView).updateWith(it)
            }
            // A pick row binds its picks with the game of the first pick, which all picks in the
            // row share because of the grouping.
            items[position].picks?.let {
                (holder.itemView as TicketView).updateWith(it, it[0].game)
            }
        }

        override fun getItemCount() = items.size
    }
}
