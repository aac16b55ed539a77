/*
 * Extends the Material TabLayout with a bottom border drawn in light mode and with custom tab
 * views that show a label and an optional attention icon. light picks the border color;
 * updateColors applies it at inflation and again on each later change of light.
 * setTabLayoutCustomView replaces the views of the tabs already added. It also registers a
 * listener that restyles tabs when the selection changes, using navIcons and navUnSelectedColor to
 * choose each tab's icon and color from the positions listed in selectedPositions.
 */
package com.renvanix.ui.game

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.LinearLayout

import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.core.content.ContextCompat

import com.google.android.material.tabs.TabLayout
import com.renvanix.R
import com.renvanix.application.OnsideSports
import com.renvanix.util.Measure

import timber.log.Timber

open class OnsideTabLayout : TabLayout {

    private val paint = Paint()
    /**
     * Border thickness of one density-independent pixel, converted to pixels.
     */
    private val stroke = Measure.densityFloat(1)

    private var viewInflated = false
    var light: Boolean = false
        set(value) {
            field = value
            // Before inflation finishes, onFinishInflate applies the color instead.
            if (viewInflated)
                updateColors()
        }

    constructor(context: Context) : super(context)
    constructor(context: Context, attrs: AttributeSet) : super(context, attrs)
    constructor(context: Context, attrs: AttributeSet, defStyle: Int) : super(
        context,
        attrs,
        defStyle
    )

    override fun onFinishInflate() {
        super.onFinishInflate()
        updateColors()
        viewInflated = true
    }

    private fun updateColors() {
        paint.color = ContextCompat.getColor(
            OnsideSports.instance,
            if (light) R.color.toolbar_border_light else R.color.toolbar_border_dark
        )
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        // Draws the border just inside the bottom edge: with height 48 and stroke 2, the line runs
        // at y 46 across the full width.
        if (light)
            canvas.drawLine(0f, height - stroke, width.toFloat(), height - stroke, paint)
    }

    /**
     * Tabs must already exist, and labels needs at least tabCount entries or labels[i] throws.
     * Each call adds another selection listener and leaves earlier ones in place.
     */
    fun setTabLayoutCustomView(selectedPositions: IntArray, currentPosition: Int, labels: Array<String>) {
        Timber.d("leagueTabLayout ${tabCount}")
        for (i in 0 until tabCount) {
            val tab = LayoutInflater.from(context).inflate(R.layout.nav_tab, null) as LinearLayout
            val textView = tab.findViewById<AppCompatTextView>(R.id.tab_label)!!
            val imageView = tab.findViewById<AppCompatImageView>(R.id.tab_icon)!!
            textView.text = labels[i]
            if (i == currentPosition) {
                textView.setTextColor(resources.getColor(R.color.tab_bar_dark_text_selected))
                imageView.setImageResource(navIcons(i, true, selectedPositions))
            } else {
                textView.setTextColor(resources.getColor(navUnSelectedColor(i,selectedPositions)))
                imageView.setImageResource(navIcons(i, false, selectedPositions))
            }
            Timber.d("adding custom tab")
            getTabAt(i)?.customView = tab
        }

        addOnTabSelectedListener(object : OnTabSelectedListener {
            override fun onTabSelected(tab: Tab) {
                val textView = tab.customView?.findViewById<AppCompatTextView>(R.id.tab_label)
                val imageView = tab.customView?.findViewById<AppCompatImageView>(R.id.tab_icon)
                textView?.setTextColor(resources.getColor(R.color.tab_bar_dark_text_selected))
                imageView?.setImageResource(navIcons(tab.position, true, selectedPositions))
            }

            override fun onTabUnselected(tab: Tab) {
                val textView = tab.customView?.findViewById<AppCompatTextView>(R.id.tab_label)
                val imageView = tab.customView?.findViewById<AppCompatImageView>(R.id.tab_icon)
                textView?.setTextColor(resources.getColor(navUnSelectedColor(tab.position, selectedPositions)))
                imageView?.setImageResource(navIcons(tab.position, false, selectedPositions))
            }

            override fun onTabReselected(tab: Tab) {

            }
        })
    }

    fun navIcons(position: Int, isSelected: Boolean = true, selectedPositions: IntArray): Int {
        Timber.d("position $position  isSelected: $isSelected" + " selectedPositions:  $selectedPositions")
        return when {
            // A selected tab shows no icon (resource 0). An unselected tab shows the attention
            // icon only if its position is in selectedPositions; e.g. [2] marks the third tab.
            isSelected -> 0
            selectedPositions.contains(position) -> R.drawable.ic_attentionicon_new
            else -> 0
        }
    }

    fun navUnSelectedColor(position: Int, selectedPositions: IntArray): Int {
        Timber.d("position $position selectedPositions:  $selectedPositions")
        // isSelected here is this layout's own selected state, not the tab's. When it is false,
        // marked positions get green and all others get the default dark text color.
        return when {
            isSelected -> R.color.tab_bar_dark_text
            selectedPositions.contains(position) -> R.color.green
            else -> R.color.tab_bar_dark_text
        }
    }

}
