/*
 * Holds a game's sentiment filter, loads sentiment lines from ApiClient on the IO dispatcher and
 * publishes the results through LiveData. setFilter must run before any filter update or detail
 * fetch, because filter is lateinit. fetchSentiments caches the unfiltered list in sentiments and
 * posts a filtered view to trendsObserver, while fetchSentimentDetails posts freshly requested
 * lines to sentimentDetailsObserver. Both fetches share one job, so starting either cancels the
 * other's unfinished work.
 */
package com.renvanix.viewmodel

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.renvanix.api.ApiClient
import com.renvanix.extensions.serverError
import com.renvanix.model.Game
import com.renvanix.model.Sentiment
import com.renvanix.model.betting.LineScope
import com.renvanix.model.betting.LineType
import com.renvanix.model.filter.GameSentimentFilter
import com.renvanix.util.ApiFailureException
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import timber.log.Timber

class GameSentimentsViewModel : ViewModel() {
    lateinit var filter: GameSentimentFilter
    val trendsObserver by lazy { MutableLiveData<Result<List<Sentiment>?>>() }
    val sentimentDetailsObserver by lazy { MutableLiveData<Result<List<Sentiment>?>>() }
    /**
     * Created holding Unit, so an observer gets one emission as soon as it starts observing,
     * before any filter change.
     */
    val filterObserver by lazy { MutableLiveData<Unit>(Unit) }
    val notSubscribedObserver by lazy { MutableLiveData<Unit>() }

    /**
     * Starts empty so the first fetchSentiments calls the API; once filled, later fetches only
     * re-filter this cached list.
     */
    var sentiments: List<Sentiment>? = listOf<Sentiment>()

    private var job: Job? = null

    fun setFilter(game: Game) {
        filter = GameSentimentFilter.getDefaultFilter(game)
    }

    enum class FilterType {
        BetType,
        BetScope
    }

    fun updateFilterType(type: LineType) {
        filter.type = type
        filterObserver.postValue(Unit)
    }

    fun updateFilterScope(scope: LineScope) {
        filter.scope = scope
        filterObserver.postValue(Unit)
    }

    /**
     * value must match filterType, a LineScope for BetScope and a LineType for BetType, or the
     * cast throws ClassCastException.
     */
    fun handleToggle(filterType: FilterType, value: Any) {
        when (filterType) {
            FilterType.BetScope -> updateFilterScope(value as LineScope)
            FilterType.BetType -> updateFilterType(value as LineType)
        }
    }

    /**
     * The filter parameter shadows the property, so the filtering below uses the argument rather
     * than the stored filter.
     */
    fun fetchSentiments(filter: GameSentimentFilter) {
        job?.cancel()

        job = viewModelScope.launch(Dispatchers.IO) {
            try {
                // A null or empty list, including an empty server response, triggers another
                // request on the next call.
                if(sentiments.isNullOrEmpty()) {
                    val response = ApiClient.getSentiments(filter.game.id)
                    when {
                        response.isSuccessful -> {
                            response.body()?.let {
                                sentiments = it.sentimentLines
                            }
                        }
                        else -> {
                            val msg = response.serverError?.message ?: "Error retrieving Sentiments"
                            trendsObserver.postValue(Result.failure(ApiFailureException(response.code(), msg)))
                            // Ends the coroutine so the success branch below does not also post
                            // after a failure.
                            return@launch
                        }
                    }
                }
                // Unknown scope and None type act as wildcards; for example, scope Unknown with a
                // given type keeps only lines of that type.
                trendsObserver.postValue(Result.success(when {
                    filter.scope == LineScope.Unknown && filter.type == LineType.None -> sentiments
                    filter.scope == LineScope.Unknown -> sentiments?.filter { it.lineType == filter.type }
                    filter.type == LineType.None -> sentiments?.filter { it.scopeType == filter.scope }
                    else -> sentiments?.filter {
                        it.scopeType == filter.scope
                                && it.lineType == filter.type
                    }
                }))
            } catch (t: Throwable) {
                // Cancellation is rethrown so a job replaced by a newer fetch ends quietly instead
                // of posting a failure.
                if (t is CancellationException) throw t
                Timber.d("error")
                Timber.e(t)
                trendsObserver.postValue(Result.failure(t))
            }
        }
    }

    fun fetchSentimentDetails(lineScope: LineScope, lineType: LineType) {
        job?.cancel()

        job = viewModelScope.launch(Dispatchers.IO) {
            try {
                // Not cached: every call makes a new request using the game in the stored filter.
                val response = ApiClient.getSentiments(filter.game.id, "yes")

                when {
                    response.isSuccessful -> {
                        // If the body is null, nothing is posted and observers keep their previous
                        // value.
                        response.body()?.let {
                            // Keeps only lines that match both scope and type and have at least
                            // one nonzero picker count.
                            val detailedSentiments = it.sentimentLines?.filter {
                                it.scopeType == lineScope
                                        && it.lineType == lineType
                                        && (it.allPickers > 0 || it.topPickers > 0)
                            }
                            sentimentDetailsObserver.postValue(Result.success(detailedSentiments))
                        }
                    }
                    else -> {
                        val msg = response.serverError?.message ?: "Error retrieving Sentiment Details"
                        sentimentDetailsObserver.postValue(Result.failure(ApiFailureException(response.code(), msg)))
                    }
                }
            } catch (t: Throwable) {
                if (t is CancellationException) throw t
                Timber.d("error")
                Timber.e(t)
                sentimentDetailsObserver.postValue(Result.failure(t))
            }
        }
    }
}
