/*
 * Lists the four tabs of the social section. Each constant maps to a string resource for its label
 * and reports its own screen-view analytics event with tab-specific properties.
 */
package com.renvanix.ui.social

import com.renvanix.R
import com.renvanix.analytics.Property
import com.renvanix.analytics.Screen
import com.renvanix.analytics.Track
import com.renvanix.model.Session
import com.renvanix.persistence.ChatRepo

enum class SocialTab {
    Messages,
    Pools,
    Feed,
    Search;

    fun getLabel(): Int {
        // All four constants are matched by identity above, so the final else branch can only be
        // reached if a constant is added without a label here.
        return when {
            this === Messages -> R.string.messages_lbl
            this === Pools -> R.string.pools_lbl
            this === Feed -> R.string.myfeed_lbl
            this === Search -> R.string.findfriends_lbl
            else -> throw NoWhenBranchMatchedException()
        }
    }

    fun trackScreenView() {
        when {
            this == Messages -> {
                // Thread counts are read from ChatRepo at the moment of the call, so they reflect
                // whatever the repository holds when the tab is shown.
                Track.screen(
                        Screen.Messages,
                        mapOf(
                                Property.numberOfThreads to ChatRepo.threads.size,
                                Property.unreadThreads to ChatRepo.unreadThreads))
            }
            this == Pools -> Track.screen(Screen.Pools, mapOf(Property.numberActivePools to Session.activeCompetitions))
            // Feed always reports isEmptyList as false, and Search sends no properties at all.
            this == Feed -> Track.screen(Screen.MyPickersFeed, mapOf(Property.isEmptyList to false))
            this == Search -> Track.screen(Screen.FindPickers)
        }
    }
}
