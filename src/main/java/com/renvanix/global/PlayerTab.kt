/*
 * Lists the player screen tabs, each tied to a string resource for its label.
 */
package com.renvanix.global

import com.renvanix.R

enum class PlayerTab(val label: Int) {
    Club(R.string.club_lbl),
    International(R.string.international_lbl),
    Stats(R.string.stats_lbl),
    Career(R.string.career_lbl),
    Splits(R.string.splits_lbl),
}
