/*
 * Robolectric tests that open the grid and detail screens of all six galleries on a 1080 x 1920 px
 * screen and check what they show and where they lead. Screen classes are looked up by reflection
 * from a gallery id and a suffix, so one loop covers every gallery. The helpers are
 * package-private and static, so WallpaperShareTest reuses them. Images load off the main thread,
 * so each check first polls with awaitImages and then compares the centre pixel of the shown
 * bitmap with the asset decoded directly. Native graphics mode makes those pixels real.
 */
package com.BeltaZa.WallpaperMobileLegend;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

import java.io.InputStream;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xxhdpi")
public class GalleryTest {
    /**
     * Order matters here: a gallery's index in this array plus one is the number expected in its
     * action-bar title, so "136105" must show "Gallery 3".
     */
    static final String[] GALLERIES = {"136103", "136104", "136105", "136106", "136108", "136111"};

    /**
     * The id and suffix are joined into a class name: ("136103", "_Content") gives
     * com.BeltaZa.WallpaperMobileLegend.Gallery136103_Content, and "" gives the grid screen
     * Gallery136103. A missing class throws ClassNotFoundException, and a class that is not an
     * Activity throws ClassCastException.
     */
    static Class<? extends Activity> screen(String gallery, String suffix) throws ClassNotFoundException {
        return Class.forName("com.BeltaZa.WallpaperMobileLegend.Gallery" + gallery + suffix).asSubclass(Activity.class);
    }

    static String asset(String gallery, String file) {
        // For example, ("136104", "thumb1.jpg") gives
        // "Gallery136104/gallery_768633_713344_136104/thumb1.jpg". This is also the path that the
        // share URI in WallpaperShareTest ends with.
        return "Gallery" + gallery + "/gallery_768633_713344_" + gallery + "/" + file;
    }

    /** Waits for BitmapLoader's worker, then lets the main looper deliver its results. */
    static void awaitImages(ImageView... views) throws InterruptedException {
        // Polls up to 500 rounds of 10 ms, about five seconds. On timeout it returns quietly, so a
        // missing image fails later in assertShows with a NullPointerException rather than here.
        for (int tries = 0; tries < 500; tries++) {
            ShadowLooper.idleMainLooper();
            boolean all = true;
            for (ImageView view : views) {
                // The &= keeps the check running over every view, so the method returns early only
                // once all of them have a drawable.
                all &= view.getDrawable() != null;
            }
            if (all) {
                return;
            }
            Thread.sleep(10);
        }
    }

    /**
     * Decodes the asset straight from the app's assets, bypassing the app's loader, and samples
     * the single pixel at the centre.
     */
    static int assetColor(String path) throws Exception {
        try (InputStream in = RuntimeEnvironment.getApplication().getAssets().open(path)) {
            Bitmap bitmap = BitmapFactory.decodeStream(in);
            return bitmap.getPixel(bitmap.getWidth() / 2, bitmap.getHeight() / 2);
        }
    }

    static void assertShows(String path, ImageView view) throws Exception {
        Bitmap shown = ((BitmapDrawable) view.getDrawable()).getBitmap();
        // Only the centre pixel is compared, so the shown bitmap may differ in size from the
        // asset. The path doubles as the failure message, and the cast requires a BitmapDrawable.
        assertEquals(path, assetColor(path), shown.getPixel(shown.getWidth() / 2, shown.getHeight() / 2));
    }

    static RecyclerView grid(Activity activity) {
        return activity.findViewById(R.id.recycler);
    }

    static ImageView thumbnail(RecyclerView grid, int position) {
        // findViewHolderForAdapterPosition gives null for a position that has not been laid out,
        // which would surface here as a NullPointerException.
        return grid.findViewHolderForAdapterPosition(position).itemView.findViewById(R.id.thumbnail);
    }

    static View page(Activity activity, int position) {
        ViewPager pager = activity.findViewById(R.id.pager);
        // The adapter's item for the position is cast to a support Fragment and its view is
        // returned. With the current item at 1 and ViewPager keeping one page on each side by
        // default, pages 0, 1 and 2 all exist.
        return ((Fragment) pager.getAdapter().instantiateItem(pager, position)).getView();
    }

    static Activity openDetail(String gallery, int position) throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), screen(gallery, "_Content"));
        intent.putExtra("index_position", position);
        return Robolectric.buildActivity(screen(gallery, "_Content"), intent).setup().get();
    }

    @Test
    public void browseShowsEachThumbnailInASquareGridUnderTheTitle() throws Exception {
        for (String gallery : GALLERIES) {
            Activity activity = Robolectric.buildActivity(screen(gallery, "")).setup().get();
            RecyclerView grid = grid(activity);
            // 1080 x 1920 px: tiles of 1080 / 3, three to a row.
            assertEquals(3, ((GridLayoutManager) grid.getLayoutManager()).getSpanCount());
            // Three items per gallery, matching the thumb1 to thumb3 and photo1 to photo3 files
            // these tests read.
            assertEquals(3, grid.getAdapter().getItemCount());
            ImageView[] thumbnails = {thumbnail(grid, 0), thumbnail(grid, 1), thumbnail(grid, 2)};
            awaitImages(thumbnails);
            for (int i = 0; i < 3; i++) {
                // Positions count from 0 and file names from 1, so position 0 must show
                // thumb1.jpg.
                assertShows(asset(gallery, "thumb" + (i + 1) + ".jpg"), thumbnails[i]);
                assertEquals(360, thumbnails[i].getLayoutParams().width);
                assertEquals(360, thumbnails[i].getLayoutParams().height);
            }
            assertEquals("Gallery " + (java.util.Arrays.asList(GALLERIES).indexOf(gallery) + 1),
                    ((AppCompatActivity) activity).getSupportActionBar().getTitle().toString());

            shadowOf(activity).clickMenuItem(android.R.id.home);
            assertEquals(Dashboard.class.getName(),
                    shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
            assertTrue(activity.isFinishing());
        }
    }

    @Test
    public void aTappedThumbnailOpensItsPhotoWithTitleAndCaption() throws Exception {
        for (String gallery : GALLERIES) {
            Activity grid = Robolectric.buildActivity(screen(gallery, "")).setup().get();
            // Robolectric only records the started intent, so the detail screen is built from that
            // intent by hand below.
            grid(grid).findViewHolderForAdapterPosition(1).itemView.performClick();
            Intent started = shadowOf(grid).getNextStartedActivity();
            assertEquals(screen(gallery, "_Content").getName(), started.getComponent().getClassName());
            assertEquals(1, started.getIntExtra("index_position", -1));

            Activity detail = Robolectric.buildActivity(screen(gallery, "_Content"), started).setup().get();
            ViewPager pager = detail.findViewById(R.id.pager);
            assertEquals(1, pager.getCurrentItem());
            assertPage(gallery, detail, 1);

            // Passing false turns off smooth scrolling, so the page change happens at once; the
            // looper is then idled to run any posted work.
            pager.setCurrentItem(2, false);
            ShadowLooper.idleMainLooper();
            assertPage(gallery, detail, 2);
        }
    }

    private static void assertPage(String gallery, Activity detail, int position) throws Exception {
        View page = page(detail, position);
        ImageView photo = page.findViewById(R.id.photo);
        awaitImages(photo);
        assertShows(asset(gallery, "photo" + (position + 1) + ".jpg"), photo);
        assertEquals("Photo " + (position + 1), ((TextView) page.findViewById(R.id.title)).getText().toString());
        // The trailing space requires more text after the number, so a caption of just "Caption of
        // photo 2" fails.
        assertTrue(((TextView) page.findViewById(R.id.caption)).getText().toString()
                .startsWith("Caption of photo " + (position + 1) + " "));
    }

    @Test
    public void captionsItemTogglesEveryCachedPageAndSurvivesRecreation() throws Exception {
        for (String gallery : GALLERIES) {
            Intent intent = new Intent(RuntimeEnvironment.getApplication(), screen(gallery, "_Content"));
            intent.putExtra("index_position", 1);
            ActivityController<? extends Activity> controller =
                    Robolectric.buildActivity(screen(gallery, "_Content"), intent).setup();
            Activity detail = controller.get();

            // The first click hides the caption panel on every live page, not only on the current
            // one.
            shadowOf(detail).clickMenuItem(R.id.captions);
            for (int i = 0; i < 3; i++) {
                assertEquals(gallery + " page " + i, View.GONE, page(detail, i).findViewById(R.id.caption_panel).getVisibility());
            }

            // The second click shows the panels again. The current page must fade in with an
            // AlphaAnimation, page 0 must change with no animation, and page 2 is checked only for
            // visibility.
            shadowOf(detail).clickMenuItem(R.id.captions);
            ShadowLooper.idleMainLooper();
            View current = page(detail, 1).findViewById(R.id.caption_panel);
            assertEquals(View.VISIBLE, current.getVisibility());
            assertTrue(shadowOf(current).getAnimations().get(0) instanceof AlphaAnimation);
            assertTrue(shadowOf(page(detail, 0).<View>findViewById(R.id.caption_panel)).getAnimations().isEmpty());
            assertEquals(View.VISIBLE, page(detail, 2).findViewById(R.id.caption_panel).getVisibility());

            // The third click hides the captions, and they must stay hidden after the activity is
            // recreated. assertNotNull makes a missing restored page fail before the visibility
            // check.
            shadowOf(detail).clickMenuItem(R.id.captions);
            controller.recreate();
            ShadowLooper.idleMainLooper();
            assertNotNull(page(controller.get(), 1));
            assertEquals(gallery, View.GONE, page(controller.get(), 1).findViewById(R.id.caption_panel).getVisibility());
        }
    }
}
