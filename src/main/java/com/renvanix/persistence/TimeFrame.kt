/*
 * Defines the selectable time ranges for a filter list. Through exhaustive when blocks, each
 * constant maps to a display label, a day-phrased label, a short code, whether it shows as a
 * filter, and the value sent to the server.
 */
package com.renvanix.persistence

import android.graphics.drawable.Drawable
import com.renvanix.ui.global.FilterList
import java.io.Serializable

enum class TimeFrame : FilterList.FilterItem, Serializable {
    today,
    last2,
    last7,
    last30,
    all;

    /**
     * Never assigned inside this enum, so icon stays null; the value is shared by every user of
     * the constant.
     */
    override val icon: Drawable? = null

    /**
     * Computed on each read rather than stored; because each when lists all five constants, adding
     * a constant fails to compile until every mapping covers it.
     */
    override val label: String
        get() {
            return when (this) {
                today -> "Today"
                last2 -> "Last 2"
                last7 -> "Last 7"
                last30 -> "Last 30"
                all -> "All Time"
            }
        }

    fun getLabelDay(): String {
        return when (this) {
            today -> "Today's"
            last2 -> "Last 2 Day"
            last7 -> "Last 7 Day"
            last30 -> "Last 30 Day"
            all -> "Overall"
        }
    }

    fun getLabelShort(): String {
        return when (this) {
            today -> "L1"
            last2 -> "L2"
            last7 -> "L7"
            last30 -> "L30"
            all -> "All"
        }
    }

    /**
     * Only all returns false.
     */
    fun getShowFilter(): Boolean {
        return when (this) {
            today -> true
            last2 -> true
            last7 -> true
            last30 -> true
            all -> false
        }
    }

    fun getServerValue(): String {
        return when (this) {
            today -> "today"
            last2 -> "last2"
            last7 -> "last7"
            last30 -> "last30"
            all -> ""
        }
    }
}
