/*
 * Pairs a game id with its basketball play-by-play, and both default when absent.
 */
package com.renvanix.api.legacy.responses

import com.renvanix.model.PBPBasketball

data class BasketballPlayByPlayResponse(
    val gameId: Int = 0,
    val gamePbp: PBPBasketball? = null
)
