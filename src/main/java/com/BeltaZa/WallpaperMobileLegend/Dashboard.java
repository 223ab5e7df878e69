/*
 * onCreate resolves the gallery titles into strings, shows them in a ListView and, on a tap, opens
 * the matching gallery through ActivityLauncher; a banner is loaded below. The other overrides
 * answer AndromoActivity's questions for this screen.
 */
package com.BeltaZa.WallpaperMobileLegend;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;

/**
 * The launcher screen (activity 000): lists the six galleries by title; a tap opens one.
 */
public class Dashboard extends AndromoActivity {
    private static final ActivityHelper activityHelper = new ActivityHelper();

    /**
     * Paired by index with GALLERY_TITLES, and the list position is that index, so both arrays
     * need the same order and length: position 4 opens Gallery136108.
     */
    private static final Class<?>[] GALLERIES = {Gallery136103.class, Gallery136104.class, Gallery136105.class,
            Gallery136106.class, Gallery136108.class, Gallery136111.class};
    private static final int[] GALLERY_TITLES = {R.string.Gallery136103_activity_title,
            R.string.Gallery136104_activity_title, R.string.Gallery136105_activity_title,
            R.string.Gallery136106_activity_title, R.string.Gallery136108_activity_title,
            R.string.Gallery136111_activity_title};

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String[] titles = new String[GALLERY_TITLES.length];
        for (int i = 0; i < titles.length; i++) {
            titles[i] = getString(GALLERY_TITLES[i]);
        }

        ListView list = (ListView) findViewById(R.id.galleries);
        list.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, titles));
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The start goes through the interstitial, so the gallery may open only after the
                // ad.
                ActivityLauncher.launch(Dashboard.this, new Intent(Dashboard.this, GALLERIES[position]));
            }
        });
        AdBannerLoader.load(this, (LinearLayout) findViewById(R.id.contentAdLayout));
    }

    @Override
    protected String getActivityTitleForAnalytics() {
        return getString(R.string.app_name);
    }

    @Override
    protected String getActivityTypeForAnalytics() {
        // Sent as activity_type in page_view events.
        return "Dashboard";
    }

    @Override
    protected boolean getHandleCustomWindowColor() {
        return false;
    }

    @Override
    public String[] getParentClassNamesArray() {
        // Parent class names come from the activity_000_classes array; Up shows only if one of
        // them loads and is not Dashboard itself.
        return getResources().getStringArray(R.array.activity_000_classes);
    }

    @Override
    protected boolean isDetailActivity() {
        // Not a detail screen, so onCreate applies no overlay to the theme.
        return false;
    }

    @Override
    protected boolean isParentReachable() {
        return activityHelper.isParentReachable(this, "material");
    }

    @Override
    protected boolean isToolbarEnabled() {
        return true;
    }

    @Override
    protected void setContentView() {
        setContentView(R.layout.dashboard);
    }
}
