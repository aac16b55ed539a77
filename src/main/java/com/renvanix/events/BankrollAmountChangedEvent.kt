package com.renvanix.events

/**
 * Posted when the bankroll amount changed; [increase] asks for the count-up animation.
 */
class BankrollAmountChangedEvent(val increase: Boolean)
