package com.renvanix.events

/**
 * Posted when bet trends were unlocked for the game shown.
 */
class BetTrendEvent
