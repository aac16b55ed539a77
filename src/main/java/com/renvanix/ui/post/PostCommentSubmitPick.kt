/*
 * Submits a pick request and then applies the server's reply on the calling coroutine. A returned
 * bankroll updates the user's balance and level, and a returned pick is broadcast as a game event,
 * followed and logged to analytics. The activity is then told of the result on the main thread.
 * When no pick comes back, or any of this processing throws, the raw response goes to submitPickUi
 * on the main thread instead.
 */
package com.renvanix.ui.post

import com.renvanix.analytics.Event
import com.renvanix.analytics.EventOld
import com.renvanix.analytics.Property
import com.renvanix.analytics.Screen
import com.renvanix.analytics.Track
import com.renvanix.analytics.toAnalyticsJson
import com.renvanix.api.ApiClient
import com.renvanix.api.request.CreatePickRequest
import com.renvanix.api.response.CreatePickResponse
import com.renvanix.events.GameEvent
import com.renvanix.global.CrashLog
import com.renvanix.model.Pick
import com.renvanix.model.Session
import com.renvanix.util.BankrollHelper
import com.renvanix.util.StateMgr
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import org.greenrobot.eventbus.EventBus
import retrofit2.Response
import timber.log.Timber

internal suspend fun postCommentSubmitPick(activity: PostCommentActivity, req: CreatePickRequest, comment: String) {
    // The network call sits outside the try, so an exception thrown here escapes to the caller
    // rather than reaching the catch below.
    val response: Response<CreatePickResponse> = ApiClient.submitPick(req)
    try {
        val didGetLevelUp = Ref.BooleanRef()
        didGetLevelUp.element = false

        var pick: Pick? = null
        response.body()?.bankroll?.also {
            BankrollHelper.updateBankrollResponseNotFromUser(it, response.body()?.level)
            // Level-up is only detected when the body also carries a bankroll; with no bankroll
            // the flag stays false.
            didGetLevelUp.element = response.body()?.level?.levelUp != null
        }

        response.body()?.pick?.also { pick2 ->
            pick = pick2
            pick2.game.also {
                EventBus.getDefault().post(GameEvent(it, pick2))
                Session.updateFollowing(it, true)
            }
        }

        // pick is a captured var assigned inside a lambda, so the compiler cannot smart-cast it,
        // hence the repeated !! below.
        if (pick != null) {
            EventOld.logPick(pick!!)
            Track.event(Event.PickCreated, mapOf(Property.propertyValue to (pick!!.game.league?.shortName ?: "")))
            Track.screen(Screen.MakePick6PickMade,
                mapOf(
                    Property.matchID to pick!!.game.id,
                    Property.league to (pick!!.game.league?.name ?: ""),
                    Property.filterValues to StateMgr.gamePickFilterState.toAnalyticsJson
                )
            )
            // The comment event fires only for a non-blank comment, so whitespace-only text is not
            // counted as a comment.
            if (comment.isNotBlank()) Track.event(Event.PickParlayComment, mapOf(Property.type to "pick"))
            Session.account.addToPickCount()
            withContext(Dispatchers.Main) {
                PostCommentActivity.submitPickResult(activity, didGetLevelUp)
            }
            // Returning here is what keeps a successful submit from also running the fallback UI
            // call at the end.
            return
        }
    } catch (tr: Throwable) {
        Timber.e(tr, "ApiClient.submitPick")
        CrashLog.record(tr)
        // The submitting flag is cleared only on an exception; the no-pick path leaves it to
        // submitPickUi.
        activity.submitting = false
    }
    // Reached when the response carries no pick or processing failed
    withContext(Dispatchers.Main) {
        PostCommentActivity.submitPickUi(activity, response)
    }
}
