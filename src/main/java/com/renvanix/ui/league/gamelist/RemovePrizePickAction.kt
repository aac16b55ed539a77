/*
 * A no-argument function object that, when invoked, removes the prize pick through the list
 * adapter.
 */
package com.renvanix.ui.league.gamelist

class RemovePrizePickAction(private val adapter: GameListFragment.ListAdapter) : () -> Unit {

    override fun invoke() {
        adapter.removePrizePick()
    }

}
