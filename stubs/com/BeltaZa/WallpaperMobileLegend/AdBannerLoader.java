// Stand-in for the banner ad network: a plain placeholder bar with the word "Ad" takes the
// banner's place. No ad is requested.
package com.BeltaZa.WallpaperMobileLegend;

import android.app.Activity;
import android.graphics.Color;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.BeltaZa.WallpaperMobileLegend.ads.AdPlacement;

public final class AdBannerLoader {
    private static final String LOG_TAG = "AdBannerLoader";

    private AdBannerLoader() {
    }

    public static void load(Activity activity, LinearLayout layout) {
        load(activity, layout, AdPlacement.CONTENT);
    }

    public static void load(Activity activity, LinearLayout layout, AdPlacement placement) {
        if (layout == null) {
            return;
        }
        TextView banner = new TextView(activity);
        banner.setText("Ad");
        banner.setGravity(Gravity.CENTER);
        banner.setTextColor(Color.WHITE);
        banner.setBackgroundColor(Color.rgb(0x44, 0x44, 0x44));
        int height = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 50,
                activity.getResources().getDisplayMetrics());
        layout.addView(banner, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height));
        Analytics.trackBannerAd();
    }

    static void onInterstitialFinished() {
        Log.d(LOG_TAG, "interstitial finished");
    }
}
