/*
 * Pick sides. Each constant has two outward forms: its exact name in JSON and its lower-case name
 * in requests, so Home is sent as "home".
 */
package com.renvanix.model.betting

import java.io.Serializable

/**
 * The side of a line a pick is made on. In JSON the constant name is used (see
 * LineSelectionTypeAdapter); requests send requestValue.
 */
enum class LineSelection : Serializable {
    Home,
    Away,
    Draw,
    None;

    /**
     * Value sent as line_selection when creating picks and parlays: the lower-case name.
     */
    val requestValue: String
        get() = name.lowercase()
}
