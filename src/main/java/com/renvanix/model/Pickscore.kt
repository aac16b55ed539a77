/*
 * An optional league with a score defaulting to zero; compared by identity, not value.
 */
package com.renvanix.model

import java.io.Serializable

class Pickscore(
    val league: String? = null,
    val score: Int = 0,
    private val minor: String? = null
) : Serializable
