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
 * The photo index activity is the main gallery view that provides thumbnail
 * previews of all available photos and opens the detailed photo view on
 * interaction.
 *
 */
public class Gallery136104 extends AndromoActivity {

	/**
	 * Keeps track of the current theme of the activity.
	 */
	int themeId = -1;
	
	/** Parent activity helper to reuse shared behavior. */
	private static ActivityHelper parentChecker = new ActivityHelper();
	private int selectedIndex = -1;

	/**
	 * Whether users are allowed to set the selected image of this gallery as
	 * device's wallpaper.
	 */
	private boolean canSetWallpaper = !FeatureFlags.isWallpaperDisabled();
	
	/**
	 * Whether users are allowed to share the selected image of this gallery with
	 * their favorite app.
	 */
	private boolean canShare = true;

	/** Whether the wallpaper setting request is currently pending. */
	private boolean wallpaperPending = false;
	
	/* (non-Javadoc)
	 * @see AndromoActivity#setContentView()
	 */
	@Override
	protected void setContentView() {
		setContentView(R.layout.photo_index_main);
	}

	/* (non-Javadoc)
	 * @see AndromoActivity#getActivityTitleForAnalytics()
	 */
	@Override
	protected String getActivityTitleForAnalytics() {
		return getString(R.string.Gallery136104_activity_title);
	}

	/* (non-Javadoc)
	 * @see AndromoActivity#getActivityTypeForAnalytics()
	 */
	@Override
	protected String getActivityTypeForAnalytics() {
		return "Photo Index";
	}
	
	/* (non-Javadoc)
	 * @see AndromoActivity#getParentClassNamesArray()
	 */
	@Override
	public String[] getParentClassNamesArray() {
		return getResources().getStringArray(R.array.activity_000_classes);
	}

	/* (non-Javadoc)
	 * @see AndromoActivity#isDetailActivity()
	 */
	@Override
	protected boolean isDetailActivity() {
		return false;
	}
	
	/* (non-Javadoc)
	 * @see AndromoActivity#getHandleCustomWindowColor()
	 */
	@Override
	protected boolean getHandleCustomWindowColor() {
		return false;
	}

	/* (non-Javadoc)
	 * @see AndromoActivity#isToolbarEnabled()
	 */
	@Override
	protected boolean isToolbarEnabled() {
		return true;
	}


	/* (non-Javadoc)
	 * @see AndromoActivity#isParentReachable()
	 */
	@Override
	protected boolean isParentReachable() {
		return parentChecker.isParentReachable(this, "material");
	}

	
	/**
	 * A single instance is held so that the same receiver object is registered in onCreate and
	 * unregistered in onDestroy.
	 */
	private final BroadcastReceiver wallpaperChangeReceiver = new WallpaperChangeReceiver();
	// Thumbnail size and column count are computed in onCreate.
	private int thumbnailSize = 0;
	private int columnCount   = 0;
	private int layoutType    = 1;

    private final class WallpaperChangeReceiver extends BroadcastReceiver {

	    @Override
	    public void onReceive(Context context, Intent intent) {
	        // Only changes requested from this screen produce a toast. Wallpaper changes made
	        // elsewhere arrive with the flag false.
	        if (wallpaperPending) {
	        	Toast.makeText(context, R.string.wallpaper_set_successfully, Toast.LENGTH_LONG).show();
	        	// Cleared so that one request yields at most one toast.
	        	wallpaperPending = false;
	        }
	    }
	}

	/**
     * The layout manager of the {@link RecyclerView}; it defines how items are oriented and positioned
     * within the RecyclerView, here a {@link LinearLayoutManager} or a {@link GridLayoutManager}.
     */
    protected RecyclerView.LayoutManager layoutManager;

	/**
	 * The photo adapter that is responsible for making individual thumbnails.
	 */
	PhotoAdapter adapter;
	
	private int selectedPosition;

	protected RecyclerView recyclerView;
	/**
	 * Read by the rationale dialog's listener when the user confirms, which happens after
	 * onContextItemSelected has returned.
	 */
	int permissionRequestCode;

    /**
     * Applies a wallpaper to the device.
     *
     * @param index The index of the image.
     */
	private void applyWallpaper(int index) {
    	
    	Uri wallpaperUri = null;

    	// Check if a wallpaper can be set.
        if(canSetWallpaper) {
    		// Below Gingerbread: set the wallpaper directly from the asset.
            if((Build.VERSION.SDK_INT < Build.VERSION_CODES.GINGERBREAD) &&
					!WallpaperSupport.isChooserSupported()) {

                String asset = getAssetPath(index);
                
                if(asset != "") {
		    		try {
		    			// Set before setStream so that the ACTION_WALLPAPER_CHANGED broadcast
		    			// caused by this call finds it true and shows the success toast.
		    			wallpaperPending = true;
		    			InputStream stream = getResources().getAssets().open(asset);
		    			WallpaperManager wallpaperManager = WallpaperManager.getInstance(this);
		    			try {
		    				wallpaperManager.setStream(stream);
		    			} finally {
		    				stream.close();
		    			}
		    			getActivityTitleForAnalytics();
		    		} catch (IOException e) {
		    			// If setting the asset as wallpaper fails, set the boolean to false and inform the user.
		    			wallpaperPending = false;
		    			Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
		    		}
		    	}
		    }
            // Set wallpaper using the attach intent.
    		else {
            	if(canSetWallpaper) {
            		
            		String asset = getAssetPath(index);

            		if(asset != "") {
            			// The asset is copied to the public Pictures folder so that the attach
            			// intent can point at a media store entry rather than at an asset inside
            			// the package.
            			Uri imageUri = copyAssetToPictures(index, canSetWallpaper);
            			if(imageUri == null) {
            				Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
            				return;
            			}
    					File imageFile = new File(imageUri.getPath());

                        // Absolute path of the copied file.
                        String path = imageFile.getAbsolutePath();

            	        // Look up the file in the media store.
            	        Cursor cursor = getContentResolver().query(
            	        		MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
            	        		new String[] { MediaStore.Images.Media._ID },
            	        		MediaStore.Images.Media.DATA + "=? ",
            	        		new String[] { path }, null);

    	                // An existing media store row for the same file path is reused. Otherwise
    	                // the file is inserted, but only if it exists, so a failed copy leaves
    	                // wallpaperUri null.
    	                if (cursor != null && cursor.moveToFirst()) {
		                   int id = cursor.getInt(cursor.getColumnIndex(MediaStore.MediaColumns._ID));
		                   wallpaperUri = Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, String.valueOf(id));
		                }
                        // Add file to media store.
    	                else if (imageFile.exists()) {
    	                    ContentValues values = new ContentValues();
    	                    values.put(MediaStore.Images.Media.DATA, path);
    	                    wallpaperUri = getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
    	                }
    	                if (cursor != null) {
    	                    cursor.close();
    	                }

                        // With no media store URI nothing is launched and no message is shown.
                        if(wallpaperUri != null) {
        	                Intent intent = new Intent(Intent.ACTION_ATTACH_DATA);

        	                // Set intent data and type.
        	                intent.setDataAndType(wallpaperUri, "image/*");
        	                intent.putExtra("mimeType", "image/*");

                            // Make sure that the wallpaper is readable within the activity.
                            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);

                            // Open the chooser.
                            Intent chooseIntent = Intent.createChooser(intent,
                                    getString(R.string.set_as_chooser_title));
                            chooseIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            getActivityTitleForAnalytics();

        	                try {
                            	startActivity(chooseIntent);
        	                }
        	                // Fall back when no activity can handle the intent.
        	                catch (ActivityNotFoundException e) {
        	                	// Reached when no app accepts ACTION_ATTACH_DATA. Either the
        	                	// chooser settings open, or the asset is written directly through
        	                	// WallpaperManager, as in the pre-Gingerbread branch.
        	                	if(WallpaperSupport.hasWallpaperPicker()) {
            						WallpaperSupport.openWallpaperPicker(this);
        	                	}
        	                	else {
        	                		// Fall back to legacy method.
            	                	try {
            		                    if(asset != "") {
            		        		    	try {
            		        		    		wallpaperPending = true;
            		        		    		InputStream stream = getResources().getAssets().open(asset);
            		        		    		WallpaperManager wallpaperManager = WallpaperManager.getInstance(this);
            		        		    		try {
            		        		    			wallpaperManager.setStream(stream);
            		        		    		} finally {
            		        		    			stream.close();
            		        		    		}
            		        		    		getActivityTitleForAnalytics();
            		        		    	} catch (IOException ioe) {
            		        		    		// If setting the asset as wallpaper fails, set the boolean to false
            		        		    		// and inform the user.
            		        		    		wallpaperPending = false;
            		        		    		Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
            		        		    	}
            		        		    }
    	                	} catch (NullPointerException npe) {
    	                		// Ignored.
    	                	}
        	                }
        	             }
            			}
            		}
            	}
    	}
    	}
    }

	/* (non-Javadoc)
	 * @see android.app.Activity#onBackPressed()
	 */
	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}

	/* (non-Javadoc)
     * @see android.app.Activity#onContextItemSelected(android.view.MenuItem)
     */
    @Override
	public boolean onContextItemSelected(MenuItem item) {
	    switch (item.getItemId()) {
	        // getAdapterPosition returns RecyclerView.NO_POSITION when the holder is no
	        // longer bound. Such an item goes to the superclass before it can reach getAssetPath.
	        case RecyclerView.NO_POSITION:
		    	// No adapter position.
		        return super.onContextItemSelected(item);

    		default:
    	}
        switch (item.getGroupId()) {
        	// Set as wallpaper
        	case 1:
	        		if(canSetWallpaper) {
	        			
	    				// Check if access to storage has permission else request it.
		    	        permissionRequestCode = 2;
	                	// Kept in a field because, when the permission has to be requested,
	                	// applyWallpaper runs later from onRequestPermissionsResult and reads the
	                	// position from here.
	                	selectedPosition = item.getItemId();

	    			        if(ContextCompat.checkSelfPermission(Gallery136104.this,
	    	        				Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {

	    	        			if (ActivityCompat.shouldShowRequestPermissionRationale(Gallery136104.this,
	    	        					Manifest.permission.WRITE_EXTERNAL_STORAGE)) {

	    	        				String message = getString(R.string.file_save_permission_request);
	    				   			DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
									    @Override
								        public void onClick(DialogInterface dialog, int id) {
								            // The same listener is given for both dialog buttons.
								            // Only BUTTON_POSITIVE requests the permission, so
								            // declining does nothing.
								            switch (id){
								                case DialogInterface.BUTTON_POSITIVE:
								                	ActivityCompat.requestPermissions(Gallery136104.this,
								    		                new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, permissionRequestCode);
								                	break;
								            }
								        }
									};
									android.support.v7.app.AlertDialog.Builder dialog = new android.support.v7.app.AlertDialog.Builder(Gallery136104.this);
									dialog.setMessage(message).setPositiveButton(android.R.string.ok, listener).setNegativeButton(android.R.string.cancel, listener).create().show();
	    						}
	    				 	    else {
	    				 	    	// Request code 2 must match permissionRequestCode and the case
	    				 	    	// in onRequestPermissionsResult. Any other code falls through
	    				 	    	// to the superclass and the wallpaper is never applied.
	    				 	    	ActivityCompat.requestPermissions(Gallery136104.this,
	    				                new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
	    				                2);
	    			        }
	    			    }
	    				else {
	    	            	applyWallpaper(selectedPosition);
	    				}
	        		}
	            	break;
            case 2:
            	break;
            case 3:
            	if(canShare) {
        		// Share the image with other app.
            		Intent intent = null;
            		// Create the intent only if the share activity is set to true.
            		if(canShare) {
	            		intent = new Intent(Intent.ACTION_SEND);
	            		intent.setType("image/jpeg");

	            		String asset = getAssetPath(item.getItemId());
	            		if(asset != "") {
	            			// The stream is the asset served through the app's provider authority.
	            			// Unlike the wallpaper path, sharing copies nothing to storage and
	            			// asks for no storage permission.
	            			intent.putExtra(Intent.EXTRA_STREAM, Uri.parse("content://com.BeltaZa.WallpaperMobileLegend.provider.FileAssetProvider/" + asset));

							// Show chooser for sharing the image.
							Intent chooseIntent = Intent.createChooser(intent,
									getString(R.string.share_using));

	            			intent = chooseIntent;

		            		if(intent != null) {
		            			startActivity(intent);
		            		}
	            		}
            		}
            	}
            	break;
            default:
            	return super.onContextItemSelected(item);
	    }
		return true;
	}
	
	/**
	 * Called when the activity is first created.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Register the wallpaper broadcast receiver.
        registerReceiver(wallpaperChangeReceiver, new IntentFilter(Intent.ACTION_WALLPAPER_CHANGED));
		
    	// Get current theme.
		if(themeId == -1) {
			// -1 means the theme has not been read yet, so it is read once per instance.
			themeId = AppConfig.getThemeId(this);
		}
		
		setToolbarTitle(R.string.Gallery136104_activity_title);

		// Initialize variables and set up the RecyclerView.
		recyclerView = (RecyclerView) findViewById(R.id.recycler);
		if(recyclerView != null) {

			// Get width and calculate the size of the grid thumbnails so the index always occupies
			// the full width of the screen.
			Display display = ((WindowManager)this.getSystemService(WINDOW_SERVICE)).getDefaultDisplay();
			// Take the smaller of a third of the screen width and a third of the screen height
			// as the thumbnail size.
			thumbnailSize = Math.min(display.getWidth() / 3, display.getHeight() / 3);
    		// On a 1920x1080 display thumbnailSize is min(640, 360) = 360. 1920 / 360 gives 5
    		// columns here, the check below raises that to 6, and thumbnails shrink to 1920 / 6 =
    		// 320. On 1080x1920 the result stays 3 columns of 360. Both dimensions must be at
    		// least 3 pixels, or thumbnailSize is 0 and this division throws ArithmeticException.
    		columnCount   = display.getWidth() /thumbnailSize;
    		
    		// Round up the number of columns.
    		if(columnCount < (double)display.getWidth()/thumbnailSize) {
    			columnCount++;
    		}
    		
    		// Readjust the size of thumbnails depending on number of columns and screen size.
    		thumbnailSize = display.getWidth() / columnCount;

            // The item list is read once from resources and never changes, so item updates cannot
            // alter the RecyclerView's own size.
            recyclerView.setHasFixedSize(true);
            
            // Set layout manager depending on chosen layout.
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
		    // The spacing decoration is added only for the grid layout.
		    if(layoutType == 1){
		    	recyclerView.addItemDecoration(new GridSpacingDecoration(this, 4.0F));
		    }
			recyclerView.setAdapter(adapter);
		}

 		// Load banner ad.
        LinearLayout adLayout = (LinearLayout) findViewById(R.id.contentAdLayout);
        AdBannerLoader.load(this, adLayout);
	}
	
	/*
	* (non-Javadoc)
	* @see android.app.Activity#onCreateOptionsMenu(android.view.Menu)
	*/
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		return super.onCreateOptionsMenu(menu);
	}

	/*
	 * (non-Javadoc)
	 * @see android.app.Activity#onDestroy()
	 */
	@Override
	public void onDestroy() {
		// Pairs with registerReceiver in onCreate. Unregistering a receiver that was never
		// registered throws IllegalArgumentException.
		super.onDestroy();
		// Unregister the wallpaper broadcast receiver.
		unregisterReceiver(wallpaperChangeReceiver);
	}

	/* (non-Javadoc)
	 * @see android.app.Activity#onOptionsItemSelected(android.view.MenuItem)
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		return super.onOptionsItemSelected(item);
	}
	
	/*
	 * (non-Javadoc)
	 * @see android.app.Activity#onPause()
	 */
	@Override
	protected void onPause() {
		super.onPause();
	}

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions,
                                           int[] grantResults) {
        switch (requestCode) {
            case 2:
            	// File save permissions requested.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                	// Permission granted, save the file and start chooser.
		    		applyWallpaper(selectedPosition);
                }
                break;
            default:
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }
	/*
	 * (non-Javadoc)
	 * @see android.app.Activity#onResume()
	 */
	@Override
	protected void onResume() {
		super.onResume();
	}
	
	/*
	 * (non-Javadoc)
	 * @see android.app.Activity#onStart()
	 */
	@Override
	protected void onStart() {
		super.onStart();
	}

	/*
	 * (non-Javadoc)
	 * @see android.app.Activity#onStop()
	 */
	@Override
	protected void onStop() {
		super.onStop();
	}

	/**
	 * A custom adapter for populating the photo grid with images, loaded
	 * through the image loader.
	 */
	public final class PhotoAdapter extends RecyclerView.Adapter {
		
		/** Image loader and cache. */
		private BitmapLoader imageCache = null;
	    int itemsArrayId = R.array.Gallery136104_photo_index_files;
	    Resources resources = getResources();
		/**
		 * Positions in this array reach getAssetPath through the context menu item id and index
		 * Gallery136104_photo_files there. The two arrays must keep the same length and order, or
		 * a menu action targets another image or indexes past the end.
		 */
		String[] photoFiles = resources.getStringArray(itemsArrayId);
		private Context context;
		private final LayoutInflater inflater;

		/**
		 * Creates a new photo adapter.
		 *
		 * @param context The current activity.
		 */
		public PhotoAdapter(Context context) {
			// Preserve the context, and create an image loader.
			this.context = context;
			this.inflater = LayoutInflater.from(context);
			imageCache = BitmapLoader.create(context);
		}

		/* (non-Javadoc)
         * @see android.support.v7.widget.RecyclerView.Adapter#getItemCount()
         */
        @Override
        public final int getItemCount() {
            return photoFiles.length;
        }

		/* (non-Javadoc)
		 * @see android.support.v7.widget.RecyclerView.Adapter#onBindViewHolder(android.support.v7.widget.RecyclerView.ViewHolder, int)
		 */
		@Override
		public final void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int index) {
            PhotoViewHolder holder = (PhotoViewHolder) viewHolder;

            // Check that the view holder is tied to a view to avoid NPE's.
            if(holder != null) {
                if(holder.thumbnail != null) {
					
                	// This prefix must match the one getAssetPath builds, since both address the
                	// same asset folder.
                	String name = "Gallery136104/gallery_768633_713344_136104/" + photoFiles[index];

					ImageLoadTask task = new ImageLoadTask(holder.thumbnail, name);

					holder.thumbnail.setTag(name);

					// Use the cached drawable right away when available.
					BitmapDrawable cachedDrawable = imageCache.load(name, task);

					if(cachedDrawable != null) {
						holder.thumbnail.setImageDrawable(cachedDrawable);
						// The tag stays set to the requested name only when no cached drawable was
						// available to apply at once.
						holder.thumbnail.setTag(null);
					}
                }
            }
		}

		/* (non-Javadoc)
		 * @see android.support.v7.widget.RecyclerView.Adapter#onCreateViewHolder(android.view.ViewGroup, int)
		 */
		@Override
		public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
			// Inflated with attachToRoot false because RecyclerView attaches item views itself.
			View gridEntryView = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.index_grid_entry, parent, false);
            return new PhotoViewHolder(gridEntryView);
		}

		/**
		 * The view holder contains a view that represents a single photo entry
		 * in the index. 
		 */
		public final class PhotoViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener, View.OnCreateContextMenuListener {
			ImageView thumbnail = null;
			
			/**
			 * Create a new view holder for the index.
			 *
			 * @param view The corresponding view.
			 */
			public PhotoViewHolder(View view) {
				super(view);
				view.setOnClickListener(this);
				// Register the context menu only if the image can be shared or set as wallpaper.
				if(canSetWallpaper || canShare) {
    				view.setOnCreateContextMenuListener(this);
				}
				thumbnail = (ImageView) view.findViewById(R.id.thumbnail);
				if(thumbnail != null) {
					// thumbnailSize is computed in onCreate before the adapter is set, so every
					// holder gets a square of the final size.
					thumbnail.setLayoutParams(new LinearLayout.LayoutParams(thumbnailSize, thumbnailSize));
				}
			}

			/* (non-Javadoc)
			 * @see android.view.View.OnClickListener#onClick(android.view.View)
			 */
			@Override
			public final void onClick(View view) {
				int position = this.getAdapterPosition();

				try {
					// Launch the detail activity with the provided index.
					Class<?> cls = Class.forName("com.BeltaZa.WallpaperMobileLegend.Gallery136104_Content");
					Intent intent = new Intent(Gallery136104.this, cls);
					intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					// The adapter position becomes the detail activity's index_position. It is -1
					// if the holder was unbound at the time of the click.
					intent.putExtra("index_position", position);
					ActivityLauncher.launch(Gallery136104.this, intent);
				} catch (ClassNotFoundException e) {
					// Do nothing.
				}
			}

			/* (non-Javadoc)
			 * @see android.view.View.OnCreateContextMenuListener#onCreateContextMenu(
			 * android.view.ContextMenu, android.view.View,
			 * android.view.ContextMenu.ContextMenuInfo)
			 */
            @Override
			public final void onCreateContextMenu(ContextMenu menu, View view, ContextMenu.ContextMenuInfo menuInfo) {
				int position = this.getAdapterPosition();

				// Show context menu.
				menu.setHeaderTitle(R.string.photo_context_menu_title);
				if(canSetWallpaper) {
					// The group id selects the action (1 wallpaper, 3 share) and the item id
					// carries the adapter position. onContextItemSelected decodes both, so these
					// numbers must stay in step with its switches.
					menu.add(1, position, 0, R.string.photo_context_menu_wallpaper);
				}
				if(canShare) {
				    menu.add(3, position, 0, R.string.photo_context_menu_share);
		    	}
			}
		}
	}

	/**
	 * Copy asset files from assets folder to the picture's directory.
	 *
	 * @param index Image index.
	 * @param setWallpaper Whether the copy is named as a wallpaper.
	 * @return The file URI of the copy, or null if there is no asset.
	 */
    private Uri copyAssetToPictures(int index, boolean setWallpaper) {

        Uri imageUri = null;
        File wallpaperFile = null;

		String photoFile = getAssetPath(index);

		if(photoFile != "") {
			// Parse the photofile as URI.
			Uri parsedUri = Uri.parse(photoFile);

		    if(parsedUri != null) {
		    	
		        String fileName  = parsedUri.getLastPathSegment();
		    	// The extension keeps its dot, so "hero.png" gives ".png". A name without a dot
		    	// has no extension.
		    	String extension = fileName.lastIndexOf(".") < 0 ? "" : fileName.substring(fileName.lastIndexOf("."));
		    	
		        if(setWallpaper) {
    				if((fileName != null) && !("".equals(fileName))) {
    			    	extension = fileName.lastIndexOf(".") < 0 ? "" : fileName.substring(fileName.lastIndexOf("."));
    			    	// For wallpapers the copy is always named "wallpaper" plus the original
    			    	// extension. "hero.png" becomes "wallpaper.png", or "wallpaper1.png" if
    			    	// that name is taken.
    			    	fileName  = "wallpaper";
    				}
    				else {
		    			fileName = "wallpaper";
		    			extension = ".jpg";
    				}
    		    } else {
		    		if((fileName == null) || ("".equals(fileName))) {
		    			fileName = "image";
		    			extension = ".jpg";
		    		}
    		    }

		        
		        // To save files to external directory the path is built differently from Froyo
		        // and up and below. Check and execute the relevant block of code.
		        
		        File extfolder = null;

		        // From Froyo the public Pictures directory comes from Environment. Older systems
		        // build the same "Pictures" path under external storage by hand.
		        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO) {
		        	extfolder = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), File.separator + "Wallpaper ML Lengkap");
		        } else {
		        	extfolder = new File(Environment.getExternalStorageDirectory() + File.separator + "Pictures" + File.separator + "Wallpaper ML Lengkap");
		        }
		    	
		        if(!extfolder.exists()){
                    extfolder.mkdirs();
                }

                String folderPath = extfolder.getAbsolutePath();

	    	    if(folderPath != null) {
	    	    	folderPath = uniqueFileName(folderPath, fileName, extension); 
	    	    }

				if(folderPath != null) {
					imageUri = Uri.parse(folderPath);
    				if(imageUri != null) {
    						wallpaperFile = new File(imageUri.getPath());
    				}
				}
				if(wallpaperFile != null) {
					try {
						AssetFileDescriptor assetFd;
						assetFd = getResources().getAssets().openFd(photoFile);

						// copyAsset rethrows on failure, so the media scan broadcast below is sent
						// only after a complete copy.
						copyAsset(assetFd, wallpaperFile);

						// Tell the media scanner about the new file so that it is immediately available to the user.
						sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, imageUri));
					} catch (IOException e) {
						e.printStackTrace();
						wallpaperFile.delete();
						imageUri = null;
					}
				}
			}
		}
		// When the copy threw an IOException, the partial file is deleted and null is returned.
		return imageUri;
	}

	/**
	 * Copy asset from application. (Helper)
	 * @param assetFd AssetFileDescriptor - the asset file descriptor.
	 * @param fileLocation File - the destination filename.
	 */
	private static void copyAsset(AssetFileDescriptor assetFd, File fileLocation) throws IOException {
	    BufferedInputStream in = null;
	    BufferedOutputStream out = null;
	    byte[] buffer = new byte[8192];
	    int len;

	    try {
	        in = new BufferedInputStream(assetFd.createInputStream());
	        out = new BufferedOutputStream(new FileOutputStream(fileLocation));

	        while ((len = in.read(buffer)) != -1) {
	            out.write(buffer, 0, len);
	        }
	        // Closing here and nulling the references lets the finally block skip streams that are
	        // already closed. It then closes only what an exception left open.
	        in.close();
	        in = null;
	        out.close();
	        out = null;
		} catch (IOException e) {
			e.printStackTrace();
			throw e;
		} finally {
			try{
				if (null != in) {
				    in.close();
				}
				if (null != out) {
				    out.close();
				}
			}
		    catch(IOException ioe)
			{
				ioe.printStackTrace();
				// An IOException thrown here replaces any exception already leaving the try block.
				throw ioe;
			}
		}
	}
    
    /**
     * This is a helper method that generates a unique filename in the destination folder.
     * @param destinationFolderPath String - the destination folder of where to generate a unique filename.
     * @param requestedFilename String - the specific filename requested.
     * @param fileExt String - the file extension of the file.
     * @return String - a "file://" URI of the free file, e.g. ".../test.mp3" if new else ".../test1.mp3"
     */
    private static String uniqueFileName(String destinationFolderPath, String requestedFilename, String fileExt) {

		// Start with the requested name.
        String uniqueName = requestedFilename + fileExt;
        
        File outputFile = new File(destinationFolderPath, uniqueName);
        int count = 0;

        // Check if the name to be used is available or loop while to create a filename that is free.
        while (outputFile.exists()) {
            count++;
            uniqueName = requestedFilename + count + fileExt;
            outputFile = new File(destinationFolderPath, uniqueName);
        }

        destinationFolderPath = "file://" + destinationFolderPath;

        uniqueName = destinationFolderPath + File.separator + uniqueName;

        return uniqueName;
    }
    
    /**
     * This method finds the asset path of the photo at the given index.
     * 
     * @param index - the index of the photo.
     * 
     * @return String assetPath - the path including the filename, or "" if there is none.
     */
    private String getAssetPath(int index) {
		String asset = "";
		
	    // index must lie within this array. -1 or an out-of-range position throws
	    // ArrayIndexOutOfBoundsException.
	    int resIds = R.array.Gallery136104_photo_files;
		Resources resources = getResources();
		String[] photoFiles = resources.getStringArray(resIds);

		// Check if the asset name is available.
		if(!"".equals(photoFiles[index])) {
			asset = "Gallery136104/gallery_768633_713344_136104/" + photoFiles[index];
        } else {
        	asset = "";
        }
		return asset;
    }

}
