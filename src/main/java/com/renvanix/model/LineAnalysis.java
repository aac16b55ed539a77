/*
 * Wraps one betting-line analysis whose fields are all strings. Most getters swap null for "-" for
 * display, while the odds, total and comparison methods parse the raw line and value strings on
 * each call.
 */
package com.renvanix.model;

import com.renvanix.model.betting.LineType;

import java.text.NumberFormat;

import timber.log.Timber;

public class LineAnalysis {

    private static final String TAG = "LineAnalysis";

    private String line_type;
    private String confidence;
    private String away_line;
    private String home_line;
    private String away_value;
    private String home_value;
    private String away_win_prob;
    private String home_win_prob;

    public String getHomeWinProb() {
        return home_win_prob == null ? "-" : home_win_prob;
    }

    public String getAwayLine() {
        return away_line == null ? "-" : away_line;
    }

    public String getHomeValue() {
        return home_value == null ? "-" : home_value;
    }

    public String getConfidence() { return confidence; }

    public String getAwayValue() {
        return away_value == null ? "-" : away_value;
    }

    public String getLineType() { return line_type; }

    public String getHomeLine() {
        return home_line == null ? "-" : home_line;
    }

    public String getAwayWinProb() {
        return away_win_prob == null ? "-" : away_win_prob;
    }

    /**
     * For "ML" the whole line is the odds; otherwise the text between the first "(" and the first
     * ")" is returned, e.g. "-3.5 (-110)" gives "-110". Needs home_line set for other types, and
     * yields null when a bracket is missing or "(" is the first character.
     */
    public String getHomeOdds() {
        if ("ML".equals(line_type)) {
            return home_line;
        }
        int i1 = home_line.indexOf("(");
        int i2 = home_line.indexOf(")");
        if (i1 > 0 && i2 > 0) {
            return home_line.substring(i1+1,i2);
        }
        return null;
    }

    public String getAwayOdds() {
        if ("ML".equals(line_type)) {
            return away_line;
        }
        int i1 = away_line.indexOf("(");
        int i2 = away_line.indexOf(")");
        if (i1 > 0 && i2 > 0) {
            return away_line.substring(i1+1,i2);
        }
        return null;
    }

    /**
     * Cuts home_line before the first ".0", else before " (": "210.0 (-110)" gives "210" and
     * "210.5 (-110)" gives "210.5"; null when neither marker appears or home_line is null.
     */
    public String getTotal() {
        if (home_line != null) {
            int i1 = home_line.indexOf(".0");
            if (i1 == -1) {
                i1 = home_line.indexOf(" (");
            }
            if (i1 != -1) {
                return home_line.substring(0, i1);
            }
        }
        return null;
    }

    /**
     * Only these three enum and code pairs match; anything else, including a null argument or
     * line_type, gives false.
     */
    public boolean isLineType(LineType lineType) {
        if (LineType.MoneyLine == lineType && "ML".equals(line_type)) return true;
        if (LineType.Spread == lineType && "Spread".equals(line_type)) return true;
        if (LineType.OverUnder == lineType && "OU".equals(line_type)) return true;
        return false;
    }

    /**
     * Tri-state result: true if the home value is higher, false if lower, and null when either is
     * missing, both are at most zero, they are equal, or parsing fails. "+" is stripped before
     * parsing with the default-locale NumberFormat; e.g. away "+3" and home "5" compare 3 with 5,
     * so the result is true.
     */
    public Boolean isHomeLineValueBetter() {
        if (home_value != null && away_value != null) {
            try {
                // possible values >0, <= 0, "+", "-"

                float f1 = NumberFormat.getInstance().parse(away_value.replace("+", "")).floatValue();
                float f2 = NumberFormat.getInstance().parse(home_value.replace("+", "")).floatValue();

                // Compare only when at least one value is positive; equal values give no preference
                if (f1 > 0 || f2 > 0) {

                    return f1 == f2 ? null : f2 > f1;
                }
            } catch (Exception e) {
                // Logged only; control falls through to the null return below.
                Timber.e("isHomeLineValueBetter", e);
            }
            return null;
        }
        return null;
    }
}
