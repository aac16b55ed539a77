/*
 * Renders one basketball play-by-play event as two columns: a period column with a team short name
 * above the game clock, and a play column with the event description. setEvent picks the away team
 * when its id equals the event's attributed team id; any other id falls back to the home team.
 * Scoring plays get a distinct background color.
 */
package com.renvanix.ui.game.pbp;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.renvanix.R;
import com.renvanix.model.Game;
import com.renvanix.model.PBPBasketball;
import com.renvanix.model.Team;

public class PBPBasketballView extends FrameLayout {
    TextView periodView;
    TextView playView;

    public PBPBasketballView(Context context) {
        super(context);
    }

    public PBPBasketballView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PBPBasketballView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public void onFinishInflate() {
        super.onFinishInflate();
        periodView = (TextView) findViewById(R.id.period);
        playView = (TextView) findViewById(R.id.play);
    }

    public void setEvent(PBPBasketball.Event event, Game game) {
        Team team = game.getAwayTeam().getId() == event.attributedTeamId ? game.getAwayTeam() : game.getHomeTeam();
        String period = team.getShortName() + "\n" + event.clock;
        periodView.setText(period);
        playView.setText(event.desc);
        // A background is set in both branches, so the view never keeps the scoring color from an
        // earlier event.
        if (event.isScoringPlay) {
            setBackgroundResource(R.color.pbp_basketball_score_background);
        } else {
            setBackgroundResource(R.color.white);
        }
    }
}
