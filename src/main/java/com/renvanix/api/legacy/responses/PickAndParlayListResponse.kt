/*
 * Carries optional pick and parlay lists; either may be null when absent.
 */
package com.renvanix.api.legacy.responses

import com.renvanix.model.Parlay
import com.renvanix.model.Pick

data class PickAndParlayListResponse(
    val picks: List<Pick>? = null,
    val parlays: List<Parlay>? = null
)
