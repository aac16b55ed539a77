package com.renvanix.ui.global.notification

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView

import com.renvanix.R
import com.renvanix.ui.global.WaitImage

/**
 * Alert view whose child views come from its layout; each setter only shows or fills its own child
 * and never hides the others.
 */
class AlertView : FrameLayout
{
    /**
     * @constructor
     * @param context     The context to pass to the super.
     */
    constructor(context: Context) : super(context)

    /**
     * @constructor
     * @param context     The context to pass to the super.
     * @param attrs       The attributes to pass to the super.
     */
    constructor(context: Context, attrs: AttributeSet) : super(context, attrs)

    /**
     * @constructor
     * @param context     The context to pass to the super.
     * @param attrs       The attributes to pass to the super.
     * @param defStyle    The defStyle to pass to the super.
     */
    constructor(context: Context, attrs: AttributeSet, defStyle: Int) : super(context, attrs, defStyle)

    // Shows the wait icon without touching the status icon, so a state set earlier stays visible
    // as well.
    fun setIsWait()
    {
        findViewById<WaitImage>(R.id.waitIconView)!!.visibility=View.VISIBLE
    }

    // Error and info share one icon view, so the one set last wins.
    fun setIsError()
    {
        findViewById<ImageView>(R.id.iconView)!!.setImageResource(R.drawable.alert_error)
        findViewById<ImageView>(R.id.iconView)!!.visibility=View.VISIBLE
    }

    fun setIsInfo()
    {
        findViewById<ImageView>(R.id.iconView)!!.setImageResource(R.drawable.alert_check)
        findViewById<ImageView>(R.id.iconView)!!.visibility=View.VISIBLE
    }

    // Null, empty or whitespace-only text hides the text view entirely, so no blank line takes up
    // space.
    fun setText(text: String?)
    {
        if (text.isNullOrBlank())
        {
            findViewById<TextView>(R.id.textView)!!.visibility=View.GONE
        }
        else
        {
            findViewById<TextView>(R.id.textView)!!.text=text
            findViewById<TextView>(R.id.textView)!!.visibility=View.VISIBLE
        }
    }
}
