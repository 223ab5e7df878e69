/*
 * Set up once per process before any screen. onCreate records the instance that getInstance
 * returns, which is null until then, and opens the Flurry session; liveScreens is read and written
 * by AndromoActivity.
 */
package com.BeltaZa.WallpaperMobileLegend;

import android.app.Application;

/**
 * The app's Application: keeps the instance for code without a context and starts the analytics
 * session, whose listener sends app_launch.
 */
public class AndromoApplication extends Application {
    private static AndromoApplication instance;

    /**
     * Screens created and not yet destroyed.
     */
    int liveScreens = 0;

    public static AndromoApplication getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        com.flurry.android.FlurryAgent.onStartSession(this, new AnalyticsSessionListener());
    }
}
