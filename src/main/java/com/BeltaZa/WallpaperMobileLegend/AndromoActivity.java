/*
 * Subclasses supply the screen's answers through the abstract methods, and the lifecycle callbacks
 * here act on them. Every screen shares the liveScreens counter in AndromoApplication, which
 * decides when the Analytics session ends.
 */
package com.BeltaZa.WallpaperMobileLegend;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;

/**
 * Base of every screen: applies the detail theme overlay, sets the content view, shows Up when the
 * parent screen exists, and reports page views and the end of the session to Analytics.
 */
public abstract class AndromoActivity extends AppCompatActivity {

    protected abstract String getActivityTitleForAnalytics();

    protected abstract String getActivityTypeForAnalytics();

    protected abstract boolean getHandleCustomWindowColor();

    public abstract String[] getParentClassNamesArray();

    protected abstract boolean isDetailActivity();

    protected abstract boolean isParentReachable();

    protected abstract boolean isToolbarEnabled();

    protected abstract void setContentView();

    protected int getDetailOverridesResId() {
        return R.style.DetailOverrides_UnpinnedNoImage;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        if (isDetailActivity()) {
            // Applied before super.onCreate so the overlay is already in the theme when the window
            // and content view are built.
            getTheme().applyStyle(getDetailOverridesResId(), true);
        }
        super.onCreate(savedInstanceState);
        ((AndromoApplication) getApplication()).liveScreens++;
        setContentView();

        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            if (!isToolbarEnabled()) {
                actionBar.hide();
            }
            actionBar.setDisplayHomeAsUpEnabled(isParentReachable());
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // A page view is logged on every resume, not only on creation, so returning to a screen
        // counts again.
        Analytics.trackPageView(getActivityTypeForAnalytics());
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The session ends when the app's last screen finishes.
        if (--((AndromoApplication) getApplication()).liveScreens == 0 && isFinishing()) {
            // The decrement in the condition always runs. A screen destroyed only to be recreated
            // is not finishing, so the count may touch zero without ending the session, and the
            // new instance counts itself back in onCreate.
            Analytics.endSession();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Only the Up item consults the parent list; every other item, and Up with no loadable
        // parent, goes to the default handling.
        Class<?> parent = item.getItemId() == android.R.id.home ? parentClass(this) : null;
        if (parent == null) {
            return super.onOptionsItemSelected(item);
        }
        Intent intent = new Intent(this, parent);
        // CLEAR_TOP clears the screens above an existing parent instance off the task instead of
        // stacking a new parent on top.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
        finish();
        return true;
    }

    protected void setToolbarTitle(int titleResId) {
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setTitle(titleResId);
        }
    }

    /**
     * The first class named in the parent array that can be loaded, or null.
     */
    private static Class<?> parentClass(AndromoActivity activity) {
        // Names are tried in array order; a name that can't be loaded is skipped, and an empty
        // array yields null.
        for (String name : activity.getParentClassNamesArray()) {
            try {
                return Class.forName(name);
            } catch (ClassNotFoundException ignored) {
            }
        }
        return null;
    }

    public static class ActivityHelper {
        /**
         * True when the activity's parent screen exists and is another screen than the activity.
         */
        public boolean isParentReachable(AndromoActivity activity, String navigationStyle) {
            Class<?> parent = parentClass(activity);
            // A screen that lists its own class as parent gets no Up button.
            return parent != null && parent != activity.getClass();
        }
    }
}
