/*
 * Which side has possession: away, home, or neither.
 */
package com.renvanix.model.game

enum class GamePossession { Away, Home, None }
