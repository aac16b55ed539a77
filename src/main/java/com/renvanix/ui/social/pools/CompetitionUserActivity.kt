/*
 * Shows one competition participant's standing and their daily picks. open() parks the competition
 * and user in companion fields and starts the activity. onCreate reads them back, closing at once
 * if either is missing. It then fills the toolbar, a tappable name that opens the profile, and a
 * styled rank, net and at-risk line. Last it calls fetchPicks, which loads the picks off the main
 * thread, swaps them into the picks list and refreshes the adapter, whose rows open a pick summary
 * on double click.
 */
package com.renvanix.ui.social.pools

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.text.SpannableString
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.method.LinkMovementMethod
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.widget.AppCompatTextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.renvanix.R
import com.renvanix.analytics.EventOld
import com.renvanix.api.ApiClient
import com.renvanix.api.ApiScope
import com.renvanix.extensions.setDoubleClickListener
import com.renvanix.extensions.spanColor
import com.renvanix.extensions.spanSize
import com.renvanix.extensions.toStarsWithColor
import com.renvanix.model.Competition
import com.renvanix.model.CompetitionDailyPick
import com.renvanix.model.DailyPicksImpl
import com.renvanix.ui.DailyPickListView
import com.renvanix.ui.activities.BaseToolbarActivity
import com.renvanix.ui.global.RenvanixClickableSpan
import com.renvanix.ui.global.UserIconView
import com.renvanix.ui.picks.PickSummaryActivity
import com.renvanix.ui.profile.ProfileActivity
import com.renvanix.util.Snack
import kotlinx.android.synthetic.main.activity_competition_user.*
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class CompetitionUserActivity : BaseToolbarActivity() {

    override val contentResource get() = R.layout.activity_competition_user

    lateinit var competition: Competition
    lateinit var user: Competition.ActiveUser

    var picks = listOf<CompetitionDailyPick>()

    /**
     * Looked up again on every access; the !! throws if the layout has no userIcon view.
     */
    private val userIconView get() = findViewById<UserIconView>(R.id.userIcon)!!

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Only open() sets this field, so launching the activity any other way leaves it null and
        // the activity finishes before any view is built.
        competition = initialCompetition ?: run {
            finish()
            return
        }

        user = initialUser ?: run {
            finish()
            return
        }

        toolbar.setTitle(competition.name, competition.datesDisplay)

        list.run {
            layoutManager = LinearLayoutManager(this@CompetitionUserActivity)
            adapter = ListAdapter()
        }

        userIconView.user = user.userHandle

        val name = SpannableString(user.userHandle.firstName)

        name.setSpan(object : RenvanixClickableSpan() {
            override fun onClick(widget: View) {
                ProfileActivity.open(this@CompetitionUserActivity, user.userHandle)
            }
        }, 0, name.length, Spanned.SPAN_INCLUSIVE_INCLUSIVE)

        nameView.let {
            it.text = name
            it.movementMethod = LinkMovementMethod.getInstance()
        }

        // A missing at-risk value counts as 0, so the at-risk part below appears only for positive
        // values.
        val atRisk = user.atRisk ?: 0f

        if (user.rank != null) {
            val statusBuilder = SpannableStringBuilder()

            // The total is truncated to a whole number, so 12.0 becomes "12".
            val rankText = getString(
                    R.string.rankxofyinpools_lbl,
                    user.rankDisplay,
                    competition.userInfo.rankOutOf.toInt().toString()
            )
            // A null net value shows "--" instead of stars.
            val infoText = rankText +
                    " • ${getString(R.string.net_lbl)}: " +
                    (user.netStars?.toStarsWithColor ?: "--")

            statusBuilder.append(infoText)
            statusBuilder.spanSize(1.15f, 0, rankText.length)
            statusBuilder.spanColor(R.color.text_dark, 0, rankText.length)
            statusBuilder.spanSize(1.15f, rankText.length + " • ${getString(R.string.net_lbl)}: ".length)

            // The at-risk value is appended after the net part, so it never shifts the offsets
            // computed above.
            if (atRisk > 0) {
                val atRiskSpan = atRisk.toStarsWithColor
                atRiskSpan.spanSize(1.15f, 0)

                statusBuilder.append(" • ${getString(R.string.atrisk_lbl)}: ").append(atRiskSpan)
            }

            statusView.text = statusBuilder
        }
        else if (atRisk > 0) {
            val atRiskSpan = SpannableString(atRisk.toStarsWithColor)
            atRiskSpan.spanSize(1.15f, 0)

            statusView.text = atRiskSpan
        }

        fetchPicks()
    }

    private fun fetchPicks() {
        // The request runs on apiScope, and the UI updates switch to ApiScope.main.
        apiScope.launch {
            val response = ApiClient.competitionUserPicks(user.userHandle.id, competition.id)

            withContext(ApiScope.main) {
                val newPicks = response.body()

                // A null body leaves the previous picks in place and shows an error instead.
                if (newPicks != null) {
                    picks = newPicks

                    list.let {
                        if (it.adapter != null) {
                            it.adapter?.notifyDataSetChanged()
                        }
                        else {
                            Snack.showError("There was an issue finding this user's picks")
                        }
                    }
                }
                else {
                    Snack.showError("There was an issue finding this user's picks")
                }
            }
        }
    }

    override fun logViewEvent() {
        EventOld.log("DailyPicks")
    }

    inner class ListAdapter : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
            val view = LayoutInflater.from(this@CompetitionUserActivity).inflate(R.layout.view_dailypick_list, parent, false)
            return object : RecyclerView.ViewHolder(view) {}
        }

        override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
            // Reads the same list getItemCount reports, so positions stay in range after
            // notifyDataSetChanged.
            val pick = picks[position]

            (holder.itemView as DailyPickListView).let {
                // The code assumes the layout's root is a DailyPickListView and each pick is a
                // DailyPicksImpl; either cast throws otherwise.
                it.setDailyPicks(pick as DailyPicksImpl)

                // Opens the summary for this user, the pick's game date (which may be null) and
                // the current competition.
                it.setDoubleClickListener(View.OnClickListener { view ->
                    PickSummaryActivity.open(view.context, user.userHandle, pick.gameDate?.toLocalDate(), competition)
                })
            }
        }

        override fun getItemCount() = picks.size
    }

    companion object {
        // Handed over from open() to the next onCreate()
        var initialCompetition: Competition? = null
        var initialUser: Competition.ActiveUser? = null

        /**
         * The fields stay set after launch, so a later open() overwrites what the next onCreate
         * will read.
         */
        fun open(competition: Competition, user: Competition.ActiveUser, context: Context) {
            initialCompetition = competition
            initialUser = user

            context.startActivity(Intent(context, CompetitionUserActivity::class.java))
        }
    }
}
