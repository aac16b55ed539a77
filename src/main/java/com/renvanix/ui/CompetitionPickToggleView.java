/*
 * Shows one competition as a row with its name and an on/off switch, underlined by a thin white
 * line. The child views are looked up in onFinishInflate, so the row must come from a layout with
 * name and switch_view children before setCompetition runs. setCompetition stores the competition,
 * shows its name and turns the switch on; isOn and getCompetitionId then report the choice and
 * which competition it is for.
 */
package com.renvanix.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.RelativeLayout;
import android.widget.Switch;
import android.widget.TextView;

import com.renvanix.R;
import com.renvanix.model.Competition;

public class CompetitionPickToggleView extends RelativeLayout {
    Competition competition;
    TextView nameView;
    Switch switchView;
    Paint paint;
    float density;

    public CompetitionPickToggleView(Context context) {
        super(context);
        init();
    }

    public CompetitionPickToggleView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public CompetitionPickToggleView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        // ViewGroups skip onDraw by default; clearing this flag lets the underline be drawn.
        setWillNotDraw(false);

        paint = new Paint();
        paint.setColor(getResources().getColor(R.color.white));
        paint.setStrokeWidth(1.0f);

        density = getResources().getDisplayMetrics().density;
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        nameView = (TextView) findViewById(R.id.name);
        switchView = (Switch) findViewById(R.id.switch_view);
    }

    public void setCompetition(Competition competition) {
        this.competition = competition;
        nameView.setText(competition.getName());
        switchView.setChecked(true);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The line is inset at each end by the density value in pixels, which is one dp, and sits
        // on the last pixel row.
        canvas.drawLine(density, getHeight()-1, getWidth()-density, getHeight()-1, paint);
    }

    public boolean isOn() {
        return switchView.isChecked();
    }

    /**
     * competition stays null until setCompetition runs, so calling this earlier throws.
     */
    public long getCompetitionId() {
        return competition.getId();
    }
}
