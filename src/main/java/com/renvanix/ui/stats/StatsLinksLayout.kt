/*
 * Shows a row of text links, one per StatsTab, and underlines the selected one. update inflates
 * and appends a TextView per link, records the selection and wires the clicks. updateSelection
 * then restyles every child against selectedLink. A click on a link that is not selected notifies
 * the listener, moves the selection and restyles the row.
 */
package com.renvanix.ui.stats

import android.view.View

import android.content.Context
import android.graphics.Paint
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.LinearLayout
import android.widget.TextView
import com.renvanix.R
import com.renvanix.extensions.setDoubleClickListener

class StatsLinksLayout : LinearLayout {

    /**
     * The tabs shown in this component
     */
    lateinit var links: List<StatsTab>

    /**
     * The currently selected tab
     */
    lateinit var selectedLink: StatsTab

    /**
     * Base paint flags copied from an inflated link. The underline is added to this value or left
     * off it, so unselected links keep the layout's own look.
     */
    var paintFlags: Int = 0

    constructor(context: Context) : super(context)

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs)

    constructor(context: Context, attrs: AttributeSet, defStyle: Int) : super(context, attrs, defStyle)

    /**
     * When selectedLink is null, links must be non-empty, since first() throws on an empty list.
     * updateSelection pairs child i with links[i], so the appended children and links must line up
     * one to one.
     */
    fun update(links: List<StatsTab>, listener: StatsLinkListener, selectedLink: StatsTab? = null) {
        this@StatsLinksLayout.links = links
        this.selectedLink = selectedLink ?: links.first()
        links.forEach { link ->
            val tabView = LayoutInflater.from(context).inflate(R.layout.view_stats_link, this, false) as TextView
            tabView.text = link.label
            tabView.setDoubleClickListener(View.OnClickListener {
                // Tapping the link that is already selected does nothing. The listener hears of a
                // change before selectedLink moves.
                if (this@StatsLinksLayout.selectedLink != link) {
                    listener.linkClicked(link)
                    this@StatsLinksLayout.selectedLink = link
                    updateSelection()
                }
            })
            addView(tabView)
            paintFlags = tabView.paintFlags
        }
        updateSelection()
    }

    internal fun updateSelection() {
        for (i in 0 until childCount) {
            (getChildAt(i) as? TextView)?.let { view ->
                val tab = links.get(i)
                if (tab == selectedLink) {
                    view.paintFlags = paintFlags or Paint.UNDERLINE_TEXT_FLAG
                } else {
                    view.paintFlags = paintFlags
                }
            }
        }
    }

    interface StatsLinkListener {

        fun linkClicked(link: StatsTab)
    }
}
