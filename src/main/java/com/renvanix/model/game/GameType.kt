/*
 * Season phase of a game, with None as an extra value.
 */
package com.renvanix.model.game

enum class GameType {
    PreSeason,
    RegularSeason,
    PostSeason,
    None
}
