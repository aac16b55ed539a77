/*
 * Lets a league screen switch tabs and report the current tab, which may be absent.
 */
package com.renvanix.ui.league

interface LeagueScreenDelegate {
    fun changeTab(tab: LeagueTab)
    fun getCurrentTab(): LeagueTab?
}
