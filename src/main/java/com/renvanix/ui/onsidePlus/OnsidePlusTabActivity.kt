package com.renvanix.ui.onsidePlus

/**
 * Intent extra keys for the best-bet screen; sender and receiver must use the same strings.
 */
const val INTENT_BEST_BET_LEAGUE = "best_bet_league"
const val INTENT_BEST_BET_CONFERENCE_ID = "best_bet_conference_id"
const val INTENT_BEST_BET_CONFERENCE_NAME = "best_bet_conference_name"
const val INTENT_BEST_BET_TYPE = "best_bet_type"
