/*
 * Renders one starting pitcher: photo, name, a bio line, a 2-by-2 grid of stat circles and four
 * text boxes beneath, filled from one of three stat sources. update pulls every map it could need
 * from the game program at once: overall and per-hand season and projection stats, plus the game
 * projection. It then draws the current tab, and later tab switches and stat toggles only re-read
 * those stored maps. switchStats picks the season, projection or game renderer, and statToggle
 * selects which of four stat sets the circles show. Tapping the photo, name or bio line calls
 * PlayerActivity.open with the starter's id.
 */
package com.renvanix.ui.tipsheet;

import android.content.Context;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.TypefaceSpan;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.renvanix.R;
import com.renvanix.api.legacy.responses.GameProgramResponse;
import com.renvanix.extensions.AnyExtensionKt;
import com.renvanix.model.Player;
import com.renvanix.ui.player.PlayerActivity;
import com.renvanix.util.Utils;
import com.squareup.picasso.Picasso;

import java.util.Map;

public class PitcherView extends LinearLayout implements View.OnClickListener {

  private ImageView photoView;
  private TextView firstNameView;
  private TextView lastNameView;
  private TextView statsLineView;

  private TipsheetCircleStatView circleLT;
  private TipsheetCircleStatView circleRT;
  private TipsheetCircleStatView circleLB;
  private TipsheetCircleStatView circleRB;

  private TipsheetStatView boxLT;
  private TipsheetStatView boxRT;
  private TipsheetStatView boxLB;
  private TipsheetStatView boxRB;

  /**
   * Box captions with a trailing star, built once and reused by the season tab's two net boxes.
   */
  private CharSequence netLabel, netF5Label;

  private GameProgramResponse.StarterBetting bettingStats;

  private Map<String, Object> seasonStats;
  private Map<String, Object> seasonStatsLeft;
  private Map<String, Object> seasonStatsRight;

  private Map<String, Object> projStats;
  private Map<String, Object> projStatsLeft;
  private Map<String, Object> projStatsRight;

  private Map<String, Object> projGameStats;

  /**
   * Index 0 to 3 of the stat set shown in the circles; it persists across tab switches, so moving
   * from season to game keeps the same set.
   */
  private int statToggle;
  /**
   * Tab last drawn, kept so statToggled can redraw that same tab with the new set.
   */
  private int currentTab;

  private Player player;

  public PitcherView(Context context) {
    super(context);
  }

  public PitcherView(Context context, AttributeSet attrs) {
    super(context, attrs);
  }

  public PitcherView(Context context, AttributeSet attrs, int defStyle) {
    super(context, attrs, defStyle);
  }

  @Override
  protected void onFinishInflate() {
    super.onFinishInflate();

    photoView = (ImageView) findViewById(R.id.photo);

    firstNameView = (TextView) findViewById(R.id.first_name);
    lastNameView = (TextView) findViewById(R.id.last_name);

    statsLineView = (TextView) findViewById(R.id.stats_line);

    circleLT = (TipsheetCircleStatView) findViewById(R.id.circleLT);
    circleRT = (TipsheetCircleStatView) findViewById(R.id.circleRT);
    circleLB = (TipsheetCircleStatView) findViewById(R.id.circleLB);
    circleRB = (TipsheetCircleStatView) findViewById(R.id.circleRB);

    boxLT = (TipsheetStatView) findViewById(R.id.boxLT);
    boxRT = (TipsheetStatView) findViewById(R.id.boxRT);
    boxLB = (TipsheetStatView) findViewById(R.id.boxLB);
    boxRB = (TipsheetStatView) findViewById(R.id.boxRB);

    netLabel = new SpannableStringBuilder("ML NET ").append("★");
    netF5Label = new SpannableStringBuilder("F5 NET ").append("★");

    // Only the identity views open the player screen; the stat circles receive their listener in
    // update instead.
    photoView.setOnClickListener(this);
    firstNameView.setOnClickListener(this);
    lastNameView.setOnClickListener(this);
    statsLineView.setOnClickListener(this);
  }

  public void update(GameProgramResponse gameProgram, boolean home, int currentTab, OnClickListener clickListener) {
    // Circle taps go to the caller's listener, which in PitcherLayout toggles both pitchers
    // together, rather than to this view.
    circleLT.setOnClickListener(clickListener);
    circleRT.setOnClickListener(clickListener);
    circleLB.setOnClickListener(clickListener);
    circleRB.setOnClickListener(clickListener);

    // home selects the home starter, its betting stats and its half of every stat query; the same
    // flag goes to each getter below.
    player = home ? gameProgram.getHomeStarter() : gameProgram.getAwayStarter();
    bettingStats = home ? gameProgram.getHomeStarterBetting() : gameProgram.getAwayStarterBetting();

    // The first argument is empty in all three calls; the second is empty for overall and L or R
    // for the per-hand splits read by the fourth stat set.
    seasonStats = gameProgram.getStarterSeasonStats("", "", home);
    seasonStatsLeft = gameProgram.getStarterSeasonStats("", "L", home);
    seasonStatsRight = gameProgram.getStarterSeasonStats("", "R", home);

    projStats = gameProgram.getPitcherProjectionsForHand("", home);
    projStatsLeft = gameProgram.getPitcherProjectionsForHand("L", home);
    projStatsRight = gameProgram.getPitcherProjectionsForHand("R", home);

    // Game projections are looked up by the starter's id rather than by the home flag.
    projGameStats = gameProgram.getPitcherGameProjections(player.getId());

    Picasso.get()
        .load(player.getPicture())
        .placeholder(R.drawable.default_player)
        .into(photoView);

    firstNameView.setText(player.getFirstName());
    lastNameView.setText(player.getLastName());

    // A missing season map or ERA value shows as -.-- instead of a number.
    Double era = seasonStats == null ? null : AnyExtensionKt.toDoubleNullable(seasonStats.get(""+("era")));

    String eraStr = era == null ? "-.--" : Utils.formatDec2.format(era);
    String recordStr = bettingStats.getRecord() != null ? bettingStats.getRecord() : "";

    // For example, if getThrowingArmDisplay returns R, with a 10-5 record and a 3.21 ERA, the line
    // reads RHP, 10-5, 3.21 ERA. Only RHP is in the medium typeface, since the span covers the
    // first handLength characters.
    String pitchingHand = player.getThrowingArmDisplay() + "HP";
    SpannableStringBuilder bio = new SpannableStringBuilder(pitchingHand).append(", ").append(recordStr).append(", ").append(eraStr).append(" ERA");
    int handLength = pitchingHand.length();
    bio.setSpan(new TypefaceSpan("sans-serif-medium"), 0, handLength, Spanned.SPAN_INCLUSIVE_INCLUSIVE);

    statsLineView.setText(bio);

    // Draws with the tab handed in by the layout; switchStats also records it in currentTab.
    switchStats(currentTab);
  }

  @Override
  public void onClick(View v) {
    // player stays null until the first update, so taps before data arrives do nothing.
    if (player != null) {
      PlayerActivity.open(player.getId(), 1, getContext());
    }
  }

  public void statsToggled() {
    // Cycles 0, 1, 2, 3, then back to 0, and redraws the current tab so the circles change at
    // once.
    statToggle++;
    if (statToggle > 3) {
      statToggle = 0;
    }

    switchStats(currentTab);
  }

  /**
   * Any id other than the projection and game tabs goes to the season renderer; currentTab is
   * stored even when the renderer returned early.
   */
  public void switchStats(int index) {
    if (index == PitcherLayout.TAB_PROJECTIONS) {
      updateProjectedStats();
    } else if (index == PitcherLayout.TAB_GAME) {
      updateProjectedGameStats();
    } else {
      updateSeasonStats();
    }

    currentTab = index;
  }

  private void updateProjectedStats() {
    // Returns with the views untouched when no projection is loaded, as on the initial season-tab
    // call before update.
    if (projStats == null) {
      return;
    }

    // k9 and bb9 hold the k_rate and bb_rate values; the K/9 and BB/9 circles show k27 and bb27
    // derived from them below.
    Float k9 = AnyExtensionKt.toFloatNullable(projStats.get(""+("k_rate")));
    Float bb9 = AnyExtensionKt.toFloatNullable(projStats.get(""+("bb_rate")));
    Float obp = AnyExtensionKt.toFloatNullable(projStats.get(""+("obp")));
    Float ops = AnyExtensionKt.toFloatNullable(projStats.get(""+("ops")));
    Float gb9 = AnyExtensionKt.toFloatNullable(projStats.get(""+("gb_rate")));
    Float babip = AnyExtensionKt.toFloatNullable(projStats.get(""+("babip")));

    // WHIP and per-nine rates estimated from OBP, treating the rest as outs
    Float baRate = null;
    if (obp != null) {
      baRate = 1 - obp;
    }

    // Example: obp 0.300 leaves outs 0.700, so whip = 0.300 / (0.700 / 3) ≈ 1.286; with k9 0.20,
    // k27 = 0.20 / (0.700 / 27) ≈ 7.71.
    Float whip = null, k27 = null, bb27 = null;
    if (baRate != null) {
      float outs = baRate;
      whip = obp / (outs / 3f);
      k27 = k9 == null ? null : k9 / (outs / 27f);
      bb27 = bb9 == null ? null : bb9 / (outs / 27f);
    }

    Float wOBA = AnyExtensionKt.toFloatNullable(projStats.get(""+("w_oba")));
    Float wRAA = AnyExtensionKt.toFloatNullable(projStats.get(""+("w_raa")));
    Float conf = AnyExtensionKt.toFloatNullable(projStats.get(""+("confidence")));

    Float fip = AnyExtensionKt.toFloatNullable(projStats.get(""+("fip")));
    // Missing batted-ball rates count as 0 here, unlike the nullable reads above.
    float ld = AnyExtensionKt.toFloat(projStats.get(""+("ld_rate")), 0);
    float fb = AnyExtensionKt.toFloat(projStats.get(""+("fb_rate")), 0);
    float hr = AnyExtensionKt.toFloat(projStats.get(""+("hr_rate")), 0);
    Float paPerHr = null;
    // Example: k9 0.20 and bb9 0.08 give f = 0.72; with ld 0.20, fb 0.35 and hr 0.10 the product
    // is 0.0396, so paPerHr ≈ 25.3.
    if (k9 != null && bb9 != null) {
      double f = 1.0 - k9 - bb9;
      paPerHr = (float) (1.0 / (f * (ld + fb) * hr));
    }

    Float woba_vL = projStatsLeft == null ? null : AnyExtensionKt.toFloatNullable(projStatsLeft.get(""+("w_oba")));
    Float woba_vR = projStatsRight == null ? null : AnyExtensionKt.toFloatNullable(projStatsRight.get(""+("w_oba")));
    Float fip_vL = projStatsLeft == null ? null : AnyExtensionKt.toFloatNullable(projStatsLeft.get(""+("fip")));
    Float fip_vR = projStatsRight == null ? null : AnyExtensionKt.toFloatNullable(projStatsRight.get(""+("fip")));

    // Each stat passes the same pair of numeric constants in all three renderers, and only the
    // top-left circle gets true as its last argument. The fourth argument is true in the
    // projection and game tabs and false in the season tab.
    if (statToggle == 0) {
      circleLT.updateStats("K/9", k27, Utils.formatDec, true, 7.442f, 1.45f, true);
      circleRT.updateStats("BB/9", bb27, Utils.formatDec, true, 2.59f, 0.8312f, false);
      circleLB.updateStats("WHIP", whip, Utils.formatDec3, true, 1.2445f, 0.1653f, false);
      circleRB.updateStats("wOBA", wOBA, Utils.formatDec3, true, 0.316f, 0.0288f, false);
    } else if (statToggle == 1) {
      circleLT.updateStats("K%", k9, Utils.formatPercent, true, 0.1860f, 0.0424f, true);
      circleRT.updateStats("BB%", bb9, Utils.formatPercent, true, 0.0699f, 0.0196f, false);
      circleLB.updateStats("OBP", obp, Utils.formatDec3, true, 0.3140f, 0.0270f, false);
      circleRB.updateStats("OPS", ops, Utils.formatDec3, true, 0.6930f, 0.0731f, false);
    } else if (statToggle == 2) {
      circleLT.updateStats("GB%", gb9, Utils.formatPercentInt, true, 0.4657f, 0.0648f, true);
      circleRT.updateStats("BABIP", babip, Utils.formatDec3, true, 0.2923154f, 0.02521806f, false);
      // PA/HR is the one stat drawn through updateStatsInverse, in every renderer.
      circleLB.updateStatsInverse("PA/HR", paPerHr, Utils.formatDec, true, 0.02365498f, 0.00813f, false);
      circleRB.updateStats("FIP", fip, Utils.formatDec2, true, 3.762f, 0.7068f, false);
    } else {
      circleLT.updateStats("wOBA vL", woba_vL, Utils.formatDec3, true, 0.316f, 0.0288f, false);
      circleRT.updateStats("wOBA vR", woba_vR, Utils.formatDec3, true, 0.316f, 0.0288f, false);
      circleLB.updateStats("FIP vL", fip_vL, Utils.formatDec2, true, 3.762f, 0.7068f, false);
      circleRB.updateStats("FIP vR", fip_vR, Utils.formatDec2, true, 3.762f, 0.7068f, false);
    }

    // The boxes are refilled on every toggle, though their content does not depend on statToggle.
    boxLT.updateText("CONF", Utils.formatPercentInt.format(conf), true);
    boxRT.updateText("wRAA9", Utils.formatDec2PM.format(wRAA), true);

    // INVISIBLE rather than GONE keeps the lower boxes' space, so nothing shifts when the season
    // tab makes them VISIBLE again.
    boxLB.setVisibility(View.INVISIBLE);
    boxRB.setVisibility(View.INVISIBLE);
  }

  private void updateProjectedGameStats() {
    // Same early return as the projection renderer, here when there is no game projection for this
    // starter's id.
    if (projGameStats == null) {
      return;
    }

    Float k = AnyExtensionKt.toFloatNullable(projGameStats.get(""+("k")));
    Float bb = AnyExtensionKt.toFloatNullable(projGameStats.get(""+("bb")));
    Float ip = AnyExtensionKt.toFloatNullable(projGameStats.get(""+("ip")));
    Float obp = AnyExtensionKt.toFloatNullable(projGameStats.get(""+("obp")));
    Float ops = AnyExtensionKt.toFloatNullable(projGameStats.get(""+("ops")));

    Float baRate = null;
    if (obp != null) {
      baRate = 1 - obp;
    }

    Float whip = null;
    if (baRate != null) {
      float outs = baRate;
      whip = obp / (outs / 3f);
    }

    Float bb9 = null, k9 = null;
    // Per-nine values come from counts over innings here; for example, k 6 over ip 5.5 gives 6 /
    // (5.5 / 9) ≈ 9.82, and zero or missing innings leave both null.
    if (ip != null && ip > 0) {
      k9 = k == null ? null : k / (ip / 9f);
      bb9 = bb == null ? null : bb / (ip / 9f);
    }

    Float wOBA = AnyExtensionKt.toFloatNullable(projGameStats.get(""+("w_oba")));
    Float wRAA = AnyExtensionKt.toFloatNullable(projGameStats.get(""+("w_raa")));
    Float pConf = AnyExtensionKt.toFloatNullable(projGameStats.get(""+("p_conf")));
    Float bConf = AnyExtensionKt.toFloatNullable(projGameStats.get(""+("b_conf")));
    // Plain mean of the two confidences, e.g. 0.6 and 0.8 give 0.7; null if either is missing.
    Float conf = pConf == null || bConf == null ? null : (pConf + bConf) / 2f;

    Float gb9 = AnyExtensionKt.toFloatNullable(projGameStats.get(""+("gb_rate")));
    Float babip = AnyExtensionKt.toFloatNullable(projGameStats.get(""+("babip")));
    Float hr = AnyExtensionKt.toFloatNullable(projGameStats.get(""+("hr")));
    Float fip = AnyExtensionKt.toFloatNullable(projGameStats.get(""+("fip")));

    Float pa = AnyExtensionKt.toFloatNullable(projGameStats.get(""+("pa")));
    // Rates per plate appearance, guarded against a missing or zero pa: with pa 25, k 6 and hr 1,
    // k_rate = 0.24 and paPerHr = 25.
    Float k_rate = pa == null || pa == 0 || k == null ? null : k / pa;
    Float bb_rate = pa == null || pa == 0 || bb == null ? null : bb / pa;
    Float paPerHr = pa == null || pa == 0 || hr == null ? null : 1 / (hr / pa);

    Float woba_vL = null;
    Float woba_vR = null;
    Float fip_vL = null;
    Float fip_vR = null;

    if (statToggle == 0) {
      // Unlike the other two renderers, this first set puts WHIP at top right and BB/9 at bottom
      // left.
      circleLT.updateStats("K/9", k9, Utils.formatDec, true, 7.442f, 1.45f, true);
      circleRT.updateStats("WHIP", whip, Utils.formatDec3, true, 1.2445f, 0.1653f, false);
      circleLB.updateStats("BB/9", bb9, Utils.formatDec, true, 2.59f, 0.8312f, false);
      // The fourth circle shows wOBA, as in the first set of the other tabs.
      circleRB.updateStats("wOBA", wOBA, Utils.formatDec3, true, 0.3160f, 0.0288f, false);
    } else if (statToggle == 1) {
      circleLT.updateStats("K%", k_rate, Utils.formatPercent, true, 0.1860f, 0.0424f, true);
      circleRT.updateStats("BB%", bb_rate, Utils.formatPercent, true, 0.0699f, 0.0196f, false);
      circleLB.updateStats("OBP", obp, Utils.formatDec3, true, 0.3140f, 0.0270f, false);
      circleRB.updateStats("OPS", ops, Utils.formatDec3, true, 0.6930f, 0.0731f, false);
    } else if (statToggle == 2) {
      circleLT.updateStats("GB%", gb9, Utils.formatPercentInt, true, 0.4657f, 0.0648f, true);
      circleRT.updateStats("BABIP", babip, Utils.formatDec3, true, 0.2923154f, 0.02521806f, false);
      circleLB.updateStatsInverse("PA/HR", paPerHr, Utils.formatDec, true, 0.02365498f, 0.00813f, false);
      circleRB.updateStats("FIP", fip, Utils.formatDec2, true, 3.762f, 0.7068f, false);
    } else {
      circleLT.updateStats("wOBA vL", woba_vL, Utils.formatDec3, true, 0.316f, 0.0288f, false);
      circleRT.updateStats("wOBA vR", woba_vR, Utils.formatDec3, true, 0.316f, 0.0288f, false);
      circleLB.updateStats("FIP vL", fip_vL, Utils.formatDec2, true, 3.762f, 0.7068f, false);
      circleRB.updateStats("FIP vR", fip_vR, Utils.formatDec2, true, 3.762f, 0.7068f, false);
    }

    boxLT.updateText("CONF", Utils.formatPercentInt.format(conf), true);
    boxRT.updateText("wRAA9", Utils.formatDec2PM.format(wRAA), true);

    boxLB.setVisibility(View.INVISIBLE);
    boxRB.setVisibility(View.INVISIBLE);
  }

  private void updateSeasonStats() {
    // Season values come straight from the map except K/9 and PA/HR, which are derived only in the
    // stat sets that show them.
    if (seasonStats == null) {
      return;
    }

    Float k = AnyExtensionKt.toFloatNullable(seasonStats.get(""+("k")));
    Float bb = AnyExtensionKt.toFloatNullable(seasonStats.get(""+("bb")));
    Float ip = AnyExtensionKt.toFloatNullable(seasonStats.get(""+("ip")));

    Float pa = AnyExtensionKt.toFloatNullable(seasonStats.get(""+("pa")));
    Float hr = AnyExtensionKt.toFloatNullable(seasonStats.get(""+("hr")));
    Float whip = AnyExtensionKt.toFloatNullable(seasonStats.get(""+("whip")));

    Float wOBA = AnyExtensionKt.toFloatNullable(seasonStats.get(""+("w_oba")));
    Float k_rate = AnyExtensionKt.toFloatNullable(seasonStats.get(""+("k_rate")));
    Float bb_rate = AnyExtensionKt.toFloatNullable(seasonStats.get(""+("bb_rate")));
    Float obp = AnyExtensionKt.toFloatNullable(seasonStats.get(""+("obp")));
    Float gb_rate = AnyExtensionKt.toFloatNullable(seasonStats.get(""+("gb_rate")));
    Float babip = AnyExtensionKt.toFloatNullable(seasonStats.get(""+("babip")));
    Float ops = AnyExtensionKt.toFloatNullable(seasonStats.get(""+("ops")));
    Float fip = AnyExtensionKt.toFloatNullable(seasonStats.get(""+("fip")));

    Float woba_vL = seasonStatsLeft == null ? null : AnyExtensionKt.toFloatNullable(seasonStatsLeft.get(""+("w_oba")));
    Float woba_vR = seasonStatsRight == null ? null : AnyExtensionKt.toFloatNullable(seasonStatsRight.get(""+("w_oba")));
    Float fip_vL = seasonStatsLeft == null ? null : AnyExtensionKt.toFloatNullable(seasonStatsLeft.get(""+("fip")));
    Float fip_vR = seasonStatsRight == null ? null : AnyExtensionKt.toFloatNullable(seasonStatsRight.get(""+("fip")));

    if (statToggle == 0) {
      Float k9 = null, bb9 = null;
      if (ip != null && ip > 0) {
        // Example: 50 strikeouts in 60 innings give (50 / 60) * 9 = 7.5.
        k9 = k == null ? null : (k / ip) * 9;
        bb9 = bb == null ? null : (bb / ip) * 9;
      }

      circleLT.updateStats("K/9", k9, Utils.formatDec, false, 7.442f, 1.45f, true);
      circleRT.updateStats("BB/9", bb9, Utils.formatDec, false, 2.59f, 0.8312f, false);
      circleLB.updateStats("WHIP", whip, Utils.formatDec3, false, 1.2445f, 0.1653f, false);
      circleRB.updateStats("wOBA", wOBA, Utils.formatDec3, false, 0.3160f, 0.0288f, false);
    } else if (statToggle == 1) {
      circleLT.updateStats("K%", k_rate, Utils.formatPercent, false, 0.1860f, 0.0424f, true);
      circleRT.updateStats("BB%", bb_rate, Utils.formatPercent, false, 0.0699f, 0.0196f, false);
      circleLB.updateStats("OBP", obp, Utils.formatDec3, false, 0.3140f, 0.0270f, false);
      circleRB.updateStats("OPS", ops, Utils.formatDec3, false, 0.6930f, 0.0731f, false);
    } else if (statToggle == 2) {
      Float paPerHr = null;
      if (hr != null && pa != null && pa != 0) {
        // Example: 5 home runs in 200 plate appearances give 1 / (5 / 200) = 40.
        paPerHr = 1 / (hr / pa);
      }

      circleLT.updateStats("GB%", gb_rate, Utils.formatPercentInt, false, 0.4657f, 0.0648f, true);
      circleRT.updateStats("BABIP", babip, Utils.formatDec3, false, 0.2923154f, 0.02521806f, false);
      circleLB.updateStatsInverse("PA/HR", paPerHr, Utils.formatDec, false, 0.02365498f, 0.00813f, false);
      circleRB.updateStats("FIP", fip, Utils.formatDec2, false, 3.762f, 0.7068f, false);
    } else {
      circleLT.updateStats("wOBA vL", woba_vL, Utils.formatDec3, false, 0.316f, 0.0288f, false);
      circleRT.updateStats("wOBA vR", woba_vR, Utils.formatDec3, false, 0.316f, 0.0288f, false);
      circleLB.updateStats("FIP vL", fip_vL, Utils.formatDec2, false, 3.762f, 0.7068f, false);
      circleRB.updateStats("FIP vR", fip_vR, Utils.formatDec2, false, 3.762f, 0.7068f, false);
    }

    // Season is the only tab that fills all four boxes, from the betting stats picked in update,
    // and the only one that shows the lower pair.
    boxLT.updateText("MONEYLINE", bettingStats.getRecord(), false);
    boxRT.updateText(netLabel, bettingStats.getNetDisplay(), false);
    boxLB.updateText("F5 ML", bettingStats.getF5Record(), false);
    boxRB.updateText(netF5Label, bettingStats.getF5NetDisplay(), false);

    boxLB.setVisibility(View.VISIBLE);
    boxRB.setVisibility(View.VISIBLE);
  }
}
