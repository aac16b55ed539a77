/*
 * Base map whose action is clear for null, like for true and dislike for false.
 */
package com.renvanix.api.request

abstract class LikeRequest(like: Boolean? = null) : HashMap<String, Any>() {
    init {
        this["action"] = if (like == null) "clear" else if (like) "like" else "dislike"
    }
}
