/*
 * Baseball play-by-play for one game, with innings keyed by string and lookup maps for players,
 * positions, lineup changes and batting order. After deserialization, deserializationPostProcess
 * flattens every inning's sections into one list and reverses it. getSections returns that list,
 * so it is null until the hook has run.
 */
package com.renvanix.model;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

public class PBPBaseball implements PostProcess {

    private long _id;
    private int homeTeamId;
    private int awayTeamId;
    
    private Map<String, PBPBaseballInning> innings;
    
    private Map<String, Player> playerMap;
    private Map<String, String> playerPositions;
    private Map<String, String> lineupChangesMap;
    private Map<String, String> playerOrderMap;

    private List<PBPBaseballSection> sections;

    private boolean hasMoreData;

    @Override
    public void deserializationPostProcess() {

        // A fresh list on each call, so running the hook twice does not duplicate sections; null
        // innings give an empty list, not null.
        sections = new ArrayList<>();
        if (innings != null) {
            for (PBPBaseballInning inning : innings.values()) {
                if (inning.sections != null) {
                    sections.addAll(inning.sections);
                }
            }
        }
        // Order follows the innings map's iteration and is then flipped: innings iterated 1 then 2
        // with sections [a, b] and [c] yield [c, b, a].
        Collections.reverse(sections);
    }

    public List<PBPBaseballSection> getSections() { return sections; }
    
    public long getId() { return _id; }
    public int getHomeTeamId() { return homeTeamId; }
    public int getAwayTeamId() { return awayTeamId; }
    public Map<String, PBPBaseballInning> getInnings() { return innings; }
    public Map<String, Player> getPlayerMap() { return playerMap; }
    public Map<String, String> getPlayerPositions() { return playerPositions; }
    public Map<String, String> getLineupChangesMap() { return lineupChangesMap; }
    public Map<String, String> getPlayerOrderMap() { return playerOrderMap; }

    public boolean hasMoreData() { return hasMoreData; }

    /**
     * Non-static inner class; the name getters return "" instead of null.
     */
    public class Player {
        public long id;
        public String extId;
        public String firstName;
        public String lastName;
        public String name;
        public int atBats;
        public int hits;
        public int ballCount;
        public int strikeCount;

        public long getId() { return id; }
        public String getName() { return name == null ? "" : name; }
        public String getFirstName() { return firstName == null ? "" : firstName; }
        public String getLastName() { return lastName == null ? "" : lastName; }
    }
}
