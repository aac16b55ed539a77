/*
 * Builds the parameter map for a team schedule call. The constructor always sets team_id and
 * include_intel. The with-methods add the other options and return the same instance for chaining.
 */
package com.renvanix.api.request

import com.renvanix.extensions.serverFormat
import com.renvanix.model.Team
import org.joda.time.LocalDate

/**
 * When intel is omitted it defaults to false, so include_intel is always present.
 */
class TeamScheduleRequest(team: Team, intel: Boolean = false): HashMap<String, Any>() {
    init {
        put("team_id", team.id)
        put("include_intel", intel)
    }

    /**
     * A null start or end is skipped, and end defaults to null, so withDates(start) sends only
     * date_start; dates are converted with serverFormat.
     */
    fun withDates(start: LocalDate?, end: LocalDate? = null): TeamScheduleRequest {
        start?.also { put("date_start", it.serverFormat) }
        end?.also { put("date_end", it.serverFormat) }
        return this
    }

    /**
     * The flag is stored even when false, so the key is sent whenever this method is called.
     */
    fun withEuroLines(includeEuroLines: Boolean): TeamScheduleRequest {
        put("include_euro_lines", includeEuroLines)
        return this
    }

    fun withTipsheet(tipSheet: Boolean): TeamScheduleRequest {
        put("tip_sheet", tipSheet)
        return this
    }

    fun withTrueOddsPicks(useTrueOddsPicks: Boolean): TeamScheduleRequest {
        put("use_true_odds_picks", useTrueOddsPicks)
        return this
    }

    fun withNoProjectionDropdown(noProjectionDropdown: Boolean): TeamScheduleRequest {
        put("no_projection_dropdown", noProjectionDropdown)
        return this
    }

}
