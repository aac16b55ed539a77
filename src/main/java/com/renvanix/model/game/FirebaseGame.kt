/*
 * A value record that ties a game id to optional take-downs and odds.
 */
package com.renvanix.model.game

data class FirebaseGame(val gameId: Long, val takeDowns: TakeDowns?, val odds: List<Odd>?)
