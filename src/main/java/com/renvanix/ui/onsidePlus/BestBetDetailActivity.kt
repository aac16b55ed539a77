/*
 * Hosts a two-page tab view for one BestBet. open() packs the tab name, bet and bet type into an
 * Intent; onCreate reads them back and builds the pager; the inner adapter turns each page
 * position into an analysis or sentiment fragment for that bet. The lateinit bet and betType
 * fields are set in onCreate before the adapter is attached, which getItem relies on.
 */
package com.renvanix.ui.onsidePlus

import android.content.Context
import android.content.Intent
import android.os.Bundle

import androidx.fragment.app.Fragment

import com.renvanix.R
import com.renvanix.model.BestBet
import com.renvanix.ui.activities.BaseToolbarActivity
import com.renvanix.ui.global.RenvanixPagerAdapter

import kotlinx.android.synthetic.main.activity_best_bet_detail.*

class BestBetDetailActivity : BaseToolbarActivity() {

    // Declaration order fixes page positions, with Analysis on page 0 and Sentiment on page 1, and
    // label becomes the tab title.
    enum class Tab(val label:String) {
        Analysis("Odds Analysis"),
        Sentiment("Sentiment")
    }

    companion object {
        private val keyTab = "tab"
        private val keyBet = "bet"
        private val keyBetType = "betType"

        /**
         * The tab is sent by its enum name, and onCreate reads bet and betType back with
         * getSerializableExtra.
         */
        fun open(tab: Tab, bet: BestBet, betType: BestBetType, context:Context) {
            val intent = Intent(context, BestBetDetailActivity::class.java)
            intent.putExtra(keyTab, tab.name)
            intent.putExtra(keyBet, bet)
            intent.putExtra(keyBetType, betType)
            context.startActivity(intent)
        }
    }

    override val contentResource = R.layout.activity_best_bet_detail
    
    private lateinit var bet:BestBet
    private lateinit var betType: BestBetType

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        if (isAppRestoring()) {
            return
        }
        // A missing or wrongly typed bet or betType finishes the activity before any view setup.
        bet = intent.getSerializableExtra(keyBet) as? BestBet ?: run { finish(); return }
        betType = intent.getSerializableExtra(keyBetType) as? BestBetType ?: run { finish(); return }
        /** title setup **/
        toolbar.title = ""
        /** Content **/
        betViewPager.adapter = PagerAdapter()
        betTabLayout.setupWithViewPager(betViewPager)
        /** find tab **/
        val desiredTab = intent.getStringExtra(keyTab) as? String ?: return
        val tabIdx = Tab.values().indexOfFirst { it.name == desiredTab }
        betViewPager.currentItem = tabIdx
    }

    inner class PagerAdapter : RenvanixPagerAdapter(supportFragmentManager) {

        override fun getItem(position: Int) : Fragment {
            return when (val tab = Tab.values()[position]) {
                Tab.Analysis -> {
                    BestBetAnalysisDetailFragment.newInstance(bet, betType)
                }
                Tab.Sentiment -> {
                    BestBetSentimentDetailFragment.newInstance(bet, betType)
                }
            }
        }

        override fun getPageTitle(position: Int): String {
            return Tab.values()[position].label
        }
        override fun getCount() = Tab.values().size
    }
}
