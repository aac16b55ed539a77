/*
 * Shows a user's pick performance for one league or all leagues over a chosen time frame, in
 * either bankroll (dollars) or stars mode. The delegate holds both stats responses. updateViews
 * picks one by which toggle is selected, narrows it with the PerformanceStats helpers, and fills
 * the totals, ROI, record, win percentage, z-score, wager and average-net rows. The filter starts
 * from StateMgr and is saved back when the time frame or an app user's mode changes. A background
 * fetch of pending picks fills per-league counts and redraws the pending-picks button.
 */
package com.renvanix.ui.profile

import android.graphics.Rect
import android.os.Bundle
import android.text.SpannableString
import android.view.View

import androidx.core.content.ContextCompat
import androidx.lifecycle.ViewModelProvider

import com.renvanix.R
import com.renvanix.analytics.Event
import com.renvanix.analytics.Property
import com.renvanix.analytics.Track
import com.renvanix.api.response.PerformanceStats
import com.renvanix.api.response.PerformanceStats.Mode
import com.renvanix.api.response.UserResponse
import com.renvanix.extensions.bankrollFormat
import com.renvanix.extensions.decimal1
import com.renvanix.extensions.decimal2
import com.renvanix.extensions.decimalOptional
import com.renvanix.extensions.winLossBoxDrawable
import com.renvanix.extensions.winLossColor
import com.renvanix.extensions.setDoubleClickListener
import com.renvanix.extensions.spanColor
import com.renvanix.extensions.spanSize
import com.renvanix.extensions.toStars
import com.renvanix.model.Session
import com.renvanix.model.UserDetail
import com.renvanix.persistence.ProfileFilterState
import com.renvanix.persistence.TimeFrame
import com.renvanix.ui.auth.AuthActivity
import com.renvanix.ui.global.BaseFragment
import com.renvanix.ui.global.BottomMenuLayout
import com.renvanix.ui.global.TimeFrameSelectedListener
import com.renvanix.ui.global.TimeFrameToggleView
import com.renvanix.util.Measure
import com.renvanix.util.StateMgr
import com.renvanix.viewmodel.UserViewModel

import kotlin.math.abs
import kotlin.math.roundToInt

import kotlinx.android.synthetic.main.fragment_profile_pick_summary.*
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

import org.greenrobot.eventbus.EventBus

/**
 * Must be built through newInstance so user and delegate are set before onViewCreated reads them.
 */
class ProfilePickSummaryFragment : BaseFragment() {

    override fun getLayoutResourceId() = R.layout.fragment_profile_pick_summary
    /**
     * Set only in newInstance; an instance built any other way throws on first access in
     * updateViews.
     */
    private lateinit var delegate: ChangeProfileTabDelegate
    /**
     * Replaced by onUserUpdated whenever the observed response carries the same id.
     */
    private lateinit var user: UserDetail
    private lateinit var userModel: UserViewModel
    /**
     * Stays 0 until fetchPendingPicks completes; used as the fallback count when the user detail
     * reports no pending picks.
     */
    private var totalPendingPicks = 0
    /**
     * Maps league id to pending pick count, cleared and rebuilt on each fetch.
     */
    private val pendingPickMap = mutableMapOf<Int, Int>()
    /**
     * Begins as the shared saved state; filterStateChanged can swap in another object, and later
     * time frame or mode changes are saved from whichever object is current.
     */
    private var filter = StateMgr.profileFilterState

    companion object {
        fun newInstance(user: UserDetail, delegate: ChangeProfileTabDelegate) =
            ProfilePickSummaryFragment().apply {
                this.user = user
                this.delegate = delegate
            }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The ViewModel is scoped to the activity, and the observer is tied to the view lifecycle,
        // so updates stop after the view is destroyed.
        userModel = ViewModelProvider(requireActivity()).get(UserViewModel::class.java)
        userModel.anyUserObserver.observe(viewLifecycleOwner) {
            onUserUpdated(it)
        }

        // For an app user the saved mode picks the toggle, and any mode other than bankroll
        // selects stars. Otherwise bankroll is selected and starToggle keeps its layout state.
        if (user.isAppUser) {
            bankrollToggle.isSelected = filter.statsMode == Mode.bankroll
            starToggle.isSelected = filter.statsMode != Mode.bankroll
        } else {
            bankrollToggle.isSelected = true
        }

        // Started before the first draw, so updateViews runs once with zero fetched counts and
        // again when the fetch ends.
        fetchPendingPicks()

        // The cast and the !! assume the host is ProfileActivity and contains
        // bottomMenuLayoutView; either failing throws.
        leagueFilterLayout.setDoubleClickListener(View.OnClickListener {
            (activity as ProfileActivity).findViewById<BottomMenuLayout>(R.id.bottomMenuLayoutView)!!.toggleBottomMenu()
        })

        (timeFrameToggle as TimeFrameToggleView).update(filter.timeFrame, object : TimeFrameSelectedListener {
            // The new time frame is saved, redrawn and tracked in that order, so the event reports
            // the new label.
            override fun onTimeFrameSelected(timeFrame: TimeFrame) {
                filter.timeFrame = timeFrame
                StateMgr.save(filter)
                updateViews()
                trackFilterChange()
            }
        })
        starToggle.setDoubleClickListener(View.OnClickListener {
            toggleUpdated(Mode.stars)
        })
        bankrollToggle.setDoubleClickListener(View.OnClickListener {
            toggleUpdated(Mode.bankroll)
        })

        // Runs after the toggles are set because updateViews chooses its data from
        // bankrollToggle.isSelected.
        updateViews()

        if (user.isAppUser) {
            // Guests get a sign-up prompt; signed-in users with no picks get a button that
            // finishes the activity. Users who have picks see neither, and the layout keeps its
            // default visibility.
            if (Session.isAnonymous) {
                guestLayout.visibility = View.VISIBLE
                emptyTextView.text = "Track and analyze your betting stats"
                emptyButtonView.setText(R.string.signup_btn)
                emptyButtonView.setDoubleClickListener(View.OnClickListener {
                    AuthActivity.openForAnonymous(it.context)
                })
            } else if (Session.user.pickCount == 0) {
                guestLayout.visibility = View.VISIBLE
                emptyTextView.text = "Make a pick to analyze your betting stats"
                emptyButtonView.setText(R.string.makepick_btn)
                emptyButtonView.setDoubleClickListener(View.OnClickListener {
                    activity?.finish()
                })
            }
        }
    }

    /**
     * Failed results and responses for other users are ignored. A non-app user with no wagered
     * bankroll is forced to stars, and the bankroll toggle is disabled and greyed.
     */
    private fun onUserUpdated(result: Result<UserResponse>) {
        result.getOrNull()?.let { response ->
            if (response.userDetail.id == user.id) {
                user = response.userDetail
                if (!user.isAppUser && user.hasNotWageredBankroll) {
                    starToggle.isSelected = true
                    bankrollToggle.isSelected = false
                    bankrollToggle.isEnabled = false
                    bankrollToggle.setTextColor(ContextCompat.getColor(bankrollToggle.context, R.color.light_grey))
                }
                updateViews()
            }
        }
    }

    /**
     * The selection always changes, but only an app user's choice is saved and tracked; for anyone
     * else it lasts only while this view lives.
     */
    private fun toggleUpdated(mode: Mode) {
        starToggle.isSelected = mode != Mode.bankroll
        bankrollToggle.isSelected = mode == Mode.bankroll
        if (user.isAppUser) {
            filter.statsMode = mode
            StateMgr.save(filter)
            Track.identify()
            Track.event(Event.ProfileBankrollToggle, mapOf(Property.propertyValue to if (mode == Mode.bankroll) "bankroll" else "stars"))
        }
        updateViews()
    }

    /**
     * Replaces the filter with the given state and redraws; nothing here saves it to StateMgr.
     */
    fun filterStateChanged(filterState: ProfileFilterState) {
        filter = filterState
        updateViews()
        trackFilterChange()
    }

    /**
     * Reports the league short name, or "All" when no league is set, plus the short time frame
     * label.
     */
    fun trackFilterChange() {
        Track.event(
            Event.ProfileFilterClick,
            mapOf(
                Property.propertyValue to (filter.league?.shortName ?: "All"),
                Property.filterValues to filter.timeFrame.getLabelShort()
            )
        )
    }

    override fun onDestroyView() {
        EventBus.getDefault().unregister(this)
        super.onDestroyView()
    }

    fun updateViews() {
        // The data follows the selected toggle, so it always matches the layout filled below.
        val responseData = if (bankrollToggle.isSelected) {
            delegate.bankrollStatsResponse
        } else {
            delegate.starStatsResponse
        }

        // Both branches also set the title and the league chip; a null response is passed on as
        // null stats to the PerformanceStats helpers.
        val stats: PerformanceStats = when {
            filter.league != null -> {
                titleView.text = "${filter.timeFrame.getLabelDay()} ${filter.league?.shortName} Performance"
                filterLeagueView.text = filter.league?.shortName
                filter.league?.getIconBlue()?.let {
                    // The icon needs explicit bounds, 16dp square, because setCompoundDrawables
                    // uses the drawable's own bounds.
                    it.bounds = Rect(0, 0, Measure.densityInt(16), Measure.densityInt(16))
                    filterLeagueView.setCompoundDrawables(it, null, null, null)
                }
                PerformanceStats.forLeague(responseData?.stats, filter.leagueId, filter.timeFrame)
            }
            else -> {
                titleView.text = "All Leagues Performance"
                filterLeagueView.text = "All Leagues"
                filterLeagueView.setCompoundDrawables(null, null, null, null)
                PerformanceStats.forAllLeagues(responseData?.stats, filter.timeFrame)
            }
        }

        if (bankrollToggle.isSelected) {
            var totalLabel = "Total Loss:"
            // Rounded to whole dollars, so zero counts as profit. Example: -12.6 rounds to -13,
            // giving "Total Loss: $13".
            val netDollars = stats.netBankroll.roundToInt()

            if (netDollars >= 0) {
                totalLabel = "Total Profit:"
            }

            totalProfitView.text = SpannableString("$totalLabel \$${abs(netDollars).bankrollFormat}").apply {
                // The span starts at label length plus one, after the space. With "Total Loss:"
                // (11 characters) it begins at index 12, so only the amount is coloured and
                // enlarged.
                spanColor(netDollars.winLossColor, totalLabel.length + 1)
                spanSize(1.1f, totalLabel.length + 1)
            }

            val roi = stats.roi.roundToInt()
            // "ROI: " is five characters, so the spans cover the number and the percent sign.
            roiView.text = SpannableString("ROI: $roi%").apply {
                spanColor(roi.winLossColor, 5)
                spanSize(1.1f, 5)
            }

            totalLayout.setBackgroundResource(R.drawable.background_solid_light_grey)
            leagueRecordValue.text = stats.record
            val adjWinPct = stats.winPct
            adjWinValue.text = "${adjWinPct.decimal1}%"
            // Exactly 0 or 50 uses the push colour, above 50 is green, and anything else is red; 0
            // therefore also covers a record with no decided picks.
            val adjWinColor = when {
                adjWinPct == 0f || adjWinPct == 50f -> R.color.text_push
                adjWinPct > 50 -> R.color.green
                else -> R.color.red
            }
            adjWinValue.setTextColor(ContextCompat.getColor(adjWinValue.context, adjWinColor))

            val zscore = stats.zScore
            zscoreValue.text = zscore.decimal2
            zscoreValue.setTextColor(ContextCompat.getColor(adjWinValue.context, zscore.winLossColor))

            // In bankroll mode dollars are the main value and the star equivalent goes in the
            // visible box beside it.
            val wagered = stats.totalBankrollWagered.roundToInt()
            wageredValue.text = SpannableString("\$${wagered.bankrollFormat}")
            wageredValue.setTextColor(ContextCompat.getColor(wageredValue.context, R.color.grey))
            wageredBox.text = stats.totalStarsWagered.toStars(null, false)
            wageredBox.visibility = View.VISIBLE

            val avgWagered = stats.avgBankrollWagered.roundToInt()
            avgWagerValue.text = SpannableString("\$${abs(avgWagered).bankrollFormat}")
            avgWagerValue.setTextColor(ContextCompat.getColor(avgWagerValue.context, R.color.grey))
            avgWagerBox.text = stats.avgStarsWagered.toStars(null, false)
            avgWagerBox.visibility = View.VISIBLE

            // The sign is dropped from the text; colour, box drawable and label carry profit or
            // loss instead.
            val netAvgDollars = stats.avgNetBankroll.roundToInt()
            leagueProfitValue.text = SpannableString("\$${abs(netAvgDollars).bankrollFormat}")
            leagueProfitValue.setTextColor(ContextCompat.getColor(leagueProfitValue.context, netAvgDollars.winLossColor))
            leagueProfitBox.text = stats.avgNetStars.toStars(null, false)
            leagueProfitBox.setBackgroundResource(netAvgDollars.winLossBoxDrawable)
            leagueProfitBox.visibility = View.VISIBLE
            leagueProfitLabel.text = if (netAvgDollars >= 0) "Avg. Net Profit" else "Avg. Net Loss"
        } else {
            // Star totals are not rounded. decimalOptional formats the absolute value, and the
            // sign shows only through colour and label.
            var totalLabel = "Total Loss:"
            val netStars: Float = stats.netStars

            if (netStars >= 0f) {
                totalLabel = "Total Profit:"
            }

            totalProfitView.text = SpannableString("$totalLabel ${abs(netStars).decimalOptional}★").apply {
                spanColor(netStars.winLossColor, totalLabel.length + 1)
                spanSize(1.1f, totalLabel.length + 1)
            }

            val roi = stats.roi.roundToInt()
            roiView.text = SpannableString("ROI: $roi%").apply {
                spanColor(roi.winLossColor, 5)
                spanSize(1.1f, 5)
            }

            totalLayout.setBackgroundResource(R.drawable.background_solid_light_grey)
            leagueRecordValue.text = stats.record
            val adjWinPct = stats.winPct
            adjWinValue.text = "${adjWinPct.decimal1}%"
            val adjWinColor = when {
                adjWinPct == 0f || adjWinPct == 50f -> R.color.text_push
                adjWinPct > 50 -> R.color.green
                else -> R.color.red
            }
            adjWinValue.setTextColor(ContextCompat.getColor(adjWinValue.context, adjWinColor))

            val zscore = stats.zScore
            zscoreValue.text = zscore.decimal2
            zscoreValue.setTextColor(ContextCompat.getColor(adjWinValue.context, zscore.winLossColor))

            val wagered = stats.totalStarsWagered.toStars(null, false)
            wageredValue.text = wagered
            wageredValue.setTextColor(ContextCompat.getColor(wageredValue.context, R.color.grey))
            // Boxes are hidden because stars are already the main value.
            wageredBox.visibility = View.GONE

            val avgWagered = stats.avgStarsWagered.toStars(null, false)
            avgWagerValue.text = avgWagered
            avgWagerValue.setTextColor(ContextCompat.getColor(avgWagerValue.context, R.color.grey))
            avgWagerBox.visibility = View.GONE

            leagueProfitValue.text = stats.avgNetStars.toStars(null, false)
            leagueProfitValue.setTextColor(ContextCompat.getColor(leagueProfitValue.context, stats.avgNetStars.winLossColor))
            leagueProfitBox.visibility = View.GONE

            leagueProfitLabel.text = if (stats.avgNetStars >= 0f) "Avg. Profit" else "Avg. Loss"
        }

        // display # of pending bets
        val pickCount = filter.leagueId?.let {
            pendingPickMap[it] ?: 0
        } ?: if (user.totalPendingPicks == 0) {
            totalPendingPicks
        } else user.totalPendingPicks

        if (pickCount > 0) {
            pendingPicksButton.visibility = View.VISIBLE
            val plural = if (pickCount == 1) "Pick" else "Picks"

            // The league short name is inserted only when a league filter is active, e.g. "2
            // Pending NBA Picks".
            pendingPicksButton.text = filter.leagueId?.let {
                "$pickCount Pending ${filter.league?.shortName} $plural"
            } ?: "$pickCount Pending $plural"

        } else {
            pendingPicksButton.visibility = View.GONE
        }

        // Reattached on every redraw; it switches the delegate to the Picks tab.
        pendingPicksButton.setDoubleClickListener(View.OnClickListener {
            delegate.changeTab(ProfileTabs.Picks)
        })
    }

    private fun fetchPendingPicks() {
        // Runs in apiScope; the map is rebuilt by incrementing one count per pick, and the redraw
        // is switched to the main thread because it touches views.
        apiScope.launch {
            // Counts pending picks overall and per league, then refreshes the summary
            val pendingPicks = userModel.pendingPicks(user.id)
            totalPendingPicks = pendingPicks.size
            pendingPickMap.clear()
            pendingPicks.forEach { pick ->
                pendingPickMap[pick.leagueId] = (pendingPickMap[pick.leagueId] ?: 0) + 1
            }
            withContext(Dispatchers.Main) {
                updateViews()
            }
        }
    }

}
