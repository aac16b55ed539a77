/*
 * Hosts the home and away starting-pitcher views under one tab strip and one caption. It sends
 * every tab change and stat tap to both views so they stay in step. update hands each loaded game
 * to both views with the tab last chosen.
 */
package com.renvanix.ui.tipsheet;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.renvanix.R;
import com.renvanix.api.legacy.responses.GameProgramResponse;

public class PitcherLayout extends RelativeLayout implements TipsheetTabs.TabClickListener, View.OnClickListener {

  private TextView startingPitcherLabel;
  private TipsheetTabs startingPitcherTabs;

  private PitcherView homePitcherView;
  private PitcherView awayPitcherView;

  /**
   * Tab ids sent through TipsheetTabs and compared in PitcherView.switchStats; any other id falls
   * back to season stats there and leaves the caption unchanged here.
   */
  public static final int TAB_SEASON = 1, TAB_PROJECTIONS = 2, TAB_GAME = 3;

  private static final String TITLE_SEASON = "Season to date numbers", TITLE_PROJ = "Est. true skills (park " +
      "neutral vs. league avg)", TITLE_GAME = "Projected stats for this matchup";
  private static final String TITLE_EXTRA = "(Tap on a stat to see more numbers)";

  private int currentTab;

  public PitcherLayout(Context context) {
    super(context);
  }

  public PitcherLayout(Context context, AttributeSet attrs) {
    super(context, attrs);
  }

  public PitcherLayout(Context context, AttributeSet attrs, int defStyle) {
    super(context, attrs, defStyle);
  }

  @Override
  protected void onFinishInflate() {
    super.onFinishInflate();

    startingPitcherLabel = (TextView) findViewById(R.id.starting_pitchers_label);
    startingPitcherTabs = (TipsheetTabs) findViewById(R.id.starting_pitchers_tabs);

    homePitcherView = (PitcherView) findViewById(R.id.home_pitcher);
    awayPitcherView = (PitcherView) findViewById(R.id.away_pitcher);

    startingPitcherTabs.initialize(this);
    startingPitcherTabs.updateTabs("SEASON", TAB_SEASON, "PROJ", TAB_PROJECTIONS, "GAME", TAB_GAME);

    // At inflation no game is loaded yet, so the pitcher views return early on their null stat
    // maps and only the caption is set.
    int tab = TAB_SEASON;
    tabClicked(tab);
  }

  public void update(GameProgramResponse gameProgram) {
    // Both starters are required because PitcherView.update reads the starter's id, name and
    // picture without a null check.
    if (gameProgram == null || gameProgram.getAwayStarter() == null || gameProgram.getHomeStarter() == null) {
      return;
    }

    awayPitcherView.update(gameProgram, false, currentTab, this);
    homePitcherView.update(gameProgram, true, currentTab, this);
  }

  /**
   * Registered as the click listener of every stat circle in both pitcher views, so one tap moves
   * both to the same next stat set.
   */
  @Override
  public void onClick(View view) {
    awayPitcherView.statsToggled();
    homePitcherView.statsToggled();
  }

  @Override
  public void tabClicked(Integer index) {
    awayPitcherView.switchStats(index);
    homePitcherView.switchStats(index);
    if (TAB_GAME == index) {
      startingPitcherLabel.setText(TITLE_GAME + "\n" + TITLE_EXTRA);
    } else if (TAB_PROJECTIONS == index) {
      startingPitcherLabel.setText(TITLE_PROJ + "\n" + TITLE_EXTRA);
    } else if (TAB_SEASON == index) {
      startingPitcherLabel.setText(TITLE_SEASON + "\n" + TITLE_EXTRA);
    }

    currentTab = index;
  }
}
