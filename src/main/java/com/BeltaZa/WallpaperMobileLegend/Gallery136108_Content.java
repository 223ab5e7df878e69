/*
 * Shows a fixed set of bundled photos in a swipeable pager, with one fragment per photo, captions
 * that can be toggled across all pages, sharing, and setting the current photo as wallpaper. Page
 * data comes from three parallel string arrays (files, titles, captions). The adapter builds a
 * fragment for each index and keeps weak references, so a caption toggle can reach the pages that
 * are still alive. A wallpaper request first passes the storage permission check, then either
 * streams the asset into WallpaperManager or copies it into public Pictures, registers it in
 * MediaStore and offers an ATTACH_DATA chooser. A receiver registered in onCreate and unregistered
 * in onDestroy shows a success toast only while wallpaperPending is set.
 */
package com.BeltaZa.WallpaperMobileLegend;

import android.app.WallpaperManager;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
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

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;

/**
 * The activity listens to its own pager's page changes, so caption state is pushed to each page as
 * it scrolls into view.
 */
public class Gallery136108_Content extends AndromoActivity
implements ViewPager.OnPageChangeListener {
    /**
     * Created in onCreate. Its fragments map is also walked when captions are toggled.
     */
    PhotoPagerAdapter adapter;
    /**
     * Found in the layout during onCreate. Its current item is the photo index that every share
     * and wallpaper action uses.
     */
    PhotoViewPager pager;
    int selectedIndex;

    /**
     * These settings are in place before onCreate runs. captionsVisible starts at captionsDefault,
     * and onCreate may replace it from saved state.
     */
    public Gallery136108_Content() {
        selectedIndex = -1;
        useIntentIndex = true;
        // Wallpaper setting is offered only while FeatureFlags.isWallpaperDisabled() is false.
        canSetWallpaper = !FeatureFlags.isWallpaperDisabled();
        canShare = true;
        captionsDefault = true;
        // A single instance is created here so that the same object is registered in onCreate and
        // unregistered in onDestroy.
        wallpaperChangeReceiver = new WallpaperChangeReceiver();
        wallpaperPending = false;
        captionsVisible = captionsDefault;
        bitmapLoader = null;
    }

    /**
     * When permission is already granted, the wallpaper is set at once from the current page.
     * Otherwise the system is asked, and onRequestPermissionsResult continues the work under
     * request code 2. When a rationale is due, a dialog comes first and only its OK button sends
     * the request.
     */
    private void ensureStoragePermission()
    {
        // Set to 2 before the dialog is built, so a request sent from the dialog carries the same
        // code that onRequestPermissionsResult handles.
        permissionRequestCode = 2;
        if (android.support.v4.content.ContextCompat.checkSelfPermission(this, "android.permission.WRITE_EXTERNAL_STORAGE") != android.content.pm.PackageManager.PERMISSION_GRANTED)
        {
            if (ActivityCompat.shouldShowRequestPermissionRationale(this, android.Manifest.permission.WRITE_EXTERNAL_STORAGE))
            {
                String message = getString(R.string.file_save_permission_request);
                DialogInterface.OnClickListener buttonListener = new DialogInterface.OnClickListener() {

                    @Override
                    public final void onClick(DialogInterface dialog, int which)
                    {
                        switch (which)
                        {
                        // Any other button closes the rationale without asking.
                        case DialogInterface.BUTTON_POSITIVE:
                            ActivityCompat.requestPermissions(Gallery136108_Content.this, new String[] {
                                "android.permission.WRITE_EXTERNAL_STORAGE"
                            }, permissionRequestCode);
                            break;

                        default:
                            break;
                        }
                    }

                };
                (new android.support.v7.app.AlertDialog.Builder(this)).setMessage(message).setPositiveButton(android.R.string.ok, buttonListener).setNegativeButton(android.R.string.cancel, buttonListener).create().show();
            } else
            {
                // The literal 2 matches the case in onRequestPermissionsResult, so a grant here
                // also leads on to setWallpaperFromPhoto.
                ActivityCompat.requestPermissions(this, new String[] {
                    "android.permission.WRITE_EXTERNAL_STORAGE"
                }, 2);
            }
        } else
        {
            setWallpaperFromPhoto(pager.getCurrentItem());
        }
    }

    /**
     * The group id carries the action: 1 means wallpaper and 3 means share, while both items use
     * id 0. onContextItemSelected therefore switches on getGroupId.
     */
    @Override
    public void onCreateContextMenu(ContextMenu menu, View view, ContextMenu.ContextMenuInfo menuInfo)
    {
        super.onCreateContextMenu(menu, view, menuInfo);
        menu.setHeaderTitle(R.string.photo_context_menu_title);
        if (canSetWallpaper)
        {
            menu.add(1, 0, 0, R.string.photo_context_menu_wallpaper);
        }
        if (canShare)
        {
            menu.add(3, 0, 0, R.string.photo_context_menu_share);
        }
    }

    private int permissionRequestCode;
    /**
     * When true, onCreate opens the pager at the "index_position" intent extra.
     */
    private boolean useIntentIndex;
    private boolean canSetWallpaper;
    private boolean canShare;
    private boolean captionsDefault;
    private final BroadcastReceiver wallpaperChangeReceiver;
    /**
     * Set just before the asset is streamed into WallpaperManager. It is cleared on an IO failure
     * or by the receiver after the success toast. The chooser path does not set it, so a wallpaper
     * set through another app shows no toast here.
     */
    private boolean wallpaperPending;
    /**
     * The live caption state. New fragments receive it in getItem, the captions menu item flips
     * it, and it is saved under "CaptionState".
     */
    private boolean captionsVisible;
    /**
     * Created in onCreate before the adapter, and handed to every PhotoViewerFragment that getItem
     * builds.
     */
    private BitmapLoader bitmapLoader;

    /**
     * Copies the asset for photo index into a subfolder of the public Pictures directory under a
     * name that is not taken, and returns its file URI. With isWallpaper set the base name becomes
     * "wallpaper" and keeps the asset's extension. Returns null when index has no asset path or the
     * copy fails.
     */
    private Uri copyPhotoToPictures(int index, boolean isWallpaper)
    {
        File target = null;
        // An index outside the photo array, or an empty entry, gives "", and in that case null is
        // returned.
        String assetPath = getPhotoAssetPath(index);
        if (assetPath != "")
        {
            Uri assetUri = Uri.parse(assetPath);
            if (assetUri != null)
            {
                // This is the photo's file name from the resource array, for example "hero.png".
                String fileName = assetUri.getLastPathSegment();
                // The extension keeps its dot, so "hero.png" gives ".png". A name without a dot
                // gives "".
                String extension = fileName.lastIndexOf(".") < 0 ? "" : fileName.substring(fileName.lastIndexOf("."));
                // For a wallpaper, "hero.png" becomes base "wallpaper" with ".png". uniqueFileUrl
                // then produces "wallpaper.png", or "wallpaper1.png" if that name is taken.
                if (isWallpaper)
                {
                    if (fileName == null || "".equals(fileName))
                    {
                        fileName = "wallpaper";
                        extension = ".jpg";
                    } else
                    {
                        extension = fileName.lastIndexOf(".") < 0 ? "" : fileName.substring(fileName.lastIndexOf("."));
                        fileName = "wallpaper";
                    }
                } else
                if (fileName == null || "".equals(fileName))
                {
                    fileName = "image";
                    extension = ".jpg";
                }
                File folder;
                // From API 8 the public Pictures directory comes from the platform. Older builds
                // assemble the same path under the external storage root by hand.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO)
                {
                    folder = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), File.separator + "Wallpaper ML Lengkap");
                } else
                {
                    folder = new File(Environment.getExternalStorageDirectory() + File.separator + "Pictures" + File.separator + "Wallpaper ML Lengkap");
                }
                // If the folder cannot be created, the copy below throws IOException, the file is
                // deleted and null is returned.
                if (!folder.exists())
                {
                    folder.mkdirs();
                }
                String filePath = folder.getAbsolutePath();
                if (filePath != null)
                {
                    filePath = uniqueFileUrl(filePath, fileName, extension);
                }
                Uri uri;
                if (filePath != null)
                {
                    uri = Uri.parse(filePath);
                    if (uri != null)
                    {
                        // getPath drops the file scheme, which leaves the absolute file system
                        // path for the File.
                        target = new File(uri.getPath());
                    }
                } else
                {
                    uri = null;
                }
                if (target != null)
                {
                    try
                    {
                        // AssetManager.openFd throws FileNotFoundException, an IOException, for
                        // assets the package stores compressed. That case lands in the catch
                        // below.
                        copyAssetToFile(getResources().getAssets().openFd(assetPath), target);
                        // Asks the media scanner to index the new file, so gallery apps and the
                        // MediaStore lookup in setWallpaperFromPhoto can find it.
                        sendBroadcast(new Intent("android.intent.action.MEDIA_SCANNER_SCAN_FILE", uri));
                        return uri;
                    }
                    catch (IOException e)
                    {
                        e.printStackTrace();
                        // Removes a partly written file, so a failed copy leaves no truncated
                        // image holding the unique name.
                        target.delete();
                        return null;
                    }
                }
                // Reached only when no file path was produced. uri is then null, so null is
                // returned.
                return uri;
            }
        }
        return null;
    }

    private static String uniqueFileUrl(String directory, String baseName, String extension)
    {
        int i = 0;
        String fileName;
        File file;
        for (fileName = baseName + extension; (file = new File(directory, fileName)).exists(); fileName = baseName + i + extension)
        {
            i++;
        }

        return "file://" + directory + File.separator + fileName;
    }

    /**
     * Copies in 8 KB chunks through buffered streams. Errors are logged and rethrown, so
     * copyPhotoToPictures can delete the target and return null.
     */
    private static void copyAssetToFile(AssetFileDescriptor assetFileDescriptor, File file)
        throws IOException
    {
        InputStream inputStream = null;
        java.io.OutputStream outputStream = null;
        try
        {
            byte[] buffer = new byte[8192];
            inputStream = new BufferedInputStream(assetFileDescriptor.createInputStream());
            outputStream = new BufferedOutputStream(new FileOutputStream(file));
            int read;
            // read returns -1 at the end of the stream. Only the bytes read are written, because
            // the last chunk is usually short.
            while ((read = inputStream.read(buffer)) != -1)
            {
                outputStream.write(buffer, 0, read);
            }
        }
        catch (IOException copyException)
        {
            copyException.printStackTrace();
            throw copyException;
        }
        finally
        {
            // Closing the buffered output flushes it, so the last buffered bytes reach the file
            // only at this point.
            try
            {
                if (inputStream != null)
                {
                    inputStream.close();
                }
                if (outputStream != null)
                {
                    outputStream.close();
                }
            }
            catch (IOException closeException)
            {
                closeException.printStackTrace();
                throw closeException;
            }
        }
    }

    /**
     * Returns a chooser for sending photo index as image/jpeg, or null when sharing is off or index
     * has no asset path.
     */
    private Intent createShareIntent(int index)
    {
        Intent intent = null;
        if (canShare)
        {
            Intent shareIntent = null;
            if (canShare)
            {
                shareIntent = new Intent("android.intent.action.SEND");
                shareIntent.setType("image/jpeg");
                String assetPath = getPhotoAssetPath(index);
                if (assetPath != "")
                {
                    // The stream is a content URI with the asset path appended. The receiving app
                    // reads the photo through that provider, so no file copy is made for sharing.
                    shareIntent.putExtra("android.intent.extra.STREAM", Uri.parse("content://com.BeltaZa.WallpaperMobileLegend.provider.FileAssetProvider/" + assetPath));
                } else
                {
                    shareIntent = null;
                }
            }
            if (shareIntent != null)
            {
                intent = Intent.createChooser(shareIntent, getString(R.string.share_using));
            }
        }
        return intent;
    }

    /**
     * Turns a pager index into an asset path by prefixing the gallery's asset folder to the file
     * name in the photo array. Index 0 with the entry "p.jpg" gives "<folder>/p.jpg".
     */
    private String getPhotoAssetPath(int index)
    {
        // This is the same array the adapter counts, so pager positions and photo indices line up
        // one to one.
        String photoFiles[] = getResources().getStringArray(R.array.Gallery136108_photo_files);
        if (index >= 0 && index < photoFiles.length && !"".equals(photoFiles[index]))
        {
            return "Gallery136108/gallery_768633_713344_136108/" + photoFiles[index];
        } else
        {
            return "";
        }
    }

    @Override
    public void onBackPressed()
    {
        super.onBackPressed();
    }

    /**
     * Acts on the page currently shown, not on the view the menu was opened from. Group 2 is
     * consumed with no action, and unknown groups go to the parent.
     */
    @Override
    public boolean onContextItemSelected(MenuItem item)
    {
        int position = pager.getCurrentItem();
        boolean handled;
        if (position != -1)
        {
            switch (item.getGroupId())
            {
            case 1:
                if (canSetWallpaper)
                {
                    ensureStoragePermission();
                }
                break;

            case 2:
                break;

            // The share chooser opens only when an intent was built. A photo without an asset path
            // quietly does nothing.
            case 3:
                if (canShare)
                {
                    Intent intent = createShareIntent(position);
                    if (intent != null)
                    {
                        startActivity(intent);
                    }
                }
                break;

            default:
                return super.onContextItemSelected(item);
            }
            handled = true;
        } else
        {
            handled = super.onContextItemSelected(item);
        }
        return handled;
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        // The caption state must be known before the adapter is set, because getItem passes
        // captionsVisible to each new fragment. That is why state is read here, before setAdapter.
        super.onCreate(savedInstanceState);
        setToolbarTitle(R.string.Gallery136108_activity_title);
        if (savedInstanceState != null)
        {
            // A saved bundle without the key falls back to showing captions.
            captionsVisible = savedInstanceState.getBoolean("CaptionState", true);
        } else
        {
            captionsVisible = captionsDefault;
        }
        // Created before setAdapter, because getItem hands this loader to every fragment it
        // creates.
        bitmapLoader = BitmapLoader.create(this);
        // Paired with unregisterReceiver in onDestroy. Without it, the success toast would never
        // appear.
        registerReceiver(wallpaperChangeReceiver, new IntentFilter("android.intent.action.WALLPAPER_CHANGED"));
        adapter = new PhotoPagerAdapter(getSupportFragmentManager());
        pager = (PhotoViewPager)findViewById(R.id.pager);
        // The margin is 16dp; at density 2.0 that is 32 pixels.
        pager.setPageMargin((int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 16F, getResources().getDisplayMetrics()));
        pager.setAdapter(adapter);
        // The activity itself handles page changes, which drives the caption calls in
        // onPageScrolled and onPageSelected.
        pager.setOnPageChangeListener(this);
        if (useIntentIndex)
        {
            Bundle extras = getIntent().getExtras();
            int index;
            if (extras != null)
            {
                index = extras.getInt("index_position", -1);
            } else
            {
                index = -1;
            }
            // -1 means no extra was given, so the pager stays on page 0. A given index is shown
            // without animation.
            if (index != -1)
            {
                pager.setCurrentItem(index, false);
            }
        }
        // Fills the contentAdLayout container with a banner for the CONTENT placement.
        AdBannerLoader.load(this, (LinearLayout)findViewById(R.id.contentAdLayout), com.BeltaZa.WallpaperMobileLegend.ads.AdPlacement.CONTENT);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
        MenuItem shareItem = null;
        // The inflated menu is then trimmed: captions are removed when captions are off by
        // default, and set-as-wallpaper is removed when wallpaper setting is disabled.
        getMenuInflater().inflate(R.menu.photo_viewer_options_menu, menu);
        if (menu != null)
        {
            if (!captionsDefault)
            {
                menu.removeItem(R.id.captions);
            }
            if (!canSetWallpaper)
            {
                menu.removeItem(R.id.set_as_wallpaper);
            }
        }
        if (canShare)
        {
            // Share is added in code rather than from the menu resource, and is shown as an
            // always-visible toolbar action with a share icon.
            shareItem = menu.add(0, R.id.share, 0, R.string.options_menu_share);
            if (shareItem != null)
            {
                shareItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
                if (shareItem != null)
                {
                    shareItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
                    shareItem.setIcon(R.drawable.ic_share_black_24dp);
                }
            }
        }
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public void onDestroy()
    {
        super.onDestroy();
        // Matches the registerReceiver call in onCreate.
        unregisterReceiver(wallpaperChangeReceiver);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        switch (item.getItemId())
        {
        default:
            return super.onOptionsItemSelected(item);

        // Flipping the flag changes captions on the current page with animation and on every other
        // live page without it. Pages whose fragment was destroyed read the new flag when getItem
        // rebuilds them.
        case R.id.captions:
            captionsVisible = !captionsVisible;
            int current = pager.getCurrentItem();
            applyCaptionState(current, captionsVisible, true);
            for (int page = 0; page < adapter.getCount(); page++)
            {
                // Positions never instantiated have no entry and give null. Destroyed positions
                // keep a cleared reference that also yields null.
                WeakReference<Fragment> reference = adapter.fragments.get(page);
                PhotoViewerFragment fragment;
                if (reference != null)
                {
                    fragment = (PhotoViewerFragment)reference.get();
                } else
                {
                    fragment = null;
                }
                if (page != current && fragment != null)
                {
                    fragment.setCaptionsVisible(captionsVisible, false);
                }
            }

            break;

        case R.id.set_as_wallpaper:
            // Follows the same permission-then-wallpaper path as the context menu item.
            ensureStoragePermission();
            break;

        case R.id.share:
            startActivity(createShareIntent(pager.getCurrentItem()));
            break;
        }
        return true;
    }

    @Override
    protected void onPause()
    {
        super.onPause();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int grantResults[])
    {
        switch (requestCode)
        {
        default:
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
            break;

        // Handles only code 2, the storage request from ensureStoragePermission. Other codes go to
        // the parent.
        case 2:
            // A denial or an empty result array does nothing.
            if (grantResults.length > 0 && grantResults[0] == android.content.pm.PackageManager.PERMISSION_GRANTED)
            {
                setWallpaperFromPhoto(pager.getCurrentItem());
            }
            break;
        }
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState)
    {
        // Read again here because this runs after onCreate. Both places use the same key and the
        // same default.
        if (savedInstanceState != null)
        {
            captionsVisible = savedInstanceState.getBoolean("CaptionState", true);
        }
        super.onRestoreInstanceState(savedInstanceState);
    }

    @Override
    protected void onResume()
    {
        super.onResume();
    }

    @Override
    public void onSaveInstanceState(Bundle outState)
    {
        super.onSaveInstanceState(outState);
        if (outState != null)
        {
            // Stored after the parent saves its own state, under the key that onCreate and
            // onRestoreInstanceState read.
            outState.putBoolean("CaptionState", captionsVisible);
        }
    }

    @Override
    protected void onStart()
    {
        super.onStart();
    }

    @Override
    protected void onStop()
    {
        super.onStop();
    }

    /**
     * Sets photo index as wallpaper. Old devices without the wallpaper API get the asset streamed
     * straight into WallpaperManager. Other devices get a copy in Pictures, registered in
     * MediaStore and offered through an ATTACH_DATA chooser. If no activity takes that chooser,
     * the code falls back to the set-as screen or the direct stream.
     */
    private void setWallpaperFromPhoto(int index)
    {
        // Stays null unless MediaStore supplies a row, and the chooser is only offered for a
        // non-null uri.
        Uri uri = null;
        if (canSetWallpaper)
        {
            // The direct stream path applies only below API 9 and when WallpaperSupport reports no
            // chooser support. Every other device takes the copy-and-chooser path.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.GINGERBREAD && !WallpaperSupport.isChooserSupported())
            {
                // Older devices: write the asset straight into the wallpaper manager
                String assetPath = getPhotoAssetPath(index);
                if (assetPath != "")
                {
                    try
                    {
                        // Set before setStream, so the WALLPAPER_CHANGED broadcast it triggers
                        // finds the flag and the success toast appears.
                        wallpaperPending = true;
                        InputStream stream = getResources().getAssets().open(assetPath);
                        try
                        {
                            WallpaperManager.getInstance(this).setStream(stream);
                        }
                        finally
                        {
                            stream.close();
                        }
                        getActivityTitleForAnalytics();
                    }
                    catch (IOException e)
                    {
                        wallpaperPending = false;
                        Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
                    }
                }
            } else
            if (canSetWallpaper)
            {
                String assetPath = getPhotoAssetPath(index);
                if (assetPath != "")
                {
                    // canSetWallpaper is true inside this branch, so the copy is always named as a
                    // wallpaper file.
                    Uri fileUri = copyPhotoToPictures(index, canSetWallpaper);
                    if (fileUri == null)
                    {
                        Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
                        return;
                    }
                    File file = new File(fileUri.getPath());
                    String path = file.getAbsolutePath();
                    // The scanner broadcast sent during the copy may already have added a row, so
                    // an existing row is looked up first to avoid a second insert.
                    Cursor cursor = getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, new String[] {
                        "_id"
                    }, "_data=? ", new String[] {
                        path
                    }, null);
                    if (cursor != null && cursor.moveToFirst())
                    {
                        int id = cursor.getInt(cursor.getColumnIndex("_id"));
                        uri = Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, String.valueOf(id));
                    } else
                    if (file.exists())
                    {
                        // With no row yet but the file present, a row holding only the path is
                        // inserted, and its content URI becomes the chooser data.
                        ContentValues values = new ContentValues();
                        values.put("_data", path);
                        uri = getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
                    }
                    if (cursor != null)
                    {
                        cursor.close();
                    }
                    if (uri != null)
                    {
                        Intent intent = new Intent("android.intent.action.ATTACH_DATA");
                        intent.setDataAndType(uri, "image/*");
                        intent.putExtra("mimeType", "image/*");
                        // The chosen app can then open the MediaStore row.
                        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                        Intent chooser = Intent.createChooser(intent, getString(R.string.set_as_chooser_title));
                        // Starts the chosen app in its own task.
                        chooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        getActivityTitleForAnalytics();
                        try
                        {
                            startActivity(chooser);
                        }
                        catch (ActivityNotFoundException exception)
                        {
                            // When no app accepts ATTACH_DATA, the platform wallpaper picker is
                            // tried first. Only when that is missing is the asset streamed
                            // directly, as on old devices.
                            if (WallpaperSupport.hasWallpaperPicker())
                            {
                                WallpaperSupport.openWallpaperPicker(this);
                            } else
                            {
                                try
                                {
                                    if (assetPath != "")
                                    {
                                        try
                                        {
                                            wallpaperPending = true;
                                            InputStream stream = getResources().getAssets().open(assetPath);
                                            try
                                            {
                                                WallpaperManager.getInstance(this).setStream(stream);
                                            }
                                            finally
                                            {
                                                stream.close();
                                            }
                                            getActivityTitleForAnalytics();
                                        }
                                        catch (IOException e)
                                        {
                                            wallpaperPending = false;
                                            Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
                                        }
                                    }
                                }
                                catch (NullPointerException ignored) { }
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Indices outside 0..count-1 are ignored, so callers may pass position+1 on the last page.
     * instantiateItem returns the existing fragment for position or creates one.
     */
    private void applyCaptionState(int position, boolean visible, boolean animate)
    {
        // The range check lets onPageScrolled pass position+1 on the last page without failing.
        if (position >= 0 && position < adapter.getCount())
        {
            // Calling the adapter's instantiateItem returns the fragment already held for that
            // position, or builds one. Either way it refreshes the weak reference in the fragments
            // map.
            PhotoViewerFragment fragment = (PhotoViewerFragment)adapter.instantiateItem(pager, position);
            if (fragment != null)
            {
                fragment.setCaptionsVisible(visible, animate);
            }
        }
    }

    /**
     * This is an empty implementation required by the listener interface, since only scroll and
     * selection events matter here.
     */
    @Override
    public final void onPageScrollStateChanged(int state)
    {
    }

    /**
     * Applies the caption state to page position and to page position+1; on the last page the
     * second call is dropped by the range check.
     */
    @Override
    public final void onPageScrolled(int position, float positionOffset, int positionOffsetPixels)
    {
        applyCaptionState(position, captionsVisible, false);
        applyCaptionState(position + 1, captionsVisible, false);
    }

    @Override
    public final void onPageSelected(int position)
    {
        // The pager's activePhotoView is cleared each time a new page is selected, before the
        // caption state is applied.
        pager.activePhotoView = null;
        applyCaptionState(position, captionsVisible, false);
    }

    @Override
    protected void setContentView()
    {
        setContentView(R.layout.photo_main);
    }

    @Override
    protected String getActivityTitleForAnalytics()
    {
        return getString(R.string.Gallery136108_activity_title);
    }

    @Override
    protected String getActivityTypeForAnalytics()
    {
        return "Photo";
    }

    @Override
    protected int getDetailOverridesResId()
    {
        // Unpinned detail styles are swapped for their pinned counterparts, for example
        // UnpinnedNoImage to PinnedNoImage. Any other style passes through unchanged.
        int styleId = super.getDetailOverridesResId();
        if (styleId == R.style.DetailOverrides_UnpinnedWithBackgroundImage)
        {
            return R.style.DetailOverrides_PinnedWithBackgroundImage;
        }
        if (styleId == R.style.DetailOverrides_UnpinnedNoImage)
        {
            return R.style.DetailOverrides_PinnedNoImage;
        } else
        {
            return styleId;
        }
    }

    @Override
    protected boolean getHandleCustomWindowColor()
    {
        // Returning false leaves window colouring to the theme rather than to the parent activity.
        return false;
    }

    @Override
    public String[] getParentClassNamesArray()
    {
        // The parent class names come from a string array resource, which the parent activity uses
        // for navigation.
        return getResources().getStringArray(R.array.activity_000_classes);
    }

    @Override
    protected boolean isDetailActivity()
    {
        return true;
    }

    @Override
    protected boolean isParentReachable()
    {
        // Uses the shared static helper, with the "material" style name, to decide whether the
        // parent screen can be reached.
        return utils.isParentReachable(this, "material");
    }

    @Override
    protected boolean isToolbarEnabled()
    {
        return true;
    }

    private static AndromoActivity.ActivityHelper utils = new AndromoActivity.ActivityHelper();



    /**
     * Fires for any wallpaper change, including ones made by other apps, but shows the toast only
     * while a direct set from this activity is pending.
     */
    private final class WallpaperChangeReceiver extends BroadcastReceiver
    {

        @Override
        public final void onReceive(Context context, Intent intent)
        {
            if (wallpaperPending)
            {
                Toast.makeText(context, R.string.wallpaper_set_successfully, Toast.LENGTH_LONG).show();
                wallpaperPending = false;
            }
        }

        private WallpaperChangeReceiver()
        {
        }
    }


    /**
     * The state pager adapter may destroy off-screen fragments and rebuild them later through
     * getItem. The fragments map follows those changes, keyed by position.
     */
    public final class PhotoPagerAdapter extends FragmentStatePagerAdapter
    {

        @Override
        public final void destroyItem(ViewGroup container, int position, Object object)
        {
            super.destroyItem(container, position, object);
            // The entry is cleared but kept in the map, so later lookups for this position get a
            // null fragment and skip it.
            WeakReference<Fragment> reference = fragments.get(position);
            if (reference != null)
            {
                reference.clear();
            }
        }

        @Override
        public final int getCount()
        {
            // The count is read from the photo array on every call, the same array
            // getPhotoAssetPath indexes.
            return getResources().getStringArray(R.array.Gallery136108_photo_files).length;
        }

        @Override
        public final Fragment getItem(int position)
        {
            PhotoViewerFragment fragment = null;
            Resources resources = getResources();
            if (resources != null)
            {
                String files[] = resources.getStringArray(R.array.Gallery136108_photo_files);
                String titles[] = resources.getStringArray(R.array.Gallery136108_photo_titles);
                String captions[] = resources.getStringArray(R.array.Gallery136108_photo_captions);
                if (files != null && titles != null && captions != null)
                {
                    // files, titles and captions are parallel arrays. titles and captions need at
                    // least as many entries as files, or indexing by position throws.
                    fragment = PhotoViewerFragment.newInstance("Gallery136108/gallery_768633_713344_136108/" + files[position], titles[position], captions[position], captionsVisible, bitmapLoader);
                }
            }
            return fragment;
        }

        @Override
        public final Object instantiateItem(ViewGroup container, int position)
        {
            // The parent returns the fragment it already holds for this position, or otherwise
            // calls getItem to create one.
            Object item = super.instantiateItem(container, position);
            if (item != null)
            {
                PhotoViewerFragment fragment = (PhotoViewerFragment)item;
                WeakReference<Fragment> reference = fragments.get(position);
                if (reference != null)
                {
                    reference.clear();
                }
                // Replaces any older reference, so the map always points at the fragment the pager
                // currently uses for that position.
                fragments.put(position, new WeakReference<Fragment>(fragment));
            }
            return item;
        }

        /**
         * Weak references let destroyed fragments be collected even though the map still has an
         * entry for their position.
         */
        Map<Integer, WeakReference<Fragment>> fragments = new HashMap<>();

        public PhotoPagerAdapter(FragmentManager fragmentManager)
        {
            super(fragmentManager);
        }
    }

}
