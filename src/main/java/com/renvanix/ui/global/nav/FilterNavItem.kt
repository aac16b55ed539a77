/*
 * Supplies the label and optional icon for FilterItem entries that wrap neither a league nor a
 * conference.
 */
package com.renvanix.ui.global.nav

import android.graphics.drawable.Drawable

interface FilterNavItem {
    fun getLabel(): String
    fun getDrawable(): Drawable?
}
