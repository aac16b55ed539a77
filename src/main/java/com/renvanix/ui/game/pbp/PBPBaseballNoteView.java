/*
 * Shows one play-by-play note as a single text: a pitcher label followed by the player's name when
 * the note has a player, otherwise the play's description.
 */
package com.renvanix.ui.game.pbp;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

import com.renvanix.R;

public class PBPBaseballNoteView extends AppCompatTextView {
    public PBPBaseballNoteView(Context context) {
        super(context);
    }

    public PBPBaseballNoteView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PBPBaseballNoteView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
    }

    public void setData(GameBaseballPlaysFragment.Note note) {
        // The player check comes first, so it wins when both are set; if neither is set, the
        // previous text stays unchanged.
        if (note.getPlayer() != null) {
            setText(getContext().getString(R.string.pitchers_lbl) + ": " + note.getPlayer().name);
        } else if (note.getPlay() != null) {
            setText(note.getPlay().description);
        }
    }

}
