/*
 * Keeps a bet-trends filter and turns API responses into results for league-wide trends and for
 * one game's trends. The update and toggle methods change the shared filter in place and then post
 * either to filterObserver, which asks observers to reload, or to notSubscribedObserver when the
 * new settings are outside the free view and the user has no subscription. Both fetch methods run
 * on the IO dispatcher, share one job and post a success or failure Result. Game results are
 * labelled from the current filter's type and location, not from the arguments passed to the
 * fetch.
 */
package com.renvanix.viewmodel

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.renvanix.api.ApiClient
import com.renvanix.api.response.BetTrendsResponse
import com.renvanix.api.response.TrendStats
import com.renvanix.extensions.decimal0
import com.renvanix.extensions.serverError
import com.renvanix.extensions.toTBDIfEmptyOrNull
import com.renvanix.model.Conference
import com.renvanix.model.Game
import com.renvanix.model.League
import com.renvanix.model.Session
import com.renvanix.model.betting.LineScope
import com.renvanix.model.betting.LineType
import com.renvanix.model.filter.BetTrendFilter
import com.renvanix.ui.game.feed.uiModel.GameBetTrendsScoreUiModel
import com.renvanix.ui.game.feed.uiModel.GameBetTrendsUiModel
import com.renvanix.util.ApiFailureException
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import timber.log.Timber

/**
 * Holds the current filter and exposes results and filter events as LiveData, which views observe.
 */
class BetTrendsViewModel : ViewModel() {

    val trendsObserver: MutableLiveData<Result<BetTrendsResponse>> by lazy {
        MutableLiveData()
    }

    /**
     * Loaded once when the view model is built; callers change its fields in place rather than
     * replacing it.
     */
    var filter: BetTrendFilter = BetTrendFilter.load()
        private set

    val gameTrendsObserver: MutableLiveData<Result<GameBetTrendsUiModel>> by lazy {
        MutableLiveData()
    }

    /**
     * Starts with Unit, so the first observer gets an emission at once and can run an initial
     * fetch.
     */
    val filterObserver: MutableLiveData<Unit> by lazy {
        MutableLiveData(Unit)
    }

    val notSubscribedObserver: MutableLiveData<Unit> by lazy {
        MutableLiveData()
    }

    /**
     * Shared by both fetch methods: starting either one cancels whichever request is still
     * running, so only the newest request posts a result.
     */
    private var job: Job? = null

    fun updateFilterType(type: LineType) {
        Timber.d("updateFilterType")
        filterObserver.postValue(Unit)
    }

    fun updateFilterScope(scope: LineScope) {
        filterObserver.postValue(Unit)
    }

    fun updateFilterUnit(unit: String) {
        filterObserver.postValue(Unit)
    }

    fun updateFilterLocation(location: String) {
        filterObserver.postValue(Unit)
    }

    /**
     * Resets unit, scope and type only when the league changes, so repeating the current league
     * keeps the user's choices.
     */
    fun updateFilterLeague(league: League) {
        Timber.d("filter $filter")
        if (filter.leagueId != league.id) {
            filter.apply {
                unit = "full"
                scope = LineScope.Full
                // For example, a football league resets to Full/Spread/"full"; with location "all"
                // that passes isFreeAvailable, so no subscription check is triggered.
                type = if (!league.isFootball() && !league.isBasketball()) LineType.MoneyLine else LineType.Spread
                leagueId = league.id
            }
        }

        // Location is not reset above, so a non-"all" location carried over still triggers the
        // subscription event.
        if(!isFreeAvailable() && !Session.user.hasBestBetsSubscription) {
            notSubscribedObserver.postValue(Unit)
            return
        }

        Timber.d("betTrendLeagues ${League.getAvailableTrends}")
        if (League.getAvailableTrends.contains(filter.leagueId)) {
            filterObserver.postValue(Unit)
        } else {
            // Observers receive null rather than Unit when the league id is not in
            // League.getAvailableTrends.
            filterObserver.postValue(null)
        }
    }

    /**
     * Unlike the League overload, only the id is set; scope, type and unit are left as they are
     * before the subscription check.
     */
    fun updateFilterLeague(leagueId: Int) {
        Timber.d("filter $filter")
        filter.leagueId = leagueId

        if(!isFreeAvailable() && !Session.user.hasBestBetsSubscription) {
            notSubscribedObserver.postValue(Unit)
            return
        }

        Timber.d("betTrendLeagues ${League.getAvailableTrends}")
        if (League.getAvailableTrends.contains(filter.leagueId)) {
            filterObserver.postValue(Unit)
        } else {
            filterObserver.postValue(null)
        }
    }

    fun updateFilterConference(conference: Conference) {
        Timber.d("conference $conference")

        // Stores a name-to-id pair; the first two branches put "" or "top" in place of the numeric
        // id.
        filter.conference = when {
            conference.isAllDiv1Poll() -> {
                conference.shortName to ""
            }
            conference.isApTop25() -> {
                conference.shortName to "top"
            }
            else -> {
                conference.shortName to conference.id.toString()
            }
        }

        filterObserver.postValue(Unit)
    }

    /**
     * Works the same as the Conference overload, but takes the raw id and name; id 14 maps to
     * "top".
     */
    fun updateFilterConference(conferenceId: Int, conferenceName: String) {
        filter.conference = when {
            conferenceId == Conference.ALL_DIV_1_ID -> {
                conferenceName to ""
            }
            conferenceId == 14 -> {
                conferenceName to "top"
            }
            else -> {
                conferenceName to conferenceId.toString()
            }
        }

        filterObserver.postValue(Unit)
    }

    // Only the full-game spread or moneyline view over all locations is available without a subscription
    fun isFreeAvailable() = filter.scope == LineScope.Full && (filter.type == LineType.Spread || filter.type == LineType.MoneyLine) && filter.unit == "full" && filter.location == "all"

    /**
     * A null conferenceId calls the API overload that takes no conference argument.
     */
    fun fetchVolatility(
        leagueId: Int,
        scope: LineScope,
        type: LineType,
        unit: String,
        location: String,
        conferenceId: String? = null
    ) {
        job?.cancel()
        job = viewModelScope.launch(Dispatchers.IO) {
            try {
                val response = conferenceId?.let {
                    ApiClient.volatility(leagueId, scope, type, unit, location, it)
                } ?: ApiClient.volatility(leagueId, scope, type, unit, location)
                // A successful response with no body is still posted as a failure with the HTTP
                // code.
                if (response.isSuccessful) {
                    response.body()?.let {
                        trendsObserver.postValue(Result.success(it))
                    } ?: trendsObserver.postValue(
                        Result.failure(
                            ApiFailureException(
                                response.code(),
                                response.serverError?.message ?: "Error retrieving Bet Trends"
                            )
                        )
                    )
                } else {
                    trendsObserver.postValue(
                        Result.failure(
                            ApiFailureException(
                                response.code(),
                                response.serverError?.message ?: "Error retrieving Bet Trends"
                            )
                        )
                    )
                }
            } catch (e: Throwable) {
                // Rethrown so that cancelling the shared job ends the coroutine rather than
                // posting a failure from an outdated request.
                if (e is CancellationException) throw e
                Timber.e(e)
                trendsObserver.postValue(Result.failure(e))
            }
        }
    }


    fun fetchGameBetTrends(scope: LineScope, type: LineType, unit: String, location: String, game: Game) {
        job?.cancel()
        job = viewModelScope.launch(Dispatchers.IO) {
            try {
                val response = ApiClient.getGameBetTrendsWithFilter(scope, type, unit, location, game.id)
                if (response.isSuccessful) {
                    response.body()?.let {
                        gameTrendsObserver.postValue(Result.success(mapUiModel(game, it)))
                    } ?: gameTrendsObserver.postValue(Result.failure(ApiFailureException(response.code(), response.serverError?.message ?: "Error retrieving Bet Trends")))
                } else {
                    gameTrendsObserver.postValue(Result.failure(ApiFailureException(response.code(), response.serverError?.message ?: "Error retrieving Bet Trends")))
                }
            } catch (e: Throwable) {
                if (e is CancellationException) throw e
                Timber.e(e)
                gameTrendsObserver.postValue(Result.failure(e))
            }
        }
    }

    /**
     * Walks the trends list. An entry with a home team fills homeScore; otherwise, an entry with
     * an away team fills awayScore. Entries with neither are skipped, and a later entry overwrites
     * an earlier one on the same side. A null response leaves both scores null.
     */
    private fun mapUiModel(game: Game, response: BetTrendsResponse?): GameBetTrendsUiModel {
        var awayScore: GameBetTrendsScoreUiModel? = null
        var homeScore: GameBetTrendsScoreUiModel? = null

        response?.trends?.forEach {
            if (it.homeTeam != null) {
                homeScore = mapScore(it.stats, it.rank, it.odds.first)
            } else if (it.awayTeam != null) {
                awayScore = mapScore(it.stats, it.rank, it.odds.first)
            }
        }
        val recordTitle: String
        val rankTitle: String
        val scoreTitle: String

        // Labels depend on filter.type at mapping time; if the type changed while the request ran,
        // they follow the new type.
        if (filter.type == LineType.OverUnder) {
            recordTitle = "OU Record"
            rankTitle = "Margin Rank"
            scoreTitle = "Over By Margin"
        } else if (filter.type == LineType.MoneyLine) {
            recordTitle = "SU Record"
            rankTitle = "Units Rank"
            scoreTitle = "Units (Profit)"
        } else {
            recordTitle = "ATS Record"
            rankTitle = "Margin Rank"
            scoreTitle = "Cover By Margin"
        }

        // The third argument is true when filter.location contains "away".
        return GameBetTrendsUiModel(
            true, game, filter.location.contains("away"), recordTitle, rankTitle, scoreTitle, homeScore, awayScore
        )
    }


    /**
     * Returns null when the entry has no stats, leaving that side empty.
     */
    private fun mapScore(score: TrendStats?, rank: Int, currentLine: String?): GameBetTrendsScoreUiModel? {
        if(score == null) return null
        // Moneyline shows only the record; other types add atsPercent, formatted with decimal0, in
        // parentheses with a percent sign.
        val atsDescription = if(filter.type == LineType.MoneyLine) {
            score.ats.toTBDIfEmptyOrNull()
            } else {
            "${score.ats.toTBDIfEmptyOrNull()} (${score.atsPercent.decimal0}%)"
        }

        // The rank becomes a "#" label, so rank 3 shows as "#3".
        return GameBetTrendsScoreUiModel(
            score.pointsFor, score.pointsAgainst, score.volatility, atsDescription, score.atsPercent, "#$rank", currentLine.toTBDIfEmptyOrNull()
        )
    }

    enum class FilterType {
        BetType, BetScope, TimeFrame, Location
    }

    /**
     * Each branch casts value to the type its filter field needs, so a mismatched value throws
     * ClassCastException. The new value is written to the filter before the check, so it stays set
     * even when the subscription event is posted. Gating applies only when isGameHasBetTrendSubs
     * is false; passing true or null skips the check.
     */
    fun handleToggle(filterType: FilterType, value: Any, isGameHasBetTrendSubs: Boolean? = false){
        when(filterType) {
            FilterType.BetScope -> {
                (value as LineScope).let {
                    filter.scope = it
                    if(!isFreeAvailable() && !Session.user.hasBestBetsSubscription && isGameHasBetTrendSubs == false) {
                        notSubscribedObserver.postValue(Unit)
                    } else
                        updateFilterScope(it)
                }
            }
            FilterType.BetType -> {
                (value as LineType).let {
                    filter.type = it
                    if(!isFreeAvailable() && !Session.user.hasBestBetsSubscription && isGameHasBetTrendSubs == false) {
                        notSubscribedObserver.postValue(Unit)
                    } else
                        updateFilterType(it)
                }
            }
            FilterType.TimeFrame -> {
                (value as String).let {
                    filter.unit = it
                    if(!isFreeAvailable() && !Session.user.hasBestBetsSubscription && isGameHasBetTrendSubs == false) {
                        notSubscribedObserver.postValue(Unit)
                    } else
                        updateFilterUnit(it)
                }
            }
            FilterType.Location -> {
                (value as String).let {
                    filter.location = it
                    if(!isFreeAvailable() && !Session.user.hasBestBetsSubscription && isGameHasBetTrendSubs == false) {
                        notSubscribedObserver.postValue(Unit)
                    } else
                        updateFilterLocation(it)
                }
            }
        }
    }

}
