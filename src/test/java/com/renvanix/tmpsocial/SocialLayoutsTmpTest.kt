package com.renvanix.tmpsocial

import android.app.Application
import android.view.ContextThemeWrapper
import android.view.LayoutInflater
import android.widget.FrameLayout
import org.robolectric.RuntimeEnvironment
import com.renvanix.R
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

// Temporary check by developer "social": inflates the layouts of ui/social, ui/store, ui/onsidePlus, ui/bankroll.
@RunWith(RobolectricTestRunner::class)
class SocialLayoutsTmpTest {
    @Test
    fun inflate() {
        val ctx = org.robolectric.Robolectric.buildActivity(androidx.appcompat.app.AppCompatActivity::class.java).setup().get()
        val inflater = LayoutInflater.from(ctx)
        val names = "activity_bankroll_level_up activity_bankroll_pick_modal activity_bankroll_special activity_bankroll_winning activity_best_bet_detail activity_best_bets_coming_soon activity_chat activity_chat_new activity_competition activity_competition_create activity_competition_form activity_competition_help activity_competition_select activity_competition_user activity_onside_plus_alerts activity_onsideplus_subscribe_modal activity_store activity_tab_onside_plus activity_tab_social activity_tracked_user_alerts activity_tracked_user_detail fragment_best_bet_analysis_detail fragment_best_bet_list_tab fragment_best_bet_sentiment_detail fragment_bet_trends_list fragment_competition_list fragment_find_pickers fragment_find_pickers_child fragment_message_list fragment_onside_plus_filter fragment_profile_filter fragment_store_bankroll_new fragment_store_onside fragment_tracked_user_list fragment_tracked_user_soon layout_bankroll_wager view_bankroll_winning view_best_bet_analysis_label_row view_best_bet_analysis_row view_best_bet_picker_stats_row view_best_bet_row_detail view_best_bet_row_new view_best_bet_sentiment_line view_best_bet_sentiment_line_detail view_bettrend_row view_competition_add_type view_competition_header view_competition_invite_detail view_competition_list_invite view_competition_list_item view_competition_list_section view_competition_message view_competition_participant view_competition_selector view_dailypick_list view_empty_best_bet view_filter_border view_filter_choice view_filter_nav_item view_filter_toggle view_list_title view_message view_message_list_item view_message_time view_onside_plus_banner_new view_onside_plus_pick_button view_onside_plus_pick_header view_onside_plus_roi_table view_onside_plus_sentiment_table view_picks_table_row view_purchase_item view_purchase_item_highlight view_search_section view_subscription_item view_tracked_user_row view_user_list ".trim().split(" ")
        var ok = 0
        for (n in names) {
            val id = R.layout::class.java.getField(n).getInt(null)
            try {
                inflater.inflate(id, FrameLayout(ctx), false)
                ok++
            } catch (t: Throwable) {
                var c: Throwable? = t
                while (c?.cause != null && c.cause !== c) c = c.cause
                println("LAYOUTFAIL $n: ${t.javaClass.simpleName} ${t.message?.take(150)} | root: ${c?.javaClass?.simpleName}: ${c?.message?.take(200)}")
            }
        }
        println("LAYOUTOK $ok of ${names.size}")
    }
}
