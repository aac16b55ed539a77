/*
 * Screen that lists competition types grouped under titled sections so the user can pick one to
 * set up. On create it builds a two-column grid where headers span the full width, then fetches
 * types on apiScope, sorts them into sections, flattens those into header and pool rows, and swaps
 * the list in on the main context. Picking a pool opens the form activity for a result. When that
 * result is OK and the shared companion slot holds a competition, this screen finishes and opens
 * that competition.
 */
package com.renvanix.ui.social.pools

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.renvanix.R
import com.renvanix.analytics.EventOld
import com.renvanix.api.ApiClient
import com.renvanix.api.ApiScope
import com.renvanix.extensions.setDoubleClickListener
import com.renvanix.model.Competition
import com.renvanix.model.CompetitionSection
import com.renvanix.model.CompetitionType
import com.renvanix.ui.activities.BaseToolbarActivity
import com.renvanix.util.Util

import kotlinx.android.synthetic.main.activity_competition_create.*
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class CompetitionCreateActivity : BaseToolbarActivity() {
    companion object {
        private const val REQUEST_CODE = 7878
        /**
         * Shared slot the form side fills; it is read and then cleared in onActivityResult.
         */
        var newCompetition: Competition? = null
        fun open(context: Context) {
            // Anonymous users are redirected instead, and no screen is started.
            if (Util.redirectIfAnon(context)) return
            val i = Intent(context, CompetitionCreateActivity::class.java)
            context.startActivity(i)
        }
    }

    override val contentResource = R.layout.activity_competition_create

    /**
     * Empty until the fetch completes, so the adapter first shows zero rows; it is replaced whole
     * rather than edited in place.
     */
    private var items = mutableListOf<Item>()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        toolbar.setTitle(R.string.startnewpool_lbl)

        val layoutManager = GridLayoutManager(this, 2)
        layoutManager.spanSizeLookup = object : GridLayoutManager.SpanSizeLookup() {
            override fun getSpanSize(position: Int): Int {
                // Headers fill both columns and pools one each, so a header followed by three
                // pools lays out as a header row, then two pools, then one pool.
                return if (items[position] is HeaderItem) 2 else 1
            }
        }
        list.layoutManager = layoutManager
        list.adapter = ListAdapter()

        fetchCompetitionTypes()
    }

    private fun fetchCompetitionTypes() {
        apiScope.launch {
            val apiResponse = ApiClient.competitionTypeList().body()
            // A missing body gives an empty list, but the popular section is still inserted at
            // index 0.
            val sections = apiResponse?.sections?.toMutableList() ?: mutableListOf()
            sections.add(0, CompetitionSection.create(this@CompetitionCreateActivity.getString(R.string.popularpools_lbl)))
            // Featured types go into the popular section at index 0, the rest into every matching section
            apiResponse?.types?.forEach { pool ->
                if (pool.featured) {
                    // Featured types go only into the popular section, never also into their
                    // matching sections.
                    sections[0].addItem(pool)
                } else {
                    // Starting at 1 skips the popular section; a pool whose section appears in
                    // several entries is added to each of them.
                    for (i in 1 until sections.size) {
                        val s = sections[i]
                        if (s.sections?.contains(pool.section) == true) {
                            s.addItem(pool)
                        }
                    }
                }
            }
            val items = mutableListOf<Item>()
            sections.forEach { section ->
                if (section.items.isNotEmpty()) {
                    items.add(HeaderItem(section.headingDisplay))
                    items.addAll(section.items.map { PoolItem(it) })
                }
            }
            // The rows are built off the main context and assigned only here, so the adapter never
            // reads a half-built list.
            withContext(ApiScope.main) {
                this@CompetitionCreateActivity.items = items
                list.adapter?.notifyDataSetChanged()
            }
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        if (resultCode == RESULT_OK && requestCode == REQUEST_CODE) {
            val pool = CompetitionCreateActivity.newCompetition
            if (pool != null) {
                // Closes the picker so that backing out of the new competition does not return to
                // it.
                finish()
                CompetitionActivity.open(pool, this)
            }
            // Cleared after every OK result so that a later return cannot reopen the same
            // competition.
            newCompetition = null
        }
    }

    override fun logViewEvent() {
        EventOld.log("SetupCompetition")
    }

    interface Item
    inner class PoolItem(val type: CompetitionType) : Item
    inner class HeaderItem(val label: String) : Item
    inner class ListAdapter : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
            // View type 0 is a pool tile and 1 is a header; the casts in onBindViewHolder assume
            // these layouts' roots are a CompetitionTypeView and a TextView.
            val layoutId = if (viewType == 0) R.layout.view_competition_add_type else R.layout.view_list_title
            return object: RecyclerView.ViewHolder(
                LayoutInflater.from(this@CompetitionCreateActivity).inflate(layoutId, parent, false)
            ) {}
        }

        override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
            val item = items[position] as? PoolItem
            if (item != null) {
                (holder.itemView as CompetitionTypeView).update(item.type)
                // The request code brings the form's result back to onActivityResult above.
                holder.itemView.setDoubleClickListener(View.OnClickListener {
                    CompetitionFormActivity.open(item.type, this@CompetitionCreateActivity, REQUEST_CODE)
                })
            }
            val header = items[position] as? HeaderItem
            if (header != null) {
                (holder.itemView as TextView).setText(header.label)
            }
        }

        override fun getItemViewType(position: Int): Int {
            // Must agree with the header test in the span lookup, or header rows would be laid out
            // one column wide.
            return if (items[position] is HeaderItem) 1 else 0
        }

        override fun getItemCount(): Int {
            return items.size
        }
    }
}
