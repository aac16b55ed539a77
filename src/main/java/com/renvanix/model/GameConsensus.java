/*
 * Tallies how many picks and stars went to each side of one game's line (home or under, away or
 * over, and draw) and formats the star shares as percentage strings.
 * calculateStarDisplayPercentages must run before the star percentage getters so that they reflect
 * the current star counts. The pick percentage strings are returned as stored, and nothing in this
 * class computes them.
 */
package com.renvanix.model;

import com.renvanix.model.betting.LineScope;
import com.renvanix.model.betting.LineType;

public class GameConsensus {
    private long gameId;
    private LineType type;
    private LineScope scope;

    private int homeOrUnderPicks, awayOrOverPicks, drawPicks;
    private int homeOrUnderStars, awayOrOverStars, drawStars;

    private String awayOrOverStarPercentage, awayOrOverPickPercentage;
    private String homeOrUnderStarPercentage, homeOrUnderPickPercentage;
    private String drawStarPercentage, drawPickPercentage;

    public long getGameId() {
        return gameId;
    }

    public LineType getType() {
        return type;
    }

    public LineScope getScope() {
        return scope;
    }

    public int getAwayOrOverPicks() {
        return awayOrOverPicks;
    }

    public int getHomeOrUnderPicks() {
        return homeOrUnderPicks;
    }

    public int getAwayOrOverStars() {
        return awayOrOverStars;
    }

    public int getHomeOrUnderStars() {
        return homeOrUnderStars;
    }

    public int getDrawPicks() {
        return drawPicks;
    }

    public int getDrawStars() {
        return drawStars;
    }

    /*
    START COMPUTED PROPERTIES
     */

    /**
     * call this before getting the star percentages
     */
    public void calculateStarDisplayPercentages() {
        int total = homeOrUnderStars + drawStars + awayOrOverStars;
        if(total > 0) {
            // Rounds home-or-under and draw separately, caps draw so that the two never exceed
            // 100, and gives away-or-over the remainder, so the three always sum to 100. For
            // example, stars of 1, 1 and 1 give 33%, 33% and 34%.
            int homeOrUnder = Math.round(homeOrUnderStars / (float) total * 100f);
            int draw = Math.min(Math.round(drawStars / (float) total * 100f), 100 - homeOrUnder);
            homeOrUnderStarPercentage = homeOrUnder + "%";
            drawStarPercentage = draw + "%";
            awayOrOverStarPercentage = (100 - (homeOrUnder + draw)) + "%"; // ensure 100%
        } else {
            // no display
            homeOrUnderStarPercentage = "--%";
            awayOrOverStarPercentage = "--%";
            drawStarPercentage = "--%";
        }

    }

    public String getHomeOrUnderStarPercentage() {
        return homeOrUnderStarPercentage;
    }

    public String getAwayOrOverStarPercentage() {
        return awayOrOverStarPercentage;
    }

    public String getHomeOrUnderPickPercentage() {
        return homeOrUnderPickPercentage;
    }

    public String getAwayOrOverPickPercentage() {
        return awayOrOverPickPercentage;
    }

    public String getDrawPickPercentage() {
        return drawPickPercentage;
    }

    public String getDrawStarPercentage() {
        return drawStarPercentage;
    }
}
