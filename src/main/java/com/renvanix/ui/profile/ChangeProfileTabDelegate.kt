/*
 * Lets profile tabs read two optional performance stats responses and request tab changes.
 */
package com.renvanix.ui.profile

import com.renvanix.api.response.UserPerformanceResponse

interface ChangeProfileTabDelegate {

    val starStatsResponse: UserPerformanceResponse?
    val bankrollStatsResponse: UserPerformanceResponse?

    fun changeTab(tab: ProfileTabs)
}
