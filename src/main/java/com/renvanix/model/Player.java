/*
 * Player profile with display helpers: height and weight switch between metric and imperial via
 * Util.getUseMetricSystem, and zero or missing values show as "n/a", "-" or "". Position group
 * labels are static strings read from the application's resources once, when the class loads.
 * getPositions lists the groups for each sport, and getPositionName maps a raw position code to
 * one of them using the team's league.
 */
package com.renvanix.model;

import android.content.res.Resources;
import android.text.TextUtils;

import com.google.gson.annotations.SerializedName;
import com.renvanix.R;
import com.renvanix.application.OnsideSports;
import com.renvanix.util.Util;
import com.renvanix.util.Utils;

public class Player {

    private long id;
    private String name;
    private String picture;
    private String firstName;
    private String lastName;
    private String position;
    private String playerNumber;
    private Team team;
    private int age;
    private float heightCM;
    private float heightIN;
    private String school;
    private String birthPlace;
    /**
     * The JSON key "throws" is a Java keyword, so Gson maps it onto this field by name.
     */
    @SerializedName("throws") private String throwingArm;
    private String bats;
    private float weightKG;
    private float weightLB;
    private long mlbId;
    /**
     * Integer, so a missing value (shown as "") differs from 0 (shown as the rookie label).
     */
    private Integer experience;

    public long getId() { return id; }
    public String getName() { return name; }
    public String getFirstName() { return firstName; }
    public String getLastName() { return lastName; }
    public String getPlayerNumber() { return playerNumber; }
    public String getPosition() { return position; }
    public void setTeam(Team team) { this.team = team; }
    public Team getTeam() { return team; }
    public int getAge() { return age; }
    /**
     * Zero is treated as unknown and shown as "n/a".
     */
    public String getAgeDisplay() { return age == 0 ? "n/a" : "" + age; }
    public float getHeightCM() { return heightCM; }
    public Integer getExperience() { return experience; }
    /**
     * null gives "", 0 gives the rookie label, and any other number is followed by the years
     * label, e.g. 3 becomes "3 " plus that label.
     */
    public String getExperienceDisplay() { return experience == null ? "" : experience == 0 ? OnsideSports.instance.getResources().getString(R.string.rookie_lbl) : experience + " " + OnsideSports.instance.getResources().getString(R.string.years_acronym_lbl); }
    public String getSchool() { return school; }
    /**
     * Zero height in the chosen unit means unknown. Metric divides centimetres by 100 and formats
     * with formatDec2, e.g. 190 becomes 1.9 plus the meters label; imperial passes the inches to
     * Utils.inchesToFeet.
     */
    public String getHeightDisplay() {
        if (Util.getUseMetricSystem()) {
            return heightCM == 0 ? "n/a" :
                    Utils.formatDec2.format(heightCM /100) + " " + getString(R.string.meters_acronym_lbl);
        } else {
            return heightIN == 0 ? "n/a" : "" + Utils.inchesToFeet(heightIN);
        }
    }
    public float getHeightIN() { return heightIN; }
    public float getWeightKG() { return weightKG; }
    public float getWeightLB() { return weightLB; }
    /**
     * Same zero rule as height; the unit setting picks kilograms or pounds, each formatted with
     * formatDecOptional and given its own label.
     */
    public String getWeightDisplay() {
        if (Util.getUseMetricSystem()) {
            return weightKG == 0 ? "n/a" :
                    Utils.formatDecOptional.format(weightKG) + " " + getString(R.string.kilograms_acronym_lbl);
        } else {
            return weightLB == 0 ? "n/a" :
                    Utils.formatDecOptional.format(weightLB) + " " + getString(R.string.pounds_acronym_lbl);
        }
    }
    /**
     * Shorthand that delegates string resource lookups to Util.string.
     */
    private String getString(int id) { return Util.string(id); }

    public long getMlbId() { return mlbId; }
    public String getBats() { return bats; }
    public String getBirthPlace() { return birthPlace; }
    public String getPicture() { return picture; }
    public String getThrowingArm() { return throwingArm; }
    /**
     * Only "l", in either case, maps to left; any other non-empty value, such as "S", shows the
     * right label.
     */
    public String getThrowingArmDisplay() {
        return TextUtils.isEmpty(throwingArm) ? "-" : getString("l".equalsIgnoreCase(throwingArm) ? R.string.left_acronym_lbl : R.string.right_acronym_lbl);
    }
    public String getBatsDisplay() {
        return TextUtils.isEmpty(bats) ? "-" : getString("l".equalsIgnoreCase(bats) ? R.string.left_acronym_lbl : R.string.right_acronym_lbl);
    }
    /**
     * The throwing hand comes first only when pitcherFirst is set and isPitcher holds; otherwise
     * batting comes first, e.g. a non-pitcher shows bats / throws even with pitcherFirst true.
     */
    public String getThrowsAndBats(boolean pitcherFirst) {
        String throwingArm = getThrowingArmDisplay();
        String bats = getBatsDisplay();
        if (pitcherFirst && isPitcher()) {
            return throwingArm + " / " + bats;
        } else {
            return bats + " / " + throwingArm;
        }
    }

    /**
     * Read during class initialization, so OnsideSports.instance must be set before Player is
     * first used; the labels stay in the language active at that moment and do not follow a later
     * locale change.
     */
    static Resources res = OnsideSports.instance.getResources();
    static final String QUARTERBACKS = res.getString(R.string.quarterbacks_lbl);
    static final String WIDE_RECEIVERS = res.getString(R.string.widereceivers_lbl);
    static final String TIGHT_ENDS = res.getString(R.string.tightends_lbl);
    static final String RUNNINGBACKS = res.getString(R.string.runningbacks_lbl);
    static final String OFFENSIVE_LINEMEN = res.getString(R.string.offensivelinemen_lbl);
    static final String DEFENSIVE_LINEMEN = res.getString(R.string.defensivelinemen_lbl);
    static final String LINEBACKERS = res.getString(R.string.linebackers_lbl);
    static final String SECONDARY = res.getString(R.string.secondary_lbl);
    static final String SPECIAL_TEAMS = res.getString(R.string.specialteams_lbl);
    static final String PITCHERS = res.getString(R.string.pitchers_lbl);
    static final String CATCHERS = res.getString(R.string.catchers_lbl);
    static final String INFIELDERS = res.getString(R.string.infielders_lbl);
    static final String OUTFIELDERS = res.getString(R.string.outfielders_lbl);
    static final String GUARDS = res.getString(R.string.guards_lbl);
    static final String FORAWRDS = res.getString(R.string.forwards_lbl);
    static final String CENTERS = res.getString(R.string.centers_lbl);
    /**
     * Combined labels are built by joining two single labels with "/".
     */
    static final String GUARDS_FORWARDS = res.getString(R.string.guards_lbl) + "/" + res.getString(R.string.forwards_lbl);
    static final String FORWARDS_CENTERS = res.getString(R.string.forwards_lbl) + "/" + res.getString(R.string.centers_lbl);
    static final String DEFENSEMEN = res.getString(R.string.defensemen_lbl);
    static final String GOALIES = res.getString(R.string.goalies_lbl);
    static final String SOCCER_GOALKEEPERS = res.getString(R.string.goalkeepers_lbl);
    static final String SOCCER_DEFENDERS = res.getString(R.string.defenders_lbl);
    static final String SOCCER_MIDFIELDERS = res.getString(R.string.midfielders_lbl);
    static final String SOCCER_ATTACKERS = res.getString(R.string.attackers_lbl);

    /**
     * A new array on each call. FORAWRDS is shared by basketball and hockey, and a league matching
     * none of the checks gives an empty array.
     */
    public static String[] getPositions(League league) {
        if (league.isFootball()) {
            return new String[] {QUARTERBACKS, WIDE_RECEIVERS, TIGHT_ENDS, RUNNINGBACKS, OFFENSIVE_LINEMEN, DEFENSIVE_LINEMEN, LINEBACKERS, SECONDARY, SPECIAL_TEAMS};
        } else if (league.isBasketball()) {
            return new String[] {GUARDS, GUARDS_FORWARDS, FORAWRDS, FORWARDS_CENTERS, CENTERS};
        } else if (league.isBaseball()) {
            return new String[] {PITCHERS, CATCHERS, INFIELDERS, OUTFIELDERS};
        } else if (league.isHockey()) {
            return new String[] {FORAWRDS, DEFENSEMEN, GOALIES};
        } else if (league.isSoccer()) {
            return new String[] {SOCCER_GOALKEEPERS, SOCCER_DEFENDERS, SOCCER_MIDFIELDERS, SOCCER_ATTACKERS};
        }
        return new String[0];
    }

    /**
     * Needs team and its league set. The same code maps differently per sport: "C" is offensive
     * linemen in football, catchers in baseball and centers in basketball. A code with no match,
     * or a league outside the five sports, returns the raw position, e.g. "KR" in football stays
     * "KR".
     */
    public String getPositionName() {
        if (team.getLeague().isFootball()) {
            if ("QB".equals(position)) return QUARTERBACKS;

            if ("WR".equals(position)) return WIDE_RECEIVERS;
            if ("TE".equals(position)) return TIGHT_ENDS;

            if ("RB".equals(position)) return RUNNINGBACKS;
            if ("FB".equals(position)) return RUNNINGBACKS;

            if ("T".equals(position)) return OFFENSIVE_LINEMEN;
            if ("OT".equals(position)) return OFFENSIVE_LINEMEN;
            if ("C".equals(position)) return OFFENSIVE_LINEMEN;
            if ("G".equals(position)) return OFFENSIVE_LINEMEN;
            if ("OL".equals(position)) return OFFENSIVE_LINEMEN;
            if ("OG".equals(position)) return OFFENSIVE_LINEMEN;

            if ("DE".equals(position)) return DEFENSIVE_LINEMEN;
            if ("DT".equals(position)) return DEFENSIVE_LINEMEN;
            if ("NT".equals(position)) return DEFENSIVE_LINEMEN;
            if ("DL".equals(position)) return DEFENSIVE_LINEMEN;

            if ("LB".equals(position)) return LINEBACKERS;
            if ("MLB".equals(position)) return LINEBACKERS;
            if ("OLB".equals(position)) return LINEBACKERS;

            if ("S".equals(position)) return SECONDARY;
            if ("SAF".equals(position)) return SECONDARY;
            if ("FS".equals(position)) return SECONDARY;
            if ("SS".equals(position)) return SECONDARY;
            if ("DB".equals(position)) return SECONDARY;
            if ("CB".equals(position)) return SECONDARY;

            if ("K".equals(position)) return SPECIAL_TEAMS;
            // "P" is special teams here, though isPitcher still returns true for it.
            if ("P".equals(position)) return SPECIAL_TEAMS;
            if ("LS".equals(position)) return SPECIAL_TEAMS;
        } else if (team.getLeague().isBaseball()) {
            if ("P".equals(position)) return PITCHERS;
            if ("SP".equals(position)) return PITCHERS;
            if ("RP".equals(position)) return PITCHERS;

            if ("C".equals(position)) return CATCHERS;

            if ("1B".equals(position)) return INFIELDERS;
            if ("2B".equals(position)) return INFIELDERS;
            if ("3B".equals(position)) return INFIELDERS;
            if ("SS".equals(position)) return INFIELDERS;
            // Designated hitters are counted as infielders.
            if ("DH".equals(position)) return INFIELDERS;
            if ("IF".equals(position)) return INFIELDERS;

            if ("OF".equals(position)) return OUTFIELDERS;
            if ("LF".equals(position)) return OUTFIELDERS;
            if ("CF".equals(position)) return OUTFIELDERS;
            if ("RF".equals(position)) return OUTFIELDERS;
        } else if (team.getLeague().isBasketball()) {
            if ("PG".equals(position)) return GUARDS;
            if ("G".equals(position)) return GUARDS;
            if ("G-F".equals(position)) return GUARDS_FORWARDS;
            if ("F-G".equals(position)) return GUARDS_FORWARDS;
            if ("F".equals(position)) return FORAWRDS;
            if ("F-C".equals(position)) return FORWARDS_CENTERS;
            if ("C-F".equals(position)) return FORWARDS_CENTERS;
            if ("C".equals(position)) return CENTERS;
        } else if (team.getLeague().isHockey()) {
            if ("F".equals(position)) return FORAWRDS;
            if ("D".equals(position)) return DEFENSEMEN;
            if ("G".equals(position)) return GOALIES;
        } else if (team.getLeague().isSoccer()) {
            // Soccer positions arrive as full words rather than codes and are matched
            // case-sensitively.
            if ("Attacker".equals(position)) return SOCCER_ATTACKERS;
            if ("Midfielder".equals(position)) return SOCCER_MIDFIELDERS;
            if ("Defender".equals(position)) return SOCCER_DEFENDERS;
            if ("Goalkeeper".equals(position)) return SOCCER_GOALKEEPERS;
        }
        return position;
    }

    /**
     * Does not check the league, so a football "P" also counts.
     */
    public boolean isPitcher() {
        return "P".equals(position) || "RP".equals(position) || "SP".equals(position);
    }

    /**
     * Any "G" counts regardless of league, so basketball and football guards also match.
     */
    public boolean isGoalie() {
        return "G".equals(position);
    }
}
