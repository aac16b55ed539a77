/*
 * Renders the header of one half-inning in a baseball play-by-play list. For a completed half it
 * shows only the inning label at normal line spacing. Otherwise it builds a multi-line styled
 * string: the inning label and a lower-cased in-progress tag, then an optional current pitcher
 * line and an optional batter line. Each name is colored and each following stat line is shrunk to
 * 90%.
 */
package com.renvanix.ui.game.pbp;

import android.content.Context;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.text.style.RelativeSizeSpan;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

import com.renvanix.R;
import com.renvanix.model.PBPBaseball;
import com.renvanix.model.PBPBaseballSection;

public class PBPBaseballHeaderView extends AppCompatTextView {
    public PBPBaseballHeaderView(Context context) {
        super(context);
    }

    public PBPBaseballHeaderView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PBPBaseballHeaderView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public void onFinishInflate() {
        super.onFinishInflate();
    }

    public void setData(PBPBaseballSection section) {
        // Line spacing is set in both branches, so a view filled first for one kind of section
        // does not keep the other branch's spacing.
        if (!section.isHalfComplete) {
            SpannableStringBuilder sb = new SpannableStringBuilder();
            sb.append(section.inningNbr).append("  " + getContext().getString(R.string.inprogress_lbl).toLowerCase());
            // The span starts one character past the inning label, on the second of the two
            // spaces; for "Top 5" (length 5) it starts at index 6 and shrinks the tag.
            sb.setSpan(new RelativeSizeSpan(0.9f), section.inningNbr.length()+1, sb.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);

            // start marks where the next colored block begins and is moved past each stat line, so
            // color spans never cover the shrunken stats.
            int start = sb.length();
            if (section.pitcher != null) {
                PBPBaseball.Player player = section.pitcher;

                sb.append("\n  P ").append(player.getName());
                sb.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.pbp_item_text)),
                        start, sb.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);

                int start2 = sb.length();
                // Total pitches is balls plus strikes, e.g. 12 strikes and 8 balls gives "  20P
                // (12S,8B)".
                sb.append("  " + (player.ballCount + player.strikeCount) + "P (" +
                        player.strikeCount + "S," + player.ballCount + "B)");
                sb.setSpan(new RelativeSizeSpan(0.9f), start2, sb.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);

                start = sb.length();
            }

            // The batter comes from the second-to-last at-bat, so at least two at-bats are needed;
            // with fewer, or with no batter details, the AB line is left out.
            if (section.atBats != null && section.atBats.size() > 1 && section.atBats.get(section.atBats.size()-2).batterDetails != null) {
                PBPBaseball.Player player = section.atBats.get(section.atBats.size()-2).batterDetails.batter;
                if (player != null) {
                    sb.append("\n  AB ").append(player.getName());
                    sb.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.pbp_item_text)),
                            start, sb.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);

                    start = sb.length();
                    sb.append("  " + player.hits + "-for-" + player.atBats);
                    sb.setSpan(new RelativeSizeSpan(0.9f), start, sb.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
                }
            }

            setLineSpacing(0, 1.2f);
            setText(sb);
        } else {
            setLineSpacing(0, 1.0f);
            setText(section.inningNbr);
        }
    }
}
