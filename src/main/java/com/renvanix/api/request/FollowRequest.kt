/*
 * Builds a follow body from a Followable's type and id, with an optional alert override.
 */
package com.renvanix.api.request

import com.renvanix.ui.global.Followable

class FollowRequest(
    followable: Followable,
    val following: Boolean
) : HashMap<String, Any>() {

    init {
        this["type"] = followable.followType
        this["id"] = followable.followId
    }

    fun withAlertJson(json: String?): FollowRequest {
        if (json != null) {
            put("alert_override", json)
        }
        return this
    }
}
