/*
 * Shows a game overview for both teams: betting records as text boxes and season offense and
 * defense figures in circle widgets. update stores the response, loads both logos and calls
 * updateStats. updateStats fills the betting boxes and season circles for each side, then makes
 * the two circle layouts clickable. Each click advances statToggle through four categories
 * (overall, passing, rushing, other) and redraws only the season circles from the stored response.
 * Home data goes to the 3/4/7/8 widgets and away data to the 1/2/5/6 widgets.
 */
package com.renvanix.ui.tipsheet;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.renvanix.R;
import com.renvanix.api.legacy.responses.GameProgramResponse;
import com.renvanix.extensions.AnyExtensionKt;
import com.renvanix.util.Measure;
import com.renvanix.util.Utils;
import com.squareup.picasso.Picasso;

import java.util.Map;

public class OverviewView extends RelativeLayout implements View.OnClickListener {

    private GameProgramResponse response;

    /**
     * Season category index, from 0 to 3. It starts at 0, so the first draw shows the overall
     * figures, and it keeps its value across calls to update.
     */
    private int statToggle;
    private TipsheetStatView box1;
    private TipsheetStatView box2;
    private TipsheetStatView box3;
    private TipsheetStatView box4;
    private TipsheetStatView box5;
    private TipsheetStatView box6;
    private TipsheetStatView box7;
    private TipsheetStatView box8;

    private TipsheetCircleStatView circle1;
    private TipsheetCircleStatView circle2;
    private TipsheetCircleStatView circle3;
    private TipsheetCircleStatView circle4;
    private TipsheetCircleStatView circle5;
    private TipsheetCircleStatView circle6;
    private TipsheetCircleStatView circle7;
    private TipsheetCircleStatView circle8;

    private ImageView awayIcon;
    private ImageView homeIcon;

    /**
     * Click targets registered in updateStats; a click on either one cycles the season category.
     */
    ViewGroup circleLayout1;
    ViewGroup circleLayout2;

    private TextView overviewLabel;

    public OverviewView(Context context) {
        super(context);
    }

    public OverviewView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public OverviewView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Caches every child widget by id. update and the click path use these fields, so they need
     * inflation to have finished.
     */
    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        circle1 = findViewById(R.id.circle1);
        circle2 = findViewById(R.id.circle2);
        circle3 = findViewById(R.id.circle3);
        circle4 = findViewById(R.id.circle4);
        circle5 = findViewById(R.id.circle5);
        circle6 = findViewById(R.id.circle6);
        circle7 = findViewById(R.id.circle7);
        circle8 = findViewById(R.id.circle8);
        box1 = findViewById(R.id.box1);
        box2 = findViewById(R.id.box2);
        box3 = findViewById(R.id.box3);
        box4 = findViewById(R.id.box4);
        box5 = findViewById(R.id.box5);
        box6 = findViewById(R.id.box6);
        box7 = findViewById(R.id.box7);
        box8 = findViewById(R.id.box8);
        awayIcon = findViewById(R.id.overview_away_icon);
        homeIcon = findViewById(R.id.overview_home_icon);
        circleLayout1 = findViewById(R.id.layout1);
        circleLayout2 = findViewById(R.id.layout2);
        overviewLabel = this.findViewById(R.id.overview_label2);
    }

    @Override
    public void onClick(View v) {
        statsToggled();
    }

    /**
     * Increments before choosing the label, so from 0 the first click goes to PASSING, and after
     * OTHER STATS (3) it wraps back to OVERALL (0). Only the season circles are redrawn; the
     * betting boxes keep their text.
     */
    public void statsToggled() {
        statToggle++;
        if (statToggle > 3) {
            statToggle = 0;
        }

        if (statToggle == 0) {
            overviewLabel.setText("OVERALL");
        } else if (statToggle == 1) {
            overviewLabel.setText("PASSING");
        } else if (statToggle == 2) {
            overviewLabel.setText("RUSHING");
        } else if (statToggle == 3) {
            overviewLabel.setText("OTHER STATS");
        }

        // Reads response, which update stores. The click listeners that lead here are only
        // attached in updateStats, after that assignment.
        updateSeasonStats(false);
        updateSeasonStats(true);
    }

    /**
     * Reads the side's offense and defense maps and writes four circles. In every category the
     * first and third circles take offense values with a last argument of true, and the second and
     * fourth take defense values with false.
     */
    private void updateSeasonStats(boolean home) {
        Map<String, Object> offenseStats = home ? this.response.getHomeSeasonOffenseStats() : this.response.getAwaySeasonOffenseStats();
        Map<String, Object> defenseStats = home ? this.response.getHomeSeasonDefenseStats() : this.response.getAwaySeasonDefenseStats();

        // Home uses circle3/4/7/8, away uses circle1/2/5/6.
        TipsheetCircleStatView circleOff1 = home ? circle3 : circle1;
        TipsheetCircleStatView circleDef1 = home ? circle4 : circle2;
        TipsheetCircleStatView circleOff2 = home ? circle7 : circle5;
        TipsheetCircleStatView circled2 = home ? circle8 : circle6;

        if (statToggle == 0) {
            // Overall
            Float ppgO = AnyExtensionKt.toFloatNullable(offenseStats.get("ppg"));
            Float ppgD = AnyExtensionKt.toFloatNullable(defenseStats.get("ppg"));
            Float ypgO = AnyExtensionKt.toFloatNullable(offenseStats.get("ypg"));
            Float ypgD = AnyExtensionKt.toFloatNullable(defenseStats.get("ypg"));
            // In each offense/defense pair of rows the first constant is shared, while the second
            // constant differs between offense and defense.
            circleOff1.updateStats("PTS OFF", ppgO, Utils.formatDec, false, 22.6F, 4.37F, true);
            circleDef1.updateStats("PTS DEF", ppgD, Utils.formatDec, false, 22.6F, 3.27F, false);
            circleOff2.updateStats("YDS OFF", ypgO, Utils.formatDec, false, 362.2F, 34.1F, true);
            circled2.updateStats("YDS DEF", ypgD, Utils.formatDec, false, 362.2F, 26.1F, false);
        } else if (statToggle == 1) {
            // Passing
            Float ypgP_O = AnyExtensionKt.toFloatNullable(offenseStats.get("yds_p_pg"));
            Float ypgP_D = AnyExtensionKt.toFloatNullable(defenseStats.get("yds_p_pg"));
            Float yppO = AnyExtensionKt.toFloatNullable(offenseStats.get("ypp_p"));
            Float yppD = AnyExtensionKt.toFloatNullable(defenseStats.get("ypp_p"));
            circleOff1.updateStats("YDS OFF", ypgP_O, Utils.formatDec, false, 251.5F, 32.65F, true);
            circleDef1.updateStats("YDS DEF", ypgP_D, Utils.formatDec, false, 251.5F, 19.29F, false);
            circleOff2.updateStats("YPP OFF", yppO, Utils.formatDec, false, 7.23F, 0.604F, true);
            circled2.updateStats("YPP DEF", yppD, Utils.formatDec, false, 7.23F, 0.575F, false);
        } else if (statToggle == 2) {
            // Rushing
            Float ydG_O = AnyExtensionKt.toFloatNullable(offenseStats.get("yds_r_pg"));
            Float ydG_D = AnyExtensionKt.toFloatNullable(defenseStats.get("yds_r_pg"));
            Float ypp_O = AnyExtensionKt.toFloatNullable(offenseStats.get("ypp_r"));
            Float ypp_D = AnyExtensionKt.toFloatNullable(defenseStats.get("ypp_r"));
            circleOff1.updateStats("YDS OFF", ydG_O, Utils.formatDec, false, 110.8F, 21.05F, true);
            circleDef1.updateStats("YDS DEF", ydG_D, Utils.formatDec, false, 110.8F, 16.71F, false);
            circleOff2.updateStats("YPP OFF", ypp_O, Utils.formatDec, false, 4.25F, 0.446F, true);
            circled2.updateStats("YPP DEF", ypp_D, Utils.formatDec, false, 4.25F, 0.398F, false);
        } else if (statToggle == 3) {
            // Other stats
            Float ffl_O = AnyExtensionKt.toFloatNullable(offenseStats.get("ints"));
            Float ffl_D = AnyExtensionKt.toFloatNullable(defenseStats.get("ints"));
            Float fbO = AnyExtensionKt.toFloatNullable(offenseStats.get("fb"));
            Float fbD = AnyExtensionKt.toFloatNullable(defenseStats.get("fb"));
            Float fblO = AnyExtensionKt.toFloatNullable(offenseStats.get("fb_l"));
            Float fblD = AnyExtensionKt.toFloatNullable(defenseStats.get("fb_l"));
            Float avgFbo = AnyExtensionKt.toFloatNullable(offenseStats.get("avg_fp"));
            Float avgFbd = AnyExtensionKt.toFloatNullable(defenseStats.get("avg_fp"));

            // Defense ints plus defense fb_l, minus offense ints and offense fb_l: for example 10
            // + 6 - 7 - 4 = 5. It stays null, shown as "--", unless all four values are present.
            Float toDiff = null;
            if (ffl_O != null && ffl_D != null && fblD != null && fblO != null) {
                toDiff = ffl_D + fblD - ffl_O - fblO;
            }

            circleOff1.updateText("TO DIFF", toDiff == null ? "--" : Utils.formatIntPM.format(toDiff), false);

            // Both fb_l and both "fb" values are null-checked here. When this is skipped a null
            // text is passed.
            String fumRec = null;
            if (fblD != null && fblO != null && fbO != null && fbD != null) {
                // The numerator is defense fb_l plus offense fb minus offense fb_l, and the
                // denominator is the two fb values added together. With defense fb_l 6, offense fb
                // 9, offense fb_l 4 and defense fb 8 this gives "11/17".
                fumRec = Utils.formatInt.format(fblD + fbO - fblO) + "/" + Utils.formatInt.format(fbO + fbD);
            }

            circleDef1.updateText("FUM REC", fumRec, false);
            // In this category only the third and fourth circles receive a numeric stat through
            // updateStats; the first two get text only.
            circleOff2.updateStats("FP OFF", avgFbo, Utils.formatDec, false, 27.84F, 1.8F, true);
            circled2.updateStats("FP DEF", avgFbd, Utils.formatDec, false, 27.84F, 1.96F, false);
        }
    }

    /**
     * Draws the betting boxes, then the season circles, for both sides, then registers this view
     * as the click listener on both circle layouts. Calling it again sets the same listener once
     * more.
     */
    public void updateStats() {
        updateBettingStats(true);
        updateBettingStats(false);
        updateSeasonStats(true);
        updateSeasonStats(false);

        circleLayout1.setOnClickListener(this);
        circleLayout2.setOnClickListener(this);
    }

    /**
     * Builds dash-separated records for four boxes from integer counts, appending the third count
     * only when it is non-zero: 7, 5, 0 gives "7-5" and 7, 5, 1 gives "7-5-1". If any of a box's
     * three counts is missing, that box shows "--".
     */
    private void updateBettingStats(boolean home) {
        Map<String, Object> stats = home ? this.response.getHomeBettingStats() : this.response.getAwayBettingStats();

        Integer spreadW = AnyExtensionKt.toIntNullable(stats.get("spread_w"));
        Integer spreadL = AnyExtensionKt.toIntNullable(stats.get("spread_l"));
        Integer spreadP = AnyExtensionKt.toIntNullable(stats.get("spread_p"));
        Integer spread1hW = AnyExtensionKt.toIntNullable(stats.get("spread_1h_w"));
        Integer spread1hL = AnyExtensionKt.toIntNullable(stats.get("spread_1h_l"));
        Integer spread1hP = AnyExtensionKt.toIntNullable(stats.get("spread_1h_p"));
        Integer totalOver = AnyExtensionKt.toIntNullable(stats.get("total_over"));
        Integer totalUnder = AnyExtensionKt.toIntNullable(stats.get("total_under"));
        Integer totalPush = AnyExtensionKt.toIntNullable(stats.get("total_push"));
        Integer totalOver1h = AnyExtensionKt.toIntNullable(stats.get("total_over_1h"));
        Integer totalUnder1h = AnyExtensionKt.toIntNullable(stats.get("total_under_1h"));
        Integer totalPush1h = AnyExtensionKt.toIntNullable(stats.get("total_push_1h"));

        // Home writes box3/4/7/8, away writes box1/2/5/6.
        TipsheetStatView ats = home ? this.box3 : this.box1;
        TipsheetStatView ou = home ? this.box4 : this.box2;
        TipsheetStatView firstHalfAts = home ? this.box7 : this.box5;
        TipsheetStatView firstHalfOu = home ? this.box8 : this.box6;

        String atsText = "--";
        if (spreadW != null && spreadL != null && spreadP != null) {
            atsText = spreadW + "-" + spreadL + (spreadP == 0 ? "" : "-" + spreadP);
        }
        ats.updateText("ATS", atsText, false);

        String ouText = "--";
        if (totalOver != null && totalUnder != null && totalPush != null) {
            ouText = totalOver + "-" + totalUnder + (totalPush == 0 ? "" : "-" + totalPush);
        }
        ou.updateText("OU", ouText, false);


        String firstHalfAtsText = "--";
        if (spread1hW != null && spread1hL != null && spread1hP != null) {
            firstHalfAtsText = spread1hW + "-" + spread1hL + (spread1hP == 0 ? "" : "-" + spread1hP);
        }
        firstHalfAts.updateText("1H ATS", firstHalfAtsText, false);

        String firstHalfOuText = "--";
        if (totalOver1h != null && totalUnder1h != null && totalPush1h != null) {
            firstHalfOuText = totalOver1h + "-" + totalUnder1h + (totalPush1h == 0 ? "" : "-" + totalPush1h);
        }
        firstHalfOu.updateText("1H OU", firstHalfOuText, false);
    }

    /**
     * Assigns response before updateStats, because every draw reads it from the field. statToggle
     * is not reset and overviewLabel is not changed here, so a new response is drawn in the last
     * chosen season category.
     */
    public void update(GameProgramResponse response) {
        this.response = response;

        Picasso.get()
                .load(response.getGame().getAwayTeam().getLogoUrl())
                .resize(Measure.densityInt(40), Measure.densityInt(40))
                .into(awayIcon);
        Picasso.get()
                .load(response.getGame().getHomeTeam().getLogoUrl())
                .resize(Measure.densityInt(40), Measure.densityInt(40))
                .into(homeIcon);

        updateStats();
    }

}
