/*
 * Places the info dialog inside the overlay and picks which of its two arrows shows. update sets
 * the dialog's FrameLayout gravity and margins from the signed constructor margins. It then hides
 * one triangle image and aligns the other. showOverlay calls it right after attaching the overlay.
 */
package com.renvanix.ui.global.overlays

import android.view.Gravity
import android.view.View
import android.widget.FrameLayout
import android.widget.LinearLayout

import androidx.appcompat.widget.AppCompatImageView

import com.renvanix.R

import kotlin.math.abs

// A zero horizontal margin centers the dialog, a positive one places it from the left, a negative one from the right.
// A positive vertical margin places it from the top, otherwise from the bottom.
class OverlayPosition(
    private val horizontalMargin: Int,
    private val verticalMargin: Int,
    private val arrowTop: Boolean,
    private val arrowFromLeft: Boolean
) {

    fun update(view: InfoOverlayView) {
        view.findViewById<LinearLayout>(R.id.infoDialog)!!.run {
            layoutParams = (layoutParams as FrameLayout.LayoutParams).run {
                // Example: horizontalMargin -40 with verticalMargin 0 gives RIGHT or BOTTOM, with
                // rightMargin 40 and bottomMargin 0. A vertical margin of 0 counts as bottom.
                val isCentered = horizontalMargin == 0
                val isLeft = horizontalMargin > 0

                val isTop = verticalMargin > 0

                // The TOP and BOTTOM bits include the vertical center bit of CENTER. So CENTER
                // or-ed with either keeps the dialog centered horizontally but pins it to the top
                // or the bottom.
                gravity = (if (isCentered) {
                    Gravity.CENTER
                } else if (isLeft) {
                    Gravity.LEFT
                } else {
                    Gravity.RIGHT
                }) or (if (isTop) {
                    Gravity.TOP
                } else {
                    Gravity.BOTTOM
                })

                // Only the margin on the anchored side is set, and the opposite side keeps its
                // inflated value. A centered dialog gets no horizontal margin.
                if (isLeft) {
                    leftMargin = horizontalMargin
                } else if (!isCentered) {
                    rightMargin = abs(horizontalMargin)
                }

                if (isTop) {
                    topMargin = verticalMargin
                } else {
                    bottomMargin = abs(verticalMargin)
                }
                this
            }
        }

        // arrowFromLeft only matters when the dialog is not centered, because a centered dialog
        // always centers its arrow. The triangles' params are cast to LinearLayout params, so they
        // must sit inside the infoDialog LinearLayout.
        if (arrowTop) {
            view.findViewById<AppCompatImageView>(R.id.infoTriangleBottom)!!.visibility = View.GONE
            view.findViewById<AppCompatImageView>(R.id.infoTriangleTop)!!.run {
                layoutParams = (layoutParams as LinearLayout.LayoutParams).run {
                    val isCentered = horizontalMargin == 0
                    gravity =
                        if (isCentered) Gravity.CENTER else if (arrowFromLeft) Gravity.LEFT else Gravity.RIGHT

                    this
                }
            }
        } else {
            view.findViewById<AppCompatImageView>(R.id.infoTriangleTop)!!.visibility = View.GONE
            view.findViewById<AppCompatImageView>(R.id.infoTriangleBottom)!!.run {
                layoutParams = (layoutParams as LinearLayout.LayoutParams).run {
                    val isCentered = horizontalMargin == 0
                    gravity =
                        if (isCentered) Gravity.CENTER else if (arrowFromLeft) Gravity.LEFT else Gravity.RIGHT

                    this
                }
            }
        }
    }
}
