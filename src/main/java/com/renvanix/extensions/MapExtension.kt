/*
 * Turns a string-keyed map into a Bundle, choosing the Bundle put method that matches each value's
 * runtime type.
 */
package com.renvanix.extensions

import android.os.Bundle

/**
 * The map as a Bundle: numbers and booleans keep their type, anything else is put as its text.
 */
fun Map<String, Any?>.toBundle(): Bundle = Bundle().also { bundle ->
    forEach { (key, value) ->
        when (value) {
            // A null value is still stored, as a null string, so the key remains present in the
            // bundle.
            null -> bundle.putString(key, null)
            is String -> bundle.putString(key, value)
            is Int -> bundle.putInt(key, value)
            is Long -> bundle.putLong(key, value)
            is Float -> bundle.putFloat(key, value)
            is Double -> bundle.putDouble(key, value)
            is Boolean -> bundle.putBoolean(key, value)
            else -> bundle.putString(key, value.toString())
        }
    }
}
