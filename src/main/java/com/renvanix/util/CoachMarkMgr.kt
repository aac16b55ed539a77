/*
 * Chooses which coach mark is due from the account's stored overlay list and its completion flags,
 * and retires marks once they have been seen. Only the head of the list qualifies, so marks appear
 * one at a time, and each call to complete moves the head forward.
 */
package com.renvanix.util

import com.renvanix.model.Account
import timber.log.Timber

object CoachMarkMgr {

    /**
     * Returns true only while the overlay is unfinished and this mark is first in the stored list;
     * a null or empty list gives false.
     */
    fun show(coachMark: CoachMark): Boolean {
        if (!Account.get.isOverlayNuxComplete) {
            Account.get.overlayNuxItems?.also {
                if (it.firstOrNull() == coachMark) {
                    return true
                }
            }
        }
        return false
    }

    /**
     * Reads the same list as show, but is gated on the free-bankroll flag instead.
     */
    fun showSales(coachMark: CoachMark): Boolean {
        if (!Account.get.isFreeBankrollOverlayComplete) {
            Account.get.overlayNuxItems?.also {
                if (it.firstOrNull() == coachMark) {
                    return true
                }
            }
        }
        return false
    }

    /**
     * Works on a copy of the list and writes it back. Emptying the list sets both completion
     * flags. Nothing is saved when the mark is absent or the list is null.
     */
    fun complete(coachMark: CoachMark) {
        Account.get.overlayNuxItems?.also {
            if (it.contains(coachMark)) {
                val newList = it.toMutableList()
                newList.remove(coachMark)
                Account.get.overlayNuxItems = newList
                if (newList.isEmpty()) {
                    Account.get.isOverlayNuxComplete = true
                    Account.get.isFreeBankrollOverlayComplete = true
                }
                Account.save()
            }
        }
    }

    /**
     * Both branches return the same five marks, in this order.
     */
    fun overlayItems(newUser: Boolean): List<CoachMark> {
        Timber.d("overlayItems $newUser")
        if (newUser) {
            return listOf(
                    CoachMark.Welcome,
                    CoachMark.GameCell,
                    CoachMark.FollowGames,
                    CoachMark.Consensus,
                    CoachMark.BetTrends)
        }
        return listOf(
                CoachMark.Welcome,
                CoachMark.GameCell,
                CoachMark.FollowGames,
                CoachMark.Consensus,
                CoachMark.BetTrends)
    }

    fun overlaySales(): List<CoachMark> {
        return listOf()
    }
}
