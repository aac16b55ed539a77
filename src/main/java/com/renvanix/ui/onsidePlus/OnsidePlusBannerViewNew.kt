/*
 * Draws a card that promotes best-bet picks, swapping between an unlocked layout and a locked
 * trial/purchase layout based on a subscription flag. The card also shows the available pick count
 * and a record label with its value. A host calls init to supply the flag and a callback for the
 * "available bets" button. Observers on the activity-scoped league-filter and best-bet view
 * models, plus init itself, all funnel into updateViews, which re-reads repository and session
 * state each time.
 */
package com.renvanix.ui.onsidePlus

import android.content.Context
import android.text.SpannableString
import android.util.AttributeSet
import android.view.View
import android.widget.ImageView
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.cardview.widget.CardView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.lifecycle.ViewModelProvider
import com.renvanix.R
import com.renvanix.extensions.setDoubleClickListener
import com.renvanix.model.Session
import com.renvanix.model.filter.LeagueFilter
import com.renvanix.ui.global.info.InfoActivity
import com.renvanix.ui.global.info.InfoTab
import com.renvanix.ui.store.StoreActivity
import com.renvanix.ui.store.StoreTab
import com.renvanix.util.BestBetsRepo
import com.renvanix.viewmodel.BestBetViewModel
import com.renvanix.viewmodel.LeagueTabViewModel
import timber.log.Timber

class OnsidePlusBannerViewNew : CardView {
    constructor(context: Context) : super(context)

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs)

    constructor(context: Context, attrs: AttributeSet, defStyle: Int) : super(context, attrs, defStyle)

    private var model: BestBetViewModel? = null
    /**
     * It stays false until init runs, so the card starts in the locked state.
     */
    private var hasSubscription = false
    /**
     * This is only read when bt_available_bets is clicked, so init must run before that click or
     * the lateinit access throws.
     */
    private lateinit var viewAvailableBestBet: () -> Unit
    /**
     * Calling init again replaces both values and redraws.
     */
    fun init(hasSubscription:Boolean, viewAvailableBestBet: () -> Unit) {
        this.hasSubscription = hasSubscription
        this.viewAvailableBestBet = viewAvailableBestBet
        updateViews()
    }

    /**
     * The first updateViews runs before init and before model is set, so it draws locked with a
     * count of 0.
     */
    override fun onFinishInflate() {
        super.onFinishInflate()
        updateViews()
        findViewById<ConstraintLayout>(R.id.layout_best_cell_bottom)!!.visibility = View.VISIBLE
        findViewById<ImageView>(R.id.pickStarCorner)!!.visibility = View.VISIBLE

        findViewById<ImageView>(R.id.img_team_logo_top)!!.visibility = View.VISIBLE

        findViewById<ImageView>(R.id.img_team_logo_right)!!.visibility = View.VISIBLE

        findViewById<ImageView>(R.id.img_team_logo_left)!!.visibility = View.VISIBLE

        findViewById<AppCompatTextView>(R.id.purchaseButton)!!.setDoubleClickListener(View.OnClickListener {
            StoreActivity.open(it.context, StoreTab.Onside)
        })
        findViewById<AppCompatImageView>(R.id.infoButton)!!.setDoubleClickListener(View.OnClickListener {
            InfoActivity.open(it.context, InfoTab.CorrelatedPicks)
        })

        // A context that is not an AppCompatActivity makes this cast throw; the BestBetViewModel
        // lookup below uses a safe cast instead.
        with (context as AppCompatActivity) {
            val viewModel = ViewModelProvider(this).get(LeagueTabViewModel::class.java)
            viewModel.getLeagueFilterObserver().observe(this, { updateViews() })
        }

        (context as? AppCompatActivity)?.let { activity ->
            model = ViewModelProvider(activity).get(BestBetViewModel::class.java)
            model?.correlatedPicksData?.observe(activity, { updateViews() })
        }
    }

    private fun updateViews() {
        if(hasSubscription){
            unlocked()
        }else{
            locked()
        }

        // When the model or its pick list is missing, the count falls back to 0.
        val size = model?.availablePicks?.size ?: 0
        findViewById<AppCompatTextView>(R.id.tv_best_bet_available)?.text = (size).toString()

        // The listener is replaced on every redraw; it calls the callback at click time, so a
        // callback swapped later by init is the one that runs.
        findViewById<AppCompatTextView>(R.id.bt_available_bets)!!.setOnClickListener {
            viewAvailableBestBet()
        }

        // The pair's first value labels the record and its second holds the record text for the
        // selected league, whose id may be null.
        val name = BestBetsRepo.bestOverallRecordName(LeagueFilter.instance().league?.id)
        // Unsubscribed users see the any-league record, but the label still comes from name.first
        // for the selected league.
        val s = if (hasSubscription) {
            name.second
        } else {
            BestBetsRepo.bestOverallRecordAnyLeague()
        }
        val str = SpannableString(s)
        Timber.d("str $str")
        // A blank record hides both the label and the value.
        if (str.isBlank()) {
            findViewById<AppCompatTextView>(R.id.tv_record)!!.visibility = GONE
            findViewById<AppCompatTextView>(R.id.tv_record_text)!!.visibility = GONE
        } else {
            findViewById<AppCompatTextView>(R.id.tv_record_text)!!.text = name.first
            findViewById<AppCompatTextView>(R.id.tv_record)?.text = str
            Timber.d("str 2 $str")
            findViewById<AppCompatTextView>(R.id.tv_record)!!.visibility = View.VISIBLE
            findViewById<AppCompatTextView>(R.id.tv_record_text)!!.visibility = View.VISIBLE
        }


    }

    /**
     * The purchase button text depends on the session user's free-trial eligibility, so it changes
     * only when updateViews runs again.
     */
    private fun locked(){
        findViewById<ConstraintLayout>(R.id.layout_unlocked)!!.visibility = View.GONE
        findViewById<ConstraintLayout>(R.id.layout_trail)!!.visibility = View.VISIBLE
        findViewById<AppCompatTextView>(R.id.purchaseButton)!!.text = resources.getString(
            if (Session.user.bestBestFreeTrialEligible)
                R.string.start_trail_text
            else
                R.string.unlock_now
        )
    }

    /**
     * Only the two containers are toggled; the purchase button text from the locked state is left
     * as it was.
     */
    private fun unlocked(){
        findViewById<ConstraintLayout>(R.id.layout_unlocked)!!.visibility = View.VISIBLE
        findViewById<ConstraintLayout>(R.id.layout_trail)!!.visibility = View.GONE
    }
}
