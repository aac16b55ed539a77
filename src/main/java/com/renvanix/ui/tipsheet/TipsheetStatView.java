/*
 * A text view that shows a text over a label on two lines, with no drawing of its own; each
 * updateText call rebuilds the whole text and resets the typeface.
 */
package com.renvanix.ui.tipsheet;

import android.content.Context;
import android.graphics.Typeface;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.text.style.RelativeSizeSpan;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

import com.renvanix.R;

public class TipsheetStatView extends AppCompatTextView {

    public TipsheetStatView(Context context) {
        super(context);
    }

    public TipsheetStatView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public TipsheetStatView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

    }

    public void updateText(CharSequence text, CharSequence label, boolean gameInProgress) {
        SpannableStringBuilder builder = new SpannableStringBuilder(text)
                .append("\n")
                .append(label);

        // The half-size span covers the passed text on the first line, so the label below it stays
        // full size.
        builder.setSpan(new RelativeSizeSpan(0.5f), 0, text.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);

        if (gameInProgress) {
            // While the game is in progress, the grey span runs from the newline to the end,
            // covering the label.
            builder.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.tipsheet_grey)), text.length(), builder.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
            setTypeface(null, Typeface.ITALIC);
        } else {
            setTypeface(null, Typeface.NORMAL);
        }

        setText(builder);
    }

}
