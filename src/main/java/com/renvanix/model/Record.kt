package com.renvanix.model

import java.io.Serializable

/**
 * Open, so subclasses can add fields; counts default to 0.
 */
open class Record(
    val type: RecordKey = RecordKey.unknown,
    val wins: Int = 0,
    val losses: Int = 0,
    val ties: Int = 0,
    val otLosses: Int = 0,
    val soLosses: Int = 0
) : Serializable {

    /**
     * For hockey, overtime and shootout losses are counted in place of ties.
     */
    fun tiesOrOTL(isHockey: Boolean): Int
    {
        // Example: two OT losses and one SO loss give 3; ties are ignored for hockey.
        return if (isHockey) {
            otLosses + soLosses
        }
        else {
            ties
        }
    }

}
