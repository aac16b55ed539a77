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
        // Checked state is set before the listener, so the previous listener would still get this
        // change if the view is reused.
        findViewById<AppCompatCheckBox>(R.id.checkBox)!!.isChecked = selected
        findViewById<AppCompatCheckBox>(R.id.checkBox)!!.setOnCheckedChangeListener(listener)

    }

}
