/*
 * A plain LinearLayout used as one calendar page; CalendarAdapter fills its first five children as
 * the date slots.
 */
package com.renvanix.ui.league.gamelist;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

public class CalendarBlockView extends LinearLayout {

    public CalendarBlockView(Context context) {
        super(context);
    }

    public CalendarBlockView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CalendarBlockView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }
}
