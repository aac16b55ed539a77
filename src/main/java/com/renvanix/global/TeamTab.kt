/*
 * Lists the team screen tabs, each with a label string resource.
 */
package com.renvanix.global

import com.renvanix.R

enum class TeamTab(val label: Int) {
    Schedule(R.string.schedule_lbl),
    Injuries(R.string.injuries_lbl),
}
