/*
 * Basketball play-by-play for one game: team scores plus periods, each with its own scores and a
 * list of events.
 */
package com.renvanix.model;

import java.util.List;

public class PBPBasketball {

    public long _id;
    public long gameId;
    public Team awayTeam;
    public int awayScore;
    public Team homeTeam;
    public int homeScore;

    public boolean hasMoreData;
    public List<Period> periods;

    public class Period {
        public int number;
        public int homeScore;
        public int awayScore;
        public List<Event> events;
    }

    public class Event {

        public String id;
        /**
         * The clock is kept both whole and as separate minute and second strings.
         */
        public String clock;
        public String clockMins;
        public String clockSecs;
        public String type;
        public String desc;
        public boolean isScoringPlay;
        public int attributedTeamId;
        public long updated;
    }
}
