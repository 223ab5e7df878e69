/*
 * Each call creates a fresh InterstitialHelper and hands show a Runnable that captures activity
 * and intent, calling startActivity with them only when the helper runs it.
 */
package com.BeltaZa.WallpaperMobileLegend;

import android.app.Activity;
import android.content.Intent;

/**
 * Starts a screen behind the interstitial: the start is the interstitial's pending action.
 */
public final class ActivityLauncher {
    private ActivityLauncher() {
    }

    public static void launch(final Activity activity, final Intent intent) {
        new InterstitialHelper().show(new Runnable() {
            @Override
            public void run() {
                activity.startActivity(intent);
            }
        });
    }
}
