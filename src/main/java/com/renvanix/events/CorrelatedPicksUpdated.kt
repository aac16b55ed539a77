package com.renvanix.events

/**
 * Posted when the correlated picks changed.
 */
class CorrelatedPicksUpdated
