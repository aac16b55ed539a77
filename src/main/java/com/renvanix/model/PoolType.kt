/*
 * Pairs an integer pool value with whether that pool is active.
 */
package com.renvanix.model

import java.io.Serializable

data class PoolType(
    val value: Int,
    val isActive: Boolean
) : Serializable
