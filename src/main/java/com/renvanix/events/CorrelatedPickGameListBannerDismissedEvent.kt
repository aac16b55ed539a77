package com.renvanix.events

/**
 * Posted when the correlated picks banner of the game list was dismissed.
 */
class CorrelatedPickGameListBannerDismissedEvent
