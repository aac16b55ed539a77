/*
 * Holds the display-ready strings for one consensus row, plus whether to show a team logo.
 */
package com.renvanix.ui.consensus.uimodel

data class ConsensusUiModel(
    val winningTeamCode: String,
    val overOrUnder: String,
    val odds1: String,
    val consensus1: String,
    val dateTime: String,
    val showLogo: Boolean,
    val teamVs: String
)
