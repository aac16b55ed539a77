/*
 * Shows activity_best_bets_coming_soon under the OnsidePlus bottom tab and adds the bankroll to
 * the toolbar after the base activity's onCreate has run.
 */
package com.renvanix.ui.onsidePlus

import android.os.Bundle

import com.renvanix.R
import com.renvanix.ui.activities.BaseTabBarActivity
import com.renvanix.ui.global.TabBarItem

class BestBetsComingSoonActivity : BaseTabBarActivity() {
  override val selectedBottomTab = TabBarItem.OnsidePlus
  override val contentResource = R.layout.activity_best_bets_coming_soon

  override fun onCreate(savedInstanceState: Bundle?) {
    super.onCreate(savedInstanceState)

    toolbar.showBankroll(this)
  }
}
