/*
 * Drives "set as wallpaper" and "share" for photo 2 of every gallery through each of the three
 * menus that offer them, giving 18 rounds per test. choose() clicks an options item by id, or
 * builds the context menu the long-pressed view would show and selects the first item of the
 * wanted group. setAsWallpaper() checks that storage is requested with code 2, answers the
 * request, and then revokes the grant so each round starts without permission. The tests follow
 * each outcome: a copied file with a media scan and a Set-as chooser, the rationale dialog, the
 * direct-set fallback, and the share intent.
 */
package com.BeltaZa.WallpaperMobileLegend;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.app.WallpaperManager;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.support.v7.app.AlertDialog;
import android.view.MenuItem;

import com.android.internal.view.menu.ContextMenuBuilder;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class WallpaperShareTest {
    /**
     * One array serves both as the expected request and as the permission list passed back with
     * the result.
     */
    private static final String[] WRITE = {Manifest.permission.WRITE_EXTERNAL_STORAGE};
    /**
     * choose() finds context items by these group ids, not by item id, so the app's wallpaper and
     * share context items must carry groups 1 and 3.
     */
    private static final int WALLPAPER_GROUP = 1;
    private static final int SHARE_GROUP = 3;

    /** The three menus that offer both actions, each shown on photo 2 of its gallery. */
    private enum Menu { GRID_LONG_PRESS, DETAIL_OPTIONS, DETAIL_CONTEXT }

    /**
     * Shared by every activity a test builds, so permissions granted or denied on it apply to all
     * of them.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * Both detail menus open at position 1, and the grid menu long-presses its position-1 tile, so
     * every menu acts on photo2.jpg.
     */
    private Activity open(String gallery, Menu menu) throws Exception {
        if (menu == Menu.GRID_LONG_PRESS) {
            return Robolectric.buildActivity(GalleryTest.screen(gallery, "")).setup().get();
        }
        return GalleryTest.openDetail(gallery, 1);
    }

    private void choose(Activity activity, Menu menu, boolean wallpaper) {
        if (menu == Menu.DETAIL_OPTIONS) {
            shadowOf(activity).clickMenuItem(wallpaper ? R.id.set_as_wallpaper : R.id.share);
            return;
        }
        // View.createContextMenu fills the builder through the view's own context-menu callbacks,
        // as a long press would, without showing anything.
        ContextMenuBuilder contextMenu = new ContextMenuBuilder(activity);
        if (menu == Menu.GRID_LONG_PRESS) {
            GalleryTest.grid(activity).findViewHolderForAdapterPosition(1).itemView.createContextMenu(contextMenu);
        } else {
            GalleryTest.page(activity, 1).findViewById(R.id.photo).createContextMenu(contextMenu);
        }
        for (int i = 0; i < contextMenu.size(); i++) {
            MenuItem item = contextMenu.getItem(i);
            if (item.getGroupId() == (wallpaper ? WALLPAPER_GROUP : SHARE_GROUP)) {
                activity.onContextItemSelected(item);
                return;
            }
        }
        throw new AssertionError("no menu item of group " + (wallpaper ? WALLPAPER_GROUP : SHARE_GROUP));
    }

    /** Chooses "set as wallpaper", checks the permission request, and answers it. */
    private void setAsWallpaper(Activity activity, Menu menu, boolean grant) {
        choose(activity, menu, true);
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        assertNotNull(request);
        assertEquals(2, request.requestCode);
        assertArrayEquals(WRITE, request.requestedPermissions);
        // Draining this intent keeps the later getNextStartedActivity calls returning the chooser
        // instead of it.
        shadowOf(activity).getNextStartedActivity(); // the system's permission dialog
        if (grant) {
            // The permission is granted before the result is delivered, so a permission check made
            // while handling the result passes.
            shadowOf(app).grantPermissions(WRITE);
        }
        activity.onRequestPermissionsResult(2, WRITE, new int[]{grant
                ? PackageManager.PERMISSION_GRANTED : PackageManager.PERMISSION_DENIED});
        // Revoked after every answer, granted or not, so the next round has to ask again.
        shadowOf(app).denyPermissions(WRITE);
    }

    private static File copies() {
        return new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "Wallpaper ML Lengkap");
    }

    /**
     * Reads the stream to its end in 4096-byte chunks and closes it before returning the bytes.
     */
    static byte[] read(InputStream in) throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        for (int n; (n = in.read(buffer)) != -1; ) {
            out.write(buffer, 0, n);
        }
        in.close();
        return out.toByteArray();
    }

    private byte[] asset(String gallery, String file) throws Exception {
        return read(app.getAssets().open(GalleryTest.asset(gallery, file)));
    }

    @Test
    public void setAsWallpaperAsksForStorageThenCopiesThePhotoAndOffersItToSetAs() throws Exception {
        // Copies are numbered across all 18 rounds of this test: round 0 must write wallpaper.jpg,
        // round 1 wallpaper1.jpg and round 17 wallpaper17.jpg, so no earlier copy may be
        // overwritten.
        int copy = 0;
        for (String gallery : GalleryTest.GALLERIES) {
            for (Menu menu : Menu.values()) {
                Activity activity = open(gallery, menu);
                setAsWallpaper(activity, menu, true);

                String where = gallery + " " + menu;
                File file = new File(copies(), "wallpaper" + (copy == 0 ? "" : String.valueOf(copy)) + ".jpg");
                copy++;
                // Compared byte for byte, so the copy must be the asset's raw bytes and not a
                // re-encoded image.
                assertArrayEquals(where, asset(gallery, "photo2.jpg"), read(new FileInputStream(file)));
                // The most recent broadcast must be the media scan for exactly this file.
                Intent scan = shadowOf(app).getBroadcastIntents().get(shadowOf(app).getBroadcastIntents().size() - 1);
                assertEquals(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, scan.getAction());
                assertEquals(file.getAbsolutePath(), scan.getData().getPath());

                Intent chooser = shadowOf(activity).getNextStartedActivity();
                assertEquals(where, Intent.ACTION_CHOOSER, chooser.getAction());
                Intent attach = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
                assertEquals(Intent.ACTION_ATTACH_DATA, attach.getAction());
                assertEquals("image/*", attach.getType());
                // The Set-as target receives a media-store content URI rather than a file path,
                // with both the read and the write grant set.
                assertTrue(where, attach.getData().toString().startsWith("content://media/external/images/media/"));
                int grants = Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION;
                assertEquals(grants, attach.getFlags() & grants);
            }
        }
    }

    @Test
    public void theRationaleDialogRequestsOnlyFromItsPositiveButtonAndARefusalSetsNothing() throws Exception {
        for (String gallery : GalleryTest.GALLERIES) {
            for (Menu menu : Menu.values()) {
                String where = gallery + " " + menu;
                Activity activity = open(gallery, menu);
                // With the rationale flag set, choosing the item must show a dialog before
                // anything is requested. The flag stays set for the rest of this test.
                shadowOf(app.getPackageManager()).setShouldShowRequestPermissionRationale(WRITE[0], true);
                choose(activity, menu, true);
                AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
                assertTrue(where, dialog.isShowing());
                dialog.getButton(Dialog.BUTTON_NEGATIVE).performClick();
                ShadowLooper.idleMainLooper();
                // A fresh activity has no recorded request, so null here proves that the negative
                // button requested nothing.
                assertNull(where, shadowOf(activity).getLastRequestedPermission());

                choose(activity, menu, true);
                ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(Dialog.BUTTON_POSITIVE).performClick();
                ShadowLooper.idleMainLooper();
                assertEquals(where, 2, shadowOf(activity).getLastRequestedPermission().requestCode);
                shadowOf(activity).getNextStartedActivity(); // the system's permission dialog

                // A denial must leave the copies folder missing or empty and must start no
                // activity.
                activity.onRequestPermissionsResult(2, WRITE, new int[]{PackageManager.PERMISSION_DENIED});
                assertFalse(where, copies().exists() && copies().list().length > 0);
                assertNull(where, shadowOf(activity).getNextStartedActivity());
            }
        }
    }

    @Test
    public void withNoAppForSetAsThePickerOpensOrThePhotoIsSetDirectly() throws Exception {
        // checkActivities(true) makes startActivity throw ActivityNotFoundException when no
        // activity resolves. With no Set-as app installed, the wallpaper must therefore be set
        // through WallpaperManager.
        shadowOf(app).checkActivities(true);
        WallpaperManager wallpaperManager = WallpaperManager.getInstance(app);
        for (String gallery : GalleryTest.GALLERIES) {
            for (Menu menu : Menu.values()) {
                String where = gallery + " " + menu;
                Activity activity = open(gallery, menu);
                int toasts = ShadowToast.shownToastCount();
                // Granted up front and never revoked in this test, so no request step comes
                // between choosing the item and the result, either in this loop or in the picker
                // loop below.
                shadowOf(app).grantPermissions(WRITE);
                choose(activity, menu, true);
                Bitmap wallpaper = shadowOf(wallpaperManager).getBitmap(WallpaperManager.FLAG_SYSTEM);
                assertEquals(where, GalleryTest.assetColor(GalleryTest.asset(gallery, "photo2.jpg")),
                        wallpaper.getPixel(wallpaper.getWidth() / 2, wallpaper.getHeight() / 2));
                // Setting the wallpaper shows no toast by itself.
                assertEquals(where, toasts, ShadowToast.shownToastCount());

                // Two WALLPAPER_CHANGED broadcasts must together add exactly one toast, and it
                // must be the success message.
                app.sendBroadcast(new Intent(Intent.ACTION_WALLPAPER_CHANGED));
                ShadowLooper.idleMainLooper();
                app.sendBroadcast(new Intent(Intent.ACTION_WALLPAPER_CHANGED));
                ShadowLooper.idleMainLooper();
                assertEquals(where, toasts + 1, ShadowToast.shownToastCount());
                assertEquals(app.getString(R.string.wallpaper_set_successfully), ShadowToast.getTextOfLatestToast());
            }
        }

        // Registers an activity that handles SET_WALLPAPER. CATEGORY_DEFAULT is needed for an
        // implicit activity intent to resolve to it, and once it resolves, choosing the item must
        // start a SET_WALLPAPER intent.
        ComponentName picker = new ComponentName("com.example.picker", "com.example.picker.Picker");
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(picker);
        IntentFilter setWallpaper = new IntentFilter(Intent.ACTION_SET_WALLPAPER);
        setWallpaper.addCategory(Intent.CATEGORY_DEFAULT);
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(picker, setWallpaper);
        for (String gallery : GalleryTest.GALLERIES) {
            for (Menu menu : Menu.values()) {
                Activity activity = open(gallery, menu);
                choose(activity, menu, true);
                assertEquals(gallery + " " + menu, Intent.ACTION_SET_WALLPAPER,
                        shadowOf(activity).getNextStartedActivity().getAction());
            }
        }
    }

    @Test
    public void shareOffersThePhotoThroughTheAssetProvider() throws Exception {
        for (String gallery : GalleryTest.GALLERIES) {
            for (Menu menu : Menu.values()) {
                Activity activity = open(gallery, menu);
                choose(activity, menu, false);
                // Share needs no permission: the chooser must be started directly by the menu
                // choice.
                Intent chooser = shadowOf(activity).getNextStartedActivity();
                assertEquals(gallery + " " + menu, Intent.ACTION_CHOOSER, chooser.getAction());
                Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
                assertEquals(Intent.ACTION_SEND, send.getAction());
                assertEquals("image/jpeg", send.getType());
                assertEquals(Uri.parse("content://com.BeltaZa.WallpaperMobileLegend.provider.FileAssetProvider/"
                        + GalleryTest.asset(gallery, "photo2.jpg")), send.getParcelableExtra(Intent.EXTRA_STREAM));
            }
        }
    }
}
