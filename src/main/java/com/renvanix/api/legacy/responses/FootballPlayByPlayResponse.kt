/*
 * Pairs a game id, zero by default, with that game's football play-by-play.
 */
package com.renvanix.api.legacy.responses

import com.renvanix.model.PBPFootball

data class FootballPlayByPlayResponse(val gameId: Int = 0,
                                      val gamePbp: PBPFootball? = null)
