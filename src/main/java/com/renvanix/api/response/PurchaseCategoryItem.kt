/*
 * Holds a category's title and description, read from JSON keys name and text.
 */
package com.renvanix.api.response

import com.google.gson.annotations.SerializedName

class PurchaseCategoryItem(@SerializedName("name") val title: String = "",
                           @SerializedName("text") val description: String= "")
