/*
 * Lists the two pages with the leaderboard first, so an entry's ordinal gives its pager position.
 */
package com.renvanix.ui.toppickers

import com.renvanix.R

/**
 * The pages of the pickers tab, in pager order; each carries the string resource id of its tab label.
 */
enum class PickerTabItem(val label: Int) {
    LeaderBoard(R.string.leaderboard_lbl),
    Feed(R.string.feed_lbl)
}
