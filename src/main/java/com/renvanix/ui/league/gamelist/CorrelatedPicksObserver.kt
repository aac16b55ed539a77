/*
 * Observes lists of correlated picks, but onChanged does nothing with the list it receives, null
 * included.
 */
package com.renvanix.ui.league.gamelist

import androidx.lifecycle.Observer
import com.renvanix.model.CorrelatedPick

object CorrelatedPicksObserver : Observer<List<CorrelatedPick>> {

    override fun onChanged(data: List<CorrelatedPick>?) {
    }

}
