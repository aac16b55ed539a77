/*
 * Parses a Retrofit response's error body as a ResponseError; a missing body gives null, and a
 * parse failure is logged and also gives null.
 */
package com.renvanix.extensions

import com.renvanix.api.response.ResponseError
import com.renvanix.serialization.Serializer
import retrofit2.Response
import timber.log.Timber

val Response<*>.serverError: ResponseError?
    get() {
        val reader = errorBody()?.charStream()
        if (reader != null) {
            try {
                return Serializer.fromJson(reader, ResponseError::class.java)
            } catch (e: Throwable) {
                Timber.e(e)
            }
        }
        return null
    }
