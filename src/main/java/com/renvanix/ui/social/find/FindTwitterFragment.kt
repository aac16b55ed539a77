/*
 * Lists the Twitter accounts the signed-in user follows, split into app users not yet followed and
 * plain Twitter accounts to invite. When the fragment becomes visible, it asks for Twitter
 * authorization if no token exists, then calls fetchTwitterFollowers. That call loads the friends
 * once, matches them through the graph endpoint and caches the result in people. filterUsers then
 * applies the search text, inserts section headers and refreshes the list adapter on the main
 * scope.
 */
package com.renvanix.ui.social.find

import android.app.AlertDialog
import androidx.recyclerview.widget.RecyclerView
import com.renvanix.R
import com.renvanix.api.ApiClient
import com.renvanix.api.ApiScope
import com.renvanix.api.request.PostGraphRequest
import com.renvanix.global.Twitter
import com.renvanix.model.Session
import com.renvanix.ui.activities.BaseActivity
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class FindTwitterFragment : FindChildFragment() {

    override suspend fun filterUsers() {
        // Only the name is lowercased before the contains check; a blank search keeps every cached
        // person.
        var filtered: MutableList<FindFriendItem> = if (search.isNotBlank()) people.filter { it.name.toLowerCase().contains(search) }.toMutableList() else people.toMutableList()
        if (filtered.isNotEmpty()) {
            // UserPerson rows come before TwitterPerson rows, so [U1, U2, T1] becomes [friends
            // header, U1, U2, invite header, T1]. The invite header goes just before the first
            // TwitterPerson, and the loop stops there.
            if (filtered.first() is UserPerson) {
                filtered.add(0, FindFriendHeaderItem(getString(R.string.friendsinonsidesports_lbl)))
                for (idx in 0 until filtered.count()) {
                    if (filtered[idx] is TwitterPerson) {
                        filtered.add(idx, FindFriendHeaderItem(getString(R.string.inviteatwitteruser_lbl)))
                        break
                    }
                }
            } else {
                filtered.add(0, FindFriendHeaderItem(getString(R.string.inviteatwitteruser_lbl)))
            }
        }

        items = filtered

        // Adapter updates must run on the main scope; this suspend function may be running
        // elsewhere.
        withContext(ApiScope.main) { view?.findViewById<RecyclerView>(R.id.list)?.adapter?.notifyDataSetChanged() }
    }

    override fun becameVisible() {
        (activity as? BaseActivity)?.let { activity ->

            if (!Twitter.hasToken) {
                // Without a token, loading waits until the user approves the dialog and
                // authorization completes.
                AlertDialog.Builder(activity, R.style.theme_dialog)
                    .setTitle("Connect to Twitter?")
                    .setMessage("To find Onside users who you follow on Twitter, you'll need to authorize Twitter.")
                    .setNegativeButton(R.string.cancel_btn) { _, _ -> }
                    .setPositiveButton(R.string.ok_btn) { _, _ ->
                        Twitter.doTwitterAuthorization(activity, object : Twitter.AuthListener {
                            override fun twitterLoginComplete(token: String, secret: String, name: String, userId: Long, email: String) {
                                fetchTwitterFollowers()
                            }
                        })
                    }
                    .show()
            }
            else {
                fetchTwitterFollowers()
            }
        }
    }

    internal fun fetchTwitterFollowers() {
        apiScope.launch {

            // The fetched list is cached, so later calls only refilter it.
            if (people.isEmpty()) {
                var twitterFriends = Twitter.fetchFriends().toMutableList()
                if (twitterFriends.isNotEmpty()) {
                    val req = PostGraphRequest("twitter", twitterFriends.joinToString(",") { it.idStr }, Twitter.userId.toString())

                    ApiClient.postGraph(req).body()?.let { friends ->
                        val filteredUsers = friends.filter { !Session.user.followingUsers.contains(it) }    // not yet followed
                        val filteredUserNames = filteredUsers.map { it.fullName.toLowerCase() }

                        // Iterates a copy so removing from twitterFriends is allowed; it drops an
                        // account whose lowercased screen name equals a matched user's lowercased
                        // full name.
                        for (tf in twitterFriends.toList()) {
                            if (tf.screenName.toLowerCase() in filteredUserNames) twitterFriends.remove(tf)
                        }
                        // App users are added first, which the header logic in filterUsers depends
                        // on.
                        var peopleList = arrayListOf<Person>()

                        if (filteredUsers.isNotEmpty()) peopleList.addAll(filteredUsers.map { UserPerson(it) })
                        if (twitterFriends.isNotEmpty()) peopleList.addAll(twitterFriends.map { TwitterPerson(it) })

                        people = peopleList
                    }
                }
            }

            // Runs even when no fetch happened, so search changes still apply.
            filterUsers()
        }
    }

    private var people: List<Person> = listOf()

    companion object {

        fun newInstance(listener: SearchFocusedListener): FindTwitterFragment {

            val newFragment = FindTwitterFragment()

            newFragment.listener = listener

            return newFragment
        }
    }
}
