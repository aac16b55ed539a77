package com.renvanix.events

import com.renvanix.model.MessageThread

/**
 * Posted when a chat message arrived in the thread [message].
 */
class ChatMessageEvent(val message: MessageThread?)
