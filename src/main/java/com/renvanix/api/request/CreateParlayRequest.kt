/*
 * Fills a parlay creation body from its legs, confidence and unit bet, with follow always set to
 * true.
 */
package com.renvanix.api.request

import com.renvanix.model.ParlayLeg

class CreateParlayRequest(legs: List<ParlayLeg>, confidence: Int, unitBet: Int) : TaggedCommentRequest<CreateParlayRequest>() {
    init {
        put("line_ids", legs.joinToString(",") { it.line.id.toString() })
        put("line_selections", legs.joinToString(",") { it.lineSelection.requestValue })
        put("confidence", confidence)
        put("follow", true)
        put("unitBet", unitBet)
    }
}
