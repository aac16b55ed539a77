/*
 * A text view that shows an integer count and drops out of the layout whenever the count is not
 * positive. Every constructor starts it at zero, so a new badge is hidden.
 */
package com.renvanix.ui.global.notification;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import androidx.appcompat.widget.AppCompatTextView;

/**
 * Small count badge (unread chats, notifications...). It shows the count and hides itself while
 * the count is zero.
 */
public class BadgeView extends AppCompatTextView {
    private int count;

    public BadgeView(Context context) {
        super(context);
        setCount(0);
    }

    public BadgeView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setCount(0);
    }

    public BadgeView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setCount(0);
    }

    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
        setText(String.valueOf(count));
        // GONE rather than INVISIBLE, so a hidden badge takes no space. Negative counts are hidden
        // too, although their text is still set.
        setVisibility(count > 0 ? View.VISIBLE : View.GONE);
    }
}
