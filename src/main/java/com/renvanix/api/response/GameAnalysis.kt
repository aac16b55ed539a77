/*
 * Pairs home and away team trend data; either side may be null.
 */
package com.renvanix.api.response

import androidx.annotation.Keep

@Keep
data class GameAnalysis (val homeTeam: GameTrendTeam?, val awayTeam: GameTrendTeam?)
