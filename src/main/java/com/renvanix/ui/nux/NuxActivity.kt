/*
 * Runs a seven-page introduction carousel that leads to AuthActivity. The pages sit in a
 * horizontal RecyclerView, and its PagerSnapHelper settles each swipe on a single page. The
 * previous and next buttons step one page through changePage. Whenever scrolling comes to rest,
 * the scroll listener reads the visible page into currentPage, moves the DotsLayout selection and
 * sends an analytics event, so both paths share currentPage. Two links open AuthActivity, and one
 * of them passes an extra true argument.
 */
package com.renvanix.ui.nux

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window

import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.PagerSnapHelper
import androidx.recyclerview.widget.RecyclerView

import com.renvanix.R
import com.renvanix.analytics.Event
import com.renvanix.analytics.Property
import com.renvanix.analytics.Track
import com.renvanix.application.OnsideSports
import com.renvanix.extensions.setDoubleClickListener
import com.renvanix.ui.global.DotsLayout
import com.renvanix.ui.auth.AuthActivity

class NuxActivity : AppCompatActivity() {

    /**
     * Sets the adapter's item count, the number of dots, the upper clamp in changePage and the
     * numberOfViews analytics value.
     */
    private val pages = 7
    /**
     * Zero-based index of the page on screen.
     */
    private var currentPage = 0

    override fun onCreate(savedInstanceState: Bundle?) {
        // requestWindowFeature must run before setContentView adds content, so the window flags
        // are set before super.onCreate and the layout.
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        val decorView = window.decorView
        decorView.systemUiVisibility = (View.SYSTEM_UI_FLAG_FULLSCREEN or
                View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION or
                View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN or
                View.SYSTEM_UI_FLAG_HIDE_NAVIGATION or
                View.SYSTEM_UI_FLAG_IMMERSIVE)
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_nux)
        OnsideSports.instance.activeActivity = this

        findViewById<RecyclerView>(R.id.list)!!.layoutManager = LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false)
        findViewById<RecyclerView>(R.id.list)!!.adapter = ListAdapter()
        // Every item uses view type 0, so a pool size of 0 keeps no spare page views; a page that
        // scrolls away is discarded and is inflated again later.
        findViewById<RecyclerView>(R.id.list)!!.recycledViewPool.setMaxRecycledViews(0, 0)

        val snapHelper = PagerSnapHelper()
        snapHelper.attachToRecyclerView(findViewById<RecyclerView>(R.id.list))
        findViewById<RecyclerView>(R.id.list)!!.addOnScrollListener(object : RecyclerView.OnScrollListener() {

            override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                super.onScrollStateChanged(recyclerView, newState)
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    // Once the snap settles, the first visible item is the page shown, and its
                    // index replaces the value changePage set earlier.
                    currentPage = (findViewById<RecyclerView>(R.id.list)!!.layoutManager as LinearLayoutManager).findFirstVisibleItemPosition()
                    findViewById<DotsLayout>(R.id.dotLayout)!!.setSelected(currentPage)
                    track(currentPage)
                }
            }
        })

        findViewById<DotsLayout>(R.id.dotLayout)!!.setTotal(pages)

        findViewById<AppCompatImageView>(R.id.buttonNext)!!.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View) {
                changePage(true)
            }
        })

        findViewById<AppCompatImageView>(R.id.buttonPrevious)!!.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View) {
                changePage(false)
            }
        })

        findViewById<AppCompatTextView>(R.id.loginLink)!!.setDoubleClickListener(View.OnClickListener { AuthActivity.open(this, true) })

        findViewById<AppCompatTextView>(R.id.getStartedButton)!!.setDoubleClickListener(View.OnClickListener { AuthActivity.open(this) })

        // The scroll listener fires only after a scroll, so the opening page is reported here.
        track(0)
    }

    companion object {
        fun open(context: Context) {
            context.startActivity(Intent(context, NuxActivity::class.java))
        }
    }

    /**
     * Moves one page forward or back within 0..pages-1 and does nothing at either end. currentPage
     * changes at once, so quick repeated clicks step on from the target page instead of the page
     * still in view.
     */
    private fun changePage(next: Boolean) {
        if (next && currentPage < pages - 1) {
            currentPage++
            findViewById<RecyclerView>(R.id.list)!!.smoothScrollToPosition(currentPage)
        } else if (!next && currentPage > 0) {
            currentPage--
            findViewById<RecyclerView>(R.id.list)!!.smoothScrollToPosition(currentPage)
        }
    }

    inner class ListAdapter : androidx.recyclerview.widget.RecyclerView.Adapter<RecyclerView.ViewHolder>() {
        override fun getItemCount(): Int {
            return pages
        }

        override fun getItemId(position: Int): Long {
            return position.toLong()
        }

        /**
         * A single view type, matching the pool setting made in onCreate.
         */
        override fun getItemViewType(position: Int): Int {
            return 0
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
            // A plain anonymous holder; onBindViewHolder reaches everything it needs through
            // itemView.
            return object : RecyclerView.ViewHolder(LayoutInflater.from(this@NuxActivity).inflate(R.layout.view_nux_page, parent, false)) {}
        }

        /**
         * Assumes the root of view_nux_page is a NuxPageView and passes it a one-based page
         * number, so positions 0..6 become 1..7.
         */
        override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
            (holder.itemView as NuxPageView).update(position + 1)
        }
    }

    /**
     * Reports the zero-based page as a one-based screen number; for example, page 0 is sent as
     * screenNumber 1 with numberOfViews 7.
     */
    fun track(page: Int) {
        Track.event(Event.Nux, mapOf(
                Property.screenNumber to page + 1,
                Property.section to "intro",
                Property.numberOfViews to pages
        ))
    }
}
