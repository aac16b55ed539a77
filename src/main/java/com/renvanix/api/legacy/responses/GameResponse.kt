/*
 * Wraps a single Game from a legacy response, null when it is absent.
 */
package com.renvanix.api.legacy.responses

import com.renvanix.model.Game

data class GameResponse(val game: Game? = null)
