/*
 * Shows a swipeable gallery of photos that ship as app assets, listed in a string-array resource,
 * and lets the user toggle captions, share the current photo or set it as wallpaper. A pager
 * adapter builds one viewer fragment per array entry and keeps weak references to the live
 * fragments, so the shared caption flag can be pushed to them; the page-change callbacks re-apply
 * the same flag while the user swipes. Setting a wallpaper first checks the storage-write
 * permission. It then either streams the asset straight into the wallpaper manager, or copies it
 * into public Pictures storage, finds or inserts its media-store row and hands that content URI to
 * an "attach data" chooser. A receiver registered in onCreate and unregistered in onDestroy shows
 * a success toast when the system reports a wallpaper change while a direct set is pending.
 */
package com.BeltaZa.WallpaperMobileLegend;

import android.Manifest;
import android.app.WallpaperManager;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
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
import android.view.MenuInflater;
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
import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;

public class Gallery136106_Content extends AndromoActivity implements ViewPager.OnPageChangeListener {
    /**
     * Shared by all instances; in the code shown it is used only to decide whether the parent
     * screen is reachable.
     */
    private static ActivityHelper activityHelper = new ActivityHelper();
    PhotoViewPager viewPager;
    PhotoPagerAdapter fragmentAdapter;
    /**
     * Set to 2 before any request and read by the rationale dialog's listener;
     * onRequestPermissionsResult matches the literal 2, so the two must stay equal.
     */
    private int permissionRequestCode;
    int currentPosition = -1;
    /**
     * When true, onCreate opens the pager at the page given by the "index_position" intent extra.
     */
    private boolean useIntentIndex = true;
    /**
     * Read once when the activity is constructed. It gates the wallpaper menu entries and
     * setAsWallpaper, and it is passed to saveImageToGallery as the wallpaper-naming flag.
     */
    private boolean canSetWallpaper = !FeatureFlags.isWallpaperDisabled();
    private boolean canShare = true;
    /**
     * Gives the caption state when no saved state exists; when false, the captions toggle is
     * removed from the options menu.
     */
    private boolean captionsEnabledByDefault = true;
    private final BroadcastReceiver wallpaperChangeReceiver = new WallpaperSetReceiver();
    /**
     * Set true just before a direct WallpaperManager write, so that the resulting
     * WALLPAPER_CHANGED broadcast produces the success toast; cleared on IOException or by the
     * receiver.
     */
    private boolean wallpaperSetPending = false;
    /**
     * Read by getItem when new fragments are built and pushed to existing ones on toggle; saved
     * and restored under the "CaptionState" key.
     */
    private boolean captionsVisible = captionsEnabledByDefault;
    /**
     * Created in onCreate before the adapter, so every fragment built by getItem receives the same
     * loader.
     */
    private BitmapLoader bitmapLoader = null;

    private Uri saveImageToGallery(int index, boolean inputIsWallpaper) {
        Uri savedUri = null;
        String photoAssetPath = getPhotoAssetPath(index);
        if (photoAssetPath != "") {
            Uri assetUri = Uri.parse(photoAssetPath);
            if (assetUri != null) {
                String lastPathSegment = assetUri.getLastPathSegment();
                // The extension keeps its leading dot and is empty when the last segment has no
                // dot, e.g. "cat.png" gives ".png" and "cat" gives "".
                String fileTypeFromPath = lastPathSegment.lastIndexOf(".") < 0 ? "" : lastPathSegment.substring(lastPathSegment.lastIndexOf("."));
                String fileNameFromPath;
                if (inputIsWallpaper) {
                    fileNameFromPath = "wallpaper";
                    if (lastPathSegment != null && !"".equals(lastPathSegment)) {
                        fileTypeFromPath = lastPathSegment.lastIndexOf(".") < 0 ? "" : lastPathSegment.substring(lastPathSegment.lastIndexOf("."));
                        fileNameFromPath = "wallpaper";
                    } else {
                        fileTypeFromPath = ".jpg";
                    }
                } else {
                    if (lastPathSegment == null || "".equals(lastPathSegment)) {
                        fileNameFromPath = "image";
                    } else {
                        fileNameFromPath = lastPathSegment;
                    }
                    if (lastPathSegment == null || "".equals(lastPathSegment)) {
                        fileTypeFromPath = ".jpg";
                    }
                }
                File file;
                // From Froyo on, the public Pictures directory comes from the platform API; older
                // versions build the same "Pictures" path under the external storage root.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO) {
                    file = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), File.separator + "Wallpaper ML Lengkap");
                } else {
                    file = new File(Environment.getExternalStorageDirectory() + File.separator + "Pictures" + File.separator + "Wallpaper ML Lengkap");
                }
                // Creates the folder on first use, so the name probe and the file write below have
                // a parent directory.
                if (!file.exists()) {
                    file.mkdirs();
                }
                String absolutePath = file.getAbsolutePath();
                if (absolutePath != null) {
                    absolutePath = buildUniqueFileUri(absolutePath, fileNameFromPath, fileTypeFromPath);
                }
                if (absolutePath != null) {
                    savedUri = Uri.parse(absolutePath);
                }
                File targetFile = savedUri != null ? new File(savedUri.getPath()) : null;
                if (targetFile != null) {
                    try {
                        // openFd works only for assets stored uncompressed in the package; for a
                        // compressed asset it throws an IOException, which the catch below handles
                        // like any other copy failure.
                        AssetFileDescriptor openFd = getResources().getAssets().openFd(photoAssetPath);
                        copyStream(openFd, targetFile);
                        // Asks the media scanner to index the new file so gallery apps can see it.
                        sendBroadcast(new Intent("android.intent.action.MEDIA_SCANNER_SCAN_FILE", savedUri));
                        return savedUri;
                    } catch (IOException e) {
                        e.printStackTrace();
                        // Deletes the partly written file so a failed copy leaves nothing behind
                        // and the name is free again.
                        targetFile.delete();
                        return null;
                    }
                }
            }
        }
        return savedUri;
    }

    private static String buildUniqueFileUri(String path, String fileNameFromPath, String fileExtensionFromPath) {
        int i = 0;
        File file = new File(path, fileNameFromPath + fileExtensionFromPath);
        // Append an increasing number until the name is free
        while (file.exists()) {
            i++;
            file = new File(path, fileNameFromPath + i + fileExtensionFromPath);
        }
        return "file://" + path + File.separator + file.getName();
    }

    /**
     * If write permission is already granted, sets the current page as wallpaper at once.
     * Otherwise it requests the permission, after an explanation dialog when the system asks for
     * one, and onRequestPermissionsResult continues the flow with request code 2.
     */
    private void requestPermissionAndSetWallpaper() {
        permissionRequestCode = 2;
        if (android.support.v4.content.ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            // The rationale flag is true after an earlier denial; in that case the explanation
            // comes first, and only the OK button goes on to request the permission.
            if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                DialogInterface.OnClickListener buttonListener = new DialogInterface.OnClickListener() {
                    public final void onClick(DialogInterface dialog, int which) {
                        switch (which) {
                            default:
                                return;
                            // Any other button leaves the permission unrequested.
                            case DialogInterface.BUTTON_POSITIVE:
                                ActivityCompat.requestPermissions(Gallery136106_Content.this, new String[]{"android.permission.WRITE_EXTERNAL_STORAGE"}, permissionRequestCode);
                        }
                    }
                };
                new android.support.v7.app.AlertDialog.Builder(this)
                        .setMessage(getString(R.string.file_save_permission_request))
                        .setPositiveButton(android.R.string.ok, buttonListener)
                        .setNegativeButton(android.R.string.cancel, buttonListener)
                        .create()
                        .show();
                // Returns so the permission is not also requested directly while the dialog is
                // showing.
                return;
            }

            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 2);
            return;
        }


        // Uses whichever page is current at this moment; on the asynchronous path, the page
        // current when the permission result arrives is used instead.
        setAsWallpaper(this.viewPager.getCurrentItem());
    }

    /**
     * instantiateItem returns the page's existing fragment or builds one, and re-records its weak
     * reference. Positions outside 0..count-1 are ignored, such as position+1 while dragging the
     * last page.
     */
    private void setFragmentCaptions(int position, boolean visible, boolean animate) {
        if (position >= 0 && position < this.fragmentAdapter.getCount()) {
            PhotoViewerFragment photoViewerFragment = (PhotoViewerFragment) this.fragmentAdapter.instantiateItem(this.viewPager, position);
            if (photoViewerFragment != null) {
                photoViewerFragment.setCaptionsVisible(visible, animate);
            }
        }
    }

    @Override
    public final void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        // During a drag both the page at position and the next one can be on screen, so both get
        // the current caption state without animation.
        setFragmentCaptions(position, this.captionsVisible, false);
        setFragmentCaptions(position + 1, this.captionsVisible, false);
    }

    @Override
    public final void onPageScrollStateChanged(int state) {
    }

    @Override
    public final void onPageSelected(int position) {
        this.viewPager.activePhotoView = null;
        setFragmentCaptions(position, this.captionsVisible, false);
    }

    /**
     * Copies the asset into the file in 8 KB chunks through buffered streams and closes both
     * streams in finally. Errors are logged and rethrown, so saveImageToGallery can delete the
     * partial file.
     */
    private static void copyStream(AssetFileDescriptor assetFileDescriptor, File file) throws IOException {
        InputStream inputStream = null;
        BufferedOutputStream outputStream = null;

        try {
            byte[] buffer = new byte[8192];
            inputStream = new BufferedInputStream(assetFileDescriptor.createInputStream());
            outputStream = new BufferedOutputStream(new FileOutputStream(file));
            while (true) {
                int read = inputStream.read(buffer);
                // read returns -1 at end of stream; writing only "read" bytes keeps a short final
                // chunk from adding stale buffer bytes.
                if (read == -1) {
                    break;
                }
                outputStream.write(buffer, 0, read);
            }
        } catch (IOException e) {
            e.printStackTrace();
            throw e;
        } finally {
            try {
                if (inputStream != null) {
                    inputStream.close();
                }
                if (outputStream != null) {
                    outputStream.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
                throw e;
            }
        }
    }

    /**
     * Builds an ACTION_SEND intent of type image/jpeg whose stream extra is a content URI with the
     * asset path appended, wrapped in a titled chooser. It returns null when sharing is off or the
     * index has no asset.
     */
    private Intent createShareIntent(int index) {
        Intent chooser = null;
        Intent shareIntent = null;
        if (this.canShare) {
            Intent sendIntent = this.canShare ? new Intent("android.intent.action.SEND") : null;
            if (sendIntent != null) {
                sendIntent.setType("image/jpeg");
                String photoAssetPath = getPhotoAssetPath(index);
                if (photoAssetPath != "") {
                    // Assets have no file path other apps could open, so receivers read the image
                    // through this content URI, whose path is the asset path.
                    sendIntent.putExtra("android.intent.extra.STREAM", Uri.parse("content://com.BeltaZa.WallpaperMobileLegend.provider.FileAssetProvider/" + photoAssetPath));
                    shareIntent = sendIntent;
                }
            }
            chooser = shareIntent;
            if (shareIntent != null) {
                chooser = Intent.createChooser(shareIntent, getString(R.string.share_using));
            }
        }

        return chooser;
    }

    /**
     * Maps a page index to the asset path under the gallery folder. Example: entry "a.jpg" at
     * index 0 gives "Gallery136106/gallery_768633_713344_136106/a.jpg"; an out-of-range index or a
     * blank entry gives "".
     */
    private String getPhotoAssetPath(int index) {
        String[] photoFiles = getResources().getStringArray(R.array.Gallery136106_photo_files);
        if (index < 0 || index >= photoFiles.length || "".equals(photoFiles[index])) {
            return "";
        }
        return "Gallery136106/gallery_768633_713344_136106/" + photoFiles[index];
    }

    /**
     * Uses one of two routes. Before Gingerbread, when no chooser is supported, the asset is
     * streamed straight into the wallpaper manager. Otherwise a copy is saved, a media-store
     * content URI is found or created for it, and an ATTACH_DATA chooser is started; if no
     * activity handles that, it opens the wallpaper picker or falls back to a direct write.
     */
    private void setAsWallpaper(int index) {
        Uri uri = null;
        if (this.canSetWallpaper) {
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.GINGERBREAD && !WallpaperSupport.isChooserSupported()) {
                String photoAssetPath = getPhotoAssetPath(index);
                if (photoAssetPath != "") {
                    try {
                        // Set before setStream, because the WALLPAPER_CHANGED broadcast that the
                        // write triggers is what shows the success toast.
                        this.wallpaperSetPending = true;
                        InputStream stream = getResources().getAssets().open(photoAssetPath);
                        try {
                            WallpaperManager.getInstance(this).setStream(stream);
                        } finally {
                            // Closes the asset stream even when setStream throws.
                            stream.close();
                        }
                        getActivityTitleForAnalytics();
                    } catch (IOException e) {
                        this.wallpaperSetPending = false;
                        Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
                    }
                }
            } else if (this.canSetWallpaper) {
                String photoAssetPath = getPhotoAssetPath(index);
                if (photoAssetPath != "") {
                    // canSetWallpaper is true on this branch, so the copy is always named with the
                    // "wallpaper" base.
                    Uri savedUri = saveImageToGallery(index, this.canSetWallpaper);
                    if (savedUri == null) {
                        Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
                        return;
                    }

                    File savedFile = new File(savedUri.getPath());
                    String absolutePath = savedFile.getAbsolutePath();
                    // Looks for an existing media-store row whose _data column equals the copy's
                    // path; the scanner broadcast sent after saving may not have indexed the file
                    // yet.
                    Cursor cursor = getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, new String[]{"_id"}, "_data=? ", new String[]{absolutePath}, null);
                    // With no matching row, a row holding only the path is inserted when the file
                    // exists; if it does not, uri stays null and no chooser is started.
                    if (cursor == null || !cursor.moveToFirst()) {
                        if (savedFile.exists()) {
                            ContentValues contentValues = new ContentValues();
                            contentValues.put("_data", absolutePath);
                            uri = getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, contentValues);
                        }
                    } else {
                        // Appends the found row's _id to the external images collection URI to get
                        // the image's content URI.
                        uri = Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, String.valueOf(cursor.getInt(cursor.getColumnIndex("_id"))));
                    }
                    if (cursor != null) {
                        // Closes the cursor on both branches once the id has been read.
                        cursor.close();
                    }
                    if (uri != null) {
                        Intent intent = new Intent("android.intent.action.ATTACH_DATA");
                        intent.setDataAndType(uri, "image/*");
                        intent.putExtra("mimeType", "image/*");
                        // The chosen app can then open the content URI.
                        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                        // NEW_TASK goes on the chooser wrapper, which is the intent actually
                        // started.
                        intent = Intent.createChooser(intent, getString(R.string.set_as_chooser_title));
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

                        getActivityTitleForAnalytics();
                        try {
                            startActivity(intent);
                        } catch (ActivityNotFoundException exception) {
                            // Reached when no activity handles the chooser; the system picker
                            // comes first, then a direct write of the same asset.
                            if (WallpaperSupport.hasWallpaperPicker()) {
                                WallpaperSupport.openWallpaperPicker(this);
                            } else {
                                try {
                                    String fallbackAssetPath = getPhotoAssetPath(index);
                                    if (fallbackAssetPath != "") {
                                        try {
                                            // Same direct-write steps as the pre-Gingerbread
                                            // route, including the pending flag for the success
                                            // toast.
                                            this.wallpaperSetPending = true;
                                            InputStream stream = getResources().getAssets().open(fallbackAssetPath);
                                            try {
                                                WallpaperManager.getInstance(this).setStream(stream);
                                            } finally {
                                                stream.close();
                                            }
                                            getActivityTitleForAnalytics();
                                        } catch (IOException e) {
                                            this.wallpaperSetPending = false;
                                            Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
                                        }
                                    }
                                } catch (NullPointerException ignored) {
                                }
                            }
                        }
                    }
                }
            }
        }
    }

    @Override
    protected String getActivityTitleForAnalytics() {
        return getString(R.string.Gallery136106_activity_title);
    }

    @Override
    protected String getActivityTypeForAnalytics() {
        return "Photo";
    }

    /**
     * Swaps each unpinned detail style for its pinned counterpart, with or without a background
     * image; any other style is returned unchanged.
     */
    @Override
    protected int getDetailOverridesResId() {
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

    /**
     * Parent activity class names come from a resource array rather than from code.
     */
    @Override
    public String[] getParentClassNamesArray() {
        return getResources().getStringArray(R.array.activity_000_classes);
    }

    @Override
    protected boolean isDetailActivity() {
        return true;
    }

    @Override
    protected boolean isParentReachable() {
        // Delegates to the shared helper with the "material" key.
        return activityHelper.isParentReachable(this, "material");
    }

    @Override
    protected boolean isToolbarEnabled() {
        return true;
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    /**
     * Dispatches on group id to match onCreateContextMenu: group 1 starts the wallpaper flow,
     * group 3 shares, and group 2 is consumed with no action. Any other group goes to super, as
     * does a current item of -1.
     */
    @Override
    public boolean onContextItemSelected(MenuItem menuItem) {
        int currentItem = this.viewPager.getCurrentItem();
        if (currentItem == -1) {
            return super.onContextItemSelected(menuItem);
        }
        switch (menuItem.getGroupId()) {
            case 1:
                if (this.canSetWallpaper) {
                    requestPermissionAndSetWallpaper();
                }
                break;
            case 2:
                break;
            case 3:
                if (this.canShare) {
                    Intent shareIntent = createShareIntent(currentItem);
                    if (shareIntent != null) {
                        startActivity(shareIntent);
                        // Starts the share chooser; a null intent skips the launch but still
                        // consumes the item.
                        break;
                    }
                }
                break;
            default:
                return super.onContextItemSelected(menuItem);
        }
        // Returning true marks the context item as handled.
        return true;
    }

    /**
     * The order matters: the caption state and the bitmap loader must exist before the adapter is
     * attached, because getItem reads both; the receiver is registered here and unregistered in
     * onDestroy.
     */
    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setToolbarTitle(R.string.Gallery136106_activity_title);
        if (bundle != null) {
            // A bundle without the key gives true.
            this.captionsVisible = bundle.getBoolean("CaptionState", true);
        } else {
            this.captionsVisible = this.captionsEnabledByDefault;
        }
        this.bitmapLoader = BitmapLoader.create(this);
        IntentFilter intentFilter = new IntentFilter("android.intent.action.WALLPAPER_CHANGED");
        registerReceiver(this.wallpaperChangeReceiver, intentFilter);
        this.fragmentAdapter = new PhotoPagerAdapter(getSupportFragmentManager());
        this.viewPager = (PhotoViewPager) findViewById(R.id.pager);
        // The margin is 16 dp, e.g. 32 px at density 2.0.
        this.viewPager.setPageMargin((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 16.0f, getResources().getDisplayMetrics()));
        this.viewPager.setAdapter(this.fragmentAdapter);
        // The activity listens so it can re-apply the caption flag as pages scroll and change.
        this.viewPager.setOnPageChangeListener(this);
        if (this.useIntentIndex) {
            Bundle extras = getIntent().getExtras();
            // Missing extras or a missing key give -1, which leaves the pager on its first page; a
            // valid index jumps there without animation.
            int index = extras != null ? extras.getInt("index_position", -1) : -1;
            if (index != -1) {
                this.viewPager.setCurrentItem(index, false);
            }
        }
        // Loads a banner ad into the contentAdLayout container for the content placement.
        AdBannerLoader.load(this, (LinearLayout) findViewById(R.id.contentAdLayout), AdPlacement.CONTENT);
    }

    /**
     * Adds entries only for enabled features; group ids 1 and 3 are the ones onContextItemSelected
     * dispatches on.
     */
    @Override
    public void onCreateContextMenu(ContextMenu contextMenu, View view, ContextMenu.ContextMenuInfo contextMenuInfo) {
        super.onCreateContextMenu(contextMenu, view, contextMenuInfo);
        contextMenu.setHeaderTitle(R.string.photo_context_menu_title);
        if (this.canSetWallpaper) {
            contextMenu.add(1, 0, 0, R.string.photo_context_menu_wallpaper);
        }
        if (this.canShare) {
            contextMenu.add(3, 0, 0, R.string.photo_context_menu_share);
        }
    }

    /**
     * Inflates the photo menu, removes the captions and wallpaper items when those features are
     * off, and adds a share action when sharing is on.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.photo_viewer_options_menu, menu);
        if (menu != null) {
            if (!this.captionsEnabledByDefault) {
                menu.removeItem(R.id.captions);
            }
            if (!this.canSetWallpaper) {
                menu.removeItem(R.id.set_as_wallpaper);
            }
        }

        MenuItem shareItem;
        if (this.canShare) {
            // Added in code with the R.id.share id, so onOptionsItemSelected routes it like an
            // inflated item.
            shareItem = menu.add(0, R.id.share, 0, R.string.options_menu_share);
            if (shareItem != null) {
                shareItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
                shareItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
                shareItem.setIcon(R.drawable.ic_share_black_24dp);
            }
        }

        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Pairs with the registration in onCreate.
        unregisterReceiver(this.wallpaperChangeReceiver);
    }

    /**
     * The captions item flips the shared flag, animates the change on the current page and applies
     * it without animation to every other live fragment in fragmentRefs; pages built later pick up
     * the flag in getItem.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        switch (menuItem.getItemId()) {
            case R.id.captions:
                int count;
                int i;
                this.captionsVisible = !this.captionsVisible;
                count = this.fragmentAdapter.getCount();
                int currentItem = this.viewPager.getCurrentItem();
                setFragmentCaptions(currentItem, this.captionsVisible, true);
                // Positions with no reference or a cleared one are skipped, so only fragments
                // still in memory are updated.
                for (i = 0; i < count; i++) {
                    WeakReference<Fragment> reference = this.fragmentAdapter.fragmentRefs.get(i);
                    Fragment fragment = reference != null ? reference.get() : null;
                    if (i != currentItem && fragment != null) {
                        ((PhotoViewerFragment) fragment).setCaptionsVisible(this.captionsVisible, false);
                    }
                }

                return true;
            case R.id.set_as_wallpaper:
                requestPermissionAndSetWallpaper();
                return true;
            case R.id.share:
                startActivity(createShareIntent(this.viewPager.getCurrentItem()));
                return true;
        }
        return super.onOptionsItemSelected(menuItem);
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    /**
     * For code 2, the wallpaper is set only when the first grant result is GRANTED; an empty
     * result array, as after an interrupted request, does nothing. Other codes go to super.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case 2: {
                if (grantResults.length > 0 &&
                        grantResults[0] == PackageManager.PERMISSION_GRANTED) {

                    setAsWallpaper(this.viewPager.getCurrentItem());

                }
                return;
            }

            default:
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    @Override
    protected void onRestoreInstanceState(Bundle bundle) {
        if (bundle != null) {
            // Restores the same key as onCreate, with true when it is absent.
            this.captionsVisible = bundle.getBoolean("CaptionState", true);
        }
        super.onRestoreInstanceState(bundle);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    public void onSaveInstanceState(Bundle bundle) {
        super.onSaveInstanceState(bundle);
        if (bundle != null) {
            // Saved under the key that onCreate and onRestoreInstanceState read back.
            bundle.putBoolean("CaptionState", this.captionsVisible);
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
    protected void setContentView() {
        setContentView(R.layout.photo_main);
    }

    /**
     * Handles WALLPAPER_CHANGED. It toasts only while a direct write is pending and then clears
     * the flag, so later changes made elsewhere, or through the chooser route (which never sets
     * the flag), show nothing.
     */
    private final class WallpaperSetReceiver extends BroadcastReceiver {
        private WallpaperSetReceiver() {
        }

        @Override
        public final void onReceive(Context context, Intent intent) {
            if (Gallery136106_Content.this.wallpaperSetPending) {
                Toast.makeText(context, R.string.wallpaper_set_successfully, Toast.LENGTH_LONG).show();
                Gallery136106_Content.this.wallpaperSetPending = false;
            }
        }
    }

    /**
     * A state pager adapter, so off-screen fragments can be destroyed and rebuilt; fragmentRefs
     * maps each position to a weak reference to its live fragment.
     */
    public final class PhotoPagerAdapter extends FragmentStatePagerAdapter {
        /**
         * Weak references keep the map from holding destroyed fragments in memory; entries are
         * cleared rather than removed.
         */
        Map<Integer, WeakReference<Fragment>> fragmentRefs = new HashMap<>();

        public PhotoPagerAdapter(FragmentManager fragmentManager) {
            super(fragmentManager);
        }

        @Override
        public final void destroyItem(ViewGroup container, int position, Object object) {
            super.destroyItem(container, position, object);
            // Clears the reference so the caption toggle skips a page whose fragment was
            // destroyed.
            WeakReference<Fragment> reference = this.fragmentRefs.get(position);
            if (reference != null) {
                reference.clear();
            }
        }

        @Override
        public final int getCount() {
            // Reads the count from the file array each time, so pages match the number of photo
            // entries.
            return Gallery136106_Content.this.getResources().getStringArray(R.array.Gallery136106_photo_files).length;
        }

        /**
         * Builds the page's fragment from the file, title and caption at the same index, so the
         * title and caption arrays need at least as many entries as the file array. The current
         * caption flag and the shared bitmap loader are passed in.
         */
        @Override
        public final Fragment getItem(int position) {
            Fragment fragment = null;
            Resources resources = Gallery136106_Content.this.getResources();
            if (resources != null) {
                String[] files = resources.getStringArray(R.array.Gallery136106_photo_files);
                String[] titles = resources.getStringArray(R.array.Gallery136106_photo_titles);
                String[] captions = resources.getStringArray(R.array.Gallery136106_photo_captions);
                if (files != null && titles != null && captions != null) {
                    fragment = PhotoViewerFragment.newInstance("Gallery136106/gallery_768633_713344_136106/" + files[position], titles[position], captions[position], Gallery136106_Content.this.captionsVisible, Gallery136106_Content.this.bitmapLoader);
                }
            }
            return fragment;
        }

        @Override
        public final Object instantiateItem(ViewGroup container, int position) {
            // super returns the fragment already attached or restored for the position, or calls
            // getItem to build one.
            Object item = super.instantiateItem(container, position);
            if (item != null) {
                PhotoViewerFragment photoViewerFragment = (PhotoViewerFragment) item;
                WeakReference<Fragment> reference = this.fragmentRefs.get(position);
                if (reference != null) {
                    // Clears any older reference for this position before recording the current
                    // fragment.
                    reference.clear();
                }
                this.fragmentRefs.put(position, new WeakReference<Fragment>(photoViewerFragment));
            }
            return item;
        }
    }
}
