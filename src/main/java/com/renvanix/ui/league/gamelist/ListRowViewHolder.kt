/*
 * RecyclerView holder for a game list row. It keeps the adapter, the res value and the parent view
 * group, but adds no behaviour beyond the base holder.
 */
package com.renvanix.ui.league.gamelist

import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView

class ListRowViewHolder(private val adapter: GameListFragment.ListAdapter,
                        private val res: Int,
                        private val parent: ViewGroup,
                        view: View) : RecyclerView.ViewHolder(view)
