/*
 * Loads leaderboard data for the UI and exposes it as LiveData. Setting a Unit trigger re-runs a
 * switchMap, which starts a new liveData coroutine. That coroutine builds a LeaderBoardRequest
 * from the current filter, calls ApiClient and emits success or failure. The per-game path instead
 * launches in apiScope and fetches at most three rows with a default filter. It picks a header
 * mapping by pool, entry count or league, and posts the result to gameLeaderBoardObserver. A null
 * response body becomes an ApiFailureException carrying the HTTP code.
 */
package com.renvanix.viewmodel

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Transformations
import androidx.lifecycle.ViewModel
import androidx.lifecycle.liveData
import androidx.lifecycle.viewModelScope
import com.renvanix.api.ApiClient
import com.renvanix.api.ApiScope
import com.renvanix.api.request.LeaderBoardRequest
import com.renvanix.api.response.LeaderBoardItem
import com.renvanix.api.response.LeaderBoardResponse
import com.renvanix.extensions.apiScope
import com.renvanix.extensions.serverError
import com.renvanix.model.League
import com.renvanix.model.Session
import com.renvanix.persistence.LeaderBoardFilterState
import com.renvanix.ui.game.uimodel.GameHeaderUIModel
import com.renvanix.util.ApiFailureException
import kotlinx.coroutines.launch
import timber.log.Timber

class LeaderBoardViewModel : ViewModel() {

    /**
     * Starts holding Unit, so leaderBoard loads once as soon as it is observed; each later
     * assignment re-runs the switchMap.
     */
    private val leaderBoardTrigger = MutableLiveData(Unit)

    /**
     * Filled from a background coroutine through postValue, and only with success results.
     */
    val gameLeaderBoardObserver by lazy {
        MutableLiveData<Result<GameHeaderUIModel>>()
    }

    private val filterStateTrigger = MutableLiveData(Unit)

    /**
     * Read when each leaderBoard load runs, so changing it before calling fetchLeaderBoard() makes
     * the next request use the new filter.
     */
    var filter = LeaderBoardFilterState.load()


    /**
     * Re-emits Unit each time filterStateUpdated() sets the trigger, so observers can react to
     * filter changes without receiving any data.
     */
    val filterStateChanged = Transformations.switchMap(filterStateTrigger) {
        liveData {
            emit(Unit)
        }
    }

    /**
     * switchMap drops the previous liveData block when a new trigger arrives, so a newer fetch
     * replaces an older one still in flight. Exceptions are caught and emitted as Result.failure
     * rather than thrown.
     */
    val leaderBoard =
        Transformations.switchMap(leaderBoardTrigger) {
            // Adding the view model's context ties the block to viewModelScope, so it is cancelled
            // when the view model is cleared.
            liveData(viewModelScope.coroutineContext + ApiScope.io) {
                try {
                    val response = fetchLeaderBoard(filter)
                    emit(Result.success(response))
                } catch (e: Throwable) {
                    emit(Result.failure(e))
                }
            }
        }

    fun fetchLeaderBoard() {
        // Uses value rather than postValue, so it must be called on the main thread.
        leaderBoardTrigger.value = Unit
    }

    fun fetchGameLeaderBoard(
        poolId: Int?,
        gameId: Long,
        league: League?
    ) {
        apiScope.launch {
            // Passes a new default LeaderBoardFilterState, not the saved filter.
            val results = fetchGameLeaderBoard(
                LeaderBoardFilterState(),
                poolId,
                gameId,
                league
            )
            gameLeaderBoardObserver.postValue(Result.success(results))
        }
    }

    fun filterStateUpdated() {
        filterStateTrigger.value = Unit
    }

    private suspend fun fetchLeaderBoard(state: LeaderBoardFilterState): LeaderBoardResponse {
        val request = LeaderBoardRequest(state, true)
        val result = ApiClient.leaderBoard(
            request, request.getLeagueIdParams(), request.getFilterParams()
        )
        val response = result.body()
        if (response != null) {
            return response
        } else {
            Timber.e("fetchLeaderBoard error: ${result.serverError}")
            throw ApiFailureException(
                code = result.code(),
                message = result.serverError?.message ?: "Error retrieving LeaderBoard"
            )
        }
    }

    private suspend fun fetchGameLeaderBoard(
        state: LeaderBoardFilterState,
        poolId: Int?,
        gameId: Long,
        league: League?
    ): GameHeaderUIModel {
        val request = LeaderBoardRequest(state, true)
        // Caps the result at three rows and limits it to one game.
        request["limit"] = 3
        request["gameId"] = gameId
        val result = when {
            // Without a league, query with league id 0
            league == null ->
                ApiClient.leaderBoard(
                    request, listOf(0), request.getFilterParams()
                )
            // With a league but no pool, the plain leaderboard is queried for that league's id.
            // With both a league and a pool, the live pool endpoint is used.
            poolId == null -> {
                ApiClient.leaderBoard(
                    request, listOf(league.id), request.getFilterParams()
                )
            }
            else -> {
                ApiClient.livePoolLeaderBoard(
                    poolId = poolId,
                    request, listOf(league.id), request.getFilterParams()
                )
            }
        }
        val response = result.body()
        if (response != null) {
            return mapUiModel(response, league?.shortName, poolId, league?.id)
        } else {
            Timber.e("fetchLeaderBoard error: ${result.serverError}")
            throw ApiFailureException(
                code = result.code(),
                message = result.serverError?.message ?: "Error retrieving LeaderBoard"
            )
        }
    }

    private fun mapUiModel(
        leaderBoardResponse: LeaderBoardResponse,
        leagueName: String?,
        poolId: Int?,
        leagueId: Int?
    ): GameHeaderUIModel {
        return when {
            poolId != null -> {
                mapPoolLevelLeaderBoard(leaderBoardResponse)
            }
            // With no pool, three or more game-level entries give the game header. For example,
            // two entries fall through to the league view, which is built from the entries list
            // instead.
            leaderBoardResponse.gameLevelEntries.size >= 3 -> {
                mapGameLevelLeaderBoard(leaderBoardResponse)
            }
            else -> {
                mapLeagueLevelLeaderBoard(leaderBoardResponse, leagueName,leagueId)
            }
        }

    }

    /**
     * The prize is taken from the first game-level entry, so an empty list gives a null prize.
     */
    private fun mapPoolLevelLeaderBoard(leaderBoardResponse: LeaderBoardResponse) = GameHeaderUIModel(
        headerTitle = "LIVE POOL LEADERBOARD",
        poolPrize = leaderBoardResponse.gameLevelEntries.firstOrNull()?.prizePool,
        entries = leaderBoardResponse.gameLevelEntries
    )

    private fun mapGameLevelLeaderBoard(leaderBoardResponse: LeaderBoardResponse) = GameHeaderUIModel(
        headerTitle = "TOP PICKERS ON THIS GAME",
        entries = leaderBoardResponse.gameLevelEntries
    )

    private fun mapLeagueLevelLeaderBoard(
        leaderBoardResponse: LeaderBoardResponse,
        leagueName: String?,
        leagueId: Int?
        ): GameHeaderUIModel {
        val title = "TOP PICKERS ON $leagueName (LAST 7 DAYS) "
        val leaderBoardItems = mutableListOf<LeaderBoardItem>()
        // The current user's row is kept only if wins + loss + push > 0 after remapping, so a
        // 0-0-0 record drops it. Rows for other users are always kept.
        leaderBoardResponse.entries.forEach {
            val mappedLeaderBoardItem = mapLeaderBoardItem(it,leagueId)
            if(mappedLeaderBoardItem.user?.id == Session.userId){
                if (isCurrentUserHasGradedPick(mappedLeaderBoardItem)){
                    leaderBoardItems.add(mappedLeaderBoardItem)
                }
            } else{
                leaderBoardItems.add(mappedLeaderBoardItem)
            }
        }
        return GameHeaderUIModel(
            headerTitle = title,
            entries = leaderBoardItems
        )
    }

    private fun isCurrentUserHasGradedPick(leaderBoardItem: LeaderBoardItem)
        = ((leaderBoardItem.wins + leaderBoardItem.loss + leaderBoardItem.push) > 0)


    private fun mapLeaderBoardItem(leaderBoardItem: LeaderBoardItem, leagueId: Int?): LeaderBoardItem {
        // Overwrites the item's record in place with the "last7" stats under "league_<id>"; a null
        // leagueId makes the key "league_null". If no stats match, the item keeps its values. The
        // same object is returned, so the response's entries are changed.
        val last7 = leaderBoardItem.user?.periodScopeStats?.get("last7")
        last7?.get("league_$leagueId")?.let {
            leaderBoardItem.wins = it.wins
            leaderBoardItem.loss = it.loss
            leaderBoardItem.push = it.push
            leaderBoardItem.winPct = it.winPct
        }
        return leaderBoardItem
    }

    private fun getCurrentUser(items: List<LeaderBoardItem>) =
        items.find { it.user?.id == Session.userId }
}
