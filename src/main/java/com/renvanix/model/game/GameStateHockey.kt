package com.renvanix.model.game

import com.renvanix.R
import com.renvanix.util.Util

class GameStateHockey(type : String) : GameState(type) {

    /* ================== Public Methods ======================== */

    /**
     * Shows the first overtime period as a shootout when the game ended in a shootout.
     */
    override fun getHeadingForPeriod(period: Int): String {
        val heading = super.getHeadingForPeriod(period)
        // The match on "ot1" ignores case, and only games whose ticker reads "final/so" get the
        // shootout label.
        return if (isShootout() && heading.equals("ot1", true)) Util.string(R.string.shootout_acronym_lbl) else heading
    }

    fun isShootout() : Boolean {
        return gameStatusTicker.equals("final/so", true)
    }


    /* =================== Override Methods ========================= */

    override fun gameInitializedHook() {

        // Fewer than five periods means no shootout column follows the first overtime, so nothing
        // is reshaped.
        if (numberOfPeriods < 5) { return}

        // Index 3 is the first overtime. When neither side scored in it, it is dropped so the
        // shootout moves up into index 3.
        if (getHomePointsForPeriod(3) == 0 && getAwayPointsForPeriod(3) == 0) {

            // drop the scoreless period before the SO
            stats?.homeStats?.period?.removeAt(3)
            stats?.awayStats?.period?.removeAt(3)

            // update SO heading
            if (homePeriods.size > 3) {
                // Relabel only after the removal, since index 3 now holds the former shootout
                // entry.
                stats?.homeStats?.period?.getOrNull(3)?.number = Util.string(R.string.shootout_acronym_lbl)
            }

            if (awayPeriods.size > 3) {
                stats?.awayStats?.period?.getOrNull(3)?.number = Util.string(R.string.shootout_acronym_lbl)
            }
        }

        // remove extra OT's
        if (homePeriods.size > 4) {
            // Keep at most four periods, e.g. seven entries become regulation plus one OT/SO.
            stats?.homeStats?.period?.subList(4, homePeriods.size)?.clear()
        }

        if (awayPeriods.size > 4) {
            stats?.awayStats?.period?.subList(4, awayPeriods.size)?.clear()
        }
    }
}
