/*
 * A row showing a trend's text, with the logo of the team it refers to, found by matching the
 * trend's team id against the game's home and away teams. update expects views bound in
 * onFinishInflate.
 */
package com.renvanix.ui.tipsheet;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.renvanix.R;
import com.renvanix.model.Game;
import com.renvanix.model.Team;
import com.renvanix.model.TrendOld;
import com.renvanix.util.Measure;
import com.squareup.picasso.Picasso;

public class TrendView extends FrameLayout {

    ImageView iconView;
    TextView textView;

    public TrendView(Context context) {
        super(context);
    }

    public TrendView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public TrendView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    protected void onFinishInflate() {
        super.onFinishInflate();

        iconView = findViewById(R.id.icon);
        textView = findViewById(R.id.text);
    }

    public void update(TrendOld trend, Game game) {

        // A team id of zero or less, or one matching neither team, gives null; the home team is
        // checked first.
        Team team = trend.getTeamId() <= 0 ? null :
                game.getHomeTeam().getId() == trend.getTeamId() ? game.getHomeTeam() :
                game.getAwayTeam().getId() == trend.getTeamId() ? game.getAwayTeam() :
                        null;

        // With no matched team, iconView is not touched and keeps whatever image it already had.
        if (team != null) {
            // The logo is resized to a 26-unit square before it is shown.
            int size = Measure.densityInt(26);
            Picasso.get().load(team.getLogoUrl())
                    .resize(size,size)
                    .into(iconView);
        }

        textView.setText(trend.getText());
    }
}
