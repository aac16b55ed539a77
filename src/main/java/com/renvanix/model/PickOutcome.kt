/*
 * Holds a pick's outcome, net result, net stars, time and before-and-after pickscores for league
 * and overall; every field defaults to null.
 */
package com.renvanix.model

import java.io.Serializable

data class PickOutcome(
    val result: String? = null,
    val netResult: Float? = null,
    val leaguePickscoreBefore: Int? = null,
    val leaguePickscoreAfter: Int? = null,
    val allPickscoreBefore: Int? = null,
    val allPickscoreAfter: Int? = null,
    val netStars: Float? = null,
    val time: String? = null
) : Serializable
