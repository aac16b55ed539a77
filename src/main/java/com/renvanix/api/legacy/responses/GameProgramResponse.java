/*
 * Holds one game's response data: the game, starters, rosters, weather, line moves, trends,
 * consensus picks, umpires, win probability, top picks, head-to-head rows and a nested stats
 * block. Getters reach through the nested stats, trueOdds and seasonStats levels and return null
 * as soon as a level is absent. Lookup helpers scan a list and return the first entry that
 * matches, or null. deserializationPostProcess fills the home and away batter projection lists
 * from stats.batterGameProjections, and until it runs those two getters hand back fresh empty
 * lists. StarterBetting turns a starter's nullable win, loss and push counts into display strings.
 */
package com.renvanix.api.legacy.responses;

import com.renvanix.extensions.AnyExtensionKt;
import com.renvanix.model.Game;
import com.renvanix.model.Injury;
import com.renvanix.model.LineAnalysis;
import com.renvanix.model.LineMove;
import com.renvanix.model.Player;
import com.renvanix.model.PostProcess;
import com.renvanix.model.ProjectedScores;
import com.renvanix.model.TipsheetConsensus;
import com.renvanix.model.TopPick;
import com.renvanix.model.TrendOld;
import com.renvanix.model.Umpire;
import com.renvanix.model.Weather;
import com.renvanix.model.betting.LineScope;
import com.renvanix.model.betting.LineType;
import com.renvanix.util.Utils;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class GameProgramResponse implements PostProcess{
    /**
     * Pairs the product with its section texts; getProduct and getSectionInfo read through it and
     * return null when the whole block is absent.
     */
    public class ProductInfo {
        Product product;
        SectionInfo sectionInfo;
    }

    public class SectionInfo {
        public String winprob;
        public String overview;
        public String startingPitching;
        public String offense;
        public String defense;
        public String injuries;
        public String trends;
        public String odds;
        public String expertConsensus;
        public String hitters;
        public String umpire;
        public String weather;
    }

    public class Product {
        public String infoTitle;
        public String buttonTagline;
        public String buttonTitle;
        public String button2Title;
        public String sku;
        public String sku2;
        public String skuQuery;
        public Long exampleGameId;
    }

    /**
     * Betting results for a starting pitcher, with whole-game fields prefixed game_ and first-five
     * fields prefixed f5_. The counts and nets are boxed so an unset value stays null, which the
     * display methods show as "--".
     */
    public class StarterBetting {
        int f5_odds;
        float f5_roi;
        Integer f5_w;
        Integer f5_l;
        Integer f5_p;
        Float f5_net;
        float f5_opponent_score;
        float f5_score;
        Integer game_w;
        Integer game_l;
        Integer game_p;
        Float game_net;
        float game_opponent_score;
        int game_odds;
        float game_roi;
        float game_score;
        int games;

        /**
         * If any of the three counts is set, each missing one counts as 0 through the toInt
         * default. For example, game_w=5, game_l=3 and game_p=null gives "5-3", while game_p=1
         * gives "5-3-1". Pushes are appended only when above zero, and all three null gives "--".
         */
        public String getRecord() {
            int wins = 0;
            int losses = 0;
            int pushes = 0;
            if (game_w != null || game_l != null || game_p != null) {
                pushes = AnyExtensionKt.toInt(game_p, 0);
                wins = AnyExtensionKt.toInt(game_w, 0);
                losses = AnyExtensionKt.toInt(game_l, 0);
            } else {
                return "--";
            }


            return wins + "-" + losses + (pushes > 0? "-" + pushes : "");
        }

        /**
         * Same rule as getRecord, applied to the first-five counts.
         */
        public String getF5Record() {
            int wins = 0;
            int losses = 0;
            int pushes = 0;
            if (f5_w != null || f5_l != null || f5_p != null) {
                pushes = AnyExtensionKt.toInt(f5_p, 0);
                wins = AnyExtensionKt.toInt(f5_w, 0);
                losses = AnyExtensionKt.toInt(f5_l, 0);
            } else {
                return "--";
            }

            return wins + "-" + losses + (pushes > 0? "-" + pushes : "");
        }

        /**
         * A positive net gets an explicit "+" in front of the formatted number; zero and negative
         * values get no added prefix. A null net gives "--".
         */
        public String getNetDisplay() {
            if (game_net == null) {
                return "--";
            }
            String plus = game_net > 0 ? "+" : "";
            return plus + Utils.formatDec.format(game_net);
        }

        public String getF5NetDisplay() {
            if (f5_net == null) {
                return "--";
            }
            String plus = f5_net > 0 ? "+" : "";
            return plus + Utils.formatDec.format(f5_net);
        }

        //These unbox the fields and throw if a field was not set
        public int getWins() {
            return game_w;
        }

        public int getLosses() {
            return game_l;
        }

        public int getPushes() {
            return game_p;
        }

        /**
         * Returns the boxed value, so unlike the count getters above it yields null rather than
         * throwing when the net is unset.
         */
        public Float getNet() {
            return game_net;
        }

        public int getF5Wins() {
            return f5_w;
        }

        public int getF5Losses() {
            return f5_l;
        }

        public int getF5Pushes() {
            return f5_p;
        }

        public Float getF5Net() {
            return f5_net;
        }
    }

    /**
     * Its fields are package-private and are read only through the outer class's null-guarding
     * getters.
     */
    public class GameResponseStats {
        public class GameResponseTrueOdds {
            List<LineAnalysis> lineAnalysis;
            ProjectedScores projectedScores;
            List<Map<String, Object>> expectedValues;
        }

        GameResponseTrueOdds trueOdds;
        /**
         * Keyed first by "home" or "away", then by "offense" or "defense", as the season stat
         * getters read it.
         */
        Map<String, Map<String, Map<String, Object>>> seasonStats;
        List<Injury> injuries;
        /**
         * Keyed by "home" or "away"; each value is returned as-is by the betting stat getters.
         */
        Map<String, Map<String, Object>> bettingStats;
        StarterBetting homeStarterBetting;
        StarterBetting awayStarterBetting;
        List<Map<String, Object>> homeStarterSeason;
        List<Map<String, Object>> awayStarterSeason;
        List<Map<String, Object>> homeStarterHistoricals;
        List<Map<String, Object>> awayStarterHistoricals;
        List<Map<String, Object>> batterGameProjections;
        List<Map<String, Object>> pitcherGameProjections;
        List<Map<String, Object>> batterSeason;
        List<Map<String, Object>> homeStarterProjections;
        List<Map<String, Object>> awayStarterProjections;
        List<Map<String, Object>> batterProjections;
    }

    private boolean authorized;
    private ProductInfo productInfo;
    private long gameId;
    private Game game;
    private Player homeStarter;
    private Player awayStarter;
    private GameResponseStats stats;
    private List<Player> homeRoster;
    private List<Player> awayRoster;
    private Weather weather;
    private List<LineMove> lines;
    private List<TrendOld> trends;
    private List<TipsheetConsensus> consensus;
    private List<Umpire> umpires;
    private Double homeWinProb;
    private List<TopPick> topPicks;
    /**
     * Derived from stats.batterGameProjections by deserializationPostProcess rather than read from
     * stats directly.
     */
    private List<Map<String, Object>> homeBatterGameProjections;
    private List<Map<String, Object>> awayBatterGameProjections;

    private List<Map<String, Object>> head2head;

    @Override
    public void deserializationPostProcess() {
        //Split the batter game projections into home/away
        List<Map<String, Object>> homeResult = new ArrayList<>();
        List<Map<String, Object>> awayResult = new ArrayList<>();
        // The game and both of its teams must be set, because these ids are read before the stats
        // null check, even when there are no projections to split.
        int homeTeamId = game.getHomeTeam().getId();
        int awayTeamId = game.getAwayTeam().getId();
        if (stats != null && stats.batterGameProjections != null) {
            for (Map<String, Object> entry : stats.batterGameProjections) {
                // An entry without a convertible b_team_id gets -1, so it lands in neither list
                // unless a team id is -1. Entries that match neither team are dropped.
                int teamId = AnyExtensionKt.toInt(entry.get("b_team_id"), -1);
                if (teamId == homeTeamId) {
                    homeResult.add(entry);
                } else if (teamId == awayTeamId) {
                    awayResult.add(entry);
                }
            }
        }

        // Both fields are replaced with new lists on every call, and they are left empty when
        // stats or the projections are missing.
        homeBatterGameProjections = homeResult;
        awayBatterGameProjections = awayResult;
    }

    public boolean isAuthorized() {
        return authorized;
    }

    public Product getProduct() {
        if (productInfo == null) {
            return null;
        }
        return productInfo.product;
    }

    public SectionInfo getSectionInfo() {
        if (productInfo == null) {
            return null;
        }
        return productInfo.sectionInfo;
    }

    public long getGameId() {
        return gameId;
    }

    public Game getGame() {
        return game;
    }

    public Player getHomeStarter() {
        return homeStarter;
    }

    public Player getAwayStarter() {
        return awayStarter;
    }

    public GameResponseStats getStats() {
        return stats;
    }

    public Weather getWeather() {
        return weather;
    }

    public List<LineMove> getLines() {
        return lines;
    }

    public List<TrendOld> getTrends() {
        return trends;
    }

    /**
     * Builds a new list on every call, keeping the source order; it is empty when trends is null
     * or nothing matches. Scopes are compared with ==.
     */
    public List<TrendOld> getTrendsForScope(LineScope scope) {
        List<TrendOld> result = new ArrayList<>();
        if (trends == null) {
            return result;
        }

        for (TrendOld trend : trends) {
            if (trend.getLineScope() == scope) {
                result.add(trend);
            }
        }

        return result;
    }

    public List<TipsheetConsensus> getConsensus() {
        return consensus;
    }

    /**
     * Inside the loop, the loop variable shadows the consensus field, so the returned value is the
     * matching element. The method returns the first entry whose line type and scope both match.
     */
    public TipsheetConsensus getConsensusForLineTypeAndScope(LineType lineType, LineScope scope) {
        if (consensus == null) {
            return null;
        }

        for (TipsheetConsensus consensus : consensus) {
            if (consensus.getLineType() == lineType && consensus.getScopeType() == scope) {
                return consensus;
            }
        }

        return null;
    }

    /**
     * Returns the first line move whose scope and type both match, or null when lines is null or
     * nothing matches.
     */
    public LineMove getLineMove(LineScope scope, LineType type) {
        if (getLines() == null) {
            return null;
        }

        for (LineMove lineMove : getLines()) {
            if (lineMove.getScope() == scope && lineMove.getType() == type) {
                return lineMove;
            }
        }

        return null;
    }

    public List<LineAnalysis> getLineAnalysis() {
        if (stats != null && stats.trueOdds != null) {
            return stats.trueOdds.lineAnalysis;
        }
        return null;
    }

    /**
     * Matching is delegated to LineAnalysis.isLineType, and the first hit wins.
     */
    public LineAnalysis getLineAnalysisForType(LineType lineType) {
        List<LineAnalysis> analysis = getLineAnalysis();
        if (analysis == null) {
            return null;
        }

        for (LineAnalysis lineAnalysis : analysis) {
            if (lineAnalysis.isLineType(lineType)) {
                return lineAnalysis;
            }
        }

        return null;
    }

    public ProjectedScores getProjectedScores() {
        if (stats != null && stats.trueOdds != null) {
            return stats.trueOdds.projectedScores;
        }
        return null;
    }

    public List<Umpire> getUmpires() {
        return umpires;
    }

    /**
     * position must be non-null because equals is called on it. An umpire with a null position
     * never matches.
     */
    public Umpire getUmpireByPosition(String position) {
        if (umpires == null) {
            return null;
        }

        for (Umpire u : umpires) {
            if (position.equals(u.getPosition())) {
                return u;
            }
        }

        return null;
    }


    public List<Map<String, Object>> getExpectedValues() {
        if (stats != null && stats.trueOdds != null) {
            return stats.trueOdds.expectedValues;
        }
        return null;
    }

    public List<Player> getHomeRoster() {
        return homeRoster;
    }

    public List<Player> getAwayRoster() {
        return awayRoster;
    }

    public List<Injury> getInjuries() {
        return stats == null? null : stats.injuries;
    }

    public StarterBetting getHomeStarterBetting() {
        return stats == null? null : stats.homeStarterBetting;
    }

    public StarterBetting getAwayStarterBetting() {
        return stats == null? null : stats.awayStarterBetting;
    }

    public List<Map<String, Object>> getHomeStarterSeason() {
        return stats == null? null : stats.homeStarterSeason;
    }

    public List<Map<String, Object>> getAwayStarterSeason() {
        return stats == null? null : stats.awayStarterSeason;
    }

    public List<Map<String, Object>> getHomeStarterHistoricals() {
        return stats == null? null : stats.homeStarterHistoricals;
    }

    public List<Map<String, Object>> getAwayStarterHistoricals() {
        return stats == null? null : stats.awayStarterHistoricals;
    }


    /**
     * Gives "" when the side has no betting block, which is distinct from the "--" that getRecord
     * gives when all counts are null.
     */
    public String getStarterRecord(boolean home) {
        StarterBetting betting = home ? getHomeStarterBetting() : getAwayStarterBetting();
        return betting == null ? "" : betting.getRecord();
    }

    /**
     * When the split has not run, this returns a throwaway empty list, so adding to it changes
     * nothing. Otherwise it returns the stored list itself.
     */
    public List<Map<String, Object>> getHomeBatterGameProjections() {
        if(homeBatterGameProjections == null){
            return new ArrayList<>();
        }
        return homeBatterGameProjections;
    }

    public List<Map<String, Object>> getAwayBatterGameProjections() {
        if(awayBatterGameProjections == null){
            return new ArrayList<>();
        }
        return awayBatterGameProjections;
    }

    /**
     * player_id is read as a double with a default of -1.0, and playerId is widened to double for
     * the comparison; a stored 12345.0 matches 12345. ahStatus and pitcherHand must be non-null.
     * An entry missing either field never matches, and the first entry that passes all three
     * checks is returned.
     */
    public Map<String, Object> getBatterSeasonStatForPlayer(long playerId, String ahStatus, String pitcherHand) {
        if(stats == null || stats.batterSeason == null){
            return null;
        }

        for(Map<String, Object> playerData : stats.batterSeason){
            double pid = AnyExtensionKt.toDouble(playerData.get("player_id"), -1.0);
            if(playerId != pid) continue;
            String playerAhStatus = AnyExtensionKt.toStringNullable(playerData.get("ah_status"));
            if(!ahStatus.equals(playerAhStatus)) continue;
            String playerPitcherHand = AnyExtensionKt.toStringNullable(playerData.get("pitcher_hand"));
            if(!pitcherHand.equals(playerPitcherHand)) continue;
            return playerData;
        }

        return null;
    }

    /**
     * Same id comparison as getBatterSeasonStatForPlayer, but filtered only by pitcher_hand, and
     * the first match is returned.
     */
    public Map<String, Object> getBatterProjectionForPlayer(long playerId, String pitcherHand) {
        if(stats == null || stats.batterProjections == null){
            return null;
        }

        for(Map<String, Object> playerData : stats.batterProjections){
            double pid = AnyExtensionKt.toDouble(playerData.get("player_id"), -1.0);
            if(playerId == pid){
                String playerPitcherHand = AnyExtensionKt.toStringNullable(playerData.get("pitcher_hand"));
                if(pitcherHand.equals(playerPitcherHand)){
                    return playerData;
                }
            }
        }

        return null;
    }

    public List<Map<String, Object>> getBatterSeason() {
        return stats == null? null : stats.batterSeason;
    }

    public List<Map<String, Object>> getBatterProjections() {
        return stats == null? null : stats.batterProjections;
    }

    public List<Map<String, Object>> getPitcherGameProjections() {
        return stats == null? null : stats.pitcherGameProjections;
    }

    public List<Map<String, Object>> getHomeStarterProjections() {
        return stats == null? null : stats.homeStarterProjections;
    }

    public List<Map<String, Object>> getAwayStarterProjections() {
        return stats == null? null : stats.awayStarterProjections;
    }

    /**
     * An entry whose player_id is missing or not convertible gives a null pid and is skipped;
     * otherwise pid is unboxed and compared with playerId.
     */
    public Map<String, Object> getPitcherGameProjections(long playerId) {
        List<Map<String, Object>> list = getPitcherGameProjections();
        if(list == null) return null;
        for(Map<String, Object> map : list) {
            Long pid = AnyExtensionKt.toLongNullable(map.get("player_id"));
            if(pid == null || pid != playerId) continue;
            return map;
        }
        return null;
    }

    /**
     * Picks the home or away starter's projection rows and returns the first row whose batter_hand
     * equals hand, which must be non-null.
     */
    public Map<String, Object> getPitcherProjectionsForHand(String hand, boolean home) {
        List<Map<String, Object>> list = home? getHomeStarterProjections() : getAwayStarterProjections();
        if(list == null) return null;
        for(Map<String, Object> map : list) {
            String batterHand = AnyExtensionKt.toStringNullable(map.get("batter_hand"));
            if(!hand.equals(batterHand)) continue;
            return map;
        }
        return null;
    }

    /**
     * Returns the first starter season row whose ah_status and batter_hand both equal the
     * arguments; both arguments must be non-null.
     */
    public Map<String, Object> getStarterSeasonStats(String ahStatus, String batterHand, boolean home) {
        List<Map<String, Object>> list = home? getHomeStarterSeason() : getAwayStarterSeason();
        if(list == null) return null;
        for(Map<String, Object> map : list) {
            String ahStatusString = AnyExtensionKt.toStringNullable(map.get("ah_status"));
            if(!ahStatus.equals(ahStatusString)) continue;
            String batterHandString = AnyExtensionKt.toStringNullable(map.get("batter_hand"));
            if(!batterHand.equals(batterHandString)) continue;
            return map;
        }
        return null;
    }

    /**
     * Returns null when stats, seasonStats or the "home" key is missing, and also when the inner
     * map has no "defense" entry.
     */
    public Map<String, Object> getHomeSeasonDefenseStats() {
        if(stats != null && stats.seasonStats != null && stats.seasonStats.containsKey("home")) {
            Map<String, Map<String, Object>> map = stats.seasonStats.get("home");
            return map.get("defense");
        }
        return null;
    }

    public Map<String, Object> getAwaySeasonDefenseStats() {
        if(stats != null && stats.seasonStats != null && stats.seasonStats.containsKey("away")) {
            Map<String, Map<String, Object>> map = stats.seasonStats.get("away");
            return map.get("defense");
        }
        return null;
    }

    public Map<String, Object> getHomeSeasonOffenseStats() {
        if(stats != null && stats.seasonStats != null && stats.seasonStats.containsKey("home")) {
            Map<String, Map<String, Object>> map = stats.seasonStats.get("home");
            return map.get("offense");
        }
        return null;
    }

    public Map<String, Object> getAwaySeasonOffenseStats() {
        if(stats != null && stats.seasonStats != null && stats.seasonStats.containsKey("away")) {
            Map<String, Map<String, Object>> map = stats.seasonStats.get("away");
            return map.get("offense");
        }
        return null;
    }

    /**
     * Returns the inner map for "home" directly, or null when stats, bettingStats or the key is
     * absent.
     */
    public Map<String, Object> getHomeBettingStats() {
        if(stats != null && stats.bettingStats != null && stats.bettingStats.containsKey("home")) {
            Map<String, Object> map = stats.bettingStats.get("home");
            return map;
        }
        return null;
    }

    public Map<String, Object> getAwayBettingStats() {
        if(stats != null && stats.bettingStats != null && stats.bettingStats.containsKey("away")) {
            Map<String, Object> map = stats.bettingStats.get("away");
            return map;
        }
        return null;
    }

    /**
     * Scans only the roster for the chosen side and compares by id, returning the first match.
     * That roster must be non-null, since there is no null check here.
     */
    public Player getPlayerById(long playerId, boolean home) {
        if(home){
            for(Player player : homeRoster){
                if(player.getId() == playerId){
                    return player;
                }
            }
        }else{
            for(Player player : awayRoster){
                if(player.getId() == playerId){
                    return player;
                }
            }
        }
        return null;
    }

    /**
     * Boxed, so the value is null when no probability was set.
     */
    public Double getHomeWinProb() {
        return homeWinProb;
    }

    public List<Map<String, Object>> getHead2head() {
        return head2head;
    }
}
