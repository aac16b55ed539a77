/*
 * Callback receiving the captured bitmap, or null when none could be read.
 */
package com.renvanix.util

import android.graphics.Bitmap

interface ImageCaptureListener {
    fun imageCaptured(bitmap: Bitmap?)
}
