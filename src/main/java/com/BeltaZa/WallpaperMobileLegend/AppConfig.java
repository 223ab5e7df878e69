/*
 * Looks up the application's default theme resource id, which is 0 when the manifest sets none.
 */
package com.BeltaZa.WallpaperMobileLegend;

import android.content.Context;

final class AppConfig {
    private AppConfig() {
    }

    /**
     * The app's theme id, from its ApplicationInfo.
     */
    static int getThemeId(Context context) {
        return context.getApplicationInfo().theme;
    }
}
