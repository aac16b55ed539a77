/*
 * Small Activity helpers: locating the root views that snackbars attach to, and showing bottom
 * sheets through the activity's fragment manager.
 */
package com.renvanix.extensions

import android.app.Activity
import android.view.ViewGroup
import androidx.coordinatorlayout.widget.CoordinatorLayout
import androidx.fragment.app.FragmentActivity
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import com.renvanix.R

/**
 * The view holding the activity's content (android.R.id.content); null before setContentView.
 */
val Activity.rootContentViewGroup: ViewGroup?
    get() = findViewById(android.R.id.content)

/**
 * The coordinator layout snackbars are shown in: the view coordinatorLayout of the layout, or
 * else the root of the content when it is one.
 */
val Activity.rootCoordinatorLayout: CoordinatorLayout?
    get() = findViewById<CoordinatorLayout>(R.id.coordinatorLayout)
        ?: rootContentViewGroup?.getChildAt(0) as? CoordinatorLayout

/**
 * Shows [fragment] as a bottom sheet over this activity.
 */
fun FragmentActivity.openBottomSheet(fragment: BottomSheetDialogFragment) {
    // The fragment's simple class name serves as its tag, so two sheets of the same class share
    // one tag.
    fragment.show(supportFragmentManager, fragment::class.java.simpleName)
}
