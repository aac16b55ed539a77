/*
 * Shows one play-by-play row as three text columns with a colored left stripe and a bottom
 * divider. The columns are looked up in onFinishInflate, so setPlay only works once a layout
 * containing left_column, middle_column and right_column has been inflated. setPlay chooses
 * between a colored notice row for timeouts and two-point summaries and a normal row with down and
 * distance beside the summary.
 */
package com.renvanix.ui.game.pbp;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.text.Spannable;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.util.AttributeSet;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.renvanix.R;
import com.renvanix.model.Game;
import com.renvanix.model.PBPFootballPlay;

public class PBPFootballPlayViewOld extends FrameLayout {

    int leftBorderColor;
    int bottomBorderColor;
    float leftBorderWidth;
    float strokeWidth;
    float highlightStrokeWidth;

    TextView leftColumn;
    TextView middleColumn;
    TextView rightColumn;

    private Paint paint;

    public PBPFootballPlayViewOld(Context context) {
        super(context);
        init();
    }

    public PBPFootballPlayViewOld(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public PBPFootballPlayViewOld(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    private void init() {
        paint = new Paint();
        paint.setStrokeWidth(strokeWidth);
        highlightStrokeWidth = 2f * getResources().getDisplayMetrics().density;
        leftBorderColor = getResources().getColor(R.color.pbp_item_border_left);
        bottomBorderColor = getResources().getColor(R.color.pbp_item_border);
        strokeWidth = 1f;
        // The stripe is 4 dp, which is 8 px at density 2.
        leftBorderWidth = 4f * getResources().getDisplayMetrics().density;
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        leftColumn = (TextView)findViewById(R.id.left_column);
        middleColumn = (TextView)findViewById(R.id.middle_column);
        rightColumn = (TextView)findViewById(R.id.right_column);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        paint.setColor(leftBorderColor);
        canvas.drawRect(0, 0, leftBorderWidth, getHeight(), paint);

        paint.setColor(bottomBorderColor);
        // The divider sits on row getHeight() - 1, the last pixel row inside the view's bounds.
        canvas.drawLine(0, getHeight()-1, getWidth(), getHeight()-1, paint);
    }

    public void setPlay(PBPFootballPlay play, Game game) {

        String summary = play.getSummaryDisplay();

        // Summaries starting with "Timeout" or "Two" get the notice layout; the summary must be
        // non-null.
        if (summary.startsWith("Timeout") || summary.startsWith("Two")) {
            if (summary.indexOf(" at ") != -1) {
                // The text is cut at the first " at ", so "Timeout #2 at 3:12" becomes "Timeout
                // #2"; without " at " the summary is kept whole.
                summary = summary.substring(0, summary.indexOf(" at "));
            }
            leftColumn.setText("");
            rightColumn.setText("");
            // The SPANNABLE buffer type is what allows getText to be cast to Spannable so the
            // color can cover the whole summary.
            middleColumn.setText(summary, TextView.BufferType.SPANNABLE);
            ((Spannable)middleColumn.getText()).setSpan(new ForegroundColorSpan(
                getResources().getColor(R.color.pbp_football_timeout)), 0, summary.length(),
                Spanned.SPAN_INCLUSIVE_INCLUSIVE);
        } else {
            String ds = play.getDownAndDistance();
            boolean isDisplayingDown = (!TextUtils.isEmpty(ds));
            // The newline follows the down and distance, and the bold and dark spans cover only
            // ds, not the newline.
            String text = isDisplayingDown ? ds + "\n" : "";
            leftColumn.setText(text, TextView.BufferType.SPANNABLE);
            if (isDisplayingDown) {
                ((Spannable) leftColumn.getText()).setSpan(new StyleSpan(Typeface.BOLD), 0, ds.length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);
                ((Spannable) leftColumn.getText()).setSpan(new ForegroundColorSpan(getResources().getColor(R.color.text_dark)), 0, ds.length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);
            }
            // In this branch the middle column shows the untruncated summary, and rightColumn
            // keeps whatever text it already had.
            middleColumn.setText(play.getSummaryDisplay());
        }
    }
}
