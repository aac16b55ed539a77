/*
 * A text view that shows a number above a half-size label and, when a numeric value is stored,
 * draws a thin circle with a coloured arc showing how that value ranks against a given mean and
 * standard deviation. updateStats and updateStatsInverse store the value, mean, std and direction,
 * then build the text through updateText. onDraw reads those stored fields and turns the signed
 * distance from the mean into a percentile through Util.percentileFor. The string overload of
 * updateText clears the value, so that call shows text only.
 */
package com.renvanix.ui.tipsheet;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.text.style.RelativeSizeSpan;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

import com.renvanix.R;
import com.renvanix.util.Measure;
import com.renvanix.util.Util;

import java.text.DecimalFormat;

public class TipsheetCircleStatView extends AppCompatTextView {

    int circleBorderColor;
    int circleGreen, circleOrange, circleRed;
    float circleStroke, circleBackgroundStroke;
    float radius;
    /**
     * Boxed on purpose: null means onDraw returns before drawing either the circle or the arc.
     */
    Float value;
    float mean, std;
    boolean higherBetter;

    Paint paint;

    public TipsheetCircleStatView(Context context) {
        super(context);

        initialize();
    }

    public TipsheetCircleStatView(Context context, AttributeSet attrs) {
        super(context, attrs);

        initialize();
    }

    public TipsheetCircleStatView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        initialize();
    }

    private void initialize() {
        paint = new Paint();
        paint.setStyle(Paint.Style.STROKE);
        paint.setAntiAlias(true);
        paint.setFilterBitmap(true);

        circleBackgroundStroke = Measure.densityFloat(1.5f);
        circleStroke = Measure.densityFloat(4);
        // Default radius of 58 density units; onDraw shrinks it when the view is too small to hold
        // it.
        radius = Measure.densityFloat(58);
        circleBorderColor = getResources().getColor(R.color.tipsheet_circle);
        circleGreen = getResources().getColor(R.color.tipsheet_green);
        circleOrange = getResources().getColor(R.color.tipsheet_orange);
        circleRed = getResources().getColor(R.color.tipsheet_red);
    }

    public void updateStats(
            CharSequence label,
            Float value,
            DecimalFormat format,
            boolean gameInProgress,
            float mean, float std, boolean higherBetter
    ) {
        this.value = value;
        this.mean = mean;
        this.std = std;
        this.higherBetter = higherBetter;

        updateText(label, value, format, gameInProgress);

    }

    public void updateStatsInverse(
            CharSequence label,
            Float value,
            DecimalFormat format,
            boolean gameInProgress,
            float mean, float std, boolean higherBetter
    ) {
        // The arc uses the reciprocal while the text still shows the original number, so value 4
        // draws against 0.25 but displays 4; mean and std must therefore be on the reciprocal's
        // scale. A null or zero value gives null, so no circle is drawn and there is no division
        // by zero.
        this.value = (value != null && value != 0) ? 1f / value : null;

        this.mean = mean;
        this.std = std;
        this.higherBetter = higherBetter;

        updateText(label, value, format, gameInProgress);

    }

    public void updateText(CharSequence label, Float number, DecimalFormat format, boolean gameInProgress) {
        String text = number == null ? "--" : format.format(number);

        SpannableStringBuilder builder = new SpannableStringBuilder(text)
                .append("\n")
                .append(label);

        // The label starts after the number text plus the newline, and only the label is halved.
        builder.setSpan(new RelativeSizeSpan(0.5f), text.length() + 1, builder.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);

        if (gameInProgress) {
            // Only the number part turns grey while the game is in progress.
            builder.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.tipsheet_grey)), 0, text.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
            setTypeface(null, Typeface.ITALIC);
        } else {
            setTypeface(null, Typeface.NORMAL);
        }

        setText(builder);
    }

    public void updateText(CharSequence label, String text, boolean gameInProgress) {
        SpannableStringBuilder builder = new SpannableStringBuilder(text == null ? "--" : text)
                .append("\n")
                .append(label);

        // A null text shows the placeholder "--", whose length is 2, so the label span starts at
        // index 3.
        builder.setSpan(new RelativeSizeSpan(0.5f), (text == null ? 2 : text.length()) + 1, builder.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);

        if (gameInProgress) {
            builder.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.tipsheet_grey)), 0, (text == null ? 2 : text.length()), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
            setTypeface(null, Typeface.ITALIC);
        } else {
            setTypeface(null, Typeface.NORMAL);
        }

        setText(builder);
        // No numeric value, so no circle is drawn
        value = null;
    }

    /**
     * Only stores the value; nothing here requests a redraw, so the arc changes on the next draw.
     */
    public void setValue(Float value) {
        this.value = value;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        if (value == null)
            return;

        float cX = getWidth() / 2f;
        float cY = getHeight() / 2f;
        float offset = Measure.densityFloat(2);
        float r = radius;
        // Shrinks the radius so the circle plus a 2-unit margin fits the smaller half-dimension;
        // for example, a 100 by 200 view with an offset of 2 gives cX 50 and r 48.
        if (cX < r + offset || cY < r + offset) {
            r = Math.min(cX - offset, cY - offset);
        }

        paint.setColor(circleBorderColor);
        paint.setStrokeWidth(circleBackgroundStroke);
        canvas.drawCircle(cX, cY, r, paint);

        Float p = null;
        if (value != null) {
            // The sign flips when lower is better, so a better value always gives a higher
            // percentile. For example, mean 0.2, std 0.01, value 0.21 and higherBetter false give
            // -1.0.
            p = Util.percentileFor((higherBetter ? 1.0f : -1.0f) * (value - mean) / std);
        }

        if (p != null) {

            // The percentile is clamped to 5..99, so the arc is never empty and never a closed
            // ring.
            if (p < 5)
                p = 5f;
            else if (p > 99)
                p = 99f;

            // 50 maps to 180 degrees, 5 to 18 and 99 to 356.4.
            double angle = (p / 50) * 180;

            // The colour is split into thirds: red below 33.33, orange below 66.67, green from
            // there up.
            paint.setColor(p < 33.3333f ? circleRed :
                    (p < 66.6667f ? circleOrange : circleGreen));

            RectF oval = new RectF(cX - r, cY - r, cX + r, cY + r);
            // The arc starts at the top (-90 degrees), and a negative sweep runs
            // counter-clockwise; forceMoveTo starts the path at the arc's first point.
            Path path = new Path();

            // Set Arc parameters
            path.arcTo(oval, -90, -(float)angle, true);
            canvas.drawPath(path, paint);//Draw line (component of arc) by path object
        }
    }
}
