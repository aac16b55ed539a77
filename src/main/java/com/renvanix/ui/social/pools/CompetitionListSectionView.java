/*
 * A TextView that adds no behaviour of its own: each of its three constructors passes its
 * arguments straight on to AppCompatTextView, so layouts can inflate it by class name.
 */
package com.renvanix.ui.social.pools;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

public class CompetitionListSectionView extends AppCompatTextView {

    public CompetitionListSectionView(Context context) {
        super(context);
    }

    public CompetitionListSectionView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CompetitionListSectionView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }



}
