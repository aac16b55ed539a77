/*
 * Shows the user's Facebook friends who are not yet followed, filtered by the search text. On
 * becoming visible it checks for the user_friends permission and, if missing, asks the user to
 * authorize Facebook before loading. fetchFacebookFriends collects the friend ids, posts them with
 * the current user's id to the graph endpoint, drops already-followed users and caches the rest in
 * people. filterUsers then narrows people into items and refreshes the list.
 */
package com.renvanix.ui.social.find

import android.app.AlertDialog
import androidx.recyclerview.widget.RecyclerView
import com.facebook.AccessToken
import com.renvanix.R
import com.renvanix.api.ApiClient
import com.renvanix.api.ApiScope
import com.renvanix.api.request.PostGraphRequest
import com.renvanix.global.Facebook
import com.renvanix.model.Session
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class FindFacebookFragment : FindChildFragment() {

    /**
     * Cached result of the first successful load; while it stays empty, every fetch queries
     * Facebook and the server again.
     */
    private var people: List<UserPerson> = emptyList()

    override suspend fun filterUsers() {
        val search = search
        // A blank search shows every cached person; otherwise names are lowercased before the
        // contains check.
        items =
            if (search.isNotBlank()) people.filter { it.name.toLowerCase().contains(search) }
            else people
        // filterUsers runs inside an apiScope coroutine, so the adapter refresh is switched to the
        // main dispatcher.
        withContext(ApiScope.main) {
            view!!.findViewById<RecyclerView>(R.id.list)!!.adapter?.notifyDataSetChanged()
        }
    }

    override fun becameVisible() {
        getBaseActivity()?.let {
            if (!Facebook.hasPermission("user_friends")) {
                AlertDialog.Builder(it, R.style.theme_dialog)
                    .setTitle("Connect to Facebook?")
                    .setMessage("To find Onside users who you are friends with on Facebook, you'll need to authorize Facebook.")
                    .setNegativeButton(R.string.cancel_btn) { _, _ -> }
                    .setPositiveButton(R.string.ok_btn) { _, _ ->
                        Facebook.doFacebookAuthorization(it, object: Facebook.AuthListener {
                            override fun facebookLoginComplete(token: AccessToken, name: String, email: String) {
                                fetchFacebookFriends()
                            }
                        })
                    }
                    .show()
            } else fetchFacebookFriends()
        }
    }

    fun fetchFacebookFriends() {
        apiScope.launch {
            // Friends are only loaded once; later calls just re-apply the filter
            if (people.isEmpty()) {
                val ids = Facebook.fetchFriendsList().keys
                if (ids.isNotEmpty()) {
                    // Ids are sent as one comma-separated string, e.g. ids 12 and 34 become
                    // "12,34".
                    val allIds = ids.joinToString(",")
                    val myId = AccessToken.getCurrentAccessToken().userId
                    val response = ApiClient.postGraph(PostGraphRequest("facebook", allIds, myId))
                    people = response.body()
                        ?.filter { !Session.user.followingUsers.contains(it) }
                        ?.map { UserPerson(it) } ?: emptyList()
                }
            }
            // Runs even when nothing was loaded, so the list reflects the current search.
            filterUsers()
        }
    }

    companion object {

        private val TAG: String = "FindFacebook"

        fun newInstance(listener: SearchFocusedListener) =
            FindFacebookFragment().also { it.listener = listener }
    }
}
