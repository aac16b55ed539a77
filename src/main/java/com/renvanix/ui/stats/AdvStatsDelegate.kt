/*
 * State a host shares with its stats pages: the games list and a stats response that stays null
 * until loaded.
 */
package com.renvanix.ui.stats

import com.renvanix.api.response.AdvStatsNFLResponse
import com.renvanix.model.Game

interface AdvStatsDelegate {

    var games: List<Game>

    var stats: AdvStatsNFLResponse?
}
