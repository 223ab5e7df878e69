/*
 * Shows the bundled gallery photos as a grid of square thumbnails and lets the user open, share or
 * set one as wallpaper. onCreate sizes the thumbnails from the display and attaches GalleryAdapter
 * to the RecyclerView. It also registers a wallpaper-change receiver, which onDestroy unregisters.
 * A tap opens the content activity with the photo's index. The long-press menu stores the adapter
 * position as the item id, and onContextItemSelected uses it to share a URI served by
 * FileAssetProvider or, once storage permission is held, to call applyWallpaper. The
 * wallpaperPending flag links direct wallpaper sets to the receiver's success toast.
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

public class Gallery136103 extends AndromoActivity {
    /**
     * Static, so one helper serves every instance. isParentReachable asks it with this activity
     * and the "material" argument.
     */
    private static ActivityHelper parentReachability                                                 = new ActivityHelper();

    /**
     * -1 means not yet loaded. onCreate fills it from AppConfig once.
     */
    int themeId                                                                                     =   -1;

    /**
     * Computed in onCreate from the display width and used as the grid's span count. It stays 0
     * when the RecyclerView is absent.
     */
    private int columnCount                                                                         =    0;
    /**
     * 1 selects a GridLayoutManager with spacing decoration. 0 or any other value selects a
     * vertical linear list.
     */
    private int layoutType                                                                          =    1;

    GalleryAdapter adapter                                                                           = null;

    /**
     * Code that the rationale dialog's listener passes to requestPermissions. It is set to 2
     * before each wallpaper request so it matches the case handled in onRequestPermissionsResult.
     */
    int permissionRequestCode;
    private int selectedIndex                                                                       =   -1;
    /**
     * Position of the photo whose wallpaper request may be waiting for a permission answer.
     * onRequestPermissionsResult reads it back.
     */
    private int selectedPosition;
    /**
     * Side in pixels of each square thumbnail. onCreate sets it and PhotoViewHolder applies it as
     * the image's width and height.
     */
    private int thumbnailSize                                                                       =    0;
    private boolean shareEnabled                                                                    = true;
    /**
     * Read once per instance. When false, no wallpaper menu entry is added and applyWallpaper
     * returns at once.
     */
    private boolean wallpaperEnabled                                                                =  !FeatureFlags.isWallpaperDisabled();
    /**
     * True while a direct WallpaperManager set is in progress, and cleared on failure or by the
     * receiver, so the success toast appears only after sets made here.
     */
    private boolean wallpaperPending                                                                = false;
    private final BroadcastReceiver wallpaperChangeReceiver                                          = new WallpaperSetReceiver();
    protected RecyclerView.LayoutManager layoutManager;
    protected RecyclerView recyclerView;

    private Uri copyPhotoToStorage(int index, boolean isWallpaper) {
        String photoFile            = getPhotoAssetPath(index);
        if (photoFile == "") {
            return null;
        }

        File file                   = null;

        Uri assetUri                = Uri.parse(photoFile);
        if (assetUri == null) {
            return null;
        }

        String fileName;
        fileName                    = assetUri.getLastPathSegment();

        // The extension keeps its dot: "a.jpg" gives ".jpg", and a name without a dot gives "".
        String fileExtension        = fileName.lastIndexOf(".") < 0 ? "" : fileName.substring(fileName.lastIndexOf("."));

        // For wallpaper only the base name changes, so "a.png" is saved as wallpaper.png, or
        // wallpaper1.png when that name is taken.
        if (isWallpaper)
        {
            if (fileName != null && !"".equals(fileName))
            {
                fileExtension       = fileName.lastIndexOf(".") < 0 ? "" : fileName.substring(fileName.lastIndexOf("."));
                fileName            = "wallpaper";
            } else
            {
                fileExtension       = ".jpg";
                fileName            = "wallpaper";
            }
        } else if (fileName == null || "".equals(fileName))
        {
            fileExtension           = ".jpg";
            fileName                = "image";
        }

        // From Froyo on, the platform's public Pictures directory is used. Older versions build
        // the same Pictures path under external storage by hand.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO)
        {
            file                    = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), File.separator + "Wallpaper ML Lengkap");
        } else
        {
            file                    = new File(Environment.getExternalStorageDirectory() + File.separator + "Pictures" + File.separator + "Wallpaper ML Lengkap");
        }

        // mkdirs also creates missing parents. If the folder still cannot be made, opening the
        // output stream throws IOException, and the catch below returns null.
        if (!file.exists()) {
            file.mkdirs();
        }

        String filePathName = file.getAbsolutePath();
        if (filePathName != null) {
            filePathName = buildUniqueFilePath(filePathName, fileName, fileExtension);
        }

        Uri uri                     = null;
        if (filePathName != null) {
            uri                     = Uri.parse(filePathName);
            if (uri != null) {
                file = new File(uri.getPath());
            } else {
                file = null;
            }
        } else {
            file = null;
        }

        if (file != null)
        {
            try
            {
                Resources resources = getResources();
                AssetManager assetManager = resources.getAssets();
                AssetFileDescriptor assetFd = assetManager.openFd(photoFile);

                copyAssetToFile(assetFd, file);
                // Asks the media scanner to index the new file so it can appear in MediaStore and
                // in gallery apps.
                Intent intent = new Intent("android.intent.action.MEDIA_SCANNER_SCAN_FILE", uri);
                sendBroadcast(intent);
            } catch (IOException e)
            {
                e.printStackTrace();
                // Removes the partly written file. The null result tells the caller the copy
                // failed.
                file.delete();
                uri = null;
            }
        }

        return uri;
    }

    /**
     * Maps a gallery index to an asset path by prefixing the gallery's asset folder to the entry
     * in the photo_files array. An empty entry gives "". An index outside the array throws
     * ArrayIndexOutOfBoundsException.
     */
    private String getPhotoAssetPath(int entryIndex) {
        String[] photoFiles     = getResources().getStringArray(R.array.Gallery136103_photo_files);
        if (!"".equals(photoFiles[entryIndex])) {
            return "Gallery136103/gallery_768633_713344_136103/" + photoFiles[entryIndex];
        }else {
            return "";
        }
    }

    private static String buildUniqueFilePath(String directory, String fileName, String extension) {
        String fileNameAndExtension = fileName + extension;
        File file = new File(directory, fileNameAndExtension);

        int i = 0;

        while (file.exists()) {
            i++;

            fileNameAndExtension = fileName + i + extension;
            file = new File(directory, fileNameAndExtension);
        }

        return "file://" + directory + File.separator + fileNameAndExtension;
    }

    /**
     * Streams the asset into the file in 8 KB chunks. I/O errors are printed and rethrown so the
     * caller can delete the file and report failure.
     */
    private static void copyAssetToFile(AssetFileDescriptor assetFileDescriptor, File file) throws IOException
    {
        BufferedInputStream inputStream = null;
        BufferedOutputStream outputStream = null;
        try
        {
            byte[] buffer = new byte[8192];

            inputStream = new BufferedInputStream(assetFileDescriptor.createInputStream());
            outputStream = new BufferedOutputStream(new FileOutputStream(file));

            int read;
            while ((read = inputStream.read(buffer)) != -1) {
                outputStream.write(buffer, 0, read);
            }
        } catch (IOException copyException) {
            copyException.printStackTrace();
            throw copyException;
        } finally {
            try {
                if (inputStream != null) {
                    inputStream.close();
                }
                if (outputStream != null)
                    outputStream.close();
            } catch (IOException closeException) {
                closeException.printStackTrace();
                throw closeException;
            }
        }
    }

    @Override
    protected String getActivityTitleForAnalytics() {
        return getString(R.string.Gallery136103_activity_title);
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
        return parentReachability.isParentReachable(this, "material");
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
    public boolean onContextItemSelected(final MenuItem item) {
        // The item id carries the adapter position set in onCreateContextMenu. NO_POSITION means
        // the holder was detached, so the item is left to the superclass.
        final int position = item.getItemId();
        if (position == RecyclerView.NO_POSITION) {
            return super.onContextItemSelected(item);
        }

        // Group ids match onCreateContextMenu: 1 is wallpaper and 3 is share. Group 2 is consumed
        // without any action.
        switch (item.getGroupId()) {
            case 1:
                if (wallpaperEnabled) {
                    // Stored because the dialog listener runs later and must request with the same
                    // code 2 that onRequestPermissionsResult handles.
                    permissionRequestCode = 2;
                    selectedPosition = position;

                    int permissionCheck = ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE);
                    if (permissionCheck != PackageManager.PERMISSION_GRANTED) {
                        // After an earlier denial, the dialog first explains why storage access is
                        // needed. The request is sent only if the user presses OK.
                        if (ActivityCompat.shouldShowRequestPermissionRationale(this, android.Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                            String text = getString(R.string.file_save_permission_request);

                            android.content.DialogInterface.OnClickListener buttonListener = new android.content.DialogInterface.OnClickListener() {
                                public final void onClick(DialogInterface dialogInterface, int i) {
                                    switch (i) {
                                        // Only the positive button requests the permission, and
                                        // any other button does nothing.
                                        case DialogInterface.BUTTON_POSITIVE:
                                            ActivityCompat.requestPermissions(Gallery136103.this, new String[]{android.Manifest.permission.WRITE_EXTERNAL_STORAGE}, permissionRequestCode);
                                            break;
                                    }
                                }
                            };

                            (new android.support.v7.app.AlertDialog.Builder(this)).setMessage(text).setPositiveButton(android.R.string.ok, buttonListener).setNegativeButton(android.R.string.cancel, buttonListener).create().show();
                        } else {
                            // Asks for the permission directly with code 2. The answer arrives in
                            // onRequestPermissionsResult, which uses selectedPosition.
                            ActivityCompat.requestPermissions(Gallery136103.this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 2);
                        }

                    } else {
                        // The permission is already held, so the wallpaper is applied at once
                        // without a request.
                        applyWallpaper(selectedPosition);
                    }
                }
                return true;
            case 3:
                if (shareEnabled) {
                    Intent shareIntent = null;

                    if (shareEnabled) {
                        shareIntent = new Intent("android.intent.action.SEND");
                        shareIntent.setType("image/jpeg");

                        // The item id holds the adapter position, so this looks up the tapped
                        // photo's asset path.
                        String photoFile = getPhotoAssetPath(item.getItemId());
                        if (photoFile != "") {
                            // The URI path, minus its leading slash, is the asset path, the form
                            // FileAssetProvider's open methods expect. The receiving app reads the
                            // image from assets without a copy on storage.
                            Uri shareUri = Uri.parse("content://com.BeltaZa.WallpaperMobileLegend.provider.FileAssetProvider/" + photoFile);
                            shareIntent.putExtra("android.intent.extra.STREAM", shareUri);
                            // Wraps the send intent in a chooser titled with the share_using
                            // string, so the user picks the target app.
                            shareIntent = Intent.createChooser(shareIntent, getString(R.string.share_using));
                        } else {
                            shareIntent = null;
                        }
                    }
                    if (shareIntent != null) {
                        startActivity(shareIntent);
                    }
                }
                return true;

            case 2:
                return true;
            default:
                return super.onContextItemSelected(item);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        IntentFilter filter = new IntentFilter("android.intent.action.WALLPAPER_CHANGED");
        // Stays registered for the activity's whole life. onDestroy unregisters it.
        registerReceiver(wallpaperChangeReceiver, filter);

        // -1 marks the theme id as not yet loaded.
        if (themeId == -1) {
            themeId = AppConfig.getThemeId(this);
        }

        setToolbarTitle(R.string.Gallery136103_activity_title);
        recyclerView = (RecyclerView) findViewById(R.id.recycler);
        if (recyclerView != null) {
            Display display = ((WindowManager) getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();

            // Starts from a third of the shorter display side, then uses as many columns as cover
            // the width, rounding up. A 1920 x 1080 display gives min(640, 360) = 360, and 1920 /
            // 360 = 5 rounds up to 6 columns.
            thumbnailSize = Math.min(display.getWidth() / 3, display.getHeight() / 3);
            columnCount = display.getWidth() / thumbnailSize;
            // Compares the integer count with the exact quotient: 5 < 5.33 adds one column, while
            // an exact division such as 1080 / 360 = 3 adds none.
            if (columnCount < (double) display.getWidth() / thumbnailSize) {
                columnCount++;
            }

            // Recomputed so the columns fill the width exactly. In the 6-column example each
            // thumbnail becomes 1920 / 6 = 320 px.
            thumbnailSize = display.getWidth() / columnCount;
            recyclerView.setHasFixedSize(true);

            switch (layoutType) {
                case 0:
                    layoutManager = new LinearLayoutManager(this);
                    break;
                case 1:
                    layoutManager = new GridLayoutManager(this, columnCount);
                    break;
                default:
                    layoutManager = new LinearLayoutManager(this);
                    break;
            }
            recyclerView.setLayoutManager(layoutManager);
            adapter = new GalleryAdapter(this);

            if (layoutType == 1) {
                // Spacing is added only for the grid layout, with the value 4.0F passed to
                // GridSpacingDecoration.
                recyclerView.addItemDecoration(new GridSpacingDecoration(this, 4.0F));
            }
            recyclerView.setAdapter(adapter);
        }
        // Runs whether or not the RecyclerView was found.
        AdBannerLoader.load(this, (LinearLayout)findViewById(R.id.contentAdLayout));
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Balances the registerReceiver call in onCreate.
        unregisterReceiver(wallpaperChangeReceiver);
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
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        switch (requestCode) {
            case 2: {
                // An empty result array counts as no grant. Only a grant applies the wallpaper,
                // for the position saved before the request.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    applyWallpaper(selectedPosition);
                }
                return;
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

    @Override
    protected void setContentView() {
        setContentView(R.layout.photo_index_main);
    }

    /**
     * Sets the photo at index as wallpaper along one of two routes. Before Gingerbread, when no
     * chooser is supported, the asset is streamed straight into WallpaperManager. Otherwise the
     * photo is copied to storage and given a MediaStore content URI, found or inserted. An
     * ACTION_ATTACH_DATA chooser then lets the user pick the app that sets it. If no app handles
     * that, the system wallpaper picker or a direct stream set is used instead.
     */
    private void applyWallpaper(int index) {
        Uri uri = null;
        if (!wallpaperEnabled) {
            return;
        }

        if ((Build.VERSION.SDK_INT < Build.VERSION_CODES.GINGERBREAD) && (!WallpaperSupport.isChooserSupported())) {
            String photoFile = getPhotoAssetPath(index);
            if (photoFile != "") {
                try {
                    // Set before setStream so the WALLPAPER_CHANGED broadcast that follows finds
                    // it true. It is reset on failure so a later unrelated change shows no toast.
                    wallpaperPending = true;
                    InputStream stream = getResources().getAssets().open(photoFile);
                    try {
                        WallpaperManager.getInstance(this).setStream(stream);
                    } finally {
                        stream.close();
                    }
                    getActivityTitleForAnalytics();
                } catch (IOException e) {
                    wallpaperPending = false;
                    Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
                }
            }
        } else if (wallpaperEnabled) {
            String photoFile = getPhotoAssetPath(index);
            if (photoFile != "") {
                // wallpaperEnabled is true on this branch, so the copy is always saved under the
                // "wallpaper" base name.
                Uri newUri = copyPhotoToStorage(index, wallpaperEnabled);
                if (newUri == null) {
                    Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
                    return;
                }
                File file = new File(newUri.getPath());
                String absolutePath = file.getAbsolutePath();
                // Looks for an existing MediaStore image row whose DATA column equals the copy's
                // absolute path.
                Cursor cursor = getContentResolver().query(android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                        new String[]{MediaStore.MediaColumns._ID}, MediaStore.MediaColumns.DATA + "=? ",
                        new String[]{absolutePath}, null);

                if (cursor != null && cursor.moveToFirst()) {
                    int column_index = cursor.getInt(cursor.getColumnIndex(MediaStore.MediaColumns._ID));
                    uri = Uri.withAppendedPath(android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI, String.valueOf(column_index));
                } else if (file.exists()) {
                    ContentValues values = new ContentValues();
                    values.put(MediaStore.MediaColumns.DATA, absolutePath);
                    uri = getContentResolver().insert(android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
                }
                if (cursor != null) {
                    cursor.close();
                }
                if (uri != null) {
                    Intent intent = new Intent(Intent.ACTION_ATTACH_DATA);
                    intent.setDataAndType(uri, "image/*");
                    intent.putExtra("mimeType", "image/*");
                    // The receiving app gets read and write access to the MediaStore URI through
                    // these flags.
                    intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                    Intent chooser =  Intent.createChooser(intent, getString(R.string.set_as_chooser_title));
                    chooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    getActivityTitleForAnalytics();

                    try {
                        startActivity(chooser);
                    } catch (ActivityNotFoundException exception) {
                        // No activity handles the chooser intent. The system picker is preferred,
                        // and a direct stream set is the last resort.
                        if (WallpaperSupport.hasWallpaperPicker()) {
                            WallpaperSupport.openWallpaperPicker(this);
                        } else {
                            try {
                                if (photoFile != "") {
                                    try {
                                        wallpaperPending = true;
                                        InputStream stream = getResources().getAssets().open(photoFile);
                                        try {
                                            WallpaperManager.getInstance(this).setStream(stream);
                                        } finally {
                                            stream.close();
                                        }
                                        getActivityTitleForAnalytics();
                                    } catch (IOException e) {
                                        wallpaperPending = false;
                                        Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
                                    }
                                }
                            }catch (NullPointerException e){

                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Binds the photo_index_files entries to thumbnail cells, one per entry. Each asset path uses
     * the same folder prefix as getPhotoAssetPath. Thumbnails come from a BitmapLoader created per
     * adapter. The loader either returns a drawable at once or is handed the ImageLoadTask built
     * for that cell.
     */
    public final class GalleryAdapter extends RecyclerView.Adapter
    {
        private BitmapLoader imageLoader                                                            = null;
        int photoIndexArrayId                                                                       =      R.array.Gallery136103_photo_index_files;
        Resources resources                                                                         = getResources();
        /**
         * Read when the adapter is constructed, which happens in onCreate.
         */
        String[] photoIndexFiles                                                                    = resources.getStringArray(photoIndexArrayId);

        private Context context;
        private final LayoutInflater inflater;

        public GalleryAdapter(Context context) {
            this.context = context;
            inflater = LayoutInflater.from(context);
            imageLoader = BitmapLoader.create(context);
        }

        @Override
        public final int getItemCount() {
            return photoIndexFiles.length;
        }

        @Override
        public final void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
            PhotoViewHolder holder = (PhotoViewHolder) viewHolder;

            if (holder != null && holder.thumbnail != null) {
                String asset = "Gallery136103/gallery_768633_713344_136103/" + photoIndexFiles[position];
                ImageLoadTask callback = new ImageLoadTask(holder.thumbnail, asset);
                // The view is tagged with the asset it is waiting for before loading starts. The
                // tag is cleared when load returns a drawable at once.
                holder.thumbnail.setTag(asset);

                BitmapDrawable drawable = imageLoader.load(asset, callback);
                if (drawable != null) {
                    holder.thumbnail.setImageDrawable(drawable);
                    holder.thumbnail.setTag(null);
                }
            }
        }

        @Override
        public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int resourceId) {
            View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.index_grid_entry, viewGroup, false);
            return new PhotoViewHolder(view);
        }

        public final class PhotoViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener, View.OnCreateContextMenuListener {

            ImageView thumbnail = null;

            public PhotoViewHolder(View view) {
                super(view);
                view.setOnClickListener(this);

                // The context menu is attached only when at least one of its entries will be
                // offered.
                if ((wallpaperEnabled) || (shareEnabled)) {
                    view.setOnCreateContextMenuListener(this);
                }

                thumbnail = (ImageView)view.findViewById(R.id.thumbnail);
                if (thumbnail != null) {
                    // Makes each cell a square of thumbnailSize pixels, computed in onCreate
                    // before the adapter was set.
                    thumbnail.setLayoutParams(new LinearLayout.LayoutParams(thumbnailSize, thumbnailSize));
                }
            }

            @Override
            public final void onClick(View view) {
                // The adapter position is passed as "index_position". The target class is loaded
                // by name, and a tap does nothing if it is not found. FLAG_ACTIVITY_CLEAR_TOP
                // reuses an existing instance of that activity and finishes any activities above
                // it.
                int galleryIndex = getAdapterPosition();
                Class<?> targetItem = null;
                try {
                    targetItem = Class.forName("com.BeltaZa.WallpaperMobileLegend.Gallery136103_Content");
                    Intent targetIntent = new Intent(Gallery136103.this, targetItem);
                    targetIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    targetIntent.putExtra("index_position", galleryIndex);
                    ActivityLauncher.launch(Gallery136103.this, targetIntent);
                } catch (ClassNotFoundException ignored) {
                }
            }

            @Override
            public final void onCreateContextMenu(ContextMenu menu, View view, ContextMenu.ContextMenuInfo menuInfo) {
                // Each item's id holds this position, and its group id (1 or 3) selects the action
                // that onContextItemSelected runs.
                int position = getAdapterPosition();
                menu.setHeaderTitle(R.string.photo_context_menu_title);

                if (wallpaperEnabled) {
                    menu.add(1, position, 0, R.string.photo_context_menu_wallpaper);
                }

                if (shareEnabled) {
                    menu.add(3, position, 0, R.string.photo_context_menu_share);
                }
            }
        }
    }

    /**
     * Receives every WALLPAPER_CHANGED broadcast but shows the toast only while wallpaperPending
     * is set. It then clears the flag, so one set gives one toast.
     */
    private final class WallpaperSetReceiver extends BroadcastReceiver {
        @Override
        public final void onReceive(Context context, Intent intent) {
            if (wallpaperPending) {
                Toast.makeText(context, R.string.wallpaper_set_successfully, Toast.LENGTH_LONG).show();
                wallpaperPending = false;
            }
        }
    }
}
