/*
 * Offers to link a user's unlinked picks into a competition and reports back through
 * ExistingPickListener. checkExistingPicks builds a blocking dialog from the competition's user
 * info. Its buttons either finish at once or hand off to rejoinPicksWithCompetition, which calls
 * the API in the background and returns to the main thread before notifying.
 */
package com.renvanix.util

import android.app.AlertDialog
import android.content.Context
import com.renvanix.R
import com.renvanix.analytics.EventOld
import com.renvanix.api.ApiClient
import com.renvanix.api.ApiScope
import com.renvanix.extensions.decimalOptional
import com.renvanix.model.Competition
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

object CompetitionMgr {

    private val TAG = CompetitionMgr::class.java.simpleName

    interface ExistingPickListener {
        fun onComplete()
    }

    /**
     * Calls onComplete straight away when there is nothing to link. Otherwise the dialog body
     * lists the scored count with its net result, then the pending count, each in singular or
     * plural form.
     */
    @JvmStatic
    fun checkExistingPicks(competition: Competition, listener: ExistingPickListener, context: Context) {
        val userInfo = competition.userInfo
        // The dialog only appears when pending or scored unlinked picks exist.
        if (!userInfo.hasUnlinkedPendingPicks() && !userInfo.hasUnlinkedScoredPicks()) {
            listener.onComplete()
            return
        }
        var body = context.getString(R.string.popup_addpickstopool_lbl) + "\n"
        if (userInfo.hasUnlinkedScoredPicks()) {
            val count = userInfo.unlinkedScoredPickIds.size
            val lbl = Util.string(if (count == 1) R.string.pick_lbl else R.string.picks_lbl)
            val net = userInfo.unlinkedNetResult
            body += "$count $lbl (${net.decimalOptional}★)"
        }
        if (userInfo.hasUnlinkedPendingPicks()) {
            val count = userInfo.unlinkedPendingPickIds.size
            val text = Util.string(if (count == 1) R.string.pendingpick_lbl else R.string.pendingpicks_lbl)
            body += "$count $text"
        }
        // Because the dialog cannot be cancelled, the user must press a button, and each button
        // leads to either linking or onComplete.
        val builder = AlertDialog.Builder(context, R.style.theme_dialog)
                .setMessage(body)
                .setTitle(competition.name)
                .setCancelable(false)
                .setPositiveButton(R.string.includeallpicks_lbl) { dialog, which -> rejoinPicksWithCompetition(false, competition, listener) }
                .setNegativeButton(R.string.nothanks_btn) { dialog, which -> listener.onComplete() }
        // The pending-only choice is offered only when both kinds exist, since otherwise it would
        // match one of the other buttons.
        if (userInfo.hasUnlinkedPendingPicks() && userInfo.hasUnlinkedScoredPicks()) {
            builder.setNeutralButton(R.string.includeonlypendingpicks_lbl) { dialog, which -> rejoinPicksWithCompetition(true, competition, listener) }
        }
        builder.show()
    }

    /**
     * Starts from the pending IDs, or from an empty list if they are null, and adds the scored IDs
     * only when pendingOnly is false. With nothing to link, it completes without a network call.
     */
    private fun rejoinPicksWithCompetition(pendingOnly: Boolean, competition: Competition, listener: ExistingPickListener) {
        val userInfo = competition.userInfo
        val pickIds: MutableList<Long> = userInfo.unlinkedPendingPickIds ?: mutableListOf()
        if (!pendingOnly && userInfo.hasUnlinkedScoredPicks()) {
            pickIds.addAll(userInfo.unlinkedScoredPickIds)
        }
        if (pickIds.isEmpty()) {
            listener.onComplete()
            return
        }
        // The request runs on the IO dispatcher and the result is handled on main. A null body
        // shows an error snackbar and does not call the listener.
        GlobalScope.launch(ApiScope.io) {
            val response = ApiClient.competitionLinkPicks(competition.id, pickIds)
            withContext(ApiScope.main) {
                if (response.body() != null) {
                    EventOld.log("linkedGroupPicks", mapOf("type" to if (pendingOnly) "pending" else "all"))
                    listener.onComplete()
                } else {
                    Snack.showError("There was an issue linking your picks to this competition")
                }
            }
        }
    }
}
