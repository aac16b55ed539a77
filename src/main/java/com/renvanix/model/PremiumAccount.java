/*
 * Holds a user's purchase and ad state: flags for ads and free access, store product ID arrays, ad
 * placements, parlay counts and a list of per-league stats subscriptions. The only logic is
 * arePremiumStatsEnabledForLeagueId, which checks that subscription list against the current
 * clock. Every other method is a getter or setter over one field. Several fields, such as the
 * product ID arrays and the subscription list, have no setter in this class.
 */
package com.renvanix.model;

import java.util.List;

import org.joda.time.DateTime;

public class PremiumAccount {

    private List<AdPlacement> adPlacements;

    /**
     * Package-private, unlike the other fields, and also reachable through its own getter and
     * setter.
     */
    StatsSubscription newTransaction;
    private boolean adsDisabled;
    private String adsFreeSKU;
    private boolean isFree;
    private String[] iOSProductIds;
    private String[] iOSPremiumStatsProductIds;
    private List<StatsSubscription> premiumStatsSubscriptions;
    private boolean hidePurchase;
    private boolean shareToEnablePremiumStats;
    private int parlays;
    private int parlayMatches;
    private String shareFBPicUrl;
    private String shareTwitterPicUrl;
    private UserHandle user;


    /**
     * Returns true at the first subscription for this league whose start is strictly before now
     * and whose end is strictly after now. For example, a start of yesterday and an end of
     * tomorrow passes, while one ending at this instant does not. A null or empty list, or no
     * match, gives false.
     */
    public boolean arePremiumStatsEnabledForLeagueId(int leagueId) {
        if (premiumStatsSubscriptions == null || premiumStatsSubscriptions.isEmpty()) return false;

        for (StatsSubscription s : premiumStatsSubscriptions) {
            if (s.leagueId == leagueId) {
                if (s.startDate.isBeforeNow() && s.endDate.isAfterNow()) {
                    return true;
                }
            }
        }

        return false;
    }

    public String[] getiOSPremiumStatsProductIds() {
        return iOSPremiumStatsProductIds;
    }

    public List<StatsSubscription> getPremiumStatsSubscriptions() {
        return premiumStatsSubscriptions;
    }

    public boolean isShareToEnablePremiumStats() {
        return shareToEnablePremiumStats;
    }


    public UserHandle getUser() {
        return user;
    }

    public void setUser(UserHandle user) {
        this.user = user;
    }

    public int getParlays() {
        return parlays;
    }

    public void setParlays(int parlays) {
        this.parlays = parlays;
    }


    public boolean isHidePurchase() {
        return hidePurchase;
    }

    public void setHidePurchase(boolean hidePurchase) {
        this.hidePurchase = hidePurchase;
    }

    public int getParlayMatches() {
        return parlayMatches;
    }

    public void setParlayMatches(int parlayMatches) {
        this.parlayMatches = parlayMatches;
    }

    public boolean isFree() {
        return isFree;
    }

    public void setFree(boolean free) {
        isFree = free;
    }

    public String[] getiOSProductIds() {
        return iOSProductIds;
    }


    public StatsSubscription getNewTransaction() {
        return newTransaction;
    }

    public void setNewTransaction(StatsSubscription newTransaction) {
        this.newTransaction = newTransaction;
    }


    public boolean areAdsDisabled() {
        return adsDisabled;
    }

    public List<AdPlacement> getAdPlacements() {
        return adPlacements;
    }

    /**
     * A non-static inner class, so each instance belongs to an enclosing PremiumAccount. Its
     * fields are package-private, so the league check above reads them directly.
     */
    public class StatsSubscription {
        int leagueId;
        DateTime startDate, endDate;

        public int getLeagueId() {
            return leagueId;
        }

        public DateTime getStartDate() {
            return startDate;
        }

        public DateTime getEndDate() {
            return endDate;
        }
    }

    public String getAdsFreeSKU() {
        return adsFreeSKU;
    }

}
