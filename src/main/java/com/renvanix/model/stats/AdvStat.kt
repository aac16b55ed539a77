package com.renvanix.model.stats

/**
 * Advanced stat item
 */
class AdvStat {
    /**
     * Identifier
     */
    var id: String = ""
    /**
     * Display label
     */
    var label: String = ""
    /**
     * Value
     */
    var value: String = ""
}
