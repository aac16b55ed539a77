/*
 * Shows a searchable list of people from the device address book, split into matched app users and
 * contacts to invite. When the fragment becomes visible it requests contact-read permission if
 * needed. fetchContacts then sends each contact's phone numbers and emails to the graph endpoint,
 * drops users the session user already follows, and stores users followed by contacts in people.
 * filterUsers filters people by the search text, inserts section headers, assigns items and
 * refreshes the RecyclerView on the main scope.
 */
package com.renvanix.ui.social.find

import android.Manifest
import android.content.pm.PackageManager
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import com.renvanix.R
import com.renvanix.api.ApiClient
import com.renvanix.api.ApiScope
import com.renvanix.api.request.PostGraphRequest
import com.renvanix.model.Contact
import com.renvanix.model.Session
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import timber.log.Timber

class FindContactsFragment: FindChildFragment() {
    companion object {
        fun newInstance(listener: SearchFocusedListener): FindContactsFragment {
            val fragment = FindContactsFragment()
            fragment.listener = listener
            return fragment
        }
        private const val permissionCode = 696
    }

    private var people = listOf<Person>()
    private var checkedPermission = false

    override suspend fun filterUsers() {
        // A blank search keeps everyone; otherwise the lowercased name must contain the search
        // text as given.
        var list: MutableList<FindFriendItem> = if (search.isBlank())
            people.toMutableList()
        else
            people.filter {
                it.name.toLowerCase().contains(search)
            }.toMutableList()

        if (list.isNotEmpty()) {
            // Users always come before contacts in people, so a leading user means a users header
            // at 0, then an invite header before the first contact. Example: [U1, U2, C1] becomes
            // [usersHeader, U1, U2, inviteHeader, C1].
            if (list.first() is UserPerson) {
                list.add(0, FindFriendHeaderItem(getString(R.string.friendsinonsidesports_lbl)))
                // The loop breaks right after inserting, so the insertion never disturbs later
                // iterations.
                for (i in list.indices) {
                    if (list[i] is ContactPerson) {
                        list.add(i, FindFriendHeaderItem(getString(R.string.inviteacontact_lbl)))
                        break
                    }
                }
            } else {
                // A leading contact means no users survived the filter, so only the invite header
                // is needed.
                list.add(0, FindFriendHeaderItem(getString(R.string.inviteacontact_lbl)))
            }
        }

        items = list

        // filterUsers is called from the apiScope coroutine, so the adapter refresh is switched to
        // the main scope.
        withContext(ApiScope.main) {
            requireView().findViewById<RecyclerView>(R.id.list)!!.adapter?.notifyDataSetChanged()
        }
    }

    override fun becameVisible() {
        // Once a permission result has set checkedPermission, this fetches contacts directly
        // without checking the grant again.
        activity?.let { activity ->
            if (!checkedPermission && ContextCompat.checkSelfPermission(activity, Manifest.permission.READ_CONTACTS) != PackageManager.PERMISSION_GRANTED) {
                requestPermissions(arrayOf(Manifest.permission.READ_CONTACTS), permissionCode)
            } else {
                fetchContacts()
            }
        }
    }

    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<out String>,
        grantResults: IntArray
    ) {
        Timber.e("onRequestPermissionsResult $permissionCode")
        if (requestCode == permissionCode) {
            checkedPermission = true
            Timber.e("grantResults[0] ${grantResults.getOrNull(0)}")
            // Only one permission is requested, so only the first entry is checked.
            if (permissions.getOrNull(0) == Manifest.permission.READ_CONTACTS && grantResults.getOrNull(0) == PackageManager.PERMISSION_GRANTED) {
                fetchContacts()
            }
        }
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
    }

    private fun fetchContacts() {
        apiScope.launch {
            try {
                val phoneContacts = Contact.listFromDevice().sortedBy { it.name.toLowerCase() }.toMutableList()
                Timber.i("phoneContacts: ${phoneContacts.size}")
                val lookups = arrayListOf<String>()
                phoneContacts.forEach{
                    // Each number or email becomes one prefixed lookup, e.g. a contact with two
                    // phones and one email adds three entries.
                    lookups.addAll(it.phoneNumbers.map { "phone:$it" })
                    lookups.addAll(it.emails.map { "email:$it" })
                }

                // With no lookups, people keeps its previous value.
                if (lookups.isNotEmpty()) {
                    val input = lookups.joinToString(",")
                    val postGraphRequest = PostGraphRequest(
                        "contact",
                        input,
                        "email:${Session.user.email}"
                    )

                    // A missing body yields an empty list.
                    val uhlist = ApiClient.postGraph(postGraphRequest).body()?.filter { !Session.user.followingUsers.contains(it) } ?: listOf()
                    val contacts = uhlist.map { it.fullName }
                    // Drop device contacts that already matched a user
                    phoneContacts.toList().forEach {
                        // Matching is by contact name against the user's full name, so only
                        // contacts whose name equals a matched user's name are dropped.
                        if (contacts.contains(it.name)) {
                            // Removing from phoneContacts is allowed because the loop iterates a
                            // toList snapshot.
                            phoneContacts.remove(it)
                        }
                    }

                    val items = mutableListOf<Person>()
                    // Users are added before contacts, each group sorted; filterUsers relies on
                    // this order for its headers.
                    if (uhlist.isNotEmpty()) {
                        items.addAll(uhlist.sortedBy { it.fullName }.map { UserPerson(it) })
                    }
                    if (phoneContacts.isNotEmpty()) {
                        items.addAll(phoneContacts.sortedBy { it.name }.map { ContactPerson(it) })
                    }
                    people = items
                }
            } catch (ex: Exception) {
                Timber.e(ex, "LoadContacts")
            }
            // Runs even after an exception, so the list shows whatever people currently holds.
            filterUsers()
        }
    }
}
