/*
 * Sends bet placement events to Google Analytics through EasyTracker, all under the Bets category,
 * with the kind of bet as the action. Single and composite bets first set custom variable slot 1
 * to Yes or No, depending on whether the request was recommended, so the event tracked right after
 * carries that mark.
 */
package com.meldalor.util.statistics;

import com.meldalor.model.BetsRequestBody;
import com.google.android.apps.analytics.easytracking.EasyTracker;

/**
 * Implementation of gathering statistics. Uses Analytics.
 */
public class UsageStatistics {
    // key for boolean mark by event has recommended or no
    public static final String EVENT_RECOMMENDED_KEY = "event-recommended";

    public static final String STAT_BETS_CATEGORY = "Bets";
    public static final String STAT_PLACE_SINGLE_ACTION = "Single";
    public static final String STAT_PLACE_EXPRESS_ACTION = "Express";
    public static final String STAT_PLACE_SYSTEM_ACTION = "System";
    public static final String STAT_PLACE_TOTO_ACTION = "TOTO";


    public static void trackSingleBet(BetsRequestBody betsRequest) {
        EasyTracker.getTracker().setCustomVar(1, "Recommended", betsRequest.isRecommended() ? "Yes" : "No", 2);
        EasyTracker.getTracker().trackEvent(STAT_BETS_CATEGORY, STAT_PLACE_SINGLE_ACTION, "", 1);
    }

    public static void trackCompositeBet(BetsRequestBody betsRequest, boolean system) {
        EasyTracker.getTracker().setCustomVar(1, "Recommended", betsRequest.isRecommended() ? "Yes" : "No", 2);
        // The event value is the number of bets in the request, so an express of three bets
        // reports 3, while single and Toto bets always report 1.
        EasyTracker.getTracker().trackEvent(STAT_BETS_CATEGORY, system ? STAT_PLACE_SYSTEM_ACTION : STAT_PLACE_EXPRESS_ACTION, "", betsRequest.getBets().size());
    }

    public static void trackTotoBet() {
        EasyTracker.getTracker().trackEvent(STAT_BETS_CATEGORY, STAT_PLACE_TOTO_ACTION, "", 1);
    }
}
