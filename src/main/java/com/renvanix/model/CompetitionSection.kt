/*
 * Groups competition types under a heading: create sets the heading label, then addItem appends
 * types in call order.
 */
package com.renvanix.model

import com.renvanix.R
import com.renvanix.util.Util

class CompetitionSection {
    var sections: List<String>? = null
    var heading: String = ""
    var items: MutableList<CompetitionType> = mutableListOf()

    fun addItem(item: CompetitionType) {
        items.add(item)
    }

    /**
     * Headings beginning with Quick or Season are swapped for resource labels through Util.string.
     * Any other heading, including an empty one, is shown unchanged.
     */
    val headingDisplay: String
        get() = if (heading.startsWith("Quick")) Util.string(R.string.quick_lbl) else if (heading.startsWith("Season")) Util.string(R.string.seasonlong_lbl) else heading

    companion object {
        fun create(label: String): CompetitionSection {
            val cts = CompetitionSection()
            cts.heading= label
            return cts
        }
    }
}
