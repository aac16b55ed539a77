/*
 * Bitmap helpers for mirroring an image, cropping it to a centred square, and rasterising a
 * drawable resource. Each one returns a new bitmap built from the source.
 */
package com.renvanix.extensions

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Matrix
import android.view.View
import androidx.annotation.DrawableRes
import androidx.appcompat.content.res.AppCompatResources
import kotlin.math.min

/**
 * The bitmap mirrored left to right.
 */
val Bitmap.flip: Bitmap
    get() = Bitmap.createBitmap(this, 0, 0, width, height, Matrix().apply { preScale(-1f, 1f) }, true)

/**
 * The largest centred square of the bitmap.
 */
val Bitmap.cropToSquare: Bitmap
    get() {
        val size = min(width, height)
        // The offsets centre the square. For a 300×200 bitmap the size is 200 and the crop starts
        // at x 50, y 0.
        return Bitmap.createBitmap(this, (width - size) / 2, (height - size) / 2, size, size)
    }

/**
 * The drawable (a vector one too) drawn into a bitmap of its intrinsic size; null when the
 * resource cannot be loaded.
 */
fun View.getBitmapFromVectorDrawableResource(@DrawableRes resId: Int): Bitmap? {
    // A resource that cannot be loaded returns null here, before any bitmap is allocated.
    val drawable = AppCompatResources.getDrawable(context, resId) ?: return null
    // Some drawables report -1 as their intrinsic size. Coercing each side to at least 1 keeps
    // createBitmap from rejecting a zero or negative size.
    val bitmap = Bitmap.createBitmap(
        drawable.intrinsicWidth.coerceAtLeast(1),
        drawable.intrinsicHeight.coerceAtLeast(1),
        Bitmap.Config.ARGB_8888
    )
    val canvas = Canvas(bitmap)
    // The bounds must cover the canvas before drawing; otherwise the drawable draws into an empty
    // rectangle.
    drawable.setBounds(0, 0, canvas.width, canvas.height)
    drawable.draw(canvas)
    return bitmap
}
