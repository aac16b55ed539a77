package com.renvanix.events

/**
 * Posted when the tracked users changed; [success] is false when the server refused the change.
 */
class TrackedUserEvent(val success: Boolean)
