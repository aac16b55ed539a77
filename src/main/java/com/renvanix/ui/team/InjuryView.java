/*
 * Shows one injury as three text lines: the name with an optional position, the injury date, and
 * an impact and body-part description. onFinishInflate finds the child views that update then
 * fills, so update needs an inflated view. Every field is written on each call, so a recycled row
 * keeps no old text.
 */
package com.renvanix.ui.team;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.renvanix.R;
import com.renvanix.extensions.DateExtensionKt;
import com.renvanix.model.Injury;

public class InjuryView extends RelativeLayout {

    TextView nameView, dateView, injuryView;

    public InjuryView(Context context) {
        super(context);
    }

    public InjuryView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public InjuryView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }


    //--------------------------------------------------------------------------------------------------
    // Initialization
    //--------------------------------------------------------------------------------------------------

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        nameView = (TextView) findViewById(R.id.name);
        dateView = (TextView) findViewById(R.id.date);
        injuryView = (TextView) findViewById(R.id.injury);
    }

    public void update(Injury injury) {

        // A null first or last name is joined as the text "null", as Java string concatenation
        // does.
        String name = injury.getFirstName() + " " + injury.getLastName();

        if (injury.getPosition() != null) {
            name += " (" + injury.getPosition() + ")";
        }

        String injuryText = "";

        if (injury.getImpact() != null && !injury.getImpact().trim().isEmpty()) {
            String impact = injury.getImpact().trim();

            // Capitalises the first letter of the trimmed impact and adds a trailing space, so
            // "out" becomes "Out ". The emptiness check above keeps substring(0, 1) from failing
            // on an empty string.
            injuryText = impact.substring(0, 1).toUpperCase() + impact.substring(1) + " ";
        }

        // The result reads like "Out (knee)", or "(knee)" with no impact, or "Out " with no
        // injured part, or "" with neither.
        if (injury.getInjuredPart() != null) {
            injuryText += "(" + injury.getInjuredPart() + ")";
        }

        nameView.setText(name);

        if (injury.getInjuryDate() != null) {
            dateView.setText(DateExtensionKt.getFormatMonthDay(injury.getInjuryDate()));
        } else {
            // recycled views must not keep the previous row's date
            dateView.setText("");
        }

        injuryView.setText(injuryText);
    }
}
