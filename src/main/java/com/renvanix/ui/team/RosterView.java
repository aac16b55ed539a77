/*
 * Shows a player's name and number in a FrameLayout row. onFinishInflate finds the two text views
 * that update then fills from a Player, so update needs an inflated view.
 */
package com.renvanix.ui.team;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.renvanix.R;
import com.renvanix.model.Player;

public class RosterView extends FrameLayout {

    /**
     * Set in onFinishInflate; they stay null on a view whose layout lacks these ids.
     */
    TextView nameView, numberView;

    public RosterView(Context context) {
        super(context);
    }

    public RosterView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public RosterView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }


    //--------------------------------------------------------------------------------------------------
    // Initialization
    //--------------------------------------------------------------------------------------------------

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        nameView = (TextView) findViewById(R.id.name);
        numberView = (TextView) findViewById(R.id.number);
    }

    public void update(Player player) {
        nameView.setText(player.getName());
        numberView.setText(player.getPlayerNumber());
    }
}
