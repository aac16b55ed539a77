package com.renvanix.events

/**
 * Posted when the chat list or its unread counts changed.
 */
class ChatListEvent
