/*
 * Marks request bodies that are serialized to JSON by Serializer and sent with the
 * application/json UTF-8 media type.
 */
package com.renvanix.api.request

import com.renvanix.serialization.Serializer
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.RequestBody
import okhttp3.RequestBody.Companion.toRequestBody

interface JsonBodyRequest

fun JsonBodyRequest.toRequestBody(): RequestBody = Serializer.toJson(this)
    .toRequestBody("application/json; charset=utf-8".toMediaType())
