/*
 * Shows one dot image per page in a row, with the selected dot in blue or green and every other
 * dot grey. setTotal builds the dots and setSelected only recolours the children that already
 * exist, so setTotal has to be called first.
 */
package com.renvanix.ui.global;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.renvanix.R;

public class DotsLayout extends LinearLayout {
    /**
     * Read on every setTotal and setSelected call. Nothing here sets it back to false.
     */
    boolean greenDots;

    public DotsLayout(Context context) {
        super(context);
    }

    public DotsLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public DotsLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
    }

    public void setTotal(int total) {
        setTotal(total, 0);
    }

    public void setUseGreenDots() {
        greenDots = true;
    }

    /**
     * Clears the old children first, so repeated calls never add extra dots. If selected is
     * outside 0..total-1, for example -1, every dot stays grey. With total 3 and selected 1 the
     * dots are grey, coloured, grey.
     */
    public void setTotal( int total, int selected ) {
        removeAllViews();

        for( int i = 0; i < total; i++ ) {
            ImageView item = new ImageView(getContext());
            int dot = (greenDots ? R.drawable.dot_green : R.drawable.dot_blue);
            item.setImageResource( (i == selected ? dot : R.drawable.dot_grey));
            addView( item );
        }
    }

    public void setSelected( int idx ) {
        int dot = (greenDots ? R.drawable.dot_green : R.drawable.dot_blue);
        for( int i = 0; i < getChildCount(); i++ ) {
            // The cast assumes that every child is an ImageView built by setTotal.
            ImageView item = (ImageView)getChildAt(i);
            item.setImageResource( (i == idx ? dot : R.drawable.dot_grey));
        }
    }
}
