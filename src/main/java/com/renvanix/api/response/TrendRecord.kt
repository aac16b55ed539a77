/*
 * Win, loss, tie and overtime-loss counts, each possibly absent from the response.
 */
package com.renvanix.api.response

data class TrendRecord(
    val wins: Int?,
    val losses: Int?,
    val ties: Int?,
    val otLosses: Int?)
