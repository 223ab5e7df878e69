/*
 * Shows a swipeable full-screen gallery of photos bundled as app assets, one PhotoViewerFragment
 * per page, whose file names, titles and captions come from three parallel string arrays. From the
 * options or context menu the user can share the current photo through a content URI, toggle
 * captions across all pages, or set the photo as wallpaper. Setting a wallpaper first asks for
 * storage permission, then copies the asset into a public Pictures subfolder, registers the copy
 * with the media store and opens a "Set as" chooser. If no app handles that chooser it falls back
 * to a wallpaper picker or a direct WallpaperManager write. The caption flag is shared by the
 * adapter, the page listener and the menu handlers, and it survives recreation through the saved
 * state bundle.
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
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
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

/**
 * A media catalog activity that hosts each media item's detail information.
 */
public class Gallery136111_Content extends AndromoActivity implements ViewPager.OnPageChangeListener {

    /**
     * Helper constants and variables
     */
    private static AndromoActivity.ActivityHelper activityHelper = new AndromoActivity.ActivityHelper();

    /**
     * Adapter that provides photo fragments
     */
    Gallery136111_Content.PhotoPagerAdapter adapter;

    /**
     * Pager view
     */
    PhotoViewPager pager;

    int themeId = -1;

    /**
     * Restore the position passed in the intent
     */
    private boolean restorePosition = true;
    /**
     * Read once when the activity object is created; when false, the wallpaper menu entries are
     * left out and applyWallpaper returns without doing anything.
     */
    private boolean canSetWallpaper = !FeatureFlags.isWallpaperDisabled();
    private boolean canShare = true;
    /**
     * Decides whether the captions menu item exists at all, and is the starting caption state when
     * there is no saved bundle.
     */
    private boolean captionsEnabledByDefault = true;

    /**
     * Registered in onCreate and unregistered in onDestroy, so it only reacts while the activity
     * exists.
     */
    private final BroadcastReceiver wallpaperChangedReceiver = new WallpaperChangedReceiver();
    /**
     * Set just before a direct WallpaperManager write and cleared by the receiver or on failure,
     * so the success toast only follows a wallpaper change this activity made itself.
     */
    private boolean awaitingWallpaperResult = false;
    /**
     * Shared caption state: getItem reads it for new fragments, the page listener for visible
     * ones, and the captions menu item flips it; it is saved under "CaptionState".
     */
    private boolean captionsShown = captionsEnabledByDefault;

    /**
     * Created in onCreate and handed to every fragment the adapter makes, so all pages share one
     * loader.
     */
    private BitmapLoader bitmapLoader = null;

    private Uri copyAssetToPictures(int position, boolean forWallpaper) {
        Uri imageUri = null;
        File copyPath = null;
        String assetPath = getAssetPath(position);
        if (assetPath == "") {
            return null;
        }
        Uri assetUri = Uri.parse(assetPath);
        if (assetUri != null) {
            String fileNameStr = assetUri.getLastPathSegment();
            // The extension is everything from the last dot, e.g. "hero.png" gives ".png"; a name
            // without a dot gives an empty extension.
            String fileExtensionStr = fileNameStr.lastIndexOf(".") < 0 ? "" : fileNameStr.substring(fileNameStr.lastIndexOf("."));
            if (forWallpaper) {
                // An empty last segment falls back to a generic name with a .jpg extension.
                if (fileNameStr == null || "".equals(fileNameStr)) {
                    fileNameStr = "wallpaper";
                    fileExtensionStr = ".jpg";
                }
                else {
                    fileExtensionStr = fileNameStr.lastIndexOf(".") < 0 ? "" : fileNameStr.substring(fileNameStr.lastIndexOf("."));
                    fileNameStr = "wallpaper";
                }
            }
            else {
                if (fileNameStr == null || "".equals(fileNameStr)) {
                    fileNameStr = "image";
                    fileExtensionStr = ".jpg";
                }
            }
            // Save the media file to the standard Pictures folder
            File picturesFolder;
            // API 8 and above have a public Pictures directory accessor; older releases build the
            // same location by hand from the external storage root.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO) {
                picturesFolder = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES),
                        File.separator + "Wallpaper ML Lengkap");
            }
            else {
                picturesFolder = new File(Environment.getExternalStorageDirectory() + File.separator +
                        "Pictures" +
                        File.separator +
                        "Wallpaper ML Lengkap");
            }
            // Verify that the path (folder) exists
            if (!picturesFolder.exists()) {
                // The result of mkdirs is not checked, so a folder that could not be made shows up
                // later as an IOException during the copy.
                picturesFolder.mkdirs();
            }
            // Construct unique path
            String strFilePath = picturesFolder.getAbsolutePath();
            if (strFilePath != null) {
                // An existing image is never overwritten: a numbered name is chosen instead.
                strFilePath = uniqueFileUri(strFilePath, fileNameStr, fileExtensionStr);
            }
            if (strFilePath != null) {
                imageUri = Uri.parse(strFilePath);
                if (imageUri != null) {
                    copyPath = new File(imageUri.getPath());
                }
            }
            // Copy asset
            if (copyPath != null) {
                try {
                    copyAsset(getResources().getAssets().openFd(assetPath), copyPath);
                    // Asks the media scanner to index the new file so the media store and gallery
                    // apps can see it.
                    sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, imageUri));
                } catch (IOException e) {
                    e.printStackTrace();
                    // A failed copy removes the partly written file and reports failure by
                    // returning null.
                    copyPath.delete();
                    imageUri = null;
                }
            }
        }
        return imageUri;
    }

    private static String uniqueFileUri(String parent, String fileNameStr, String fileExtensionStr) {
        // Construct unique path
        String candidateName = "";
        int iCount = 0;
        candidateName = fileNameStr + fileExtensionStr;
        File f = new File(parent, candidateName);
        while (f.exists()) {
            iCount++;
            candidateName = fileNameStr + iCount + fileExtensionStr;
            f = new File(parent, candidateName);
        }
        return "file://" + parent + File.separator + candidateName;
    }

    private int permissionRequestCode;

    /**
     * Applies the wallpaper for the current page straight away when write-storage permission is
     * already held. Otherwise it requests the permission with request code 2, first explaining why
     * in a dialog when the platform suggests a rationale. The answer arrives in
     * onRequestPermissionsResult, which applies the wallpaper on grant.
     */
    private void requestWallpaperPermission() {
        permissionRequestCode = 2;
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                != PackageManager.PERMISSION_GRANTED) {
            if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                DialogInterface.OnClickListener dialogOnClickListener = new DialogInterface.OnClickListener() {
                    @Override
                    public final void onClick(DialogInterface dialog, int which) {
                        // Only the OK button triggers the request; Cancel just closes the dialog
                        // and nothing is applied.
                        switch (which) {
                            case DialogInterface.BUTTON_POSITIVE:
                                ActivityCompat.requestPermissions(Gallery136111_Content.this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, permissionRequestCode);
                                break;
                        }
                    }
                };
                String message = getString(R.string.file_save_permission_request);
                AlertDialog.Builder builder = new AlertDialog.Builder(this).setMessage(message).setPositiveButton(android.R.string.ok, dialogOnClickListener).setNegativeButton(android.R.string.cancel, dialogOnClickListener);
                AlertDialog dlg = builder.create();
                dlg.show();
            }
            else {
                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 2);
            }
        }
        else {
            applyWallpaper(pager.getCurrentItem());
        }
    }

    /**
     * Turns the system's wallpaper-changed broadcast into a success toast, but only for a change
     * this activity is waiting on.
     */
    private final class WallpaperChangedReceiver extends BroadcastReceiver {
        @Override
        public final void onReceive(Context context, Intent intent) {
            if (awaitingWallpaperResult) {
                Toast.makeText(context, R.string.wallpaper_set_successfully, Toast.LENGTH_LONG).show();
                // Cleared so that later wallpaper changes made elsewhere do not show the toast.
                awaitingWallpaperResult = false;
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case 2: {
                // The result arrays are empty when the request is interrupted. The wallpaper is
                // applied only on an explicit grant, using whichever page is current at that
                // moment.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    int position = pager.getCurrentItem();
                    applyWallpaper(position);
                }
                break;
            }
            default: {
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
                break;
            }
        }
    }

    /**
     * Pushes a caption visibility to the fragment at position. instantiateItem returns the
     * fragment the adapter already holds for that page, or makes one, and refreshes its weak
     * reference. Out-of-range positions are ignored, which lets onPageScrolled pass position + 1
     * on the last page.
     */
    private void updateFragment(int position, boolean displayCaption, boolean animate) {
        if (position >= 0 && position < adapter.getCount()) {
            // Notify the fragment (if initialized)
            PhotoViewerFragment fragment = (PhotoViewerFragment) adapter.instantiateItem(pager, position);
            if (fragment != null) {
                fragment.setCaptionsVisible(displayCaption, animate);
            }
        }
    }

    /**
     * Creates one PhotoViewerFragment per entry in the photo file array and keeps a weak reference
     * to each live fragment by position. This lets the captions toggle reach off-screen fragments
     * without holding them in memory.
     */
    public final class PhotoPagerAdapter extends FragmentStatePagerAdapter {

        Map<Integer, WeakReference<Fragment>> fragmentRefs;

        public PhotoPagerAdapter(FragmentManager fm) {
            super(fm);
            fragmentRefs = new HashMap<Integer, WeakReference<Fragment>>();
        }

        @Override
        public final void destroyItem(ViewGroup container, int position, Object object) {
            // Only the referent is cleared; the map entry stays, and the captions loop treats a
            // cleared reference like a missing one.
            super.destroyItem(container, position, object);
            WeakReference<Fragment> wr = fragmentRefs.get(position);
            if (wr != null) {
                wr.clear();
            }
        }

        @Override
        public final int getCount() {
            // The page count is the length of the file array. Titles and captions are indexed by
            // the same position, so those arrays need at least as many entries.
            return getResources().getStringArray(R.array.Gallery136111_photo_files).length;
        }

        @Override
        public final Fragment getItem(int position) {
            PhotoViewerFragment f = null;
            Resources r = getResources();
            if (r != null) {
                String[] photoAssets = r.getStringArray(R.array.Gallery136111_photo_files);
                String[] photoTitles = r.getStringArray(R.array.Gallery136111_photo_titles);
                String[] photoCaptions = r.getStringArray(R.array.Gallery136111_photo_captions);
                if (photoAssets != null && photoTitles != null && photoCaptions != null) {
                    // The asset path is the fixed gallery folder plus the file name, the same form
                    // getAssetPath builds. The current caption state is passed in so a page
                    // created later matches the others.
                    f = PhotoViewerFragment.newInstance("Gallery136111/gallery_768633_713344_136111/" + photoAssets[position],
                            photoTitles[position],
                            photoCaptions[position],
                            captionsShown,
                            bitmapLoader);
                }
            }
            return(f);
        }

        @Override
        public final Object instantiateItem(ViewGroup container, int position) {
            // super returns the fragment already held for this page, or creates one through
            // getItem.
            PhotoViewerFragment fragment = (PhotoViewerFragment) super.instantiateItem(container, position);
            if (fragment != null) {
                // Any earlier reference for this position is cleared before a fresh one replaces
                // it, so the entry follows the latest fragment for that page.
                WeakReference<Fragment> wr = fragmentRefs.get(position);
                if (wr != null) {
                    wr.clear();
                }
                fragmentRefs.put(position, new WeakReference<>((Fragment) fragment));
            }
            return(fragment);
        }
    }

    @Override
    public final void onPageScrollStateChanged(int i) {

    }

    @Override
    public final void onPageScrolled(int i,
                        float v, int positionOffsetPixels) {
        // While swiping, the current page and the page coming in from the right both get the
        // caption state without animation, so the incoming page already matches when it appears.
        updateFragment(i, captionsShown, false);
        updateFragment(i + 1, captionsShown, false);
    }

    @Override
    public final void onPageSelected(int i) {
        // On each page change the pager's activePhotoView is reset, and the new page is brought
        // into line with the shared caption state.
        pager.activePhotoView = null;
        updateFragment(i, captionsShown, false);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Always call the superclass so it can save the view hierarchy state
        super.onSaveInstanceState(outState);
        if (outState != null) {
            // Saved under the same key that onCreate and onRestoreInstanceState read back.
            outState.putBoolean("CaptionState", captionsShown);
        }
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        // Restore caption state
        if (savedInstanceState != null) {
            // A missing key defaults to shown (true), whatever captionsEnabledByDefault says.
            captionsShown = savedInstanceState.getBoolean("CaptionState", true);
        }
        // Always call the superclass so it can restore the view hierarchy
        super.onRestoreInstanceState(savedInstanceState);
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        boolean itemHandled = false;
        int position = pager.getCurrentItem();
        if (position != -1) {
            // Dispatches on group id because onCreateContextMenu gives every entry item id 0;
            // group 1 is wallpaper and group 3 is share.
            switch (item.getGroupId()) {
                case 1: {
                    // Set wallpaper
                    if (canSetWallpaper) {
                        requestWallpaperPermission();
                    }
                    itemHandled = true;
                    break;
                }
                case 2: {
                    // Save
                    itemHandled = true;
                    break;
                }
                case 3: {
                    // Share
                    if (canShare) {
                        Intent intent = createShareIntent(position);
                        if (intent != null) {
                            startActivity(intent);
                        }
                    }
                    itemHandled = true;
                    break;
                }
            }
        }
        // Anything outside the known groups, or any item when there is no current page, goes to
        // the base class.
        if (!itemHandled) {
            itemHandled = super.onContextItemSelected(item);
        }
        return(itemHandled);
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu,
                                    View v,
                                    ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);
        menu.setHeaderTitle(R.string.photo_context_menu_title);
        // Enable/disable
        if (canSetWallpaper) {
            // These group ids must stay in step with the switch in onContextItemSelected.
            menu.add(1, 0, 0, R.string.photo_context_menu_wallpaper);
        }
        if (canShare) {
            menu.add(3, 0, 0, R.string.photo_context_menu_share);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean itemHandled = false;
        switch (item.getItemId()) {
            case R.id.set_as_wallpaper: {
                itemHandled = true;
                requestWallpaperPermission();
                break;
            }
            case R.id.share: {
                itemHandled = true;
                int position = pager.getCurrentItem();
                startActivity(createShareIntent(position));
                break;
            }
            // Flips the shared state, animates the change on the visible page, and updates every
            // other fragment still alive through its weak reference without animation. Fragments
            // already gone read captionsShown when getItem recreates them.
            case R.id.captions: {
                itemHandled = true;
                // Toggle captions
                captionsShown = !captionsShown;
                // Update current fragment
                int position = pager.getCurrentItem();
                updateFragment(position, captionsShown, true);
                // Update other fragments
                for (int index = 0; index < adapter.getCount(); index++) {
                    WeakReference<Fragment> reference = adapter.fragmentRefs.get(index);
                    PhotoViewerFragment fragment = (PhotoViewerFragment) (reference != null ? reference.get() : null);
                    // The current page is skipped because updateFragment has already animated it.
                    if (index != position) {
                        if (fragment != null) {
                            fragment.setCaptionsVisible(captionsShown, false);
                        }
                    }
                }
                break;
            }
        }
        if (!itemHandled) {
            itemHandled = super.onOptionsItemSelected(item);
        }
        return itemHandled;
    }

    /**
     * Streams the asset to destination in 8 KB chunks. Any IOException is logged and rethrown so
     * copyAssetToPictures can delete the partial file; the finally block closes whichever streams
     * were opened.
     */
    private static void copyAsset(AssetFileDescriptor assetFileDescriptor, File destination) throws IOException {
        InputStream assetInputStream = null;
        OutputStream assetOutputStream = null;
        try {
            byte[] bytes = new byte[8192];
            int bytesRead;
            assetInputStream = new BufferedInputStream(assetFileDescriptor.createInputStream());
            assetOutputStream = new BufferedOutputStream(new FileOutputStream(destination));
            while ((bytesRead = assetInputStream.read(bytes)) != -1) {
                assetOutputStream.write(bytes, 0, bytesRead);
            }
            assetInputStream.close();
            assetOutputStream.close();
        } catch (IOException e) {
            e.printStackTrace();
            throw(e);
        }
        finally {
            try {
                if (assetInputStream != null) {
                    assetInputStream.close();
                }
                if (assetOutputStream != null) {
                    assetOutputStream.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
                throw(e);
            }
        }
    }

    /**
     * Builds an image/jpeg ACTION_SEND intent whose stream is a content URI made of the app's
     * FileAssetProvider authority followed by the asset path, then wraps it in a chooser titled
     * share_using. Returns null when sharing is off or the position has no asset.
     */
    private Intent createShareIntent(int position) {
        Intent intent = null;
        Uri shareUri = null;
        if (canShare) {
            if (canShare) {
                intent = new Intent(Intent.ACTION_SEND);
                intent.setType("image/jpeg");
                String assetPath = getAssetPath(position);
                if (assetPath != "") {
                    // The asset is exposed through a content URI rather than a file, so the
                    // receiving app reads it from the provider and this method writes no copy.
                    shareUri = Uri.parse("content://com.BeltaZa.WallpaperMobileLegend.provider.FileAssetProvider/" + assetPath);
                    intent.putExtra(Intent.EXTRA_STREAM, shareUri);
                } else {
                    intent = null;
                }
            }
            if (intent != null) {
                intent = Intent.createChooser(intent, getString(R.string.share_using));
            }
        }
        return(intent);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    /**
     * Maps a page position to its asset path under the gallery folder. It returns an empty string
     * when position is outside the file array or that entry is empty, and callers treat the empty
     * string as no image.
     */
    private String getAssetPath(int position) {
        String assetPath = "";
        String[] photoAssets = getResources().getStringArray(R.array.Gallery136111_photo_files);
        if (position >= 0 && position < photoAssets.length) {
            if (!"".equals(photoAssets[position])) {
                assetPath = "Gallery136111/gallery_768633_713344_136111/" + photoAssets[position];
            }
        }
        return(assetPath);
    }

    /**
     * Sets the photo at position as wallpaper. On Gingerbread or later, or when WallpaperSupport
     * reports chooser support, it copies the asset out, gets a media store content URI for the
     * copy and launches an ACTION_ATTACH_DATA chooser. Other devices write the asset straight to
     * WallpaperManager.
     */
    private void applyWallpaper(int position) {
        Uri assetUri = null;
        if (!canSetWallpaper) {
            return;
        }
        else {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD ||
                    WallpaperSupport.isChooserSupported()) {
                if (canSetWallpaper) {
                    String assetPath = getAssetPath(position);
                    if (assetPath != "") {
                        // Copy the asset to the pictures folder
                        assetUri = copyAssetToPictures(position, canSetWallpaper);
                        // A failed copy ends here with a failure toast, and nothing else is
                        // attempted.
                        if (assetUri == null) {
                            Toast.makeText(Gallery136111_Content.this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
                            return;
                        }
                        Intent intent = null;
                        File assetFile = new File(assetUri.getPath());
                        // Look up the copy in the media store, or add it there
                        String filePath = assetFile.getAbsolutePath();
                        ContentResolver cr = getContentResolver();
                        // Looks up the copy's media store row by its file path. If the scanner has
                        // already indexed it, the _ID gives a content URI such as
                        // .../images/media/42.
                        Cursor cursor = cr.query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, new String[]{MediaStore.Images.Media._ID}, MediaStore.Images.Media.DATA + "=? ", new String[]{filePath}, null);
                        if (cursor != null && cursor.moveToFirst()) {
                            int id = cursor.getInt(cursor.getColumnIndex(MediaStore.MediaColumns._ID));
                            assetUri = Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, String.valueOf(id));
                        } else if (assetFile.exists()) {
                            ContentValues values = new ContentValues();
                            values.put(MediaStore.Images.Media.DATA, filePath);
                            assetUri = getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
                        }
                        if (cursor != null) {
                            cursor.close();
                        }
                        // Show the "Set as" chooser
                        if (assetUri != null) {
                            intent = new Intent(Intent.ACTION_ATTACH_DATA);
                            intent.setDataAndType(assetUri, "image/*");
                            intent.putExtra("mimeType", "image/*");
                            // Grants the app picked in the chooser access to the content URI.
                            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                            Intent chooser = Intent.createChooser(intent, getString(R.string.set_as_chooser_title));
                            chooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            getActivityTitleForAnalytics();
                            try {
                                startActivity(chooser);
                            } catch (ActivityNotFoundException exception) {
                                if (WallpaperSupport.hasWallpaperPicker()) {
                                    WallpaperSupport.openWallpaperPicker(this);
                                } else {
                                    // Set the wallpaper directly
                                    try {
                                        if (assetPath != "") {
                                            try {
                                                // Set before setStream so the wallpaper-changed
                                                // broadcast this write triggers finds the flag and
                                                // shows the success toast.
                                                awaitingWallpaperResult = true;
                                                InputStream is = getResources().getAssets().open(assetPath);
                                                WallpaperManager wm = WallpaperManager.getInstance(this);
                                                try {
                                                    wm.setStream(is);
                                                } finally {
                                                    // The asset stream is closed even when setStream
                                                    // throws.
                                                    is.close();
                                                }
                                                getActivityTitleForAnalytics();
                                            } catch (IOException e) {
                                                awaitingWallpaperResult = false;
                                                Toast.makeText(Gallery136111_Content.this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
                                            }
                                        }
                                    } catch (NullPointerException npe) {
                                        // No code in this block
                                    }
                                }
                            }
                        }
                    }
                }
            } else {
                // Older devices without chooser support skip the copy and the media store step and
                // write the asset bytes directly as wallpaper.
                String assetPath = getAssetPath(position);
                if (assetPath != "") {
                    try {
                        awaitingWallpaperResult = true;
                        InputStream is = getResources().getAssets().open(assetPath);
                        WallpaperManager wm = WallpaperManager.getInstance(this);
                        try {
                            wm.setStream(is);
                        } finally {
                            is.close();
                        }
                        getActivityTitleForAnalytics();
                    } catch (IOException e) {
                        // Clearing the flag on failure stops a later, unrelated wallpaper change
                        // from showing the success toast.
                        awaitingWallpaperResult = false;
                        Toast.makeText(Gallery136111_Content.this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
                    }
                }
            }
        }
    }

    /**
     * Swaps each unpinned detail style for its pinned counterpart, e.g. UnpinnedNoImage becomes
     * PinnedNoImage; any other style passes through unchanged.
     */
    @Override
    protected int getDetailOverridesResId() {
        int resId = super.getDetailOverridesResId();
        switch (resId) {
            case R.style.DetailOverrides_UnpinnedWithBackgroundImage: {
                resId = R.style.DetailOverrides_PinnedWithBackgroundImage;
                break;
            }
            case R.style.DetailOverrides_UnpinnedNoImage: {
                resId = R.style.DetailOverrides_PinnedNoImage;
                break;
            }
        }
        return(resId);
    }

    @Override
    protected boolean getHandleCustomWindowColor() {
        return(false);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setToolbarTitle(R.string.Gallery136111_activity_title);
        // Restore caption state
        if (savedInstanceState != null) {
            // The caption state is settled before the adapter is created, so the first fragments
            // from getItem start with it.
            captionsShown = savedInstanceState.getBoolean("CaptionState", true);
        } else {
            captionsShown = captionsEnabledByDefault;
        }
        // Create a bitmap loader
        bitmapLoader = BitmapLoader.create(this);
        // Listen for wallpaper changes
        IntentFilter filter = new IntentFilter(Intent.ACTION_WALLPAPER_CHANGED);
        // Paired with unregisterReceiver in onDestroy.
        registerReceiver(wallpaperChangedReceiver, filter);
        // Create the adapter that will return a fragment for each photo
        adapter = new Gallery136111_Content.PhotoPagerAdapter(getSupportFragmentManager());
        // Set up the ViewPager with the adapter
        pager = (PhotoViewPager) findViewById(R.id.pager);
        // Impose the margin
        pager.setPageMargin((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                16,
                getResources().getDisplayMetrics()));
        // The 16dp page margin set just above is converted to pixels, e.g. 32 px at a density of
        // 2.0. The adapter is attached only after the margin is in place.
        pager.setAdapter(adapter);
        // Registers this activity for page events so captions follow swipes.
        pager.setOnPageChangeListener(this);
        if (restorePosition) {
            // Restore from intent
            int targetPos = -1;
            Bundle extras = getIntent().getExtras();
            if (extras != null) {
                // index_position picks the starting page. A value of -1 or a missing extra leaves
                // the pager on page 0, and the jump is made without animation.
                targetPos = extras.getInt("index_position", -1);
            }
            if (targetPos != -1) {
                pager.setCurrentItem(targetPos, false);
            }
        }
        // Load ad (if any)
        AdBannerLoader.load(this, (LinearLayout)findViewById(R.id.contentAdLayout), AdPlacement.CONTENT);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Create the options menu
        getMenuInflater().inflate(R.menu.photo_viewer_options_menu, menu);
        // Enable/disable captions
        if (menu != null) {
            // When captions are off by default, the toggle item is removed entirely.
            if (!captionsEnabledByDefault) {
                menu.removeItem(R.id.captions);
            }
            if (!canSetWallpaper) {
                menu.removeItem(R.id.set_as_wallpaper);
            }
        }
        if (canShare) {
            // The share action is always shown in the toolbar with its own icon, whenever sharing
            // is enabled.
            MenuItem shareItem = menu.add(0, R.id.share, 0, R.string.options_menu_share);
            if (shareItem != null) {
                shareItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
                shareItem.setIcon(R.drawable.ic_share_black_24dp);
            }
        }
        // Call super so that fragment options are added
        boolean result = super.onCreateOptionsMenu(menu);
        return(result);
    }

    @Override
    protected boolean isParentReachable() {
        return(activityHelper.isParentReachable(this, "material"));
    }

    @Override
    protected boolean isDetailActivity() {
        return(true);
    }

    @Override
    protected boolean isToolbarEnabled() {
        return true;
    }

    @Override
    protected String getActivityTitleForAnalytics() {
        return getString(R.string.Gallery136111_activity_title);
    }

    @Override
    protected String getActivityTypeForAnalytics() {
        return "Photo";
    }

    @Override
    protected void setContentView() {
        setContentView(R.layout.photo_main);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Matches registerReceiver in onCreate, so the receiver stays registered for the whole
        // life of the activity.
        unregisterReceiver(wallpaperChangedReceiver);
    }

    @Override
    protected void onPause() {
        super.onPause();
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
    public String[] getParentClassNamesArray() {
        return(getResources().getStringArray(R.array.activity_000_classes));
    }

}
