/*
 * Robolectric tests of BitmapLoader against real asset files. A first load answers null and
 * delivers through the callback on the main looper, a cached asset returns at once without a
 * callback, and a missing asset never calls back. Requests that race the worker thread or a busy
 * cache are still served.
 */
package com.BeltaZa.WallpaperMobileLegend;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.graphics.drawable.BitmapDrawable;
import android.widget.ImageView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class BitmapLoaderTest {
    private static final String THUMB = GalleryTest.asset("136103", "thumb1.jpg");

    private final List<String> delivered = new ArrayList<String>();

    /**
     * Callback that records its name in delivered, so order and count can be checked.
     */
    private BitmapLoader.LoadCallback record(final String name) {
        return new BitmapLoader.LoadCallback() {
            @Override
            public void onLoaded(BitmapDrawable bitmapDrawable) {
                delivered.add(name);
            }
        };
    }

    /**
     * Polls up to 5000 times, sleeping 1 ms and running queued main-looper tasks each time, since
     * deliveries arrive there. It returns quietly on time-out, and the assertions then fail.
     */
    private void awaitDeliveries(int count) throws InterruptedException {
        for (int tries = 0; tries < 5000 && delivered.size() < count; tries++) {
            Thread.sleep(1);
            ShadowLooper.idleMainLooper();
        }
    }

    @Test
    public void aLoadedAssetComesFromTheCacheAtOnceAndAMissingOneNeverCallsBack() throws Exception {
        BitmapLoader loader = BitmapLoader.create(RuntimeEnvironment.getApplication());
        // Nothing is cached and the file is absent: null now, and no callback later.
        assertNull(loader.load("Gallery136103/missing.jpg", record("missing")));
        assertNull(loader.load(THUMB, record("first")));
        awaitDeliveries(1);
        assertEquals(1, delivered.size());
        assertEquals("first", delivered.get(0));

        // Now cached, so the drawable comes back directly and no second callback arrives even
        // after waiting.
        assertNotNull(loader.load(THUMB, record("second")));
        Thread.sleep(50);
        ShadowLooper.idleMainLooper();
        assertEquals(1, delivered.size());
    }

    @Test
    public void aRequestMadeWhileTheWorkerWindsDownIsStillLoaded() throws Exception {
        // Seed 1 makes the delays repeatable; each is up to 2,000,000 ns, that is 2 ms, across
        // 1000 fresh loaders.
        java.util.Random random = new java.util.Random(1);
        for (int round = 0; round < 1000; round++) {
            BitmapLoader loader = BitmapLoader.create(RuntimeEnvironment.getApplication());
            delivered.clear();
            loader.load(THUMB, record("first"));
            // Lets the worker get near the end of its queue before the second request comes.
            long until = System.nanoTime() + random.nextInt(2000000);
            while (System.nanoTime() < until) {
                // spins, so the test thread keeps its core
            }
            // Both requests must be delivered whether this one lands before, during or after the
            // worker finishes the first.
            loader.load(GalleryTest.asset("136103", "thumb2.jpg"), record("second"));
            awaitDeliveries(2);
            assertEquals("round " + round, 2, delivered.size());
        }
    }

    @Test
    public void aCachedAssetStaysCachedWhileTheWorkerAddsOthers() throws Exception {
        final android.graphics.Bitmap bitmap =
                android.graphics.Bitmap.createBitmap(1, 1, android.graphics.Bitmap.Config.ARGB_8888);
        for (int round = 0; round < 10; round++) {
            final BitmapLoader loader = BitmapLoader.create(RuntimeEnvironment.getApplication());
            // Puts straight into the loader's cache field, so every load of THUMB is a hit.
            loader.cache.put(THUMB, bitmap);
            Thread worker = new Thread(new Runnable() {
                @Override
                public void run() {
                    // Another thread adds 300000 other entries while this thread keeps loading
                    // THUMB, which must come back every time.
                    for (int i = 0; i < 300000; i++) {
                        loader.cache.put("thumb" + i + ".jpg", bitmap);
                    }
                }
            });
            worker.start();
            while (worker.isAlive()) {
                assertNotNull("round " + round, loader.load(THUMB, null));
            }
        }
    }

    @Test
    public void aViewReboundToAnotherAssetKeepsItsImage() {
        ImageView view = new ImageView(RuntimeEnvironment.getApplication());
        BitmapDrawable late = new BitmapDrawable(RuntimeEnvironment.getApplication().getResources(),
                android.graphics.Bitmap.createBitmap(1, 1, android.graphics.Bitmap.Config.ARGB_8888));
        // The view now waits for another asset, so the late drawable is dropped and the tag kept.
        view.setTag("other.jpg");
        new ImageLoadTask(view, THUMB).onLoaded(late);
        assertNull(view.getDrawable());
        assertEquals("other.jpg", view.getTag());

        // With the tag matching, the drawable is set and the tag cleared.
        view.setTag(THUMB);
        new ImageLoadTask(view, THUMB).onLoaded(late);
        assertTrue(view.getDrawable() == late);
        assertNull(view.getTag());
    }
}
