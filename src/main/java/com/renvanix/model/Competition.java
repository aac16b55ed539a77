/*
 * Models one pool competition as read from the server and works out what the signed-in user sees
 * about it. After deserialization, deserializationPostProcess scans the active, declined and
 * pending lists for the session user, sets the user-state flags and adds the list sizes to
 * totalUsers. The state checks such as isUpcoming, isInProgress and isPending read those flags, so
 * they give meaningful answers only once that step has run. Display helpers build wager, alert and
 * date text from the raw fields. Two comparators order competitions by start or end date, with the
 * name as tie-breaker.
 */
package com.renvanix.model;

import android.text.SpannableStringBuilder;

import com.renvanix.R;
import com.renvanix.extensions.DateExtensionKt;
import com.renvanix.util.Util;
import com.renvanix.util.Utils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Objects;

import org.joda.time.DateTime;
import org.joda.time.Days;
import org.joda.time.LocalDate;

public class Competition implements PostProcess, Serializable {

    public static int ALLOWED_INVITES = 200;
    private static final String TAG = "Competition";

    private Long id;
    private String name;
    private String picture;
    private UserHandle startedByUser;
    private LocalDate startDate;
    private LocalDate endDate; // null if isSeason == true
    /**
     * Moment after which a pending invitation stops counting as pending; isBeforeCutoff compares
     * it with the current time on every call.
     */
    private DateTime cutoff;

    /**
     * Resolved to a League through League.leagueFor each time getLeague is called, so no League
     * object is stored here.
     */
    private int leagueId;

    private boolean publicPool;

    /**
     * Starts at the deserialized value and grows by the size of each non-null member list during
     * post-processing, so declined and pending users are counted alongside active ones.
     */
    private int totalUsers;

    //Competition Rules
    private String rules;
    private String details;

    private Integer minTotalWager;
    /**
     * A null period selects the total-wager display in getWagerDisplay; otherwise the per-period
     * limits are shown together with getPeriodDisplay.
     */
    private String period;
    private Integer minPeriodWager;
    private Integer maxPeriodWager;
    private Integer maxTotalWager;
    private String referral;

    private String ruleTextUrl;
    private boolean hasRuleText;

    private String ruleSummary;
    private boolean hasRulesText;

    private String currentPeriodEnd;
    private String currentPeriodStart;

    private boolean active;
    /**
     * These three flags are set by deserializationPostProcess, which only ever sets them to true
     * and never clears them.
     */
    private boolean userIsActive;
    private boolean userHasDeclined;
    private boolean userIsPending;

    private String chatThreadId;

    private UserInfo userInfo;

    private List<ActiveUser> activeUsers;
    private List<CompetitionUser> declinedUsers;
    private List<CompetitionUser> pendingUsers;
    private List<CompetitionUser> cancelledUsers;

    @Override
    public void deserializationPostProcess() {
        // Each list is searched with UserHandle.equals against the session user and the loop stops
        // at the first match; the list size is added to totalUsers whether or not the user was
        // found.
        if (activeUsers != null) {
            for(CompetitionUser cu : activeUsers) {
                if(cu.getUserHandle().equals(Session.INSTANCE.getUser())) {
                    userIsActive = true;
                    break;
                }
            }
            totalUsers += activeUsers.size();
        }

        if (declinedUsers != null) {
            for(CompetitionUser cu : declinedUsers) {
                if(cu.getUserHandle().equals(Session.INSTANCE.getUser())) {
                    userHasDeclined = true;
                    break;
                }
            }
            totalUsers += declinedUsers.size();
        }

        if (pendingUsers != null) {
            for(CompetitionUser cu : pendingUsers) {
                if(cu.getUserHandle().equals(Session.INSTANCE.getUser())) {
                    userIsPending = true;
                    break;
                }
            }
            totalUsers += pendingUsers.size();
        } else if (!userIsActive && !userHasDeclined) {
            // no pending list: treat the user as pending unless already active or declined
            userIsPending = true;
        }
    }

    public int getTotalUsersEverInvited() {
        return totalUsers;
    }

    public boolean isSeason() {
        return endDate==null;
    }

    public League getLeague() {
        return League.leagueFor(leagueId);
    }

    public boolean isPublicPool() {
        return publicPool;
    }

    public Long getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getPicture() {
        return picture;
    }

    public UserHandle getStartedByUser() {
        return startedByUser;
    }

    public LocalDate getStartDate() {
        return startDate;
    }

    public LocalDate getEndDate() {
        return endDate;
    }

    public DateTime getCutoff() {
        return cutoff;
    }

    public int getLeagueId() {
        return leagueId;
    }

    public Integer getMinTotalWager() {
        return minTotalWager;
    }

    /**
     * Shows the minimum wager when it is set, otherwise the maximum, followed by a star character.
     * For example, period null, minTotalWager null and maxTotalWager 50 give "50" plus the star.
     * With a period set and minPeriodWager 10, the result is "10", the star, "/" and then
     * getPeriodDisplay().
     */
    public CharSequence getWagerDisplay() {
        if(period == null) {
            // total wager
            String s = ((minTotalWager == null ? maxTotalWager : minTotalWager) + "");
            SpannableStringBuilder sb = new SpannableStringBuilder(s);
            sb.append("\u2605");
            return sb;
        } else {
            // wager per period
            String s = ((minPeriodWager == null ? maxPeriodWager : minPeriodWager) + "");
            SpannableStringBuilder sb = new SpannableStringBuilder(s);
            sb.append("\u2605");
            sb.append("/");
            sb.append(getPeriodDisplay());
            return sb;
        }
    }
    /*

    ACTIVE STATES

     */

    public boolean isActive() {
        return active;
    }

    public String getChatThreadId() {
        return chatThreadId;
    }

    public String getRuleSummary() {
        return ruleSummary;
    }

    public String getDetails() {
        return details;
    }

    public boolean isHasRulesText() {
        return hasRulesText;
    }

    /**
     * Returns a fresh empty list when none was deserialized, so items added to that result are not
     * kept. getDeclinedUsers and getCancelledUsers have no such fallback and can return null.
     */
    public List<ActiveUser> getActiveUsers() {
        if(activeUsers == null)
            return new ArrayList<>();
        return activeUsers;
    }

    public List<CompetitionUser> getDeclinedUsers() {
        return declinedUsers;
    }

    public List<CompetitionUser> getPendingUsers() {
        if(pendingUsers == null)
            return new ArrayList<>();
        return pendingUsers;
    }

    public UserInfo getUserInfo() {
        return userInfo;
    }

    /*

    STATES

     */

    public boolean isUpcoming() {
        // Compares against today's local date, so a competition that starts today is no longer
        // upcoming.
        return userIsActive() && startDate.isAfter(new LocalDate());
    }

    public boolean isCompleted() {
        // Seasons have no end date and so never complete; the end day itself still counts as not
        // completed.
        return userIsActive() && endDate!=null && endDate.isBefore(new LocalDate());
    }

    public boolean isPending() {
        // Needs both the pending flag and a cutoff that has not yet passed, so an invitation past
        // its cutoff is not reported as pending.
        return userIsPending() && isBeforeCutoff();
    }

    public boolean isInProgress() {
        // For active users this covers every day from the start date through the end date, and for
        // seasons every day from the start onward.
        return userIsActive() && !isUpcoming() && !isCompleted();
    }

    public boolean isBeforeCutoff() {
        // Also true at the exact cutoff instant, because only a cutoff strictly before now fails
        // the check.
        return !getCutoff().isBeforeNow();
    }

    public String getCutoffDisplay() {
        return DateExtensionKt.getFormatTimeOrDay(cutoff);
    }

    public boolean userIsPending() {
        return userIsPending;
    }

    public boolean userHasDeclined() {
        return userHasDeclined;
    }

    public boolean userIsActive() {
        return userIsActive;
    }

    public boolean userIsWinner() {
        // Needs the user's own rank position in userInfo to be exactly 1 once the competition is
        // completed; a null position means not a winner.
        return userIsActive() && isCompleted() && getUserInfo().getRankPosition()!=null && getUserInfo().getRankPosition() == 1;
    }

    public String getWinnerName() {
        // Checks the signed-in user's rank first and answers "You". Otherwise it returns the full
        // name of the first active user ranked 1 in list order, or null when nobody holds rank 1.
        if(getUserInfo().getRankPosition()!=null && getUserInfo().getRankPosition() == 1)
            return "You";
        for(ActiveUser au : activeUsers) {
            if(au.getRank()!=null && au.getRank() == 1)
                return au.getUserHandle().getFullName();
        }
        return null;
    }

    @Override
    public boolean equals(Object obj) {
        // Two competitions are equal when their ids match, and that includes the case where both
        // ids are null.
        return obj instanceof Competition && Objects.equals(((Competition) obj).getId(), id);
    }

    public String getRules() {
        return rules;
    }

    public void setRules(String newRules) {
        rules = newRules;
    }

    public String getDatesDisplay() {
        DateRange dr = new DateRange(startDate,endDate);
        return dr.getCompetitionDisplay();
    }

    /**
     * Gives the invite prompt when the user started the competition and no one else is in it.
     * Otherwise, when userInfo reports a positive potential penalty, it formats that number into
     * the pick reminder. The formatted text is split at its first star character and rejoined into
     * a SpannableStringBuilder with the same characters; without a star the plain String is
     * returned. Null means there is no alert.
     */
    public CharSequence getAlertString() {
        if(userIsAdmin() && !hasInvitedUsers()) {
            return Util.string(R.string.pools_actionrequiredinvite_long_lbl);
        } else if(userInfo.potentialPenalty != null && userInfo.potentialPenalty > 0) {
            String potentialPenalty = String.format(Util.string(R.string.pools_actionrequiredpick_long_lbl),""+userInfo.potentialPenalty);
            int idx = potentialPenalty.indexOf("\u2605");
            if(idx!=-1) {
                SpannableStringBuilder sb = new SpannableStringBuilder(potentialPenalty.substring(0,idx));
                sb.append("\u2605");
                sb.append(potentialPenalty.substring(idx+1));
                return sb;
            }

            return potentialPenalty;
        }
        return null;
    }

    /**
     * Makes the same decisions in the same order as getAlertString, using the short invite and
     * pick labels.
     */
    public CharSequence getAlertStringShort() {
        if(userIsAdmin() && !hasInvitedUsers()) {
            return Util.string(R.string.pools_actionrequiredinvite_short_lbl);
        } else if(userInfo.potentialPenalty != null && userInfo.potentialPenalty > 0) {
            String potentialPenalty = String.format(Util.string(R.string.pools_actionrequiredpick_short_lbl),""+userInfo.potentialPenalty);
            int idx = potentialPenalty.indexOf("\u2605");
            if(idx!=-1) {
                SpannableStringBuilder sb = new SpannableStringBuilder(potentialPenalty.substring(0,idx));
                sb.append("\u2605");
                sb.append(potentialPenalty.substring(idx+1));
                return sb;
            }

            return potentialPenalty;
        }
        return null;
    }

    public boolean isCloseToPeriodEnd() {
        // Uses the whole competition's end date rather than currentPeriodEnd, so seasons never
        // qualify.
        if(isActive() && endDate != null) {
            LocalDate today = new LocalDate();
            if(endDate.equals(today)) return true;
            // The end difference counts from today to the end date and the start difference from
            // the start date to today, so both are positive only while the competition runs.
            int diffWithEnd = Days.daysBetween(today,endDate).getDays();
            int diffWithStart = Days.daysBetween(startDate,today).getDays();
            // This holds only when today is nearer the end than the start, for example start 10
            // days ago and end in 3 days.
            if(diffWithEnd > 0 && diffWithStart > 0 && diffWithEnd < diffWithStart) return true;
        }
        return false;
    }

    public List<CompetitionUser> getCancelledUsers() {
        return cancelledUsers;
    }

    public String getReferral() {
        return referral;
    }

    public String getPeriod() {
        return period;
    }

    public String getPeriodDisplay() {
        return CompetitionType.periodDisplay(period);
    }

    public Integer getMinPeriodWager() {
        return minPeriodWager;
    }

    public Integer getMaxPeriodWager() {
        return maxPeriodWager;
    }

    public Integer getMaxTotalWager() {
        return maxTotalWager;
    }

    public String getRuleTextUrl() {
        return ruleTextUrl;
    }

    public boolean isHasRuleText() {
        return hasRuleText;
    }

    public String getCurrentPeriodStart() {
        return currentPeriodStart;
    }

    public String getCurrentPeriodEnd() {
        return currentPeriodEnd;
    }

    public boolean userIsAdmin() {
        // Delegates to the starting user's handle; the result is whatever its isAppUser check
        // reports.
        return startedByUser.isAppUser();
    }

    public boolean hasInvitedUsers() {
        // Counts pending, active and declined members, treating a missing list as empty; cancelled
        // users are not counted. The count must exceed one, so a lone member, for example 1 active
        // and no others, gives false.
        int count = 0;
        count += pendingUsers ==null? 0 : pendingUsers.size();
        count += activeUsers==null? 0 : activeUsers.size();
        count += declinedUsers ==null? 0 : declinedUsers.size();
        return count > 1;
    }



    /**
     * A non-static inner class, so each instance is tied to an enclosing Competition; ActiveUser
     * inherits the same tie.
     */
    public class CompetitionUser implements Serializable {
        public UserHandle userHandle;
        public UserHandle getUserHandle() {return userHandle;}
    }

    public class ActiveUser extends CompetitionUser {
        Float netStars;
        Float netPicksOnly;
        Float atRisk; // amount at risk
        Integer rank; // -- if 0
        Float netToday;
        Float netYesterday;
        Integer penalty;
        Integer potentialPenalty;

        public Float getNetStars() {
            return netStars;
        }

        public Float getNetPicksOnly() {
            return netPicksOnly;
        }

        public Float getAtRisk() {
            return atRisk;
        }

        public Integer getRank() {
            return rank;
        }

        public String getRankDisplay() {
            // A null rank shows "--" just as 0 does; any other value is shown as its decimal text.
            if(rank!=null && rank !=0)
                return rank +"";
            return "--";
        }

        public Float getNetToday() {
            return netToday;
        }

        public Float getNetYesterday() {
            return netYesterday;
        }

        public Integer getPenalty() {
            return penalty;
        }

        public Integer getPotentialPenalty() {
            return potentialPenalty;
        }
    }

    /**
     * Holds the signed-in user's own standing in this competition. getAlertString reads
     * potentialPenalty from it, and userIsWinner and getWinnerName read rankPosition.
     */
    public class UserInfo implements Serializable {

        UserHandle user;
        Integer rankPosition;
        Integer rankOutOf;

        Float net;
        Float netToday;
        Float netYesterday;
        Float atRisk;
        Float picksOnly;
        Integer penalty;
        Integer potentialPenalty;
        Discussion discussion;
        boolean unread;

        List<Long> unlinkedPickIds;
        List<Long> unlinkedPendingPickIds;
        List<Long> unlinkedScoredPickIds;
        Double unlinkedNetResult;

        public Float getNet() {return net;}
        public Float getNetToday() {return netToday;}
        public Float getNetYesterday() {return netYesterday;}
        public Float getPicksOnly() {return picksOnly;}
        public Float getAtRisk() {return atRisk;}
        public Integer getRankPosition() {return rankPosition;}
        public Integer getRankOutOf() {return rankOutOf;}
        public boolean isUnread() {return unread;}
        public UserHandle getUser() {return user;}
        public Integer getPotentialPenalty() {return potentialPenalty;}
        public Discussion getDiscussion() {return discussion;}
        public List<Long> getUnlinkedPickIds() {return unlinkedPickIds;}
        public List<Long> getUnlinkedPendingPickIds() {return unlinkedPendingPickIds;}
        /**
         * Returns false for both a null and an empty list; hasUnlinkedScoredPicks below follows
         * the same rule.
         */
        public boolean hasUnlinkedPendingPicks() {return unlinkedPendingPickIds !=null && !unlinkedPendingPickIds.isEmpty();}
        public List<Long> getUnlinkedScoredPickIds() {return unlinkedScoredPickIds;}
        public boolean hasUnlinkedScoredPicks() {return unlinkedScoredPickIds !=null && !unlinkedScoredPickIds.isEmpty();}
        public Double getUnlinkedNetResult() {return unlinkedNetResult;}
        public Integer getPenalty() {return penalty;}
    }

    /**
     * Orders by start date, then by name when the dates compare equal; null values are ordered by
     * Utils.compareNullable.
     */
    public static class CompetitionStartDateComparator implements Comparator<Competition> {
        @Override
        public int compare(Competition o1, Competition o2) {
            int i = Utils.compareNullable(o1.getStartDate(),o2.getStartDate());
            if(i == 0)
                i = Utils.compareNullable(o1.getName(),o2.getName());
            return i;
        }
    }

    public static class CompetitionEndDateComparator implements Comparator<Competition> {
        boolean asc;
        public CompetitionEndDateComparator(boolean asc) {
            this.asc = asc;
        }

        @Override
        public int compare(Competition o1, Competition o2) {
            // Descending order swaps the arguments rather than negating the result, and the name
            // tie-break stays ascending in both modes.
            int i = asc? Utils.compareNullable(o1.getEndDate(),o2.getEndDate()): Utils.compareNullable(o2.getEndDate(),o1.getEndDate());
            if(i == 0)
                i = Utils.compareNullable(o1.getName(),o2.getName());
            return i;
        }
    }


}
