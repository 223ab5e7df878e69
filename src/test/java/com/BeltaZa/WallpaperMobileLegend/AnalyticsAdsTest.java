/*
 * Robolectric tests of the event log, the banner placeholder and interstitial timing. Events are
 * compared as the message strings logged under FlurryAgent.LOG_TAG, each an event name followed by
 * its parameters in braces. Every test begins with the app_launch that the fresh application logs.
 * Interstitial and Counter let the timing tests drive InterstitialHelperBase's show, onFailed and
 * onDismissed directly, without a real ad.
 */
package com.BeltaZa.WallpaperMobileLegend;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.widget.LinearLayout;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class AnalyticsAdsTest {
    /**
     * The parameter every event carries, as it appears inside the braces.
     */
    private static final String PACKAGE = "package_name=com.example.WallpaperMobileLegend";

    /**
     * Messages in the order they were logged.
     */
    private static List<String> events() {
        List<String> events = new ArrayList<String>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(com.flurry.android.FlurryAgent.LOG_TAG)) {
            events.add(item.msg);
        }
        return events;
    }

    @Test
    public void theSessionLogsLaunchPageViewsAndBannersUntilTheLastScreenCloses() throws Exception {
        // Each screen that is set up logs banner_ad during creation and then page_view when it
        // resumes, giving the pairs in the expected list.
        ActivityController<Dashboard> dashboard = Robolectric.buildActivity(Dashboard.class).setup();
        ActivityController<Gallery136104> grid = Robolectric.buildActivity(Gallery136104.class).setup();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), Gallery136104_Content.class);
        ActivityController<Gallery136104_Content> detail =
                Robolectric.buildActivity(Gallery136104_Content.class, intent).setup();
        List<String> session = new ArrayList<String>(Arrays.asList(
                "app_launch {" + PACKAGE + "}",
                "banner_ad {" + PACKAGE + "}",
                "page_view {activity_type=Dashboard, " + PACKAGE + "}",
                "banner_ad {" + PACKAGE + "}",
                "page_view {activity_type=Photo Index, " + PACKAGE + "}",
                "banner_ad {" + PACKAGE + "}",
                "page_view {activity_type=Photo, " + PACKAGE + "}"));
        assertEquals(session, events());

        // Finishing and destroying the newest screen first takes the screen count from 3 to 0 with
        // the last screen finishing, which ends the session.
        for (ActivityController<?> screen : Arrays.asList(detail, grid, dashboard)) {
            screen.get().finish();
            screen.pause().stop().destroy();
        }
        // After the end, neither a new screen nor a direct banner call adds anything: the log
        // stays as it was.
        Robolectric.buildActivity(Gallery136103.class).setup();
        Analytics.trackBannerAd();
        assertEquals(session, events());
    }

    @Test
    public void theSessionGoesOnWhileAScreenIsLeft() {
        ActivityController<Dashboard> dashboard = Robolectric.buildActivity(Dashboard.class).setup();
        ActivityController<Gallery136111> grid = Robolectric.buildActivity(Gallery136111.class).setup();
        // Leaving the grid takes the count to 1. Recreating the dashboard destroys it without
        // finishing, so the session continues and the new instance logs its page_view.
        grid.get().finish();
        grid.pause().stop().destroy();
        dashboard.recreate();
        assertTrue(Analytics.isEnabled());
        assertEquals("page_view {activity_type=Dashboard, " + PACKAGE + "}", events().get(events().size() - 1));
    }

    @Test
    public void everyScreenShowsTheBannerPlaceholder() throws Exception {
        List<Activity> screens = new ArrayList<Activity>();
        screens.add(Robolectric.buildActivity(Dashboard.class).setup().get());
        // For every gallery, both its grid screen and the detail screen for its first photo.
        for (String gallery : GalleryTest.GALLERIES) {
            screens.add(Robolectric.buildActivity(GalleryTest.screen(gallery, "")).setup().get());
            screens.add(GalleryTest.openDetail(gallery, 0));
        }
        for (Activity screen : screens) {
            LinearLayout banner = screen.findViewById(R.id.contentAdLayout);
            // Exactly one child per banner, a TextView reading Ad; a failure is labelled with the
            // screen's class.
            assertEquals(screen.getClass().getName(), 1, banner.getChildCount());
            assertEquals("Ad", ((TextView) banner.getChildAt(0)).getText().toString());
        }
    }

    @Test
    public void anEmptyActivityTypeIsLeftOut() {
        // Both an empty and a null type log page_view with only package_name and no activity_type
        // entry.
        Analytics.trackPageView("");
        Analytics.trackPageView(null);
        assertEquals(Arrays.asList("app_launch {" + PACKAGE + "}", "page_view {" + PACKAGE + "}",
                "page_view {" + PACKAGE + "}"), events());
    }

    /** An interstitial whose timing and readiness a test chooses. */
    private static final class Interstitial extends InterstitialHelperBase {
        private final int timing;
        /**
         * Answers display, isReady and canShow alike, so the ad either shows or can never show.
         */
        private final boolean canShow;

        Interstitial(int timing, boolean canShow) {
            this.timing = timing;
            this.canShow = canShow;
        }

        @Override
        protected int getTiming() {
            return timing;
        }

        @Override
        protected boolean display(Activity activity) {
            return canShow;
        }

        @Override
        protected boolean isReady() {
            return canShow;
        }

        @Override
        protected boolean canShow() {
            return canShow;
        }

        @Override
        protected void load() {
        }
    }

    private static final class Counter implements Runnable {
        int runs;

        @Override
        public void run() {
            runs++;
        }
    }

    /** Runs of the action after show, then after onFailed, then after onDismissed. */
    private static String runs(int timing, boolean canShow, boolean dismissFirst) {
        // Builds a three-digit string of the run count after show, after the first event and after
        // the second. For example, 011 means not run by show, run by the first event and not
        // again.
        Interstitial interstitial = new Interstitial(timing, canShow);
        Counter action = new Counter();
        // show reports whether the ad could be shown.
        assertEquals(canShow, interstitial.show(action));
        String runs = "" + action.runs;
        if (dismissFirst) {
            interstitial.onDismissed();
            runs += action.runs;
            interstitial.onFailed();
        } else {
            interstitial.onFailed();
            runs += action.runs;
            interstitial.onDismissed();
        }
        return runs + action.runs;
    }

    @Test
    public void theInterstitialRunsItsActionOnceAtTheMomentItsTimingSays() {
        // When the ad can't show, every timing runs the action during show and never again.
        for (int timing = ShowTiming.BEFORE_AD; timing <= ShowTiming.AFTER_DISMISS_OR_FAILURE; timing++) {
            assertEquals("timing " + timing, "111", runs(timing, false, true));
        }
        assertEquals("111", runs(ShowTiming.BEFORE_AD, true, true));
        assertEquals("111", runs(ShowTiming.WITH_AD, true, true));
        // AFTER_DISMISS runs only on onDismissed: with onFailed first, as in the 001 case, the
        // failure changes nothing.
        assertEquals("011", runs(ShowTiming.AFTER_DISMISS, true, true));
        assertEquals("001", runs(ShowTiming.AFTER_DISMISS, true, false));
        // AFTER_DISMISS_OR_FAILURE runs on whichever of the two events comes first.
        assertEquals("011", runs(ShowTiming.AFTER_DISMISS_OR_FAILURE, true, true));
        assertEquals("011", runs(ShowTiming.AFTER_DISMISS_OR_FAILURE, true, false));
    }

    @Test
    public void aLaterShowReplacesTheWaitingAction() {
        Interstitial interstitial = new Interstitial(ShowTiming.AFTER_DISMISS, true);
        Counter first = new Counter();
        Counter second = new Counter();
        // Both actions wait for the dismissal, and only the second, the latest, runs when it
        // comes.
        interstitial.show(first);
        interstitial.show(second);
        interstitial.onDismissed();
        assertEquals(0, first.runs);
        assertEquals(1, second.runs);
    }
}
