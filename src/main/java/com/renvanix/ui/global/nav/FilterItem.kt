/*
 * Models one entry in the filter navigation. Each secondary constructor wraps a league, a
 * conference, a FilterNavItem or nothing, and the label and icon come from whichever is set,
 * checking league first. Mutable fields hold the selection state, a selected child shown after the
 * label, nested children and a suffix for nav item labels. Equality and hashing look only at the
 * three wrapped sources.
 */
package com.renvanix.ui.global.nav

import android.graphics.drawable.Drawable
import com.renvanix.model.Conference
import com.renvanix.model.League
import com.renvanix.ui.league.gamelist.GameListFilterItem

open class FilterItem(
    val league: League?,
    val conference: Conference?,
    val navItem: FilterNavItem? = null,
    val child: Boolean = false
) {
    @JvmOverloads constructor(league: League, child:Boolean = false): this(league, null, null, child)
    /**
     * A conference entry is always marked as a child.
     */
    constructor(conference: Conference): this(null, conference, null, true)
    @JvmOverloads constructor(navItem: FilterNavItem, child: Boolean = false): this(null, null, navItem, child)
    constructor(): this(null, null, null, false)

    var selected = false
    var selectedChild: FilterItem? = null

    var children: List<FilterItem> = emptyList()

    var append: String? = null

    fun withSelectedChild(filterItem: FilterItem): FilterItem {
        selectedChild = filterItem
        return this
    }

    /**
     * The suffix is used only when the label comes from navItem. The method returns this so calls
     * can be chained.
     */
    fun appendLabel(append: String): FilterItem {
        this.append = append
        return this
    }

    val label: String
        get() {
            // Precedence is league, then conference, then navItem. For example, a nav item
            // labelled "Week 3" with append "live" gives "Week 3 live", and an item with none of
            // the three gives "".
            val l = league
            if(l != null) {
                return l.displayMedium
            }
            val c = conference
            if(c != null) {
                return c.shortName
            }
            val n = navItem
            if(n != null) {
                return n.getLabel().let {
                    val a = append
                    if(a != null) {
                        "$it $a"
                    } else {
                        it
                    }
                }
            }
            return ""
        }

    fun getGameListFilterNavItem(): GameListFilterItem? {
        return navItem as? GameListFilterItem
    }

    fun getIconResource(): Drawable? {
        val l = league
        if(l != null) {
            return l.getIconLight()
        }
        // An item that holds only a conference has no icon.
        return navItem?.getDrawable()
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        // This is an exact class match, so a subclass instance never equals a plain FilterItem.
        // The child flag, selection state, children and append are ignored.
        if (javaClass != other?.javaClass) return false

        other as FilterItem

        if (league != other.league) return false
        if (conference != other.conference) return false
        if (navItem != other.navItem) return false

        return true
    }

    override fun hashCode(): Int {
        var result = league?.hashCode() ?: 0
        result = 31 * result + (conference?.hashCode() ?: 0)
        result = 31 * result + (navItem?.hashCode() ?: 0)
        return result
    }

    override fun toString(): String {
        return "FilterItem(league=$league, conference=$conference, selected=$selected)"
    }
}
