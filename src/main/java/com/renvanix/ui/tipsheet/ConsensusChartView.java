/*
 * Draws a ring over an ordinary text view: updateChart stores the two shares and colours and
 * invalidates, then onDraw lets the text view draw its text before stroking two arcs on top. The
 * ring is centred and shrinks to fit small views. Nothing beyond the text is drawn while both
 * shares are zero.
 */
package com.renvanix.ui.tipsheet;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

import com.renvanix.util.Measure;

/**
 * Text view that shows the consensus text in its centre and draws a ring around it split between
 * the two sides: the away share in the away team's colour, the rest in the home team's colour.
 * Until updateChart is called only the text is shown.
 */
public class ConsensusChartView extends AppCompatTextView {

    float circleStroke;
    float radius;

    double homePercent, awayPercent;
    int homeColor, awayColor;
    boolean hasChart;

    /**
     * One stroke paint is reused for both arcs; onDraw sets the width and the colour before each
     * arc, so no state carries over between draws.
     */
    Paint paint;

    public ConsensusChartView(Context context) {
        super(context);

        initialize();
    }

    public ConsensusChartView(Context context, AttributeSet attrs) {
        super(context, attrs);

        initialize();
    }

    public ConsensusChartView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        initialize();
    }

    private void initialize() {
        paint = new Paint();
        paint.setStyle(Paint.Style.STROKE);
        paint.setAntiAlias(true);

        circleStroke = Measure.densityFloat(8);
        radius = Measure.densityFloat(58);
    }

    /**
     * Percentages are shares of 1 (home + away = 1 when any picks exist); the colours are the
     * teams' colours as ARGB ints.
     */
    public void updateChart(double homePercent, double awayPercent, int homeColor, int awayColor) {
        this.homePercent = homePercent;
        this.awayPercent = awayPercent;
        this.homeColor = homeColor;
        this.awayColor = awayColor;
        this.hasChart = true;

        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // Sweeps are measured against the sum, not against 1, so shares of 30 and 70 draw the same
        // ring as 0.3 and 0.7. A zero or negative sum returns before any division.
        double total = homePercent + awayPercent;
        if (!hasChart || total <= 0)
            return;

        // The ring is centred in the view and shrinks to fit when the view is smaller than the
        // preferred radius.
        float cX = getWidth() / 2f;
        float cY = getHeight() / 2f;
        // A stroke is centred on the oval's outline, so without half its width in the offset the
        // ring would spill past the view's edge; the extra margin keeps it clear of the border.
        float offset = circleStroke / 2 + Measure.densityFloat(2);
        float r = radius;
        if (cX < r + offset || cY < r + offset) {
            r = Math.min(cX - offset, cY - offset);
        }

        RectF oval = new RectF(cX - r, cY - r, cX + r, cY + r);
        paint.setStrokeWidth(circleStroke);

        // Starts at the top and runs clockwise: the away share first, then the home share.
        float awaySweep = (float) (awayPercent / total * 360);

        // With away 0.25 and home 0.75 the away arc spans 90°, from 12 to 3 o'clock, and the home
        // arc takes the remaining 270°, so the two arcs always close the full circle.
        paint.setColor(awayColor);
        canvas.drawArc(oval, -90, awaySweep, false, paint);

        paint.setColor(homeColor);
        canvas.drawArc(oval, -90 + awaySweep, 360 - awaySweep, false, paint);
    }
}
