/*
 * Shows the bundled gallery photos as a scrolling grid of square thumbnails. A tap opens a detail
 * screen, and a long press opens a context menu for setting the photo as wallpaper or sharing it.
 * Each menu item carries the adapter position as its id. onContextItemSelected checks the storage
 * permission and stores that position in pendingItemId, so onRequestPermissionsResult can resume
 * with setWallpaper after the user answers. setWallpaper either streams the asset straight into
 * WallpaperManager, or copies it to public storage, registers it with MediaStore and hands it to a
 * chooser. The receiver registered in onCreate and unregistered in onDestroy clears
 * wallpaperPending and shows a success toast.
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
import android.content.res.AssetManager;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.ContextMenu;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

//
// This is the main activity of the photo gallery section
//
public class Gallery136108 extends AndromoActivity {

    /**
     * Request code passed to requestPermissions and matched again in onRequestPermissionsResult to
     * resume the pending wallpaper action.
     */
    private static final int PERMISSION_REQUEST_WRITE_EXTERNAL_STORAGE = 2;

    /**
     * Static, so a single helper serves every instance of this activity; it is used only for the
     * parent reachability check.
     */
    private final static ActivityHelper activityHelper = new ActivityHelper();

    /**
     * Only created in onCreate when the layout contains the recycler view; otherwise it stays
     * null.
     */
    PhotoAdapter adapter;

    // request code used when the permission dialog asks again
    int permissionRequestCode;

    // the index of the currently selected item in the context menu
    private int pendingItemId;

    /**
     * The value -1 marks that the theme has not been read yet; onCreate replaces it with the id
     * from AppConfig.
     */
    int themeId = -1;

	/**
	 * The analytics switch maps every value, including this -1 start value, to the same label.
	 */
	private int selectedIndex = -1;
	/**
	 * Read once per instance when the activity is constructed. It gates the wallpaper menu entry,
	 * the context menu listener and both branches of setWallpaper.
	 */
	private boolean wallpaperEnabled = !FeatureFlags.isWallpaperDisabled();
    /**
     * Together with wallpaperEnabled, this decides whether thumbnails register a context menu
     * listener at all.
     */
    private boolean shareEnabled = true; // whether photos can be shared from the context menu
	
	// Wallpaper changed receiver
	private boolean wallpaperPending = false;
	/**
	 * An inner class, so it can read and reset this activity's wallpaperPending flag when the
	 * system reports a wallpaper change.
	 */
	private final BroadcastReceiver wallpaperReceiver = new WallpaperChangedReceiver();

    // edge length of a thumbnail in pixels
    private int thumbnailSize = 0;
    /**
     * Computed in onCreate from the display size, so that the columns fill the screen width.
     */
    private int columnCount = 0; // the number of columns in which to arrange the thumbnails in the mosaic view
    /**
     * A value of 1 selects a GridLayoutManager plus spacing decoration in onCreate; any other
     * value falls back to a vertical list.
     */
    private int layoutMode = 1; // either list or grid
    // layoutMode
    //    0: list
    //    1: mosaic

    protected RecyclerView recyclerView;

    // determine the layout to use (grid or list?)
    protected RecyclerView.LayoutManager layoutManager;


	@Override
	protected String getActivityTitleForAnalytics() {
		
		// Activity title
		return getString(R.string.Gallery136108_activity_title);
	}
	
	@Override
	protected String getActivityTypeForAnalytics() {
		// Case 0 falls through to default, so every selectedIndex yields the same analytics type.
		switch(selectedIndex) {
        	// Photo Index
        	case 0:
        	default:
        		return "Photo Index";
		}
	}

    @Override
    protected boolean getHandleCustomWindowColor() {
        return false;
    }

	@Override
    public String[] getParentClassNamesArray() {
        return getResources().getStringArray(R.array.activity_000_classes);
    }

	@Override
	protected boolean isDetailActivity() {
		return false;
	}
	
	@Override
	protected boolean isParentReachable() {
		// The reachability decision is delegated to the shared helper, passing the style key as it
		// stands.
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
     * Handles the entries built in onCreateContextMenu: group 1 sets a wallpaper and group 3
     * shares. Group 2 is consumed with no action, and any other group goes to the superclass. A
     * handled group returns true even when its feature flag is off and nothing happens.
     */
    @Override
    public boolean onContextItemSelected(MenuItem item) {
        final int itemId = item.getItemId();
		final int groupId = item.getGroupId();

        // Item ids are adapter positions set in onCreateContextMenu, and getAdapterPosition gives
        // NO_POSITION for an unbound holder, so such items are passed to the superclass.
        if (itemId == RecyclerView.NO_POSITION) {
            return super.onContextItemSelected(item);
        }
		
		// The group id, not the item id, picks the action, because the item id is the photo
		// position.
		switch (groupId) {
    		case 1:
                if (wallpaperEnabled) {

                    // Stored before any dialog appears, so the rationale dialog's OK button later
                    // requests with the same code that onRequestPermissionsResult expects.
                    permissionRequestCode = PERMISSION_REQUEST_WRITE_EXTERNAL_STORAGE;

                    // for future reference, put the index of the item to be saved as wallpaper in this instance field
        			pendingItemId = itemId;
        			
                    // When permission is already held, the wallpaper is set at once. Otherwise the
                    // answer arrives later in onRequestPermissionsResult, which reads
                    // pendingItemId; that is why the id was saved first.
                    if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                       != PackageManager.PERMISSION_GRANTED) {

                        // Should we show an explanation?
                        if (ActivityCompat.shouldShowRequestPermissionRationale(this,
                             Manifest.permission.WRITE_EXTERNAL_STORAGE)) {

                            // Show an explanation to the user before asking again
                            String message = getString(R.string.file_save_permission_request);
                            // One listener serves both buttons. Only the positive button issues
                            // the request; cancelling leaves pendingItemId set, but no wallpaper
                            // is applied.
                            DialogInterface.OnClickListener buttonListener = new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    switch (which){
                                        case DialogInterface.BUTTON_POSITIVE:

                                            // yes button
                                            ActivityCompat.requestPermissions(Gallery136108.this,
                                                    new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                                                    permissionRequestCode);

                                            break;

                                        default:

                                            // no button

                                            break;
                                    }
                                }
                            };

                            android.support.v7.app.AlertDialog dialog = new android.support.v7.app.AlertDialog.Builder(this)
                                .setMessage(message)
                                .setPositiveButton(android.R.string.ok, buttonListener)
                                .setNegativeButton(android.R.string.cancel, buttonListener)
                                .create();

                            // The permission request is made only after the user presses OK in
                            // this dialog.
                            dialog.show();
                        }
                        else {

                            // No explanation needed, we can request the permission.
                            ActivityCompat.requestPermissions(this,
                                    new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                                    PERMISSION_REQUEST_WRITE_EXTERNAL_STORAGE);
                        }
                    } else {

                        // Permission is already available
                        setWallpaper(this.pendingItemId);
                    }
                } // end if wallpaperEnabled
                break;
            // onCreateContextMenu never adds items in this group, so nothing reaches here from the
            // thumbnails.
            case 2:
                break;
            case 3:
            	if (shareEnabled) {
                    // getShareIntent returns null for a photo with an empty file name, and then no
                    // activity is started.
                    Intent shareIntent = shareEnabled ? getShareIntent(itemId) : null;

                    if (shareIntent != null) {
            			startActivity(shareIntent);
            		}
                }
                break;
            default:
                return super.onContextItemSelected(item);
    	}

        return true;
    }
    
    // builds a chooser for sharing the photo through the asset content provider
    private Intent getShareIntent(int index) {
        // Builds an ACTION_SEND intent typed as JPEG. Its stream is a content URI made of the
        // provider authority followed by the asset path from getPhotoPath. The result is wrapped
        // in a chooser so the user picks the target app each time. An empty path yields null.
        Intent intent = null;

        String name = getPhotoPath(index);
        if (name != "") {

            intent = new Intent(Intent.ACTION_SEND);
            intent.setType("image/jpeg");

            // The asset path is appended unchanged after the authority, so the provider receives
            // the same relative path that AssetManager.open would take.
            Uri uri = Uri.parse("content://com.BeltaZa.WallpaperMobileLegend.provider.FileAssetProvider/" + name);

            intent.putExtra(Intent.EXTRA_STREAM, uri);
            intent = Intent.createChooser(intent, getString(R.string.share_using));
        }

        return intent;
    }
    
    /**
     * Applies the photo at itemId as wallpaper. Before Gingerbread, without chooser support, the
     * asset is streamed directly. Otherwise the photo is copied to public storage and offered
     * through an ACTION_ATTACH_DATA chooser. If no chooser activity exists, the code falls back to
     * the system wallpaper picker, or to the direct stream.
     */
    private void setWallpaper(int itemId) {
        if (wallpaperEnabled) {
			// Both conditions must hold for the direct path; on newer systems, or where a chooser
			// is supported, the copy-and-chooser branch runs instead.
			if (Build.VERSION.SDK_INT < Build.VERSION_CODES.GINGERBREAD && !WallpaperSupport.isChooserSupported()) {

                // older devices: set the asset directly through the WallpaperManager
                String path = getPhotoPath(itemId);
                if (path != "") {
                    try {
                                    
                        // Set before setStream, because writing the wallpaper triggers the changed
                        // broadcast, and the receiver only toasts while this flag is true. It is
                        // reset if opening or writing fails.
                        wallpaperPending = true;
                        
                        InputStream ims = getResources().getAssets().open(path);
                        
                        try {
                            WallpaperManager.getInstance(this).setStream(ims);
                        } finally {
                            // Closes the asset stream even when setStream throws, before the
                            // IOException reaches the catch below.
                            ims.close();
                        }
						
						getActivityTitleForAnalytics();
                                    
                    } catch (IOException ioe) {
                        
						wallpaperPending = false;
						
						Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
                    }
                }

            } else if (wallpaperEnabled) {
    
                String path = getPhotoPath(itemId);
                if (path != "") {

                    // The chooser needs a real file with a MediaStore entry, not an APK asset, so
                    // the asset is copied first; null means the copy failed.
                    Uri fileUri = prepareWallpaperUri(itemId, wallpaperEnabled);
                    if (fileUri == null) {
                        Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
                        return;
                    }

                    File file = new File(fileUri.getPath());
                    String filePath = file.getAbsolutePath();

                    Uri imageUri = null;

                    // Looks for an existing MediaStore row whose DATA column equals this path. If
                    // found, its id forms the content URI, e.g. id 42 gives EXTERNAL_CONTENT_URI
                    // followed by "/42".
                    Cursor cursor = getContentResolver().query(
                            MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                            new String[] { MediaStore.Images.Media._ID },
                            MediaStore.Images.Media.DATA + "=? ",
                            new String[] { filePath }, null);

                    if (cursor != null && cursor.moveToFirst()) {

                        int id = cursor.getInt(cursor.getColumnIndex(MediaStore.MediaColumns._ID));
                        imageUri = Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, String.valueOf(id));

                    } else if (file.exists()) {

                        // No row yet, for instance because the media scan is still running, so a
                        // row holding just the path is inserted. If the file is also missing,
                        // imageUri stays null and nothing further happens.
                        ContentValues values = new ContentValues();
                        values.put(MediaStore.Images.Media.DATA, filePath);

                        imageUri = getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
                    }
                    // The cursor is closed on every path once the lookup is done.
                    if (cursor != null) {
                        cursor.close();
                    }

                    if (imageUri != null) {
                        // ACTION_ATTACH_DATA lists the apps that can take the image, for example
                        // as wallpaper. The type is also repeated as a mimeType extra.
                        Intent intent = new Intent(Intent.ACTION_ATTACH_DATA);
                        intent.setDataAndType(imageUri, "image/*");
                        intent.putExtra("mimeType", "image/*");

                        // Lets the chosen app open the MediaStore URI without holding storage
                        // permission itself.
                        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);

                        Intent chooser = Intent.createChooser(intent, getString(R.string.set_as_chooser_title));

                        // The chooser is started with FLAG_ACTIVITY_NEW_TASK, so it opens as a new
                        // task.
                        chooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

                        getActivityTitleForAnalytics();

                        // If no activity can handle the chooser, the code falls back below.
                        try {

                            startActivity(chooser);
                        }
                        catch (ActivityNotFoundException ex) {

                            // Prefer the system wallpaper picker; otherwise write the asset
                            // directly, as in the older-device branch.
                            if (WallpaperSupport.hasWallpaperPicker()) {

                                WallpaperSupport.openWallpaperPicker(this);
                            }
                            else {
                                // no chooser available: set the asset directly
                                try {
                                    // Same direct stream as the first branch: wallpaperPending is
                                    // set first so the receiver toasts, and it is reset with a
                                    // failure toast on IOException.
                                    if (path != "") {
                                        try {
								
                                            wallpaperPending = true;
								
                                            InputStream ims = getResources().getAssets().open(path);
								
                                            try {
                                                WallpaperManager.getInstance(this).setStream(ims);
                                            } finally {
                                                ims.close();
                                            }

                                            getActivityTitleForAnalytics();
                                        }
                                        catch(final IOException ioe) {
								
                                            wallpaperPending = false;
												
                                            Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
                                        }
                                    }
                                } catch (final NullPointerException npe) {
                                    // ignored
                                }
                            }
        
                        } // end startActivity catch
                    } // end if imageUri included
                } // end if path not empty
            }
        }
    }


    /**
     * Copies the photo at the given index to the public pictures folder and returns its file URI,
     * or null when the copy fails.
     * @param wallpaperIndex index of the photo
     * @param setWallpaper whether the copy is named as a wallpaper
     */
    private Uri prepareWallpaperUri(int wallpaperIndex, boolean setWallpaper) {
        Uri fileUri = null;

        final String path = getPhotoPath(wallpaperIndex);
        if (path != "") {

            // The asset path is parsed only to take its last segment, e.g. "dir/sub/a.jpg" gives
            // "a.jpg".
            final Uri uri = Uri.parse(path);
            if (uri != null) {

                String fileName = uri.getLastPathSegment();
                // The extension keeps the dot, e.g. "a.jpg" gives ".jpg"; a name without a dot
                // has none.
                String extension = fileName.lastIndexOf(".") < 0 ? "" : fileName.substring(fileName.lastIndexOf("."));
                String baseName = fileName;

                // For wallpapers the base name is always "wallpaper" while the source extension is
                // kept, so "a.png" becomes "wallpaper.png", or the next free numbered name.
                if (setWallpaper) {

                    // fall back on the defaults when the file name is empty
                    if (fileName == null || "".equals(fileName)) {
                        // An empty name falls back to "wallpaper.jpg".
                        baseName = "wallpaper";
                        extension = ".jpg";
                    } else {
                        extension = fileName.lastIndexOf(".") < 0 ? "" : fileName.substring(fileName.lastIndexOf("."));
                        baseName = "wallpaper";
                    }
                } else {

                    // fall back on the defaults when the file name is empty
                    if (fileName == null || "".equals(fileName)) {
                        baseName = "image";
                        extension = ".jpg";
                    }
                }

                File directory;
                // From Froyo on, the public Pictures directory comes from the platform. Before
                // that, the same Pictures path is built by hand under the external storage root,
                // with the same subfolder.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO) {
                    directory = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES),
                    File.separator + "Wallpaper ML Lengkap");
                }
                else {
                    directory = new File(Environment.getExternalStorageDirectory() + File.separator + "Pictures" + File.separator + "Wallpaper ML Lengkap");
                }

                // Created on first use, together with any missing parent folders.
                if (!directory.exists()) {
                    directory.mkdirs();
                }

                // create the file using the assets manager
                // so you end up with a file URI of file://<pathToTheFile>

                String fileUriString = directory.getAbsolutePath();
                if (fileUriString != null) {
                    fileUriString = uniqueFileUri(fileUriString, baseName, extension);
                }

                File outputFile = null;
                if (fileUriString != null) {
                    fileUri = Uri.parse(fileUriString);

                    if (fileUri != null) {
                            outputFile = new File(fileUri.getPath());
                    }
                }

                // outputFile is only null when no URI could be formed, and then nothing is copied
                // and null is returned.
                if (outputFile != null) {
                    try {

                        AssetManager assetManager = getResources().getAssets();

                        // openFd throws for assets compressed in the APK. The resulting
                        // IOException is logged here and no URI is returned.
                        AssetFileDescriptor assetFd = assetManager.openFd(path);

                        // copy the asset file to the targeted output file
                        copyAssetToFile(assetFd, outputFile);

                        // Asks the media scanner to index the new file. The scan runs
                        // asynchronously, which is why setWallpaper may not find the row yet and
                        // then inserts one itself.
                        Intent scanFileIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, fileUri);
                        sendBroadcast(scanFileIntent);

                    } catch (IOException e) {
                        // The partly written file is deleted and null is returned, which
                        // setWallpaper reports with a failure toast.
                        e.printStackTrace();
                        outputFile.delete();
                        fileUri = null;
                    }
                }
            }
        }

        return fileUri;
    }

    /**
     * Maps a position to an asset path by prefixing the gallery folder to the entry in the
     * photo_files array, which is read from resources on every call. An empty entry yields "",
     * which every caller checks. A position outside the array throws
     * ArrayIndexOutOfBoundsException.
     */
    private String getPhotoPath(int index) {
        String path = "";

        Resources r = this.getResources();
        String[] photoFiles = r.getStringArray(R.array.Gallery136108_photo_files);

        if (!"".equals(photoFiles[index])) {
            path = "Gallery136108/gallery_768633_713344_136108/" + photoFiles[index];
        }

        return path;
    }

    /**
     * Finds the first name not yet on disk: base plus extension, then base1, base2 and so on. For
     * example, if wallpaper.jpg and wallpaper1.jpg exist, the result ends in wallpaper2.jpg. Only
     * existence is checked here; the file is created later by the copy.
     */
    private static String uniqueFileUri(String directory, String baseName, String extension) {

        String candidate = baseName + extension;

        File file = new File(directory, candidate);

        int i = 0;
        while (file.exists()) {

            i++;

            candidate = baseName + i + extension;
            file = new File(directory, candidate);
        }

        final String uri = "file://" + directory + File.separator + candidate;
        return uri;
    }

    /**
     * Streams the asset into the file through buffered streams in 8192-byte chunks until read
     * returns -1. Closing the output flushes its buffer. Any IOException is printed and rethrown,
     * so prepareWallpaperUri can delete the partial file.
     */
    private static void copyAssetToFile(AssetFileDescriptor assetFd, File outputFile) throws IOException {
        InputStream in = null;
        OutputStream out = null;

        try {

            in = new BufferedInputStream(assetFd.createInputStream());
            out = new BufferedOutputStream(new FileOutputStream(outputFile));

            byte[] buffer = new byte[8192];
            int length = 0;
            while((length = in.read(buffer)) != -1) {
                out.write(buffer, 0, length);
            }

        } catch (IOException e) {
            e.printStackTrace();
            throw e;
        }
        finally {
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

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Allow the Wallpaper Changed Receiver to receive Intents
		IntentFilter filter = new IntentFilter(Intent.ACTION_WALLPAPER_CHANGED);
        // Registered for the whole life of the activity; onDestroy unregisters the same receiver
        // instance.
        registerReceiver(this.wallpaperReceiver, filter);

        // The theme id is read once per instance and only while it still holds the -1 marker.
        if (themeId == -1) {
            themeId = AppConfig.getThemeId(this);
        }

        setToolbarTitle(R.string.Gallery136108_activity_title);

        // initiate a Recycler View to get the photos
        recyclerView = (RecyclerView) findViewById(R.id.recycler);

        if (recyclerView != null) {

            // Sizes thumbnails so whole columns fill the width. On a 1920x1080 display, min(640,
            // 360) = 360 and 1920 / 360 = 5 columns. Since 5.33 > 5, this becomes 6 columns, and
            // the final size is 1920 / 6 = 320. On 1080x1920, 1080 / 360 is exactly 3, so the size
            // stays 360.
            Display display = ((WindowManager) getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
            this.thumbnailSize = Math.min(display.getWidth() / 3, display.getHeight() / 3);
            this.columnCount = (int) (display.getWidth() / this.thumbnailSize);

            if (this.columnCount < (double) display.getWidth() / this.thumbnailSize) {
                this.columnCount++;
            }

            // Recomputed from the rounded-up column count so that columnCount thumbnails span the
            // display width, up to the integer remainder.
            this.thumbnailSize = (int) display.getWidth() / columnCount;

            // Tells the RecyclerView that item changes do not alter its own size.
            recyclerView.setHasFixedSize(true);

            // The default label sits on case 0, so any layoutMode other than 1 gets the list
            // layout.
            switch (this.layoutMode) {
                default:
                case 0:
                    this.layoutManager = new LinearLayoutManager(this);
                    break;

                case 1:
                    this.layoutManager = new GridLayoutManager(this, this.columnCount);
                    break;
            }

            recyclerView.setLayoutManager(this.layoutManager);

            this.adapter = new PhotoAdapter(this);

            // Spacing is added only between grid cells; the list layout gets none.
            if (this.layoutMode == 1) {
	            recyclerView.addItemDecoration(new GridSpacingDecoration(this, 4.0F));
		    }

            recyclerView.setAdapter(this.adapter);

        }

        // Load ad banners
        LinearLayout contentAdLayout = (LinearLayout) findViewById(R.id.contentAdLayout);

        // Banner loading is delegated to AdBannerLoader with the content ad container from the
        // layout.
        AdBannerLoader.load(this, contentAdLayout);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

    return super.onCreateOptionsMenu(menu);
    }


    /**
     * Unregisters the receiver registered in onCreate; a second unregister of the same receiver
     * would throw.
     */
    @Override
    public void onDestroy() {
    super.onDestroy();

        // Stop listening to Intents
       unregisterReceiver(this.wallpaperReceiver);
	
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    /**
     * Only the storage request code is handled here; other codes go to the superclass. A cancelled
     * request delivers an empty grantResults array. A grant resumes with the position saved in
     * pendingItemId, and a denial does nothing.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {

        switch (requestCode) {
            case PERMISSION_REQUEST_WRITE_EXTERNAL_STORAGE:
            {
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {

                    // permission was granted, continue with the item index that triggered the request
                    setWallpaper(this.pendingItemId);
                }

                break;
            }

            default:
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    /**
     * The layout must provide the recycler and contentAdLayout ids that onCreate looks up; without
     * the recycler, the gallery setup is skipped.
     */
    @Override
    protected void setContentView() {
        setContentView(R.layout.photo_index_main);
    }


        /**
         * Item count and thumbnails come from the photo_index_files array. Wallpaper and share
         * actions read photo_files at the same position, so the two arrays must line up entry for
         * entry.
         */
        public final class PhotoAdapter extends RecyclerView.Adapter
        {
            /**
             * Created in the constructor; for each bound holder it either returns a drawable at
             * once or takes an ImageLoadTask listener.
             */
            private BitmapLoader imageCache = null;

            int photoIndexFilesRes = R.array.Gallery136108_photo_index_files;
            Resources resources = getResources();
            /**
             * A field initializer that runs before the constructor body, using the enclosing
             * activity's resources.
             */
            String[] photoFiles = resources.getStringArray(photoIndexFilesRes);

            private Context context;
            private final LayoutInflater inflater;

            public PhotoAdapter(Context context) {
                this.context = context;
                this.inflater = LayoutInflater.from(context);
                this.imageCache = BitmapLoader.create(context);
            }

            /**
             * Binds one thumbnail cell. A tap opens the detail activity, and a long press builds
             * the context menu. Both use the holder's current adapter position.
             */
            public final class ThumbnailHolder
                extends RecyclerView.ViewHolder
                implements View.OnClickListener, View.OnCreateContextMenuListener {

                ImageView thumbnail = null;

                public ThumbnailHolder(View view) {
                    super(view);

                    view.setOnClickListener(this);
					
					// The context menu listener is attached only when at least one menu action is
					// enabled; otherwise a long press shows nothing.
					if (wallpaperEnabled || shareEnabled) {
						view.setOnCreateContextMenuListener(this);
					}
					

                    // get the ImageView from its parent and use it for displaying the thumbnail
                    this.thumbnail = (ImageView) view.findViewById(R.id.thumbnail);

                    if (this.thumbnail != null) {
						// Forces a square cell of the thumbnailSize computed in onCreate, which
						// has already run when holders are created.
						this.thumbnail.setLayoutParams(new LinearLayout.LayoutParams(thumbnailSize, thumbnailSize));
                    }
                }

                @Override
                public void onClick(View view) {
                    // This position becomes the index_position extra for the detail activity.
                    final int itemId = getAdapterPosition();
					
					try {

				        // The detail activity is looked up by name. If the class is absent, the
				        // tap does nothing. FLAG_ACTIVITY_CLEAR_TOP is added before the launch.
				        Class<?> contentClass = Class.forName("com.BeltaZa.WallpaperMobileLegend.Gallery136108_Content");
				
				        Intent intent = new Intent(Gallery136108.this, contentClass);
				
				        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					
    		            intent.putExtra("index_position", itemId); // position is the same as getAdapterPosition above

    		            ActivityLauncher.launch(Gallery136108.this, intent);
			
    				}
    				catch(ClassNotFoundException ex) {
				
    					// do nothing
					
    				}
                }

    		    @Override
    		    public void onCreateContextMenu(ContextMenu menu, View item, ContextMenu.ContextMenuInfo menuInfo) {
                    // Group ids 1 and 3 match the cases in onContextItemSelected, and the position
                    // becomes the item id that those cases read.
                    int position = getAdapterPosition();
                    menu.setHeaderTitle(R.string.photo_context_menu_title);

                        if (wallpaperEnabled) {
                            menu.add(1, position, 0, R.string.photo_context_menu_wallpaper);
                        }

                    if (shareEnabled) {
                        menu.add(3, position, 0, R.string.photo_context_menu_share);
                    }
                } // end onCreateContextMenu
            }

            @Override
            public final int getItemCount() {
                // One cell per entry in the thumbnail index array.
                return photoFiles.length;
            }

            @Override
            public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
                // inflate a view
                View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.index_grid_entry, parent, false);
                // Each holder is sized and wired up once here and then reused across bindings.
                return new ThumbnailHolder(view);
            }

            @Override
            public final void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int i) {
                // The path is built with the same folder prefix as getPhotoPath, but from the
                // index array.
                ThumbnailHolder holder = (ThumbnailHolder) viewHolder;

                if (holder != null && holder.thumbnail != null) {

                    String path = "Gallery136108/gallery_768633_713344_136108/" + photoFiles[i];

                    BitmapDrawable drawable = null;

                    ImageLoadTask listener = new ImageLoadTask(holder.thumbnail, path);
                    // The view is tagged with the path it is waiting for; the tag is cleared when
                    // the cache supplies a drawable right away.
                    holder.thumbnail.setTag(path);

                    drawable = imageCache.load(path, listener);

                    if (drawable != null) {
                        holder.thumbnail.setImageDrawable(drawable);
                        holder.thumbnail.setTag(null);
                    }
                }
            }
        }

	/**
	 * Reacts to every wallpaper change broadcast, but only toasts while wallpaperPending is set.
	 * That flag is set only by the direct-stream paths, so a chooser-driven change shows no toast.
	 * Resetting the flag limits it to one toast per direct set.
	 */
	private final class WallpaperChangedReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {	
			// Check for pending wallpaper change
			if (wallpaperPending) {
				Toast.makeText(context, R.string.wallpaper_set_successfully, Toast.LENGTH_LONG).show();
				
				wallpaperPending = false;
			}
		}
	}

}
