/*
 * Defines the NFL advanced-stats pages in display order, each with a tab label and a title.
 */
package com.renvanix.ui.stats

enum class AdvStatsNFLTab(val label: String, val title: String) {

    Volatility("Line Volatility", "Line Volatility"),

    ThirdDowns("3rd Downs", "3rd Down Conversions");
}
