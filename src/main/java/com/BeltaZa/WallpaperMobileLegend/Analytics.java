package com.BeltaZa.WallpaperMobileLegend;

import com.flurry.android.a;

import java.util.HashMap;
import java.util.Map;

public final class Analytics {

	/**
	 * Every method here checks a.a() first and does nothing when it returns false.
	 */
	public static boolean isEnabled() {
		return a.a();
	}
	
	public static void endSession() {
		if (a.a())
			a.b();
	}
	
	public static void trackPageView(String activityType) {
		if (a.a()) {
			final Map<String, String> map  = new HashMap<String, String>();
			map.put("package_name", "com.example.WallpaperMobileLegend");
			// A null or empty activityType leaves activity_type out of the event.
			if (activityType != null && !activityType.equals(""))
				map.put("activity_type", activityType);
			a.a("page_view", map);
		}
	}
	
	public static void trackBannerAd() {
		if (a.a()) {
			final Map<String, String> map  = new HashMap<String, String>();			
			map.put("package_name", "com.example.WallpaperMobileLegend");
			a.a("banner_ad", map);
		}
	}
}
