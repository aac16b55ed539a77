/*
 * Serializable set of statuses a game can report, including None.
 */
package com.renvanix.model.game

import java.io.Serializable

enum class GameStatus : Serializable {

    Scheduled,
    Delayed,
    InProgress,
    Complete,
    Postponed,
    Suspended,
    Halftime,
    Cancelled,
    None;
}
