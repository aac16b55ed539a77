/*
 * Renders one pitch row in a baseball play-by-play list as three text columns, which are looked up
 * after inflation. The left column shows the pitch number, the right column the ball-strike count,
 * and the middle column a bold description above a secondary-colored speed and pitch type. init
 * precomputes colors and density-scaled sizes from resources. onDraw uses those values to paint a
 * thick colored bar down the left edge.
 */
package com.renvanix.ui.game.pbp;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.util.AttributeSet;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.renvanix.R;
import com.renvanix.model.PBPBaseballSection;
import com.renvanix.util.Utils;

public class PBPBaseballPitchView extends FrameLayout {
    TextView leftColumn;
    TextView middleColumn;
    TextView rightColumn;

    Paint paint;
    float borderWidth = 1.0f;
    float highlightStrokeWidth;
    int topBorderColor;
    int bottomBorderColor;
    float leftBorderWidth;
    int leftBorderColor;
    int secondaryDescriptionColor;
    int rightMargin2Cols;
    int rightMargin3Cols;

    public PBPBaseballPitchView(Context context) {
        super(context);
        init();
    }

    public PBPBaseballPitchView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public PBPBaseballPitchView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        paint = new Paint();
        paint.setStrokeWidth(borderWidth);

        highlightStrokeWidth = 2 * getResources().getDisplayMetrics().density;

        topBorderColor = getResources().getColor(R.color.pbp_item_border_top);
        bottomBorderColor = getResources().getColor(R.color.pbp_item_border);

        rightMargin2Cols = (int) (12 * getResources().getDisplayMetrics().density);
        rightMargin3Cols = (int) getResources().getDimension(R.dimen.playbyplay_3col_margin);

        // The width is truncated to whole pixels before being stored as a float.
        leftBorderWidth = (int) (5 * getResources().getDisplayMetrics().density);
        leftBorderColor = getResources().getColor(R.color.pbp_pitch_border_left);

        secondaryDescriptionColor = getResources().getColor(R.color.pbp_pitch_secondary);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        leftColumn = (TextView) findViewById(R.id.left_column);
        middleColumn = (TextView) findViewById(R.id.middle_column);
        rightColumn = (TextView) findViewById(R.id.right_column);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        paint.setStrokeWidth(leftBorderWidth);
        paint.setColor(leftBorderColor);
        // x is half the stroke width because strokes are centered, so the bar spans exactly from 0
        // to leftBorderWidth.
        canvas.drawLine(leftBorderWidth/2f, 0, leftBorderWidth/2f, getHeight(), paint);
    }

    public void setPitchPlay (PBPBaseballSection.Play play) {
        leftColumn.setText("Pitch " + play.batterPitchCount);
        // Balls come first, e.g. 2 balls and 1 strike shows "2 - 1".
        rightColumn.setText(play.ballCount + " - " + play.strikeCount);

        SpannableStringBuilder sb = new SpannableStringBuilder();
        if (play.description != null) {
            sb.append(play.description).append("\n");
        }
        // start is the length of the description plus its newline; with no description it is 0,
        // and the bold span below is empty.
        int start = sb.length();
        String pitchSpeed = "";
        Float f = Utils.toFloat(play.pitchSpeed);
        // Speeds that fail to parse, or are zero or negative, are left out; e.g. 94.6 formats as
        // "95 MPH " with a trailing space before the type.
        if (f != null && !(f <= 0)) {
            pitchSpeed = String.format("%.0f MPH ", f);
        }
        if (play.pitchType != null && !play.pitchType.isEmpty()) {
            // Capitalizes just the first letter.
            pitchSpeed += play.pitchType.substring(0, 1).toUpperCase() + play.pitchType.substring(1, play.pitchType.length());
        } else {
            // Without a pitch type the line ends in "Pitch", e.g. "95 MPH Pitch" or just "Pitch".
            pitchSpeed += "Pitch";
        }
        sb.append(pitchSpeed);

        // Bold covers the description and its newline; the secondary color covers only the speed
        // and type line.
        sb.setSpan(new StyleSpan(Typeface.BOLD), 0, start, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        sb.setSpan(new ForegroundColorSpan(secondaryDescriptionColor), start, sb.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);

        middleColumn.setText(sb);
    }
}
