/*
 * Draws a diagonal line across the middle half of its area that rises or falls left to right
 * according to the type set by setLineType, or draws nothing for LINE_TYPE_NONE. GameAlertViewNew
 * sets the type before the two line boxes placed inside it are shown.
 */
package com.renvanix.ui.global.notification;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import com.renvanix.R;

public class LineMoveLayout extends FrameLayout {

    public static final int LINE_TYPE_NONE = 0;
    public static final int LINE_TYPE_UP = 1;
    public static final int LINE_TYPE_DOWN = 2;

    private Paint paint;
    private int lineType;

    public LineMoveLayout(Context context) {
        super(context);
        init();
    }

    public LineMoveLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public LineMoveLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        // ViewGroups skip onDraw by default, and this call turns drawing back on so the diagonal
        // appears.
        setWillNotDraw(false);
        paint = new Paint();
        paint.setAntiAlias(true);
        paint.setColor(getResources().getColor(R.color.black));
        paint.setStrokeWidth(1* getResources().getDisplayMetrics().density);
    }

    public void setLineType(int type) {
        // Only stores the type and does not call invalidate(), so the new direction shows at the
        // next draw.
        lineType = type;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (lineType != LINE_TYPE_NONE) {
            int startPointX = getWidth() / 4;
            int endPointX = getWidth() * 3 / 4;
            // With width 200 and height 100, UP runs from (50, 75) to (150, 25) and DOWN from (50,
            // 25) to (150, 75), with integer division.
            int startPointY = ((lineType == LINE_TYPE_UP) ? getHeight() * 3 : getHeight()) / 4;
            int endPointY = ((lineType == LINE_TYPE_UP) ? getHeight() : getHeight() * 3) / 4;
            canvas.drawLine(startPointX, startPointY, endPointX, endPointY, paint);
        }
        // Children are drawn after onDraw, so the line boxes paint over the diagonal.
        super.onDraw(canvas);
    }
}
