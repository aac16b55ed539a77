/*
 * Holds a segment number paired with its text description, serializable.
 */
package com.renvanix.model

import java.io.Serializable

data class CorrelatedPickType(
        val segment: Int,
        val description: String
) : Serializable
