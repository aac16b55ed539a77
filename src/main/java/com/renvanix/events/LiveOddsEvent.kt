package com.renvanix.events

/**
 * Posted when a push brought live odds; [games] is the pushed JSON array of games.
 */
class LiveOddsEvent(val games: String?)
