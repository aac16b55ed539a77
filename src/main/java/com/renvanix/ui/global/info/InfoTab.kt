package com.renvanix.ui.global.info

/**
 * Five info tab identifiers; their declared order fixes each ordinal.
 */
enum class InfoTab{
    CorrelatedPicks,
    Bankroll,
    BetTrends,
    ConsensusDetails,
    LivePool
}
