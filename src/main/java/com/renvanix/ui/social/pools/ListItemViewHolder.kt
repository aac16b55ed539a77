package com.renvanix.ui.social.pools

import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView

/**
 * Holds the adapter, layout resource and parent alongside the view; it adds no behavior of its
 * own.
 */
class ListItemViewHolder(private val adapter: CompetitionActivity.ListAdapter, private val res: Int, private val parent: ViewGroup, itemView: View) : RecyclerView.ViewHolder(itemView)
