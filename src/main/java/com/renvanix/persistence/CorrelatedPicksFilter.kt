/*
 * Defines the filter categories of the correlated picks list and the values each category can
 * take. Every category, bet type value and scope value implements FilterItem with a label and an
 * optional icon, and only the Soccer category has an icon. choices() reads a
 * CorrelatedPicksFilterState and lists the values of one category, marking the value the state
 * holds as selected.
 */
package com.renvanix.persistence

import android.graphics.drawable.Drawable
import com.renvanix.R
import com.renvanix.model.betting.LineScope
import com.renvanix.model.betting.LineType
import com.renvanix.ui.global.Choice
import com.renvanix.ui.global.FilterList.FilterItem
import com.renvanix.util.Util

@Suppress("EnumEntryName")
enum class CorrelatedPicksFilter : FilterItem {
  Soccer, BetType, Scope, Sort;

  override val label: String
    get() = when (this) {
      Soccer -> "Soccer"
      BetType -> "Bet Type"
      Scope -> "Scope"
      Sort -> "Sort By"
    }
  override val icon: Drawable?
    get() = when (this) {
      Soccer -> Util.styledDrawableIcon(R.drawable.ic_soccer, R.style.iconLight)
      else -> null
    }

  /**
   * Soccer has no values and gets an empty list. For Scope with state.scope set to H1, six choices
   * come back and only "1H" is selected. Each Choice carries the value's enum name.
   */
  fun choices(state: CorrelatedPicksFilterState): List<Choice> = when (this) {
    BetType -> BetTypeValue.values().map { Choice(it.label, it.name, state.betType == it) }
    Scope -> ScopeValue.values().map { Choice(it.label, it.name, state.scope == it) }
    Sort -> SortValue.values().map { Choice(it.label, it.name, state.sort == it) }
    else -> listOf()
  }

  enum class BetTypeValue : FilterItem {
    Spread, OU, ML, All;

    override val label: String
      get() = when (this) {
        Spread -> "Spread"
        OU -> "OU"
        ML -> "ML"
        All -> "All"
      }
    override val icon: Drawable? get() = null

    /**
     * All has no LineType and gives null, so this property is nullable.
     */
    val lineType get() = when (this) {
      Spread -> LineType.Spread
      OU -> LineType.OverUnder
      ML -> LineType.MoneyLine
      All -> null
    }
  }

  enum class ScopeValue : FilterItem {
    Game, H1, Q1, Q2, Q3, All;

    override val label: String
      get() = when (this) {
        Game -> "Game"
        H1 -> "1H"
        Q1 -> "1Q"
        Q2 -> "2Q"
        Q3 -> "3Q"
        All -> "All"
      }
    override val icon: Drawable? get() = null

    val lineScope get() = when (this) {
      Game -> LineScope.Full
      H1 -> LineScope.H1
      Q1 -> LineScope.P1
      Q2 -> LineScope.P2
      Q3 -> LineScope.P3
      All -> null
    }
  }

  /**
   * SortValue does not implement FilterItem, so it has a label but no icon.
   */
  @Suppress("EnumEntryName")
  enum class SortValue {
    GameStart, Confidence;

    val label
      get() = when (this) {
        GameStart -> "Game Start"
        Confidence -> "Confidence"
      }
  }
}
