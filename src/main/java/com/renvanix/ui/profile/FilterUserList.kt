package com.renvanix.ui.profile

import androidx.recyclerview.widget.RecyclerView
import com.renvanix.R
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal suspend fun UserListFragment.filterUserList(query: String) {
    // Match names that start with the query, or that have a later word starting with it
    val filtered = items.filter {
        it.fullName.startsWith(query, ignoreCase = true) ||
                it.fullName.contains(" $query", ignoreCase = true)
    }
    // Filtering runs on the caller's dispatcher, but filteredItems and the RecyclerView must be
    // touched on the main thread.
    withContext(Dispatchers.Main) {
        filteredItems = filtered.toMutableList()
        // The view!! dereference throws if the fragment's view is gone.
        view!!.findViewById<RecyclerView>(R.id.list)!!.adapter?.notifyDataSetChanged()
    }
}
