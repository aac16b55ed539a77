/*
 * Kinds of feed entry a FeedItem can carry, including Unknown.
 */
package com.renvanix.model

import java.io.Serializable

enum class FeedItemType: Serializable  {
    Discussion,
    PickTicket,
    Pick,
    Unknown
}
