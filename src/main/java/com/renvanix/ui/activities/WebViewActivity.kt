/*
 * Shows a titled web page in a toolbar screen that callers start through the companion's open
 * helper, which puts the title, URL and PrizePicks flag into the intent. onCreate installs a
 * WebViewClient that stops the toolbar spinner when a page finishes. On PrizePicks pages, that
 * client logs an affiliate click and hands any link other than the start URL to Util.openWeb. A
 * missing title or URL finishes the activity.
 */
package com.renvanix.ui.activities

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.webkit.WebView
import android.webkit.WebViewClient

import com.renvanix.R
import com.renvanix.analytics.Event
import com.renvanix.analytics.Property
import com.renvanix.analytics.Track
import com.renvanix.model.Session
import com.renvanix.util.Util

import kotlinx.android.synthetic.main.activity_webview.*

import timber.log.Timber

class WebViewActivity : BaseToolbarActivity() {

    companion object {
        private val TAG = WebViewActivity::class.java.simpleName

        private val TITLE = "title"
        private val URL = "url"
        private val PRIZE_PICKS = "prizepicks"

        /**
         * isPrizePicks defaults to false, so ordinary callers keep every link inside the WebView.
         */
        fun open(context: Context, title: String, url: String, isPrizePicks: Boolean = false) {
            var intent = Intent(context, WebViewActivity::class.java)
            intent.putExtra(TITLE, title)
            intent.putExtra(URL, url)
            intent.putExtra(PRIZE_PICKS, isPrizePicks)
            context.startActivity(intent)
        }
    }

    override val contentResource: Int = R.layout.activity_webview

    /**
     * Holds the start address, which shouldOverrideUrlLoading compares by exact string with each
     * navigation target.
     */
    lateinit var url: String
    lateinit var title: String
    private var isPrizePicks: Boolean = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        webView.settings.javaScriptEnabled = true
        webView.webViewClient = object : WebViewClient() {
            override fun shouldOverrideUrlLoading(view: WebView, url: String?): Boolean {
                var overrideUrl = false
                url?.let {
                    // On PrizePicks pages, links leaving the start page are tracked and opened outside the app
                    if (isPrizePicks && it != this@WebViewActivity.url) {
                        overrideUrl = true
                        Timber.d("AffiliateClick $it  ${this@WebViewActivity.url}")
                        Track.event(Event.AffiliateClick, mapOf(
                                Property.propertyValue to "HTML",
                                Property.userID to Session.userId,
                                Property.advertiser to "PrizePicks"))
                        Util.openWeb(it, this@WebViewActivity)
                    }
                }
                // Returning true cancels the WebView's own load; false lets the WebView follow the
                // link itself.
                return overrideUrl
            }

            override fun onPageFinished(view: WebView, url: String?) {
                super.onPageFinished(view, url)
                // Pairs with showRefreshing before loadUrl, so the spinner stops once a page
                // finishes.
                toolbar.hideRefreshing()
            }
        }

        intent.getStringExtra(TITLE)?.let {
            toolbar.title = it
        } ?: run {
            finish()
        }

        intent.getStringExtra(URL)?.let {
            url = it
            toolbar.showRefreshing()
            webView.loadUrl(it)
        } ?: run {
            finish()
        }

        // Read last, because the client consults the flag only in navigation callbacks that arrive
        // after onCreate returns.
        isPrizePicks = intent.getBooleanExtra(PRIZE_PICKS, false)
    }
}
