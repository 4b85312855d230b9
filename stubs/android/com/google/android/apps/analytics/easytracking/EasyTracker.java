package com.google.android.apps.analytics.easytracking;

/**
 * Stand-in for Google Analytics' EasyTracker: accepts the calls the app makes and sends nothing.
 */
public class EasyTracker {

    private static final EasyTracker TRACKER = new EasyTracker();

    public static EasyTracker getTracker() {
        return TRACKER;
    }

    public void setCustomVar(int index, String name, String value, int scope) {
    }

    public void trackEvent(String category, String action, String label, int value) {
    }
}
