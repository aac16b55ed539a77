/*
 * Serializable pool snapshot that holds its PoolType entries, subscription, prize and pick
 * figures, and derives a display rank and an activity state from them.
 */
package com.renvanix.model

import com.renvanix.extensions.thousandFormat
import java.io.Serializable

data class LivePool (

    val pools: List<PoolType>,
    val isSubscribed: Boolean,
    val value: Int,
    val poolId: Int,
    val rank: Int,
    val poolPrize: Double,
    val winPrize: Double,
    val numbeOfPlayersThatPicked: Int

) : Serializable {

    val poolRank : String
        get() = rank.thousandFormat(0)

    val isActive: Boolean
        get() {

            // This is false when pools is empty, because any finds no match.
            return pools.any {
                it.isActive
            }
        }

}
