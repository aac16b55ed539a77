/*
 * Renders one non-pitch row in a baseball play-by-play list, either an at-bat result or a
 * standalone play, across left, middle and right text columns found after inflation. setData
 * prefers the at-bat when one exists. Each branch sets the description in the middle and a short
 * label on the left. It then switches between two columns (right hidden, small middle margin) and
 * three columns (right showing the score, wider middle margin). That switch also picks the normal
 * or the highlighted background.
 */
package com.renvanix.ui.game.pbp;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.renvanix.R;
import com.renvanix.model.Game;
import com.renvanix.model.PBPBaseballSection;
import com.renvanix.util.Measure;

public class PBPBaseballPlayView extends FrameLayout {
    TextView leftColumn;
    TextView middleColumn;
    TextView rightColumn;

    /**
     * Static fields are computed once, when the class is first initialized, and are shared by
     * every instance.
     */
    private static int rightMargin2Cols = Measure.densityInt(12);
    private static int rightMargin3Cols = Measure.densityInt(86); // TODO Read from resources

    public PBPBaseballPlayView(Context context) {
        super(context);
    }

    public PBPBaseballPlayView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PBPBaseballPlayView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        leftColumn = (TextView) findViewById(R.id.left_column);
        middleColumn = (TextView) findViewById(R.id.middle_column);
        rightColumn = (TextView) findViewById(R.id.right_column);
    }

    /**
     * With neither an at-bat nor a play, nothing is changed and the view keeps its previous
     * contents.
     */
    public void setData(GameBaseballPlaysFragment.Play play, Game game) {
        if (play.getAtBat() != null) {
            setAtBat(play.getAtBat(), game);
        } else if (play.getPlay() != null) {
            setPlay(play.getPlay(), game);
        }
    }

    private void setPlay(PBPBaseballSection.Play p, Game g) {
        middleColumn.setText(p.description);
        // Steals get a fixed label; other plays show their outcome type as given.
        if ("steal".equals(p.type)) {
            leftColumn.setText("STEAL");
        } else {
            leftColumn.setText(p.outcomeType);
        }
        // Standalone plays never show a score or a highlight.
        adjustFor2Columns(false);
    }

    private void setAtBat(PBPBaseballSection.AtBat ab, Game g) {
        middleColumn.setText(ab.description);
        // outcomeType "OUT" is tested before any outcome value, so it wins; the outs count is
        // prefixed, e.g. 2 outs gives "2 OUT".
        if ("OUT".equals(ab.outcomeType)) {
            leftColumn.setText(ab.outs + " " + ab.outcomeType);
        } else if ("double_hit".equals(ab.outcome)) {
            leftColumn.setText("DOUBLE");
        } else if ("single".equals(ab.outcome)) {
            leftColumn.setText("SINGLE");
        } else if ("triple".equals(ab.outcome)) {
            leftColumn.setText("TRIPLE");
        } else if ("error".equals(ab.outcome)) {
            leftColumn.setText("ERROR");
        } else if ("home_run".equals(ab.outcome)) {
            leftColumn.setText("HR");
        } else {
            // Unrecognized outcomes fall back to the raw outcome type.
            leftColumn.setText(ab.outcomeType);
        }

        boolean hasRuns = "RUN SCORED".equals(ab.outcomeType);
        if (hasRuns) {
            // Any label not starting with "Bot" counts as a top half, where the at-bat's score is
            // the away score and the home score comes from the section; bottom halves swap these.
            // For example, "Top 3" with score 4 and section homeScore 2 shows the away team's 4 on
            // one line and the home team's 2 below.
            boolean isTop = !ab.section.inningNbr.startsWith("Bot");
            String res =
                    g.getAwayTeam().getShortName() + " " + (isTop ? ab.score : ab.section.awayScore) + "\n" +
                            g.getHomeTeam().getShortName() + " " + (isTop ? ab.section.homeScore : ab.score);
            rightColumn.setText(res);

            adjustFor3Columns(true);
        } else {
            // hasRuns is false on this path, so the normal background is used.
            adjustFor2Columns(hasRuns);
        }
    }

    private void adjustFor3Columns(boolean hasRuns) {
        rightColumn.setVisibility(VISIBLE);
        ((MarginLayoutParams) middleColumn.getLayoutParams()).rightMargin = rightMargin3Cols;
        updateHighlighted(hasRuns);
    }

    private void adjustFor2Columns(boolean hasRuns) {
        rightColumn.setVisibility(GONE);
        ((MarginLayoutParams) middleColumn.getLayoutParams()).rightMargin = rightMargin2Cols;
        updateHighlighted(hasRuns);
    }

    private void updateHighlighted(boolean hasRuns) {
        if (hasRuns) {
            setBackgroundColor(getResources().getColor(R.color.pbp_highlight_background));
        } else {
            setBackgroundColor(getResources().getColor(R.color.pbp_item_background));
        }
    }
}
