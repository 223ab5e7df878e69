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

public class Gallery136108_Content extends AndromoActivity
implements ViewPager.OnPageChangeListener {
    PhotoPagerAdapter adapter;
    PhotoViewPager pager;
    int selectedIndex;

    public Gallery136108_Content() {
        selectedIndex = -1;
        useIntentIndex = true;
        // Wallpaper setting is offered only while FeatureFlags.isWallpaperDisabled() is false.
        canSetWallpaper = !FeatureFlags.isWallpaperDisabled();
        canShare = true;
        captionsDefault = true;
        wallpaperChangeReceiver = new WallpaperChangeReceiver((byte) 0);
        wallpaperPending = false;
        // Starting value only; onCreate replaces it from the saved state or the default.
        captionsVisible = captionsDefault;
        helper = null;
    }

    /**
     * The wallpaper path writes into public Pictures, so WRITE_EXTERNAL_STORAGE must be held
     * first. If it is already granted the wallpaper is set at once; otherwise the result arrives
     * in onRequestPermissionsResult under code 2.
     */
    private void ensureStoragePermission()
    {
        // Must stay equal to the 2 used below and to case 2 in onRequestPermissionsResult.
        permissionRequestCode = 2;
        if (android.support.v4.content.ContextCompat.checkSelfPermission(this, "android.permission.WRITE_EXTERNAL_STORAGE") != android.content.pm.PackageManager.PERMISSION_GRANTED)
        {
            if (ActivityCompat.shouldShowRequestPermissionRationale(this, android.Manifest.permission.WRITE_EXTERNAL_STORAGE))
            {
                String s = getString(R.string.file_save_permission_request);
                DialogInterface.OnClickListener onclicklistener = new DialogInterface.OnClickListener() {

                    @Override
                    public final void onClick(DialogInterface dialoginterface, int i)
                    {
                        switch (i)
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
                (new android.support.v7.app.AlertDialog.Builder(this)).setMessage(s).setPositiveButton(android.R.string.ok, onclicklistener).setNegativeButton(android.R.string.cancel, onclicklistener).create().show();
            } else
            {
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
     * Group ids carry the meaning, item ids are all 0: group 1 sets the wallpaper and group 3
     * shares, matching the switch in onContextItemSelected.
     */
    @Override
    public void onCreateContextMenu(ContextMenu contextmenu, View view, ContextMenu.ContextMenuInfo contextmenuinfo)
    {
        super.onCreateContextMenu(contextmenu, view, contextmenuinfo);
        contextmenu.setHeaderTitle(R.string.photo_context_menu_title);
        if (canSetWallpaper)
        {
            contextmenu.add(1, 0, 0, R.string.photo_context_menu_wallpaper);
        }
        if (canShare)
        {
            contextmenu.add(3, 0, 0, R.string.photo_context_menu_share);
        }
    }

    private int permissionRequestCode;
    private boolean useIntentIndex;
    private boolean canSetWallpaper;
    private boolean canShare;
    private boolean captionsDefault;
    private final BroadcastReceiver wallpaperChangeReceiver;
    private boolean wallpaperPending;
    private boolean captionsVisible;
    private BitmapLoader helper;

    /**
     * Copies the asset for photo i into a subfolder of the public Pictures directory under a name
     * that is not taken, and returns its file URI. With flag set the base name becomes "wallpaper"
     * and keeps the asset's extension. Returns null when i has no asset path or the copy fails.
     */
    private Uri copyPhotoToPictures(int i, boolean flag)
    {
        File target = null;
        String s = getPhotoAssetPath(i);
        if (s != "")
        {
            Uri uri1 = Uri.parse(s);
            if (uri1 != null)
            {
                String s1 = uri1.getLastPathSegment();
                String s2 = s1.lastIndexOf(".") < 0 ? "" : s1.substring(s1.lastIndexOf("."));
                if (flag)
                {
                    if (s1 == null || "".equals(s1))
                    {
                        s1 = "wallpaper";
                        s2 = ".jpg";
                    } else
                    {
                        s2 = s1.lastIndexOf(".") < 0 ? "" : s1.substring(s1.lastIndexOf("."));
                        s1 = "wallpaper";
                    }
                } else
                if (s1 == null || "".equals(s1))
                {
                    s1 = "image";
                    s2 = ".jpg";
                }
                File file;
                // getExternalStoragePublicDirectory exists from API level 8; older builds spell
                // out the same Pictures path by hand.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO)
                {
                    file = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), (new StringBuilder()).append(File.separator).append("Wallpaper ML Lengkap").toString());
                } else
                {
                    file = new File((new StringBuilder()).append(Environment.getExternalStorageDirectory()).append(File.separator).append("Pictures").append(File.separator).append("Wallpaper ML Lengkap").toString());
                }
                if (!file.exists())
                {
                    file.mkdirs();
                }
                String s3 = file.getAbsolutePath();
                if (s3 != null)
                {
                    s3 = uniqueFileUrl(s3, s1, s2);
                }
                Uri uri;
                if (s3 != null)
                {
                    uri = Uri.parse(s3);
                    if (uri != null)
                    {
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
                        // AssetManager.openFd works only on assets stored uncompressed in the
                        // package; otherwise it throws and the catch below handles it.
                        copyAssetToFile(getResources().getAssets().openFd(s), target);
                        // The media scanner broadcast makes the new file show up in gallery apps.
                        sendBroadcast(new Intent("android.intent.action.MEDIA_SCANNER_SCAN_FILE", uri));
                        return uri;
                    }
                    catch (IOException ioexception)
                    {
                        ioexception.printStackTrace();
                        target.delete();
                        return null;
                    }
                }
                return uri;
            }
        }
        return null;
    }

    private static String uniqueFileUrl(String s, String s1, String s2)
    {
        int i = 0;
        String s3;
        File file;
        // The first try is the bare name plus extension; each clash bumps i before the next name
        // is built, so "wallpaper.jpg", then "wallpaper1.jpg", then "wallpaper2.jpg", and so on
        // until one is free.
        for (s3 = (new StringBuilder()).append(s1).append(s2).toString(); (file = new File(s, s3)).exists(); s3 = (new StringBuilder()).append(s1).append(i).append(s2).toString())
        {
            i++;
        }

        return (new StringBuilder()).append("file://").append(s).append(File.separator).append(s3).toString();
    }

    /**
     * Copies the asset into file in 8 KB chunks. Both streams are closed in finally, and a read,
     * write or close failure is logged and then rethrown to the caller.
     */
    private static void copyAssetToFile(AssetFileDescriptor assetfiledescriptor, File file)
        throws IOException
    {
        InputStream inputstream = null;
        java.io.OutputStream outputstream = null;
        try
        {
            byte[] buffer = new byte[8192];
            inputstream = new BufferedInputStream(assetfiledescriptor.createInputStream());
            outputstream = new BufferedOutputStream(new FileOutputStream(file));
            int i;
            while ((i = inputstream.read(buffer)) != -1)
            {
                outputstream.write(buffer, 0, i);
            }
        }
        catch (IOException ioexception)
        {
            ioexception.printStackTrace();
            throw ioexception;
        }
        finally
        {
            try
            {
                if (inputstream != null)
                {
                    inputstream.close();
                }
                if (outputstream != null)
                {
                    outputstream.close();
                }
            }
            catch (IOException closeexception)
            {
                closeexception.printStackTrace();
                throw closeexception;
            }
        }
    }

    /**
     * Returns a chooser for sending photo i as image/jpeg, or null when sharing is off or i has no
     * asset path.
     */
    private Intent createShareIntent(int i)
    {
        Intent intent = null;
        if (canShare)
        {
            Intent obj = null;
            if (canShare)
            {
                obj = new Intent("android.intent.action.SEND");
                obj.setType("image/jpeg");
                String s = getPhotoAssetPath(i);
                if (s != "")
                {
                    // The share stream is a content URI under this app's provider authority
                    // followed by the asset path, so that provider has to serve files by asset
                    // path.
                    obj.putExtra("android.intent.extra.STREAM", Uri.parse((new StringBuilder("content://com.BeltaZa.WallpaperMobileLegend.provider.FileAssetProvider/")).append(s).toString()));
                } else
                {
                    obj = null;
                }
            }
            if (obj != null)
            {
                intent = Intent.createChooser(obj, getString(R.string.share_using));
            }
        }
        return intent;
    }

    /**
     * Maps a pager index to its asset path. For example, entry "a.jpg" becomes
     * "Gallery136108/gallery_768633_713344_136108/a.jpg". An index outside the array, or an empty
     * entry, gives "".
     */
    private String getPhotoAssetPath(int i)
    {
        String as[] = getResources().getStringArray(R.array.Gallery136108_photo_files);
        if (i >= 0 && i < as.length && !"".equals(as[i]))
        {
            return (new StringBuilder("Gallery136108/gallery_768633_713344_136108/")).append(as[i]).toString();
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

    @Override
    public boolean onContextItemSelected(MenuItem menuitem)
    {
        int i = pager.getCurrentItem();
        boolean flag;
        if (i != -1)
        {
            // The switch is on the group id, not the item id. Group 2 is accepted but does
            // nothing, and unknown groups go to the superclass.
            switch (menuitem.getGroupId())
            {
            case 1:
                if (canSetWallpaper)
                {
                    ensureStoragePermission();
                }
                break;

            case 2:
                break;

            case 3:
                if (canShare)
                {
                    Intent intent = createShareIntent(i);
                    if (intent != null)
                    {
                        startActivity(intent);
                    }
                }
                break;

            default:
                return super.onContextItemSelected(menuitem);
            }
            flag = true;
        } else
        {
            flag = super.onContextItemSelected(menuitem);
        }
        return flag;
    }

    @Override
    public void onCreate(Bundle bundle)
    {
        super.onCreate(bundle);
        setToolbarTitle(R.string.Gallery136108_activity_title);
        if (bundle != null)
        {
            // A saved state without the key shows captions.
            captionsVisible = bundle.getBoolean("CaptionState", true);
        } else
        {
            captionsVisible = captionsDefault;
        }
        // The loader has to exist before the adapter runs, because getItem hands it to every
        // fragment.
        helper = BitmapLoader.create(this);
        // Registered here and unregistered in onDestroy; the two must stay paired.
        registerReceiver(wallpaperChangeReceiver, new IntentFilter("android.intent.action.WALLPAPER_CHANGED"));
        adapter = new PhotoPagerAdapter(getSupportFragmentManager());
        pager = (PhotoViewPager)findViewById(R.id.pager);
        // Unit 1 is TypedValue.COMPLEX_UNIT_DIP, so the margin is 16dp; at density 2.0 that is 32
        // pixels.
        pager.setPageMargin((int)TypedValue.applyDimension(1, 16F, getResources().getDisplayMetrics()));
        pager.setAdapter(adapter);
        pager.setOnPageChangeListener(this);
        // The "index_position" extra chooses the first page with no animation; when it is missing
        // or -1 the pager stays on page 0.
        if (useIntentIndex)
        {
            Bundle extras = getIntent().getExtras();
            int i;
            if (extras != null)
            {
                i = extras.getInt("index_position", -1);
            } else
            {
                i = -1;
            }
            if (i != -1)
            {
                pager.setCurrentItem(i, false);
            }
        }
        AdBannerLoader.load(this, (LinearLayout)findViewById(R.id.contentAdLayout), com.BeltaZa.WallpaperMobileLegend.ads.AdPlacement.CONTENT);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
        MenuItem menuitem = null;
        getMenuInflater().inflate(R.menu.photo_viewer_options_menu, menu);
        if (menu != null)
        {
            // The captions item is only offered when captions are on by default.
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
            menuitem = menu.add(0, R.id.share, 0, R.string.options_menu_share);
            if (menuitem != null)
            {
                menuitem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
                if (menuitem != null)
                {
                    menuitem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
                    menuitem.setIcon(R.drawable.ic_share_black_24dp);
                }
            }
        }
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public void onDestroy()
    {
        super.onDestroy();
        unregisterReceiver(wallpaperChangeReceiver);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem menuitem)
    {
        switch (menuitem.getItemId())
        {
        default:
            return super.onOptionsItemSelected(menuitem);

        // Only the current page animates its caption change. The loop reaches every other page
        // whose fragment is still alive through the adapter's weak references.
        case R.id.captions:
            captionsVisible = !captionsVisible;
            int i = pager.getCurrentItem();
            applyCaptionState(i, captionsVisible, true);
            for (int j = 0; j < adapter.getCount(); j++)
            {
                WeakReference<Fragment> weakreference = adapter.fragments.get(j);
                PhotoViewerFragment obj;
                if (weakreference != null)
                {
                    obj = (PhotoViewerFragment)weakreference.get();
                } else
                {
                    obj = null;
                }
                if (j != i && obj != null)
                {
                    obj.setCaptionsVisible(captionsVisible, false);
                }
            }

            break;

        case R.id.set_as_wallpaper:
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
    public void onRequestPermissionsResult(int i, String as[], int ai[])
    {
        switch (i)
        {
        default:
            super.onRequestPermissionsResult(i, as, ai);
            break;

        case 2:
            // A denial or an empty result array does nothing.
            if (ai.length > 0 && ai[0] == android.content.pm.PackageManager.PERMISSION_GRANTED)
            {
                setWallpaperFromPhoto(pager.getCurrentItem());
            }
            break;
        }
    }

    /**
     * Reads the same "CaptionState" key that onSaveInstanceState writes.
     */
    @Override
    protected void onRestoreInstanceState(Bundle bundle)
    {
        if (bundle != null)
        {
            captionsVisible = bundle.getBoolean("CaptionState", true);
        }
        super.onRestoreInstanceState(bundle);
    }

    @Override
    protected void onResume()
    {
        super.onResume();
    }

    @Override
    public void onSaveInstanceState(Bundle bundle)
    {
        super.onSaveInstanceState(bundle);
        if (bundle != null)
        {
            bundle.putBoolean("CaptionState", captionsVisible);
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
     * Sets photo i as wallpaper. Old devices without the wallpaper API get the asset streamed
     * straight into WallpaperManager. Other devices get a copy in Pictures, registered in
     * MediaStore and offered through an ATTACH_DATA chooser. If no activity takes that chooser,
     * the code falls back to the set-as screen or the direct stream.
     */
    private void setWallpaperFromPhoto(int i)
    {
        Uri uri = null;
        if (canSetWallpaper)
        {
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.GINGERBREAD && !WallpaperSupport.isChooserSupported())
            {
                // Older devices: write the asset straight into the wallpaper manager
                String s = getPhotoAssetPath(i);
                if (s != "")
                {
                    try
                    {
                        // The flag is raised before setStream so WallpaperChangeReceiver can tell
                        // this app's change from any other; every failure path lowers it again.
                        wallpaperPending = true;
                        InputStream inputstream = getResources().getAssets().open(s);
                        try
                        {
                            WallpaperManager.getInstance(this).setStream(inputstream);
                        }
                        finally
                        {
                            inputstream.close();
                        }
                        getActivityTitleForAnalytics();
                    }
                    catch (IOException ioexception)
                    {
                        wallpaperPending = false;
                        // Duration 1 is Toast.LENGTH_LONG.
                        Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
                    }
                }
            } else
            if (canSetWallpaper)
            {
                String s = getPhotoAssetPath(i);
                if (s != "")
                {
                    Uri uri1 = copyPhotoToPictures(i, canSetWallpaper);
                    if (uri1 == null)
                    {
                        Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
                        return;
                    }
                    File file = new File(uri1.getPath());
                    String s1 = file.getAbsolutePath();
                    // An earlier save of the same path may already have a MediaStore row; reusing
                    // its _id avoids a second row for one file.
                    Cursor cursor = getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, new String[] {
                        "_id"
                    }, "_data=? ", new String[] {
                        s1
                    }, null);
                    if (cursor != null && cursor.moveToFirst())
                    {
                        int j = cursor.getInt(cursor.getColumnIndex("_id"));
                        uri = Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, String.valueOf(j));
                    } else
                    if (file.exists())
                    {
                        ContentValues contentvalues = new ContentValues();
                        contentvalues.put("_data", s1);
                        uri = getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, contentvalues);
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
                        chooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        getActivityTitleForAnalytics();
                        try
                        {
                            startActivity(chooser);
                        }
                        catch (ActivityNotFoundException activitynotfoundexception)
                        {
                            if (WallpaperSupport.hasWallpaperPicker())
                            {
                                WallpaperSupport.openWallpaperPicker(this);
                            } else
                            {
                                try
                                {
                                    if (s != "")
                                    {
                                        try
                                        {
                                            wallpaperPending = true;
                                            InputStream inputstream = getResources().getAssets().open(s);
                                            try
                                            {
                                                WallpaperManager.getInstance(this).setStream(inputstream);
                                            }
                                            finally
                                            {
                                                inputstream.close();
                                            }
                                            getActivityTitleForAnalytics();
                                        }
                                        catch (IOException ioexception)
                                        {
                                            wallpaperPending = false;
                                            Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
                                        }
                                    }
                                }
                                catch (NullPointerException nullpointerexception) { }
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Indices outside 0..count-1 are ignored, so callers may pass i+1 on the last page.
     * instantiateItem returns the existing fragment for i or creates one.
     */
    private void applyCaptionState(int i, boolean flag, boolean flag1)
    {
        if (i >= 0 && i < adapter.getCount())
        {
            PhotoViewerFragment photoviewerfragment = (PhotoViewerFragment)adapter.instantiateItem(pager, i);
            if (photoviewerfragment != null)
            {
                photoviewerfragment.setCaptionsVisible(flag, flag1);
            }
        }
    }

    @Override
    public final void onPageScrollStateChanged(int i)
    {
    }

    /**
     * Applies the caption state to page i and to page i+1; on the last page the second call is
     * dropped by the range check.
     */
    @Override
    public final void onPageScrolled(int i, float f, int positionOffsetPixels)
    {
        applyCaptionState(i, captionsVisible, false);
        applyCaptionState(i + 1, captionsVisible, false);
    }

    @Override
    public final void onPageSelected(int i)
    {
        pager.activePhotoView = null;
        applyCaptionState(i, captionsVisible, false);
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

    /**
     * Swaps the unpinned detail styles for their pinned counterparts; any other style passes
     * through unchanged.
     */
    @Override
    protected int getDetailOverridesResId()
    {
        int i = super.getDetailOverridesResId();
        if (i == R.style.DetailOverrides_UnpinnedWithBackgroundImage)
        {
            return R.style.DetailOverrides_PinnedWithBackgroundImage;
        }
        if (i == R.style.DetailOverrides_UnpinnedNoImage)
        {
            return R.style.DetailOverrides_PinnedNoImage;
        } else
        {
            return i;
        }
    }

    @Override
    protected boolean getHandleCustomWindowColor()
    {
        return false;
    }

    @Override
    public String[] getParentClassNamesArray()
    {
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
        return utils.isParentReachable(this, "material");
    }

    @Override
    protected boolean isToolbarEnabled()
    {
        return true;
    }

    private static AndromoActivity.ActivityHelper utils = new AndromoActivity.ActivityHelper();



    /**
     * Shows a success toast only when this activity raised wallpaperPending, then clears it, so
     * each request gets at most one toast.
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

        WallpaperChangeReceiver(byte byte0)
        {
            this();
        }
    }


    /**
     * Keeps a weak reference per position so the caption toggle can reach live fragments without
     * keeping alive the ones the state adapter has dropped.
     */
    public final class PhotoPagerAdapter extends FragmentStatePagerAdapter
    {

        @Override
        public final void destroyItem(ViewGroup viewgroup, int i, Object obj)
        {
            super.destroyItem(viewgroup, i, obj);
            // The reference is cleared, but its map entry stays until instantiateItem replaces it.
            WeakReference<Fragment> weakreference = fragments.get(i);
            if (weakreference != null)
            {
                weakreference.clear();
            }
        }

        @Override
        public final int getCount()
        {
            // Reads the array on each call, so the page count always matches the files array.
            return getResources().getStringArray(R.array.Gallery136108_photo_files).length;
        }

        @Override
        public final Fragment getItem(int i)
        {
            PhotoViewerFragment obj = null;
            Resources resources = getResources();
            if (resources != null)
            {
                String as[] = resources.getStringArray(R.array.Gallery136108_photo_files);
                String as1[] = resources.getStringArray(R.array.Gallery136108_photo_titles);
                String as2[] = resources.getStringArray(R.array.Gallery136108_photo_captions);
                if (as != null && as1 != null && as2 != null)
                {
                    // Titles and captions are looked up with the same index as the files, so all
                    // three arrays must be at least as long as the files array.
                    obj = PhotoViewerFragment.newInstance((new StringBuilder("Gallery136108/gallery_768633_713344_136108/")).append(as[i]).toString(), as1[i], as2[i], captionsVisible, helper);
                }
            }
            return obj;
        }

        @Override
        public final Object instantiateItem(ViewGroup viewgroup, int i)
        {
            Object obj = super.instantiateItem(viewgroup, i);
            if (obj != null)
            {
                PhotoViewerFragment photoviewerfragment = (PhotoViewerFragment)obj;
                WeakReference<Fragment> weakreference = fragments.get(i);
                if (weakreference != null)
                {
                    weakreference.clear();
                }
                fragments.put(i, new WeakReference<Fragment>(photoviewerfragment));
            }
            return obj;
        }

        Map<Integer, WeakReference<Fragment>> fragments = new HashMap<>();

        public PhotoPagerAdapter(FragmentManager fragmentmanager)
        {
            super(fragmentmanager);
        }
    }

}
