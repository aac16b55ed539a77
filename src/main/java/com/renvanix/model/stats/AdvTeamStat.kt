/*
 * Holds one team's identity and its list of advanced stats, and finds a stat value by matching the
 * start of its id; rank is marked @Transient, so serializers that honour transient fields skip it.
 */
package com.renvanix.model.stats

import com.renvanix.util.Utils

/**
 * Advanced stat item for a team
 */
class AdvTeamStat {
    var teamId: Int = 0
    var teamCode: String = ""
    var teamName: String = ""
    var teamAbbr: String = ""

    var stat: List<AdvStat> = listOf()

    @Transient
    var rank: String = ""

    val displayName: String
        get() = if (teamName == "New York") {
            "NY ($teamAbbr)"
        } else {
            teamName
        }

    /**
     * Returns the value of the first stat in list order whose id starts with prefix, or null if
     * none does; an empty prefix matches the first stat.
     */
    fun statForPrefix(prefix: String): String? {
        for (i in stat.indices) {
            if (stat[i].id.startsWith(prefix)) {
                return stat[i].value
            }
        }
        return null
    }

    fun statIntForPrefix(prefix: String): Int? {
        val qb = statForPrefix(prefix)
        return if (qb != null) {
            Utils.toInteger(qb)
        } else null
    }
}
