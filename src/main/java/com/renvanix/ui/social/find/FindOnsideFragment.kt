/*
 * Shows users the session user does not already follow. When the view is created, it fetches the
 * recommended users once and caches them. filterUsers then either shows that cache or queries the
 * server for the current search text. Both paths drop followed users, sort by full name, wrap each
 * in UserPerson and store the result in items before the list adapter is notified.
 */
package com.renvanix.ui.social.find

import android.os.Bundle
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.renvanix.R
import com.renvanix.api.ApiClient
import com.renvanix.api.ApiScope
import com.renvanix.model.Session
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class FindOnsideFragment : FindChildFragment() {
    private var recommendedUsers: List<UserPerson> = emptyList()

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        job = apiScope.launch {
            // A missing response body gives an empty list, and the list is still filtered and
            // shown.
            recommendedUsers = ApiClient.recommendedUsers().body()
                ?.filter { !Session.user.followingUsers.contains(it) }
                ?.sortedBy { it.fullName }
                ?.map { UserPerson(it) }
                ?: emptyList()
            filterUsers()
        }
    }

    override suspend fun filterUsers() {
        // Blank text such as "  " reuses the cached recommendations without a network call.
        val items = if (search.isBlank()) {
            recommendedUsers
        } else {
            ApiClient.findUsers(search).body()
                ?.filter { !Session.user.followingUsers.contains(it) }
                ?.sortedBy { it.fullName }
                ?.map { UserPerson(it) }
                ?: emptyList()
        }
        this.items = items
        // The adapter refresh runs on ApiScope.main after items is replaced.
        withContext(ApiScope.main) {
            view!!.findViewById<RecyclerView>(R.id.list)!!.adapter?.notifyDataSetChanged()
        }
    }

    override fun becameVisible() {
        // nothing to do
    }

    companion object {
        fun newInstance(listener: SearchFocusedListener) =
            FindOnsideFragment().apply { this.listener = listener }
    }
}
