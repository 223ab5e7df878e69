// Stand-in for the interstitial ad network: no ad is ever loaded, so show() runs its action at once.
package com.BeltaZa.WallpaperMobileLegend;

import android.app.Activity;

final class InterstitialHelper extends InterstitialHelperBase {
    @Override
    protected int getTiming() {
        return ShowTiming.WITH_AD;
    }

    @Override
    protected boolean display(Activity activity) {
        return false;
    }

    @Override
    protected boolean isReady() {
        return false;
    }

    @Override
    protected boolean canShow() {
        return false;
    }

    @Override
    protected void load() {
    }
}
