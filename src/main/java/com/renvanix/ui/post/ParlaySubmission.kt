/*
 * Submits a parlay; when the body carries a parlay it applies bankroll and level, posts game
 * events, follows each leg's game, logs analytics and finishes on the main thread, otherwise it
 * takes the error path.
 */
package com.renvanix.ui.post

import com.renvanix.analytics.Event
import com.renvanix.analytics.EventOld
import com.renvanix.analytics.Property
import com.renvanix.analytics.Screen
import com.renvanix.analytics.Track
import com.renvanix.analytics.toAnalyticsJson
import com.renvanix.api.ApiClient
import com.renvanix.api.request.CreateParlayRequest
import com.renvanix.events.GameEvent
import com.renvanix.global.CrashLog
import com.renvanix.model.Session
import com.renvanix.util.BankrollHelper
import com.renvanix.util.ParlayManager
import com.renvanix.util.StateMgr
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import org.greenrobot.eventbus.EventBus
import timber.log.Timber

suspend fun PostCommentActivity.submitParlayRequest(request: CreateParlayRequest, comment: String) {

    // The request runs outside the try, so a throw from it reaches the caller, not
    // showParlayError.
    val response = ApiClient.submitParlay(request)
    try {
        var hasLevelUp = false
        response.body()?.bankroll?.let { bankroll ->
            BankrollHelper.updateBankrollResponseNotFromUser(bankroll, response.body()?.level)
            // Level-up is only detected when the body also has a bankroll; the flag later chooses
            // checkShowModals over the snackbar.
            hasLevelUp = response.body()?.level?.levelUp != null
        }

        response.body()?.parlay?.let { parlay ->
            for (leg in parlay.legs) {
                EventBus.getDefault().post(GameEvent(leg.game))
            }
            ParlayManager.postParlayEvents()
            for (parlayLeg in parlay.legs) {
                Session.updateFollowing(parlayLeg.game, true)
            }

            EventOld.logParlay(parlay)

            Track.screen(
                Screen.MakeParlay6PickMade,
                mapOf(Property.filterValues to StateMgr.gamePickFilterState.toAnalyticsJson)
            )

            Track.event(
                Event.ParlayCreated,
                mapOf(Property.propertyValue to parlay.legs)
            )
            if (!comment.isBlank()) {
                Track.event(
                    Event.PickParlayComment,
                    mapOf(Property.type to "parlay")
                )
            }

            Session.account.addToPickCount()

            withContext(Dispatchers.Main) {
                finishParlayCreated(hasLevelUp)
            }
            // Returning skips the error path; a body without a parlay falls through to it even
            // after the bankroll was applied.
            return
        }
    } catch (t: Throwable) {
        Timber.e(t, "ApiClient.submitPick")
        CrashLog.record(t)
        // Resets the in-progress flag, then control continues into showParlayError with the same
        // response.
        submitting = false
    }

    // Reached when the response carries no parlay or handling it failed
    withContext(Dispatchers.Main) {
        showParlayError(response)
    }
}
