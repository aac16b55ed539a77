/*
 * Base for fragments whose layout is chosen by the subclass, which retain their instance and
 * request an options menu. It also gives typed access to the host activity, a lifecycle-bound
 * scope for API calls and a double-click guard.
 */
package com.renvanix.ui.global

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import com.renvanix.ui.activities.BaseActivity
import com.renvanix.ui.activities.BaseToolbarActivity
import com.renvanix.util.ApiLifecycleScope
import org.joda.time.DateTime

abstract class BaseFragment : Fragment() {

    protected abstract fun getLayoutResourceId() : Int

    private var lastClick: DateTime? = null

    /**
     * Created on first use and registered as an observer of this fragment's lifecycle only at that
     * moment.
     */
    val apiScope by lazy { ApiLifecycleScope().also { lifecycle.addObserver(it) } }

    fun isAppRestoring() : Boolean {
        return (activity as? BaseToolbarActivity)?.isAppRestoring() == true
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(getLayoutResourceId(), container, false).also {
            setHasOptionsMenu(true)
            retainInstance = true
        }
    }

    fun getBaseActivity() : BaseActivity? {
        return if (activity is BaseActivity) activity as BaseActivity else null
    }

    fun getBaseTitleActivity() : BaseToolbarActivity? {
        return if (activity is BaseToolbarActivity) activity as BaseToolbarActivity else null
    }

    // A click within 1.5 seconds of the previous one counts as a double click
    fun isDoubleClick() : Boolean {
        lastClick?.let {
            // Example: clicks at 0 ms and 1000 ms give false then true; a double click does not
            // update the timestamp, so a third click at 2000 ms gives false.
            if (it.plusMillis(1500)?.isAfterNow == true) return true
        }
        lastClick = DateTime()
        return false
    }
}
