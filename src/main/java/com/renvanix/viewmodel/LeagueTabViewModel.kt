/*
 * Holds the league tab's screen state and loads its games, calendar, standings, team list and edge
 * alert, each published as LiveData, mostly wrapping a Result. Each refresh method launches a
 * coroutine in apiScope, calls ApiClient, then posts a success or failure to its LiveData. The
 * games request is shaped by gamesFilter and selectedCalendarData. Standings, teams and the edge
 * alert read leagueFilter instead. setLeagueFilter keeps gamesFilter in step with the posted
 * league filter, so the filter should be changed before the refresh calls that depend on it. The
 * isGameRefreshing flag stops live-game polling while a games load is running.
 */
package com.renvanix.viewmodel

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel

import com.renvanix.api.ApiClient
import com.renvanix.api.legacy.responses.GamesCalendarResponse
import com.renvanix.api.legacy.responses.StandingsResponse
import com.renvanix.api.request.GameListRequest
import com.renvanix.extensions.apiScope
import com.renvanix.extensions.serverError
import com.renvanix.model.Game
import com.renvanix.model.League
import com.renvanix.model.Team
import com.renvanix.model.filter.LeagueFilter
import com.renvanix.persistence.sqlite.cache
import com.renvanix.ui.global.GameItem
import com.renvanix.ui.global.nav.FilterItem
import com.renvanix.ui.league.gamelist.GameListFilter
import com.renvanix.ui.league.gamelist.GameListFilterItem
import com.renvanix.util.AppConfig
import com.renvanix.util.Util

import kotlinx.coroutines.launch

import org.joda.time.LocalDate

import timber.log.Timber

class LeagueTabViewModel : ViewModel() {
    private val gamesData: MutableLiveData<Result<List<Game>>> = MutableLiveData()
    private val calendarData: MutableLiveData<Result<GamesCalendarResponse>> = MutableLiveData() 
    /**
     * This starts with a value, so the init block and the leagueFilter getter normally find a
     * filter here before any update has been posted.
     */
    private val leagueFilterData: MutableLiveData<LeagueFilter> = MutableLiveData(LeagueFilter.instance())
    private val standingsData: MutableLiveData<Result<StandingsResponse>> = MutableLiveData()
    private val teamListData: MutableLiveData<Result<List<Team>>> = MutableLiveData()
    /**
     * Only successes are ever posted here; getEdgeAlert logs failures and empty alerts without
     * posting them.
     */
    private val edgeAlert: MutableLiveData<Result<String>> = MutableLiveData()

    /**
     * Chooses the date range for refreshGames: a week wins over an event, and an event wins over
     * the single date.
     */
    var selectedCalendarData = CalendarData()
    var gamesFilter = GameListFilter(AppConfig.defaultLeague)
    var hasGames: Boolean = true
    /**
     * Set to true just before the games request and reset on every outcome. refreshLiveGames
     * returns early while it is true.
     */
    var isGameRefreshing: Boolean = false

    init {
        leagueFilterData.value?.let {
            val filter = GameListFilter.fromLeagueFilterState(it)
            // The default league's filter is kept when the saved filter state yields an empty game
            // list filter.
            if (!filter.isEmpty()) {
                gamesFilter = filter
            }
        }
    }

    fun getGamesObserver(): LiveData<Result<List<Game>>> = gamesData
    fun getCalendarObserver(): LiveData<Result<GamesCalendarResponse>> = calendarData
    fun getLeagueFilterObserver(): LiveData<LeagueFilter> = leagueFilterData
    fun getStandingsObserver(): LiveData<Result<StandingsResponse>> = standingsData
    fun getTeamListObserver(): LiveData<Result<List<Team>>> = teamListData
    fun getEdgeAlertObserver(): LiveData<Result<String>> = edgeAlert
    val leagueFilter: LeagueFilter
        get() = leagueFilterData.value ?: LeagueFilter.instance()

    /**
     * gamesFilter is updated at once, but postValue delivers the filter to observers later. A
     * refreshGames call made right after this already uses the new league and conference.
     */
    private fun setLeagueFilter(filter: LeagueFilter) {
        filter.save()
        this.gamesFilter = GameListFilter.fromLeagueFilterState(filter)
        leagueFilterData.postValue(filter)
    }

    fun updateLeagueFilter(league: League?) {
        // A null league leaves every filter unchanged.
        val league = league ?: return
        setLeagueFilter(LeagueFilter(league))
    }

    fun updateLeagueFilter(item: FilterItem) {
        return setLeagueFilter(LeagueFilter.from(item))
    }

    fun refreshLiveGames(games: List<GameItem>) {
        Timber.d("refreshLiveGames... "+isGameRefreshing)
        // The check runs before launching, so a load that is already in flight suppresses this
        // poll entirely.
        if (isGameRefreshing) return
        apiScope.launch {
            // Only Game items that are in progress are kept; other GameItem kinds are dropped.
            val liveGames = games.filter { it is Game && it.isInProgress }
            val liveGameIds = liveGames.map {
                val id = (it as Game).id
                Timber.d("Live Game ids: $id")
                id
            }

            // No network call is made when nothing is live.
            if (liveGameIds.isEmpty()) return@launch

            // A null body makes isRefresh false through the elvis fallback below.
            val response = ApiClient.gameWithLivePool(liveGameIds).body()

            // A refresh is needed when a live game's in-play lines availability changed on the server
            val isRefresh = response?.games?.filter { serverGame ->
                liveGames.firstOrNull { appGameItem ->
                    val appGame = appGameItem as Game
                    // Example: the app holds game 12 with hasInPlayLines false and the server
                    // returns game 12 with true; this matches, so the games list is reloaded.
                    serverGame != null && appGame.id == serverGame.id && appGame.hasInPlayLines != serverGame.hasInPlayLines
                } != null
            }?.onEach { Timber.d("isRefresh1 " + true) }?.isNotEmpty() ?: false
            Timber.d("isRefresh  "+isRefresh)

            if (isRefresh) {
                refreshGames()
            }
        }
    }

    fun refreshGames() {
        Timber.d("fetchGames...")
        apiScope.launch {
            // The filter is read when the coroutine runs, not when refreshGames is called.
            val league = gamesFilter.league
            val conference = gamesFilter.conference

            val request = GameListRequest(league, conference)
                .withFilter(gamesFilter.item)
            val calendarData = selectedCalendarData

            // LiveNow ignores the selected calendar and spans yesterday through today; for
            // example, if today is the 10th, the range is the 9th to the 10th.
            if (gamesFilter.item == GameListFilterItem.LiveNow) {
                request.withDates(LocalDate.now().minusDays(1), LocalDate.now())
            } else if (calendarData.week != null) {
                request.withDates(calendarData.week.startDate, calendarData.week.endDate)
            } else if (calendarData.event != null) {
                request.withDates(calendarData.event.startDate, calendarData.event.endDate)
            } else {
                request.withDates(calendarData.date)
            }

            // The flag is only raised inside the coroutine, so a refreshLiveGames call made before
            // this line runs is not blocked.
            isGameRefreshing = true

            try {
                val response = ApiClient.gameList(request)
                val body = response.body()
                if (body != null) {
                    // A body whose games list is null falls through to the error path. An empty
                    // list is still a success and sets hasGames to false.
                    body.games?.let {
                        hasGames = it.count() > 0
                        gamesData.postValue(Result.success(it))
                        isGameRefreshing = false
                        return@launch
                    }
                }

                Timber.e("refreshGames error: ${response.serverError}")
                // The server's message is preferred, with a generic text when none is parsed.
                val errorMessage = response.serverError?.message ?: "Error retrieving games"
                gamesData.postValue(Result.failure(Exception(errorMessage)))
                isGameRefreshing = false
            } catch (err: Throwable) {
                err.printStackTrace()
                gamesData.postValue(Result.failure(err))
                isGameRefreshing = false
            }
        }
    }

    fun refreshCalendar(league: League) {
        Timber.d("fetchCalendar...")
        apiScope.launch {
            try {
                // Cached data is posted first, so observers may see two successes: the cached
                // calendar, then the fresh one.
                val cached = GamesCalendarResponse.fromCache(league.id, gamesFilter.conference?.id)
                if (cached != null) {
                    calendarData.postValue(Result.success(cached))
                }

                val response = ApiClient.gameCalendar(league, gamesFilter.conference)
                val body = response.body()

                if (body != null) {
                    // The fresh calendar is stored for the next call's immediate cached post.
                    body.cache()
                    calendarData.postValue(Result.success(body))
                } else {
                    Timber.e("refreshCalendar error: ${response.serverError}")
                    val errorMessage = response.serverError?.message ?: "Error retrieving games"
                    // A failure here replaces any cached success that was posted earlier in
                    // LiveData.
                    calendarData.postValue(Result.failure(Exception(errorMessage)))
                }
            } catch (err: Throwable) {
                calendarData.postValue(Result.failure(err))
            }
        }
    }

    fun refreshStandings() {
        val league = leagueFilter.league ?: return
        val conference = leagueFilter.conference
        // The selected conference becomes either a poll id or a conference id, never both. For
        // example, a poll conference with id 5 gives pollId 5 and conferenceId null. A null
        // conference gives null for both.
        val pollId = if (conference?.isPoll == true) conference.id else null
        val conferenceId = if (conference?.isPoll == false) conference.id else null

        apiScope.launch {
            try {
                val response = ApiClient.standings(league, conferenceId, pollId)
                val body = response.body()

                if (body != null) {
                    standingsData.postValue(Result.success(body))
                } else {
                    Timber.e("refreshStandings error: ${response.serverError}")
                    val errorMessage = response.serverError?.message ?: "Error retrieving standings"
                    standingsData.postValue(Result.failure(Exception(errorMessage)))
                }
            } catch (err: Throwable) {
                standingsData.postValue(Result.failure(err))
            }
        }
    }

    fun refreshTeams() {
        val league = leagueFilter.league ?: return
        val leagueId = league.id
        val conference = leagueFilter.conference
        // The all-Division-1 poll sends no conference id, so the whole league's teams are
        // requested.
        val conferenceId = if (conference?.isAllDiv1Poll() == true) null else conference?.id

        apiScope.launch {
            try {
                val response = ApiClient.teamList(leagueId, conferenceId)
                val body = response.body()

                if (body != null) {
                    teamListData.postValue(Result.success(body))
                } else {
                    Timber.e("refreshTeams error: ${response.serverError}")
                    val errorMessage = response.serverError?.message ?: "Error retrieving teams"
                    teamListData.postValue(Result.failure(Exception(errorMessage)))
                }
            } catch (err: Throwable) {
                teamListData.postValue(Result.failure(err))
            }
        }
    }

    fun isConsensus() = Util.isConsensus(leagueFilter.league)
    fun isBetTrends() = Util.isBetTrends(leagueFilter.league)
    fun getEdgeAlert() {
        // The request is only made for leagues where Util reports consensus or bet trends.
        if (isConsensus() || isBetTrends()) {
            val league = leagueFilter.league ?: return
            val leagueId = league.id

            apiScope.launch {
                try {
                    val response = ApiClient.getEdgeAlert(leagueId).body()
                    if (response != null) {
                        val alert = response.alert
                        // A null or empty alert is not posted, so observers keep whatever value
                        // they last received.
                        if (alert != null && alert.isNotEmpty()) {
                            edgeAlert.postValue(Result.success(alert))
                        } else {
                            Timber.e("Edge alert is empty or null")
                        }
                    } else {
                        Timber.e("Edge alert error")
                    }
                } catch (err: Throwable) {
                    Timber.e("Edge alert error:")
                }
            }
        }
    }

}
