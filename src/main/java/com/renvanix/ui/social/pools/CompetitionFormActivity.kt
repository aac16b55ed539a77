/*
 * Builds a pool from a CompetitionType: the user edits the name and, when there is a choice, picks
 * one of the type's date ranges, then the server call creates the pool. The type comes through a
 * static field set by open, not through the intent. ranges and selectedRange hold the date choice,
 * and createCompetition sends that range. On success the new competition is handed back through a
 * static field, not through the result intent.
 */
package com.renvanix.ui.social.pools

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.appcompat.widget.AppCompatImageView
import com.renvanix.api.ApiClient
import com.renvanix.api.ApiScope
import com.renvanix.R
import com.renvanix.extensions.serverError
import com.renvanix.extensions.setDoubleClickListener
import com.renvanix.model.CompetitionType
import com.renvanix.model.DateRange
import com.renvanix.model.Session
import com.renvanix.ui.activities.BaseToolbarActivity
import com.renvanix.util.AppDialog
import com.renvanix.util.Snack
import com.squareup.picasso.Picasso
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * Sets up a new pool of the chosen type: its name and, when the type offers several, its dates.
 * The created pool is handed back through CompetitionCreateActivity.newCompetition with
 * RESULT_OK.
 */
class CompetitionFormActivity : BaseToolbarActivity() {

    companion object {
        /**
         * The type handed to open(), read in onCreate; without one the screen finishes at once.
         */
        private var initialType: CompetitionType? = null

        /**
         * Each call replaces the previous type. The value lives only in memory, so a screen
         * recreated in a new process finds null in onCreate and closes.
         */
        fun open(type: CompetitionType, activity: Activity, requestCode: Int) {
            initialType = type
            activity.startActivityForResult(Intent(activity, CompetitionFormActivity::class.java), requestCode)
        }
    }

    override val contentResource = R.layout.activity_competition_form

    private lateinit var type: CompetitionType
    /**
     * The date choices of the type: its alternate ranges or, without any, its own start and end.
     */
    private var ranges: List<DateRange> = listOf()
    /**
     * One index selects both the label in type.dates and the range in ranges, so the two lists are
     * expected to line up position for position.
     */
    private var selectedRange = 0

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        val initial = initialType
        if (initial == null) {
            finish()
            return
        }
        type = initial
        // With no altDates there is a single range built from startDate and endDate. For example,
        // one range means size 1, so the date picker below is never attached.
        ranges = if (type.altDates.isEmpty()) listOf(DateRange(type.startDate, type.endDate)) else type.altDates

        toolbar.setTitle(R.string.startnewpool_lbl)

        Picasso.get().load(type.image).into(findViewById<AppCompatImageView>(R.id.picture)!!)
        findViewById<TextView>(R.id.titleView)!!.text = type.title
        findViewById<TextView>(R.id.rulesView)!!.text = type.ruleSummary
        findViewById<TextView>(R.id.wagerView)!!.text = type.wagerDisplay
        findViewById<TextView>(R.id.durationView)!!.text = type.duration
        findViewById<EditText>(R.id.nameInput)!!.setText(type.title)

        updateDates()
        // Only a type with several date ranges lets the user choose.
        if (ranges.size > 1) {
            findViewById<TextView>(R.id.datesView)!!.setDoubleClickListener(View.OnClickListener {
                AppDialog.builder(this)
                    .setItems(type.dates.toTypedArray()) { _, which ->
                        selectedRange = which
                        // The chosen dialog row index becomes the range index. For example,
                        // picking the third label selects ranges[2] for creation.
                        updateDates()
                    }
                    .show()
            })
        }

        findViewById<TextView>(R.id.buttonCreate)!!.setDoubleClickListener(View.OnClickListener {
            createCompetition()
        })
    }

    private fun updateDates() {
        // If type.dates has no entry at selectedRange, the field shows empty text rather than
        // failing.
        findViewById<TextView>(R.id.datesView)!!.text = type.dates.getOrNull(selectedRange) ?: ""
    }

    private fun createCompetition() {
        val name = findViewById<EditText>(R.id.nameInput)!!.text.toString().trim()
        // A name of only spaces is trimmed to empty and rejected before any network call.
        if (name.isEmpty()) {
            Snack.showError("Please enter a name for this pool")
            return
        }
        val range = ranges[selectedRange]
        // The wait dialog is dismissed on the main thread in both the success and the failure
        // branch below.
        AppDialog.showWaitWithDelay(this)
        apiScope.launch {
            val response = ApiClient.competitionCreate(name, null, type.id, range.getStart(), range.getEnd(), null, null, null)
            withContext(ApiScope.main) {
                AppDialog.dismiss()
                val competition = response.body()
                if (competition != null) {
                    // The session's competition list is fetched again so the pools list can
                    // include the new pool. newCompetition is set before setResult and finish, so
                    // it is in place when the caller handles RESULT_OK.
                    Session.fetchCompetitions()
                    CompetitionCreateActivity.newCompetition = competition
                    setResult(RESULT_OK)
                    finish()
                } else {
                    // The server's own error message is shown when there is one, otherwise a
                    // generic message.
                    Snack.showError(response.serverError?.message ?: "There was an issue creating this pool")
                }
            }
        }
    }
}
