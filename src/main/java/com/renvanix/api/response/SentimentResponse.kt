/*
 * Wraps sentiment lines and exposes a filtered subset of them.
 */
package com.renvanix.api.response

import com.renvanix.model.Sentiment
import com.renvanix.model.betting.LineScope
import com.renvanix.model.betting.LineType

class SentimentResponse(val sentimentLines: List<Sentiment> = listOf()) {
    /**
     * Filters again on every read and returns a new list.
     */
    val getSentiments: List<Sentiment>
        get() = sentimentLines.filter {
            // Keeps only full-scope lines of type OverUnder, Spread or MoneyLine.
            it.scopeType == LineScope.Full &&
            (
                    it.lineType == LineType.OverUnder ||
                    it.lineType == LineType.Spread ||
                    it.lineType == LineType.MoneyLine
            )
        }
}
