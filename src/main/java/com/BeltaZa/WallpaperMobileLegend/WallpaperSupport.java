/*
 * Static checks and launches around the system wallpaper picker intent.
 */
package com.BeltaZa.WallpaperMobileLegend;

import android.app.Activity;
import android.content.Intent;

/**
 * What the device offers for setting a wallpaper.
 */
final class WallpaperSupport {
    private WallpaperSupport() {
    }

    /**
     * The set-as chooser is used on every release, even below API 9.
     */
    static boolean isChooserSupported() {
        return true;
    }

    static boolean hasWallpaperPicker() {
        // A null resolution means no installed app handles ACTION_SET_WALLPAPER. This reads the
        // stored application instance, so AndromoApplication.onCreate must have run first.
        return new Intent(Intent.ACTION_SET_WALLPAPER)
                .resolveActivity(AndromoApplication.getInstance().getPackageManager()) != null;
    }

    static void openWallpaperPicker(Activity activity) {
        activity.startActivity(new Intent(Intent.ACTION_SET_WALLPAPER));
    }
}
