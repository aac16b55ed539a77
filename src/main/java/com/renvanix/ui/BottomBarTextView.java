/*
 * Draws a solid bar along the bottom edge of a text view, in a color read from the view's styled
 * attributes or set later from a color resource. Each constructor calls initialize, which reads
 * the color and fixes the bar thickness with Measure.densityFloat(2). onDraw paints the text first
 * and then the bar over it, but only while a color is present.
 */
package com.renvanix.ui;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

import com.renvanix.R;
import com.renvanix.util.Measure;

public class BottomBarTextView extends AppCompatTextView {
    private Paint paint;
    private float strokeWidth;
    private ColorStateList barColor;

    public BottomBarTextView(Context context) {
        super(context);
        initialize(null);
    }

    public BottomBarTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initialize(attrs);
    }

    public BottomBarTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initialize(attrs);
    }

    private void initialize(AttributeSet attrs) {
        TypedArray a = null;
        try {
            // Index 0 is read by position, so the first entry of the BottomBarTextView styleable
            // must be the bar color; when it is unset the color is null and onDraw skips the bar.
            a = getContext().getTheme().obtainStyledAttributes(attrs , R.styleable.BottomBarTextView, 0, 0);
            barColor = a.getColorStateList(0);
        } finally {
            if (a != null) a.recycle();
        }
        paint = new Paint();
        strokeWidth = Measure.densityFloat(2);
    }

    /**
     * Takes a color resource id, not a color value; only the default color of the resolved list is
     * used when drawing.
     */
    public void setBarColor(int barColor) {
        this.barColor = getResources().getColorStateList(barColor);
        requestLayout();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (barColor != null) {
            paint.setColor(barColor.getDefaultColor());
            paint.setStrokeWidth(strokeWidth);
            // Strokes are centered on the line, so with stroke width s the bar covers rows from
            // height − 1.5s to height − 0.5s, leaving half a stroke below it.
            canvas.drawLine(0, getHeight() - strokeWidth, getWidth(), getHeight() - strokeWidth, paint);
        }
    }
}
