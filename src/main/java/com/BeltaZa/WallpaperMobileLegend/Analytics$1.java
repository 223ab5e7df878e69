package com.BeltaZa.WallpaperMobileLegend;

import com.flurry.android.a;

import java.util.HashMap;
import java.util.Map;

final class Analytics$1 implements com.flurry.android.b {
	Analytics$1() {
	}

	@Override
	public final void a() {
		// Sends app_launch with the same package_name value that Analytics attaches to its events.
		a.a("package_name", "com.example.WallpaperMobileLegend");
		final Map<String, String> map = new HashMap<>();
		map.put("package_name", "com.example.WallpaperMobileLegend");
		a.a("app_launch", map);
	}
}
