/*
 * Base RecyclerView adapter that shows a list of objects and can expand one of them with a detail
 * row placed directly below it. items holds ListItem and DetailItem wrappers. setItems rebuilds
 * them and keeps the detail open if its object is still present. toggleDetails opens, moves or
 * closes the detail. Subclasses bind views and implement scrollIntoView.
 */
package com.renvanix.ui.global

import androidx.recyclerview.widget.RecyclerView

abstract class DropDownAdapter<T> : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    var items = mutableListOf<Item>()
        private set
    /**
     * At most one detail row exists at a time; null means none is open.
     */
    private var detailItem: DetailItem<T>? = null

    inner class ListItem<T>(val obj: T) : Item
    inner class DetailItem<T>(val obj: T) : Item
    interface Item

    /**
     * Returns null when the row is the other kind; an out-of-range position throws.
     */
    fun listItemAt(position: Int) : ListItem<T>? = items[position] as? ListItem<T>
    fun detailItemAt(position: Int) : DetailItem<T>? = items[position] as? DetailItem<T>

    fun itemExpanded(obj: T): Boolean {
        return detailItem?.obj == obj
    }

    /**
     * Objects are matched by equals. For new items [a, b, c] with b's detail open, b is at index
     * 1, so the detail goes back in at 2.
     */
    fun setItems(newItems: List<T>, notifyDataSetChanged: Boolean = true) {

        this.items = newItems.map { ListItem(it) }.toMutableList()
        detailItem?.let {
            val matchingItemIdx = newItems.indexOfFirst { item -> item == it.obj }
            when {
                matchingItemIdx > -1 -> insertDetailItem(matchingItemIdx + 1, DetailItem(newItems[matchingItemIdx]))
                else -> detailItem = null
            }
        }
        if (notifyDataSetChanged) { notifyDataSetChanged() }
    }



    private fun insertDetailItem(position: Int, detailItem: DetailItem<T>) {
        this.detailItem = detailItem
        val size = items.size
        // position may equal size, which appends. The parent row at position - 1 is refreshed so
        // it can redraw as expanded.
        if (position in 0..size) {
            items.add(position, detailItem)
            notifyItemInserted(position)
            notifyItemChanged(position - 1)
        }
    }

    private fun removeDetailItem(position: Int) {
        // Position 0 is excluded because a detail always follows a list row; detailItem is cleared
        // even when nothing is removed.
        if (position in 1..(items.size -1)) {
            items.removeAt(position)
            notifyItemRemoved(position)
            notifyItemChanged(position - 1)
        }
        detailItem = null
    }

    fun toggleDetails(listItem: ListItem<T>) {

        if (!items.contains(listItem)) {
            return
        }

        // Tapping the expanded row closes it. Tapping another row closes the old detail and opens
        // one under the new row. The index is looked up after removal: with [A, B, detail, C],
        // tapping C removes the detail, C moves to 2, and the new detail goes in at 3.
        var shouldShow = true
        detailItem?.let {
            shouldShow = it.obj != listItem.obj
            removeDetailItem(items.indexOf(it))
        }

        if (shouldShow) {
            val insertionIdx = items.indexOf(listItem) + 1
            insertDetailItem(insertionIdx, DetailItem(listItem.obj))
            scrollIntoView(insertionIdx)
        }
    }



    override fun getItemCount() = items.size

    /**
     * Called with the detail's adapter position right after insertion.
     */
    abstract fun scrollIntoView(detailPosition: Int)
}
