package com.renvanix.model.game

/**
 * Holds detailed information about a basketball game
 */
class GameStateBasketball(type: String) : GameState(type)
