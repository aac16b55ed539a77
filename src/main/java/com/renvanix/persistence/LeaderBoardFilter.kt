/*
 * Lists the leaderboard filters as serializable FilterItems. Each one has a label, a server value,
 * an optional icon and a showFilter flag.
 */
package com.renvanix.persistence

import android.graphics.drawable.Drawable
import com.renvanix.R
import com.renvanix.ui.global.FilterList.FilterItem
import com.renvanix.util.Util
import java.io.Serializable

enum class LeaderBoardFilter : FilterItem, Serializable {
  Soccer, Everyone, Following, PendingPicks;

  override val label: String
    get() = when (this) {
      Everyone -> "Everyone"
      Following -> "Following"
      Soccer -> "Soccer"
      PendingPicks -> "Pending Picks"
    }

  /**
   * Only Following and PendingPicks have a server value, and Soccer and Everyone give an empty
   * string.
   */
  val serverValue: String
    get() = when (this) {
      Following -> "following"
      PendingPicks -> "totalPendingPicks"
      else -> ""
    }

  override val icon: Drawable?
    get() = when (this) {
      Soccer -> Util.styledDrawableIcon(R.drawable.ic_soccer, R.style.iconLight)
      else -> null
    }

  /**
   * Everyone is the only filter with showFilter set to false.
   */
  val showFilter: Boolean
    get() = when (this) {
      Everyone -> false
      else -> true
    }
}
