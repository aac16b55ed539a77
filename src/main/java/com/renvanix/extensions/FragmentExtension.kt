/*
 * Fragment helpers that add child fragments. addLockedFragment builds on addChildFragment and
 * depends on the fragment's layout holding bet_trends_bottom_locked.
 */
package com.renvanix.extensions

import androidx.annotation.IdRes
import androidx.fragment.app.Fragment
import com.renvanix.R
import com.renvanix.ui.global.UnsubscribedView

/**
 * Adds [fragment] as a child of this fragment, into the view [containerId] of its layout.
 */
fun Fragment.addChildFragment(fragment: Fragment, @IdRes containerId: Int, tag: String) {
    // commit is asynchronous, so the child fragment is not in the manager until the transaction
    // runs.
    childFragmentManager.beginTransaction()
        .add(containerId, fragment, tag)
        .commit()
}

/**
 * Adds the locked panel offering a subscription into the view bet_trends_bottom_locked of this
 * fragment's layout; the fragment decides when that view shows. The fragment must implement
 * UnsubscribedView.OnSubscribedListener.
 */
fun Fragment.addLockedFragment() {
    addChildFragment(UnsubscribedView.newInstance(), R.id.bet_trends_bottom_locked, "Locked fragment")
}
