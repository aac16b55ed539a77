/*
 * A layout showing expert consensus for a game: each team's pick count and average odds next to
 * its logo, and a chart labelled with the majority side's percentage. update fills views bound in
 * onFinishInflate, so it must run after inflation. It stores the consensus first because
 * getPickText reads its total picker count. Baseball games show average odds formatted as signed
 * integers and get a taller minimum height; other games show the average line as signed decimals.
 */
package com.renvanix.ui.tipsheet;

import android.content.Context;
import android.graphics.Typeface;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.style.RelativeSizeSpan;
import android.text.style.StyleSpan;
import android.util.AttributeSet;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.renvanix.R;
import com.renvanix.extensions.TextViewExtensionKt;
import com.renvanix.model.Game;
import com.renvanix.model.Team;
import com.renvanix.model.TipsheetConsensus;
import com.renvanix.util.Measure;
import com.renvanix.util.Utils;

public class TipsheetConsensusView extends RelativeLayout {

    TipsheetConsensus consensus;

    TextView homeView, awayView;
    ConsensusChartView consensusChart;

    public TipsheetConsensusView(Context context) {
        super(context);
    }

    public TipsheetConsensusView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public TipsheetConsensusView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    protected void onFinishInflate() {
        super.onFinishInflate();

        homeView = findViewById(R.id.consensus_home);
        awayView = findViewById(R.id.consensus_away);
        consensusChart = findViewById(R.id.consensus_chart);
    }

    public void update(TipsheetConsensus consensus, Game game) {

        // A null consensus returns early and leaves the earlier contents on screen.
        if (consensus == null)
            return;

        // Baseball games get a 455-unit minimum height and all other games 100.
        setMinimumHeight(Measure.densityInt(game.isBaseball() ? 455 : 100));

        this.consensus = consensus;

        // Logos
        int logoSize = Measure.densityInt(30);
        TextViewExtensionKt.addLogoFor(homeView, game.getHomeTeam(), logoSize, 0);
        TextViewExtensionKt.addLogoFor(awayView, game.getAwayTeam(), logoSize, 0);

        // Odds
        String awayOdds = game.isBaseball() ?
                consensus.getAvgAwayOdds() == 0 ? "--" : Utils.formatIntPM.format(consensus.getAvgAwayOdds())
                : consensus.getAvgAwayLine() == 0 ? "--" : Utils.formatDecPM.format(consensus.getAvgAwayLine())
                ;

        // For either team, an average of exactly 0 is treated as missing and shown as "--".
        String homeOdds = game.isBaseball() ?
                consensus.getAvgHomeOdds() == 0 ? "--" : Utils.formatIntPM.format(consensus.getAvgHomeOdds())
                : consensus.getAvgHomeLine() == 0 ? "--" : Utils.formatDecPM.format(consensus.getAvgHomeLine())
                ;

        // Views
        homeView.setText(getPickText(game.getHomeTeam(), consensus.getHomePickers(), homeOdds));
        awayView.setText(getPickText(game.getAwayTeam(), consensus.getAwayPickers(), awayOdds));

        // Consensus chart
        if (consensus.hasPicks()) {

            // The side with the larger percentage is shown; a tie goes to the home team.
            String consensusText = (consensus.getAwayPercent() > consensus.getHomePercent()) ?
                    Utils.formatPercentInt.format(consensus.getAwayPercent()) + "\n" + game.getAwayTeam().getShortName() + " " + awayOdds :
                    Utils.formatPercentInt.format(consensus.getHomePercent()) + "\n" + game.getHomeTeam().getShortName() + " " + homeOdds
                    ;

            SpannableString s = new SpannableString(consensusText);
            int p = consensusText.indexOf("\n");
            // Only the part after the first newline (team short name and odds) is shrunk to 0.55.
            s.setSpan(new RelativeSizeSpan(0.55f), p + 1, consensusText.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);

            consensusChart.setText(s);
            consensusChart.updateChart(
                    consensus.getHomePercent(), consensus.getAwayPercent(),
                    game.getHomeTeam().getPrimaryColor(), game.getAwayTeam().getPrimaryColor()
            );
        }
        else {
            // With no picks, updateChart is not called, so the chart's data is not updated here.
            consensusChart.setText("--");
        }


    }

    /**
     * Builds a two-line text: "N of T Experts", then a smaller italic line with the average odds
     * for that team.
     */
    private CharSequence getPickText(Team team, int pickers, String odds) {

        if (pickers > 0) {

            SpannableStringBuilder builder = new SpannableStringBuilder(String.valueOf(pickers))
                    .append(" of ")
                    .append(String.valueOf(consensus.getTotalPickers()))
                    .append(" Experts\n");

            // Marks where the second line starts, so the size and italic spans cover only that
            // line.
            int p = builder.length();

            builder.append("Avg Odds: ")
                    .append(team.getShortName()).append(" ")
                    .append(odds)
            ;

            builder.setSpan(new RelativeSizeSpan(0.7f), p, builder.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
            builder.setSpan(new StyleSpan(Typeface.ITALIC), p, builder.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);

            return builder;
        }
        else {
            SpannableString s = new SpannableString("No Picks\nAvg Odds: --");
            // "No Picks" is 8 characters and the newline is at index 8, so index 9 is where the
            // "Avg Odds: --" line starts.
            s.setSpan(new RelativeSizeSpan(0.7f), 9, s.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
            s.setSpan(new StyleSpan(Typeface.ITALIC), 9, s.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
            return s;
        }
    }
}
