/*
 * Carries the consensus of picks on one game for one line type and scope. This covers picker
 * counts per side, averaged odds, scores, risk, payout and line, plus raw and weighted unit
 * totals. Besides plain accessors, it derives the total number of pickers and each side's share of
 * the weighted units. The two percent methods share one denominator, so when it is nonzero their
 * results add up to one.
 */
package com.renvanix.model;

import com.renvanix.model.betting.LineScope;
import com.renvanix.model.betting.LineType;

public class TipsheetConsensus {

    /**
     * Fields are package-private, and some, such as the average lines, have only getters here.
     */
    long gameId;
    LineType lineType;
    LineScope scopeType;
    int awayPickers;
    int homePickers;
    int avgAwayOdds;
    int avgHomeOdds;
    double avgAwayZScore;
    double avgHomeZScore;
    double avgAwayRisk;
    double avgHomeRisk;
    double avgAwayToWin;
    double avgHomeToWin;
    double rawAwayUnits;
    double rawHomeUnits;
    double weightedAwayUnits;
    double weightedHomeUnits;
    double avgAwayLine;
    double avgHomeLine;


    public long getGameId() {
        return gameId;
    }

    public void setGameId(long gameId) {
        this.gameId = gameId;
    }

    public LineType getLineType() {
        return lineType;
    }

    public void setLineType(LineType lineType) {
        this.lineType = lineType;
    }

    public LineScope getScopeType() {
        return scopeType;
    }

    public void setScopeType(LineScope scopeType) {
        this.scopeType = scopeType;
    }

    public int getAwayPickers() {
        return awayPickers;
    }

    public void setAwayPickers(int awayPickers) {
        this.awayPickers = awayPickers;
    }

    public int getHomePickers() {
        return homePickers;
    }

    public void setHomePickers(int homePickers) {
        this.homePickers = homePickers;
    }

    public int getAvgAwayOdds() {
        return avgAwayOdds;
    }

    public void setAvgAwayOdds(int avgAwayOdds) {
        this.avgAwayOdds = avgAwayOdds;
    }

    public int getAvgHomeOdds() {
        return avgHomeOdds;
    }

    public void setAvgHomeOdds(int avgHomeOdds) {
        this.avgHomeOdds = avgHomeOdds;
    }

    public double getAvgAwayZScore() {
        return avgAwayZScore;
    }

    public void setAvgAwayZScore(double avgAwayZScore) {
        this.avgAwayZScore = avgAwayZScore;
    }

    public double getAvgHomeZScore() {
        return avgHomeZScore;
    }

    public void setAvgHomeZScore(double avgHomeZScore) {
        this.avgHomeZScore = avgHomeZScore;
    }

    public double getAvgAwayRisk() {
        return avgAwayRisk;
    }

    public void setAvgAwayRisk(double avgAwayRisk) {
        this.avgAwayRisk = avgAwayRisk;
    }

    public double getAvgHomeRisk() {
        return avgHomeRisk;
    }

    public void setAvgHomeRisk(double avgHomeRisk) {
        this.avgHomeRisk = avgHomeRisk;
    }

    public double getAvgAwayToWin() {
        return avgAwayToWin;
    }

    public void setAvgAwayToWin(double avgAwayToWin) {
        this.avgAwayToWin = avgAwayToWin;
    }

    public double getAvgHomeToWin() {
        return avgHomeToWin;
    }

    public void setAvgHomeToWin(double avgHomeToWin) {
        this.avgHomeToWin = avgHomeToWin;
    }

    public double getRawAwayUnits() {
        return rawAwayUnits;
    }

    public void setRawAwayUnits(double rawAwayUnits) {
        this.rawAwayUnits = rawAwayUnits;
    }

    public double getRawHomeUnits() {
        return rawHomeUnits;
    }

    public void setRawHomeUnits(double rawHomeUnits) {
        this.rawHomeUnits = rawHomeUnits;
    }

    public double getWeightedAwayUnits() {
        return weightedAwayUnits;
    }

    public void setWeightedAwayUnits(double weightedAwayUnits) {
        this.weightedAwayUnits = weightedAwayUnits;
    }

    public double getWeightedHomeUnits() {
        return weightedHomeUnits;
    }

    public void setWeightedHomeUnits(double weightedHomeUnits) {
        this.weightedHomeUnits = weightedHomeUnits;
    }

    /**
     * Adds the two int counts directly; hasPicks is built on this sum.
     */
    public int getTotalPickers() {
        return awayPickers + homePickers;
    }

    public boolean hasPicks() {
        return getTotalPickers() > 0;
    }

    /**
     * Returns the home share of the weighted units, which lies from 0 to 1 when both totals are
     * non-negative. For example, home 3 and away 1 gives 3 / 4 = 0.75. When the two totals sum to
     * zero it returns 0 rather than dividing by zero.
     */
    public double getHomePercent() {
        return (weightedHomeUnits + weightedAwayUnits == 0)? 0 : (weightedHomeUnits / (weightedAwayUnits + weightedHomeUnits));
    }

    /**
     * Mirrors getHomePercent, so home 3 and away 1 gives 0.25. Both return 0 when the sum is zero,
     * so in that case they no longer add up to one.
     */
    public double getAwayPercent() {
        return (weightedHomeUnits + weightedAwayUnits == 0)? 0 : (weightedAwayUnits / (weightedHomeUnits + weightedAwayUnits));
    }

    public double getAvgAwayLine() {
        return avgAwayLine;
    }

    public double getAvgHomeLine() {
        return avgHomeLine;
    }
}
