package com.renvanix.events

/**
 * Posted when the user's unit bet setting changed.
 */
class BankrollUnitBetEvent
