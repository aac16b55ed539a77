package com.renvanix.events

/**
 * Posted when the count of unread correlated picks was set.
 */
class CorrelatedPickUnreadEvent(val unreadCount: Int)
