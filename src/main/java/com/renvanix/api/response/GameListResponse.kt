/*
 * Flattens the game days into one list through the PostProcess hook. The hook keeps only games
 * whose league League.hasLeague knows and hands every day's correlated picks to BestBetsRepo.
 */
package com.renvanix.api.response

import androidx.annotation.Keep
import com.renvanix.model.CorrelatedPick
import com.renvanix.model.Game
import com.renvanix.model.League
import com.renvanix.model.PostProcess
import com.renvanix.util.BestBetsRepo

@Keep
data class GameListResponse(val gameDays: MutableList<GameDay>? = null,
                            val nativeAdKeyValues: Map<String, Any>? = null): PostProcess {

    /**
     * Not a constructor field, so it starts empty and is set here only when post-processing keeps
     * at least one game.
     */
    var games: List<Game> = emptyList()


    // Collects games of known leagues sorted by start date and publishes all correlated picks.
    override fun deserializationPostProcess() {
        val gameList = mutableListOf<Game>()
        val correlatedPickList = mutableListOf<CorrelatedPick>()
        gameDays?.forEach { gameDay ->
            gameList.addAll(gameDay.games.filter { g -> League.hasLeague(g.leagueId) })
            gameDay.correlatedPicks?.let { picks ->
                if(picks.isNotEmpty()) {
                    correlatedPickList.addAll(picks)
                }
            }
        }
        // Posted even when no day has picks, so an empty list replaces earlier picks.
        BestBetsRepo.gameListPicks.postValue(correlatedPickList)
        // When no game survives the filter, games keeps its prior value.
        if (gameList.isNotEmpty()) {
            if (gameList.size > 1)
                gameList.sortBy { it.startDate }
            this.games = gameList
        }
    }
}
