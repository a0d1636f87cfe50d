package com.zalveren.dantranh.guzhengsymbol;

import android.app.Application;

import com.google.android.gms.analytics.Tracker;

/**
 * The application: holds the analytics tracker the launcher reports to.
 */
public class AnalyticsApplication extends Application {
    private Tracker mTracker;

    /**
     * Creates the tracker on first use and then returns the same one. The method is synchronized
     * so two threads cannot create two trackers.
     */
    public synchronized Tracker getDefaultTracker() {
        if (mTracker == null) {
            mTracker = new Tracker();
        }
        return mTracker;
    }
}
