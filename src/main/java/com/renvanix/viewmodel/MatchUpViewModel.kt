/*
 * Fetches matchup data for a game on the IO dispatcher, caches the raw response, and maps it with
 * four last-5 filters into UI models posted as Result values. fetchMatchUp must run first, because
 * both handleToggle overloads remap the cached game and response without making a new request. The
 * parameterised overload first applies subscription rules to bet scope and bet type choices.
 */
package com.renvanix.viewmodel

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.renvanix.api.ApiClient
import com.renvanix.api.response.matchup.MatchUpResponse
import com.renvanix.extensions.serverError
import com.renvanix.model.Game
import com.renvanix.model.Session
import com.renvanix.model.betting.LineScope
import com.renvanix.model.betting.LineType
import com.renvanix.model.filter.MatchUpLast5Filter
import com.renvanix.ui.game.matchup.uiModel.MatchUpStatsUiModel
import com.renvanix.ui.game.matchup.uiModel.MatchUpUIModel
import com.renvanix.ui.game.matchup.uiModel.map
import com.renvanix.util.ApiFailureException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import timber.log.Timber

class MatchUpViewModel : ViewModel() {

    /**
     * Gets a null success when no response is cached, or a failure holding an ApiFailureException
     * or the thrown error.
     */
    val matchupLast5Observer: MutableLiveData<Result<MatchUpUIModel?>> by lazy { MutableLiveData() }
    /**
     * Updated only by fetchMatchUp, so filter toggles do not refresh it.
     */
    val matchupStatsObserver: MutableLiveData<Result<List<MatchUpStatsUiModel>?>> by lazy { MutableLiveData() }
    val filterObserver: MutableLiveData<Unit> by lazy { MutableLiveData(Unit) }

    var game: Game? = null
    /**
     * Set by fetchMatchUp and null until a successful response arrives, so handleToggle posts a
     * null success before then.
     */
    var matchUpResponse: MatchUpResponse? = null

    var homeLast5Filter = MatchUpLast5Filter.load()
        private set
    var awayLast5Filter = MatchUpLast5Filter.load()
        private set
    var meetingLast5Filter = MatchUpLast5Filter.load()
        private set
    var matchupStatsFilter = MatchUpLast5Filter.load()
        private set

    private var job: Job? = null

    enum class FilterType {
        BetType, BetScope, TimeFrame, Location
    }

    val notSubscribedObserver: MutableLiveData<String> by lazy { MutableLiveData() }

    /**
     * The value is used only for the subscription gate. It must be a LineScope for BetScope or a
     * LineType for BetType, or the cast throws; TimeFrame and Location skip the gate.
     */
    fun handleToggle(filterType: FilterType, value: Any, isGameHasBetTrendSubs: Boolean? = false, matchupName: String) {
        Timber.d("isGameHasBetTrendSubs $isGameHasBetTrendSubs")
        when (filterType) {
            FilterType.BetScope -> {
                with(value as LineScope) {
                    // Example: a scope other than Full, a user without the best bets subscription
                    // and a flag of false post matchupName and return with no remap. A null flag
                    // passes the gate, since null == false is false.
                    if (this != LineScope.Full && !Session.user.hasBestBetsSubscription && isGameHasBetTrendSubs == false) {
                        notSubscribedObserver.postValue(matchupName)
                        return
                    }
                }
            }
            FilterType.BetType -> {
                with(value as LineType) {
                    if (this != LineType.Spread && !Session.user.hasBestBetsSubscription && isGameHasBetTrendSubs == false) {
                        notSubscribedObserver.postValue(matchupName)
                        return
                    }
                }
            }
            else -> {}
        }
        // Remaps the cached response with the current filters rather than fetching again.
        matchupLast5Observer.postValue(
            Result.success(
                matchUpResponse?.let {
                    map(
                        game,
                        homeLast5Filter,
                        awayLast5Filter,
                        meetingLast5Filter,
                        matchupStatsFilter,
                        it
                    )
                }
            )
        )
    }

    fun handleToggle() {
        matchupLast5Observer.postValue(
            Result.success(
                matchUpResponse?.let {
                    map(
                        game,
                        homeLast5Filter,
                        awayLast5Filter,
                        meetingLast5Filter,
                        matchupStatsFilter,
                        it
                    )
                }
            )
        )
    }

    fun fetchMatchUp(game: Game) {
        this.game = game
        // Cancels an earlier fetch so that a slower previous response cannot overwrite this game's
        // results.
        job?.cancel()
        job = viewModelScope.launch(Dispatchers.IO) {
            kotlin.runCatching {
                val response = ApiClient.matchup(gameId = game.id)
                // An HTTP success with an empty body is treated as an error and takes the else
                // branch.
                if (response.isSuccessful && response.body() != null) {
                    matchUpResponse = response.body()!!

                    val model = map(
                        game,
                        homeLast5Filter,
                        awayLast5Filter,
                        meetingLast5Filter,
                        matchupStatsFilter,
                        response.body()!!
                    )

                    matchupLast5Observer
                        .postValue(Result.success(model))
                    matchupStatsObserver
                        .postValue(Result.success(model?.matchUpStatsUiModel))
                } else
                    matchupLast5Observer.postValue(
                        Result.failure(
                            ApiFailureException(
                                code = response.code(),
                                message = response.serverError?.message ?: "Error retrieving Bet Trends"
                            )
                        )
                    )
            }.onFailure {
                Timber.e(it)
                // Exceptions from the call or from mapping are logged and passed on unchanged as a
                // failure.
                matchupLast5Observer.postValue(Result.failure(it))
            }
        }
    }

}
