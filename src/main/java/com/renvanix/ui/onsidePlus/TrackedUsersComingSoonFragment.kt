/*
 * Supplies the fragment_tracked_user_soon layout id to BaseFragment and adds no behaviour of its
 * own.
 */
package com.renvanix.ui.onsidePlus

import com.renvanix.R
import com.renvanix.ui.global.BaseFragment

class TrackedUsersComingSoonFragment : BaseFragment() {

    override fun getLayoutResourceId(): Int = R.layout.fragment_tracked_user_soon
}
