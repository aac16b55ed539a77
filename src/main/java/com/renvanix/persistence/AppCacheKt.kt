/*
 * Writes one value with the SharedPreferences putter matching its runtime type, committing
 * asynchronously through apply.
 */
@file:JvmName("AppCacheKt")

package com.renvanix.persistence

import android.content.SharedPreferences

fun SharedPreferences.save(key: String, value: Any?) {
    // Null or any other type, such as Double, deletes the key instead.
    when (value) {
        is String -> edit().putString(key, value).apply()
        is Boolean -> edit().putBoolean(key, value).apply()
        is Int -> edit().putInt(key, value).apply()
        is Float -> edit().putFloat(key, value).apply()
        is Long -> edit().putLong(key, value).apply()
        else -> edit().remove(key).apply()
    }
}
