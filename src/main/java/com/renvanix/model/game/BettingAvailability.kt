/*
 * Two kinds of betting availability: regular, or in-play.
 */
package com.renvanix.model.game

enum class BettingAvailability {
    Regular, InPlay
}
