/*
 * A footer whose spinner, the child with id wait, is shown or hidden. WaitImage starts or stops
 * its rotation when its visibility changes. Calling show or hide before inflation finishes would
 * hit a null field.
 */
package com.renvanix.ui.global;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import com.renvanix.R;

public class LoadMoreView extends FrameLayout {
    private WaitImage waitImage;

    public LoadMoreView(Context context) {
        super( context );
    }

    public LoadMoreView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public LoadMoreView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        waitImage = findViewById( R.id.wait );
    }

    public void hide() {
        // Only the spinner is hidden. The frame keeps its own visibility and size.
        waitImage.setVisibility( GONE );
    }

    public void show() {
        waitImage.setVisibility( VISIBLE );
    }
}
