/*
 * Carries a success flag plus lists of advanced team stats grouped under string keys in a single
 * map.
 */
package com.renvanix.api.response

import com.renvanix.model.stats.AdvTeamStat

data class AdvStatsNFLResponse(
        val success: Boolean,
        val stats: Map<String, List<AdvTeamStat>> = emptyMap())
{
    /**
     * Each getter looks up one fixed map key on every call and returns null when that key is
     * absent.
     */
    val thirdDownOffense: List<AdvTeamStat>?
        get() = stats["off3rdDown"]
    val thirdDownDefense: List<AdvTeamStat>?
        get() = stats["def3rdDown"]
    val spreadVolatility: List<AdvTeamStat>?
        get() = stats["atsVolatility"]
    val ouVolatility: List<AdvTeamStat>?
        get() = stats["ouVolatility"]
    val records: List<AdvTeamStat>?
        get() = stats["records"]
}
