package com.renvanix.events

/**
 * Posted when fetching the competition list finished; [success] tells whether it was loaded.
 */
class CompetitionListEvent(val success: Boolean)
