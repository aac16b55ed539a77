/*
 * Lists the game pick filter toggles, each giving a FilterItem label. Only Soccer also supplies an
 * icon, styled with iconLight.
 */
package com.renvanix.persistence

import android.graphics.drawable.Drawable
import com.renvanix.R
import com.renvanix.ui.global.FilterList.FilterItem
import com.renvanix.util.Util

@Suppress("EnumEntryName")
enum class GamePickFilter : FilterItem {
  Soccer, Following, InPlay;

  override val label: String
    get() = when (this) {
      Soccer -> "Soccer"
      Following -> "Following"
      InPlay -> "In-Play"
    }
  override val icon: Drawable?
    get() = when (this) {
      Soccer -> Util.styledDrawableIcon(R.drawable.ic_soccer, R.style.iconLight)
      else -> null
    }
}
