/*
 * Base pager adapter for fragment pages that logs any Exception thrown while finishUpdate commits
 * pending fragment changes, instead of letting it propagate.
 */
package com.renvanix.ui.global

import android.view.ViewGroup

import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentStatePagerAdapter

import timber.log.Timber

abstract class RenvanixPagerAdapter(fm: FragmentManager) : FragmentStatePagerAdapter(fm) {
    override fun finishUpdate(container: ViewGroup) {
        try {
            super.finishUpdate(container)
        } catch (e: Exception) {
            Timber.e(e, "finishUpdate")
        }
    }
}
