/*
 * A single betting line for a game: its type and scope, a home handicap or a total, and odds for
 * each outcome kept as American-format strings, with optional decimal and fractional strings
 * beside them. Every display getter checks the decimal and fractional flags from Util on each
 * call, choosing decimal over fractional over raw American. When no decimal or fractional string
 * is stored, it converts the American value. Payout math maps a LineSelection to one raw American
 * odds string through oddsForLineSelection and turns it into a multiplier with
 * usOddsToDecimalFactor. Bet and ticket labels join these pieces with the game's team short names,
 * so the game must be set before they are built.
 */
package com.renvanix.model;

import android.text.TextUtils;

import com.renvanix.R;
import com.renvanix.model.betting.LineScope;
import com.renvanix.model.betting.LineSelection;
import com.renvanix.model.betting.LineType;
import com.renvanix.util.Const;
import com.renvanix.util.Util;
import com.renvanix.util.Utils;

import java.io.Serializable;

import org.joda.time.DateTime;

import timber.log.Timber;

/**
 * Serialization succeeds only if the referenced Game, LineType, LineScope and DateTime instances
 * are serializable too, since none of these fields is transient.
 */
public class Line implements Const, Serializable {

    private static final String TAG = "Line";
	private Game game;
	private int id;
	private LineType type;
	private LineScope scope;
	private String sportsbook;
	private String consensus;
	/**
	 * Boxed so that a line without a handicap stays null. The away handicap is never stored;
	 * getHandicapFormatted derives it by flipping this sign.
	 */
	private Double homeHandicap;
	private String homeOdds;
	private String awayOdds;
	private String status;
	private String homeOrDrawOdds;
	private String drawOrAwayOdds;
	private String homeOrAwayOdds;
	/**
	 * Three states: null is treated as the main line, false marks an alternate line (see
	 * isAltline), and true is the main line.
	 */
	private Boolean preferred;
	
	/**
	 * Decimal and fractional strings as supplied with the line. When one is empty, its accessor
	 * derives the value from the matching American field instead.
	 */
	private String homeDecOdds;
	private String awayDecOdds;
    private String homeFracOdds;
	private String awayFracOdds;
	private boolean isUpdated;
	private boolean isClosed;
	private boolean inPlay;
	/**
	 * Points total for over/under and team total lines. A value of zero or less makes getOver and
	 * getUnder return null.
	 */
	private double total;
	/**
	 * For team totals, picks whose total this is. It is boxed, so isHomeOdds() throws
	 * NullPointerException if it was never set.
	 */
	private Boolean isHomeOdds;
	private boolean opening;
	/**
	 * Boxed, so isClosing() throws NullPointerException while this is still null.
	 */
	private Boolean closing;
	private String subType;
	private DateTime time;
	private String oddsRegionType;

	private String drawDecOdds;
	private String drawFracOdds;
	private String homeOrDrawDecOdds;
	private String homeOrDrawFracOdds;
	private String drawOrAwayDecOdds;
	private String drawOrAwayFracOdds;
	private String homeOrAwayDecOdds;
	private String homeOrAwayFracOdds;
	
	private String drawOdds;
	private String overOdds;
	private String underOdds;
	private String overDecOdds;
	private String underDecOdds;
	private String overFracOdds;
	private String underFracOdds;
	
	private String toScoreOdds;
	private String toScoreDecOdds;
	private String toScoreFracOdds;
	private String toNotScoreOdds;
	private String toNotScoreDecOdds;
	private String toNotScoreFracOdds;

	/**football line type order*/
    static final LineType[] lineTypeOrderFootball = { LineType.Spread, LineType.OverUnder, LineType.MoneyLine };
    /**
     * Line type order used where the football order above doesn't apply: money line first, then
     * spread, then over/under.
     */
    static final LineType[] lineTypeOrder = { LineType.MoneyLine, LineType.Spread, LineType.OverUnder };

    public Line(int id) {
		this.id = id;
	}

	public void setHomeOdds(String homeOdds) {
		this.homeOdds = homeOdds;
	}

	public void setAwayOdds(String awayOdds) {
		this.awayOdds = awayOdds;
	}

	public void setDrawOdds(String drawOdds) {
		this.drawOdds = drawOdds;
	}

	public void setOverOdds(String overOdds) {
		this.overOdds = overOdds;
	}

	public void setUnderOdds(String underOdds) {
		this.underOdds = underOdds;
	}

	public void setId(int id) {
		this.id = id;
	}

	/**marked as changed*/
	public boolean getUpdated() {
		return isUpdated;
	}

	/**true if line updated*/
	public void setUpdated(boolean updated) {
		isUpdated = updated;
	}

	public boolean getClosed() {
		return isClosed;
	}

	public void setClosed(boolean closed) {
		isClosed = closed;
	}

	public void setGame(Game game) {
		this.game = game;
	}

	public Game getGame() {
		return game;
	}

	public void setHomeHandicap(Double handicap) {
		this.homeHandicap = handicap;
	}

	public String getSubType() {
		return subType;
	}

	public void setSubType(String subType) {
		this.subType = subType;
	}
	
	public boolean isSpread() {
		return type == LineType.Spread;
	}

	public boolean isMoneyLine() {
		return type == LineType.MoneyLine;
	}

	public boolean isOverUnder() {
		return type == LineType.OverUnder;
	}

	public boolean isGoalNoGoal() {
		return type == LineType.GoalNoGoal;
	}

	public boolean isBothTeamsToScore() {
		return type == LineType.BothTeamsToScore;
	}

	public boolean isDoubleChance() {
		return type == LineType.DoubleChance;
	}

	public boolean isTeamTotal() { return type == LineType.TeamTotal; }
	
	public boolean isHomeOdds(){
		return this.isHomeOdds;
	}
	
	public boolean isFullGame() {
		return scope == LineScope.Full;
	}

	/**
	 * Only an explicit false counts as an alternate line; a null preferred flag is read as the
	 * main line.
	 */
	public boolean isAltline() {
        return preferred != null && !preferred;
	}
	
	public boolean isInPlay(){
		return inPlay;
	}

	/**
	 * Full bet text for one side: a spread with its odds (handicap only for football games), the
	 * money line odds, or a total with its odds. For totals and team totals the home side is the
	 * under and the away side is the over, matching oddsForLineSelection. Any other type yields
	 * "N/A".
	 */
	public String getBet(boolean onHome) {
		if (isSpread()) {
			return onHome ? getHomeSpread() : getAwaySpread();
		}
		else if (isMoneyLine()) {
			return onHome ? getHomeOdds() : getAwayOdds();
		}
		else if (isOverUnder()) {
			return onHome ? getUnderOddsWithLine() : getOverOddsWithLine();
		}
		else if (isTeamTotal()) {
			return onHome ? getTeamTotalUnderOddsWithLine() : getTeamTotalOverOddsWithLine();
		}
		return "N/A";
	}

	/**@param onHome true if home bet; otherwise away*/
	public String getBetSummary(boolean onHome) {
		if (isSpread()) {
			return onHome ? getHomeSpread(true) : getAwaySpread(true);
		}
		else if (isMoneyLine()) {
			return onHome ? getHomeOdds() : getAwayOdds();
		}
		else if (isOverUnder()) {
			return onHome ? getUnder() : getOver();
		}
		else if (isTeamTotal()) {
			return onHome ? getTeamTotalUnderOddsWithLine() : getTeamTotalOverOddsWithLine();
		}
		return "N/A";
	}
	
	/**
	 * Covers only money line, spread and over/under. Any other type is logged as an error and
	 * gives an empty string rather than "N/A".
	 */
	public String getOddsForType(boolean isHome) {
		if (type == LineType.MoneyLine) {
			return isHome ? getHomeOdds() : getAwayOdds();
		}
		else if (type == LineType.Spread) {
			return isHome ? getHomeSpread(false) : getAwaySpread(false);
		}
		else if (type == LineType.OverUnder) {
			return isHome ? getUnderOddsWithLine() : getOverOddsWithLine();
		}
        Timber.e("getOddsForType, no odds found for type: " + type);
		return "";
	}

	public int getId(){
		return id;
	}
	
	public LineType getType(){
		return type;
	}
	
	public LineScope getScope(){
		return scope;
	}

	public void setType(LineType t) {
		type = t;
	}
	
	public void setScope(LineScope s){
		scope = s;
	}
	
	public String getSportsbook() {
		return this.sportsbook;
	}
	
	public String getStatus() {
		return status;
	}

	public boolean isOpening() {
		return this.opening;
	}

	public boolean isClosing() {
		return this.closing;
	}

    public DateTime getTime() {
        return time;
    }

	public String getConsensus() {
		return consensus;
	}

    /**
     * Case-sensitive substring test on subType; a null subType is never innings.
     */
    public boolean isInnings() {
        return subType != null && subType.contains("inn");
    }

    /**
     * Converts American odds to the decimal multiplier that includes the stake. Negative odds give
     * 1 + 100/|odds|, so -110 gives 1 + 0.909 = 1.909. Positive odds give 1 + odds/100, so +150
     * gives 2.5. Zero gives 1. Null or unparseable odds are treated as -110, so a missing price
     * still yields a usable factor.
     */
    public static float usOddsToDecimalFactor(String usOdds) {
        Float usOddsNum = Utils.toFloat(usOdds);
        if (usOddsNum == null) {
            usOddsNum = -110f;
        }
        float conversionFactor;
        if (usOddsNum < 0) {
            conversionFactor = 100 / Math.abs(usOddsNum);
        } else if (usOddsNum > 0) {
            conversionFactor = usOddsNum / 100;
        } else {
            conversionFactor = 0;
        }
        return 1 + conversionFactor;
    }

    public static String usOddsToDecimalOdds(String usOdds) {
        // Null stays null here, whereas the factor method would quietly assume -110.
        if (usOdds == null) return null;

        float floatValue = usOddsToDecimalFactor(usOdds);
        return Utils.formatDec2.format(floatValue);
    }

    /**
     * Accepts a comma as the decimal separator, so "1,85" parses as 1.85 before being formatted to
     * two decimals. Empty or unparseable input yields an empty string.
     */
    private String parseDecimalOdds(String decOdds) {
        if (TextUtils.isEmpty(decOdds)) return "";
        Float aFloat = Utils.toFloat(decOdds.replace(",", "."));
        return aFloat != null ? Utils.formatDec2.format(aFloat) : "";
    }

    /**
     * Builds fractional odds as profit over stake, reduced by trial division. Negative odds come
     * out as 100/|odds| and positive odds as odds/100. For -150, num 150 and denom 100 become
     * 75/50 after dividing by 2, then 3/2 after dividing by 5 twice, printed reversed as "2/3".
     * For +150 the result is "3/2".
     */
    public static String usOddsToFractionalOdds(String usOdds) {
        // Only a leading plus is removed before parsing. A minus sign stays and selects the
        // negative branch below.
        if (usOdds != null && usOdds.startsWith("+")) {
            usOdds = usOdds.substring(1);
        }
        Integer usOddsNum = Utils.toInteger(usOdds);
        // Null or non-numeric odds give null.
        if (usOddsNum == null) return null;

        int num = 100, denom = 100;
        if (usOddsNum < 0) {
            num = usOddsNum * -1;
        } else {
            denom = usOddsNum;
        }

        // find common factor
        for (int i = 2; i < Math.min(num, denom); i++) {
            // The while removes a factor as often as it divides both numbers, as with 2 twice from
            // 200 over 100. The for bound is re-evaluated as num and denom shrink.
            while (num % i == 0 && denom % i == 0) {
                num /= i;
                denom /= i;
            }
        }

        // Printed as denom/num, which is why the negative branch stored the odds in num.
        return String.format("%d/%d", denom, num);
    }

    /**
     * Formats any American odds string using the same preference order as the getters below. A
     * null input shows as the literal "PK", not the pickem resource label.
     */
    public static String getOddsLocalized(String usOdds) {

        if (usOdds == null) {
            return "PK";
        }

        String odds = usOdds;
        if (Util.getUseDecimalOdds()) {
            odds = Line.usOddsToDecimalOdds(usOdds);
        } else if (Util.getUseFractionalOdds()) {
            odds = Line.usOddsToFractionalOdds(usOdds);
        }

        return odds;
    }

    /**
     * In the decimal getters, a stored decimal string wins and is normalised by parseDecimalOdds.
     * Otherwise the American value is converted, which gives null when that is null as well.
     */
    public String homeOddsDecimal() {
        return TextUtils.isEmpty(homeDecOdds) ? Line.usOddsToDecimalOdds(homeOdds) : parseDecimalOdds(homeDecOdds);
    }

    public String awayOddsDecimal() {
        return TextUtils.isEmpty(awayDecOdds) ? Line.usOddsToDecimalOdds(awayOdds) : parseDecimalOdds(awayDecOdds);
    }

    public String drawOddsDecimal() {
        return TextUtils.isEmpty(drawDecOdds) ? Line.usOddsToDecimalOdds(drawOdds) : parseDecimalOdds(drawDecOdds);
    }

    public String underOddsDecimal() {
        return TextUtils.isEmpty(underDecOdds) ? Line.usOddsToDecimalOdds(underOdds) : parseDecimalOdds(underDecOdds);
    }

    public String overOddsDecimal() {
        return TextUtils.isEmpty(overDecOdds) ? Line.usOddsToDecimalOdds(overOdds) : parseDecimalOdds(overDecOdds);
    }

    public String homeOrDrawOddsDecimal() {
        return TextUtils.isEmpty(homeOrDrawDecOdds) ? Line.usOddsToDecimalOdds(homeOrDrawOdds) : parseDecimalOdds(homeOrDrawDecOdds);
    }

    public String drawOrAwayOddsDecimal() {
        return TextUtils.isEmpty(drawOrAwayDecOdds) ? Line.usOddsToDecimalOdds(drawOrAwayOdds) : parseDecimalOdds(drawOrAwayDecOdds);
    }

    public String homeOrAwayOddsDecimal() {
        return TextUtils.isEmpty(homeOrAwayDecOdds) ? Line.usOddsToDecimalOdds(homeOrAwayOdds) : parseDecimalOdds(homeOrAwayDecOdds);
    }

    public String toScoreOddsDecimal() {
        return TextUtils.isEmpty(toScoreDecOdds) ? Line.usOddsToDecimalOdds(toScoreOdds) : parseDecimalOdds(toScoreDecOdds);
    }

    public String toNotScoreOddsDecimal() {
        return TextUtils.isEmpty(toNotScoreDecOdds) ? Line.usOddsToDecimalOdds(toNotScoreOdds) : parseDecimalOdds(toNotScoreDecOdds);
    }

    /**
     * The fractional getters return a stored fractional string untouched, with no reduction; only
     * the American fallback is reduced.
     */
    public String homeOddsFractional() {
        return TextUtils.isEmpty(homeFracOdds) ? Line.usOddsToFractionalOdds(homeOdds) : homeFracOdds;
    }

    public String awayOddsFractional() {
        return TextUtils.isEmpty(awayFracOdds) ? Line.usOddsToFractionalOdds(awayOdds) : awayFracOdds;
    }

    public String drawOddsFractional() {
        return TextUtils.isEmpty(drawFracOdds) ? Line.usOddsToFractionalOdds(drawOdds) : drawFracOdds;
    }

    public String overOddsFractional() {
        return TextUtils.isEmpty(overFracOdds) ? Line.usOddsToFractionalOdds(overOdds) : overFracOdds;
    }

    public String underOddsFractional() {
        return TextUtils.isEmpty(underFracOdds) ? Line.usOddsToFractionalOdds(underOdds) : underFracOdds;
    }

    public String homeOrDrawOddsFractional() {
        return TextUtils.isEmpty(homeOrDrawFracOdds) ? Line.usOddsToFractionalOdds(homeOrDrawOdds) : homeOrDrawFracOdds;
    }

    public String drawOrAwayOddsFractional() {
        return TextUtils.isEmpty(drawOrAwayFracOdds) ? Line.usOddsToFractionalOdds(drawOrAwayOdds) : drawOrAwayFracOdds;
    }

    public String homeOrAwayOddsFractional() {
        return TextUtils.isEmpty(homeOrAwayFracOdds) ? Line.usOddsToFractionalOdds(homeOrAwayOdds) : homeOrAwayFracOdds;
    }

    public String toScoreOddsFractional() {
        return TextUtils.isEmpty(toScoreFracOdds) ? Line.usOddsToFractionalOdds(toScoreOdds) : toScoreFracOdds;
    }

    public String toNotScoreOddsFractional() {
        return TextUtils.isEmpty(toNotScoreFracOdds) ? Line.usOddsToFractionalOdds(toNotScoreOdds) : toNotScoreFracOdds;
    }

    /**
     * The flags are read on every call, so a change of preference shows on the next render without
     * rebuilding lines. Decimal wins if both flags are on. In American mode this returns null when
     * the odds were never set.
     */
    public String getHomeOdds() {
        if (Util.getUseDecimalOdds()) {
            return homeOddsDecimal();
        } else if (Util.getUseFractionalOdds()) {
            return homeOddsFractional();
        } else {
            return homeOdds;
        }
    }

    public String getAwayOdds() {
        if (Util.getUseDecimalOdds()) {
            return awayOddsDecimal();
        } else if (Util.getUseFractionalOdds()) {
            return awayOddsFractional();
        } else {
            return awayOdds;
        }
    }

    public String getDrawOdds() {
        if (Util.getUseDecimalOdds()) {
            return drawOddsDecimal();
        } else if (Util.getUseFractionalOdds()) {
            return drawOddsFractional();
        } else {
            return drawOdds;
        }
    }

    public String getUnderOdds() {
        if (Util.getUseDecimalOdds()) {
            return underOddsDecimal();
        } else if (Util.getUseFractionalOdds()) {
            return underOddsFractional();
        } else {
            return underOdds;
        }
    }

    public String getOverOdds() {
        if (Util.getUseDecimalOdds()) {
            return overOddsDecimal();
        } else if (Util.getUseFractionalOdds()) {
            return overOddsFractional();
        } else {
            return overOdds;
        }
    }

    public String getHomeOrDrawOdds() {
        if (Util.getUseDecimalOdds()) {
            return homeOrDrawOddsDecimal();
        } else if (Util.getUseFractionalOdds()) {
            return homeOrDrawOddsFractional();
        } else {
            return homeOrDrawOdds;
        }
    }

    public String getDrawOrAwayOdds() {
        if (Util.getUseDecimalOdds()) {
            return drawOrAwayOddsDecimal();
        } else if (Util.getUseFractionalOdds()) {
            return drawOrAwayOddsFractional();
        } else {
            return drawOrAwayOdds;
        }
    }

    public String getHomeOrAwayOdds() {
        if (Util.getUseDecimalOdds()) {
            return homeOrAwayOddsDecimal();
        } else if (Util.getUseFractionalOdds()) {
            return homeOrAwayOddsFractional();
        } else {
            return homeOrAwayOdds;
        }
    }

    public String getToScoreOdds() {
        if (Util.getUseDecimalOdds()) {
            return toScoreOddsDecimal();
        } else if (Util.getUseFractionalOdds()) {
            return toScoreOddsFractional();
        } else {
            return toScoreOdds;
        }
    }

    public String getToNotScoreOdds() {
        if (Util.getUseDecimalOdds()) {
            return toNotScoreOddsDecimal();
        } else if (Util.getUseFractionalOdds()) {
            return toNotScoreOddsFractional();
        } else {
            return toNotScoreOdds;
        }
    }

	/**
	 * The home side keeps homeHandicap's sign and the away side gets the opposite: -3.5 shows as
	 * "-3.5" for home and "+3.5" for away. Zero shows the pickem label for both sides, and a null
	 * handicap returns null. The magnitude is formatted with optional decimals.
	 */
	public String getHandicapFormatted(boolean isHomeHandicap) {
        if (homeHandicap == null) return null;
        else if (homeHandicap == 0) {
            return getString(R.string.pickem_lbl);
        }

        String handicapAbsStr = Utils.formatDecOptional2.format(
                Math.abs(homeHandicap));

		if (homeHandicap < 0) {
			return isHomeHandicap ? "-" + handicapAbsStr : "+" + handicapAbsStr;
		} else {
			return isHomeHandicap ? "+" + handicapAbsStr : "-" + handicapAbsStr;
		}
	}
	
	/**
	 * Unboxes the stored Double, so this throws NullPointerException when no handicap was set.
	 * getHandicapFormatted is the null-tolerant path.
	 */
	public double getHomeHandicap() {
		return homeHandicap;
	}

	public String getAwaySpread() {
		return getAwaySpread(false);
	}

	/**
	 * Light format or a football game gives just the handicap. Otherwise the away odds follow in
	 * parentheses, such as "+3.5 (-110)" in American mode. A null game counts as not football.
	 */
	public String getAwaySpread(boolean lightFormat) {
		if (lightFormat || (game != null && game.isFootball())) {
			return String.format("%s", 
					getHandicapFormatted(false));
		}
		else {
			return String.format("%s (%s)", 
					getHandicapFormatted(false), 
					getAwayOdds());
		}
	}

	public String getHomeSpread() {
		return getHomeSpread(false);
	}
	
	/**
	 * Mirrors getAwaySpread, using the home sign of the handicap and the home odds.
	 */
	public String getHomeSpread(boolean lightFormat) {
		if (lightFormat || (game != null && game.isFootball())) {
			return String.format("%s", 
					getHandicapFormatted(true));
		}
		else {
			return String.format("%s (%s)", 
					getHandicapFormatted(true), 
					getHomeOdds());
		}
	}
	
	public String getTotalDisplay() {
        return Utils.formatDecOptional2.format(total);
	}
	
	/**
	 * Pairs the total with the over odds only; the under odds never appear here.
	 */
	public String getTotalDisplayWithLine() {
		return getTotalDisplay() + " (" + getOverOdds() + ")";
	}

	public String getOver() {
		// Short form: the over acronym label joined directly to the total with no space. It is
		// null when the total is not positive, which keeps unset totals off screen.
		return total > 0 ? String.format("%s%s", getString(R.string.over_acronym_lbl), getTotalDisplay()) : null;
	}
	
	public String getUnder() {
		return total > 0 ? String.format("%s%s", getString(R.string.under_acronym_lbl), getTotalDisplay()) : null;
	}
	
	/**
	 * Medium forms use the full over/under label followed by a space. The compact flag on the
	 * with-line getters selects these.
	 */
	public String getOverMedium() {
        return total > 0 ? String.format("%s %s", getString(R.string.over_lbl), getTotalDisplay()) : null;
    }

    public String getUnderMedium() {
        return total > 0 ? String.format("%s %s", getString(R.string.under_lbl), getTotalDisplay()) : null;
    }
	
	public double getTotal() {
		return this.total;
	}
	
	public void setTotal(double total) {
		this.total = total;
	}
	
	/**
	 * Parses the raw American home odds, not the displayed format. Missing odds, the pickem label
	 * or unparseable text give 100. Otherwise the sign is stripped, the digits parsed and the sign
	 * reapplied, so "-150" gives -150 and "+120" gives 120.
	 */
	public int getHomeMoneyLineNumber(){
		int homeOddsNumber = 100;
        if (homeOdds != null && !getString(R.string.pickem_lbl).equals(homeOdds)) {
            boolean isMinus = homeOdds.startsWith("-");
            boolean hasSign = isMinus || homeOdds.startsWith("+");
            Integer oddsNum = Utils.toInteger(hasSign ? homeOdds.substring(1) : homeOdds);
            if (oddsNum != null) {
                homeOddsNumber = isMinus ? -oddsNum : oddsNum;
            }
        }
		return homeOddsNumber;
	}

    /**
     * Same parsing and same default of 100 as getHomeMoneyLineNumber, applied to the draw odds.
     */
    public int getDrawOddsNumber(){
        int drawOddsNumber = 100;
        if (drawOdds != null && !getString(R.string.pickem_lbl).equals(drawOdds)) {
            boolean isMinus = drawOdds.startsWith("-");
            boolean hasSign = isMinus || drawOdds.startsWith("+");
            Integer oddsNum = Utils.toInteger(hasSign ? drawOdds.substring(1) : drawOdds);
            if (oddsNum != null) {
                drawOddsNumber = isMinus ? -oddsNum : oddsNum;
            }
        }
        return drawOddsNumber;
    }

	public String getOverOddsWithLine() {
		return getOverOddsWithLine(false);
	}

	public String getOverOddsWithLine(boolean compact) {
		return String.format("%s (%s)", compact ? getOverMedium() : getOver(), getOverOdds());
	}
	
	public String getUnderOddsWithLine() {
		return getUnderOddsWithLine(false);
	}

	public String getUnderOddsWithLine(boolean compact) {
		return String.format("%s (%s)", compact ? getUnderMedium() : getUnder(), getUnderOdds());
	}

	public String getTeamTotalOverOddsWithLine() {
        return getTeamTotalOverOddsWithLine(false);
    }

	public String getTeamTotalOverOddsWithLine(boolean compact) {
		// The team prefix follows isHomeOdds, so both the game and that flag must be set. The
		// compact flag chooses getOverMedium over getOver for the middle part.
		return String.format("%s %s (%s)", (isHomeOdds() ? game.getHomeTeam() : game.getAwayTeam()).getShortName(),
                compact ? getOverMedium() : getOver(), getOverOdds());
	}

	public String getTeamTotalUnderOddsWithLine() {
        return getTeamTotalUnderOddsWithLine(false);
    }

	public String getTeamTotalUnderOddsWithLine(boolean compact) {
		return String.format("%s %s (%s)", (isHomeOdds() ? game.getHomeTeam() : game.getAwayTeam()).getShortName(),
                compact ? getUnderMedium() : getUnder(), getUnderOdds());
	}

    private static String getString(int resId) {
        return Util.string(resId);
    }

    public String getScopeLabelLong() {
        // Both scope labels delegate to the scope and pass the game, so scope must be set.
        return scope.labelLong(game);
    }

    public String getScopeLabelShort() {
        return scope.labelShort(game);
    }

    /**
     * showScope picks the full type label, otherwise the short one. Both receive this line along
     * with the game.
     */
    public String getLineTypeLabel(boolean showScope) {
        return showScope
                ? type.label(game, false, this)
                : type.labelShort(game, false, this);
    }

    /**
     * Decimal factor for the chosen side, such as 1.909 at -110. Missing odds fall back to -110
     * through usOddsToDecimalFactor.
     */
    public float calculateLegFactor(LineSelection selection) {
        String odds = oddsForLineSelection(selection);
        return usOddsToDecimalFactor(odds);
    }

    /**
     * Converts through Util rather than usOddsToDecimalFactor, so that method's -110 fallback is
     * not part of this path.
     */
    public float decimalOdds(LineSelection selection) {
        return Util.americanToDecimal(oddsForLineSelection(selection));
    }

    /**
     * Maps a selection to a raw American odds string and always ignores the display preference.
     * For totals and team totals, Home is the under, Away the over and Draw the draw odds. For
     * double chance, Home is home-or-draw, Draw is home-or-away and Away is draw-or-away. For both
     * teams to score, Home is "not score" and anything else is "to score". Every other type,
     * including spread, uses the draw, home or away odds.
     */
    public String oddsForLineSelection(LineSelection selection) {
        boolean isHome = selection == LineSelection.Home;
        boolean isDraw = selection == LineSelection.Draw;
        final String odds;
        if (isOverUnder()) {
            odds = isDraw ? drawOdds : isHome ? underOdds : overOdds;
        } else if (isDoubleChance()) {
            odds = isDraw ? homeOrAwayOdds : isHome ? homeOrDrawOdds : drawOrAwayOdds;
        } else if (isBothTeamsToScore()) {
            odds = isHome ? toNotScoreOdds : toScoreOdds;
        } else if (isTeamTotal()) {
            odds = isDraw ? drawOdds : isHome ? underOdds : overOdds;
        } else {
            odds = isDraw ? drawOdds : isHome ? homeOdds : awayOdds;
        }
        return odds;
    }

    /**
     * Profit excluding the stake: risk times (factor − 1). A risk of 100 at -110 gives about
     * 90.91, and 100 at +150 gives 150. The arithmetic is in float, so results carry float
     * rounding.
     */
    public float calculateToWin(int risk, LineSelection selection) {
        String odds = oddsForLineSelection(selection);
        return risk * (usOddsToDecimalFactor(odds) - 1) * 10 / 10;
    }

    /**
     * Profit per unit staked, such as 1.5 at +150 or about 0.909 at -110.
     */
    public float winMultiplier(LineSelection selection) {
        return usOddsToDecimalFactor(oddsForLineSelection(selection)) - 1;
    }

    /**
     * Builds the short scope label plus a space, then a part chosen by line type and selection.
     * The game must be set, because both team names are read up front for every type. Goal/no-goal
     * lines and unmatched selections leave only the scope label and its trailing space.
     */
    public StringBuffer getTicketLabel(LineSelection selection, boolean compact) {
        boolean isHome = selection == LineSelection.Home;
        boolean isAway = selection == LineSelection.Away;
        boolean isDraw = selection == LineSelection.Draw;
        String homeTeam = game.getHomeTeam().getShortName();
        String awayTeam = game.getAwayTeam().getShortName();
        String draw = Util.string(R.string.draw_upper_lbl);
        String tie = Util.string(R.string.tie_lbl).toUpperCase();
        StringBuffer lineInfo = new StringBuffer();
        lineInfo.append(getScopeLabelShort()).append(" ");

        if (isMoneyLine()) {
            if (isDraw) {
                lineInfo.append(draw).append(" ").append(getDrawOdds());
            } else if (isHome) {
                lineInfo.append(homeTeam).append(" ").append(getHomeOdds());
            } else if (isAway) {
                lineInfo.append(awayTeam).append(" ").append(getAwayOdds());
            }
        } else if (isSpread()) {
            // A draw on a spread shows the tie label, the home team, the handicap without odds,
            // and then the draw odds in parentheses.
            if (isDraw) {
                lineInfo.append(tie).append(" ")
                        .append(homeTeam).append(" ").append(getHomeSpread(true))
                        .append(" (").append(getDrawOdds()).append(")");
            } else if (isHome) {
                lineInfo.append(homeTeam).append(" ").append(getHomeSpread());
            } else if (isAway) {
                lineInfo.append(awayTeam).append(" ").append(getAwaySpread());
            }
        } else if (isOverUnder()) {
            // Any non-home selection, including Draw, is labelled as the over.
            if (isHome) {
                lineInfo.append(getUnderOddsWithLine(compact));
            } else {
                lineInfo.append(getOverOddsWithLine(compact));
            }
        } else if (isBothTeamsToScore()) {
            // Home maps to "no" and Away to "yes", matching the not-score/score mapping in
            // oddsForLineSelection. A Draw selection appends nothing after the colon.
            lineInfo.append(Util.string(R.string.btts_lbl)).append(": ");
            if (isHome) {
                lineInfo.append(Util.string(R.string.no_upper_lbl))
                        .append(" (")
                        .append(getToNotScoreOdds()).append(")");
            } else if (isAway) {
                lineInfo.append(Util.string(R.string.yes_upper_lbl))
                        .append(" (")
                        .append(getToScoreOdds()).append(")");
            }
        } else if (isGoalNoGoal()) {
            // goal/no goal lines get no selection label
        } else if (isDoubleChance()) {
            // Here 1 is home, 2 is away and X is the draw. The Home selection is home-or-draw,
            // Draw is home-or-away and Away is draw-or-away, mirroring oddsForLineSelection.
            if (isHome) {
                lineInfo.append("1+X (").append(homeTeam).append("+").append(draw).append(") ")
                        .append(getHomeOrDrawOdds());
            } else if (isDraw) {
                lineInfo.append("1+2 (").append(homeTeam).append("+").append(awayTeam).append(") ")
                        .append(getHomeOrAwayOdds());
            } else if (isAway) {
                lineInfo.append("2+X (").append(awayTeam).append("+").append(draw).append(") ")
                        .append(getDrawOrAwayOdds());
            }
        } else if (isTeamTotal()) {
            // Same split as plain totals: Home is the under and every other selection is the over,
            // each prefixed by the team chosen through isHomeOdds.
            if (isHome) {
                lineInfo.append(getTeamTotalUnderOddsWithLine(compact));
            } else {
                lineInfo.append(getTeamTotalOverOddsWithLine(compact));
            }
        }
        return lineInfo;
    }

    public static String getTAG() {
        return TAG;
    }
}
