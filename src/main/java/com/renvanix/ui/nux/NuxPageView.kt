/*
 * Fills one intro page for a one-based page number with a background, a caption and a screenshot
 * scaled to the screen width. Captions and images come from fixed tables for pages 1 to 6, and
 * every other number gets the chat caption and image. Any failure while loading or scaling the
 * screenshot is logged, and the page is left without an image.
 */
package com.renvanix.ui.nux

import android.content.Context
import android.graphics.Matrix
import android.graphics.drawable.Drawable
import android.util.AttributeSet
import android.widget.FrameLayout

import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.core.content.ContextCompat

import com.renvanix.R
import com.renvanix.util.Measure

import timber.log.Timber

class NuxPageView : FrameLayout {
    constructor(context: Context) : super(context) {
    }

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs) {
    }

    constructor(context: Context, attrs: AttributeSet, defStyle: Int) : super(context, attrs, defStyle) {
    }

    fun update(page: Int) {
        // Backgrounds repeat every three pages: pages 1, 4 and 7 are green, 2 and 5 blue, and 3
        // and 6 grey.
        val backgroundDrawable = when (page % 3) {
            0 -> {
                R.drawable.nux_background_grey
            }
            2 -> {
                R.drawable.nux_background_blue
            }
            else -> {
                R.drawable.nux_background_green
            }
        }
        findViewById<NuxPageView>(R.id.layoutView)!!.setBackgroundResource(backgroundDrawable)

        findViewById<AppCompatTextView>(R.id.textView)!!.text = when (page) {
            1 -> "Get real-time scores, odds, and line moves"
            2 -> "Make picks and track results"
            3 -> "Learn bankroll management"
            4 -> "Find and follow hot pickers"
            5 -> "Discuss today's action to get an edge"
            6 -> "Compete in private pools with others"
            else -> "Chat with others"
        }

        val imageDrawable = when (page) {
            1 -> R.drawable.nux_screen_game_list
            2 -> R.drawable.nux_screen_game_list_dropdown
            3 -> R.drawable.nux_screen_profile
            4 -> R.drawable.nux_screen_leaderboard
            5 -> R.drawable.nux_screen_feed
            6 -> R.drawable.nux_screen_pools
            else -> R.drawable.nux_screen_chat
        }

        try {
            // If the resource gives no drawable, update returns here and leaves the image view
            // unchanged.
            val drawable = ContextCompat.getDrawable(context, imageDrawable) ?: return
            findViewById<AppCompatImageView>(R.id.screenImageView)!!.setImageDrawable(drawable)

            // Scale the screenshot to the screen width minus the side margins
            val intrinsicWidth = drawable.intrinsicWidth.toFloat()
            val width = Measure.screen_width - Measure.densityFloat(48)
            // Example: with a target width of 900 px and an image 450 px wide, scale is 2, so an
            // image 1000 px tall gets a bound height of 2000 px minus Measure.densityInt(200).
            val scale = width / intrinsicWidth
            drawable.setBounds(0, 0, width.toInt(), (drawable.intrinsicHeight * scale).toInt() - Measure.densityInt(200))
            val matrix = findViewById<AppCompatImageView>(R.id.screenImageView)!!.imageMatrix
            // postScale multiplies the scale onto the matrix the view already holds instead of
            // replacing it, and the result is then set back on the view.
            matrix.postScale(scale, scale)
            findViewById<AppCompatImageView>(R.id.screenImageView)!!.imageMatrix = matrix
        } catch (e: Throwable) {
            Timber.e(e)
            findViewById<AppCompatImageView>(R.id.screenImageView)!!.setImageDrawable(null)
        }
    }
}
