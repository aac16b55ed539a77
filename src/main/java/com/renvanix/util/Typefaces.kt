package com.renvanix.util

import android.content.Context
import android.graphics.Typeface
import java.util.Hashtable
import timber.log.Timber

/**
 * Provides typeface cache backed in a Hashtable
 *
 *
 * Get instance of custom font from assets folder.
 *
 *
 * To use normally in xml
 *
 *     <TextView
 *        android:fontFamily="@font/cairo_regular"
 *        android:textStyle="normal" />
 *
 *
 * And use [android.content.res.Resources.getFont] in java code.
 *
 */
object Typefaces {

    private const val TAG = "Typefaces"

    private val cache: Hashtable<String, Typeface> = Hashtable()

    const val ICONS = "fonts/icons.ttf"

    @JvmStatic
    operator fun get(ctx: Context, name: String): Typeface? {
        // The check and insert run under one lock so concurrent callers never create the same
        // typeface twice.
        synchronized(cache) {
            if (!cache.containsKey(name)) {
                // A failed load is logged and not cached, so returns null and retries on the next
                // call.
                try {
                    val t = Typeface.createFromAsset(ctx.assets, name)
                    cache.put(name, t)
                } catch (e: Exception) {
                    Timber.e("get", e)
                }
            }
            return cache[name]
        }
    }
}
