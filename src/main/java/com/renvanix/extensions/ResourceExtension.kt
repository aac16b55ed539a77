/*
 * Maps string resource ids to text through Util.string, and wraps that text in a span that draws
 * the whole string in the icons font.
 */
package com.renvanix.extensions

import android.text.Spannable
import android.text.SpannableString
import com.renvanix.application.OnsideSports
import com.renvanix.ui.CustomTypefaceSpan
import com.renvanix.util.Typefaces
import com.renvanix.util.Util

val Int.str: String get() = Util.string(this)

val Int.iconSpan: SpannableString
    get() {
        val s = SpannableString(str)
        s.setSpan(CustomTypefaceSpan(Typefaces.get(OnsideSports.instance, "fonts/icons.ttf")), 0, s.length, Spannable.SPAN_INCLUSIVE_EXCLUSIVE)
        return s
    }
