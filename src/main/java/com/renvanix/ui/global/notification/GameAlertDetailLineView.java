/*
 * Shows one line type's history for an alert: the time and text for the initial, previous and
 * current lines, and the chart box beneath them. Each value label is shifted vertically to match
 * its number. The inflated layout supplies the child views, which onFinishInflate looks up, so
 * update can only run after inflation. update reads one number per line through getValueForLine
 * and maps those numbers to label top margins. It then hands the same numbers and their range to
 * GameAlertDetailLineBoxView, choosing its over/under or team-colored form.
 */
package com.renvanix.ui.global.notification;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.renvanix.R;
import com.renvanix.extensions.DateExtensionKt;
import com.renvanix.model.Game;
import com.renvanix.model.Line;
import com.renvanix.model.TeamColor;
import com.renvanix.model.betting.LineType;
import com.renvanix.util.Measure;

public class GameAlertDetailLineView extends FrameLayout {

    private TextView initialTime, previousTime, currentTime;
    private TextView initialValueView, previousValueView, currentValueView;
    private Game game;
    private GameAlertDetailLineBoxView boxView;

    public GameAlertDetailLineView(Context context) {
        super(context);
    }

    public GameAlertDetailLineView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public GameAlertDetailLineView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override protected void onFinishInflate() {
        super.onFinishInflate();

        initialTime = (TextView)findViewById(R.id.initial_time);
        previousTime = (TextView)findViewById(R.id.previous_time);
        currentTime = (TextView)findViewById(R.id.current_time);

        initialValueView = (TextView)findViewById(R.id.initial_value);
        previousValueView = (TextView)findViewById(R.id.previous_value);
        currentValueView = (TextView)findViewById(R.id.current_value);
        boxView = (GameAlertDetailLineBoxView)findViewById(R.id.box);
    }

    public void update(Line initialLine, Line previousLine, Line currentLine, Game game, int boxWidth, int boxHeight, TeamColor awayColor, TeamColor homeColor) {
        // Stored before the null check because getDisplayValueForLine reads team names from it;
        // with no current line the views keep whatever they showed before.
        this.game = game;
        if(currentLine == null) return;

        // Label top margins stay between min and max pixels, and centerMargin is where every label
        // sits when all values are equal.
        int margin = Measure.densityInt(12);
        int centerMargin = boxHeight / 2 - Measure.densityInt(14);
        int min = margin;
        int max = boxHeight - Measure.densityInt(44);

        double initialValue;
        double previousValue;
        double currentValue;
        double lowerValue;
        double higherValue;

        currentLine.setGame(game);
        LineType lineType = currentLine.getType();
        currentLine.getLineTypeLabel(true);
        currentTime.setText(DateExtensionKt.relativeDateShort(currentLine.getTime(), false));
        currentValueView.setText(getDisplayValueForLine(currentLine, lineType));
        currentValue = getValueForLine(currentLine, lineType);

        // The range starts at the current value and widens only with the lines that exist.
        lowerValue = currentValue;
        higherValue = currentValue;
        // Missing initial or previous values take the current value, so the points passed to the
        // box stay within the range.
        initialValue = currentValue;

        if(initialLine != null) {
            initialLine.setGame(game);
            initialTime.setText(DateExtensionKt.relativeDateShort(initialLine.getTime(), false));
            initialValueView.setText(getDisplayValueForLine(initialLine, lineType));
            initialValue = getValueForLine(initialLine, lineType);
            ((LayoutParams)initialValueView.getLayoutParams()).topMargin = min;
            lowerValue = Math.min(initialValue, currentValue);
            higherValue = Math.max(initialValue, currentValue);
        }

        previousValue = currentValue;
        if(previousLine != null) {
            previousLine.setGame(game);
            previousTime.setText(DateExtensionKt.relativeDateShort(previousLine.getTime(), false));
            previousValueView.setText(getDisplayValueForLine(previousLine, lineType));
            previousValue = getValueForLine(previousLine, lineType);
            ((LayoutParams)previousValueView.getLayoutParams()).topMargin = centerMargin;
            lowerValue = Math.min(previousValue, lowerValue);
            higherValue = Math.max(previousValue, higherValue);
        }

        // Example with boxHeight 140 at density 1: min 12 and max 96, so values -5, -4 and -3 give
        // a scale of 84 / 2 = 42 and top margins 96, 54 and 12. The highest value sits nearest the
        // top. When all values are equal, every label keeps centerMargin.
        double scale;
        int initialMargin = centerMargin;
        int previousMargin = centerMargin;
        int currentMargin = centerMargin;

        if(lowerValue != higherValue) {
            scale = (max - min) / (higherValue - lowerValue);
            initialMargin = max - (int)((initialValue - lowerValue) * scale);
            previousMargin = max - (int)((previousValue - lowerValue) * scale);
            currentMargin = max - (int)((currentValue - lowerValue) * scale);
        }

        ((LayoutParams)currentValueView.getLayoutParams()).topMargin = currentMargin;

        if(initialLine != null) {
            ((LayoutParams)initialValueView.getLayoutParams()).topMargin = initialMargin;
        }
        if(previousLine != null) {
            ((LayoutParams)previousValueView.getLayoutParams()).topMargin = previousMargin;
        }

        // The box gets lowerValue and higherValue as its range, so the three points span its full
        // drawing height.
        if(lineType == LineType.OverUnder) {
            boxView.update(initialValue, previousValue, currentValue, lowerValue, higherValue);
        } else {
            boxView.update(initialValue, previousValue, currentValue, lowerValue, higherValue, awayColor, homeColor);
        }
    }

    /**
     * Picks the number charted for a line: the total for over/under, the home money line for money
     * line and the home handicap for spread; any other type yields null.
     */
    private Double getValueForLine(Line line, LineType lineType) {
        if(lineType == LineType.OverUnder) {
            return line.getTotal();
        } else if(lineType == LineType.MoneyLine) {
            return new Double(line.getHomeMoneyLineNumber());
        } else if(lineType == LineType.Spread) {
            return line.getHomeHandicap();
        }
        return null;
    }

    /**
     * Builds two-line label text with the side and number on the first line and the odds on the
     * second; over/under names the over side, and the other types name the home team's short name.
     */
    private String getDisplayValueForLine(Line line, LineType lineType) {
        if(lineType == LineType.OverUnder) {
            return getContext().getString(R.string.over_lbl) + " " + line.getTotal() + "\n" + line.getOverOdds();
        } else if(lineType == LineType.MoneyLine) {
            return game.getHomeTeam().getShortName() + "\n" + line.getHomeOdds();
        } else if(lineType == LineType.Spread) {
            return game.getHomeTeam().getShortName() + " " + line.getHomeSpread(true) + "\n" + line.getHomeOdds();
        }
        return null;
    }
}
