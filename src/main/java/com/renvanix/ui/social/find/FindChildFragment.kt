/*
 * Provides a searchable list of people that concrete subclasses fill and filter. Each change in
 * the search box is lowercased into search, and then the subclass's filterUsers runs in a
 * coroutine on apiScope. The inner ListAdapter renders whatever the subclass has put in items,
 * drawing header items as section labels and every other item as a user row. A double click on a
 * user row opens a profile, a contact invite or a tweet composer, depending on the item's runtime
 * type. Search box focus changes go to listener, and becoming visible to the user triggers
 * becameVisible.
 */
package com.renvanix.ui.social.find

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.appcompat.widget.SearchView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.renvanix.R
import com.renvanix.extensions.hideKeyboard
import com.renvanix.extensions.setDoubleClickListener
import com.renvanix.ui.activities.InviteContactActivity
import com.renvanix.ui.global.BaseFragment
import com.renvanix.ui.global.UserListView
import com.renvanix.ui.global.decorators.BottomBorderDecoration
import com.renvanix.ui.profile.ProfileActivity
import com.twitter.sdk.android.tweetcomposer.TweetComposer
import java.net.URL
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

abstract class FindChildFragment : BaseFragment(){
    override fun getLayoutResourceId(): Int = R.layout.fragment_find_pickers_child
    /**
     * Adapter positions index straight into this list, so getItemCount, getItemViewType and
     * onBindViewHolder must all read the same contents.
     */
    protected var items : List<FindFriendItem> = listOf()
    protected var job: Job? = null
    /**
     * The lowercased current query, or empty when the text is null, so "AnN" is stored as "ann".
     */
    protected var search: String = ""
    /**
     * When this is null, focus changes are simply not reported.
     */
    protected var listener : SearchFocusedListener? = null

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        requireView().findViewById<RecyclerView>(R.id.list)!!.layoutManager = LinearLayoutManager(activity)
        requireView().findViewById<RecyclerView>(R.id.list)!!.adapter = ListAdapter()
        requireView().findViewById<RecyclerView>(R.id.list)!!.addItemDecoration(BottomBorderDecoration())
        requireView().findViewById<SearchView>(R.id.searchView)!!.setIconifiedByDefault(false)
        requireView().findViewById<SearchView>(R.id.searchView)!!.queryHint = "Search"
        requireView().findViewById<SearchView>(R.id.searchView)!!.setOnQueryTextListener(object : SearchView.OnQueryTextListener{
            override fun onQueryTextChange(newText: String?): Boolean {
                // Every keystroke launches a separate coroutine, and filterUsers reads search
                // whenever that coroutine runs.
                search = newText?.toLowerCase() ?: ""
                apiScope.launch {
                    filterUsers()
                }

                return true
            }

            // Submitting is reported as handled but starts no work, because filtering is driven
            // only by text changes.
            override fun onQueryTextSubmit(query: String?): Boolean {
                return true
            }

        })
        requireView().findViewById<SearchView>(R.id.searchView)!!.setOnQueryTextFocusChangeListener(object : View.OnFocusChangeListener{
            override fun onFocusChange(v: View?, hasFocus: Boolean) {
                // The qualified this reaches the fragment's listener from inside the anonymous
                // object.
                this@FindChildFragment.listener?.onSearchFocusChange(hasFocus)
            }
        })
    }

    protected abstract suspend fun filterUsers()

    override fun setUserVisibleHint(isVisibleToUser: Boolean) {
        super.setUserVisibleHint(isVisibleToUser)
        // Only the transition to visible does extra work; becoming hidden only calls super.
        if(isVisibleToUser){
            becameVisible()
            // The view is nullable here, so becoming visible before a view exists skips hiding the
            // keyboard.
            view?.findViewById<SearchView?>(R.id.searchView)?.hideKeyboard()
        }
    }

    protected abstract fun becameVisible()

    inner class ListAdapter: RecyclerView.Adapter<RecyclerView.ViewHolder>(){

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
            // 1 is a section header, anything else is a user row
            val layoutRes = when(viewType){
                1 -> R.layout.view_search_section
                else -> R.layout.view_user_list
            }
            // attachToRoot is false because the RecyclerView attaches the row to the list itself.
            val itemView = LayoutInflater.from(this@FindChildFragment.context).inflate(layoutRes, parent, false)
            // The holder caches no child views, so binding casts itemView directly.
            return object: RecyclerView.ViewHolder(itemView){}
        }

        override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
            val item = this@FindChildFragment.items[position]
            // Header rows rely on the view_search_section root being a TextView, and other rows
            // rely on the view_user_list root being a UserListView.
            if(item is FindFriendHeaderItem){
                (holder.itemView as TextView).text = item.label
            }
            else{
                (holder.itemView as UserListView).update(item)
                holder.itemView.setDoubleClickListener(object : View.OnClickListener {
                    // The action depends on the item's runtime type, and an item that matches none
                    // of the three types does nothing.
                    override fun onClick(v: View) {
                        holder.itemView.hideKeyboard()
                        if (item is UserPerson) {
                            ProfileActivity.open(v.context, (item as UserPerson).user)
                        } else if (item is ContactPerson) {
                            InviteContactActivity.open((item as ContactPerson).contact, v.context)
                        } else if (item is TwitterPerson) {
                            // The tweet text is formatted with the Twitter user's screen name, and
                            // the shortened download link is attached as a URL.
                            TweetComposer.Builder(v.context)
                                    .text(v.context.getString(R.string.twitterinvitemessage_lbl, (item as TwitterPerson).user.screenName))
                                    .url(URL(v.context.getString(R.string.site_download_link_shortened)))
                                    .show()
                        }
                    }
                })
            }
        }

        override fun getItemCount(): Int {
            return this@FindChildFragment.items.size
        }

        override fun getItemViewType(position: Int): Int {
            // The value 1 must match the header case in onCreateViewHolder, and 0 falls to the
            // user row layout.
            return when(this@FindChildFragment.items[position] is FindFriendHeaderItem){
                true -> 1
                false -> 0
            }
        }

    }
}
