/*
 * Fills a single-pick body with line, selection, confidence, unit bet and follow set to true;
 * competition ids can be chained on afterward.
 */
package com.renvanix.api.request

import com.renvanix.model.Line
import com.renvanix.model.betting.LineSelection

class CreatePickRequest(
    line: Line,
    lineSelection: LineSelection,
    confidence: Int,
    unitBet: Int
) : TaggedCommentRequest<CreatePickRequest>() {

    init {
        put("line_id", line.id)
        put("line_selection", lineSelection.requestValue)
        put("confidence", confidence)
        put("follow", true)
        put("unitBet", unitBet)
    }

    /**
     * Null adds nothing; ids [3, 7] are joined as "3,7" under group_competition_id.
     */
    fun withCompetitionIds(competitionIds: List<Long>?): CreatePickRequest {
        if (competitionIds != null) {
            put("group_competition_id", competitionIds.joinToString(","))
        }
        return this
    }

}
