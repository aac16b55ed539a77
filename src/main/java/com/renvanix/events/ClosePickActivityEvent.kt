package com.renvanix.events

/**
 * Asks the pick screens still open to close.
 */
class ClosePickActivityEvent
