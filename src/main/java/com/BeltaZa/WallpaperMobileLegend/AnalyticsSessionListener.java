/*
 * Flurry listener that AndromoApplication passes to onStartSession; when the session starts it
 * tags it with package_name and logs app_launch carrying the same pair, the first event the tests
 * expect.
 */
package com.BeltaZa.WallpaperMobileLegend;

import com.flurry.android.FlurryAgent;
import com.flurry.android.FlurryAgentListener;

import java.util.HashMap;
import java.util.Map;

final class AnalyticsSessionListener implements FlurryAgentListener {
	AnalyticsSessionListener() {
	}

	@Override
	public final void onSessionStarted() {
		// Sends app_launch with the same package_name value that Analytics attaches to its events.
		FlurryAgent.addSessionProperty("package_name", "com.example.WallpaperMobileLegend");
		final Map<String, String> map = new HashMap<>();
		map.put("package_name", "com.example.WallpaperMobileLegend");
		FlurryAgent.logEvent("app_launch", map);
	}
}
