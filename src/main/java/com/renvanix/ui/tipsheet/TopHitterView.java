/*
 * A layout showing a player's photo, loaded with Picasso, and the player's name on two uppercase
 * lines; the tipHitter map argument is not read.
 */
package com.renvanix.ui.tipsheet;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.renvanix.R;
import com.renvanix.model.Player;
import com.squareup.picasso.Picasso;

import java.util.Map;

public class TopHitterView extends RelativeLayout {

    ImageView pictureView;
    TextView nameView;

    public TopHitterView(Context context) {
        super(context);
    }

    public TopHitterView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public TopHitterView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    protected void onFinishInflate() {
        super.onFinishInflate();

        pictureView = findViewById(R.id.picture);
        nameView = findViewById(R.id.name);

    }

    public void update(Map<String, Object> tipHitter, Player player) {
        // A null player leaves the earlier name and picture in place.
        if (player != null) {

            // The first name and last name are uppercased and placed on separate lines.
            nameView.setText(player.getFirstName().toUpperCase() + "\n" + player.getLastName().toUpperCase());

            // The default player drawable shows while the photo loads.
            Picasso.get().load(
                    player.getPicture())
                    .placeholder(R.drawable.default_player)
                    .into( pictureView
                );

        }

    }

}
