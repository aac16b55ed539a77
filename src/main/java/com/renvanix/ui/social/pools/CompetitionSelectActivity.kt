/*
 * Lets the user tick which competitions are selected and sends the chosen ids back to the caller.
 * open stores the full list and starting selection in companion fields, then starts this screen
 * for a result; onCreate copies those fields, the adapter binds one selector per competition and
 * replaces selectedIds on each toggle, and finish returns the current ids with RESULT_OK. Because
 * inputs travel through static fields rather than the intent, open must run before creation, and
 * the screen sees whatever the last caller stored.
 */
package com.renvanix.ui.social.pools

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.CompoundButton
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.renvanix.R
import com.renvanix.model.Competition
import com.renvanix.ui.CompetitionSelectorView
import com.renvanix.ui.activities.BaseToolbarActivity
import com.renvanix.ui.global.decorators.BottomBorderDecoration
import com.renvanix.util.Const

class CompetitionSelectActivity : BaseToolbarActivity() {

    companion object {
        /**
         * Extra key under which the selected ids are returned as a LongArray.
         */
        const val COMPETITION_IDS = "ids"

        /**
         * Shared across the process and kept until the next open call overwrites them.
         */
        private var initialCompetitions: List<Competition> = emptyList()
        private var initialSelectedCompetitionIds: List<Long> = emptyList()

        /**
         * The context must be an Activity, otherwise the cast throws ClassCastException.
         */
        fun open(selectedIdsCompetitionIds: List<Long>, allCompetitions: List<Competition>, context: Context) {
            CompetitionSelectActivity.initialCompetitions = allCompetitions
            CompetitionSelectActivity.initialSelectedCompetitionIds = selectedIdsCompetitionIds
            (context as Activity).startActivityForResult(Intent(context, CompetitionSelectActivity::class.java), Const.REQUEST_CODE_COMPETITION_SELECT)
        }
    }

    override val contentResource: Int
        get() = R.layout.activity_competition_select

    private var competitions: List<Competition> = emptyList()
    /**
     * Replaced with a new list on every toggle rather than mutated in place.
     */
    var selectedIds: List<Long> = emptyList()


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        toolbar.useLightTheme()
        toolbar.setTitle(R.string.selectpools_lbl)

        // Copied into new lists so later reassignment of the companion fields does not change this
        // screen.
        selectedIds = ArrayList(initialSelectedCompetitionIds)
        competitions = ArrayList(initialCompetitions)

        findViewById<RecyclerView>(R.id.list)!!.layoutManager = LinearLayoutManager(this)
        findViewById<RecyclerView>(R.id.list)!!.addItemDecoration(BottomBorderDecoration())
        findViewById<RecyclerView>(R.id.list)!!.adapter = ListAdapter()
    }

    /**
     * Setting the result just before super.finish means any close that goes through finish reports
     * RESULT_OK with the current ids.
     */
    override fun finish() {
        val data = Intent()
        data.putExtra(COMPETITION_IDS, this@CompetitionSelectActivity.selectedIds.toLongArray())
        setResult(RESULT_OK, data)
        super.finish()
    }

    inner class ListAdapter : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
            // The inflated root must be a CompetitionSelectorView, since onBindViewHolder casts
            // itemView to it.
            return object : RecyclerView.ViewHolder(LayoutInflater.from(this@CompetitionSelectActivity).inflate(R.layout.view_competition_selector, parent, false)) {}
        }

        override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
            val competition = competitions[position]
            (holder.itemView as CompetitionSelectorView).update(competition, selectedIds.contains(competition.id)) { buttonView: CompoundButton, isChecked: Boolean ->
                val newIds = selectedIds.toMutableList()
                // Guards against duplicates and removes on uncheck. Example: with [3, 7], checking
                // 3 leaves [3, 7] and unchecking 7 gives [3].
                if (isChecked && !selectedIds.contains(competition.id)) {
                    newIds.add(competition.id)
                } else if (!isChecked) {
                    newIds.remove(competition.id)
                }
                this@CompetitionSelectActivity.selectedIds = newIds
            }
        }

        override fun getItemCount(): Int {
            return competitions.size
        }
    }
}
