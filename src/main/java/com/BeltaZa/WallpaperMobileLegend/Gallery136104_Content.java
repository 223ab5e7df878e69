/*
 * Shows a swipeable full-screen gallery of photos that ship as app assets. The file names, titles
 * and captions come from three parallel string-array resources indexed by pager position.
 * PhotoPagerAdapter builds a PhotoViewerFragment for each page and keeps a position-keyed map of
 * weak references to them, so that scroll, select and menu events can push the caption visibility
 * to live pages. Setting a wallpaper goes through ensureStoragePermission, which either calls
 * setAsWallpaper at once or leaves it to onRequestPermissionsResult under request code 2. A
 * registered WallpaperChangeReceiver shows a success toast only while wallpaperSetPending is set,
 * and sharing sends a content URI built from the asset path.
 */
package com.BeltaZa.WallpaperMobileLegend;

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
import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;

public class Gallery136104_Content extends AndromoActivity implements ViewPager.OnPageChangeListener {
    /**
     * Static, so every instance of this activity shares one helper; isParentReachable is its only
     * use here.
     */
    private static AndromoActivity.ActivityHelper parentNavigator = new AndromoActivity.ActivityHelper();
    int lastPosition = -1;
    /**
     * When true, onCreate jumps the pager to the "index_position" intent extra if one is present.
     */
    private boolean restoreIndex = true;
    /**
     * Read once when the activity is constructed; it gates the options menu item, the context menu
     * item and both branches of setAsWallpaper.
     */
    private boolean canSetWallpaper = !FeatureFlags.isWallpaperDisabled();
    private boolean canShare = true;
    private boolean captionsEnabled = true;
    private final BroadcastReceiver wallpaperChangedReceiver = new WallpaperChangeReceiver();
    /**
     * Set to true just before the asset is streamed directly to WallpaperManager and cleared on
     * IOException or when the change broadcast arrives, so the success toast only follows a direct
     * set made by this activity.
     */
    private boolean wallpaperSetPending = false;
    /**
     * Starts from captionsEnabled and is then overwritten from saved state; every new page
     * fragment receives this value in getItem.
     */
    private boolean captionsVisible = captionsEnabled;
    private BitmapLoader photoLoader = null;
    PhotoPagerAdapter pagerAdapter;
    PhotoViewPager pager;
    /**
     * Set to 2 in ensureStoragePermission and used by the rationale dialog's request, which
     * matches case 2 in onRequestPermissionsResult.
     */
    private int permissionRequestCode;

    public Gallery136104_Content() {
    }

    /**
     * The loader is created before the adapter is attached at setAdapter, because getItem hands
     * photoLoader to every fragment it builds.
     */
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setToolbarTitle(R.string.Gallery136104_activity_title);
        if(savedInstanceState != null) {
            // Falls back to visible captions when the bundle lacks the key.
            this.captionsVisible = savedInstanceState.getBoolean("CaptionState", true);
        } else {
            this.captionsVisible = this.captionsEnabled;
        }

        this.photoLoader = BitmapLoader.create(this);
        IntentFilter filter = new IntentFilter("android.intent.action.WALLPAPER_CHANGED");
        // Registered here and unregistered in onDestroy; the two calls must stay paired or the
        // unregister throws for an unknown receiver.
        this.registerReceiver(this.wallpaperChangedReceiver, filter);
        this.pagerAdapter = new Gallery136104_Content.PhotoPagerAdapter(this.getSupportFragmentManager());

        this.pager = (PhotoViewPager)this.findViewById(R.id.pager);
        int pageMarginDp = 16;
        // 16 dp gives 32 px on a display with density 2.0.
        int pageMargin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, pageMarginDp, this.getResources().getDisplayMetrics());
        this.pager.setPageMargin(pageMargin);
        this.pager.setAdapter(this.pagerAdapter);
        this.pager.setOnPageChangeListener(this);
        // -1 marks a missing extra, and the jump uses false so the pager opens directly on the
        // chosen page with no scroll animation.
        if(this.restoreIndex) {
            Bundle extras = this.getIntent().getExtras();
            int index = -1;
            if(extras != null) {
                index = extras.getInt("index_position", -1);
            }

            if(index != -1) {
                this.pager.setCurrentItem(index, false);
            }
        }

        // Loads a banner ad into the contentAdLayout container for the CONTENT placement.
        AdBannerLoader.load(this, (LinearLayout)this.findViewById(R.id.contentAdLayout), AdPlacement.CONTENT);
    }

    protected void onStart() {
        super.onStart();
    }

    protected void onStop() {
        super.onStop();
    }

    protected void onResume() {
        super.onResume();
    }

    protected void onPause() {
        super.onPause();
    }

    protected void onRestoreInstanceState(Bundle state) {
        if(state != null) {
            // Reads the same "CaptionState" key that onSaveInstanceState writes, defaulting to
            // visible.
            this.captionsVisible = state.getBoolean("CaptionState", true);
        }

        super.onRestoreInstanceState(state);
    }

    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if(outState != null) {
            outState.putBoolean("CaptionState", this.captionsVisible);
        }

    }

    public void onDestroy() {
        super.onDestroy();
        // Matches the registerReceiver call in onCreate.
        this.unregisterReceiver(this.wallpaperChangedReceiver);
    }

    /**
     * While dragging, the current page and the one to its right are both on screen, so both get
     * the caption state without animation; updateFragmentCaptions ignores position + 1 when it is
     * past the last page.
     */
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        this.updateFragmentCaptions(position, this.captionsVisible, false);
        this.updateFragmentCaptions(position + 1, this.captionsVisible, false);
    }

    public void onPageScrollStateChanged(int state) {
    }

    public void onPageSelected(int position) {
        // Resets the pager's activePhotoView whenever a new page becomes selected.
        this.pager.activePhotoView = null;
        this.updateFragmentCaptions(position, this.captionsVisible, false);
    }

    /**
     * The inflated menu loses the captions and wallpaper items when their flags are off, and the
     * share item is added at runtime with R.id.share so that onOptionsItemSelected can route it.
     */
    public boolean onCreateOptionsMenu(Menu menu) {
        this.getMenuInflater().inflate(R.menu.photo_viewer_options_menu, menu);
        if(menu != null) {
            if(!this.captionsEnabled) {
                menu.removeItem(R.id.captions);
            }

            if(!this.canSetWallpaper) {
                menu.removeItem(R.id.set_as_wallpaper);
            }
        }

        if(this.canShare) {
            MenuItem shareMenuItem = menu.add(0, R.id.share, 0, R.string.options_menu_share);
            if(shareMenuItem != null) {
                shareMenuItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
                if(shareMenuItem != null) {
                    shareMenuItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
                    shareMenuItem.setIcon(R.drawable.ic_share_black_24dp);
                }
            }
        }

        return super.onCreateOptionsMenu(menu);
    }

    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled = true;
        switch(item.getItemId()) {
            case R.id.captions:
                // Toggles the captions: the current page animates, and the other live pages switch
                // instantly through the weak references. Pages whose references were cleared or
                // never made are skipped; they pick up captionsVisible when getItem builds them.
                this.captionsVisible = !this.captionsVisible;
                int currentPos = this.pager.getCurrentItem();
                this.updateFragmentCaptions(currentPos, this.captionsVisible, true);

                for(int position = 0; position < this.pagerAdapter.getCount(); ++position) {
                    WeakReference<Fragment> weakReference = this.pagerAdapter.fragments.get(position);
                    PhotoViewerFragment fragment = weakReference != null?(PhotoViewerFragment)weakReference.get():null;
                    if(position != currentPos && fragment != null) {
                        fragment.setCaptionsVisible(this.captionsVisible, false);
                    }
                }
                break;
            case R.id.set_as_wallpaper:
                // Setting the wallpaper always goes through the permission check first.
                this.ensureStoragePermission();
                break;
            case R.id.share:
                this.startActivity(this.createShareIntent(this.pager.getCurrentItem()));
                break;
            default:
                handled = super.onOptionsItemSelected(item);
        }

        return handled;
    }

    public void onBackPressed() {
        super.onBackPressed();
    }

    /**
     * The two context items differ only by group id (1 for wallpaper, 3 for share) with item id 0,
     * so onContextItemSelected switches on getGroupId rather than on the item id.
     */
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);
        menu.setHeaderTitle(R.string.photo_context_menu_title);
        if(this.canSetWallpaper) {
            menu.add(1, 0, 0, R.string.photo_context_menu_wallpaper);
        }

        if(this.canShare) {
            menu.add(3, 0, 0, R.string.photo_context_menu_share);
        }
    }

    public boolean onContextItemSelected(MenuItem item) {
        boolean handled = true;
        int currentPos = this.pager.getCurrentItem();
        // Group 2 and unknown groups fall through without action or to the superclass.
        if(currentPos != -1) {
            switch(item.getGroupId()) {
                case 1:
                    if(this.canSetWallpaper) {
                        this.ensureStoragePermission();
                    }
                    break;
                case 2:
                    break;
                case 3:
                    if(this.canShare) {
                        Intent shareIntent = this.createShareIntent(currentPos);
                        if(shareIntent != null) {
                            this.startActivity(shareIntent);
                        }
                    }
                    break;
                default:
                    handled = super.onContextItemSelected(item);
            }
        } else {
            handled = super.onContextItemSelected(item);
        }

        return handled;
    }

    public void onRequestPermissionsResult(int permissionsRequestCode, String[] permissions, int[] grantResults) {
        // Code 2 is the one used by both request paths in ensureStoragePermission.
        switch(permissionsRequestCode) {
            case 2:
                // An empty result array means the request was interrupted, so only an explicit
                // grant goes on to set the wallpaper.
                if(grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    // Uses the page that is current when the result arrives, not the page that was
                    // current when the request was made.
                    this.setAsWallpaper(this.pager.getCurrentItem());
                }
                break;
            default:
                super.onRequestPermissionsResult(permissionsRequestCode, permissions, grantResults);
        }

    }

    public String[] getParentClassNamesArray() {
        // Class names of possible parent activities, passed to the base activity for up
        // navigation.
        return this.getResources().getStringArray(R.array.activity_000_classes);
    }

    protected boolean isParentReachable() {
        // The "material" argument is forwarded unchanged to the shared helper.
        return parentNavigator.isParentReachable(this, "material");
    }

    protected String getActivityTypeForAnalytics() {
        return "Photo";
    }

    protected String getActivityTitleForAnalytics() {
        return this.getString(R.string.Gallery136104_activity_title);
    }

    protected boolean getHandleCustomWindowColor() {
        return false;
    }

    protected boolean isDetailActivity() {
        return true;
    }

    protected boolean isToolbarEnabled() {
        return true;
    }

    protected void setContentView() {
        this.setContentView(R.layout.photo_main);
    }

    protected int getDetailOverridesResId() {
        // Maps each unpinned detail style to its pinned counterpart, with or without a background
        // image; any other style id is returned unchanged.
        int resId = super.getDetailOverridesResId();
        if(resId == R.style.DetailOverrides_UnpinnedWithBackgroundImage) {
            resId = R.style.DetailOverrides_PinnedWithBackgroundImage;
        } else if(resId == R.style.DetailOverrides_UnpinnedNoImage) {
            resId = R.style.DetailOverrides_PinnedNoImage;
        }

        return resId;
    }

    /**
     * Returns "" for an out-of-range index or a blank array entry; otherwise the asset-relative
     * path, e.g. entry "a.jpg" gives "Gallery136104/gallery_768633_713344_136104/a.jpg". Every
     * caller tests for that empty result.
     */
    private String getPhotoPath(int photoIndex) {
        String photoPath = "";
        String[] photoFileArray = this.getResources().getStringArray(R.array.Gallery136104_photo_files);
        if(photoIndex >= 0 && photoIndex < photoFileArray.length && !"".equals(photoFileArray[photoIndex])) {
            photoPath = "Gallery136104/gallery_768633_713344_136104/" + photoFileArray[photoIndex];
        }

        return photoPath;
    }

    /**
     * Has two branches. The direct branch runs only below Gingerbread on devices without chooser
     * support and streams the asset into WallpaperManager. The other copies the asset to public
     * storage, finds or creates its MediaStore entry and offers an attach-data chooser.
     */
    private void setAsWallpaper(int photoIndex) {
        if(this.canSetWallpaper) {
            // Old devices without chooser support set the wallpaper directly
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.GINGERBREAD && !WallpaperSupport.isChooserSupported())
            {
                //如果壁纸设置成功则会触发WallpaperChangeReceiver类的onReceive方法
                String photoPath = this.getPhotoPath(photoIndex);
                if(photoPath != "") {
                    try {
                        wallpaperSetPending = true;
                        // The finally closes the asset stream even when setStream throws, and the
                        // outer catch turns either failure into the failure toast.
                        InputStream photoInputStream = this.getResources().getAssets().open(photoPath);
                        try {
                            WallpaperManager.getInstance(this).setStream(photoInputStream);
                        } finally {
                            photoInputStream.close();
                        }

                    getActivityTitleForAnalytics();
                    } catch (IOException e) {
                        // Cleared on failure so that a later, unrelated wallpaper change does not
                        // produce a success toast.
                        wallpaperSetPending = false;
                        Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
                    }
                }
            }else if(canSetWallpaper){
                String photoPath = this.getPhotoPath(photoIndex);
                if(photoPath != "") {
                    Uri intentData = null;
                    // The MediaStore lookup below matches on a file path, so the asset is first
                    // copied to a real file; a null result means no path or a failed copy.
                    Uri photoUri = this.copyToPublicPictures(photoIndex, canSetWallpaper);
                    if(photoUri == null) {
                        Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
                        return;
                    }
                    File photoFile = new File(photoUri.getPath());
                    String photoFileName = photoFile.getAbsolutePath();
                    ContentResolver cr = this.getContentResolver();
                    String[] selectClause = { MediaStore.Images.Media._ID };
                    String whereClause = MediaStore.Images.Media.DATA + "=? ";
                    String[] selectionArgs = { photoFileName };
                    // Looks for an existing image row whose DATA column equals the copied file's
                    // absolute path.
                    Cursor imCursor = cr.query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                            /* projection */
                            selectClause,
                            /* where */
                            whereClause,
                            /* criteria values */
                            selectionArgs,
                            null /* sort order*/
                    );
                    // Reuse the existing media store entry, or register the copied file
                    if (imCursor != null && imCursor.moveToFirst()) {
                        // Builds the content URI of the existing row, e.g. row id 42 gives the
                        // images content URI with "/42" appended.
                        int rowId = imCursor.getInt(imCursor.getColumnIndex(MediaStore.Images.Media._ID));
                        intentData = Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                                String.valueOf(rowId));
                    } else if (photoFile.exists()) {
                        ContentValues values = new ContentValues();
                        values.put(MediaStore.Images.Media.DATA, photoFileName);
                        // A new row is inserted only when the copy really exists on disk; if
                        // neither branch yields a URI, no chooser is shown.
                        intentData = cr.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
                    }
                    if (imCursor != null) {
                        // Closed after both branches, because the cursor is opened before either
                        // runs.
                        imCursor.close();
                    }
                    if(intentData != null) {
                        // ACTION_ATTACH_DATA with an image type lets the chosen app use the
                        // picture, e.g. as a wallpaper; the grant flags give it access to the
                        // content URI.
                        Intent intent = new Intent(Intent.ACTION_ATTACH_DATA);
                        intent.setDataAndType(intentData, "image/*");
                        intent.putExtra("mimeType", "image/*");
                        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                        Intent chooser = Intent.createChooser(intent, this.getString(R.string.set_as_chooser_title));
                        // NEW_TASK starts the chooser in its own task.
                        chooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        getActivityTitleForAnalytics();
                        try {
                            this.startActivity(chooser);
                        } catch (ActivityNotFoundException e) {
                            // When no app handles the chooser, the system wallpaper picker is
                            // tried first, and only then does the code stream the asset directly
                            // as in the old-device branch.
                            if(WallpaperSupport.hasWallpaperPicker()) {
                                WallpaperSupport.openWallpaperPicker(this);
                            }else{
                                try {
                            // Fall back to setting the wallpaper directly
                            if(photoPath != "") {
                                try {
                                    wallpaperSetPending = true;
                                    InputStream photoInputStream = this.getResources().getAssets().open(photoPath);
                                    try {
                                        WallpaperManager.getInstance(this).setStream(photoInputStream);
                                    } finally {
                                        photoInputStream.close();
                                    }

                                    getActivityTitleForAnalytics();
                                } catch (IOException ie) {
                                    wallpaperSetPending = false;
                                    Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
                                }
                            }
                                } catch (NullPointerException e2) {
                                    // ignored
                                }
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * If the write permission is already granted, the wallpaper is set at once. Otherwise either a
     * rationale dialog whose OK button makes the request or a direct request is shown; both use
     * code 2, and the answer comes back in onRequestPermissionsResult. Cancelling the dialog does
     * nothing.
     */
    private void ensureStoragePermission() {
        permissionRequestCode = 2;

        if (ContextCompat.checkSelfPermission(this, android.Manifest.permission.WRITE_EXTERNAL_STORAGE)
                != PackageManager.PERMISSION_GRANTED) {
            if (ActivityCompat.shouldShowRequestPermissionRationale(this, android.Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                String message = this.getString(R.string.file_save_permission_request);
                DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
                    public final void onClick(DialogInterface dialog, int which) {
                        switch (which) {
                            case DialogInterface.BUTTON_POSITIVE:
                                ActivityCompat.requestPermissions(Gallery136104_Content.this, new String[]{android.Manifest.permission.WRITE_EXTERNAL_STORAGE}, permissionRequestCode);
                                break;
                            case DialogInterface.BUTTON_NEGATIVE:
                                break;
                        }
                    }
                };

                new android.support.v7.app.AlertDialog.Builder(this)
                        .setMessage(message)
                        .setPositiveButton(android.R.string.ok, listener)
                        .setNegativeButton(android.R.string.cancel, listener)
                        .create()
                        .show();

            } else {
                ActivityCompat.requestPermissions(this, new String[]{android.Manifest.permission.WRITE_EXTERNAL_STORAGE}, 2);
            }
        } else {
            setAsWallpaper(this.pager.getCurrentItem());
        }
    }

    /**
     * Returns null when sharing is off or the index has no photo path. Otherwise it returns a
     * chooser that wraps an image/jpeg ACTION_SEND, whose stream is the provider authority
     * followed by the asset path, e.g.
     * ".../FileAssetProvider/Gallery136104/gallery_768633_713344_136104/a.jpg".
     */
    private Intent createShareIntent(int photoIndex) {
        Intent shareIntent = null;
        if(canShare) {
            if(canShare) {
                shareIntent = new Intent(Intent.ACTION_SEND);
                shareIntent.setType("image/jpeg");
                String photoPath = this.getPhotoPath(photoIndex);
                if(photoPath != ""){
                    shareIntent.putExtra(Intent.EXTRA_STREAM,
                            Uri.parse("content://com.BeltaZa.WallpaperMobileLegend.provider.FileAssetProvider/" + photoPath));
                }else{
                    shareIntent = null;
                }
            }else{
                shareIntent = null;
            }

            if(shareIntent != null) {
                shareIntent = Intent.createChooser(shareIntent, this.getString(R.string.share_using));
            }
        }
        return shareIntent;
    }

    /**
     * Copies the asset into the public pictures folder and returns its file URI, or null when the
     * index has no photo path or the copy fails.
     */
    private Uri copyToPublicPictures(int photoIndex, boolean isWallpaper){
        Uri toUri = null;
        File toFile = null;
        String photoPath = getPhotoPath(photoIndex);
        if(photoPath != "") {
            Uri fromUri = Uri.parse(photoPath);
            if(fromUri != null) {
                String fileName = fromUri.getLastPathSegment();
                // The extension keeps its leading dot, e.g. "hero.png" gives ".png"; a name with
                // no dot gives "".
                String fileExtension = fileName.lastIndexOf(".") < 0 ? "" : fileName.substring(fileName.lastIndexOf("."));
                // For wallpapers the base name is replaced but the extension is kept, so
                // "hero.png" becomes "wallpaper" plus ".png"; a missing name falls back to
                // "wallpaper.jpg" or, for non-wallpapers, "image.jpg".
                if(isWallpaper){
                    if(fileName == null || "".equals(fileName)) {
                        fileName = "wallpaper";
                        fileExtension = ".jpg";
                    }else{
                        fileExtension = fileName.lastIndexOf(".") < 0 ? "" : fileName.substring(fileName.lastIndexOf("."));
                        fileName = "wallpaper";
                    }
                }else {
                    if (fileName == null || "".equals(fileName)) {
                        fileName = "image";
                        fileExtension = ".jpg";
                    }
                }
                File pathFolder;
                // API 8 and later use the public pictures directory; older versions build the same
                // location from the storage root.
                if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO) {
                    //API 8
                    pathFolder = new File(Environment.getExternalStoragePublicDirectory (Environment.DIRECTORY_PICTURES), File.separator + "Wallpaper ML Lengkap");
                } else{
                    pathFolder = new File(Environment.getExternalStorageDirectory() + File.separator + Environment.DIRECTORY_PICTURES + File.separator + "Wallpaper ML Lengkap");
                }

                //If the folder does not exist, create it
                if (!pathFolder.exists()) {
                    pathFolder.mkdirs();
                }

                String toFolderPath = pathFolder.getAbsolutePath();
                if(toFolderPath != null){
                    String toFileName = uniqueFileUri(toFolderPath, fileName, fileExtension);
                    if(toFileName != null){
                        toUri = Uri.parse(toFileName);
                        if(toUri != null) {
                            toFile = new File(toUri.getPath());
                        }
                    }
                }
                if(toFile != null) {
                    try {
                        // openFd gives a descriptor over the asset's bytes, which copyAsset reads
                        // from.
                        AssetFileDescriptor photoAsset = getResources().getAssets().
                                openFd(photoPath);
                        //Write the photo in the file
                        copyAsset(photoAsset, toFile);
                        //Make the photo visible by the device
                        sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, toUri));
                    } catch (IOException e) {
                        e.printStackTrace();
                        // A failed copy removes any partial file and returns null, so
                        // setAsWallpaper shows the failure toast.
                        toFile.delete();
                        toUri = null;
                    }
                }
            }
        }
        return toUri;
    }

    private static String uniqueFileUri(String path, String fileName, String fileExtension){
        String candidateName = fileName + fileExtension;
        File newImage = new File(path, candidateName);
        int inc = 0;
        while(newImage.exists()){
            inc++;
            candidateName = fileName + inc + fileExtension;
            // Define the file
            newImage = new File(path, candidateName);
        }
        return "file://" + path + File.separator + candidateName;
    }

    /**
     * Copies in chunks of 8192 bytes through buffered streams, closes both streams in the finally,
     * and logs then rethrows any IOException so the caller can clean up.
     */
    private static void copyAsset(AssetFileDescriptor photoAsset, File toFile) throws IOException {
        BufferedInputStream inputStream = null;
        BufferedOutputStream outputStream = null;
        try {
            byte[] buffer = new byte[8192];
            inputStream = new BufferedInputStream(photoAsset.createInputStream());
            outputStream = new BufferedOutputStream(new FileOutputStream(toFile));
            int len = 0;
            // read returns -1 at end of stream, and only len bytes are written, so the last
            // partial chunk is not padded.
            while((len = inputStream.read(buffer)) != -1) {
                outputStream.write(buffer, 0, len);
            }
        } catch (IOException e) {
            e.printStackTrace();
            throw e;
        } finally {
            try {
                if(inputStream != null) {
                    inputStream.close();
                }

                if(outputStream != null) {
                    outputStream.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
                throw e;
            }
        }
    }

    /**
     * Positions outside the adapter's range are ignored. instantiateItem returns the existing
     * fragment or builds one, and it also refreshes the adapter's weak-reference map.
     */
    private void updateFragmentCaptions(int photoIndex, boolean captionsVisible, boolean animate) {
        if(photoIndex >= 0 && photoIndex < this.pagerAdapter.getCount()) {
            PhotoViewerFragment fragment = (PhotoViewerFragment)this.pagerAdapter.instantiateItem(this.pager, photoIndex);
            if(fragment != null) {
                fragment.setCaptionsVisible(captionsVisible, animate);
            }
        }

    }

    /**
     * The page count is the length of the photo file array. The fragments map ties each position
     * to a weak reference that is set in instantiateItem, cleared in destroyItem and read by the
     * captions toggle.
     */
    public final class PhotoPagerAdapter extends FragmentStatePagerAdapter {
        Map<Integer, WeakReference<Fragment>> fragments = new HashMap<>();

        public PhotoPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        public int getCount() {
            return Gallery136104_Content.this.getResources().getStringArray(R.array.Gallery136104_photo_files).length;
        }

        /**
         * Indexes all three arrays by the same position, so the title and caption arrays must be
         * at least as long as the file array. Each new fragment gets the current caption state and
         * the shared loader.
         */
        public Fragment getItem(int position) {
            Resources res = Gallery136104_Content.this.getResources();
            PhotoViewerFragment newFrag = null;
            if(res != null) {
                String[] photoFileArray = res.getStringArray(R.array.Gallery136104_photo_files);
                String[] photoTitleArray = res.getStringArray(R.array.Gallery136104_photo_titles);
                String[] photoCaptionArray = res.getStringArray(R.array.Gallery136104_photo_captions);
                if(photoFileArray != null && photoTitleArray != null && photoCaptionArray != null) {
                    newFrag = PhotoViewerFragment.newInstance("Gallery136104/gallery_768633_713344_136104/" + photoFileArray[position], photoTitleArray[position], photoCaptionArray[position], Gallery136104_Content.this.captionsVisible, Gallery136104_Content.this.photoLoader);
                }
            }

            return newFrag;
        }

        public Object instantiateItem(ViewGroup container, int position) {
            Object item = super.instantiateItem(container, position);
            if(item != null) {
                PhotoViewerFragment fragment = (PhotoViewerFragment)item;
                // The previous reference for this position is cleared before being replaced, so a
                // stale fragment is no longer reachable through the map.
                WeakReference<Fragment> oldRef = this.fragments.get(position);
                if(oldRef != null) {
                    oldRef.clear();
                }

                this.fragments.put(position, new WeakReference<Fragment>(fragment));
            }

            return item;
        }

        public void destroyItem(ViewGroup container, int position, Object object) {
            super.destroyItem(container, position, object);
            // Only the reference is cleared and the map key stays; the captions loop then sees a
            // null fragment and skips that position.
            WeakReference<Fragment> fragmentWeakRef = this.fragments.get(position);
            if(fragmentWeakRef != null) {
                fragmentWeakRef.clear();
            }

        }
    }

    /**
     * As an inner class, it reads and clears the activity's wallpaperSetPending flag, so each
     * direct set shows at most one success toast.
     */
    private final class WallpaperChangeReceiver extends BroadcastReceiver {
        private WallpaperChangeReceiver() {
        }

        public final void onReceive(Context context, Intent intent) {
            if(Gallery136104_Content.this.wallpaperSetPending) {
                Toast.makeText(context, R.string.wallpaper_set_successfully, Toast.LENGTH_LONG).show();
                Gallery136104_Content.this.wallpaperSetPending = false;
            }

        }
    }
}
