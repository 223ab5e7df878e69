/*
 * Shows the bundled gallery images as a grid of square thumbnails, opens a detail screen when one
 * is tapped, and offers "set as wallpaper" and "share" through a long-press context menu. The
 * context menu stores the chosen position in pendingItemId and checks the write-storage permission
 * first, either asking right away or after an explanation dialog. The request code 2 brings
 * control back through onRequestPermissionsResult into applyWallpaper. applyWallpaper either
 * streams the asset straight into WallpaperManager, or copies it to the public Pictures folder,
 * resolves a MediaStore URI and launches a "set as" chooser. wallpaperPending is shared with
 * WallpaperChangeReceiver, which is registered in onCreate and unregistered in onDestroy.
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

public class Gallery136105 extends AndromoActivity {

    /*
	 * Variable declaration
	 */
    int storageRequestCode;
    // Whether the "Wallpaper" action is available
	private boolean canSetWallpaper = !FeatureFlags.isWallpaperDisabled();

	// Whether the "Share" action is available
	private boolean canShare = true;

    /**
     * Set true only just before a direct WallpaperManager.setStream call, and cleared on failure
     * or by WallpaperChangeReceiver, so the success toast shows only for those direct sets.
     */
    private boolean wallpaperPending = false;

    /**
     * Item position saved by the context menu so that it survives the asynchronous permission
     * request and can be applied from onRequestPermissionsResult.
     */
    private int pendingItemId;

    private final BroadcastReceiver wallpaperChangeReceiver = new WallpaperChangeReceiver();

    /**
     * -1 means not loaded yet; onCreate fills it from AppConfig.
     */
    int themeId = -1;

    // Used to populate the list view below
	PhotoAdapter adapter;
    protected RecyclerView.LayoutManager layoutManager;

    protected RecyclerView recyclerView;

    /**
     * Side length in pixels of each square thumbnail, computed in onCreate from the display size
     * and applied by ThumbnailViewHolder.
     */
    private int thumbSize = 0;

    private int columnCount = 0;

    /**
     * 1 selects a grid of columnCount columns; 0 or any other value selects a vertical list.
     */
    private int layoutType = 1;

	// Check ActivityHelper class for details.
	private static AndromoActivity.ActivityHelper parentChecker = new AndromoActivity.ActivityHelper();

    private int lastIndex = -1;

	/**
	 * Copies the item's asset into the public Pictures folder under a name not yet taken. Returns
	 * the file URI of the destination, or null when the item has no asset path or the copy fails.
	 */
	private Uri copyAssetToPictures (final int itemId, boolean setWallpaper)
	{
		String assetRelativePath = getAssetPath(itemId);
		Uri linkUri = null;
		File picturesDir = null;
		File destFile = null;

        // An empty path from getAssetPath means this item has no file configured, and null is
        // returned.
        if (assetRelativePath != "") {

            linkUri = Uri.parse(assetRelativePath);

            if (linkUri != null) {

                String filename = linkUri.getLastPathSegment();
                // The extension keeps its dot, for example "hero.png" gives ".png"; a name without
                // a dot gives "".
                String extension = filename.lastIndexOf(".") < 0 ? "" : filename.substring(filename.lastIndexOf("."));

                String baseFilename;

                // Wallpaper copies drop the original base name and keep only the extension, so
                // "hero.png" is saved as wallpaper.png, then wallpaper1.png and so on.
                if (setWallpaper) {
                    baseFilename = "wallpaper";
                    if (filename != null && !"".equals(filename)) {
                        extension = filename.lastIndexOf(".") < 0 ? "" : filename.substring(filename.lastIndexOf("."));
                        filename = baseFilename;
                    } else {
                        filename = baseFilename;
                        extension = ".jpg";
                    }
                } else {
                    // Other copies keep the original name; only a missing last segment falls back
                    // to "image.jpg".
                    baseFilename = "image";
                    if (filename == null || "".equals(filename)) {
                        filename = baseFilename;
                        extension = ".jpg";
                    }
                }

                // FROYO and later ask the platform for the public Pictures directory; older
                // versions build the same path from the storage root.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO) {
                    picturesDir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES),
                            File.separator + "Wallpaper ML Lengkap");
                } else {
                    picturesDir = new File(Environment.getExternalStorageDirectory() + File.separator +
                            Environment.DIRECTORY_PICTURES + File.separator +
                            "Wallpaper ML Lengkap");
                }

                if (!picturesDir.exists()) {
                    picturesDir.mkdirs();
                }

                String newPath = picturesDir.getAbsolutePath();
                if (newPath != null) {
                    newPath = uniqueFileUri(newPath, filename, extension);
                }
                if (newPath != null) {
                    linkUri = Uri.parse(newPath);
                    if (linkUri != null) {
                        destFile = new File(linkUri.getPath());
                    }
                } else {
                    linkUri = null;
                }

                if (destFile != null) {
                    AssetFileDescriptor src = null;
                    try {
                        // openFd works only for assets stored uncompressed in the package;
                        // otherwise it throws an IOException, handled below like any failed copy.
                        src = getResources().getAssets().openFd(assetRelativePath);
                        copyAsset(src, destFile);

                        // The scan broadcast asks the media scanner to index the new file in
                        // MediaStore, where applyWallpaper then looks it up by path.
                        Intent fileScanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, linkUri);
                        sendBroadcast(fileScanIntent);
                    } catch (IOException e) {
                        e.printStackTrace();
                        // Removes a partly written file and returns null so that callers report
                        // failure.
                        destFile.delete();
                        linkUri = null;
                    }

                }
            }
        }

        return linkUri;
	}

    private static String uniqueFileUri(String basePath, String newbaseFile, String fileExtension) {
        String newFilePath = newbaseFile + fileExtension;
        File newFile = new File(basePath, newFilePath);

        int nameSuffix = 0;
        for (; newFile.exists(); newFile = new File(basePath, newFilePath)) {
            nameSuffix++;
            newFilePath = newbaseFile + nameSuffix + fileExtension;
        }
        return "file://" + basePath + File.separator + newFilePath;
    }

    /**
     * Maps an item position to its asset path under the gallery's fixed asset folder, using the
     * photo_files array; an empty entry gives "". The position must lie within that array.
     */
    private String getAssetPath (final int itemId) {
        String[] fileList = getResources().getStringArray(R.array.Gallery136105_photo_files);
        String fileName = fileList[itemId];
        String filePath;

        if (!"".equals(fileName)) {
            filePath = "Gallery136105/gallery_768633_713344_136105/" + fileName;
        } else {
            filePath = "";
        }

	    return filePath;
    }

    /**
     * Copies in 8 KB chunks until read returns -1. Copy errors are logged and rethrown, and errors
     * while closing are also rethrown, so copyAssetToPictures sees any failure as an IOException.
     */
    private static void copyAsset (AssetFileDescriptor assetFd, File dstFile) throws IOException {
		InputStream in = null;
		OutputStream out = null;
		try {
			in = new BufferedInputStream(assetFd.createInputStream());
			out = new BufferedOutputStream(new FileOutputStream(dstFile));

			byte buffer[] = new byte[8192];
			int read;
			while (true) {
				read = in.read(buffer);
				if (read == -1) break;
				out.write(buffer, 0, read);
			}
		} catch (IOException e) {
			e.printStackTrace();
			throw e;
		}
		finally {
			try {
				if (in != null)
					in.close();
				if (out != null)
					out.close();
			}
			catch (IOException ex) {
				ex.printStackTrace();
				throw ex;
			}
		}
    }

	/**
	 * Does nothing when the wallpaper action is disabled. Otherwise it chooses between a direct
	 * set through WallpaperManager and a copy-then-chooser path that lets another app apply the
	 * image.
	 */
	private void applyWallpaper (final int itemId) {
		Uri contentUri = null;

		if (canSetWallpaper) {
			// The direct path is used only below GINGERBREAD and only when WallpaperSupport
			// reports no chooser support.
			if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.GINGERBREAD && !WallpaperSupport.isChooserSupported()) {
                // Old API method: sets the asset image directly as the system wallpaper
				String assetPath = getAssetPath(itemId);

                if (assetPath != "") {
                    try {
                        wallpaperPending = true;
                        AssetManager assetMgr = getResources().getAssets();
                        InputStream assetInput = assetMgr.open(assetPath);
                        try {
                            WallpaperManager.getInstance(this).setStream(assetInput);
                        } finally {
                            assetInput.close();
                        }
                        getActivityTitleForAnalytics();
                    } catch (IOException e) {
                        // When there are issues retrieving the drawable for this image...
                        wallpaperPending = false;
                        Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
                    }
                }
			} else if (canSetWallpaper) {
				String assetPath = getAssetPath(itemId);
				if (assetPath != "") {
					// canSetWallpaper is true here, so the copy is named wallpaper, wallpaper1 and
					// so on.
					Uri linkUri = copyAssetToPictures(itemId, canSetWallpaper);
					if (linkUri == null) {
						Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
						return;
					}
					File wallpaperFile = new File(linkUri.getPath());

					String filePath = wallpaperFile.getAbsolutePath();
					// Looks up the MediaStore row whose DATA column equals the copied file's
					// absolute path, so that the chooser gets a content URI rather than a file
					// URI.
					Cursor cursor = getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
							new String[] { MediaStore.Images.Media._ID },
							MediaStore.Images.Media.DATA + "=? ",
							new String[] { filePath }, null);
					if (cursor != null && cursor.moveToFirst()) {
						int id = cursor.getInt(cursor.getColumnIndex(MediaStore.MediaColumns._ID));
						contentUri = Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
								String.valueOf(id));
					} else if (wallpaperFile.exists()) {
						ContentValues values = new ContentValues();
						values.put(MediaStore.Images.Media.DATA, filePath);
						contentUri = getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
					}
					if (cursor != null) {
						cursor.close();
					}

					if (contentUri != null) {
						// ACTION_ATTACH_DATA with an image type offers the "set as" targets; the
						// URI grants let the chosen app open the MediaStore entry.
						Intent intent = new Intent(Intent.ACTION_ATTACH_DATA);
						intent.setDataAndType(contentUri, "image/*");
						intent.putExtra("mimeType", "image/*");
								intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
								intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
						Intent chooser = Intent.createChooser(intent, getString(R.string.set_as_chooser_title));
						chooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						getActivityTitleForAnalytics();

						try {
							startActivity(chooser);
						} catch (ActivityNotFoundException e) {
							if (WallpaperSupport.hasWallpaperPicker()) {
								WallpaperSupport.openWallpaperPicker(this);
							} else {
								try {
									if (assetPath != "") {
										try {
											wallpaperPending = true;
											AssetManager assetMgr = getResources().getAssets();
											InputStream assetInput = assetMgr.open(assetPath);
											try {
												WallpaperManager.getInstance(this).setStream(assetInput);
											} finally {
												assetInput.close();
											}
											getActivityTitleForAnalytics();
										} catch (IOException ee) {
											// When there are issues retrieving the drawable for this image...
											wallpaperPending = false;
											Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
										}
									}
								} catch (NullPointerException exc) {
									// Ignored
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
		return getString(R.string.Gallery136105_activity_title);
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
		return parentChecker.isParentReachable(this, "material");
	}

	@Override
	protected boolean isToolbarEnabled() {
		return true;
	}

	@Override
	// Handle "back" key events
	public void onBackPressed() {
		super.onBackPressed();
	}

	@Override
	// Handle context menu selections
	public boolean onContextItemSelected(MenuItem item) {
		// The item id carries the adapter position and the group id the action (1 wallpaper, 3
		// share), as added in ThumbnailViewHolder.onCreateContextMenu.
		int itemId = item.getItemId();
		boolean result = true;
		// NO_POSITION is -1, which getAdapterPosition returns when the holder is not bound at menu
		// creation.
		if (itemId != RecyclerView.NO_POSITION) {
				switch (item.getGroupId()) {
					case 1:
						if (canSetWallpaper) {
							storageRequestCode = 2;
							pendingItemId = itemId;

							// Context menu item was selected by the user.
							int hasWriteExtStoragePermission = android.support.v4.content.ContextCompat.checkSelfPermission(this,
									Manifest.permission.WRITE_EXTERNAL_STORAGE);
							if (hasWriteExtStoragePermission != PackageManager.PERMISSION_GRANTED) {
								// When no rationale is needed, for example on the first request,
								// permission is requested at once with code 2; otherwise an
								// explanation dialog is shown first.
								if (!ActivityCompat.shouldShowRequestPermissionRationale(this,
										Manifest.permission.WRITE_EXTERNAL_STORAGE)) {

									ActivityCompat.requestPermissions(this,
											new String[] {Manifest.permission.WRITE_EXTERNAL_STORAGE},
											2);
									return true;
								}

								// Invoke the dialog to ask for permission to enable wallpaper support
								// since the image must be copied to external storage
								String message = getString(R.string.file_save_permission_request);
								DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog, int which) {
										switch (which) {
											case DialogInterface.BUTTON_POSITIVE:
												// Uses storageRequestCode, set to 2 above, so the
												// answer is routed to the wallpaper case of
												// onRequestPermissionsResult.
												ActivityCompat.requestPermissions(Gallery136105.this,
														new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
														storageRequestCode);
												break;

											case DialogInterface.BUTTON_NEGATIVE:
												break;
										}
									}
								};

								new android.support.v7.app.AlertDialog.Builder(this).setMessage(message).setPositiveButton(android.R.string.ok, listener)
										.setNegativeButton(android.R.string.cancel, listener).create().show();
							} else {
								// Permission is already held, so the wallpaper is applied without
								// waiting.
								applyWallpaper(pendingItemId);
							}
						}
						break;

					case 2:
						break;

					case 3:
						Intent shareIntent;

						if (canShare) {
							// Invokes the share intent on this image
							shareIntent = new Intent(Intent.ACTION_SEND);
							shareIntent.setType("image/jpeg");
							String assetPath = getAssetPath(itemId);
							if (assetPath != "") {
								// Shares through a content URI that names a provider in this
								// package plus the asset path, so nothing is copied to storage;
								// the MIME type is always image/jpeg.
								shareIntent.putExtra(Intent.EXTRA_STREAM, Uri.parse("content://com.BeltaZa.WallpaperMobileLegend.provider.FileAssetProvider/" + assetPath));
								shareIntent = Intent.createChooser(shareIntent, getString(R.string.share_using));
							} else {
								shareIntent = null;
							}
						} else {
							shareIntent = null;
						}

						if (shareIntent != null) {
							startActivity(shareIntent);
						}
						break;

					default:
						result = super.onContextItemSelected(item);
				}
		} else {
			result = super.onContextItemSelected(item);
		}

		return result;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		/*
		 * Initialize an intent receiver to receive events when the active wallpaper changes
		 * so that a message can be displayed to the user if the action was successful.
		 */

		IntentFilter receiverFilter = new IntentFilter(Intent.ACTION_WALLPAPER_CHANGED);
		// Registered here and unregistered in onDestroy; the pair must stay balanced or
		// unregisterReceiver throws.
		registerReceiver(wallpaperChangeReceiver, receiverFilter);

		// Retrieve the theme id
		if (themeId == -1) {
			themeId = AppConfig.getThemeId(this);
		}

        setToolbarTitle(R.string.Gallery136105_activity_title);

        recyclerView = (RecyclerView) findViewById(R.id.recycler);

        if (recyclerView != null) {
            WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
            Display display = wm.getDefaultDisplay();
            // Integer math picks a thumbnail near a third of the shorter side and then fills the
            // width exactly. At 1080x1920, min(360,640)=360, 1080/360=3 columns, size 360. At
            // 1000x1800, 1000/333=3, but 3 < 3.003 adds a column, so 4 columns of 250.
            thumbSize = Math.min((display.getWidth() / 3), (display.getHeight() / 3));
            columnCount = display.getWidth() / thumbSize;
            if (columnCount < (((double) display.getWidth()) /  ((double) thumbSize))) {
                columnCount = columnCount + 1;
            }
            thumbSize = display.getWidth() / columnCount;

            // The item count comes from a fixed resource array, so item changes never alter the
            // RecyclerView's size.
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

            adapter = new PhotoAdapter(this);
            if (layoutType == 1)
                recyclerView.addItemDecoration(new GridSpacingDecoration(this, 4.0F));
            recyclerView.setAdapter(adapter);

        }

        // The ad banner is loaded into the content layout whether or not the recycler exists.
        LinearLayout adLayout = (LinearLayout) findViewById(R.id.contentAdLayout);
        AdBannerLoader.load(this, adLayout);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
        return super.onCreateOptionsMenu(menu);
	}

    @Override
    public void onDestroy() {
        super.onDestroy();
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
    public void onRequestPermissionsResult(int requestCode, String[] permissions,
                                           int[] grantResults) {
        // Request code 2 covers both the direct and the dialog-driven requests from
        // onContextItemSelected.
        switch (requestCode) {
            case 2: {
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    applyWallpaper(pendingItemId);
                }
            }
            break;

            default:
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
                break;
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
     * Binds thumbnails from the photo_index_files array, while actions use photo_files through
     * getAssetPath. The same position indexes both, so the two arrays need matching length and
     * order.
     */
    public final class PhotoAdapter extends RecyclerView.Adapter {

        int photoArrayId = R.array.Gallery136105_photo_index_files;
        Resources resources = getResources();
        String[] imagePaths = resources.getStringArray(photoArrayId);
        private BitmapLoader imageCache = null;
        private final LayoutInflater inflater;
        private Context context;

        public PhotoAdapter(Context context) {
            super();
            this.context = context;
            inflater = LayoutInflater.from(context);
            imageCache = BitmapLoader.create(context);
        }

        @Override
        public int getItemCount() {
            return imagePaths.length;
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

            ThumbnailViewHolder thumbViewHolder = (ThumbnailViewHolder) holder;

            if ((thumbViewHolder == null) || (thumbViewHolder.thumbnail == null)) {
                return;
            }

            // The tag records which path this view requested. When imageCache.load returns a
            // cached drawable, it is shown at once and the tag is cleared.
            final String imagePath = "Gallery136105/gallery_768633_713344_136105/" + imagePaths[position];
            ImageLoadTask task = new ImageLoadTask(thumbViewHolder.thumbnail, imagePath);
            thumbViewHolder.thumbnail.setTag(imagePath);

            BitmapDrawable cachedImage = imageCache.load(imagePath, task);
            if (cachedImage != null) {
                // Show the cached image on the view.
                thumbViewHolder.thumbnail.setImageDrawable(cachedImage);
                thumbViewHolder.thumbnail.setTag(null);
            }

        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

            // Inflated against the parent for layout params but not attached, as RecyclerView
            // attaches it itself.
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.index_grid_entry, parent, false);

            return new ThumbnailViewHolder(view);
        }

        public final class ThumbnailViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener, View.OnCreateContextMenuListener {

            ImageView thumbnail = null;

            /**
             * The context menu listener is attached only when at least one menu action is enabled.
             */
            public ThumbnailViewHolder(View itemView) {
                super(itemView);

                itemView.setOnClickListener(this);

                // Listen for long-press events
                if ((canSetWallpaper) || (canShare))
                    itemView.setOnCreateContextMenuListener(this);

                thumbnail = (ImageView) itemView.findViewById(R.id.thumbnail);
                if (thumbnail != null) {
                    // Forces every thumbnail to the square size computed in onCreate.
                    thumbnail.setLayoutParams(new LinearLayout.LayoutParams(thumbSize, thumbSize));
                }
            }

            @Override
            public void onClick(View v) {
                int position = getAdapterPosition();
                try {
                    // The detail activity is looked up by name; if the class is absent, the tap
                    // does nothing. CLEAR_TOP reuses an existing instance, and the position is
                    // passed as "index_position".
                    Class clickClass = Class.forName("com.BeltaZa.WallpaperMobileLegend.Gallery136105_Content");
                    Intent intent;
                    intent = new Intent(Gallery136105.this, clickClass);
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    intent.putExtra("index_position", position);
                    ActivityLauncher.launch(Gallery136105.this, intent);
                } catch (ClassNotFoundException e) {
                    // Ignored
                }
            }

            @Override
            public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
                // Encodes the position as the menu item id and the action as the group id;
                // onContextItemSelected decodes both.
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

    /**
     * Shows the success toast only when wallpaperPending is set, then clears it, so each direct
     * set produces at most one toast.
     */
    private final class WallpaperChangeReceiver extends BroadcastReceiver {

		private WallpaperChangeReceiver () {
			
		}

		@Override
		public void onReceive (Context context, Intent intent) {

		    if (wallpaperPending) {
				Toast.makeText(context, R.string.wallpaper_set_successfully, Toast.LENGTH_LONG).show();
				wallpaperPending = false;
            }
		}
	}
}
