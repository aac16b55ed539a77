/*
 * A horizontal strip of filter chips in which the first cell is always a toggle button, followed
 * by one cancel chip per FilterItem. Taps go through setDoubleClickListener to the
 * FilterTappedListener, which is told either that the toggle was tapped or which item's chip was
 * tapped. Assigning items refreshes the whole adapter.
 */
package com.renvanix.ui.global

import android.content.Context
import android.graphics.drawable.Drawable
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.renvanix.R
import com.renvanix.extensions.setDoubleClickListener
import com.renvanix.model.League

class FilterList @JvmOverloads constructor(
		context: Context,
		attrs: AttributeSet? = null,
		defStyleAttr: Int = 0)
	: RecyclerView(context, attrs, defStyleAttr) {

	interface FilterItem {
		val label: String
		val icon: Drawable?
	}

	interface FilterTappedListener {
		fun onFilterCancelTapped(item: FilterItem)
		fun onFilterToggleTapped()
	}

	/**
	 * Wraps a League so it can be shown as a chip, reading its short name and light icon once at
	 * construction.
	 */
	class LeagueFilterItem(val league: League) : FilterItem {
		override val label: String = league.displayShort
		override val icon: Drawable? = league.getIconLight()
	}

	var listener: FilterTappedListener? = null

	/**
	 * Setting items redraws every cell; adapter is null until onFinishInflate runs, so an earlier
	 * assignment only stores the list.
	 */
	var items: List<FilterItem> = emptyList()
		set(value) {
			field = value
			adapter?.notifyDataSetChanged()
		}

	override fun onFinishInflate() {
		super.onFinishInflate()
		layoutManager = LinearLayoutManager(context, RecyclerView.HORIZONTAL, false)
		adapter = FilterAdapter()
	}

	inner class FilterAdapter : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
		override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
			// View type 1 is the toggle box and any other type uses the cancel-chip layout, whose
			// root must be a TextView for the cast in onBindViewHolder.
			val layoutId = when (viewType) {
				1 -> R.layout.view_filter_box
				else -> R.layout.view_filter_cancel_box
			}

			val vh = object : RecyclerView.ViewHolder(LayoutInflater.from(parent.context)
					.inflate(layoutId, parent, false)) {}
			return vh
		}

		override fun getItemViewType(position: Int): Int {
			return when (position) {
				0 -> 1
				else -> 0
			}
		}

		override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
			when (position) {
				0 -> holder.itemView.setDoubleClickListener(View.OnClickListener {
					listener?.onFilterToggleTapped()
				})
				else -> {
					// Positions are shifted by one for the toggle cell: with two items
					// getItemCount returns 3, and position 2 binds items[1].
					val item = items[position - 1]
					val btn = holder.itemView as TextView
					btn.text = item.label

					btn.setDoubleClickListener(View.OnClickListener {
						listener?.onFilterCancelTapped(item)
					})
				}
			}
		}

		override fun getItemCount(): Int {
			return items.size + 1
		}

	}

}
