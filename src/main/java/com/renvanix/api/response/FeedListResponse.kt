/*
 * Holds one page of feed results: page size and offset place the page, with optional game
 * consensus, users with picks and native ad key-values.
 */
package com.renvanix.api.response

import androidx.annotation.Keep
import com.renvanix.model.FeedItem
import com.renvanix.model.GameConsensus
import com.renvanix.model.UserHandle

@Keep
data class FeedListResponse(
    val pagesize: Int = 0,
    val offset: Int = 0,
    val feedItems: MutableList<FeedItem> = mutableListOf(),
    val gameConsensus: List<GameConsensus>? = null,
    val usersWithPicks: List<UserHandle>? = null,
    val nativeAdKeyValues: Map<String, Any>? = null
)
