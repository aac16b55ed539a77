package com.renvanix.ui

import android.content.Context
import android.util.AttributeSet
import android.widget.CompoundButton
import android.widget.FrameLayout
import androidx.appcompat.widget.AppCompatCheckBox
import androidx.appcompat.widget.AppCompatTextView
import com.renvanix.R
import com.renvanix.model.Competition

class CompetitionSelectorView : FrameLayout {

    constructor(context: Context) : super(context)
    constructor(context: Context, attrs: AttributeSet) : super(context, attrs)
    constructor(context: Context, attrs: AttributeSet, defStyle: Int) : super(context, attrs, defStyle)


    /**
     * Expects labelView and checkBox among this layout's children; findViewById throws if either
     * is missing.
     */
    fun update(competition: Competition, selected: Boolean, listener: CompoundButton.OnCheckedChangeListener) {
        findViewById<AppCompatTextView>(R.id.labelView)!!.setText(competition.name)
        // The previous listener is cleared before the checked state is set, so a reused view does
        // not report this change to it.
        findViewById<AppCompatCheckBox>(R.id.checkBox)!!.setOnCheckedChangeListener(null)
        findViewById<AppCompatCheckBox>(R.id.checkBox)!!.isChecked = selected
        findViewById<AppCompatCheckBox>(R.id.checkBox)!!.setOnCheckedChangeListener(listener)

    }

}
