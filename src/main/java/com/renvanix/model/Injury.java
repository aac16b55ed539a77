/*
 * Holds one player's injury report: name, position, injured body part, type, status, impact, date,
 * team and player ids, and an importance code. Setters cover the text fields and the date. The
 * helper methods classify the importance code and shorten the name for display.
 */
package com.renvanix.model;

import android.text.TextUtils;

import org.joda.time.DateTime;

public class Injury {

    private String firstName, lastName, injuryType, injuredPart, injuryText, impact, position, injuryStatus, importance;
    private long playerId;
    private int teamId;
    private DateTime injuryDate;

    public String getFirstName() {
        return firstName;
    }

    public void setFirstName(String firstName) {
        this.firstName = firstName;
    }

    public String getLastName() {
        return lastName;
    }

    public void setLastName(String lastName) {
        this.lastName = lastName;
    }

    public String getInjuredPart() {
        return injuredPart;
    }

    public void setInjuredPart(String injuredPart) {
        this.injuredPart = injuredPart;
    }

    public String getInjuryType() {
        return injuryType;
    }

    public void setInjuryType(String injuryType) {
        this.injuryType = injuryType;
    }

    public String getInjuryText() {
        return injuryText;
    }

    public void setInjuryText(String injuryText) {
        this.injuryText = injuryText;
    }

    public String getImpact() {
        return impact;
    }

    public void setImpact(String impact) {
        this.impact = impact;
    }

    public String getPosition() {
        return position;
    }

    public void setPosition(String position) {
        this.position = position;
    }

    public DateTime getInjuryDate() {
        return injuryDate;
    }

    public void setInjuryDate(DateTime injuryDate) {
        this.injuryDate = injuryDate;
    }

    public String getInjuryStatus() {
        return injuryStatus;
    }


    public void setInjuryStatus(String injuryStatus) {
        this.injuryStatus = injuryStatus;
    }

    public long getPlayerId() {
        return playerId;
    }

    public int getTeamId() {
        return teamId;
    }

    public String getImportance() {
        return importance;
    }

    public boolean isHighImportance() {
        // Importance is a one-letter code: "H" is high, "M" is medium, and "L" or a missing value
        // is low. Any other code matches none of the three helpers.
        return "H".equals(importance);
    }

    public boolean isLowImportance() {
        return importance==null || "L".equals(importance);
    }

    public boolean isMediumImportance() {
        return "M".equals(importance);
    }

    public String getFirstDotLast() {
        // An empty or null first name is dropped; otherwise only its first character and a dot are
        // kept. For example, first name "Ab" and last name "Cd" give "A. Cd". A null last name
        // with first name "Ab" gives "A. ", keeping its trailing space.
        String first = TextUtils.isEmpty(firstName) ? "" : firstName.substring(0,1) +". ";
        String last = lastName==null ? "" : lastName;
        return first + last;
    }
}
