/*
 * Shows one player tab as a web page inside a WebView. newInstance sets the player and tab fields
 * before the fragment is attached, and the instance is retained. onViewCreated picks a page
 * address from the tab and the player id, turns on JavaScript, then loads the page with the shared
 * headers from Util.
 */
package com.renvanix.ui.player

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import androidx.fragment.app.Fragment
import com.renvanix.R
import com.renvanix.global.PlayerTab
import com.renvanix.model.Player
import com.renvanix.util.Util

class PlayerWebFragment : Fragment() {
    private lateinit var player: Player
    private lateinit var tab: PlayerTab

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        // Keeps the same instance across configuration changes, so the player and tab fields set
        // by newInstance remain available.
        retainInstance = true
        return inflater.inflate(R.layout.fragment_team_web, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Club and International load the same stats page with different filters; Stats and any
        // other tab fall to the unfiltered stats page.
        val url = when (tab) {
            PlayerTab.Splits -> "https://app.statboard.example/player/split.htm?player_id=${player.id}&device=android"
            PlayerTab.Club -> "https://app.statboard.example/player/stats.htm?player_id=${player.id}&device=android&filter=club"
            PlayerTab.International -> "https://app.statboard.example/player/stats.htm?player_id=${player.id}&device=android&filter=international"
            PlayerTab.Career -> "https://app.statboard.example/player/career.htm?player_id=${player.id}&device=android"
            else -> "https://app.statboard.example/player/stats.htm?player_id=${player.id}&device=android"

        }

        // JavaScript is turned on before the page is loaded.
        requireView().findViewById<WebView>(R.id.webView)!!.settings.apply {
            javaScriptEnabled = true
        }

        requireView().findViewById<WebView>(R.id.webView)!!.loadUrl(url, Util.webViewHeaders)
    }

    companion object {
        /**
         * Player and tab are plain fields rather than arguments; the instance is retained, so they
         * survive a configuration change.
         */
        fun newInstance(player: Player, tab: PlayerTab): PlayerWebFragment {
            // onViewCreated reads both fields, so an instance must get them here before its view
            // is created.
            val fragment = PlayerWebFragment()
            fragment.player = player
            fragment.tab = tab

            return fragment
        }
    }
}
