/*
 * Base for bottom menu fragments; tells its listener the menu is showing once the view is created
 * and hidden on destroy.
 */
package com.renvanix.ui.global

import android.os.Bundle
import android.view.View

abstract class BottomMenuFragment : BaseFragment() {

    var listener: BottomMenuListener? = null

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        listener?.menuToggled(true)
    }

    override fun onDestroy() {
        listener?.menuToggled(false)
        super.onDestroy()
    }

}
