/*
 * A data wrapper around a possibly null list of game records.
 */
package com.renvanix.model.game

data class FirebaseGames(val games : List<FirebaseGame>?)
