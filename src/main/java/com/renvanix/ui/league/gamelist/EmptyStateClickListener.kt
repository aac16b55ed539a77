/*
 * A single shared click listener that opens PickGameListActivity using the clicked view's own
 * context.
 */
package com.renvanix.ui.league.gamelist

import android.view.View
import com.renvanix.ui.picks.PickGameListActivity

object EmptyStateClickListener : View.OnClickListener {

    override fun onClick(v: View) {
        PickGameListActivity.open(v.context)
    }

}
