/*
 * One betting line: id, line type and scope, status, misc text, and odds strings for side a, side
 * b and a draw.
 */
package com.renvanix.model.game

import com.renvanix.model.betting.LineScope
import com.renvanix.model.betting.LineType

data class Odd(val id: Int,
               val type: LineType?,
               val scope: LineScope?,
               val status: String?,
               val misc: String?,
               val aOdds: String?,
               val bOdds: String?,
               val drawOdds: String?)
