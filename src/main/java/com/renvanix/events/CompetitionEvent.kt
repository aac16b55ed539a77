package com.renvanix.events

/**
 * Posted when a competition changed.
 */
class CompetitionEvent
