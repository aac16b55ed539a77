/*
 * Lists the picker filters: each pairs a label string resource with the request filter value.
 */
package com.renvanix.ui.game.picks

import com.renvanix.R

enum class GamePicksType(val label: Int, val filter: String) {

    MyPickers(R.string.mypickers_lbl, "following"),
    TopPickers(R.string.toppickers_2lines_lbl, "top"),
    BottomPickers(R.string.bottompickers_lbl, "bottom")
}
