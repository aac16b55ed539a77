/*
 * A stats table row that fills its rowLayout child through updateRow from StatRow. It can add a
 * team logo to the second cell, then colors the row background and the indicator strip from the
 * highlight flag and the row index.
 */
package com.renvanix.ui.stats

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView

import androidx.core.content.ContextCompat

import com.renvanix.R
import com.renvanix.extensions.addLogoFor
import com.renvanix.model.Team
import com.renvanix.util.AppConfig
import com.renvanix.util.Measure

class AdvStatRow : LinearLayout, StatRow {

    constructor(context: Context) : super(context)

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs)

    constructor(context: Context, attrs: AttributeSet, defStyle: Int) : super(context, attrs, defStyle)

    fun update(cols: List<String>, team: Team, rowIdx: Int, highlight: Boolean) {
        val rowLayout = findViewById<LinearLayout>(R.id.rowLayout)!!
        updateRow(cols, rowLayout)
        // When logos are enabled, only child index 1 gets the logo, and only if it is a TextView;
        // the as? cast skips any other view type.
        if (AppConfig.showLogos(2)) {
            rowLayout.getChildAt(1).let {
                (it as? TextView)?.addLogoFor(team, Measure.densityInt(20), 0)
            }
        }
        val rowBgColor = if (highlight) R.color.row_highlighted else {
            // Unhighlighted rows alternate colors in pairs: rowIdx 0 and 1 get row_color1, 2 and 3
            // get row_color2, and 4 and 5 repeat row_color1.
            when (rowIdx % 4) {
                0, 1 -> R.color.row_color1
                else -> R.color.row_color2
            }
        }
        rowLayout.setBackgroundColor(ContextCompat.getColor(context, rowBgColor))
        // Unless the row is highlighted the indicator is transparent, so it keeps its place in the
        // layout but shows nothing.
        findViewById<View>(R.id.indicator)!!.setBackgroundColor(ContextCompat.getColor(context, if (highlight) R.color.row_highlighted_indicator else android.R.color.transparent))
    }
}
