package com.renvanix.events

/**
 * Posted when the user's bankroll level changed.
 */
class BankrollLevelEvent
