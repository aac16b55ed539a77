package com.renvanix.ui.settings;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

import com.renvanix.R;
import com.renvanix.util.Measure;

public class SettingsContainerItemView extends RelativeLayout {
    public SettingsContainerItemView(Context context) {
        super(context);
        init(null);
    }

    public SettingsContainerItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(attrs);
    }

    public SettingsContainerItemView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(attrs);
    }

    private boolean border = true;
    private Paint paint;

    private void init(AttributeSet attrs) {
        // ViewGroups skip onDraw by default; without this call the border would never be drawn.
        setWillNotDraw(false);
        paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(getResources().getColor(R.color.black));

        if (attrs == null) {
            return;
        }

        TypedArray a = null;

        try {
            a = getContext().obtainStyledAttributes(attrs, R.styleable.SettingsContainerItemView);
            // Index 0 is the first attribute in the styleable array, and it defaults to true when
            // unset. The finally block recycles the array even when reading it throws.
            border = a.getBoolean(0, true);
        } finally {
            if (a != null) {
                a.recycle();
            }
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        if (border) {
            // The paint keeps its default stroke width, so it draws a hairline across the full
            // width at 1dp above the bottom.
            canvas.drawLine(0, getHeight() - Measure.densityInt(1), getWidth(), getHeight() - Measure.densityInt(1), paint);
        }
    }
}
