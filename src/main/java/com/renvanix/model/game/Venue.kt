package com.renvanix.model.game

import java.io.Serializable

/**
 * The place a game is played at, as sent with the game; the app reads none of its fields.
 */
class Venue : Serializable
