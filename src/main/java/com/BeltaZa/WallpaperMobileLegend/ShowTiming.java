package com.BeltaZa.WallpaperMobileLegend;

/**
 * When InterstitialHelperBase runs its pending action (see InterstitialHelperBase.show).
 */
final class ShowTiming {
    static final int ONE = 1;
    static final int TWO = 2;
    static final int THREE = 3;
    static final int FOUR = 4;

    private ShowTiming() {
    }
}
