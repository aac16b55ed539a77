/*
 * Provides a view that shows a value text when the user is subscribed, or a lock icon in its place
 * when not. The children come from the layout that the attribute-set constructor inflates, and
 * setupValue needs them to be present.
 */
package com.renvanix.ui.global

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout

import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.core.content.ContextCompat

import com.renvanix.R

class TextLockView : FrameLayout {

    constructor(context: Context) : super(context)

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs) {

        val inflater = context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
        inflater.inflate(R.layout.view_text_lock, this, true)
    }

    fun setupValue(isSubscribed : Boolean, value: String?, textColor: Int?) {

        // When subscribed, the children are looked up with !!, so a view built without the
        // inflated layout throws here. The non-subscribed branch skips missing children.
        if (isSubscribed){
            findViewById<AppCompatImageView>(R.id.ic_lock)!!.visibility = View.GONE
            findViewById<AppCompatTextView>(R.id.tv_percentage)!!.visibility = View.VISIBLE
        } else {
            findViewById<AppCompatImageView>(R.id.ic_lock)?.visibility = View.VISIBLE
            findViewById<AppCompatTextView>(R.id.tv_percentage)?.visibility = View.GONE
        }

        // The text is assigned even while it is hidden.
        findViewById<AppCompatTextView>(R.id.tv_percentage)?.text = value
        // textColor is a color resource id, which is resolved through ContextCompat; null leaves
        // the current color unchanged.
        if (textColor != null)
            findViewById<AppCompatTextView>(R.id.tv_percentage)?.setTextColor(ContextCompat.getColor(context, textColor))
    }

}
