/*
 * Shows a swipeable pager of photos whose asset paths, titles and captions come from parallel
 * string-array resources, and lets the user share the current photo or set it as wallpaper.
 * Setting a wallpaper first passes a storage-permission check. It then either streams the asset
 * straight into WallpaperManager or copies it into the public Pictures folder, looks up or inserts
 * its MediaStore row and offers that content Uri through an ACTION_ATTACH_DATA chooser. A receiver
 * registered in onCreate and unregistered in onDestroy shows a success toast only while
 * wallpaperPending is set by a direct setStream attempt. Caption visibility is one activity-wide
 * flag that is saved with the instance state and pushed to the current page and to each live
 * fragment the adapter tracks.
 */
package com.BeltaZa.WallpaperMobileLegend;

import android.Manifest;
import android.app.WallpaperManager;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.content.res.AssetFileDescriptor;
import android.content.res.Resources;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.TypedValue;
import android.view.ContextMenu;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.BeltaZa.WallpaperMobileLegend.ads.AdPlacement;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;

public class Gallery136103_Content extends AndromoActivity implements
  ViewPager.OnPageChangeListener {
    /**
     * Passed to requestPermissions and matched in onRequestPermissionsResult; only a result
     * carrying this code leads to setWallpaper.
     */
    private static final int STORAGE_PERMISSION_REQUEST_CODE_SET_WALLPAPER = 2;
    /**
     * Static, so one helper is shared by every instance of this activity; here it only answers
     * isParentReachable.
     */
    private static AndromoActivity.ActivityHelper activityHelper = new AndromoActivity.ActivityHelper();
    PhotoViewPager viewPager;
    PhotoPagerAdapter pagerAdapter;

    int selectedIndex = -1;
    /**
     * When true, onCreate jumps to the page given by the launching intent's "index_position"
     * extra.
     */
    private boolean restorePositionEnabled = true;
    /**
     * Fixed when the activity is constructed; it gates the wallpaper menu item, the wallpaper
     * context entry and setWallpaper itself.
     */
    private boolean canSetWallpaper = !FeatureFlags.isWallpaperDisabled();
    private boolean canShare = true;
    private boolean captionsAvailable = true;
    /**
     * Set at the start of requestStoragePermission so the dialog listener and the direct request
     * both send the same code that onRequestPermissionsResult checks.
     */
    private int permissionRequestCode;
    private final BroadcastReceiver wallpaperChangedReceiver = new WallpaperChangedReceiver();
    /**
     * Set true just before a direct setStream and cleared on IOException, or by the receiver after
     * it shows the success toast, so unrelated wallpaper changes stay silent.
     */
    private boolean wallpaperPending = false;
    /**
     * Starts equal to captionsAvailable; onCreate replaces it with the saved value (default true)
     * or with captionsAvailable again.
     */
    private boolean captionsVisible = captionsAvailable;
    /**
     * Null until onCreate creates it; getItem hands this same loader to every fragment it builds.
     */
    private BitmapLoader bitmapLoader = null;

    private Uri copyImageToGallery(int index, boolean isWallpaper) {

        Uri wallpaperUri = null;
        String wallpaperPath = getPhotoPath(index);
        // getPhotoPath gives "" for an index out of range or an empty array entry; that case
        // yields null.
        if (wallpaperPath != "") {
            wallpaperUri = Uri.parse(wallpaperPath);

        } else {
            return null;
        }
        if (wallpaperUri == null) return null;

        String wallpaperAsset = wallpaperUri.getLastPathSegment();
        // The extension keeps its dot: "a.png" gives ".png", and a name with no dot gives "".
        String extension = wallpaperAsset.lastIndexOf(".") < 0 ? "" : wallpaperAsset.substring(wallpaperAsset.lastIndexOf("."));

        String subdirectory = "Wallpaper ML Lengkap";
        String filename = wallpaperAsset;

        if (isWallpaper) {
            // An empty asset name has no extension to keep, so this falls back to "wallpaper.jpg".
            if (wallpaperAsset != null && !"".equals(wallpaperAsset)) {
                // Keep the extension of the original filename
                extension = wallpaperAsset.lastIndexOf(".") < 0 ? "" : wallpaperAsset.substring(wallpaperAsset.lastIndexOf("."));
                filename = "wallpaper";
            } else {
                filename = "wallpaper";
                extension = ".jpg";
            }
        } else {
            if (wallpaperAsset == null || "".equals(wallpaperAsset)) {
                filename = "image";
                extension = ".jpg";
            }
        }

        File photoDir;

        // FROYO (API 8) and later use the public Pictures directory API; older builds build the
        // same location by concatenating paths.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO) {
            photoDir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), File.separator + subdirectory);
        } else {
            photoDir = new File(Environment.getExternalStorageDirectory() + File.separator + Environment.DIRECTORY_PICTURES + File.separator + subdirectory);
        }

        // If mkdirs fails, the FileOutputStream in copyAsset throws, and the catch below turns
        // that into a null result.
        if (!photoDir.exists()) {
            photoDir.mkdirs();
        }

        String photoFile = photoDir.getAbsolutePath();
        if (photoFile != null) {
            photoFile = uniqueFileUri(photoFile, filename, extension);
        }

        Uri photoUri = null;
        File destination = null;
        if (photoFile != null) {
            photoUri = Uri.parse(photoFile);
        } else {
            photoUri = null;
        }

        if (photoUri != null) {
            destination = new File(photoUri.getPath());
        }

        if (destination != null) {
            try {
                // openFd only opens assets stored uncompressed in the package. The IOException it
                // throws otherwise is caught below, and no Uri is returned.
                copyAsset(this.getResources().getAssets().openFd(wallpaperPath), destination);
                // Sent only after the copy succeeded, so the gallery indexes a complete file.
                Intent mediaScanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, photoUri);
                this.sendBroadcast(mediaScanIntent);
            } catch (IOException e) {
                e.printStackTrace();
                // Removes any partly written file so no broken image stays behind and the next
                // attempt can reuse the name.
                destination.delete();
                photoUri = null;
            }
        }

        return photoUri;
    }

    private static String uniqueFileUri(String photoFile, String filename, String extension) {
        int index = 0;
        while (new File(photoFile, filename + (index > 0 ? index : "") + extension).exists()) {
            index++;
        }

        photoFile = "file://" + photoFile + File.separator + filename + (index > 0 ? index : "") + extension;
        return photoFile;
    }

    /**
     * Shared entry point for the menu and context-menu wallpaper actions. If write permission is
     * already held, it sets the wallpaper for the current page right away. Otherwise it requests
     * the permission, first showing a rationale dialog when the system asks for one, and
     * onRequestPermissionsResult sets the wallpaper once the permission is granted.
     */
    private void requestStoragePermission() {
        permissionRequestCode = STORAGE_PERMISSION_REQUEST_CODE_SET_WALLPAPER;

        // Verify that all required permissions have been granted
        if (android.support.v4.content.ContextCompat.checkSelfPermission(this,
          Manifest.permission.WRITE_EXTERNAL_STORAGE)
          != PackageManager.PERMISSION_GRANTED) {
            // Permission is not granted
            if (ActivityCompat.shouldShowRequestPermissionRationale(this,
              Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                // Explain to the user why the permission is needed
                String message = getString(R.string.file_save_permission_request);

                // Used for both buttons; only the positive button requests the permission, so
                // Cancel leaves everything unchanged.
                DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
                    @Override
                    public final void onClick(DialogInterface dialogInterface, int button) {

                        switch (button) {
                            case DialogInterface.BUTTON_POSITIVE:
                                // Request the permission
                                ActivityCompat.requestPermissions(Gallery136103_Content.this,
                                  new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                                  permissionRequestCode);
                                break;
                            default:
                                break;
                        }
                    }
                };

                // Prepare and display the alert dialog
                new android.support.v7.app.AlertDialog.Builder(this).setMessage(message).setPositiveButton(android.R.string.ok, listener).setNegativeButton(android.R.string.cancel, listener).create().show();
            } else {
                // Request the permission
                ActivityCompat.requestPermissions(this,
                  new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                  permissionRequestCode);
            }
        } else {
            // Uses the page that is current now, which is also what the permission-result path
            // reads later.
            setWallpaper(viewPager.getCurrentItem());
        }
    }

    /**
     * Positions outside [0, count) are ignored; this covers position+1 past the last page in
     * onPageScrolled. instantiateItem returns the fragment the adapter already holds for that
     * position or creates one, and the adapter's override also refreshes its weak reference.
     */
    private void setCaptionsVisibleAt(int viewPagerPosition, boolean visible, boolean animate) {
        int count = pagerAdapter.getCount();
        boolean positionOk = viewPagerPosition >= 0 && viewPagerPosition < count;

        if (positionOk) {
            PhotoViewerFragment fragment = (PhotoViewerFragment) pagerAdapter
              .instantiateItem(viewPager, viewPagerPosition);
            if (fragment != null) {
                fragment.setCaptionsVisible(visible, animate);
            }
        }
    }

    /**
     * Copies the asset in 8 KB chunks until read returns -1 and rethrows any IOException after
     * printing it. The finally block closes the input and then the output, and rethrows a close
     * failure as well.
     */
    private static void copyAsset(AssetFileDescriptor afd, File dest) throws IOException {
        InputStream in = null;
        OutputStream out = null;
        try {
            in = new BufferedInputStream(afd.createInputStream());
            out = new BufferedOutputStream(new FileOutputStream(dest));
            byte[] buf = new byte[8192];
            int len;
            while ((len = in.read(buf)) != -1) {
                out.write(buf, 0, len);
            }
        } catch (IOException e) {
            e.printStackTrace();
            throw e;
        } finally {
            try {
                if (in != null) {
                    in.close();
                }
                if (out != null) {
                    out.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
                throw e;
            }
        }
    }

    /**
     * Builds an ACTION_SEND intent whose EXTRA_STREAM is a content Uri made of the provider
     * authority plus the asset path, and wraps it in a chooser. Returns null when sharing is off
     * or the index has no path. The MIME type is always image/jpeg, and the context-menu caller
     * checks for null before starting the intent.
     */
    private Intent createShareIntent(int index) {
        Intent sharingIntent = null;
        if (canShare) {
            Intent shareIntent = null;
            if (canShare) {
                final String photoFilename = getPhotoPath(index);
                shareIntent = new Intent();

                String shareType = "image/jpeg";

                shareIntent.setAction(Intent.ACTION_SEND);
                shareIntent.setType(shareType);

                if (photoFilename != "") {
                    Uri uri = Uri.parse("content://com.BeltaZa.WallpaperMobileLegend.provider.FileAssetProvider/" + photoFilename);
                    shareIntent.putExtra(Intent.EXTRA_STREAM, uri);
                } else {
                    shareIntent = null;
                }
            }

            if (shareIntent != null) {
                sharingIntent = Intent.createChooser(shareIntent, getString(R.string.share_using));
            }
        }

        return sharingIntent;
    }

    /**
     * Maps a pager index to an asset path by adding the fixed gallery folder prefix to the array
     * entry. It returns "" for a negative index, an index at or past the array length, or an empty
     * entry; callers treat "" as no photo.
     */
    private String getPhotoPath(int index) {
        final String[] photoFiles = getResources()
          .getStringArray(R.array.Gallery136103_photo_files);
        String path = "";
        if (index >= 0 && index < photoFiles.length && !"".equals(photoFiles[index])) {
            path = "Gallery136103/gallery_768633_713344_136103/" + photoFiles[index];
        }
        return path;
    }

    /**
     * Tries two ways to set the wallpaper. Before Gingerbread, when WallpaperSupport reports no
     * chooser support, it streams the asset directly into WallpaperManager. Otherwise it copies
     * the image to the gallery, resolves a MediaStore content Uri and offers an ACTION_ATTACH_DATA
     * chooser. If no activity can handle that, it opens the wallpaper picker when one exists, or
     * else falls back to the direct stream.
     */
    private void setWallpaper(int index) {

        if (canSetWallpaper) {
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.GINGERBREAD && !WallpaperSupport.isChooserSupported()) {
                // Set the wallpaper directly from the asset
                final String wallpaperPath = getPhotoPath(index);
                if (wallpaperPath != "") {
                    try {
                        // Set before setStream so the ACTION_WALLPAPER_CHANGED broadcast that
                        // follows shows the success toast; the catch clears it so a later
                        // unrelated change shows nothing.
                        wallpaperPending = true;
                        InputStream in = getResources().getAssets().open(wallpaperPath);
                        WallpaperManager manager = WallpaperManager.getInstance(this);
                        try {
                            manager.setStream(in);
                        } finally {
                            in.close();
                        }
                        getActivityTitleForAnalytics();
                    } catch (IOException e) {
                        wallpaperPending = false;
                        Toast toast = Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG);
                        toast.show();
                    }
                }
            } else if (canSetWallpaper) {
                final String wallpaperPath = getPhotoPath(index);
                Uri wallpaperUri;
                if (wallpaperPath != "") {
                    // canSetWallpaper is true in this branch, so the copy is always named
                    // "wallpaper" plus the asset's extension.
                    wallpaperUri = copyImageToGallery(index, canSetWallpaper);
                    if (wallpaperUri == null) {
                        Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
                        return;
                    }

                    File file = new File(wallpaperUri.getPath());

                    // Get the content URI for the image file
                    String filePath = file.getAbsolutePath();

                    // Get the current content URI for this image (if it's in the Gallery database)
                    ContentResolver cr = getContentResolver();
                    String[] projection = {MediaStore.Images.Media._ID};
                    // Looks for an existing media row whose DATA column equals this absolute path;
                    // only the first match's _ID is used.
                    Cursor cursor = cr.query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, projection,
                      MediaStore.Images.Media.DATA + "=? ",
                      new String[]{filePath}, null);
                    if (cursor != null && cursor.moveToFirst()) {
                        // The image is already in the media database, so use its content URI
                        int id = cursor.getInt(cursor.getColumnIndex(MediaStore.MediaColumns._ID));

                        // Get a URI representation for this image
                        wallpaperUri = Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, String.valueOf(id));
                    } else {
                        // The image doesn't exist in the database
                        // If the image exists in the file system, insert it
                        if (file.exists()) {
                            ContentValues values = new ContentValues();
                            values.put(MediaStore.Images.Media.DATA, filePath);

                            // Inserts a row holding only the file path; insert returns the new
                            // row's content Uri, or null if the insert fails.
                            wallpaperUri = cr.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
                        } else {
                            // URI is null
                            wallpaperUri = null;
                        }
                    }
                    // Closed after both branches, because the else branch can run with an open
                    // cursor that has no rows.
                    if (cursor != null) {
                        cursor.close();
                    }

                    if (wallpaperUri != null) {
                        // ACTION_ATTACH_DATA with an image type lets the user pick which app
                        // should use the image; the "mimeType" extra repeats the type for
                        // receivers that read it from there.
                        Intent intent = new Intent(Intent.ACTION_ATTACH_DATA);
                        intent.setDataAndType(wallpaperUri, "image/*");

                        intent.putExtra("mimeType", "image/*");

                        // Let the receiving app read and write the image
                        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);

                        Intent chooser = Intent.createChooser(intent, getString(R.string.set_as_chooser_title));
                        chooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        // The returned title is discarded here, as it is at the other two call
                        // sites in this method.
                        getActivityTitleForAnalytics();

                        try {
                            startActivity(chooser);
                        } catch (ActivityNotFoundException ex) {
                            // Reached only when starting the chooser throws; the picker opened by
                            // WallpaperSupport does not use wallpaperPending, so no success toast
                            // follows it.
                            if (WallpaperSupport.hasWallpaperPicker()) {
                                WallpaperSupport.openWallpaperPicker(this);
                            } else {
                                try {
                                    if (wallpaperPath != "") {
                                        InputStream in;
                                        try {
                                            // Follows the same pending-flag rules as the direct
                                            // branch above.
                                            wallpaperPending = true;
                                            in = getResources().getAssets().open(wallpaperPath);
                                            WallpaperManager manager = WallpaperManager.getInstance(this);
                                            try {
                                                manager.setStream(in);
                                            } finally {
                                                in.close();
                                            }
                                            getActivityTitleForAnalytics();
                                        } catch (IOException e) {
                                            wallpaperPending = false;
                                            Toast toast = Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG);
                                            toast.show();
                                        }
                                    }
                                } catch (NullPointerException ex2) {
                                }
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Runs for each ACTION_WALLPAPER_CHANGED broadcast while registered. It shows the toast once
     * for each pending direct attempt and then clears the flag; changes made through the chooser
     * never set the flag, so they show no toast.
     */
    private final class WallpaperChangedReceiver extends BroadcastReceiver {
        @Override
        public final void onReceive(Context context, Intent intent) {
            if (wallpaperPending) {
                Toast toast = Toast.makeText(context, R.string.wallpaper_set_successfully, Toast.LENGTH_LONG);
                toast.show();
                wallpaperPending = false;
            }
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected String getActivityTitleForAnalytics() {
        // Also called inside setWallpaper, where its result is not used.
        return getString(R.string.Gallery136103_activity_title);
    }

    @Override
    protected String getActivityTypeForAnalytics() {
        return "Photo";
    }

    @Override
    protected boolean isDetailActivity() {
        return true;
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
        setContentView(R.layout.photo_main);
    }

    /**
     * Dispatches on the group ids that onCreateContextMenu adds: 1 is wallpaper and 3 is share.
     * Group 2 is consumed and does nothing, and any other group is passed to the superclass.
     */
    @Override
    public boolean onContextItemSelected(MenuItem item) {
        boolean result = true;

        int currentIndex = viewPager.getCurrentItem();

        if (currentIndex != -1) {
            switch (item.getGroupId()) {

                case 1:
                    // Set as Wallpaper
                    if (canSetWallpaper) {
                        // Goes through the permission flow, which ends with setWallpaper on
                        // whatever page is current.
                        requestStoragePermission();
                    }
                    break;
                case 2:
                    break;
                case 3:
                    // Share
                    if (canShare) {
                        // The share intent is null when the photo has no path, and then nothing is
                        // started.
                        Intent shareIntent = createShareIntent(currentIndex);
                        if (shareIntent != null) {
                            startActivity(shareIntent);
                        }
                    }
                    break;
                default:
                    result = super.onContextItemSelected(item);
                    break;
            }
        } else {
            return super.onContextItemSelected(item);
        }

        return result;
    }

    /**
     * Order matters here. captionsVisible and bitmapLoader must be settled before the adapter is
     * attached, because getItem passes both to every fragment it creates. The receiver is
     * registered before any wallpaper action can run, so the success broadcast is not missed.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setToolbarTitle(R.string.Gallery136103_activity_title);

        if (savedInstanceState != null) {
            // Reads the key written by onSaveInstanceState; a missing key counts as captions
            // shown.
            captionsVisible = savedInstanceState.getBoolean("CaptionState",
              true);
        } else {
            captionsVisible = captionsAvailable;
        }

        bitmapLoader = BitmapLoader.create(this);
        IntentFilter wallpaperChangedFilter = new IntentFilter(Intent.ACTION_WALLPAPER_CHANGED);
        registerReceiver(wallpaperChangedReceiver, wallpaperChangedFilter);

        final FragmentManager fragmentManager = getSupportFragmentManager();

        pagerAdapter = new PhotoPagerAdapter(fragmentManager);

        viewPager = (PhotoViewPager) findViewById(R.id.pager);
        int pageMarginDp = 16;
        // Converts 16 dp to pixels using the display density; at a density of 2.0 that is 32 px
        // between pages.
        int pageMargin = (int) TypedValue.applyDimension(
          TypedValue.COMPLEX_UNIT_DIP, pageMarginDp, getResources().getDisplayMetrics());
        viewPager.setPageMargin(pageMargin);

        viewPager.setAdapter(pagerAdapter);
        viewPager.setOnPageChangeListener(this);

        if (restorePositionEnabled) {
            int index = -1;
            Bundle extras = getIntent().getExtras();
            if (extras != null) {
                index = extras.getInt("index_position", -1);
            }

            // A missing extra or -1 leaves the pager on its first page; false jumps without a
            // scroll animation.
            if (index != -1) {
                viewPager.setCurrentItem(index, false);
            }
        }

        // Initialize the ad banner
        LinearLayout contentAdLayout = (LinearLayout) findViewById(R.id.contentAdLayout);
        AdBannerLoader.load(this, contentAdLayout, AdPlacement.CONTENT);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Stores the caption flag under the key that onCreate and onRestoreInstanceState read
        // back.
        super.onSaveInstanceState(outState);
        if (outState != null) {
            outState.putBoolean("CaptionState", captionsVisible);
        }
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {

        super.onCreateContextMenu(menu, v, menuInfo);

        menu.setHeaderTitle(R.string.photo_context_menu_title);
        if (canSetWallpaper) {
            // Group ids 1 and 3 are what onContextItemSelected switches on; each entry is added
            // only while its feature is enabled.
            menu.add(1, 0, 0, R.string.photo_context_menu_wallpaper);
        }

        if (canShare) {
            menu.add(3, 0, 0, R.string.photo_context_menu_share);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Removes the captions item when captions are unavailable and the wallpaper item when
        // wallpaper is disabled. Share is added here with id R.id.share, which
        // onOptionsItemSelected matches, and is always shown as an action with the share icon.
        getMenuInflater().inflate(R.menu.photo_viewer_options_menu, menu);

        if (menu != null) {
            if (!captionsAvailable) {
                menu.removeItem(R.id.captions);
            }

            if (!canSetWallpaper) {
                menu.removeItem(R.id.set_as_wallpaper);
            }
        }

        // Add the Share item and always show it as an action
        if (canShare) {
            MenuItem menuItem = menu.add(0, R.id.share, 0, R.string.options_menu_share);
            if (menuItem != null) {
                menuItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);

                if (menuItem != null) {
                    menuItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
                    menuItem.setIcon(R.drawable.ic_share_black_24dp);
                }
            }
        }

        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Pairs with the single registerReceiver call in onCreate.
        unregisterReceiver(wallpaperChangedReceiver);
    }

    /**
     * The wallpaper item starts the permission flow; it is removed from the menu when wallpaper is
     * disabled. The captions item flips the shared flag, animates the change on the current page
     * and applies it without animation to the other tracked fragments.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result = true;

        switch (item.getItemId()) {
            case R.id.set_as_wallpaper:
                requestStoragePermission();
                break;
            case R.id.share:
                startActivity(createShareIntent(viewPager.getCurrentItem()));
                break;
            case R.id.captions:
                captionsVisible = !captionsVisible;
                int currentPage = this.viewPager.getCurrentItem();
                setCaptionsVisibleAt(currentPage, captionsVisible, true);

                // Set the same setting for all cached fragments
                int count = pagerAdapter.getCount();
                // Walks positions 0 to count-1 through the weak-reference map. Cleared or missing
                // references yield null and are skipped, and the current page is skipped because
                // it was already updated with animation. Fragments created later get the flag from
                // getItem.
                for (int i = 0; i < count; i++) {
                    WeakReference<Fragment> instance = pagerAdapter.fragmentRefs.get(i);
                    PhotoViewerFragment fragment = (PhotoViewerFragment) (instance != null
                      ? instance.get() : null);
                    if (i != currentPage && fragment != null) {
                        fragment.setCaptionsVisible(captionsVisible, false);
                    }
                }
                break;
            default:
                result = super.onOptionsItemSelected(item);
                break;
        }

        return result;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        // Only the wallpaper request code is handled here. An empty result array (a cancelled
        // request) or a denial does nothing, and a grant sets the wallpaper for the page current
        // at that moment.
        switch (requestCode) {
            case STORAGE_PERMISSION_REQUEST_CODE_SET_WALLPAPER: {
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0
                  && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    setWallpaper(this.viewPager.getCurrentItem());
                }
                break;
            }
            // Other/default case - let superclass handle the permission check
            default:
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
                break;
        }
    }

    @Override
    public String[] getParentClassNamesArray() {
        return getResources().getStringArray(R.array.activity_000_classes);
    }

    @Override
    protected int getDetailOverridesResId() {
        // Swaps each unpinned detail style for its pinned counterpart; any other style id is
        // returned unchanged.
        int detailOverridesResId = super.getDetailOverridesResId();

        if (detailOverridesResId == R.style.DetailOverrides_UnpinnedWithBackgroundImage) {
            detailOverridesResId = R.style.DetailOverrides_PinnedWithBackgroundImage;
        } else if (detailOverridesResId == R.style.DetailOverrides_UnpinnedNoImage) {
            detailOverridesResId = R.style.DetailOverrides_PinnedNoImage;
        }

        return detailOverridesResId;
    }

    @Override
    protected boolean getHandleCustomWindowColor() {
        return false;
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        if (savedInstanceState != null) {
            // Uses the same key and default as onCreate and runs before the superclass restores
            // view state.
            captionsVisible = savedInstanceState.getBoolean("CaptionState",
              true);
        }
        super.onRestoreInstanceState(savedInstanceState);
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        // While dragging, position is the page on the left and position+1 the page coming into
        // view; both get the current caption state without animation.
        setCaptionsVisibleAt(position, captionsVisible, false);
        setCaptionsVisibleAt(position + 1, captionsVisible, false);
    }

    @Override
    public void onPageSelected(int position) {
        this.viewPager.activePhotoView = null;
        // Applies the shared caption state to the newly selected page without animation.
        setCaptionsVisibleAt(position, captionsVisible, false);
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }

    /**
     * The page count is the length of the photo-files array. getItem builds each page from the
     * three parallel arrays, and fragmentRefs maps each position to its live fragment through a
     * weak reference, so the caption toggle can reach pages on screen without keeping destroyed
     * ones alive.
     */
    public final class PhotoPagerAdapter extends FragmentStatePagerAdapter {
        // Keeps track of instantiated fragments so their caption visibility can be updated
        Map<Integer, WeakReference<Fragment>> fragmentRefs;

        public PhotoPagerAdapter(FragmentManager fm) {
            super(fm);
            fragmentRefs = new HashMap<Integer, WeakReference<Fragment>>();
        }

        @Override
        public int getCount() {
            // Reads the resource array on every call, so the count always matches the array
            // getItem indexes.
            final int size = getResources()
              .getStringArray(R.array.Gallery136103_photo_files).length;
            return size;
        }

        @Override
        public Fragment getItem(int position) {
            Resources resources = getResources();
            PhotoViewerFragment fragment = null;

            if (resources != null) {
                String[] photoFiles = resources
                  .getStringArray(R.array.Gallery136103_photo_files);
                String[] photoTitles = resources
                  .getStringArray(R.array.Gallery136103_photo_titles);
                String[] photoCaptions = resources
                  .getStringArray(R.array.Gallery136103_photo_captions);

                // Just in case the arrays were not properly initialized,
                // check to make sure none of them are null
                if (photoFiles != null && photoTitles != null && photoCaptions != null) {
                    // Titles and captions are read at the same position as the file, so both
                    // arrays must be at least as long as the photo-files array, or this throws
                    // ArrayIndexOutOfBoundsException.
                    String path = "Gallery136103/gallery_768633_713344_136103/" + photoFiles[position];
                    fragment = PhotoViewerFragment.newInstance(path,
                      photoTitles[position], photoCaptions[position], captionsVisible,
                      bitmapLoader);
                }
            }

            return fragment;
        }

        // Keep a reference to each fragment so its caption visibility can be updated later
        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // The superclass returns the fragment it already holds for this position or a new one
            // from getItem. Any older reference for the position is cleared and replaced, so the
            // map always points at the latest instance.
            Object object = super.instantiateItem(container, position);
            if (object != null) {
                PhotoViewerFragment fragment = (PhotoViewerFragment) object;
                WeakReference<Fragment> instance = fragmentRefs.get(position);
                if (instance != null) {
                    instance.clear();
                }
                fragmentRefs.put(position, new WeakReference<Fragment>(fragment));
            }

            return object;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            super.destroyItem(container, position, object);

            // The map entry stays, but its cleared reference returns null, so the caption loop
            // skips this position until instantiateItem stores a new fragment there.
            WeakReference<Fragment> instance = fragmentRefs.get(position);
            if (instance != null) {
                instance.clear();
            }
        }
    }
}
