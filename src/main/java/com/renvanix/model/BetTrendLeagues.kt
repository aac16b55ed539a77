/*
 * Holds one record pairing its own id with a free-form status string and a league id.
 */
package com.renvanix.model

data class BetTrendLeagues(val id: Int,
                           val status: String,
                           val league_id: Int)
