/*
 * A serializable holder that pairs opening and current line arrays with a status; all three start
 * null.
 */
package com.renvanix.model.game

import com.renvanix.model.BettingStatus
import com.renvanix.model.Line
import java.io.Serializable

class BettingLine : Serializable {
    var openingLines: Array<Line>? = null
    var currentLines: Array<Line>? = null
    var status: BettingStatus? = null
}
