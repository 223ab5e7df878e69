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
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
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
import java.io.OutputStream;
import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;

/**
 * A fullscreen image viewer activity for still photos stored in app assets.
 */
public class Gallery136105_Content extends AndromoActivity implements ViewPager.OnPageChangeListener {
	
    int selectedIndex = -1;
	
    /**
	 * Helper used to determine whether the parent activity is reachable.
	 */
	private static AndromoActivity.ActivityHelper parentReachability = new AndromoActivity.ActivityHelper();

	/**
	 * A pager adapter that handles Fragment creation.
	 */
	PhotoPagerAdapter adapter;
	
	/**
	 * The pager widget, which handles animation and allows swiping horizontally to access
	 * previous and next photos.  
	 */
	PhotoViewPager pager;
	
	/**
	 * Request code used for the storage permission request.
	 */
	private int permissionRequestCode;
	
    private boolean scrollToRequestedIndex = true;

	/**
	 * Feature configuration flags.
	 */
	private boolean	wallpaperAllowed = !FeatureFlags.isWallpaperDisabled();
	private boolean	shareAllowed = true;
	private boolean	captionsAllowed = true;

	/**
	 * This receiver will be called when the wallpaper image changes events via an intent.
	 */
	private final BroadcastReceiver wallpaperChangeReceiver = new WallpaperChangeReceiver();
	private boolean wallpaperPending = false;
	/**
	 * This initializer reads captionsAllowed, so it must stay declared below that field. onCreate
	 * overwrites the value anyway, from saved state or from captionsAllowed.
	 */
	private boolean captionsVisible = captionsAllowed;
	
	/**
	 * Helper passed to each photo fragment.
	 */
	private BitmapLoader bitmapLoader = null;

	private void setFragmentCaptionState(int position, boolean visible, boolean isFromMenuSelection) {
		// make sure we're working with a fragment that actually exists
		if (position >= 0 && position < adapter.getCount()) {
			// instantiateItem hands back the fragment the adapter already holds for this position,
			// or builds one through getItem. So a neighbouring page can be prepared with the right
			// caption state before it is shown.
			PhotoViewerFragment fragment = (PhotoViewerFragment)adapter.instantiateItem(pager, position);
			if (fragment != null) {
				fragment.setCaptionsVisible(visible, isFromMenuSelection);
			}
		}
	}

	/**
	 * Copies the specified photo to the public Pictures directory, notifies the media scanner,
	 * and returns the URI to the new image file, or null if the photo path is invalid.
	 * @param itemIndex Index of the photo to save.
	 * @param forWallpaper Name the new image file "wallpaper" instead of after the photo.
	 * @return The URI to the new image file, or null when there is no photo or the copy fails.
	 */
	@SuppressWarnings("ResultOfMethodCallIgnored")
	private Uri saveWallpaperImage(final int itemIndex, final boolean forWallpaper) {
		// get the path to the file and reject null results
		String srcFilename = getPhotoPath(itemIndex);
		if (srcFilename == "") {
			return null;
		}

		// parse the URI and reject null results
		Uri srcUri = Uri.parse(srcFilename);
		if (srcUri == null) {
			return null;
		}

		// Separate the filename into base filename and extension
		String targetBaseName, targetExtension;
		String fullFilename = srcUri.getLastPathSegment();
		targetBaseName = fullFilename;
		targetExtension = fullFilename.lastIndexOf(".") < 0 ? "" : fullFilename.substring(fullFilename.lastIndexOf("."));
		
		// determine filename for wallpaper file
		if (forWallpaper) {
			if (fullFilename != null && !"".equals(fullFilename)) {
				targetExtension = fullFilename.lastIndexOf(".") < 0 ? "" : fullFilename.substring(fullFilename.lastIndexOf("."));
				targetBaseName = "wallpaper";
			}
			else {
				targetBaseName = "wallpaper";
				targetExtension = ".jpg";
			}
		}
		else if (fullFilename == null || "".equals(fullFilename)) {
			targetBaseName = "image";
			targetExtension = ".jpg";
		}

		// create wallpaper-ML specific directory in public location
		File targetDirectory;
		// getExternalStoragePublicDirectory exists from API 8. Older releases build the same
		// Pictures path by hand.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO) {
			targetDirectory = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), File.separator + "Wallpaper ML Lengkap");
		}
		else {
			targetDirectory = new File(Environment.getExternalStorageDirectory() + File.separator + "Pictures" + File.separator + "Wallpaper ML Lengkap");
		}
		if (!targetDirectory.exists()) {
			targetDirectory.mkdirs();
		}
		
		// get the path to the new file
		String destFilename = null;
		String absPath = targetDirectory.getAbsolutePath();
		if (absPath != null) {

			// confirm that this file doesn't already exist in the External Storage
			// if it does, create a new filename within the same path
			destFilename = buildUniqueFileUri(absPath, targetBaseName, targetExtension);
		}

		// parse the URI for the new filename and reject null results
		File targetFile = null;
		Uri destUri = null;
		if (destFilename != null) {
			destUri = Uri.parse(destFilename);
			if (destUri != null) {
				targetFile = new File(destUri.getPath());
			}
		}

		// copy the old file to the new file
		if (targetFile != null) {
			try {
				copyAssetToFile(getResources().getAssets().openFd(srcFilename), targetFile);
				
				// now that the file exists in External Storage send a broadcast to notify Media Scanner
				Intent notifyIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, destUri);
				// The media scanner is told about the new file so gallery apps and the MediaStore
				// lookup in setAsWallpaper can find it.
				sendBroadcast(notifyIntent);
			}
			catch (IOException e) {
				e.printStackTrace();
				targetFile.delete();
				destUri = null;
			}
		}
		
		// return the URI to the new file for use as wallpaper
		return destUri;
	}

	private static String buildUniqueFileUri(String path, String baseFilename, String extension) {
		// starting state of filename
		String newFilename = baseFilename + extension;
		File fileTest = new File(path, newFilename);

		// if a file with the specified name already exists, append a new number to the file and test again for a unique filename
		for (int i = 1; fileTest.exists(); i++) {
			newFilename = baseFilename + i + extension;
			fileTest = new File(path, newFilename);
		}

        // return unique file URI
        return "file://" + path + File.separator + newFilename;

	}
	private void ensureStoragePermission() {
		// In M+ check for permission
		permissionRequestCode = 2;
		if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
			if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
				// Show an expanation to the user *asynchronously* -- don't block
				// this thread waiting for the user's response! After the user
				// sees the explanation, try again to request the permission.
				String rationale = getString(R.string.file_save_permission_request);
				DialogInterface.OnClickListener dialogOnClickListener = new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						switch (which) {
							case DialogInterface.BUTTON_POSITIVE:
								ActivityCompat.requestPermissions(Gallery136105_Content.this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, permissionRequestCode);
								break;
							case DialogInterface.BUTTON_NEGATIVE:
								// Cancel button selected -- dialog will dismiss
								break;
						}
					}
				};
				AlertDialog.Builder builder = new AlertDialog.Builder(this);
				builder.setMessage(rationale)
						.setPositiveButton(android.R.string.ok, dialogOnClickListener)
						.setNegativeButton(android.R.string.cancel, dialogOnClickListener)
						.create()
						.show();

			}
			else {
				// No explanation needed, we can request the permission.
				ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 2);
			}
		}
		else {
			// Permission already granted
			setAsWallpaper(pager.getCurrentItem());
		}
	}

	/**
	 * Custom {@link PagerAdapter} that is responsible for providing views to 
	 * the pager widget.
	 */
	public final class PhotoPagerAdapter extends FragmentStatePagerAdapter {
		
		/**
		 * Live page fragments are keyed by position. The references are weak so this map never
		 * keeps a fragment alive after the pager lets it go. onOptionsItemSelected walks this map
		 * to reach pages that are not current.
		 */
		Map<Integer, WeakReference<Fragment>> fragments = new HashMap<>();
		
		public PhotoPagerAdapter(FragmentManager fm) {
			super(fm);
		}
		
		@Override
		public int getCount() {
			Resources res = getResources();
			String[] photoResourceArray = res.getStringArray(R.array.Gallery136105_photo_files);
			return photoResourceArray.length;
		}
		
		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			super.destroyItem(container, position, object);
			
			// Clears the weak reference of a destroyed page so the captions toggle skips it. The
			// map entry itself stays.
			WeakReference<Fragment> w = fragments.get(position);
			if (w != null) {
				w.clear();
			}
		}
		
		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			Object object = super.instantiateItem(container, position);
            if (object != null) {
                PhotoViewerFragment fragment = (PhotoViewerFragment)object;
                WeakReference<Fragment> w = fragments.get(position);
                if (w != null) {
                    // A position can be instantiated again after being destroyed. The stale
                    // reference is cleared before the new one replaces it.
                    w.clear();
                }
                fragments.put(position, new WeakReference<Fragment>((Fragment)fragment));
            }
            return object;
		}

		@Override
		public Fragment getItem(int i) {
			PhotoViewerFragment returnFragment = null;
			Resources res = getResources();
			if (res != null) {
				// One index i reads three parallel arrays. The titles and captions arrays must be
				// at least as long as the files array, whose length is getCount.
				String[] photoResourceArray = res.getStringArray(R.array.Gallery136105_photo_files);
				String[] photoTitleArray = res.getStringArray(R.array.Gallery136105_photo_titles);
				String[] photoCaptionArray = res.getStringArray(R.array.Gallery136105_photo_captions);
				if (photoResourceArray != null && photoTitleArray != null && photoCaptionArray != null) {
					// This asset folder prefix must match the one in getPhotoPath, which feeds
					// saving, sharing and setStream.
					String resourcePath = "Gallery136105/gallery_768633_713344_136105/" + photoResourceArray[i];
					String resourceTitle = photoTitleArray[i];
					String resourceCaption = photoCaptionArray[i];
					
                    returnFragment = PhotoViewerFragment.newInstance(resourcePath, resourceTitle, resourceCaption, captionsVisible, bitmapLoader);
				}
			}
			
			return returnFragment;
		}
	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
		// While a drag is under way the page at position+1 slides into view, so both pages get the
		// current caption state. setFragmentCaptionState ignores position+1 past the last page.
		setFragmentCaptionState(position, captionsVisible, false);
		setFragmentCaptionState(position+1, captionsVisible, false);
	}

	@Override
	public void onPageScrollStateChanged(int state) {
	}

	@Override
	public void onPageSelected(int position) {
		// reset the pager's page state now that a new page is selected
		pager.activePhotoView = null;

		setFragmentCaptionState(position, captionsVisible, false);
	}

	/**
	 * The buffer is 8 KB per read. Both streams are closed in finally, and any IOException is
	 * printed and rethrown to the caller.
	 */
	private static void copyAssetToFile(AssetFileDescriptor srcFile, File dstFile) throws IOException {
		InputStream in = null;
		OutputStream out = null;
		try {
			in = new BufferedInputStream(srcFile.createInputStream());
			out = new BufferedOutputStream(new FileOutputStream(dstFile));

			// Transfer bytes from in to out
			byte[] buf = new byte[8192];
			int len;
			while ((len = in.read(buf)) != -1) {
				out.write(buf, 0, len);
			}
		}
		catch (IOException e) {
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
			}
			catch (IOException e) {
				e.printStackTrace();
				throw e;
			}
		}
	}

	/**
	 * Creates an implicit intent to share a photo with another app.
	 * @param itemIndex Index of the photo to share.
	 * @return An intent loaded with data to share the specified photo.
	 */
	private Intent createShareIntent(int itemIndex) {
		Intent returnIntent = null;
		if (shareAllowed) {
			Intent intent = null;
			if (shareAllowed) {
				intent = new Intent(Intent.ACTION_SEND);
				intent.setType("image/jpeg");
				String photoPath = getPhotoPath(itemIndex);
				if (photoPath != "") {
					// The share target reads the photo from assets through the app's content
					// provider. The authority is followed by the asset path from getPhotoPath.
					Uri photoUri = Uri.parse("content://com.BeltaZa.WallpaperMobileLegend.provider.FileAssetProvider/" + photoPath);
					intent.putExtra(Intent.EXTRA_STREAM, photoUri);
				}
				else {
					intent = null;
				}
			}

			// return the modified intent - may be null if one or more of the features was disabled
			if (intent != null) {
				returnIntent = Intent.createChooser(intent, getString(R.string.share_using));
			}
		}
		return returnIntent;
	}

	/**
	 * Gets the full path of a photo by index.
	 * @param itemIndex Index of the photo to get.
	 * @return The full relative path of the photo, or an empty string for invalid indexes.
	 */
	private String getPhotoPath(int itemIndex) {
		String returnString = "";
		String[] photoResourceArray = getResources().getStringArray(R.array.Gallery136105_photo_files);
		if (itemIndex >= 0 && itemIndex < photoResourceArray.length) {
			String resourcePath = photoResourceArray[itemIndex];
			if (!"".equals(resourcePath)) {
				returnString = "Gallery136105/gallery_768633_713344_136105/" + resourcePath;
			}
		}
		return returnString;
	}

	/**
	 * Sets the specified photo as the wallpaper.
	 * @param itemIndex Index of the photo to set as the wallpaper.
	 */
	private void setAsWallpaper(int itemIndex) {
		if (wallpaperAllowed) {
			// If neither condition holds, the else branch sets the wallpaper straight from the
			// asset stream, with no copy to storage and no storage permission needed.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD || WallpaperSupport.isChooserSupported()) {
				// save the image file to a public external storage location accessible by the system wallpaper picker
				if (wallpaperAllowed) {
					String photoPath = getPhotoPath(itemIndex);
					if (photoPath != "") {
						Uri imageUri = saveWallpaperImage(itemIndex, true);
						if (imageUri == null) {
							Toast.makeText(Gallery136105_Content.this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
							return;
						}
						File imageFile = new File(imageUri.getPath());
						String fileName = imageFile.getAbsolutePath();
						Uri contentUri = null;
						
						// locate the file, get its proper content URI, and call the system wallpaper picker if it's good to go
						Cursor imageCursor = getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, new String[]{MediaStore.Images.Media._ID}, MediaStore.Images.Media.DATA+"=? ", new String[] { fileName }, null);
						if (imageCursor != null && imageCursor.moveToFirst()) {
							int id = imageCursor.getInt(imageCursor.getColumnIndex(MediaStore.MediaColumns._ID));
							contentUri = Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, String.valueOf(id));
						}
						else {
							if (imageFile.exists()) {
								ContentValues values = new ContentValues();
								values.put(MediaStore.Images.Media.DATA, fileName);
								contentUri = getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
							}
						}
						if (imageCursor != null) {
							imageCursor.close();
						}
						if (contentUri != null) {
							Intent intent = new Intent(Intent.ACTION_ATTACH_DATA);
							intent.setDataAndType(contentUri, "image/*");
							intent.putExtra("mimeType", "image/*");
							intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION
									| Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
							Intent chooserIntent = Intent.createChooser(intent, getString(R.string.set_as_chooser_title));
							// FLAG_ACTIVITY_NEW_TASK lets the chooser target start in its own
							// task.
							chooserIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
							getActivityTitleForAnalytics();
							try {
								startActivity(chooserIntent);
							}
							catch (ActivityNotFoundException e) {
								// There's no system wallpaper picker on this device, so fall back on another way of setting the wallpaper
								if (WallpaperSupport.hasWallpaperPicker()) {
									WallpaperSupport.openWallpaperPicker(Gallery136105_Content.this);
								}
								else {
									try {
										if (photoPath != "") {
											try {
												// The flag is raised before setStream because
												// ACTION_WALLPAPER_CHANGED may arrive before
												// setStream returns. WallpaperChangeReceiver then
												// shows the success toast and lowers it. The chooser
												// path never raises it, so no toast appears there.
												wallpaperPending = true;
												InputStream wallpaperFile = getResources().getAssets().open(photoPath);
												try {
													WallpaperManager.getInstance(Gallery136105_Content.this).setStream(wallpaperFile);
												} finally {
													wallpaperFile.close();
												}
												getActivityTitleForAnalytics();
											}
											catch (IOException e1) {
												// On failure the flag is lowered so a later
												// wallpaper change from elsewhere shows no false
												// success toast.
												wallpaperPending = false;
												Toast wallpaperErrorToast = Toast.makeText(Gallery136105_Content.this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG);
												wallpaperErrorToast.show();
											}
										}
									}
									catch (NullPointerException e1) {
									}
								}
							}
						}
					}
				}
			}
			else {
				// set the system wallpaper directly from the asset stream
				String photoPath = getPhotoPath(itemIndex);
				if (photoPath != "") {
					try {
						wallpaperPending = true;
						InputStream wallpaperFile = getResources().getAssets().open(photoPath);
						try {
							WallpaperManager.getInstance(Gallery136105_Content.this).setStream(wallpaperFile);
						} finally {
							wallpaperFile.close();
						}
						getActivityTitleForAnalytics();
					}
					catch (IOException e) {
						wallpaperPending = false;
						Toast wallpaperErrorToast = Toast.makeText(Gallery136105_Content.this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG);
						wallpaperErrorToast.show();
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
		return "Photo";
	}
	
	@Override
	protected int getDetailOverridesResId() {
		int detailResId = super.getDetailOverridesResId();
		// Unpinned detail styles are swapped for their pinned variants. Any other style is
		// returned unchanged.
		switch (detailResId) {
			case R.style.DetailOverrides_UnpinnedWithBackgroundImage:
				detailResId = R.style.DetailOverrides_PinnedWithBackgroundImage;
				break;
			case R.style.DetailOverrides_UnpinnedNoImage:
				detailResId = R.style.DetailOverrides_PinnedNoImage;
				break;
		}
		return detailResId;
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
		return true;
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
	public boolean onContextItemSelected(MenuItem item) {
		boolean result = true;
		int currentItem = pager.getCurrentItem();
		if (currentItem == -1) {
			result = super.onContextItemSelected(item);
		}
		else {
			// Group ids match those given to menu.add in onCreateContextMenu: 1 is wallpaper, 3 is
			// share. Group 2 is consumed without action.
			switch (item.getGroupId()) {
				case 1:
					if (wallpaperAllowed) {
						ensureStoragePermission();
					}
					break;
				case 2:
					break;
				case 3:
					if (shareAllowed) {
						Intent shareIntent = createShareIntent(currentItem);
						if (shareIntent != null) {
							startActivity(shareIntent);
						}
					}
					break;
				default:
					result = super.onContextItemSelected(item);
					break;
			}
		}
		return result;
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setToolbarTitle(R.string.Gallery136105_activity_title);
		if (savedInstanceState != null) {
			// "CaptionState" is the same key written in onSaveInstanceState and read in
			// onRestoreInstanceState. When it is missing, captions default to shown.
			captionsVisible = savedInstanceState.getBoolean("CaptionState", true);
		}
		else {
			captionsVisible = captionsAllowed;
		}
		
		bitmapLoader = BitmapLoader.create(this);
		IntentFilter filter = new IntentFilter(Intent.ACTION_WALLPAPER_CHANGED);
		// Registered here and unregistered in onDestroy. The two calls must stay paired to the
		// same lifecycle pair.
		registerReceiver(wallpaperChangeReceiver, filter);
		
		// Create the adapter that will return a fragment for each photo.
		adapter = new PhotoPagerAdapter(getSupportFragmentManager());
		
		// Set up the pager and set the custom adapter we've defined to 
		// provide individual views to it.
		pager = (PhotoViewPager)findViewById(R.id.pager);
		// 16dp is converted to pixels for the current screen. At density 2.0 this is a 32 px
		// margin.
		pager.setPageMargin((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 16, getResources().getDisplayMetrics()));
		pager.setAdapter(adapter);
		pager.setOnPageChangeListener(this);

        if (scrollToRequestedIndex) {
            Bundle inputExtras = getIntent().getExtras();
            int indexToSelect = -1;
            if (inputExtras != null) {
                // An absent extra and the value -1 both mean no page is requested, and the pager
                // stays on its first page.
                indexToSelect = inputExtras.getInt("index_position", -1);
            }
            if (indexToSelect != -1) {
                pager.setCurrentItem(indexToSelect, false);
            }
        }

		// Banner ad in the content layout
		LinearLayout layout = (LinearLayout)findViewById(R.id.contentAdLayout);
		AdBannerLoader.load(this, layout, AdPlacement.CONTENT);
	}
	
	@Override
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, v, menuInfo);
		
		menu.setHeaderTitle(R.string.photo_context_menu_title);
		if (wallpaperAllowed) {
			menu.add(1, 0, 0, R.string.photo_context_menu_wallpaper);
		}
		if (shareAllowed) {
			menu.add(3, 0, 0, R.string.photo_context_menu_share);
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the options menu from XML
		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.photo_viewer_options_menu, menu);

		// remove menu options for features that are disabled
		if (menu != null) {
			if (!captionsAllowed) {
				menu.removeItem(R.id.captions);
			}
			if (!wallpaperAllowed) {
				menu.removeItem(R.id.set_as_wallpaper);
			}
		}

		// add a SHARE item to the action bar if sharing is enabled
		if (shareAllowed) {
			// R.id.share is added here in code rather than in the menu XML. onOptionsItemSelected
			// handles it by that id.
			MenuItem shareItem = menu.add(Menu.NONE, R.id.share, Menu.NONE, R.string.options_menu_share);
			if (shareItem != null) {
				shareItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
				if (shareItem != null) {
					// set properties for SHARE toolbar item
					shareItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
					shareItem.setIcon(R.drawable.ic_share_black_24dp);
				}
			}
		}

		return super.onCreateOptionsMenu(menu);
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		unregisterReceiver(wallpaperChangeReceiver);
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Handle item selection
		boolean result = false;
		switch (item.getItemId()) {
		case R.id.captions:
			captionsVisible = !captionsVisible;
			int currentItem = pager.getCurrentItem();
			// The current page gets isFromMenuSelection true. The loop below skips it and updates
			// the other live pages with false.
			setFragmentCaptionState(currentItem, captionsVisible, true);
			for (int i = 0; i < adapter.getCount(); i++) {
				PhotoViewerFragment fragment = null;
                WeakReference<Fragment> w = adapter.fragments.get(i);
                if (w != null) {
                    fragment = (PhotoViewerFragment)w.get();
                }
				if (i != currentItem && fragment != null) {
					fragment.setCaptionsVisible(captionsVisible, false);
				}
			}
			result = true;
			break;
		case R.id.set_as_wallpaper:
			ensureStoragePermission();
			result = true;
			break;
		case R.id.share:
			Intent shareIntent = createShareIntent(pager.getCurrentItem());
			startActivity(shareIntent);
			result = true;
			break;
		default:
			result = super.onOptionsItemSelected(item);
		}
		return result;
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
		switch (requestCode) {
			case 2: {
				// If request is cancelled, the result arrays are empty.
				if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
					// permission was granted
					setAsWallpaper(pager.getCurrentItem());
				}
				break;
			}

			default:
				super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		}
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		if (savedInstanceState != null) {
			captionsVisible = savedInstanceState.getBoolean("CaptionState", true);
		}

		super.onRestoreInstanceState(savedInstanceState);
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	public void onSaveInstanceState(Bundle savedInstanceState) {
		super.onSaveInstanceState(savedInstanceState);
		if (savedInstanceState != null) {
			savedInstanceState.putBoolean("CaptionState", captionsVisible);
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
	 * This broadcast receiver will be called when the wallpaper image changes events via an intent.
	 */
	private final class WallpaperChangeReceiver extends BroadcastReceiver {
		/**
		 * Fires on every system wallpaper change but toasts only while a direct setStream from
		 * this screen is pending.
		 */
		@Override
		public void onReceive(Context context, Intent intent) {
			if (wallpaperPending) {
				Toast wallpaperChangedToast = Toast.makeText(context, R.string.wallpaper_set_successfully, Toast.LENGTH_LONG);
				wallpaperChangedToast.show();
				wallpaperPending = false;
			}
		}
	}
}
