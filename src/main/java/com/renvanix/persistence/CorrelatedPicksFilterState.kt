/*
 * Holds the correlated picks filter settings as a StoredState. By default it selects every league
 * id from OnsidePlusFilterFragment, turns Soccer on, allows all bet types and scopes, and sorts by
 * game start.
 */
package com.renvanix.persistence

import com.renvanix.ui.onsidePlus.OnsidePlusFilterFragment
import com.renvanix.util.StoredState

class CorrelatedPicksFilterState(
    var leagueIds: MutableSet<Int> = OnsidePlusFilterFragment.getItemsForLeagues().map { it.id }.toMutableSet(),
    var soccer: Boolean = true,
    var betType: CorrelatedPicksFilter.BetTypeValue = CorrelatedPicksFilter.BetTypeValue.All,
    var scope: CorrelatedPicksFilter.ScopeValue = CorrelatedPicksFilter.ScopeValue.All,
    var sort: CorrelatedPicksFilter.SortValue = CorrelatedPicksFilter.SortValue.GameStart
) : StoredState {
  // True only when the league set is empty and Soccer is also off.
  val noLeaguesSelected: Boolean get() = leagueIds.isEmpty() && !soccer
  val confidenceSort: Boolean get() = sort == CorrelatedPicksFilter.SortValue.Confidence
}
