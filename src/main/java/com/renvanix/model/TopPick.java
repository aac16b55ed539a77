/*
 * A read-only record of one highlighted pick. It holds the line with its type, scope and
 * selection, the odds, risk and payout, and the picker's name, picture and performance figures. It
 * declares no setters, and its getters turn the snake-case field names into camel case.
 */
package com.renvanix.model;

import com.renvanix.model.betting.LineScope;
import com.renvanix.model.betting.LineSelection;
import com.renvanix.model.betting.LineType;

public class TopPick {

    private int line_id;
    private LineScope scope_type;
    /**
     * Exposed as getToalRisked, which keeps the field's spelling.
     */
    private double toal_risked;
    private LineType line_type;
    private int odds;
    private double to_win;
    private double risk;
    private String picture;
    private double actual_net;
    private String user_real_name;
    private double z_score;
    private int confidence;
    /**
     * Stored as a double, unlike the int line_id.
     */
    private double user_id;
    private int plays;
    private double roi;
    private LineSelection line_selection;
    private double clv;

    public double getClv() {
        return clv;
    }

    public int getLineId() {
        return line_id;
    }

    public int getPlays() {
        return plays;
    }

    public int getConfidence() {
        return confidence;
    }

    public LineScope getScopeType() {
        return scope_type;
    }

    public double getToalRisked() {
        return toal_risked;
    }

    public LineType getLineType() {
        return line_type;
    }

    public int getOdds() {
        return odds;
    }

    public double getToWin() {
        return to_win;
    }

    public double getRisk() {
        return risk;
    }

    public String getPicture() {
        return picture;
    }

    public double getActualNet() {
        return actual_net;
    }

    public String getUserRealName() {
        return user_real_name;
    }

    public double getZScore() {
        return z_score;
    }

    public double getRoi() {
        return roi;
    }

    public double getUserId() {
        return user_id;
    }

    public LineSelection getLineSelection() {
        return line_selection;
    }
}
