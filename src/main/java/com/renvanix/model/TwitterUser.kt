/*
 * Gson maps the snake_case JSON keys id_str, screen_name and profile_image_url onto these
 * camelCase fields.
 */
package com.renvanix.model

import com.google.gson.annotations.SerializedName

data class TwitterUser(
    val id: Long = 0L,
    @SerializedName("id_str") val idStr: String = "",
    val name: String = "",
    @SerializedName("screen_name") val screenName: String = "",
    @SerializedName("profile_image_url") val imageUrl: String = ""
)
