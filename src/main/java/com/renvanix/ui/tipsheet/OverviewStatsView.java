/*
 * Fills a tipsheet panel of circle stat widgets with one game's home and away team stats, shown as
 * either offense or defense. After inflation, onFinishInflate caches every child widget. update
 * then stores its arguments, sets the title, loads both team logos with Picasso, and runs
 * updateStats once per side. updateStats reads numbers from that side's map by key, derives
 * per-game and per-play ratios, and writes them to its own widgets: home fills the 3/4 and 7/8
 * slots, away the 1/2 and 5/6 slots. update relies on the cached widgets, so it must run after
 * inflation.
 */
package com.renvanix.ui.tipsheet;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.renvanix.R;
import com.renvanix.extensions.AnyExtensionKt;
import com.renvanix.model.Game;
import com.renvanix.util.Measure;
import com.renvanix.util.Utils;
import com.squareup.picasso.Picasso;

import java.util.Map;

public class OverviewStatsView extends RelativeLayout {

    private Game game;
    private Map<String, Object> homeStats;
    private Map<String, Object> awayStats;

    private TipsheetCircleStatView passing1;
    private TipsheetCircleStatView passing2;
    private TipsheetCircleStatView passing3;
    private TipsheetCircleStatView passing4;

    private TipsheetCircleStatView rushing1;
    private TipsheetCircleStatView rushing2;
    private TipsheetCircleStatView rushing3;
    private TipsheetCircleStatView rushing4;

    private TipsheetCircleStatView drives1;
    private TipsheetCircleStatView drives2;
    private TipsheetCircleStatView drives3;
    private TipsheetCircleStatView drives4;
    private TipsheetCircleStatView drives5;
    private TipsheetCircleStatView drives6;
    private TipsheetCircleStatView drives7;
    private TipsheetCircleStatView drives8;

    private TipsheetCircleStatView scoring1;
    private TipsheetCircleStatView scoring2;
    private TipsheetCircleStatView scoring3;
    private TipsheetCircleStatView scoring4;

    private TipsheetCircleStatView turnovers1;
    private TipsheetCircleStatView turnovers2;
    private TipsheetCircleStatView turnovers3;
    private TipsheetCircleStatView turnovers4;

    private TextView overviewTitle;

    /**
     * Set by update before either updateStats call. It picks the title, the FUM LOST or FUM REC
     * label, the scoring and turnover constants, and the last argument passed to each widget.
     */
    private boolean offense;

    private ImageView awayIcon;
    private ImageView homeIcon;

    public OverviewStatsView(Context context) {
        super(context);
    }

    public OverviewStatsView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public OverviewStatsView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Looks up each widget by id once the layout's children exist. Until this runs every widget
     * field is null, so update must not be called earlier. The turnover fields come from ids named
     * turnover1 to turnover4.
     */
    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        this.passing1 = findViewById(R.id.passing1);
        this.passing2 = findViewById(R.id.passing2);
        this.passing3 = findViewById(R.id.passing3);
        this.passing4 = findViewById(R.id.passing4);

        this.rushing1 = findViewById(R.id.rushing1);
        this.rushing2 = findViewById(R.id.rushing2);
        this.rushing3 = findViewById(R.id.rushing3);
        this.rushing4 = findViewById(R.id.rushing4);

        this.drives1 = findViewById(R.id.drives1);
        this.drives2 = findViewById(R.id.drives2);
        this.drives3 = findViewById(R.id.drives3);
        this.drives4 = findViewById(R.id.drives4);
        this.drives5 = findViewById(R.id.drives5);
        this.drives6 = findViewById(R.id.drives6);
        this.drives7 = findViewById(R.id.drives7);
        this.drives8 = findViewById(R.id.drives8);

        this.scoring1 = findViewById(R.id.scoring1);
        this.scoring2 = findViewById(R.id.scoring2);
        this.scoring3 = findViewById(R.id.scoring3);
        this.scoring4 = findViewById(R.id.scoring4);

        this.turnovers1 = findViewById(R.id.turnover1);
        this.turnovers2 = findViewById(R.id.turnover2);
        this.turnovers3 = findViewById(R.id.turnover3);
        this.turnovers4 = findViewById(R.id.turnover4);

        this.overviewTitle = findViewById(R.id.overview_title);
        this.awayIcon = findViewById(R.id.overview_away_icon);
        this.homeIcon = findViewById(R.id.overview_home_icon);
    }

    /**
     * Assigns offense before the two updateStats calls, because those calls read the field rather
     * than a parameter. Both logos are loaded at Measure.densityInt(40) in width and height.
     */
    public void update(Game game, Map<String, Object> homeStats, Map<String, Object> awayStats, boolean offense) {
        this.game = game;
        this.homeStats = homeStats;
        this.awayStats = awayStats;
        this.offense = offense;

        overviewTitle.setText(offense ? "Offense" : "Defense");

        Picasso.get()
                .load(game.getAwayTeam().getLogoUrl())
                .resize(Measure.densityInt(40), Measure.densityInt(40))
                .into(awayIcon);
        Picasso.get()
                .load(game.getHomeTeam().getLogoUrl())
                .resize(Measure.densityInt(40), Measure.densityInt(40))
                .into(homeIcon);

        // Home goes first, but each side writes only to its own widgets, so the order does not
        // change the result.
        updateStats(homeStats, true);
        updateStats(awayStats, false);
    }

    /**
     * Each value comes from toFloatNullable on the map entry for a fixed key. The derived ratios
     * below are null whenever an input is null or their divisor is zero, instead of dividing by
     * zero.
     */
    private void updateStats(Map<String, Object> stats, boolean home) {
        Float avgDrivesPerGame = AnyExtensionKt.toFloatNullable(stats.get("drives_pg"));
        Float firstDownRate = AnyExtensionKt.toFloatNullable(stats.get("fd_rate"));
        Float yardsPerPassingPlay = AnyExtensionKt.toFloatNullable(stats.get("ypp_p"));
        Float passingPlayRate = AnyExtensionKt.toFloatNullable(stats.get("sr_p"));
        Float yardsPerRushingPlay = AnyExtensionKt.toFloatNullable(stats.get("ypp_r"));
        Float rushingPlayRate = AnyExtensionKt.toFloatNullable(stats.get("sr_r"));
        Float driveTNumerator = AnyExtensionKt.toFloatNullable(stats.get("dr20"));
        Float driveTDenominator = AnyExtensionKt.toFloatNullable(stats.get("dr20td"));

        Float avgFantasyPoints = AnyExtensionKt.toFloatNullable(stats.get("avg_fp"));

        Float numInt = AnyExtensionKt.toFloatNullable(stats.get("ints"));
        Float numFumLost = AnyExtensionKt.toFloatNullable(stats.get("fb"));
        Float numFumbles = AnyExtensionKt.toFloatNullable(stats.get("fb_l"));
        Float numPasses = AnyExtensionKt.toFloatNullable(stats.get("passes"));
        Float numPlays = AnyExtensionKt.toFloatNullable(stats.get("plays"));

        Float numTD = AnyExtensionKt.toFloatNullable(stats.get("td"));
        Float numFG = AnyExtensionKt.toFloatNullable(stats.get("fgm"));
        Float numGames = AnyExtensionKt.toFloatNullable(stats.get("games"));

        // These locals shadow the fields of the same name, which is why the away branch has to
        // write this.passing1. For the home side, the bare names resolve to the fields passing3
        // and passing4.
        TipsheetCircleStatView passing1 = home ? passing3 : this.passing1;
        TipsheetCircleStatView passing2 = home ? passing4 : this.passing2;
        TipsheetCircleStatView rushing1 = home ? rushing3 : this.rushing1;
        TipsheetCircleStatView rushing2 = home ? rushing4 : this.rushing2;
        TipsheetCircleStatView drives1 = home ? drives3 : this.drives1;
        TipsheetCircleStatView drives2 = home ? drives4 : this.drives2;
        // The third and fourth drive slots jump to drives5/drives6 for away and drives7/drives8
        // for home, so the two sides together cover all eight drive widgets.
        TipsheetCircleStatView drives3 = home ? drives7 : this.drives5;
        TipsheetCircleStatView drives4 = home ? drives8 : this.drives6;
        TipsheetCircleStatView scoring1 = home ? this.scoring3 : this.scoring1;
        TipsheetCircleStatView scoring2 = home ? this.scoring4 : this.scoring2;
        TipsheetCircleStatView turnovers1 = home ? this.turnovers3 : this.turnovers1;
        TipsheetCircleStatView turnovers2 = home ? this.turnovers4 : this.turnovers2;

        // Each widget gets a label, the value, a formatter, a false flag and two fixed float
        // constants. For these rows the constants are the same on offense and defense, and the
        // last argument is offense itself.
        passing1.updateStats("YDS/P", yardsPerPassingPlay, Utils.formatDec, false, 7.23F, 0.604F, offense);
        passing2.updateStats("SUC% P", passingPlayRate, Utils.formatPercent, false, 0.4283F, 0.04183F, offense);
        rushing1.updateStats("YDS/R", yardsPerRushingPlay, Utils.formatDec, false, 4.25F, 0.466F, offense);
        rushing2.updateStats("SUC% R", rushingPlayRate, Utils.formatPercent, false, 0.3853F, 0.03937F, offense);
        drives1.updateStats("DRIVES", avgDrivesPerGame, Utils.formatDec, false, 11.77F, 0.66F, offense);
        drives2.updateStats("1ST DN%", firstDownRate, Utils.formatPercent, false, 0.668F, 0.0436F, offense);
        drives3.updateStats("AVG FP", avgFantasyPoints, Utils.formatDec, false, 27.84F, 1.8F, offense);

        // Divides the dr20td count by the dr20 count. For example, dr20 10 and dr20td 6 give 0.6,
        // and the text set next reads "6/10". A missing value or a zero dr20 gives null.
        Float redZoneTDPct = driveTDenominator != null && driveTNumerator != null && driveTNumerator != 0 ? driveTDenominator / driveTNumerator : null;

        drives4.updateStats("RZ TD%", redZoneTDPct, Utils.formatPercent, false, 0.542F, 0.0741F, offense);
        // updateText and setValue run after updateStats on the same widget, so the fraction text
        // and the computed rate are the last ones set on it.
        drives4.updateText("RZ TD%", Utils.formatInt.format(driveTDenominator) + "/" + Utils.formatInt.format(driveTNumerator), false);
        drives4.setValue(redZoneTDPct);

        // Season totals divided by games: 30 touchdowns over 12 games gives 2.5 TD/G. A zero or
        // missing games count yields null for both ratios.
        Float tdPerGame = numGames != null && numTD != null && numGames != 0 ? numTD / numGames : null;
        Float fgPerGame = numGames != null && numFG != null && numGames != 0 ? numFG / numGames : null;

        // The first constant stays fixed, while the second depends on offense.
        scoring1.updateStats("TD/G", tdPerGame, Utils.formatDec, false, 2.346F, offense ? 0.564F : 0.439F, offense);
        scoring2.updateStats("FG/G", fgPerGame, Utils.formatDec, false, 1.659F, offense ? 0.326F : 0.298F, offense);

        // Interceptions per pass, such as 8 over 400 passes giving 0.02. The result is null when
        // passes is zero or missing.
        Float intPerPass = numInt != null && numPasses != null && numPasses != 0 ? numInt / numPasses : null;

        // The turnover rows pass !offense as the last argument, the reverse of every other row,
        // and both constants depend on offense. setValue is then given intPerPass after
        // updateStats.
        turnovers1.updateStats("INT", numInt, Utils.formatInt, false, offense ? 0.02634F : 0.02625F, offense ? 0.007933F : 0.00804F, !offense);
        turnovers1.setValue(intPerPass);

        // Divides the "fb" value by plays: 6 over 1000 plays gives 0.006.
        Float fumPerPlay = numPlays != null && numFumLost != null && numPlays != 0 ? numFumLost / numPlays : null;

        // The label switches between lost and recovered with offense; the text shows "fb_l" over
        // "fb", or "--" when either is missing, and setValue swaps in the per-play rate.
        turnovers2.updateStats(offense ? "FUM LOST" : "FUM REC", numFumLost, Utils.formatInt, false, offense ? 0.01501F : 0.01503F, offense ? 0.00385F : 0.00369F, !offense);
        turnovers2.updateText(offense ? "FUM LOST" : "FUM REC", numFumbles == null || numFumLost == null ? "--" : Utils.formatInt.format(numFumbles) + "/" + Utils.formatInt.format(numFumLost), false);
        turnovers2.setValue(fumPerPlay);
    }

}
