/*
 * Holds a given row view for a RecyclerView; it stores the adapter, layout id and parent but adds
 * no behaviour of its own.
 */
package com.renvanix.ui.league.standings

import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView

internal class StandingsViewHolder (
	@Suppress("UNUSED_PARAMETER") private val adapter: StandingsChildFragment.StandingsAdapter,
	@Suppress("UNUSED_PARAMETER") private val res: Int,
	@Suppress("UNUSED_PARAMETER") private val parent: ViewGroup,
	view: View
) : RecyclerView.ViewHolder(view)
