/*
 * Pairs the filtered consensus rows with every scope the response contained.
 */
package com.renvanix.ui.consensus.uimodel

import com.renvanix.model.betting.LineScope

data class ConsensusListUiModel(
    val consensusList: List<ConsensusUiModel>?,
    val availableScopes:Set<LineScope>
)
