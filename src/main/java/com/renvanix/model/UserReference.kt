/*
 * Holds mutable per-user context for an item: related picks and parlays, counts, and nullable
 * flags that stay null until assigned.
 */
package com.renvanix.model

import java.io.Serializable

class UserReference: Serializable {
    var picks: List<Pick>? = null
    var parlays: List<Parlay>? = null
    var myPickCount: Int = 0
    var myParlayCount: Int = 0
    var commentCount: Int = 0
    var hasPurchased: Boolean? = null
    var hasLiked: Boolean? = null
    var hasDisliked: Boolean? = null
    var hasFollowed: Boolean? = null
    var hasCreated: Boolean? = null
}
