/*
 * Shows a competition type as a square picture together with its rules text. After inflation the
 * picture's height is set to its layout width once the view has dimensions; update loads the
 * type's image with Picasso and sets the details text, and may be called again for another type.
 */
package com.renvanix.ui.social.pools

import android.content.Context
import android.util.AttributeSet
import android.widget.LinearLayout
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import com.renvanix.R
import com.renvanix.extensions.onViewHasDimensions
import com.renvanix.model.CompetitionType
import com.squareup.picasso.Picasso

class CompetitionTypeView : LinearLayout {

    constructor(context: Context) : super(context)
    constructor(context: Context, attrs: AttributeSet) : super(context, attrs)
    constructor(context: Context, attrs: AttributeSet, defStyle: Int) : super(context, attrs, defStyle)

    /**
     * Runs after child views are inflated, so the picture can be found by id here.
     */
    override fun onFinishInflate() {
        super.onFinishInflate()

        // Make the picture as tall as it is wide
        findViewById<AppCompatImageView>(R.id.picture)!!.onViewHasDimensions(Runnable {
            // This copies layoutParams.width, not the measured width, so a width of MATCH_PARENT
            // (-1) sets the height to MATCH_PARENT too.
            findViewById<AppCompatImageView>(R.id.picture)!!.layoutParams.height =
                    findViewById<AppCompatImageView>(R.id.picture)!!.layoutParams.width
        })
    }

    /**
     * Image loading is asynchronous, while the rules text is set at once.
     */
    fun update(type: CompetitionType) {
        Picasso.get().load(type.image).into(findViewById<AppCompatImageView>(R.id.picture))
        findViewById<AppCompatTextView>(R.id.rules)!!.text = type.details
    }

}
