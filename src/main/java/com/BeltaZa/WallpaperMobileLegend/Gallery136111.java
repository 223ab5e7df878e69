/*
 * Shows a grid of image thumbnails listed in string resources and offers two long-press actions on
 * each image: setting it as wallpaper and sharing it. Tapping a cell opens a detail screen by
 * position; the context menu encodes the position as the menu item id and the action as the group
 * id, which onContextItemSelected decodes. Setting a wallpaper may first wait for the storage
 * permission, so the chosen position is kept in selectedPosition until onRequestPermissionsResult.
 * applyWallpaper copies the asset into a public Pictures subfolder, finds or adds its media store
 * row and starts a "set as" chooser, or falls back to writing the asset through WallpaperManager.
 * A receiver registered in onCreate and unregistered in onDestroy shows a success toast only while
 * wallpaperPending is set by that direct path.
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

public class Gallery136111 extends AndromoActivity
{
  /**
   * Static, so every instance of this activity shares one helper; it is only consulted by
   * isParentReachable.
   */
  private static AndromoActivity.ActivityHelper parentChecker                = new AndromoActivity.ActivityHelper();
  PhotoGridAdapter adapter;
  protected RecyclerView.LayoutManager          layoutManager;
  protected RecyclerView           recyclerView;
           /**
            * Set to 2 before the rationale dialog, whose listener reads it as the request code; it
            * must match the case 2 handled in onRequestPermissionsResult.
            */
           int pendingPermissionRequestCode;
  /**
   * -1 means not loaded yet; onCreate reads the theme from AppConfig only while it is still -1.
   */
  int themeId = -1;
  /**
   * Position picked in the context menu, kept so the wallpaper can still be applied after the
   * permission dialog returns.
   */
  private int selectedPosition;
  private int currentIndex = -1;
  /**
   * Fixed when the activity is constructed; it hides the wallpaper menu item and makes
   * applyWallpaper do nothing when false.
   */
  private boolean canSetWallpaper = !FeatureFlags.isWallpaperDisabled();
  private boolean canShare = true;
  /**
   * True only from just before a direct setStream call until the next wallpaper-changed broadcast
   * or an IOException.
   */
  private boolean wallpaperPending = false;
  private final BroadcastReceiver wallpaperChangedReceiver = new WallpaperSetReceiver();
  /**
   * Both are zero until onCreate measures the display; holders read thumbnailSize in their
   * constructors, so the adapter is attached only after the measurement.
   */
  private int thumbnailSize = 0;
  private int columnCount = 0;
  /**
   * 1 selects a grid with spacing decoration; 0 and any other value give a single-column list.
   */
  private int layoutMode = 1;
  
  private Uri copyAssetToPictures(int position, boolean asWallpaper) {
    File destination = null;
    String assetPath = getAssetPath(position);
    if (assetPath != "") {
      Uri uri = Uri.parse(assetPath);
      if (uri != null) {
        String lastSegment = uri.getLastPathSegment();
        // The extension keeps its leading dot; a name without any dot gives an empty extension.
        String fileExtension = lastSegment.lastIndexOf(".") < 0 ? "" : lastSegment.substring(lastSegment.lastIndexOf("."));
        if (asWallpaper) {
          if ((lastSegment != null) && (!"".equals(lastSegment))) {
            fileExtension = lastSegment.lastIndexOf(".") < 0 ? "" : lastSegment.substring(lastSegment.lastIndexOf("."));
            lastSegment = "wallpaper";
          }
          else {
            lastSegment = "wallpaper";
            fileExtension = ".jpg";
          }
        }
        else if ((lastSegment == null) || ("".equals(lastSegment))) {
          lastSegment = "image";
          fileExtension = ".jpg";
        }
        File directory;
        // API 8 and later use the public Pictures directory; older versions assemble the same
        // location from the external storage root.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO) {
          directory = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), File.separator + "Wallpaper ML Lengkap");
        }
        else {
          directory = new File(Environment.getExternalStorageDirectory() + File.separator + "Pictures" + File.separator + "Wallpaper ML Lengkap");
        }
        if (!directory.exists()) {
          directory.mkdirs();
        }
        String fileName = directory.getAbsolutePath();
        if (fileName != null) {
          fileName = uniqueFileUri(fileName, lastSegment, fileExtension);
        }
        Uri fileUri;
        if (fileName != null) {
          fileUri = Uri.parse(fileName);
          if (fileUri != null) {
            destination = new File(fileUri.getPath());
          }
        }
        else {
          fileUri = null;
        }
        if (destination != null) {
          try {
            // If the folder could not be created or the asset cannot be opened, this throws
            // IOException and the catch below returns null.
            copyAsset(getResources().getAssets().openFd(assetPath), destination);
            // Asks the media scanner to index the new file so gallery apps can list it.
            sendBroadcast(new Intent("android.intent.action.MEDIA_SCANNER_SCAN_FILE", fileUri));
          }
          catch (IOException e) {
            e.printStackTrace();
            destination.delete();
            fileUri = null;
          }
        }
        // When the copy threw, the partial file is deleted and null is returned.
        return fileUri;
      }
    }
    return null;
  }
  private String getAssetPath(int position)
  {
    // Entries of this array are the full-size files; the grid counts entries of a separate index
    // array, and both are addressed by the same position.
    String[] photoFiles = getResources().getStringArray(R.array.Gallery136111_photo_files);
    String subFolder = "Gallery136111";
    // An empty entry maps to "", which every caller checks before using the path; for "a.jpg" the
    // result is "Gallery136111/gallery_768633_713344_136111/a.jpg".
    if (!"".equals(photoFiles[position])) {
      subFolder = subFolder + "/gallery_768633_713344_136111/" + photoFiles[position];
    }
    else {
      subFolder = "";
    }
    return subFolder;
  }
  
  // Appends a counter to the name until no file with that name exists yet
  private static String uniqueFileUri(String path, String template, String extension)
  {
    // The counter starts at 1, so for "wallpaper" and ".png" the names tried are wallpaper.png,
    // wallpaper1.png, wallpaper2.png and so on until one is free.
    String fileName = template + extension;
    String resultFileName = fileName;
    java.io.File file = new java.io.File(path, fileName);
    int counter = 0;
    while (file.exists()) {
      counter++;
      fileName = template + counter + extension;
      file = new java.io.File(path, fileName);
      resultFileName = fileName;
    }
    return "file://" + path + File.separator + resultFileName;
  }
  
  /**
   * Streams the asset in 8 KB chunks; read and write errors are printed and rethrown so the caller
   * can delete the partial file.
   */
  private static void copyAsset(AssetFileDescriptor in, java.io.File destination) throws IOException
  {
    BufferedInputStream inputStream = null;
    BufferedOutputStream outputStream = null;
    try {
      byte[] buffer = new byte[8192];
      inputStream = new BufferedInputStream(in.createInputStream());
      outputStream = new BufferedOutputStream(new FileOutputStream(destination));
      int len;
      while ((len = inputStream.read(buffer)) != -1) {
        outputStream.write(buffer, 0, len);
      }
    }
    catch (IOException e) {
      e.printStackTrace();
      throw e;
    }
    finally {
      // Closing the buffered output stream flushes its last bytes, so a failure there also reaches
      // the caller as an IOException.
      try {
        if (inputStream != null) {
          inputStream.close();
        }
        if (outputStream != null) {
          outputStream.close();
        }
      }
      catch (IOException e) {
        e.printStackTrace();
        throw e;
      }
    }
  }
  
  /**
   * Registered for the system wallpaper-changed broadcast; changes made through the chooser or by
   * other apps leave wallpaperPending false and show nothing.
   */
  private final class WallpaperSetReceiver extends BroadcastReceiver
  {
    private WallpaperSetReceiver() {}
    
    @Override
    public final void onReceive(Context context, Intent intent)
    {
      if (wallpaperPending)
      {
        Toast.makeText(context, R.string.wallpaper_set_successfully, Toast.LENGTH_LONG).show();
        wallpaperPending = false;
      }
    }
  }
  
  /**
   * Binds one thumbnail per entry of the index array; its item count decides how many positions
   * the grid and context menu can produce.
   */
  public final class PhotoGridAdapter extends RecyclerView.Adapter
  {
    private Context context;
    private BitmapLoader imageCache = null;
    private final LayoutInflater inflater;
    int photoIndexArrayId = R.array.Gallery136111_photo_index_files;
    Resources resources = Gallery136111.this.getResources();
    /**
     * Read once when the adapter is built, so resource changes are not picked up until the
     * activity recreates it.
     */
    String[] photoFiles = resources.getStringArray(photoIndexArrayId);
    
    public PhotoGridAdapter(Context context)
    {
      this.context = context;
      this.inflater = LayoutInflater.from(context);
      this.imageCache = BitmapLoader.create(context);
    }
    
    @Override
    public final int getItemCount()
    {
      return photoFiles.length;
    }
  
    @Override
    public final void onBindViewHolder(RecyclerView.ViewHolder viewHolder, final int position)
    {
      ThumbnailViewHolder holder = (ThumbnailViewHolder)viewHolder;
      BitmapDrawable drawable;
      if (holder != null && holder.thumbnail != null) 
      {
        // Thumbnails come from the same asset subfolder as the full images, using names from the
        // index array.
        String subFolder = "Gallery136111/gallery_768633_713344_136111/";
        subFolder += photoFiles[position];
        final ImageLoadTask loader = new ImageLoadTask(holder.thumbnail, subFolder);
        holder.thumbnail.setTag(subFolder);
        // The cache returns a drawable right away when it holds one; otherwise the loader task
        // handles the image.
        drawable = imageCache.load(subFolder, loader);
        // Cached image: show it at once and drop the pending-load tag
        if (drawable != null) {
          holder.thumbnail.setImageDrawable(drawable);
          holder.thumbnail.setTag(null);
        }
      }
    }
  
    @Override
    public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
    {
      View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.index_grid_entry, parent, false);
      return new ThumbnailViewHolder(itemView);
    }
  
    /**
     * One holder per grid cell; it handles taps and, when sharing or wallpaper is allowed,
     * long-press menus.
     */
    public final class ThumbnailViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener, View.OnCreateContextMenuListener
    {
      ImageView thumbnail = null;
    
      public ThumbnailViewHolder(View view)
      {
        super(view);
        view.setOnClickListener(this);
        if ((canSetWallpaper) || (canShare)) {
          view.setOnCreateContextMenuListener(this);
        }
        thumbnail = (ImageView) view.findViewById(R.id.thumbnail);
        if (thumbnail != null) {
          // Square cells of the size computed in onCreate, so the grid columns fill the screen
          // width.
          thumbnail.setLayoutParams(new android.widget.LinearLayout.LayoutParams(thumbnailSize, thumbnailSize));
        }
      }
      @Override
      public final void onClick(View view)
      {
        int position = getAdapterPosition();
        try {
          // The detail class is looked up by name at tap time; CLEAR_TOP brings an existing
          // instance forward instead of stacking a new one, and the adapter position travels as
          // "index_position".
          Class<?> contentClass = Class.forName("com.BeltaZa.WallpaperMobileLegend" + ".Gallery136111_Content");
          Intent intent = new Intent(Gallery136111.this, contentClass);
          intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
          intent.putExtra("index_position", position);
          ActivityLauncher.launch(Gallery136111.this, intent);
        }
        catch (ClassNotFoundException e) {
          // Without the detail screen there is nothing to open
        }
      }
      
      @Override
      public final void onCreateContextMenu(ContextMenu menu, View view, ContextMenu.ContextMenuInfo contextMenuInfo)
      {
        // The item id carries the adapter position and the group id the action: 1 for wallpaper, 3
        // for share.
        int position = getAdapterPosition();
        menu.setHeaderTitle(R.string.photo_context_menu_title);
        if (canSetWallpaper) {
          menu.add(1, position, 0, R.string.photo_context_menu_wallpaper);
        }
        if (canShare) {
          menu.add(3, position, 0, R.string.photo_context_menu_share);
        }
      }
    }
  }
  @Override
  protected String getActivityTitleForAnalytics()
  {
    return getString(R.string.Gallery136111_activity_title);
  }
  @Override
  protected String getActivityTypeForAnalytics()
  {
    return "Photo Index";
  }
  @Override
   protected boolean getHandleCustomWindowColor()
  {
    return false;
  }
   
  @Override
  public String[] getParentClassNamesArray()
  {
    // Names of activities that count as this screen's parents, read from a resource array.
    return getResources().getStringArray(R.array.activity_000_classes);
  }
   
  @Override
  protected boolean isDetailActivity()
  {
    return false;
  }
   
  @Override
  protected boolean isParentReachable()
  {
    // Delegates to the shared static helper with the "material" mode string.
    return parentChecker.isParentReachable(this, "material");
  }
   
  @Override
  protected boolean isToolbarEnabled()
  {
    return true;
  }
   
  @Override
  public void onBackPressed()
  {
    super.onBackPressed();
  }
   
  @Override
  public boolean onContextItemSelected(MenuItem item)
  {
    boolean result = true;
    final int itemId = item.getItemId();
    // getAdapterPosition gives NO_POSITION for an unbound holder, and that value becomes the item
    // id; such items go to the superclass.
    if (itemId != RecyclerView.NO_POSITION) 
    {
      switch (item.getGroupId()) {
        case 1:
          if (canSetWallpaper) {
            // Example flows: permission already granted applies the wallpaper at once; a previous
            // denial shows the rationale dialog first; otherwise the request goes out directly,
            // and either request returns in onRequestPermissionsResult with selectedPosition.
            pendingPermissionRequestCode = 2;
            selectedPosition = itemId;
            if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
              if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                String message = getString(R.string.file_save_permission_request);
                DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
                  @Override
                  public final void onClick(DialogInterface dialog, int which)
                  {
                    switch (which) {
                      // Any other button closes the dialog without asking for the permission.
                      case DialogInterface.BUTTON_POSITIVE:
                        ActivityCompat.requestPermissions(Gallery136111.this, new String[] { Manifest.permission.WRITE_EXTERNAL_STORAGE }, pendingPermissionRequestCode);
                        break;
                    }
                  }
                };
                // Both buttons share one listener, so only OK leads to the permission request.
                new AlertDialog.Builder(this).setMessage(message).setPositiveButton(android.R.string.ok, listener).setNegativeButton(android.R.string.cancel, listener).create().show();
              }
              else {
                ActivityCompat.requestPermissions(this, new String[] { Manifest.permission.WRITE_EXTERNAL_STORAGE }, 2);
              }
            }
            else {
              applyWallpaper(selectedPosition);
            }
          }
          break;
        // This group is consumed and returns true without doing anything.
        case 2:
          break;
        case 3:
          if (canShare) {
            Intent chooser;
            if (canShare) {
              // The shared stream is a content Uri under the app's FileAssetProvider authority
              // followed by the asset path, so no copy or storage permission is needed; the MIME
              // type is fixed to image/jpeg.
              Intent shareIntent = new Intent("android.intent.action.SEND");
              shareIntent.setType("image/jpeg");
              String assetPath = getAssetPath(itemId);
              if (assetPath != "") {
                shareIntent.putExtra("android.intent.extra.STREAM", Uri.parse("content://com.BeltaZa.WallpaperMobileLegend" + ".provider" + ".FileAssetProvider" + "/" + assetPath));
                chooser = Intent.createChooser(shareIntent, getString(R.string.share_using));
              }
              else {
                chooser = null;
              }
            }
            else {
              chooser = null;
            }
            if (chooser != null) {
              startActivity(chooser);
            }
          }
          break;
        default:
          // Groups other than 1, 2 and 3 are left to the superclass.
          result = super.onContextItemSelected(item);
      }
    }
    else {
      result = super.onContextItemSelected(item);
    }
    return result;
  }
  
  @Override
  public void onCreate(Bundle savedInstanceState)
  {
    super.onCreate(savedInstanceState);
    IntentFilter filter = new IntentFilter("android.intent.action.WALLPAPER_CHANGED");
    // Paired with the unregister call in onDestroy; the receiver lives for the activity's whole
    // lifetime.
    registerReceiver(wallpaperChangedReceiver, filter);
    if (themeId == -1) {
      themeId = AppConfig.getThemeId(this);
    }
    setToolbarTitle(R.string.Gallery136111_activity_title);
    recyclerView = (RecyclerView) findViewById(R.id.recycler);
    if (recyclerView != null)
    {
      Display display = ((WindowManager)getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
      // Example: a 1080x1920 display gives min(360, 640) = 360 and exactly 3 columns of 360. At
      // 1920x1080 it is 360, 1920/360 is 5.33 so columns round up to 6, and the size shrinks to
      // 1920/6 = 320.
      thumbnailSize = Math.min(display.getWidth() / 3, display.getHeight() / 3);
      columnCount = (display.getWidth() / thumbnailSize);
      if (columnCount < (double) display.getWidth() / thumbnailSize) {
        columnCount += 1;
      }
      thumbnailSize = (display.getWidth() / columnCount);
      recyclerView.setHasFixedSize(true);
      switch (layoutMode)
      {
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
      adapter = new PhotoGridAdapter(this);
      if (layoutMode == 1) {
        // The 4.0F spacing is added only in grid mode.
        recyclerView.addItemDecoration(new GridSpacingDecoration(this, 4.0F));
      }
      recyclerView.setAdapter(adapter);

    }
    // The banner is loaded even when the layout has no recycler view.
    AdBannerLoader.load(this, (LinearLayout)findViewById(R.id.contentAdLayout));
  }
   
  @Override
  public boolean onCreateOptionsMenu(Menu menu)
  {
    return super.onCreateOptionsMenu(menu);
  }
   
  @Override
  public void onDestroy()
  {
    super.onDestroy();
    // Unregisters the receiver added in onCreate.
    unregisterReceiver(wallpaperChangedReceiver);
  }
   
  @Override
  public boolean onOptionsItemSelected(MenuItem menuItem)
  {
    return super.onOptionsItemSelected(menuItem);
  }
   
  @Override
  protected void onPause()
  {
    super.onPause();
  }
  
  @Override
  public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults)
  {
    switch (requestCode) {
      case 2:
        // A denial or an empty result, as when the request is cancelled, silently leaves the
        // wallpaper unchanged.
        if ((grantResults.length > 0) && (grantResults[0] == PackageManager.PERMISSION_GRANTED)) {
          applyWallpaper(selectedPosition);
        }
        break;
      default: 
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }
  }
   
  @Override
  protected void onResume()
  {
    super.onResume();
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
   
  @Override
  protected void setContentView() {setContentView(R.layout.photo_index_main);}
  /**
   * On API 9 and later, or where a chooser is supported, the asset is copied and offered to a "set
   * as" chooser; other platforms stream the asset straight into WallpaperManager.
   */
  private void applyWallpaper(int position)
  {
    if (canSetWallpaper) {
      if ((Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) || (WallpaperSupport.isChooserSupported()))
      {
        if (canSetWallpaper)
        {
          String assetPath = getAssetPath(position);
          if (assetPath != "")
          {
            // canSetWallpaper is true here, so the copy is saved under the "wallpaper" base name.
            Uri uri = copyAssetToPictures(position, canSetWallpaper);
            if (uri == null)
            {
              Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
              return;
            }
            File file = new File(uri.getPath());
            String filePath = file.getAbsolutePath();
            Uri mediaUri = null;
            // Look the copied file up in the media store, or register it there
            Cursor cursor = getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, new String[] { "_id" }, "_data=? ", new String[] { filePath }, null);
            if ((cursor != null) && (cursor.moveToFirst()))
            {
              // An existing row for this path gives a Uri ending in its _id.
              int id = cursor.getInt(cursor.getColumnIndex("_id"));
              mediaUri = Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, String.valueOf(id));
            }
            else if (file.exists())
            {
              // Only a file that was actually written gets a media store row. Otherwise mediaUri
              // stays null and nothing is started.
              ContentValues values = new ContentValues();
              values.put("_data", filePath);
              mediaUri = getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
            }
            if (cursor != null)
            {
              cursor.close();
            }
            if (mediaUri != null)
            {
              Intent attachIntent = new Intent("android.intent.action.ATTACH_DATA");
              attachIntent.setDataAndType(mediaUri, "image/*");
              attachIntent.putExtra("mimeType", "image/*");
              // The chosen app may then open the image URI.
              attachIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
              attachIntent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
              Intent chooser = Intent.createChooser(attachIntent, getString(R.string.set_as_chooser_title));
              // The chooser starts in a new task.
              chooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
              getActivityTitleForAnalytics();
              try
              {
                startActivity(chooser);
              }
              catch (ActivityNotFoundException notFound)
              {
                // No app handles "set as": fall back to setting the wallpaper directly
                if (WallpaperSupport.hasWallpaperPicker()) {
                  WallpaperSupport.openWallpaperPicker(this);
                }
                else {
                  try {
                    if (assetPath != "")
                    {
                      try
                      {
                        // Set before setStream so that the broadcast the change triggers finds the
                        // flag and shows the success toast.
                        wallpaperPending = true;
                        InputStream photo = getResources().getAssets().open(assetPath);
                        try
                        {
                          WallpaperManager.getInstance(this).setStream(photo);
                        }
                        finally
                        {
                          // The asset stream is closed even when setStream fails; the failure
                          // still reaches the IOException handler.
                          photo.close();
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
                  catch (NullPointerException e)
                  {
                  }
                }
              }
            }
          }
        }
      }
      else
      {
        String assetPath = getAssetPath(position);
        if (assetPath != "")
        {
          try
          {
            // Same direct path as the fallback above: flag first, then stream the asset into the
            // wallpaper, and clear the flag with a failure toast on IOException.
            wallpaperPending = true;
            InputStream photo = getResources().getAssets().open(assetPath);
            try
            {
              WallpaperManager.getInstance(this).setStream(photo);
            }
            finally
            {
              photo.close();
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
    }
  }
}
