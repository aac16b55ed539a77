/*
 * Renders a banner that shows how many best-bet picks are available and a record line, with a
 * chevron or a bottom label depending on whether it sits inside the correlated pick list. The
 * state comes from two activity-scoped view models: one for the league filter and one for best
 * bets. Their LiveData observers and the inCorrelatedPickList setter all redraw through
 * updateViews.
 */
package com.renvanix.ui.onsidePlus

import android.content.Context
import android.content.Intent
import android.text.SpannableString
import android.util.AttributeSet
import android.view.View
import android.widget.LinearLayout
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.lifecycle.ViewModelProvider
import com.renvanix.R
import com.renvanix.extensions.setDoubleClickListener
import com.renvanix.extensions.spanColor
import com.renvanix.extensions.spanFont
import com.renvanix.model.filter.LeagueFilter
import com.renvanix.ui.global.info.InfoActivity
import com.renvanix.util.BestBetsRepo
import com.renvanix.viewmodel.BestBetViewModel
import com.renvanix.viewmodel.LeagueTabViewModel

class OnsidePlusBannerView : LinearLayout {
    constructor(context: Context) : super(context)

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs)

    constructor(context: Context, attrs: AttributeSet, defStyle: Int) : super(context, attrs, defStyle)

    private var model: BestBetViewModel? = null

    /**
     * updateViews runs here before model is assigned, so picksNumber shows 0 until the
     * BestBetViewModel observer delivers.
     */
    override fun onFinishInflate() {
        super.onFinishInflate()
        updateViews()

        setDoubleClickListener(View.OnClickListener {
            if (inCorrelatedPickList) {
                context.startActivity(Intent(context, InfoActivity::class.java))
            }
        })

        // The view's context must be an AppCompatActivity, because this hard cast throws
        // otherwise; the safe cast below only guards the second view model.
        with (context as AppCompatActivity) {
            val viewModel = ViewModelProvider(this).get(LeagueTabViewModel::class.java)
            viewModel.getLeagueFilterObserver().observe(this, { updateViews() })
        }

        (context as? AppCompatActivity)?.let { activity ->
            model = ViewModelProvider(activity).get(BestBetViewModel::class.java)
            model?.correlatedPicksData?.observe(activity, { updateViews() })
        }
    }

    /**
     * Every assignment redraws at once, so the caller can switch modes after inflation.
     */
    var inCorrelatedPickList: Boolean = false
        set(value) {
            field = value
            updateViews()
        }

    private fun updateViews() {
        if (inCorrelatedPickList) {
            findViewById<AppCompatTextView>(R.id.labelBottom)!!.visibility = View.VISIBLE
            findViewById<AppCompatImageView>(R.id.chevronImage)!!.visibility = View.GONE
        } else {
            findViewById<AppCompatImageView>(R.id.chevronImage)!!.visibility = View.VISIBLE
        }

        // A null model or null pick list both fall back to "0".
        findViewById<AppCompatTextView>(R.id.picksNumber)?.text = (model?.availablePicks?.size ?: 0).toString()

        // In the correlated list the record comes from any league; otherwise it comes from the
        // league currently chosen in the shared LeagueFilter, which may be null.
        val str = SpannableString(if (inCorrelatedPickList) {
            BestBetsRepo.bestOverallRecordAnyLeague()
        } else {
            BestBetsRepo.bestOverallRecord(LeagueFilter.instance().league?.id)
        })

        if (str.isBlank()) {
            findViewById<AppCompatTextView>(R.id.labelMiddle)!!.visibility = View.GONE
        } else {
            // Style the text that follows the colon
            val colonIndex = str.indexOf(":") + 1
            // colonIndex is one past the colon, so for "Best: 12-3" the index passed is 5; with no
            // colon, indexOf gives -1 and 0 is passed.
            str.spanFont("sans-serif-medium", colonIndex)
            str.spanColor(R.color.green, colonIndex)
            findViewById<AppCompatTextView>(R.id.labelMiddle)?.text = str
            findViewById<AppCompatTextView>(R.id.labelMiddle)!!.visibility = View.VISIBLE
        }

        // The banner is forced visible on every redraw, whatever was set before.
        visibility = View.VISIBLE
    }
}
