/*
 * Sends Flurry analytics events only while a Flurry session is active and otherwise does nothing;
 * each tracking call tags its event with a fixed package_name value.
 */
package com.BeltaZa.WallpaperMobileLegend;

import com.flurry.android.FlurryAgent;

import java.util.HashMap;
import java.util.Map;

public final class Analytics {

	/**
	 * Every method here checks FlurryAgent.isSessionActive() first and does nothing when it
	 * returns false.
	 */
	public static boolean isEnabled() {
		return FlurryAgent.isSessionActive();
	}
	
	public static void endSession() {
		// Ends the session against the instance returned by AndromoApplication.getInstance().
		if (FlurryAgent.isSessionActive())
			FlurryAgent.onEndSession(AndromoApplication.getInstance());
	}
	
	public static void trackPageView(String activityType) {
		if (FlurryAgent.isSessionActive()) {
			final Map<String, String> map  = new HashMap<String, String>();
			map.put("package_name", "com.example.WallpaperMobileLegend");
			// A null or empty activity type leaves the key out, so the page_view event then
			// carries only package_name.
			if (activityType != null && !activityType.equals(""))
				map.put("activity_type", activityType);
			FlurryAgent.logEvent("page_view", map);
		}
	}
	
	public static void trackBannerAd() {
		if (FlurryAgent.isSessionActive()) {
			final Map<String, String> map  = new HashMap<String, String>();			
			map.put("package_name", "com.example.WallpaperMobileLegend");
			FlurryAgent.logEvent("banner_ad", map);
		}
	}
}
