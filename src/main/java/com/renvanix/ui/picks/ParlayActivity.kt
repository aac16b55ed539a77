/*
 * Shows the parlay currently held by ParlayManager as a list of legs grouped under league headers,
 * and lets the user remove legs, delete the whole parlay, or place a bankroll wager on it.
 * onCreate closes at once if no parlay is stored, takes it into `parlay`, then builds the flat
 * item list and the adapter. Later leg removals change `parlay` and write it back through
 * ParlayManager.updateParlay. The menu toggles editState, which swaps the wager layout for the
 * delete button and rebinds rows so they show edit controls. Confirming a wager fills the parlay's
 * confidence, risk and to-win values and opens PostCommentActivity; wagering stays disabled with
 * fewer than two legs.
 */
package com.renvanix.ui.picks

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.renvanix.R
import com.renvanix.analytics.Property
import com.renvanix.analytics.Screen
import com.renvanix.analytics.Track
import com.renvanix.analytics.toAnalyticsJson
import com.renvanix.extensions.setDoubleClickListener
import com.renvanix.model.Game
import com.renvanix.model.Parlay
import com.renvanix.model.ParlayLeg
import com.renvanix.model.Session
import com.renvanix.ui.activities.BaseToolbarActivity
import com.renvanix.ui.auth.AuthActivity
import com.renvanix.ui.bankroll.BankrollWagerLayout
import com.renvanix.ui.global.WagerLayout
import com.renvanix.ui.global.decorators.BottomBorderDecoration
import com.renvanix.ui.post.PostCommentActivity
import com.renvanix.util.ParlayManager
import com.renvanix.util.Snack
import com.renvanix.util.StateMgr
import com.renvanix.util.Utils
import kotlinx.android.synthetic.main.activity_parlay.*
import java.io.Serializable

class ParlayActivity : BaseToolbarActivity() {
    override val contentResource = R.layout.activity_parlay

    /**
     * Taken from ParlayManager.parlay in onCreate; after each leg removal it is saved back with
     * ParlayManager.updateParlay.
     */
    lateinit var parlay: Parlay
    /**
     * Read by onPrepareOptionsMenu to pick the visible menu item, and passed to every leg row when
     * it is bound.
     */
    private var editState = false
    /**
     * Flat rows for the adapter: Section headers mixed with Leg rows, rebuilt from scratch by
     * updateItems.
     */
    private var items : MutableList<Item> = mutableListOf()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Returning here means the lateinit parlay is never read before it is set.
        if (ParlayManager.parlay == null) {
            finish(); return
        }
        ParlayManager.parlay?.let {
            parlay = it
        }

        toolbar.useLightTheme()

        updateTitle()

        // Confidence resets to one star on each open; the wager listener later overwrites it with
        // the chosen stars.
        parlay.confidence = 1

        updateViews()
        updateItems()
        list.layoutManager = LinearLayoutManager(this)
        list.addItemDecoration(BottomBorderDecoration())
        list.adapter = ListAdapter()

        bankrollWagerLayout.listener = object : BankrollWagerLayout.BankrollWagerConfirmedListener {
            override fun onBankrollWagerConfirmed(
                stars: Int,
                total: Int,
                tempUnitBet: Int?
            ) {
                parlay.confidence = stars
                parlay.bankrollRisk = total.toFloat()
                // Example: total 10 with factor 2.5 stores bankrollRisk 10.0 and bankrollToWin
                // 25.0.
                parlay.bankrollToWin = total.toFloat() * parlay.factor
                PostCommentActivity.open(parlay, this@ParlayActivity, tempUnitBet, true)
                Track.screen(
                    Screen.MakeParlay5SubmitPost,
                    mapOf(
                        Property.propertyValue to stars,
                        Property.filterValues to StateMgr.gamePickFilterState.toAnalyticsJson
                    )
                )
            }
        }

        // Deleting the whole parlay goes through setDoubleClickListener rather than a plain click
        // listener.
        buttonDelete.setDoubleClickListener({ deleteParlay() })

        // With two or more legs the multiplier is set and the star animation is scheduled with a
        // delay of 800 through Utils.runOnUiThread.
        if (parlay.legs.size > 1) {
            bankrollWagerLayout.multiplier = parlay.factor
            Utils.runOnUiThread(this, Runnable {
                bankrollWagerLayout.findViewById<WagerLayout>(R.id.wagerLayout)!!.animateStars()
            }, 800)
        }
    }

    private fun updateTitle() {
        // Example: three legs format xteamparlay_lbl with "3", then append ": " and oddsDisplay; a
        // single leg shows no odds.
        var t = getString(R.string.xteamparlay_lbl, parlay.legs.size.toString())
        if (parlay.legs.size > 1) {
            t += ": " + parlay.oddsDisplay
        }
        toolbar.title = t
    }

    private fun updateItems() {
        items.clear()

        // Add sections if needed
        var prevlabel: String = ""
        // Sorting by league name keeps each league's legs together, so each header is added once.
        // Legs with a null name sort first and get no header. Example: NBA, NFL, NBA becomes
        // Section NBA, Leg, Leg, Section NFL, Leg.
        for (leg in parlay.legs.sortedBy{ it.game.league?.displayMedium }) {
            val label = leg.game.league?.displayMedium ?: ""
            if (label.isNotBlank() && prevlabel != label) {
                items.add(Section(label))
                prevlabel = label
            }
            items.add(Leg(leg))
        }
    }

    override fun onResume() {
        super.onResume()
        // Clears wagerConfirmed each time the screen comes back, so the wager starts out
        // unconfirmed again.
        bankrollWagerLayout.findViewById<WagerLayout>(R.id.wagerLayout)!!.wagerConfirmed = false
    }

    override fun onCreateOptionsMenu(menu: Menu?): Boolean {
        menuInflater.inflate(R.menu.menu_parlay, menu)
        return super.onCreateOptionsMenu(menu)
    }

    override fun onPrepareOptionsMenu(menu: Menu?): Boolean {
        // Exactly one of edit and done is shown; invalidateOptionsMenu in updateState makes this
        // run again after each toggle.
        menu?.findItem(R.id.menu_edit)?.isVisible = !editState
        menu?.findItem(R.id.menu_done)?.isVisible = editState
        return super.onPrepareOptionsMenu(menu)
    }

    override fun onActivityResult(reqCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(reqCode, resultCode, data)
        // Request code 202 with RESULT_OK clears the stored parlay and closes this screen.
        if (reqCode == 202 && resultCode == RESULT_OK) {
            ParlayManager.clearParlay()
            finish()
        }
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (item.itemId == R.id.menu_edit) {
            // Both menu items flip editState and run updateState, which swaps the views and
            // refreshes the menu.
            editState = true
            updateState()
            return true
        }
        if (item.itemId == R.id.menu_done) {
            editState = false
            updateState()
            return true
        }
        return super.onOptionsItemSelected(item)
    }

    private fun updateViews() {
         if (parlay.legs.size < 2) {
            // Disable wagering if only one leg
            bankrollWagerLayout.findViewById<WagerLayout>(R.id.wagerLayout)!!.disableLayout()
        } else {
             bankrollWagerLayout.findViewById<WagerLayout>(R.id.wagerLayout)!!.enableLayout()
         }

        // The multiplier is refreshed only for two or more legs; with one leg it keeps its last
        // value.
        if (parlay.legs.size > 1) {
            bankrollWagerLayout.multiplier = parlay.factor
        }

        updateTitle()
    }

    private fun updateState() {
        if (editState) {
            // Starts the delete button fully transparent so it can fade in.
            buttonDelete.alpha = 0f
            buttonDelete.visibility = View.VISIBLE
            buttonDelete.animate().alpha(1f).withEndAction(null)
            // Once faded out, the wager layout becomes INVISIBLE, so it still keeps its space in
            // the layout.
            bankrollWagerLayout.animate().alpha(0f).withEndAction({ bankrollWagerLayout.visibility = View.INVISIBLE })
            // Rebinding every row hands the new editState to each leg view.
            list.adapter?.notifyDataSetChanged()
        } else {
            // Visibility is restored before the fade-in so the animation can be seen; the delete
            // button turns GONE only after its fade ends.
            bankrollWagerLayout.visibility = View.VISIBLE
            bankrollWagerLayout.animate().alpha(1f).withEndAction(null)
            buttonDelete.animate().alpha(0f).withEndAction({ buttonDelete.visibility = View.GONE })
            list.adapter?.notifyDataSetChanged()
        }
        invalidateOptionsMenu()
    }

    /**
     * The position comes from the bound row; the adapter is told of the change after the item
     * list is rebuilt, so any emptied section goes with the leg.
     */
    fun deleteLeg(leg: ParlayLeg, position: Int) {
        // Removing the last leg deletes the whole parlay and closes the screen. Otherwise the
        // change is saved, rows are rebuilt, and the title, multiplier and wager enablement are
        // refreshed.
        parlay.removeLeg(leg)

        if (parlay.legs.isEmpty()) {
             deleteParlay()
        } else {
            ParlayManager.updateParlay(parlay)
            updateItems()
            list.adapter?.notifyDataSetChanged()
            updateViews()
        }
    }

    private fun deleteParlay() {
        // Clears the stored parlay, queues a snackbar for the next screen, and closes this one.
        ParlayManager.clearParlay()

        Snack.showInNextActivity("Parlay deleted")
        finish()
    }

    /**
     * Marker for the two row kinds held in items.
     */
    interface Item {
    }

    /**
     * getItemViewType maps Leg to view type 0 and Section to 1.
     */
    inner class Leg(val leg: ParlayLeg) : Item
    inner class Section(val label: String) : Item

    inner class ListAdapter : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
        override fun onCreateViewHolder(
            parent: ViewGroup,
            viewType: Int
        ): RecyclerView.ViewHolder {
            // View type 0 inflates the leg row; any other value inflates the header layout.
            val res = if (viewType == 0) R.layout.view_parlay_leg else R.layout.view_parlay_leg_header
            return object : RecyclerView.ViewHolder(LayoutInflater.from(this@ParlayActivity).inflate(res, parent, false)) { }
        }

        override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
            (holder.itemView as? ParlayLegItemView)?.let {
                // The cast to Leg depends on the inflated root type matching the item at this
                // position.
                val leg = (items[position] as Leg).leg
                it.update(
                    leg,
                    editState,
                    View.OnClickListener { deleteLeg(leg, position) }
                )
            }

            (holder.itemView as? TextView)?.let {
                it.text = (items[position] as Section).label
            }
        }

        override fun getItemViewType(position: Int): Int {
            return if (items[position] is Leg) 0 else 1
        }

        override fun getItemCount(): Int {
            return items.size
        }
    }


    companion object {
        private const val keyGame = "game"

        fun open(context: Context, game: Game) {
            // Anonymous sessions are sent to sign-in instead of opening this screen.
            if (Session.isAnonymous) {
                AuthActivity.openForAnonymous(context)
                return
            }

            val intent = Intent(context, ParlayActivity::class.java)
            intent.putExtra(keyGame, game as Serializable)
            // The activity starts only when ParlayManager holds a parlay; otherwise the call does
            // nothing.
            ParlayManager.parlay?.let { context.startActivity(intent) }
        }

        fun open(context: Context) {
            if (Session.isAnonymous) {
                AuthActivity.openForAnonymous(context)
                return
            }

            // As above, no parlay in ParlayManager means nothing is started.
            ParlayManager.parlay?.let { context.startActivity(Intent(context, ParlayActivity::class.java)) }
        }
    }
}
