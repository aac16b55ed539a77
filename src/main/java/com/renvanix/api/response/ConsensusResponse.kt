/*
 * Maps each LineScope to its ConsensusScope, which holds a list of league games.
 */
package com.renvanix.api.response

import com.renvanix.model.betting.LineScope

data class ConsensusResponse(
    val scope: Map<LineScope,ConsensusScope>
)
