/*
 * Shows the detail screen for one best-bet pick: a header with the pick text, team logos or
 * Under/Over titles, and a list with one row per Row entry. newInstance hands the bet to the
 * fragment before its view exists. onViewCreated then fills the header, sets up the RecyclerView
 * and builds three phrases that the list and the info panel read. Tapping a row stores it as
 * selectedRow, puts its explanation in the info panel and rebinds the whole list so the row can
 * draw as selected.
 */
package com.renvanix.ui.onsidePlus

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.TextView
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.renvanix.R
import com.renvanix.model.BestBet
import com.renvanix.model.betting.LineType
import com.renvanix.ui.global.BaseFragment
import com.renvanix.ui.global.decorators.BottomBorderDecoration
import com.renvanix.util.AppConfig
import com.squareup.picasso.Picasso

class BestBetAnalysisDetailFragment : BaseFragment() {
    /**
     * Declaration order is display order: the adapter maps position n to Row.values()[n], so
     * reordering or adding entries changes which row appears where and the position handed to each
     * row view. Space has an empty label and is drawn with a separate heading layout.
     */
    enum class Row(val label: String) {
          Posted("Posted Odds")
        , WagerOf ("A Wager of")
        , WillNet ("Will Net")
        , RetTotal ("Returning")
        , RetRatio ("Return Ratio")
        , DecimalOdds("Decimal Odds")
        , ImpliedOdds("Implied Odds")
        , DeadZone("Dead Zone")
        , Vig("Vigorish")
        , Space("")
        , BetAway ("Bet for")
        , NoBet ("Do Not Bet")
        , BetHome("Bet for")
    }

    companion object {
        /**
         * bet and betType are assigned straight onto the instance, not through the arguments
         * bundle, and bet must be set before onViewCreated reads it, because reading an unassigned
         * lateinit property throws.
         */
        fun newInstance(bet: BestBet, betType: BestBetType) : BestBetAnalysisDetailFragment {
            return BestBetAnalysisDetailFragment().also {
                it.bet = bet
                it.betType = betType
            }
        }
    }

    private lateinit var bet: BestBet
    private lateinit var betType : BestBetType
    override fun getLayoutResourceId(): Int {
        return R.layout.fragment_best_bet_analysis_detail
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // A fragment recreated by the system goes through the no-argument constructor, so bet
        // would be unassigned here. The whole setup is skipped, and the list is left without an
        // adapter.
        if (isAppRestoring()) {
            return
        }

        requireView().findViewById<AppCompatTextView>(R.id.betView)!!.text = bet.pickText
        // Over/under lines have no team sides to show, so both logos are hidden and the columns
        // read Under on the left and Over on the right. Every other line type puts the away team
        // on the left and the home team on the right.
        when(bet.lineType){
            LineType.OverUnder -> {
                requireView().findViewById<AppCompatImageView>(R.id.awayLogoView)!!.visibility = View.GONE
                requireView().findViewById<AppCompatImageView>(R.id.homeLogoView)!!.visibility = View.GONE
                requireView().findViewById<AppCompatTextView>(R.id.leftTitleView)!!.text = "Under"
                requireView().findViewById<AppCompatTextView>(R.id.rightTitleView)!!.text = "Over"
            }
            else -> {
                // Logos load only when AppConfig.showLogos allows them for the game's league.
                // Otherwise both image views are hidden and the short team names alone title the
                // columns.
                if(AppConfig.showLogos(bet.game.leagueId)){
                    Picasso.get()
                            .load(bet.game.awayTeam.logoUrl)
                            .into(requireView().findViewById<AppCompatImageView>(R.id.awayLogoView))
                    Picasso.get()
                            .load(bet.game.homeTeam.logoUrl)
                            .into(requireView().findViewById<AppCompatImageView>(R.id.homeLogoView))
                } else {
                    requireView().findViewById<AppCompatImageView>(R.id.awayLogoView)!!.visibility = View.GONE
                    requireView().findViewById<AppCompatImageView>(R.id.homeLogoView)!!.visibility = View.GONE
                }
                requireView().findViewById<AppCompatTextView>(R.id.leftTitleView)!!.text = bet.game.awayTeam.shortName
                requireView().findViewById<AppCompatTextView>(R.id.rightTitleView)!!.text = bet.game.homeTeam.shortName
            }
        }


        requireView().findViewById<RecyclerView>(R.id.analysisList)!!.layoutManager = LinearLayoutManager(context)
        requireView().findViewById<RecyclerView>(R.id.analysisList)!!
                .addItemDecoration(BottomBorderDecoration(R.color.bet_bet_border))
        // Rows are bound in a later layout pass, so the phrases assigned below are already set
        // when onBindViewHolder and showInfo use them.
        requireView().findViewById<RecyclerView>(R.id.analysisList)!!.adapter = ListAdapter()

        // Phrase for the home or over outcome, e.g. a spread with home team X gives "X covering",
        // a moneyline or other type gives "X winning", and over/under gives "going over".
        happening = when(bet.lineType){
            LineType.OverUnder -> "going over"
            LineType.Spread -> "${bet.game.homeTeam.displayName} covering"
            else -> "${bet.game.homeTeam.displayName} winning"
        }
        // Names the left column's side, which the BetAway explanation recommends.
        awayUnderSide = when(bet.lineType){
            LineType.OverUnder -> "the under"
            else -> "${bet.game.awayTeam.displayName}"
        }

        // Names the right column's side, which the BetHome explanation recommends.
        homeOverSide = when(bet.lineType){
            LineType.OverUnder -> "the over"
            else -> "${bet.game.homeTeam.displayName}"
        }
    }

    /**
     * Null until the first tap; the adapter compares each bound row against it, so at most one row
     * is drawn as selected.
     */
    internal var selectedRow: Row? = null
    /**
     * These three phrases stay empty until onViewCreated fills them in.
     */
    private var happening = ""
    private var homeOverSide = ""
    private var awayUnderSide = ""
    /**
     * Makes the info panel visible and fills it with the explanation for the tapped row. The when
     * covers every Row entry with no else branch, so adding an entry fails to compile until it
     * gets text here.
     */
    internal fun showInfo(row: Row){
        requireView().findViewById<FrameLayout>(R.id.infoLayout)!!.visibility = View.VISIBLE
        val text = when(row) {
            Row.Posted -> "These are the odds the come directly from the sportsbook.  If the number is negative, " +
                            "it represents the amount that must be wagered to win $100.  If it is positive, " +
                            "it represents the amount won if $100 is wagered."
            Row.WagerOf -> "This represents a hypothetical bet.  In this case we are mirroring the US odds.  If " +
                            "the odds are negative this will be equal but opposite to the value; if the odds " +
                            "are positive it will be $100."
            Row.WillNet -> "This represents the net winnings of our hypothetical bet.  If the odds are negative " +
                            "this will be $100, otherwise it will equal to the value."
            Row.RetTotal -> "This represents the total money awarded after our hypothetical bet.  It is the " +
                            "wager plus the net."
            Row.RetRatio -> "This is the ratio of the total amount returned divided by the initial amount wagered.  " +
                            "If a bet is won this is the multiplier of the initial wager."
            Row.DecimalOdds -> "This is the conversion of the initial odds to decimal format.  It is the inverse " +
                            "of the ratio above (1/r).  In order for this to be a sound bet, a sides' percent chance " +
                            "of winning should be greater than this amount."
            Row.ImpliedOdds -> "This is what the sportsbook thinks the actual chance of each side winning is.  It " +
                            "differs from above because the sportsbook keeps some of the money wagered for itself " +
                            "(the vigorish).  It's calced by normalizing the odds above to 100%."
            Row.DeadZone -> "This represents the width of the certainty dead zone where it is not a good idea to " +
                            "make the wager.  It is calculated by subtracting 100 from the sum of the decimal odds " +
                            "above.  (See the 'don't make the bet' section below.)"
            Row.Vig -> "This represents the % of all money wagered on this line that is kept by the sportsbook.  " +
                            "It is a good idea to seek out lines with a low vig percent."
            // Space rows are bound as plain headings without a click listener, so this branch only
            // keeps the when exhaustive.
            Row.Space -> ""
            // For an over/under line this reads "...chance of going over falls within this range,
            // it is best to wager on the under."
            Row.BetAway -> "If you think the chance of $happening falls within this range, it is best to wager " +
                            "on $awayUnderSide."
            Row.NoBet -> "If you think the chance of $happening falls within this range, it is best not to wager " +
                            "on this line at all.  Note, that the size of this range is equal to the 'dead zone' above."
            Row.BetHome -> "If you think the chance of $happening falls within this range, it is best to wager " +
                            "on $homeOverSide."
        }
        requireView().findViewById<AppCompatTextView>(R.id.infoText)!!.text = text
    }
    inner class ListAdapter() : RecyclerView.Adapter<RecyclerView.ViewHolder>(){
        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
            // View type 1 (only Space) gets the label layout, and every other row gets the
            // analysis row layout.
            val res = when (viewType) {
                1 -> R.layout.view_best_bet_analysis_label_row
                else -> R.layout.view_best_bet_analysis_row
            }
            return object : RecyclerView.ViewHolder(LayoutInflater.from(parent.context).inflate(res, parent, false)){}
        }

        override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
            // The row views are cast without checks: Space's root must be a TextView and every
            // other row's root a BestBetAnalysisRowView, or binding throws ClassCastException.
            when(val row = Row.values()[position]) {
                Row.Space -> {
                    (holder.itemView as TextView).text = "if you think the actual chance of\n" +
                            "$happening are"
                }
                else -> {
                    (holder.itemView as BestBetAnalysisRowView).update(row, bet, position, selectedRow == row)
                    (holder.itemView as BestBetAnalysisRowView).setOnClickListener {
                        // The selection is stored before the rebind so that update() sees the new
                        // selectedRow. notifyDataSetChanged then redraws every row, clearing the
                        // mark on the previously selected row.
                        selectedRow = row
                        showInfo(row)
                        notifyDataSetChanged()
                    }
                }
            }
        }

        /**
         * One list item per Row entry, 13 in all, with no dependence on the bet's data.
         */
        override fun getItemCount(): Int {
            return Row.values().size
        }

        /**
         * Space is the only row given view type 1, matching the layout chosen in
         * onCreateViewHolder and the TextView cast in onBindViewHolder.
         */
        override fun getItemViewType(position: Int): Int {
            return when (Row.values()[position]) {
                Row.Space -> 1
                else -> 0
            }
        }
    }
}
