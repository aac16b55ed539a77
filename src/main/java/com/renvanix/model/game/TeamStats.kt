/*
 * Serializable home and away statistics, each optional and null by default.
 */
package com.renvanix.model.game

import java.io.Serializable

open class TeamStats(val homeStats: GameStateStats? = null,
                     val awayStats: GameStateStats? = null) : Serializable
