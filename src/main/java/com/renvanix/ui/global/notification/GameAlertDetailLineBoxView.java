/*
 * Draws three values as a two-segment polyline across the view, splitting a rounded rectangle into
 * a filled region above the line and one below it. A caller passes the values and their range
 * through one of the update overloads. The overload also picks the fill and border colors and
 * marks the cached geometry stale. On the next onDraw, calculatePositions turns the values into
 * pixel coordinates and rebuilds both paths, and later draws reuse them until the next update.
 */
package com.renvanix.ui.global.notification;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import com.renvanix.R;
import com.renvanix.model.TeamColor;
import com.renvanix.util.Measure;

public class GameAlertDetailLineBoxView extends FrameLayout {

    private Paint paint;
    private Path topPath, botPath;
    private RectF topLeftOval, topRightOval, botLeftOval, botRightOval;

    private double scale;
    private double firstPoint, secondPoint, thirdPoint, min, max;
    private int firstX, firstY, secondX, secondY, thirdX, thirdY;

    private float stroke;
    private int cornerRadius;

    private int topFillColor, topBorderColor, botFillColor, botBorderColor, lineColor;
    private int defaultFill, defaultBorder, topOU, botOU;
    /**
     * Cleared by each update and set once calculatePositions has run, so the geometry is rebuilt
     * once per new set of values; the view size read at that first draw is kept until the next
     * update.
     */
    private boolean positionsCalculated;

    private int margins;

    public GameAlertDetailLineBoxView(Context context) {
        super(context);
        init();
    }

    public GameAlertDetailLineBoxView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public GameAlertDetailLineBoxView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    private void init() {
        // FrameLayout skips onDraw by default, so without this the chart would never be drawn.
        setWillNotDraw(false);
        margins = Measure.densityInt(24);
        cornerRadius = Measure.densityInt(4);
        stroke = Measure.densityInt(1);

        paint = new Paint();
        topPath = new Path();
        botPath = new Path();

        paint.setAntiAlias(true);
        paint.setStrokeWidth(stroke);

        defaultFill = getResources().getColor(R.color.linebox_fill);
        defaultBorder = getResources().getColor(R.color.linebox_border);
        topOU = getResources().getColor(R.color.linebox_ou_top);
        botOU = getResources().getColor(R.color.linebox_ou_bottom);
        lineColor = getResources().getColor(R.color.linebox_line);
    }

    @Override protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        if(!positionsCalculated) {
            calculatePositions();
            positionsCalculated = true;
        }

        // Reset to the thin border width because the end of the previous draw left the paint at
        // the thicker polyline width.
        paint.setStrokeWidth(Measure.densityInt(1));

        paint.setColor(topFillColor);
        paint.setStyle(Paint.Style.FILL);
        canvas.drawPath(topPath, paint);

        paint.setColor(topBorderColor);
        paint.setStyle(Paint.Style.STROKE);
        canvas.drawPath(topPath, paint);

        paint.setColor(botFillColor);
        paint.setStyle(Paint.Style.FILL);
        canvas.drawPath(botPath, paint);

        paint.setColor(botBorderColor);
        paint.setStyle(Paint.Style.STROKE);
        canvas.drawPath(botPath, paint);

        paint.setColor(lineColor);
        paint.setStrokeWidth(Measure.densityFloat(1.5f));
        canvas.drawLine(firstX, firstY, secondX, secondY, paint);
        canvas.drawLine(secondX, secondY, thirdX, thirdY, paint);
    }

    private void calculatePositions() {
        //Calculate all the coordinates/locations of our two objects
        scale = (getHeight() - margins) / (max - min);
        // Example at density 1 with height 124, margins 24, min 1 and max 3: scale is 100 / 2 = 50
        // pixels per unit, so value 1 lands at y 112, value 2 at 62 and value 3 at 12; larger
        // values sit higher because y grows downward.
        int halfMargin = margins / 2;
        // When min equals max the range is zero and the scale above is unusable, so this branch
        // puts all three points on the vertical center.
        if(min == max) {
            //If all of them are the same, draw them right in the middle
            firstY = getHeight() / 2;
            secondY = getHeight() / 2;
            thirdY = getHeight() / 2;
        } else {
            //Since scale above is as big as we can go with the margins, anything within min/max will fit just fine
            firstY = (int)(getHeight() - halfMargin - (scale * (firstPoint - min)));
            secondY = (int)(getHeight() - halfMargin - (scale * (secondPoint - min)));
            thirdY = (int)(getHeight() - halfMargin - (scale * (thirdPoint - min)));
        }
        firstX = 0;
        secondX = getWidth() / 2;
        thirdX = getWidth();

        // Quarter-circle bounds for the four rounded corners, inset by the stroke width so the
        // border stays inside the view.
        topLeftOval = new RectF(stroke, stroke, cornerRadius * 2, cornerRadius * 2);
        topRightOval = new RectF(getWidth() - cornerRadius * 2 - stroke, stroke, getWidth() - stroke, cornerRadius * 2 + stroke);
        botLeftOval = new RectF(stroke, getHeight() - cornerRadius * 2 - stroke, cornerRadius * 2 + stroke, getHeight() - stroke);
        botRightOval = new RectF(getWidth() - cornerRadius * 2 - stroke, getHeight() - cornerRadius * 2 - stroke, getWidth() - stroke, getHeight() - stroke);

        // Top region: from the left point up around the top-left and top-right corners, down the
        // right edge to the third point, then back along the polyline through the middle point;
        // arcTo joins each arc to the current point with a straight line.
        topPath.reset();
        topPath.moveTo(stroke, firstY);
        topPath.arcTo(topLeftOval, 180, 90);
        topPath.arcTo(topRightOval, 270, 90);
        topPath.lineTo(getWidth() - stroke, thirdY);
        topPath.lineTo(secondX, secondY);
        topPath.lineTo(firstX, firstY);
        topPath.close();

        // The bottom region mirrors the top one, using negative sweeps so the corner arcs run down
        // and then right around the bottom edge.
        botPath.reset();
        botPath.moveTo(stroke, firstY);
        botPath.arcTo(botLeftOval, 180, -90);
        botPath.arcTo(botRightOval, 90, -90);
        botPath.lineTo(getWidth() - stroke, thirdY);
        botPath.lineTo(secondX, secondY);
        botPath.lineTo(stroke, firstY);
        botPath.close();
    }

    /**
     * Over/under form: both regions use the fixed over/under fills with the default border, and no
     * team colors are involved.
     */
    public void update(double firstPoint, double secondPoint, double thirdPoint, double min, double max) {
        positionsCalculated = false;
        this.firstPoint = firstPoint;
        this.secondPoint = secondPoint;
        this.thirdPoint = thirdPoint;
        this.min = min;
        this.max = max;
        topFillColor = topOU;
        botFillColor = botOU;
        topBorderColor = botBorderColor = defaultBorder;
    }

    /**
     * Team form: the region above the line takes the away team's primary fill and secondary
     * border, and the region below takes the home team's. Each side falls back to the default
     * colors when its TeamColor is null.
     */
    public void update(double firstPoint, double secondPoint, double thirdPoint, double min, double max, TeamColor awayColor, TeamColor homeColor) {
        positionsCalculated = false;
        this.firstPoint = firstPoint;
        this.secondPoint = secondPoint;
        this.thirdPoint = thirdPoint;
        this.min = min;
        this.max = max;
        if(awayColor != null) {
            topFillColor = awayColor.getPrimaryColor();
            topBorderColor = awayColor.getSecondaryColor();
        } else {
            topFillColor = defaultFill;
            topBorderColor = defaultBorder;
        }

        if(homeColor != null) {
            botFillColor = homeColor.getPrimaryColor();
            botBorderColor = homeColor.getSecondaryColor();
        } else {
            botFillColor = defaultFill;
            botBorderColor = defaultBorder;
        }
    }
}
