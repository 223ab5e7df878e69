/*
 * Timing codes 1 to 4, returned from getTiming to say when the pending action runs.
 */
package com.BeltaZa.WallpaperMobileLegend;

/**
 * When InterstitialHelperBase runs its pending action (see InterstitialHelperBase.show).
 */
final class ShowTiming {
    static final int BEFORE_AD = 1;
    static final int WITH_AD = 2;
    static final int AFTER_DISMISS = 3;
    static final int AFTER_DISMISS_OR_FAILURE = 4;

    private ShowTiming() {
    }
}
