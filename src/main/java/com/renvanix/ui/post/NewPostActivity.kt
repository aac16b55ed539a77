/*
 * Shows a pick list for starting a new post: one general topic row first, then one row per league
 * in League.leagues order. ListAdapter reads the shared items list by position and binds every row
 * with the same league row view, switching on the item's type. Tapping a row opens
 * PostCommentActivity with that league or with a general Topic. A successful post-or-pick result
 * closes this screen.
 */
package com.renvanix.ui.post

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.renvanix.R
import com.renvanix.analytics.EventOld
import com.renvanix.global.Topic
import com.renvanix.model.League
import com.renvanix.ui.activities.BaseToolbarActivity
import com.renvanix.ui.global.decorators.BottomBorderDecoration
import com.renvanix.ui.league.teams.LeagueListItemView
import android.content.Context
import com.renvanix.util.Const
import kotlinx.android.synthetic.main.activity_newpost.*

class NewPostActivity : BaseToolbarActivity() {

    companion object {
        @JvmStatic
        fun open(context: Context) = context.startActivity(Intent(context, NewPostActivity::class.java))
    }

    override val contentResource = R.layout.activity_newpost

    // The adapter reads this list by position, so the general row sits at index 0 and leagues
    // follow from index 1.
    var items: MutableList<Item> = mutableListOf()

    interface Item
    inner class GeneralItem() : Item
    inner class LeagueItem(val league: League) : Item

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        toolbar.useLightTheme()
        toolbar.setTitle(R.string.newpost_lbl)

        list.layoutManager = LinearLayoutManager(this)
        list.addItemDecoration(BottomBorderDecoration())
        list.adapter = ListAdapter()

        items.add(GeneralItem())
        items.addAll(League.leagues.map { LeagueItem(it) })
        // Items are added after the adapter is attached, so this notify is what makes the rows
        // appear.
        list.adapter?.notifyDataSetChanged()
    }

    inner class ListAdapter : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

        /**
         * There is one view type, so each row inflates the same layout; binding casts its root to
         * LeagueListItemView.
         */
        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
            return object : RecyclerView.ViewHolder(LayoutInflater.from(this@NewPostActivity).inflate(R.layout.view_league_list_item, parent, false)) {}
        }

        /**
         * The two type checks exclude each other, and each one sets both content and click
         * listener, because a recycled view still holds the previous row's listener.
         */
        override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
            (items[position] as? LeagueItem)?.let { item ->
                (holder.itemView as LeagueListItemView).update(item.league)
                (holder.itemView as LeagueListItemView).setOnClickListener { PostCommentActivity.open(item.league, this@NewPostActivity) }
            }

            // The general topic's name is the localized general label.
            if(items[position] is GeneralItem) {
                (holder.itemView as LeagueListItemView).updateForGeneral()
                (holder.itemView as LeagueListItemView).setOnClickListener { PostCommentActivity.open(Topic(getString(R.string.general_lbl)), this@NewPostActivity) }
            }
        }

        override fun getItemCount() = items.size
    }

    override fun onActivityResult(reqCode: Int, resultCode: Int, data: Intent?) {
        // On a successful post-or-pick result the screen finishes and skips super; any other
        // result goes to super.
        if(reqCode == Const.REQUEST_CODE_POST_OR_PICK_MADE && resultCode == Activity.RESULT_OK) {
            finish()
            return
        }
        super.onActivityResult(reqCode, resultCode, data)
    }

    override fun logViewEvent() {
        EventOld.log("PostFromFeed", mapOf("type" to "post"))
    }
}
