/*
 * Singleton that loads pick data through ApiClient and either posts it to LiveData or returns it,
 * throwing ApiFailureException with the HTTP code and server message (or a fallback text) when a
 * response has no body. fetchBestBetRecords fills data, and the record helpers that take no list
 * read data.value, so they yield empty strings until a posted value has been delivered. Each
 * helper picks one performance entry and renders league short name, period label, record and win
 * percentage.
 */
package com.renvanix.util

import androidx.lifecycle.MutableLiveData

import com.renvanix.api.ApiClient
import com.renvanix.api.response.BestBetResponse
import com.renvanix.extensions.serverError
import com.renvanix.model.BestBet
import com.renvanix.model.CorrelatedPick
import com.renvanix.model.CorrelatedPickPerformance

import org.joda.time.LocalDate

import timber.log.Timber

object BestBetsRepo {
    val data by lazy { MutableLiveData<CorrelatedPicksData>() }
    val gameListPicks by lazy { MutableLiveData<List<CorrelatedPick>>() }

    private var lastFetch: Long = 0

    private const val lastFetchInterval = 60 * 60 * 1000

    suspend fun fetchBestBetRecords() {
        val res = ApiClient.correlatedPicks()

        val pickResponse = res.body()
        if (pickResponse == null) {
            throw ApiFailureException(res.code(), res.serverError?.message ?: "Unable to retrieve best bets")
        } else {
            // Purchased picks take precedence; available picks are shown only when nothing has
            // been purchased.
            val allResults = if (pickResponse.purchasedPicks.isEmpty())
                pickResponse.availablePicks
            else
                pickResponse.purchasedPicks

            // The active subset keeps the order of allResults.
            val activePicks = ArrayList<CorrelatedPick>()
            allResults.forEach { pick ->
                if (pick.isActive) activePicks.add(pick)
            }

            // postValue lets this run off the main thread, and a null overall performance becomes
            // an empty list so readers never see null there.
            data.postValue(
                CorrelatedPicksData(
                allResults,
                activePicks,
                pickResponse.overallPerformance ?: emptyList()
            ))
        }
    }

    suspend fun fetchBestBets(): BestBetResponse {
        val res = ApiClient.bestBets()

        return res.body() ?: throw ApiFailureException(res.code(), res.serverError?.message ?: "Unable to retrieve best bets")
    }

    suspend fun fetchPastBestBets(start: LocalDate, end: LocalDate): List<BestBet> {
        val res = ApiClient.pastBestBets(start, end)

        // A body whose completed list is null also throws.
        return res.body()?.completed ?: throw ApiFailureException(res.code(), res.serverError?.message ?: "Unable to retrieve best bets")
    }

    suspend fun fetchBestBet(id: Int): BestBet {
        Timber.d("fetchBestBet")
        val res = ApiClient.bestBet(id)

        return res.body() ?: throw ApiFailureException(res.code(), res.serverError?.message ?: "Unable to retrieve best bet")
    }

    fun bestOverallRecord(leagueId: Int? = null): String {
        return bestOverallRecord(data.value?.overallPerformances, leagueId)
    }

    fun bestOverallRecordName(leagueId: Int? = null): Pair<String, String> {
        return bestOverallRecordWithName(data.value?.overallPerformances, leagueId)
    }

    /**
     * With shortName "X", period label "Week", record "5-3" and display "62.5%", the result is "X
     * Week: 5-3 (62.5%)"; an entry without a league drops the "X " prefix.
     */
    fun bestOverallRecord(performances: List<CorrelatedPickPerformance>?, leagueId: Int? = null): String {
        // Falls back to the performance without a league when none matches the requested league
        val overallRecord = performances?.let { list ->
            list.firstOrNull { it.league?.id == leagueId}
                ?: list.firstOrNull { it.league == null }
        }
        // Stays empty when the list is null or neither lookup finds an entry.
        var output = ""
        overallRecord?.let { overallPerformance ->
            output += overallPerformance.league?.shortName?.let { "$it " } ?: ""
            output += "${overallPerformance.period.label}: ${overallPerformance.record} (${overallPerformance.winPercentageDisplay})"
        }
        return output
    }

    /**
     * Uses the same lookup as bestOverallRecord but returns the label and the record text
     * separately, or two empty strings when nothing matches.
     */
    fun bestOverallRecordWithName(performances: List<CorrelatedPickPerformance>?, leagueId: Int? = null): Pair<String, String> {
        val overallRecord = performances?.let { list ->
            list.firstOrNull { it.league?.id == leagueId}
                ?: list.firstOrNull { it.league == null }
        }
        overallRecord?.let { overallPerformance ->
            val label = (overallPerformance.league?.shortName?.let { "$it " } ?: "") +
                    overallPerformance.period.label
            val record = "${overallPerformance.record} (${overallPerformance.winPercentageDisplay})"
            return Pair(label, record)
        }
        return Pair("", "")
    }

    /**
     * Ignores the league and takes the entry with the highest winPercentage; on a tie maxByOrNull
     * keeps the first one.
     */
    fun bestOverallRecordAnyLeague(): String {
        val overallRecord = data.value?.overallPerformances?.let { list ->
            list.maxByOrNull { it.winPercentage }
        }
        var output = ""
        overallRecord?.let { overallPerformance ->
            output += overallPerformance.league?.shortName?.let { "$it " } ?: ""
            output += "${overallPerformance.period.label}: ${overallPerformance.record} (${overallPerformance.winPercentageDisplay})"
        }
        return output
    }

}
