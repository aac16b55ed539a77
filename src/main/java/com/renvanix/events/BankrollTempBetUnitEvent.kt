package com.renvanix.events

/**
 * Posted when the user chose to keep a temporary bet unit for the pick in progress.
 */
class BankrollTempBetUnitEvent
