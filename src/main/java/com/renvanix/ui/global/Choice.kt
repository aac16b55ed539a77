/*
 * A selectable option: shown label, reported value, and mutable selected flag.
 */
package com.renvanix.ui.global

data class Choice(
    val label: String,
    val value: String,
    var selected: Boolean
)
