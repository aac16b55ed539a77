/*
 * Holds nullable projected home, away and average-total scores and formats each for display, with
 * a placeholder when the value is absent.
 */
package com.renvanix.model;

import com.renvanix.util.Utils;

public class ProjectedScores {

    private Double home;
    private Double away;
    private Double avgTotal;

    public Double getHomeScore() {
        return home;
    }

    public Double getAwayScore() {
        return away;
    }

    public Double getAvgTotal() {
        return avgTotal;
    }

    public String getHomeScoreDisplay() {
        return home == null? "--" : Utils.formatDec.format(home);
    }
    public String getAwayScoreDisplay() {
        return away == null? "--" : Utils.formatDec.format(away);
    }

    /**
     * Uses a single-dash placeholder, where the two score methods above use two dashes.
     */
    public String getAvgTotalDisplay() {
        return avgTotal == null? "-" : Utils.formatDec.format(avgTotal);
    }
}
