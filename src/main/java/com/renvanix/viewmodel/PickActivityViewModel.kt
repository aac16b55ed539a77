/*
 * Refreshes a game's in-play betting lines from two sources and submits a new pick for the pick
 * screen. Live odds fetched from the API replace game.inPlayLines wholesale, while pushed
 * FirebaseGame data closes taken-down lines and then updates or appends lines in place. Both paths
 * change the passed Game itself and post it through a LiveData. getLiveOdds and getUpdatedGame
 * share one job, so starting either cancels the other's pending work. submitPick runs on its own
 * and, on success, sends the new pick to the event bus, analytics and session before telling the
 * screen to finish.
 */
package com.renvanix.viewmodel

import android.os.Bundle
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.renvanix.analytics.Event
import com.renvanix.analytics.EventOld
import com.renvanix.analytics.Property
import com.renvanix.analytics.Screen
import com.renvanix.analytics.Track
import com.renvanix.analytics.toAnalyticsJson
import com.renvanix.api.ApiClient
import com.renvanix.api.request.CreatePickRequest
import com.renvanix.events.GameEvent
import com.renvanix.extensions.serverError
import com.renvanix.global.CrashLog
import com.renvanix.model.Game
import com.renvanix.model.Line
import com.renvanix.model.Pick
import com.renvanix.model.Session
import com.renvanix.model.betting.LineScope
import com.renvanix.model.betting.LineType
import com.renvanix.model.game.FirebaseGame
import com.renvanix.model.game.Odd
import com.renvanix.util.AppDialog
import com.renvanix.util.BankrollHelper
import com.renvanix.util.Snack
import com.renvanix.util.StateMgr
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import org.greenrobot.eventbus.EventBus
import timber.log.Timber

class PickActivityViewModel : ViewModel() {

    /**
     * Shared by both refresh methods, so only the most recently started refresh can post a game.
     */
    private var job: Job? = null
    val gameObserver: MutableLiveData<Result<Game>> by lazy {
        MutableLiveData<Result<Game>>()
    }
    val liveOddsObserver: MutableLiveData<Result<Game>> by lazy {
        MutableLiveData<Result<Game>>()
    }
    val finishWithResult: MutableLiveData<Result<Boolean>> by lazy {
        MutableLiveData<Result<Boolean>>()
    }
    val loadingObserver: MutableLiveData<Result<Boolean>> by lazy {
        MutableLiveData<Result<Boolean>>()
    }

    fun getLiveOdds(game: Game) {
        // Cancelling first stops an older, slower response from posting a stale game after a newer
        // one.
        job?.cancel()
        loadingObserver.postValue(Result.success(true))
        job = viewModelScope.launch(Dispatchers.IO) {
            try {
                // An unsuccessful response or a null body posts nothing to liveOddsObserver; only
                // loading is cleared.
                with(ApiClient.getLiveOdds(game.id)) {
                    if (isSuccessful) {
                        body()?.let { resp ->
                            updateLiveOdds(game, resp.liveOdds)
                            liveOddsObserver.postValue(Result.success(game))
                        }
                    }
                }
                loadingObserver.postValue(Result.success(false))
            } catch (e: Throwable) {
                // The cancellation from job?.cancel() is rethrown so the cancelled job ends
                // quietly instead of posting a failure.
                if (e is CancellationException) throw e
                Timber.e(e)
                liveOddsObserver.postValue(Result.failure(e))
                loadingObserver.postValue(Result.success(false))
            }
        }
    }

    private fun updateLiveOdds(game: Game, liveOdds: List<Odd?>?) {
        // A null list leaves the current lines untouched, while an empty list still clears them
        // all.
        liveOdds ?: return
        game.inPlayLines.clear()
        // Only Full-scope odds survive: from 5 odds, 2 Full and 3 of other scopes, inPlayLines
        // ends with 2 lines.
        val filteredOdds = liveOdds.filter { it?.scope == LineScope.Full }
        filteredOdds.forEach { odd ->
            if (odd != null) {
                // Each kept odd gets a fresh Line(0), whose id updateLine then overwrites with
                // odd.id.
                game.inPlayLines.add(updateLine(odd, Line(0), game))
            }
        }
        Timber.d("game.inPlayLines:  " + game.inPlayLines.size)
    }

    fun getUpdatedGame(game: Game, firebaseGames: Array<FirebaseGame>?) {
        loadingObserver.postValue(Result.success(true))
        job?.cancel()
        job = viewModelScope.launch(Dispatchers.IO) {
            try {
                // Every entry whose gameId matches is applied and posted; a null array or no match
                // posts only the loading change.
                firebaseGames?.forEach { firebaseGame ->
                    if (firebaseGame.gameId == game.id) {
                        updateOdds(game, firebaseGame)
                        gameObserver.postValue(Result.success(game))
                    }
                }
                loadingObserver.postValue(Result.success(false))
            } catch (e: Throwable) {
                if (e is CancellationException) throw e
                Timber.e(e)
                gameObserver.postValue(Result.failure(e))
                loadingObserver.postValue(Result.success(false))
            }
        }
    }

    private fun updateOdds(game: Game, firebaseGame: FirebaseGame) {
        //take downs
        val takeDownLineTypes = firebaseGame.takeDowns?.lineTypes
        // Each taken-down type closes the first line with that scope and type; types with no
        // matching line are skipped.
        takeDownLineTypes?.forEach { lineType ->
            val line = getActiveLineForScope(game, firebaseGame.takeDowns.scope, lineType)
            line?.closed = true
        }

        //odds
        firebaseGame.odds?.forEach { odd ->
            odd ?: return@forEach
            // Because odds run after take-downs and updateLine sets closed to false, an odd for
            // the same scope and type reopens a line just closed.
            val line = getActiveLineForScope(game, odd.scope, odd.type)
            if (line != null) {
                updateLine(odd, line, game)
            } else {
                game.inPlayLines.add(updateLine(odd, Line(0), game))
            }
        }
    }

    /**
     * The over/under fields and the home/away fields are both written from the same misc, aOdds
     * and bOdds whatever odd.type is. A null misc gives 0.0 for both total and homeHandicap.
     */
    private fun updateLine(odd: Odd, line: Line, mGame: Game): Line {
        line.closed = false
        Timber.d(
            "Updating odds: " +
                    odd.id + " " +
                    odd.aOdds + "  " +
                    odd.bOdds + " " +
                    odd.misc + "  " +
                    odd.scope + "  " +
                    odd.type
        )

        line.id = odd.id
        line.total = odd.misc?.toDouble() ?: 0.0
        line.homeHandicap = odd.misc?.toDouble() ?: 0.0
        line.overOdds = odd.aOdds
        line.underOdds = odd.bOdds
        line.homeOdds = odd.aOdds
        line.awayOdds = odd.bOdds
        line.drawOdds = odd.drawOdds
        line.scope = odd.scope
        line.type = odd.type
        line.game = mGame
        // The passed instance is returned, so callers can update an existing line or add a new one
        // in a single call.
        line.updated = true
        return line
    }

    private fun getActiveOddForScope(
        firebaseGame: FirebaseGame,
        scope: LineScope,
        type: LineType
    ): Odd? {
        // Gives the first odd matching both scope and type, or null when odds is null or nothing
        // matches.
        return firebaseGame.odds?.find { odd ->
            odd?.scope == scope && odd?.type == type
        }
    }

    private fun getActiveLineForScope(
        game: Game,
        scope: LineScope?,
        type: LineType?
    ): Line? {
        // The first match wins; a null scope or type matches only lines whose field is also null.
        return game.inPlayLines.find { line ->
            line.scope == scope && line.type == type
        }
    }

    fun submitPick(
        pick: Pick,
        label: String,
        competitionIds: List<Long>,
        bundle: Bundle?,
        tempUnitBet: Int? = null
    ) {
        loadingObserver.postValue(Result.success(true))
        // tempUnitBet overrides the stake. When it is null, the user's bankroll unitBet from
        // Session is sent instead.
        val request = CreatePickRequest(
            pick.line,
            pick.lineSelection,
            pick.confidence,
            tempUnitBet ?: Session.user.bankroll.unitBet
        ).withCompetitionIds(competitionIds)

        // Runs on the main dispatcher, so ApiClient.submitPick is awaited here. An exception it
        // throws leaves no response, so the generic error snackbar shows and loading is cleared.
        viewModelScope.launch {
            val res = try {
                ApiClient.submitPick(request)
            } catch (e: Throwable) {
                Timber.e(e, "ApiClient.submitPick")
                CrashLog.record(e)
                null
            }
            try {
                var levelUpOccurred = false
                // The bankroll is updated before the pick is handled, and levelUpOccurred then
                // picks between the snackbar and the modals.
                res?.body()?.bankroll?.let { bankrollResponse ->
                    BankrollHelper.updateBankrollResponseNotFromUser(
                        bankrollResponse,
                        res?.body()?.level
                    )

                    levelUpOccurred = res?.body()?.level?.levelUp != null
                }

                // A body without a pick skips this block and falls through to the error snackbar
                // below.
                res?.body()?.pick?.let { newPick ->

                    EventBus.getDefault()
                        .post(GameEvent(newPick.game, newPick))
                    Session.updateFollowing(newPick.game, true)
                    EventOld.logPick(newPick)

                    Track.event(
                        Event.PickCreated, mapOf(
                            Property.propertyValue to (newPick.game.league?.shortName ?: "")
                        )
                    )
                    Track.screen(
                        Screen.MakePick6PickMade,
                        mapOf(
                            Property.matchID to newPick.game.id,
                            Property.league to (newPick.game.league?.name ?: ""),
                            Property.filterValues to StateMgr.gamePickFilterState.toAnalyticsJson
                        )
                    )
                    Session.account.addToPickCount()
                    // The body runs on the main thread either way. Dismissing the dialog here
                    // comes before the screen is told to finish.
                    withContext(Dispatchers.Main) {
                        AppDialog.dismiss()
                        if (!levelUpOccurred) {
                            Snack.showInNextActivity("Pick made")
                        } else {
                            BankrollHelper.checkShowModals()
                        }
                        // loadingObserver is not reset on success, since the screen is expected to
                        // close.
                        finishWithResult.postValue(Result.success(true))
                    }

                    // Returning here is the only way to skip the error path, so any exception
                    // thrown inside this block still ends with the error snackbar.
                    return@launch
                }
            } catch (e: Throwable) {
                Timber.e(e, "ApiClient.submitPick")
                CrashLog.record(e)
            }

            // Reached on any failure: a response with no pick, a response with no body, or an
            // exception during or after the call. The server message is shown when present,
            // otherwise the generic text.
            withContext(Dispatchers.Main) {
                AppDialog.dismiss()
                Snack.showErrorInNextActivity(
                    res?.serverError?.message
                        ?: "Sorry, there was an issue making this pick."
                )
            }
            // Loading is cleared only after failure.
            loadingObserver.postValue(Result.success(false))
        }
    }
}
