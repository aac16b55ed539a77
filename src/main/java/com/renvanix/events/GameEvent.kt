package com.renvanix.events

import com.renvanix.model.Game
import com.renvanix.model.Pick

/**
 * Posted when a game changed (refetched, picked on, followed); [pick] is the pick just made on it,
 * if any. Subscribers match [game] by id against the game they show.
 */
class GameEvent(val game: Game, val pick: Pick? = null)
