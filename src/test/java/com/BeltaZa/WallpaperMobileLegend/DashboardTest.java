/*
 * Robolectric test that the dashboard lists the six gallery titles in order, and that tapping one
 * starts the gallery class paired with that position.
 */
package com.BeltaZa.WallpaperMobileLegend;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class DashboardTest {

    @Test
    public void listsTheSixGalleriesAndOpensTheOneTapped() {
        Dashboard dashboard = Robolectric.buildActivity(Dashboard.class).setup().get();
        ListView list = dashboard.findViewById(R.id.galleries);
        String[] expected = {"Gallery 1", "Gallery 2", "Gallery 3", "Gallery 4", "Gallery 5", "Gallery 6"};
        // One row view per gallery.
        assertEquals(expected.length, list.getChildCount());
        for (int i = 0; i < expected.length; i++) {
            assertEquals(expected[i], ((TextView) list.getChildAt(i)).getText().toString());
        }

        // Position 4 pairs with Gallery136108 in Dashboard's class array.
        shadowOf(list).performItemClick(4);
        // Runs queued main-thread work before the started intent is read.
        ShadowLooper.idleMainLooper();
        Intent started = shadowOf(dashboard).getNextStartedActivity();
        assertEquals(Gallery136108.class.getName(), started.getComponent().getClassName());
    }
}
