/*
 * Holds best-bet and correlated-pick state for UI observers and fills it through BestBetsRepo on
 * apiScope coroutines. Each refresh launches a repo call and posts Result.success or
 * Result.failure into its own LiveData, so observers get errors as values. Correlated-pick data
 * arrives another way: a mediator relays the repo's data source, and the refresh methods post only
 * failures into it. The list getters read the repo's current value, and buildMatrix tallies bets
 * per league without touching any state.
 */
package com.renvanix.viewmodel

import androidx.lifecycle.LiveData
import androidx.lifecycle.MediatorLiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Transformations
import androidx.lifecycle.ViewModel

import com.renvanix.extensions.apiScope
import com.renvanix.model.BestBet
import com.renvanix.model.CorrelatedPick
import com.renvanix.model.CorrelatedPickPerformance
import com.renvanix.util.BestBetsRepo
import com.renvanix.util.CorrelatedPicksData

import kotlinx.coroutines.launch

import org.joda.time.LocalDate

class BestBetViewModel : ViewModel() {

    /**
     * Transformations.map returns a mediator that follows its source only while it has active
     * observers, so getGameListPicks returns an empty list unless something observes this
     * property.
     */
    val gameListPicksObservable: LiveData<List<CorrelatedPick>> = Transformations.map(BestBetsRepo.gameListPicks) { it }
    fun getGameListPicks() = gameListPicksObservable.value ?: emptyList()

    /**
     * Each lazy holder is created on first access and holds no value until a matching refresh
     * posts one.
     */
    val bestBet: MutableLiveData<Result<BestBet>> by lazy { MutableLiveData<Result<BestBet>>() }
    val comingUpBestBets: MutableLiveData<Result<List<BestBet>>> by lazy { MutableLiveData<Result<List<BestBet>>>() }
    val inProgressBestBets: MutableLiveData<Result<List<BestBet>>> by lazy { MutableLiveData<Result<List<BestBet>>>() }
    val pastBestBet: MutableLiveData<Result<List<BestBet>>> by lazy { MutableLiveData<Result<List<BestBet>>>() }

    /**
     * One mediator is built with the view model and registers its source once. Values posted to it
     * reach every observer of this property.
     */
    val correlatedPicksData =
            MediatorLiveData<Result<CorrelatedPicksData>>().apply {
                addSource(BestBetsRepo.data) {
                    // postValue delivers on a later main-thread pass, and several posts before
                    // then collapse into the last one.
                    postValue(Result.success(it))
                }
            }

    /**
     * Reads the repo directly rather than correlatedPicksData, so it can still return old picks
     * after a failure has been posted.
     */
    val allPicks: List<CorrelatedPick>
        get() = BestBetsRepo.data.value?.allPicks ?: emptyList()

    val availablePicks: List<CorrelatedPick>
        get() = BestBetsRepo.data.value?.availablePicks ?: emptyList()

    val overallPerformances: List<CorrelatedPickPerformance>
        get() = BestBetsRepo.data.value?.overallPerformances ?: emptyList()

    /**
     * Get the latest correlated picks
     */
    fun refreshCorrelatedPicks() {
        apiScope.launch {
            try {
                // Success posts nothing here; correlatedPicksData changes on success only through
                // its BestBetsRepo.data source.
                BestBetsRepo.fetchBestBetRecords()
            } catch (e: Throwable) {
                correlatedPicksData.postValue(Result.failure(e))
            }
        }
    }

    /**
     * Suspending variant of refreshCorrelatedPicks
     */
    suspend fun refreshCorrelatedPicksBlocking() {
        // Runs in the caller's coroutine, so the caller waits for the fetch to finish.
        try {
            BestBetsRepo.fetchBestBetRecords()
        } catch (e: Throwable) {
            correlatedPicksData.postValue(Result.failure(e))
        }
    }

    /**
     * Fetch the latest best bets
     */
    fun refreshBestBets() {
        apiScope.launch {
            try {
                // One fetch feeds both lists, and on failure the same error goes to both
                // observers.
                val upstream = BestBetsRepo.fetchBestBets()
                comingUpBestBets.postValue(Result.success(upstream.comingUp))
                inProgressBestBets.postValue(Result.success(upstream.inProgress))
            } catch (error: Throwable) {
                comingUpBestBets.postValue(Result.failure(error))
                inProgressBestBets.postValue(Result.failure(error))
            }
        }
    }

    /**
     * Refresh the past best bets; the end date defaults to the day after start
     */
    fun refreshPastBestBets(start: LocalDate, end: LocalDate? = null) {
        // The end date is fixed before launching, so a start day D with no end queries D to D plus
        // one day.
        val endDate = end ?: start.plusDays(1)
        apiScope.launch {
            try {
                val upstream = BestBetsRepo.fetchPastBestBets(start, endDate)
                pastBestBet.postValue(Result.success(upstream))
            } catch (error: Throwable) {
                pastBestBet.postValue(Result.failure(error))
            }
        }
    }

    /**
     * Fetch a single best bet by id
     */
    fun refreshBestBet(id: Int) {
        apiScope.launch {
            try {
                bestBet.postValue(Result.success(BestBetsRepo.fetchBestBet(id)))
            } catch (error: Throwable) {
                bestBet.postValue(Result.failure(error))
            }
        }
    }

    /**
     * Running win, loss, push and ROI totals for one league, or for the "all" row.
     */
    class LeagueResults(
        val league: String
    ) {
        var wins: Int = 0
        var losses: Int = 0
        var pushes: Int = 0
        var roiSum: Float = 0f

        val count get() = wins + losses + pushes
        val winPer
            get() =
                if (count == 0)
                    0.0f
                else
                    ((wins + ((pushes) / 2F)) / count)
        val roi
            get() =
                if (count == 0)
                    0.0f
                else
                    roiSum / count - 1
    }

    /**
     * Build the matrix using the list of best bets
     */
    fun buildMatrix(bets: List<BestBet>): List<LeagueResults> {
        val leagueMap = mutableMapOf<String, LeagueResults>()
        val allResults = LeagueResults("all")
        bets.forEach { pick ->
            val critLine = pick.criticalLine ?: return@forEach
            val league = pick.game.league ?: return@forEach
            val shortName = league.shortName ?: return@forEach

            // find the league
            if (!leagueMap.containsKey(shortName)) {
                leagueMap[shortName] = LeagueResults(shortName)
            }

            // update the league and all
            leagueMap[shortName]?.let {
                // determine result
                if (critLine.isWin) {
                    it.wins += 1
                    allResults.wins += 1
                } else if (critLine.isLoss) {
                    it.losses += 1
                    allResults.losses += 1
                } else {
                    it.pushes += 1
                    allResults.pushes += 1
                }

                // update roi
                it.roiSum += critLine.critROI
                allResults.roiSum += critLine.critROI
            }
        }

        // League rows follow first appearance, because mutableMapOf keeps insertion order, and the
        // "all" row goes last. It is left out entirely when no bet qualified.
        return if (leagueMap.isEmpty()) emptyList() else leagueMap.values.toMutableList().apply { add(allResults) }
    }
}
