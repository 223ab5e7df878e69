/*
 * A fixed flag: isWallpaperDisabled always returns false.
 */
package com.BeltaZa.WallpaperMobileLegend;

final class FeatureFlags {
    private FeatureFlags() {
    }

    /**
     * Setting a wallpaper is on in this app.
     */
    static boolean isWallpaperDisabled() {
        return false;
    }
}
