/*
 * A panel for a game's umpire: the name, a strike-zone graphic tinted and scaled by how the
 * umpire's strike, K and BB rates rank, two circle stats, and three-year over/under and home
 * records. update hides the legend and stats when there is no umpire; otherwise it fills
 * everything and makes them visible. Each rate is ranked by percentileForStat using fixed means
 * and deviations. The same K and BB means and deviations go to TipsheetCircleStatView, so its arcs
 * agree with the strike-zone ranking.
 */
package com.renvanix.ui.tipsheet;

import android.content.Context;
import android.graphics.Typeface;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.RelativeSizeSpan;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.renvanix.R;
import com.renvanix.model.Game;
import com.renvanix.model.Umpire;
import com.renvanix.util.Util;
import com.renvanix.util.Utils;

import timber.log.Timber;

public class UmpireView extends RelativeLayout {

    private static final String TAG = "UmpireView";

    TextView nameView;
    ViewGroup strikezoneLayout;
    TextView strikezoneTextView;
    TipsheetCircleStatView krateView, bbrateView;
    TextView ouRecordView, homeRecordView;
    View legendLayout, statsLayout;

    Game game;
    Umpire umpire;

    public UmpireView(Context context) {
        super(context);
    }

    public UmpireView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public UmpireView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    protected void onFinishInflate() {
        super.onFinishInflate();

        nameView = findViewById(R.id.name);
        strikezoneLayout = findViewById(R.id.strikezone);
        strikezoneTextView = findViewById(R.id.strikezone_text);

        krateView = findViewById(R.id.krate);
        bbrateView = findViewById(R.id.bbrate);

        ouRecordView = findViewById(R.id.ou_record);
        homeRecordView = findViewById(R.id.home_record);

        legendLayout = findViewById(R.id.legend);
        statsLayout = findViewById(androidx.constraintlayout.widget.R.id.layout);
    }


    public void update(Umpire umpire, Game game) {

        if (umpire == null) {
            // The leading blank line keeps the placeholder on two lines, like a split name.
            nameView.setText(" \nTo Be Announced");
            nameView.setTypeface(null, Typeface.ITALIC);

            legendLayout.setVisibility(View.GONE);
            statsLayout.setVisibility(View.GONE);
            return;
        }
        else {
            nameView.setTypeface(null, Typeface.NORMAL);
        }

        // Update name
        String name = umpire.getName();
        if (name != null) {
            // The first space becomes a newline, so "first last" becomes "first\nlast", and the
            // part from the newline onward is enlarged 1.5 times.
            name = name.replaceFirst(" ", "\n");
            int lastNameIndex = name.indexOf("\n");
            SpannableString nameSpan = new SpannableString(name);
            // A name with no space has no newline and gets no enlarged part.
            if (lastNameIndex > -1) {
                nameSpan.setSpan(
                        new RelativeSizeSpan(1.5f),
                        lastNameIndex, nameSpan.length(),
                        Spannable.SPAN_INCLUSIVE_INCLUSIVE
                );
            }
            nameView.setText(nameSpan);
        }

        // Update strikezone text
        if (umpire.getStrikeRate() != null) {
            String txt = Utils.formatPercent.format(umpire.getStrikeRate());
            // The label and the trailing blank lines all fall inside the half-size span, which
            // starts right after the percentage.
            SpannableString spanned = new SpannableString(txt + "\nSTRIKE %\n \n ");
            spanned.setSpan(
                    new RelativeSizeSpan(0.5f),
                    txt.length(), spanned.length(),
                    Spannable.SPAN_INCLUSIVE_INCLUSIVE
            );
            strikezoneTextView.setText(spanned);
        }

        // Strike and K rates rank lower as better, and BB rate ranks higher as better. For
        // example, a strike rate of 0.630 is 1 std below 0.636, which becomes +1 after the sign
        // flip.
        Float strikeRatePercentile = percentileForStat(umpire.getStrikeRate(), 0.636f, 0.006f, false);
        Float krateRatePercentile = percentileForStat(umpire.getKRate(), 0.2003f, 0.0087f, false);
        Float bbRatePercentile = percentileForStat(umpire.getBbRate(), 0.0734f, 0.00557f, true);

        Timber.e(strikeRatePercentile + " " + krateRatePercentile + " " + bbRatePercentile);

        // Strike zone colour and size from the average percentile
        int strikezoneResourceId;
        float scale = 1f;
        // If any rate is missing, the zone falls back to orange at normal scale.
        if (strikeRatePercentile == null || krateRatePercentile == null || bbRatePercentile == null) {
            strikezoneResourceId = R.drawable.strikezone_orange;
        }
        else {
            // Bands of the average: below 20 red at 1.2, below 35 red at 1.1, below 65 orange at
            // 1, below 80 green at 0.93, otherwise green at 0.85. For example, 10, 30 and 20
            // average to 20, which gives red at 1.1.
            float avg = (strikeRatePercentile + krateRatePercentile + bbRatePercentile) / 3f;
            Timber.e("AVG: " + avg);
            if (avg < 20) {
                strikezoneResourceId = R.drawable.strikezone_red;
                scale = 1.2f;
            }
            else if (avg < 35) {
                strikezoneResourceId = R.drawable.strikezone_red;
                scale = 1.1f;
            }
            else if (avg < 65){
                strikezoneResourceId = R.drawable.strikezone_orange;
            }
            else if (avg < 80){
                strikezoneResourceId = R.drawable.strikezone_green;
                scale = 0.93f;
            }
            else {
                strikezoneResourceId = R.drawable.strikezone_green;
                scale = 0.85f;
            }
        }

        // Scale is applied equally on both axes, so the zone grows or shrinks without distortion.
        strikezoneLayout.setBackgroundResource(strikezoneResourceId);
        strikezoneLayout.setScaleY(scale);
        strikezoneLayout.setScaleX(scale);

        // A missing K rate leaves krateView showing whatever it had before.
        if (umpire.getKRate() != null) {
            // The mean and std match those used for the K rate percentile, and false as the
            // in-progress flag keeps the normal typeface.
            krateView.updateStats("K RATE", umpire.getKRate().floatValue(), Utils.formatPercent, false, 0.2003f, 0.0087f, false);
        }

        if (umpire.getBbRate() != null) {
            bbrateView.updateStats("BB RATE", umpire.getBbRate().floatValue(), Utils.formatPercent, false, 0.0734f, 0.00557f, true);
        }

        SpannableString overUnderSpan = new SpannableString("O/U RECORD (3 YR)\n" + umpire.getOURecord());
        // The header line is halved and the record below it stays full size.
        overUnderSpan.setSpan(
                new RelativeSizeSpan(0.5f),
                0, "O/U RECORD (3 YR)".length(),
                Spannable.SPAN_INCLUSIVE_INCLUSIVE
        );
        ouRecordView.setText(overUnderSpan);


        SpannableString homeRecordSpan = new SpannableString("HOME RECORD (3 YR)\n" + umpire.getHomeRecord());
        homeRecordSpan.setSpan(
                new RelativeSizeSpan(0.5f),
                0, "HOME RECORD (3 YR)".length(),
                Spannable.SPAN_INCLUSIVE_INCLUSIVE
        );
        homeRecordView.setText(homeRecordSpan);

        // Make sure these are visible
        legendLayout.setVisibility(View.VISIBLE);
        // This undoes the GONE set by an earlier call that had no umpire.
        statsLayout.setVisibility(View.VISIBLE);

    }

    /**
     * Convert a Double value to a percentile clamped to 5..99; returns null if value is null
     * or no percentile could be computed.
     */
    private Float percentileForStat(Double value, float mean, float std, boolean higherBetter) {
        if (value == null)
            return null;

        // This uses the same signed standardization as TipsheetCircleStatView.onDraw, so
        // percentiles here match the arcs drawn for the same stat.
        Float percentile = Util.percentileFor((higherBetter ? 1.0f : -1.0f) * (value.floatValue() - mean) / std);
        if (percentile != null) {
            if (percentile < 5)
                percentile = 5f;
            else if (percentile > 99)
                percentile = 99f;
        }

        return percentile;
    }

}
