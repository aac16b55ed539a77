/*
 * Shows child filter entries as a vertical list of FilterNavItemView rows and reports a tapped
 * entry to a ChildFilterItemListener. The update method hands over both the entries and the
 * listener. The adapter reads them when it binds rows and when a row is clicked, rather than
 * copying them. The list's height is capped in onMeasure.
 */
package com.renvanix.ui.global.nav

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.renvanix.R
import com.renvanix.extensions.setDoubleClickListener
import com.renvanix.util.Measure
import kotlin.math.roundToInt

class FilterChildListView : RecyclerView {
    constructor(context: Context): super(context)
    constructor(context: Context, attributeSet: AttributeSet): super(context, attributeSet)
    constructor(context: Context, attributeSet: AttributeSet, defStyle: Int): super(context, attributeSet, defStyle)

    var items: List<FilterItem> = emptyList()
        set(value) {
            // The adapter is null until onFinishInflate runs, so an assignment made before then
            // only stores the list.
            field = value
            adapter?.notifyDataSetChanged()
        }

    private var listener: ChildFilterItemListener? = null

    inner class ListAdapter : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
            val itemView = LayoutInflater.from(context).inflate(R.layout.view_filter_nav_item, parent, false)
            return object : RecyclerView.ViewHolder(itemView) {}
        }

        override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
            // The cast holds only if the root of view_filter_nav_item is a FilterNavItemView.
            // Child rows are always drawn as not selected, without children and not expanded.
            val itemView = holder.itemView as FilterNavItemView
            itemView.update(items[position], false, false, false)
            holder.itemView.setDoubleClickListener(View.OnClickListener {
                // Nothing is reported until update has set a listener.
                listener?.onChildFilterItemSelected(items[position])
            })
        }

        override fun getItemCount(): Int {
            return items.size
        }
    }

    fun update(items: List<FilterItem>, listener: ChildFilterItemListener) {
        this.items = items
        this.listener = listener
    }

    override fun onFinishInflate() {
        super.onFinishInflate()

        // The layout manager and adapter are attached only here, so a FilterChildListView built in
        // code rather than inflated from XML gets no adapter.
        layoutManager = LinearLayoutManager(context)
        adapter = ListAdapter()
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        // AT_MOST lets the list wrap its rows, but it can never be taller than the screen height
        // minus the tab bar height, densityFloat(104) and densityFloat(22). The incoming height
        // spec is ignored. For example, on a 2000-pixel screen where those three terms add up to
        // 499.6, the cap rounds to 1500 pixels.
        val mSpec =
            View.MeasureSpec.makeMeasureSpec((Measure.screen_height - (resources.getDimension(R.dimen.tab_bar_height) + Measure.densityFloat(104) + Measure.densityFloat(22))).roundToInt(), View.MeasureSpec.AT_MOST)
        super.onMeasure(widthMeasureSpec, mSpec)
    }

    fun interface ChildFilterItemListener {
        fun onChildFilterItemSelected(item: FilterItem)
    }
}
