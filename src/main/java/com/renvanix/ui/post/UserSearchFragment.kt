/*
 * Lets the user search the accounts they follow by name and pick one, returning it to a listener.
 * Typing in the search view filters the followed-user list on a background coroutine, and the
 * result is swapped into the list on the main thread. The adapter always draws from filteredItems,
 * and tapping a row hands that user to the listener and pops the fragment. The listener must be
 * set through newInstance before any row is tapped.
 */
package com.renvanix.ui.post

import android.app.SearchManager
import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.widget.SearchView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.renvanix.R
import com.renvanix.model.Session
import com.renvanix.ui.activities.BaseTitleFragment
import com.renvanix.ui.global.UserListView
import com.renvanix.ui.global.decorators.BottomBorderDecoration
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class UserSearchFragment : BaseTitleFragment() {

    override fun getLayoutResourceId() = R.layout.fragment_user_search

    private var query = ""
    /**
     * Both lists start as the same session list; filteredItems only becomes a separate list once a
     * non-blank search replaces it.
     */
    var items = Session.user.followingUsers
    var filteredItems = Session.user.followingUsers

    private lateinit var listener: UserSearchListener

    private var queryJob: Job? = null

    companion object {

        /**
         * listener is lateinit, so a fragment not built through this factory throws when a row is
         * tapped.
         */
        fun newInstance(listener: UserSearchListener, query: String = ""): UserSearchFragment {
            val fragment = UserSearchFragment()
            fragment.listener = listener
            fragment.query = query
            return fragment
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // When isAppRestoring() is true, none of the list or search view setup below runs.
        if (isAppRestoring()) return
        setHasOptionsMenu(true)
        requireView().findViewById<RecyclerView>(R.id.list)!!.layoutManager = LinearLayoutManager(activity)
        requireView().findViewById<RecyclerView>(R.id.list)!!.addItemDecoration(BottomBorderDecoration())
        requireView().findViewById<RecyclerView>(R.id.list)!!.adapter = ListAdapter()
        (activity?.getSystemService(Context.SEARCH_SERVICE) as SearchManager).let { searchManager ->
            requireView().findViewById<SearchView>(R.id.searchView)!!.setSearchableInfo(searchManager.getSearchableInfo(activity?.componentName))
        }
        requireView().findViewById<SearchView>(R.id.searchView)!!.setIconifiedByDefault(false)
        requireView().findViewById<SearchView>(R.id.searchView)!!.queryHint = getString(R.string.searchmypickers_lbl)
        requireView().findViewById<SearchView>(R.id.searchView)!!.setOnQueryTextListener(object : SearchView.OnQueryTextListener {
            override fun onQueryTextSubmit(query: String?): Boolean {
                return true
            }
            override fun onQueryTextChange(newText: String?): Boolean {
                // Every keystroke triggers a new filter, and filterList cancels the previous
                // search job first.
                query = newText ?: ""
                filterList(query)
                return true
            }
        })
        requireView().findViewById<SearchView>(R.id.searchView)!!.requestFocus()
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (item.itemId == android.R.id.home) {
            fragmentManager?.popBackStack()
            return true
        }
        return super.onOptionsItemSelected(item)
    }

    fun filterList(query: String?) {
        queryJob?.cancel()
        // With no followed users there is nothing to show, so filteredItems and the list are left
        // untouched.
        if (items.isEmpty()) return
        // A null or blank query shows the full list again, synchronously on the caller's thread.
        if (query.isNullOrBlank()) {
            filteredItems = items
            requireView().findViewById<RecyclerView>(R.id.list)!!.adapter?.notifyDataSetChanged()
        } else queryJob = GlobalScope.launch {
            items.filter {
                // The query matches the start of the name or the start of any later word. For
                // "jo", "John Smith" matches the prefix and "Mary Jones" matches " jo", while
                // "Bjorn" matches neither.
                it.fullName.startsWith(query, ignoreCase = true) || it.fullName.contains(" " + query, ignoreCase = true)
            }.let {
                // The filtering runs off the main thread, but filteredItems and the adapter are
                // only touched back on Main.
                withContext(Dispatchers.Main) {
                    filteredItems = it.toMutableList()
                    requireView().findViewById<RecyclerView>(R.id.list)!!.adapter?.notifyDataSetChanged()
                }
            }
        }
    }

    /**
     * Cancelling here keeps a pending search from updating the view while the fragment is paused.
     */
    override fun onPause() {
        queryJob?.cancel()
        super.onPause()
    }

    inner class ListAdapter : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
                object : RecyclerView.ViewHolder(LayoutInflater.from(context).inflate(R.layout.view_user_list, parent, false)) {}
        override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
            (holder.itemView as UserListView).update(filteredItems[position])
            (holder.itemView as UserListView).setOnClickListener {
                // The selected user is read from filteredItems at tap time, and then the fragment
                // removes itself from the back stack.
                listener.userSelected(filteredItems[position])
                fragmentManager?.popBackStack()
            }
        }
        override fun getItemCount() = filteredItems.size
    }
}
