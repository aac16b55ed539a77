/*
 * Fills a player profile header from a Player and a Team. Child views are looked up once in
 * onFinishInflate, so call update only after the view has been inflated from layout. update writes
 * the team name with the league's light icon, the position, height, weight, picture and age. It
 * then fills one extra label and value pair: throws and bats for MLB leagues, otherwise school,
 * then birthplace, and if neither exists it hides the pair.
 */
package com.renvanix.ui.player;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.renvanix.R;
import com.renvanix.model.Player;
import com.renvanix.model.Team;
import com.renvanix.util.Measure;
import com.squareup.picasso.Picasso;

public class PlayerHeaderView extends FrameLayout {

    private TextView teamView;
    private TextView positionView;
    private TextView heightView;
    private TextView weightView;
    private TextView ageView;
    private TextView ageLabelView;
    private TextView altStatValue;
    private TextView altStatLabel;
    private ImageView pictureView;

    public PlayerHeaderView(Context context) {
        super(context);
    }

    public PlayerHeaderView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PlayerHeaderView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        teamView = findViewById(R.id.team);
        positionView = findViewById(R.id.position);
        ageView = findViewById(R.id.age);
        ageLabelView = findViewById(R.id.age_label);
        altStatValue = findViewById(R.id.stat_value);
        weightView = findViewById(R.id.weight);
        heightView = findViewById(R.id.height);
        altStatLabel = findViewById(R.id.stat_label);
        pictureView = (ImageView) findViewById(R.id.picture);
    }

    /**
     * Uses the player's own team. Call the two-argument form to show the player under a different
     * team.
     */
    public void update(final Player player) {
        update(player, player.getTeam());
    }

    public void update(final Player player, final Team team) {
        teamView.setText(team.getName());
        final BitmapDrawable logo = team.getLeague() != null ? (BitmapDrawable) team.getLeague().getIconLight() : null;
        if (logo != null) {
            // setCompoundDrawables draws nothing from a drawable without bounds, so the logo gets
            // a 20dp square here. When the team has no league, null goes through and clears any
            // earlier icon.
            logo.setBounds(0, 0, Measure.densityInt(20), Measure.densityInt(20));
        }
        teamView.setCompoundDrawables(logo, null, null, null);
        positionView.setText(player.getPosition());
        heightView.setText(player.getHeightDisplay());
        weightView.setText(player.getWeightDisplay());
        // The same default picture serves as the placeholder while loading and as the fallback
        // when the load fails.
        Picasso.get().load(player.getPicture()).placeholder(R.drawable.default_player).error(R.drawable.default_player).into(pictureView);
        // When experience exists, the label and the value each become two parts joined by " / ".
        // Otherwise only the value is set.
        if (player.getExperience() != null) {
            ageLabelView.setText(getContext().getString(R.string.age_lbl) + " / " + getContext().getString(R.string.experience_lbl));
            ageView.setText(player.getAgeDisplay() + " / " + player.getExperienceDisplay());
        } else {
            ageView.setText(player.getAgeDisplay());
        }

        if (team.getLeague() != null && team.getLeague().isMLB()) {
            String label;
            // Pitchers get a throws-first label and all other players get bats-first. The value
            // always comes from getThrowsAndBats(true).
            if (player.isPitcher()) {
                label = getContext().getString(R.string.throws_lbl) + " / " + getContext().getString(R.string.bats_lbl);
            } else {
                label = getContext().getString(R.string.bats_lbl) + " / " + getContext().getString(R.string.throws_lbl);
            }
            altStatLabel.setText(label);
            altStatValue.setText(player.getThrowsAndBats(true));
        } else {
            if (player.getSchool() != null) {
                altStatLabel.setText(R.string.school_lbl);
                altStatValue.setText(player.getSchool());
            } else if (player.getBirthPlace() != null) {
                altStatLabel.setText(R.string.birthplace_lbl);
                altStatValue.setText(player.getBirthPlace());
            } else {
                // Both views are hidden when the player has neither a school nor a birthplace.
                altStatValue.setVisibility(View.GONE);
                altStatLabel.setVisibility(View.GONE);
            }
        }
    }

}
