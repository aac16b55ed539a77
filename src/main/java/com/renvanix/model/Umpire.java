/*
 * Holds an umpire's stats: rate figures that may be null, over/under and home-team records with
 * percentages, the games count and identity fields. Two methods format the records as
 * dash-separated strings.
 */
package com.renvanix.model;

public class Umpire {

    /**
     * Boxed Doubles, so each rate can be null, unlike the primitive percentages below, which
     * default to 0.
     */
    private Double k_rate;
    private Double bb_rate;
    private Double strike_rate;
    private int pa;
    private int ou_overs, ou_unders, ou_pushes;
    private double over_pct, under_pct;
    private int home_wins, home_losses;
    private double home_win_pct;
    private double umpire_id;
    private int games;
    private String name, position;
    private int since_year;


    public Double getStrikeRate() {
        return strike_rate;
    }

    public String getPosition() {
        return position;
    }

    public int getGames() {
        return games;
    }

    public int getOuUnders() {
        return ou_unders;
    }

    public int getSinceYear() {
        return since_year;
    }

    public double getHomeWinPct() {
        return home_win_pct;
    }

    public double getUnderPct() {
        return under_pct;
    }

    public double getUmpireId() {
        return umpire_id;
    }

    public int getHomeLosses() {
        return home_losses;
    }

    public double getOverPct() {
        return over_pct;
    }

    public Double getKRate() {
        return k_rate;
    }

    public int getOuOvers() {
        return ou_overs;
    }

    public int getPa() {
        return pa;
    }

    public String getName() {
        return name;
    }

    public int getOuPushes() {
        return ou_pushes;
    }

    public Double getBbRate() {
        return bb_rate;
    }

    public int getHomeWins() {
        return home_wins;
    }

    /**
     * Pushes appear only when positive. For example, 10 overs, 8 unders and 0 pushes gives "10-8",
     * while 2 pushes gives "10-8-2".
     */
    public String getOURecord() {
        return ou_overs + "-" + ou_unders + (ou_pushes > 0? "-" + ou_pushes : "");
    }

    public String getHomeRecord() {
        return home_wins + "-" + home_losses;
    }
}
