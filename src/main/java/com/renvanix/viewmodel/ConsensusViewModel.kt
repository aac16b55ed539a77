/*
 * Holds the consensus (bet trends) filter, turns it into API requests and delivers the results to
 * the UI as Result values on LiveData. Changing the type or picker triggers a new request, and
 * changing the scope remaps the cached response. Changing the league or conference only posts to
 * filterObserver so its observers can react. fetchData chooses which request to build, and
 * fetchConsensus runs it on Dispatchers.IO, keeping the body in consensusResponse for later
 * remapping.
 */
package com.renvanix.viewmodel

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.renvanix.api.ApiClient
import com.renvanix.api.response.ConsensusResponse
import com.renvanix.extensions.serverError
import com.renvanix.model.Conference
import com.renvanix.model.League
import com.renvanix.model.betting.LineScope
import com.renvanix.model.betting.LineType
import com.renvanix.model.filter.ConsensusFilter
import com.renvanix.ui.consensus.uimodel.ConsensusListUiModel
import com.renvanix.ui.consensus.uimodel.map
import com.renvanix.ui.game.feed.uiModel.GameBetTrendsUiModel
import com.renvanix.util.ApiFailureException
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import timber.log.Timber

class ConsensusViewModel : ViewModel() {

	enum class FilterType {
		BetType,
		BetScope,
		Picker
	}

	/**
	 * Holds the last successful response, which updateFilterScope remaps without a new request; it
	 * stays null until a fetch succeeds.
	 */
	var consensusResponse : ConsensusResponse? = null

	/**
	 * Holds the latest fetch, which is cancelled before each new one so an older response cannot
	 * overwrite a newer one.
	 */
	private var job : Job?  = null

	val consensusObserver : MutableLiveData<Result<ConsensusListUiModel>> by lazy {
		MutableLiveData<Result<ConsensusListUiModel>>()
	}

	val gameTrendsObserver : MutableLiveData<Result<GameBetTrendsUiModel>> by lazy {
		MutableLiveData<Result<GameBetTrendsUiModel>>()
	}

	val filterObserver : MutableLiveData<Unit> by lazy {
		// Starts out holding Unit, so an observer attached right away gets an initial emission.
		MutableLiveData<Unit>(Unit)
	}

	val notSubscribedObserver : MutableLiveData<Unit> by lazy {
		MutableLiveData<Unit>()
	}

	/**
	 * Loaded once when the ViewModel is created; the setter is private, but the update methods
	 * change its fields in place.
	 */
	var filter : ConsensusFilter = ConsensusFilter.load()
		private set
	fun updateFilterType(type : LineType) {
		Timber.d("updateFilterType")
		filter.type = type
		fetchData()
	}

	fun updateFilterScope(scope : LineScope) {
		filter.scope = scope
		// Scope is applied on the client, since the request carries no scope; with no earlier
		// fetch, map receives null.
		consensusObserver.postValue(Result.success(map(filter, consensusResponse)))
	}

	fun updateFilterPicker(picker : String) {
		filter.picker = picker
		fetchData()
	}

	fun fetchData() {
		// Only NCAAF and NCAAB requests carry a conference, taken from the second element of
		// filter.conference.
		if (filter.getLeague()?.isNCAAF() == true || filter.getLeague()?.isNCAAB() == true) {
			fetchConsensus(filter.leagueId, filter.type, filter.picker, filter.conference.second)
		}
		else {
			fetchConsensus(filter.leagueId, filter.type, filter.picker)
		}
	}

	fun updateFilterLeague(league : League) {
		Timber.d("filter ${filter}")
		// Scope and type reset only when the league actually changes: a football or basketball
		// league gets Full and Spread, and any other league gets Full and MoneyLine. No fetch
		// happens here.
		if (filter.leagueId != league.id) {
			filter.scope = LineScope.Full
			filter.type = if (league.isFootball() || league.isBasketball()) LineType.Spread else LineType.MoneyLine
			filter.leagueId = league.id
		}
		Timber.d("betTrendLeagues ${League.getAvailableTrends}")
		filterObserver.postValue(Unit)
	}

	fun updateFilterLeague(leagueId : Int) {
		Timber.d("filter ${filter}")
		filter.leagueId = leagueId
		Timber.d("betTrendLeagues ${League.getAvailableTrends}")
		// Posting null instead of Unit tells filterObserver observers that the league is not in
		// the trends list; this overload changes leagueId without resetting scope or type.
		if (League.getAvailableTrends.contains(filter.leagueId)) {
			filterObserver.postValue(Unit)
		} else {
			filterObserver.postValue(null)
		}
	}

	fun updateFilterConference(conference: Conference) {
		Timber.d("conference $conference")
		// The second value of the pair becomes the conferenceId query text: the All Div 1 poll
		// sends an empty string, AP Top 25 sends "top", and any other conference sends its id, so
		// 5 becomes "5".
		val pair =
			when {
				conference.isAllDiv1Poll() -> conference.shortName to ""
				conference.isApTop25() -> conference.shortName to "top"
				else -> conference.shortName to conference.id.toString()
			}
		filter.conference = pair
		filterObserver?.postValue(Unit)
	}

	fun updateFilterConference(conferenceId: Int, conferenceName: String) {
		val pair =
			when (conferenceId) {
				Conference.ALL_DIV_1_ID -> conferenceName to ""
				14 -> conferenceName to "top"
				else -> conferenceName to conferenceId.toString()
			}
		filter.conference = pair
		filterObserver?.postValue(Unit)
	}

	fun isFreeAvailable() : Boolean {
		// Returns true when any one condition holds, so a scope other than Full still counts as
		// free while the type is Spread.
		return filter.scope == LineScope.Full || filter.type == LineType.Spread || filter.picker == "all"
	}

	fun handleToggle(filterType: FilterType, value: Any) {
		when (filterType) {
			// The value must match the class expected for the filter type; a mismatch throws
			// ClassCastException at the cast.
			FilterType.BetScope -> updateFilterScope(value as LineScope)
			FilterType.BetType -> updateFilterType(value as LineType)
			FilterType.Picker -> updateFilterPicker(value as String)
		}
	}

	fun fetchConsensus(
			leagueId : Int, type : LineType, picker : String, conferenceId: String? = null
	) {
		job?.cancel()
		job = viewModelScope.launch(Dispatchers.IO) {
			try {
				val req = if (conferenceId != null) {
					ApiClient.consensus(
							leagueId = leagueId, type = type, picker = picker, nGames = "all", conferenceId = conferenceId
					)
				} else {
					ApiClient.consensus(
							leagueId = leagueId, type = type, picker = picker, nGames = "all"
					)
				}
				// A successful response with a null body falls through to the failure branch
				// below.
				if (req.isSuccessful) {
					val consensusResp = req.body()
					if (consensusResp != null) {
						consensusResponse = consensusResp
						consensusObserver.postValue(Result.success(map(filter, consensusResp)))
						return@launch
					}
				}

				consensusObserver.postValue(
						Result.failure(
								ApiFailureException(
										req.code(),
										req.serverError?.message ?: "Error retrieving Bet Trends"
								)
						)
				)
			} catch (e : Throwable) {
				// Cancellation is rethrown so that a superseded job ends quietly instead of
				// posting a failure.
				if (e is CancellationException) throw e
				Timber.e(e)
				consensusObserver.postValue(Result.failure(e))
			}
		}
	}
}
