/*
 * Holds a league's standings for one season: its ids, names, conferences and a rules block. Each
 * rule entry marks a range of table positions with labels and a rank, and getColorForRule maps
 * that rank to a color resource.
 */
package com.renvanix.api.legacy.responses;

import com.renvanix.R;
import com.renvanix.model.Conference;

import java.util.List;

public class StandingsResponse {
    public class Rules {
        int leagueId;
        int seasonId;
        List<RuleEntry> entries;
    }
    public class RuleEntry {
        public String label;
        public int startPosition;
        public int endPosition;
        public String labelKey;
        public int rank;//negative for bottom-of-table ranks

        /**
         * A rank of -2 maps to bot2, and any other negative rank maps to bot1. A rank of 2 maps to
         * top2 and 3 to top3. Every other value, including 0, 1 and 4 or more, falls through to
         * top1; for example, -1 gives bot1 and 5 gives top1.
         */
        public int getColorForRule() {
            if (rank < 0) {
                if (rank == -2)
                    return R.color.standings_rank_bot2;
                else
                    return R.color.standings_rank_bot1;

            } else if (rank == 2) {
                return R.color.standings_rank_top2;
            } else if (rank == 3) {
                return R.color.standings_rank_top3;
            } else {
                return R.color.standings_rank_top1;
            }
        }
    }
    int leagueId;
    int seasonId;
    String seasonName;
    String shortName;
    Rules leagueStandingRules;
    List<Conference> conferences;

    /**
     * Returns null when either the rules block or its entry list is missing.
     */
    public List<RuleEntry> getStandingRules() {
        if (leagueStandingRules == null || leagueStandingRules.entries == null) {
            return null;
        }
        return leagueStandingRules.entries;
    }

    public int getLeagueId() {
        return leagueId;
    }

    public int getSeasonId() {
        return seasonId;
    }

    public String getSeasonName() {
        return seasonName;
    }

    public String getShortName() {
        return shortName;
    }

    public List<Conference> getConferences() {
        return conferences;
    }
}
