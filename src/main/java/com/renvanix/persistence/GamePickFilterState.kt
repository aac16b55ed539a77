/*
 * Stores the chosen league ids and game pick filters, both empty by default.
 */
package com.renvanix.persistence

import com.renvanix.util.StoredState

class GamePickFilterState(
  var leagueIds: MutableSet<Int> = mutableSetOf(),
  var filters: MutableSet<GamePickFilter> = mutableSetOf()
) : StoredState
