/*
 * One section of a baseball play-by-play, holding its pitchers, running scores and at-bats. Each
 * AtBat carries batter and pitcher details and a list of Plays. The nested classes are non-static,
 * so creating one needs an enclosing section instance.
 */
package com.renvanix.model;

import java.util.List;

public class PBPBaseballSection {

    /**
     * Kept as a String, unlike the int inningNbr in PBPBaseballInning.
     */
    public String inningNbr;
    public PBPBaseball.Player openingPitcher;
    public PBPBaseball.Player pitcher;
    public boolean isHalfComplete;
    public int homeScore;
    public int awayScore;
    public int score;
    public List<AtBat> atBats;

    public class AtBat {
        public String id;
        /**
         * Explicit back-reference to the owning section, separate from the inner-class link.
         */
        public PBPBaseballSection section;
        public String description;
        public String outcomeType;
        public String[] additionalOutcomeTypes;
        public String outcome;
        public boolean isAtBatOver;
        public PitcherDetail pitcherDetails;
        public BatterDetail batterDetails;
        public List<Play> plays;
        public int score;
        public int outs;
    }

    public class BatterDetail {
        public PBPBaseball.Player batter;
        public int strikeCount;
        public int ballCount;
        public int outs;

    }

    public class PitcherDetail {
        public PBPBaseball.Player pitcher;
        public int pitchCount;
    }

    public class Play {
        public String type;
        public int score;
        public int ballCount;
        public int strikeCount;
        public int outs;

        public boolean isWildPitch;
        public boolean isPassedBall;
        public boolean isAtBatOver;
        public boolean isAtBat;
        public boolean isHit;
        public boolean isOnBase;
        public boolean isBuntShown;

        public String description;
        public String pitchSpeed;
        public String pitchType;
        /**
         * Count for the current batter, kept apart from pitchCount in pitcherDetails.
         */
        public int batterPitchCount;

        public String outcome;
        public String outcomeType;
        public String[] additionalOutcomeTypes;
        public boolean isDoublePlay;

        public PitcherDetail pitcherDetails;
    }
}
