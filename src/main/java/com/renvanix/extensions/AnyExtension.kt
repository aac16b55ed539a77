/*
 * Null-tolerant converters for loosely typed values. The nullable variants return null when the
 * value cannot be parsed, and the default variants build on them.
 */
package com.renvanix.extensions

/*
 * Loose conversions of untyped values, as read from JSON maps: a number keeps its value, a
 * string is parsed, anything else (or a string that is not a number) gives null, or the default.
 */

fun Any?.toDoubleNullable(): Double? = when (this) {
    // Anything that is neither a number nor a string is converted through its toString text.
    null -> null
    is Number -> toDouble()
    is String -> trim().toDoubleOrNull()
    else -> toString().trim().toDoubleOrNull()
}

/**
 * A Float is returned as is and other numbers convert directly; strings go through the Double
 * parse, so "2.5" gives 2.5f.
 */
fun Any?.toFloatNullable(): Float? = when (this) {
    is Float -> this
    is Number -> toFloat()
    else -> toDoubleNullable()?.toFloat()
}

/**
 * A fraction is cut off, so "3.7" gives 3.
 */
fun Any?.toIntNullable(): Int? = when (this) {
    // Tries a whole-number parse before a decimal one, so " 12 " gives 12 and "abc" gives null.
    null -> null
    is Int -> this
    is Number -> toInt()
    else -> toString().trim().let { it.toIntOrNull() ?: it.toDoubleOrNull()?.toInt() }
}

/**
 * Works the same way as toIntNullable, but produces a Long.
 */
fun Any?.toLongNullable(): Long? = when (this) {
    null -> null
    is Long -> this
    is Number -> toLong()
    else -> toString().trim().let { it.toLongOrNull() ?: it.toDoubleOrNull()?.toLong() }
}

/**
 * A null stays null rather than becoming the text "null".
 */
fun Any?.toStringNullable(): String? = this?.toString()

fun Any?.toDouble(default: Double): Double = toDoubleNullable() ?: default

fun Any?.toFloat(default: Float): Float = toFloatNullable() ?: default

fun Any?.toInt(default: Int): Int = toIntNullable() ?: default
