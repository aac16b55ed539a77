package com.renvanix.model.game

/**
 * Holds detailed information about a fighting game
 */
class GameStateFighting(type: String) : GameState(type)
