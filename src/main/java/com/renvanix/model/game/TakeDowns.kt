/*
 * Pairs a betting line scope with a list of line types.
 */
package com.renvanix.model.game

import com.renvanix.model.betting.LineScope
import com.renvanix.model.betting.LineType

data class TakeDowns(val scope: LineScope?,
                     val lineTypes: List<LineType>?)
