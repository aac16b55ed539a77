/*
 * Describes one ad placement from configuration, turns its key values into a request keyword
 * string, and picks refresh intervals from those values, with fixed short intervals in debug
 * builds.
 */
package com.renvanix.model

import com.renvanix.util.Util

class AdPlacement(
    val placementId: String? = null,
    val isEnabled: Boolean = false,
    val moPubAdUnitId: String? = null,
    val moPubAdUnitName: String? = null,
    val type: String? = null,
    val keyValues: Map<String, String> = mapOf()
) {
    companion object {
        const val FEED_NATIVE = "feedNative"
        const val FEED_BANNER = "feedIAB"
        const val GAME_LIST_NATIVE = "gameNative"
        const val GAME_LIST_BANNER = "gameIAB"
        const val OTHER = "otherIAB"
        const val INTERSTITIAL = "interstitial"
    }

    // Always add in regular key values for each request
    fun getKeyValuesString(otherKeywords: Map<String, String>? = null): String {
        // Extra keywords are layered over the placement's own, so on a duplicate key the caller's
        // value wins: {a:1} plus {a:2,b:3} gives "a:2,b:3".
        var keywords = otherKeywords?.let {
            val map = keyValues.toMutableMap()
            map.putAll(it)
            map
        } ?: keyValues

        if (keywords.isEmpty()) return ""
        return keywords.entries.joinToString(",") { "${it.key}:${it.value}" }
    }

    fun getInSessionRefresh(): Int {
        // Debug builds always use 10; otherwise a missing or non-numeric value such as "abc" falls
        // back to 600.
        if (Util.isDebugBuild()) return 10
        return keyValues["inSessionRefresh"]?.toIntOrNull() ?: 600
    }

    fun getNewSessionRefresh(): Int {
        if (Util.isDebugBuild()) return 10
        return keyValues["newSessionRefresh"]?.toIntOrNull() ?: 600
    }

    override fun toString(): String {
        return "AdPlacement{" +
                "placementId='" + placementId + '\''.toString() +
                ", enabled=" + isEnabled +
                ", moPubAdUnitId='" + moPubAdUnitId + '\''.toString() +
                ", moPubAdUnitName='" + moPubAdUnitName + '\''.toString() +
                ", type='" + type + '\''.toString() +
                ", keyValues=" + keyValues +
                '}'.toString()
    }
}
