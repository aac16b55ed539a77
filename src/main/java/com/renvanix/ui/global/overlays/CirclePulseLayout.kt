/*
 * Runs an endless pulse on the child with id pulseCircle once the layout is inflated. The circle
 * grows to twice its size while fading out over 1.5 seconds. It is then reset to normal size at
 * 0.8 alpha in 1 ms, and the cycle starts again.
 */
package com.renvanix.ui.global.overlays

import android.content.Context
import android.util.AttributeSet
import android.view.animation.DecelerateInterpolator
import android.widget.FrameLayout

import androidx.appcompat.widget.AppCompatImageView

import com.renvanix.R

class CirclePulseLayout : FrameLayout {
    constructor(context: Context) : super(context)
    constructor(context: Context, attrs: AttributeSet) : super(context, attrs)
    constructor(context: Context, attrs: AttributeSet, defStyleAttr: Int) : super(context, attrs, defStyleAttr)

    /**
     * The pulse starts only here because the pulseCircle child is not attached before inflation
     * finishes. If the layout lacks that child, the !! throws.
     */
    override fun onFinishInflate() {
        super.onFinishInflate()

        animatePulse()

    }

    // Grows and fades the circle, then snaps it back and starts over.
    private fun animatePulse() {
        findViewById<AppCompatImageView>(R.id.pulseCircle)!!.animate().scaleY(2f).scaleX(2f).alpha(0f).setDuration(1500L).setInterpolator(
            DecelerateInterpolator()
        ).withEndAction {
            findViewById<AppCompatImageView>(R.id.pulseCircle)!!.animate().scaleY(1f).scaleX(1f).alpha(0.8f).setDuration(1L).withEndAction {
                animatePulse()
            }
        }

    }
}
