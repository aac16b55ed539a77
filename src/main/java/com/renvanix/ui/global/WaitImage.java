/*
 * A spinner image that runs a rotation animation from resources while visible and clears it when
 * hidden or gone.
 */
package com.renvanix.ui.global;

import android.content.Context;
import android.util.AttributeSet;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;

import com.renvanix.R;

public class WaitImage extends ImageView {
    Animation spin;

    public WaitImage(Context context, AttributeSet attrs, int style) {
        super(context, attrs, style);
        init();
    }

    public WaitImage(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public WaitImage(Context context) {
        super(context);
        init();
    }

    private void init() {
        this.setDrawingCacheEnabled(true);

        spin = AnimationUtils.loadAnimation(getContext(), R.anim.wait_rotation);

        // init runs inside the constructor, so a visibility set in XML is already applied when
        // this check runs.
        if( getVisibility() == VISIBLE ) {
            startAnimation(spin);
        }
    }

    @Override
    public void setVisibility( int visibility ) {
        super.setVisibility(visibility);

        if( visibility == VISIBLE ) {
            // Each VISIBLE call restarts the spin from its beginning.
            startAnimation(spin);
        } else {
            clearAnimation();
        }

    }
}
