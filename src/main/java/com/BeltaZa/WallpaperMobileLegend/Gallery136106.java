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
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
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

/**
 * Screen that shows this gallery's photos as a grid of square thumbnails. A tap opens the detail
 * screen at the tapped position. A long-press offers "set as wallpaper" and "share", each only
 * while its flag allows it.
 */
public class Gallery136106 extends AndromoActivity {
    /**
     * The app's theme id, read in onCreate.
     */
    int themeId = -1;

    private int savedIndex = -1;

    /**
     * Whether the wallpaper feature is enabled.
     */
    private boolean canSetWallpaper = !FeatureFlags.isWallpaperDisabled();

    /**
     * Whether the share feature is enabled.
     */
    private boolean canShare = true;

    /**
     * Whether there's a pending wallpaper application.
     */
    private boolean wallpaperPending = false;

    /**
     * Activity navigation helper.
     */
    private static AndromoActivity.ActivityHelper navigationHelper = new AndromoActivity.ActivityHelper();

    /**
     * A BroadcastReceiver that notifies us when the wallpaper has changed.
     * This is broadcasted by the system once setStream() finishes.
     */
    private final BroadcastReceiver wallpaperReceiver = new WallpaperSetReceiver();

    /**
     * Recycler view
     */
    protected RecyclerView recyclerView;

    /**
     * Adapter used by the RecyclerView
     */
    PhotoAdapter photoAdapter;

    /**
     * Recycler view layout manager
     */
    protected RecyclerView.LayoutManager layoutManager;

    /**
     * The code we pass to the permission request method.
     */
    int permissionRequestCode;

    /**
     * The position of the photo we're currently working on (applying as wallpaper, sharing, etc.)
     */
    private int pendingPosition;

    /**
     * The final size for each entry in the grid
     */
    private int thumbnailSize = 0;

    /**
     * Number of columns in the grid
     */
    private int spanCount = 0;

    /**
     * Current layout type (0 = linear, 1 = grid)
     */
    private int layoutType = 1;

    /**
     * Save the asset file to an external storage location.
     * @param index The position of the item
     * @param isWallpaper Whether it's being saved for the wallpaper
     * @return Return the placeholder URI where the file was saved. Null if cannot be saved.
     */
    private Uri saveAssetToGallery(int index, boolean isWallpaper) {
        // Get the raw asset path and extract the filename from it
        String rawAssetPath = this.getAssetPath(index);
        Uri assetUri = null;
        Uri destinationUri = null;

        if (rawAssetPath != "") {
            assetUri = Uri.parse(rawAssetPath);
            if (assetUri != null) {
                String fileName = assetUri.getLastPathSegment();
                // The extension keeps its leading dot, for example ".jpg". It is concatenated
                // directly after the prefix.
                String extension = fileName.lastIndexOf(".") < 0 ? "" : fileName.substring(fileName.lastIndexOf("."));
                String outputFileNamePrefix;

                // For wallpaper, we use a constant prefix, so that multiple wallpaper files saved
                // don't end up spamming the pictures folder
                if (isWallpaper) {
                    // Every wallpaper save uses the same "wallpaper" prefix, whatever the source
                    // file is called. Repeated saves only differ by the number uniqueFilePath
                    // appends.
                    outputFileNamePrefix = "wallpaper";
                    if (fileName == null || "".equals(fileName)) {
                        outputFileNamePrefix = "wallpaper";
                        extension = ".jpg";
                    } else {
                        extension = fileName.lastIndexOf(".") < 0 ? "" : fileName.substring(fileName.lastIndexOf("."));
                    }
                }
                else {
                    if (fileName == null || "".equals(fileName)) {
                        outputFileNamePrefix = "image";
                        extension = ".jpg";
                    } else {
                        outputFileNamePrefix = fileName;
                    }
                }

                File folder;
                // getExternalStoragePublicDirectory exists from API 8 (FROYO). Older builds
                // assemble the same Pictures subfolder by hand.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO) {
                    folder = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), File.separator + "Wallpaper ML Lengkap");
                }
                else {
                    folder = new File(Environment.getExternalStorageDirectory() + File.separator + "Pictures" + File.separator + "Wallpaper ML Lengkap");
                }

                if (!folder.exists()) {
                    folder.mkdirs();
                }
                String parentPath = folder.getAbsolutePath();

                String filePath = null;
                if (parentPath != null) {
                    filePath = uniqueFilePath(parentPath, outputFileNamePrefix, extension);
                }

                File destinationFile = null;
                if (filePath != null) {
                    destinationUri = Uri.parse(filePath);
                    if (destinationUri != null) {
                        destinationFile = new File(destinationUri.getPath());
                    }
                }

                if (destinationFile != null) {
                    try {
                        copyAssetToFile(getResources().getAssets().openFd(rawAssetPath), destinationFile);
                        // Asks the media scanner to index the new file so it appears in the device
                        // gallery. The scan runs asynchronously, so a MediaStore lookup made right
                        // afterwards may not find it yet.
                        Intent mediaScanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, destinationUri);
                        sendBroadcast(mediaScanIntent);
                    }
                    catch (IOException ioe) {
                        ioe.printStackTrace();
                        destinationFile.delete();
                        destinationUri = null;
                    }
                }
            }
        }
        return destinationUri;
    }

    /**
     * Get a raw asset path based on the index
     * @param index Index of the item
     * @return The raw file path
     */
    private String getAssetPath(int index) {
        // This array is indexed by the same position as Gallery136106_photo_index_files, which the
        // adapter displays. Both arrays must list the photos in the same order, or the wrong image
        // is saved, shared or set. The index must be within bounds.
        final String[] photoFileNames = getResources().getStringArray(R.array.Gallery136106_photo_files);
        String rawAssetPath = "";
        if (!"".equals(photoFileNames[index])) {
            // An empty entry leaves the result as "". Callers treat that as "no asset" and do
            // nothing.
            rawAssetPath += "Gallery136106/gallery_768633_713344_136106/" + photoFileNames[index];
        }
        return rawAssetPath;
    }

    /**
     * Check if there's a unique file path generated based on the output filename prefix and location parent path.
     * @param parentPath The parent path of where the final file would be saved.
     * @param fileNamePrefix Filename prefix of the final file.
     * @param extension Extension of the final file.
     * @return Returns a unique file name if it doesn't exists or add a number as file identificator if it exists
     */
    private static String uniqueFilePath(String parentPath, String fileNamePrefix, String extension) {
        // Tries prefix + extension first, then appends 1, 2, 3… before the extension until the
        // name is free. For example: wallpaper.jpg, wallpaper1.jpg, wallpaper2.jpg.
        String fileName = fileNamePrefix + extension;
        File testFile = new File(parentPath, fileName);
        int version = 0;
        while(testFile.exists()) {
            version++;
            fileName = fileNamePrefix + version + extension;
            testFile = new File(parentPath, fileName);
        }
        return "file://" + parentPath + File.separator + fileName;
    }

    /**
     * Copy from the original asset file path to a file, to prepare the wallpaper to be shown.
     * @param assetFd Source asset file descriptor
     * @param newFile Destination file
     * @throws IOException If reading, writing or closing fails.
     */
    private static void copyAssetToFile(AssetFileDescriptor assetFd, File newFile) throws IOException {
        BufferedOutputStream outStream = null;
        BufferedInputStream inStream = null;

        try {
            // Copies in 8 KB chunks, so memory use stays flat however large the image is.
            byte[] buffer = new byte[8192];
            inStream = new BufferedInputStream(assetFd.createInputStream());
            outStream = new BufferedOutputStream(new FileOutputStream(newFile));

            int read = 0;
            while ((read = inStream.read(buffer)) != -1) {
                outStream.write(buffer, 0, read);
            }
        }
        catch (IOException ioe) {
            ioe.printStackTrace();
            throw ioe;
        }
        finally {
            // Closes the input first, then the output. Closing the buffered output flushes the
            // last partial chunk to the file.
            try {
                if (inStream != null) {
                    inStream.close();
                }
                if (outStream != null) {
                    outStream.close();
                }
            }
            catch (IOException ioe) {
                ioe.printStackTrace();
                // An exception from closing is rethrown. If the copy had already failed, this
                // replaces that earlier exception.
                throw ioe;
            }
        }
    }

    /**
     * Sets the photo at the given position as wallpaper.
     */
    private void applyWallpaper(int position) {
        // Checked again here because this method is also reached from the permission callback, not
        // only from the menu.
        if (!this.canSetWallpaper) {
            return;
        }

        // Preferred path: the image is saved to Pictures and handed to another app through a
        // chooser. The else branch streams the asset straight into WallpaperManager instead.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD || WallpaperSupport.isChooserSupported()) {
            // Let the user pick an app to set the saved image with.
            if (this.canSetWallpaper) {
                String rawAssetPath = this.getAssetPath(position);
                if (rawAssetPath != "") {
                    // canSetWallpaper is always true at this point, so the copy is saved under the
                    // "wallpaper" prefix.
                    Uri assetUri = this.saveAssetToGallery(position, this.canSetWallpaper);
                    if (assetUri == null) {
                        Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
                        return;
                    }
                    File wallpaperFile = new File(assetUri.getPath());
                    String wallpaperFilePath = wallpaperFile.getAbsolutePath();
                    ContentResolver contentResolver = this.getContentResolver();
                    Uri wallpaperContentUri = null;

                    Cursor cursor = contentResolver.query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, new String[]{ MediaStore.Images.Media._ID }, MediaStore.Images.Media.DATA + "=? ", new String[] { wallpaperFilePath }, null);
                    if (cursor != null && cursor.moveToFirst()) {
                        int id = cursor.getInt(cursor.getColumnIndex(MediaStore.MediaColumns._ID));
                        Uri baseContentUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
                        // For example, row id 42 becomes EXTERNAL_CONTENT_URI + "/42".
                        wallpaperContentUri = Uri.withAppendedPath(baseContentUri, String.valueOf(id));
                    } else if (wallpaperFile.exists()) {
                        ContentValues values = new ContentValues();
                        values.put(MediaStore.MediaColumns.DATA, wallpaperFilePath);
                        wallpaperContentUri = contentResolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
                    }
                    if (cursor != null) {
                        cursor.close();
                    }

                    // With neither a found row nor an inserted one, nothing is launched and the
                    // user gets no message.
                    if (wallpaperContentUri != null)
                    {
                        Intent intent = new Intent(Intent.ACTION_ATTACH_DATA);
                        intent.setDataAndType(wallpaperContentUri, "image/*");
                        intent.putExtra("mimeType", "image/*");
                        // Lets whichever app the user picks read the content URI without holding
                        // storage permission itself.
                        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);

                        Intent chooserIntent = Intent.createChooser(intent, getString(R.string.set_as_chooser_title));
                        // The chooser starts in a new task.
                        chooserIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

                        getActivityTitleForAnalytics();

                        try {
                            startActivity(chooserIntent);
                        }
                        catch (ActivityNotFoundException exc) {
                            // No activity handles the chooser, so fall back to another way of setting it.
                            if (WallpaperSupport.hasWallpaperPicker()) {
                                WallpaperSupport.openWallpaperPicker(Gallery136106.this);
                            } else {
                                try {
                                    if (rawAssetPath != "") {
                                        try {
                                            // Set before setStream so that the
                                            // ACTION_WALLPAPER_CHANGED receiver shows the success
                                            // toast. It is cleared on failure so that a later,
                                            // unrelated wallpaper change shows no toast. The
                                            // chooser path never sets it, so that path shows no
                                            // confirmation.
                                            wallpaperPending = true;
                                            InputStream ins = getResources().getAssets().open(rawAssetPath);
                                            WallpaperManager wm = WallpaperManager.getInstance(this);
                                            try {
                                                wm.setStream(ins);
                                            } finally {
                                                ins.close();
                                            }
                                            getActivityTitleForAnalytics();
                                        } catch (IOException e) {
                                            wallpaperPending = false;
                                            Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
                                        }
                                    }
                                }
                                catch (NullPointerException exc1) {
                                }
                            }
                         }
                    }
                }
            }
        }
        else {
            String rawAssetPath = this.getAssetPath(position);
            if (rawAssetPath != "") {
                try {
                    wallpaperPending = true;
                    InputStream ins = getResources().getAssets().open(rawAssetPath);
                    WallpaperManager wm = WallpaperManager.getInstance(this);
                    try {
                        wm.setStream(ins);
                    } finally {
                        ins.close();
                    }
                    getActivityTitleForAnalytics();
                } catch (IOException e) {
                    wallpaperPending = false;
                    Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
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
        return "Photo Index";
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
        return Gallery136106.navigationHelper.isParentReachable(this, "material");
    }

    @Override
    protected boolean isToolbarEnabled() {
        return true;
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    public boolean onContextItemSelected(final MenuItem menuItem) {
        final int selectedItemId = menuItem.getItemId();
        // Item ids carry the adapter position (see onCreateContextMenu). NO_POSITION marks a
        // detached row, so such items go to the superclass.
        if (selectedItemId != RecyclerView.NO_POSITION) {
            // Group ids pick the action and must match the groups used in onCreateContextMenu: 1
            // is wallpaper, 3 is share, and 2 is accepted but does nothing.
            switch (menuItem.getGroupId()) {
                case 1: // Set as wallpaper
                    if (this.canSetWallpaper) {
                        // The request code must stay 2 to match onRequestPermissionsResult. The
                        // position is stored because the permission result arrives later, in a
                        // separate callback.
                        this.permissionRequestCode = 2;
                        this.pendingPosition = selectedItemId;
                        if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                            if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                                // Show an explanation to the user *asynchronously* -- don't block
                                // this thread waiting for the user's response! After the user
                                // sees the explanation, try again to request the permission.
                                final String dialogMessage = getString(R.string.file_save_permission_request);
                                // Only the positive button requests the permission. Any other
                                // button drops the request, so the wallpaper is not applied.
                                DialogInterface.OnClickListener alertClickHandler = new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int which) {
                                        switch (which) {
                                            case DialogInterface.BUTTON_POSITIVE:
                                                ActivityCompat.requestPermissions(Gallery136106.this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, Gallery136106.this.permissionRequestCode);
                                                break;

                                            default:
                                                break;
                                        }
                                    }
                                };

                                AlertDialog.Builder builder = new AlertDialog.Builder(this)
                                        .setMessage(dialogMessage)
                                        .setPositiveButton(android.R.string.ok, alertClickHandler)
                                        .setNegativeButton(android.R.string.cancel, alertClickHandler);

                                builder.create().show();
                            } else {
                                // No explanation needed, we can request the permission.
                                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 2);
                            }
                        } else {
                            // Permission already granted, set the wallpaper immediately.
                            applyWallpaper(this.pendingPosition);
                        }
                    }
                    break;

                case 2:
                    break;
                case 3: // Share using...
                    if (this.canShare) {
                        Intent shareIntent = null;
                        if (this.canShare) {
                            // Create the intent.
                            shareIntent = new Intent(Intent.ACTION_SEND);
                            shareIntent.setType("image/jpeg");

                            String rawAssetPath = this.getAssetPath(selectedItemId);
                            if (rawAssetPath != "") {
                                // The asset is shared by URI rather than copied to storage. This
                                // is why sharing needs no storage permission check, unlike setting
                                // the wallpaper. The MIME type is always image/jpeg, whatever the
                                // file's extension.
                                shareIntent.putExtra(Intent.EXTRA_STREAM, Uri.parse("content://com.BeltaZa.WallpaperMobileLegend.provider.FileAssetProvider/" + rawAssetPath));
                                shareIntent = Intent.createChooser(shareIntent, getString(R.string.share_using));
                            } else {
                                shareIntent = null;
                            }
                        }
                        // Launch the share chooser.
                        if (null != shareIntent) {
                            this.startActivity(shareIntent);
                        }
                    }
                    break;
                default:
                    return super.onContextItemSelected(menuItem);
            }
            // Groups 1, 2 and 3 count as handled even when their feature flag is off.
            return true;
        }
        return super.onContextItemSelected(menuItem);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registered here and unregistered in onDestroy. The two calls must stay paired, or the
        // receiver leaks or unregistering throws.
        this.registerReceiver(wallpaperReceiver, new IntentFilter(Intent.ACTION_WALLPAPER_CHANGED));
        // -1 means the theme id has not been read yet. A value set before onCreate is kept.
        if (this.themeId == -1) {
            this.themeId = AppConfig.getThemeId(this);
        }
        this.setToolbarTitle(R.string.Gallery136106_activity_title);

        this.recyclerView = (RecyclerView) findViewById(R.id.recycler);
        if (null != this.recyclerView) {
            // Get the thumbnail size appropriate for the device
            WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
            Display display = wm.getDefaultDisplay();
            this.thumbnailSize = Math.min(
                    display.getWidth() / 3,
                    display.getHeight() / 3);

            // Worked example on a 1080x1920 portrait display: thumbnailSize = min(360, 640) = 360
            // and spanCount = 1080 / 360 = 3. On 1920x1080 landscape: thumbnailSize = min(640,
            // 360) = 360 and 1920 / 360 = 5 by integer division.
            this.spanCount = display.getWidth() / this.thumbnailSize;
            // Rounds the column count up when the width does not divide evenly, so landscape gets
            // 6 columns instead of 5. The thumbnail then shrinks rather than leaving a gap wider
            // than a cell.
            if (this.spanCount < ((double) display.getWidth() / this.thumbnailSize)) {
                this.spanCount++;
            }
            // Recomputes the cell width from the final column count: 1920 / 6 = 320 in landscape
            // and 1080 / 3 = 360 in portrait. The cells then fill the screen width up to the
            // integer remainder.
            this.thumbnailSize = display.getWidth() / this.spanCount;

            // The recycler view's size never changes
            this.recyclerView.setHasFixedSize(true);

            // Create a linear or grid view, depending on the layout.
            switch (this.layoutType) {
                case 0:
                    this.layoutManager = new LinearLayoutManager(this);
                    break;

                case 1:
                    this.layoutManager = new GridLayoutManager(this, this.spanCount);
                    break;

                default:
                    this.layoutManager = new LinearLayoutManager(this);
                    break;
            }
            this.recyclerView.setLayoutManager(layoutManager);

            // Create the adapter
            this.photoAdapter = new PhotoAdapter(this);

            // Set the item decoration
            if (this.layoutType == 1) {
                // Spacing is added only for the grid layout. A linear list gets none.
                this.recyclerView.addItemDecoration(new GridSpacingDecoration(this, 4.0F));
            }

            // Specify the adapter
            this.recyclerView.setAdapter(this.photoAdapter);
        }

        AdBannerLoader.load(this, (LinearLayout) findViewById(R.id.contentAdLayout));

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Pairs with registerReceiver in onCreate.
        this.unregisterReceiver(this.wallpaperReceiver);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case 2 : {
                // grantResults is empty when the request was cancelled. In that case, as on
                // denial, the pending position is simply not applied.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    this.applyWallpaper(this.pendingPosition);
                }
                break;
            }

            default: {
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
                break;
            }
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

    @Override
    protected void setContentView() {
        setContentView(R.layout.photo_index_main);
    }

    public final class PhotoAdapter extends RecyclerView.Adapter {
        /**
         * Cache of thumbnail image bitmap
         */
        private BitmapLoader thumbnailCache = null;

        /**
         * The ID of the filename array associated with this gallery.
         */
        int photoArrayResId = R.array.Gallery136106_photo_index_files;

        /**
         * Resources
         */
        Resources resources = getResources();

        /**
         * File names associated with this gallery (read from resources).
         */
        String[] photoFiles = resources.getStringArray(photoArrayResId);

        /**
         * The adapter's reference to calling activity.
         */
        private Context context;

        private final LayoutInflater inflater;

        /**
         *
         * @param context
         */
        public PhotoAdapter(Context context) {
            this.context = context;
            this.inflater = LayoutInflater.from(context);
            this.thumbnailCache = BitmapLoader.create(context);
        }

        @Override
        public final int getItemCount() {
            // Return the size of your dataset (invoked by the layout manager)
            return photoFiles.length;
        }

        @Override
        public final void onBindViewHolder(RecyclerView.ViewHolder baseHolder, int position) {

            // Get element from your dataset at this position
            PhotoViewHolder holder = (PhotoViewHolder) baseHolder;
            if (null != holder) {
                // Replace the contents of the view with that element
                if (null != holder.thumbnail) {
                    // The same asset path that getAssetPath builds, but taken from the index-files
                    // array.
                    String tag = "Gallery136106/gallery_768633_713344_136106/" + this.photoFiles[position];
                    ImageLoadTask imageLoadTask = new ImageLoadTask(holder.thumbnail, tag);
                    // The tag is set before loading and cleared at once on a cache hit. A non-null
                    // tag therefore marks a view still waiting for its bitmap.
                    holder.thumbnail.setTag(tag);
                    BitmapDrawable thumbnailBitmap = this.thumbnailCache.load(tag, imageLoadTask);
                    if (null != thumbnailBitmap) {
                        holder.thumbnail.setImageDrawable(thumbnailBitmap);
                        holder.thumbnail.setTag(null);
                    }
                }
            }
        }

        @Override
        public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // create a new view
            View v = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.index_grid_entry, parent, false);
            return new PhotoViewHolder(v);
        }

        /**
         * Holds onto widgets in each row of the adapter.
         */
        public final class PhotoViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener, View.OnCreateContextMenuListener {
            /**
             * The index entry image.
             */
            ImageView thumbnail = null;

            /**
             * Constructor
             * @param view
             */
            public PhotoViewHolder(View view) {
                super(view);
                view.setOnClickListener(this);
                // The context menu is attached only when at least one of its actions is enabled.
                // Otherwise a long-press shows nothing.
                if (Gallery136106.this.canSetWallpaper || Gallery136106.this.canShare) {
                    view.setOnCreateContextMenuListener(this);
                }

                this.thumbnail = (ImageView) view.findViewById(R.id.thumbnail);
                if (null != this.thumbnail) {
                    // Each cell is forced to a square of the size computed in onCreate.
                    this.thumbnail.setLayoutParams(new LinearLayout.LayoutParams(Gallery136106.this.thumbnailSize, Gallery136106.this.thumbnailSize));
                }
            }

            /**
             * Handler for tap events.
             *
             * @param v
             */
            @Override
            public final void onClick(View v) {
                int position = this.getAdapterPosition();
                try {
                    // The detail class is loaded by name. If it cannot be found, the tap is
                    // silently ignored.
                    Class<?> detailClass = Class.forName("com.BeltaZa.WallpaperMobileLegend.Gallery136106_Content");
                    Intent launchIntent = new Intent(Gallery136106.this, detailClass);
                    // CLEAR_TOP returns to an existing detail screen instead of stacking another
                    // copy.
                    launchIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    launchIntent.putExtra("index_position", position);
                    ActivityLauncher.launch(Gallery136106.this, launchIntent);
                } catch (ClassNotFoundException exc) {
                }
            }

            /**
             * Handler for context menu creation.
             *
             * @param menu The context menu that is being built
             * @param v The view for which the context menu is being built
             * @param menuInfo Extra information about the item for which the context menu should be shown
             */
            @Override
            public final void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
                int position = this.getAdapterPosition();
                menu.setHeaderTitle(R.string.photo_context_menu_title);
                if (Gallery136106.this.canSetWallpaper) {
                    // The item id is the row's adapter position, and the group id is the action.
                    // onContextItemSelected relies on both.
                    menu.add(1, position, 0, R.string.photo_context_menu_wallpaper);
                }
                if (Gallery136106.this.canShare) {
                    menu.add(3, position, 0, R.string.photo_context_menu_share);
                }
            }
        }
    }
    /**
     * Listens for broadcasts that the wallpaper has changed, and displays a confirmation toast.
     */
    private final class WallpaperSetReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Only a change this activity started shows the toast. The flag is then reset so the
            // toast appears once per change.
            if (Gallery136106.this.wallpaperPending) {
                Resources resources = Gallery136106.this.getResources();
                String confirmation = resources.getString(R.string.wallpaper_set_successfully);
                Toast.makeText(context, confirmation, Toast.LENGTH_LONG).show();
                Gallery136106.this.wallpaperPending = false;
            }
        }
    }
}
