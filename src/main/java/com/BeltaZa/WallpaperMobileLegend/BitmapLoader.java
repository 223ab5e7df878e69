package com.BeltaZa.WallpaperMobileLegend;

import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;

import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.SoftReference;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * Returns cached bitmaps at once, otherwise queues the asset and reports it later through the
 * callback.
 */
public class BitmapLoader {
	
	private static final String LOG_TAG = BitmapLoader.class.getName();
	
	// handler of the thread that created the loader, used to deliver results
	private final Handler handler = new Handler();
	
	// task that starts the actual loading process
	private final LoadTask loaderTask = new LoadTask();
	
	// store for loaded bitmaps
	final BitmapCache cache;
	
	// the queue of load requests to process
	private final ArrayList<LoadRequest> queue;
	
	// the context used to access the assets
	private WeakReference<Context> contextRef = null;
	
	// internal thread reference
	private Thread thread = new Thread(loaderTask);
	
	// private constructor; instances are created through the factory method
	private BitmapLoader(BitmapCache cache, Context context) {
		this.cache = cache;
		this.queue = new ArrayList<LoadRequest>();
		this.contextRef = new WeakReference<Context>(context);
	}
	
	// create a new BitmapLoader with an in-memory cache of Bitmaps
	public static BitmapLoader create(Context context) {
		return new BitmapLoader(new MemoryCache(), context);
	}
	
	/**
	 * Returns null on a miss; the drawable then arrives through callback, if the load succeeds.
	 */
	public final BitmapDrawable load(String name, LoadCallback callback) {
		
		if (cache.contains(name)) {
			// The soft reference may have been cleared, so a contained key can still yield null
			// and fall through to a reload.
			Bitmap hit = cache.get(name);
			if (hit != null) {
				return new BitmapDrawable(hit);
			}
		}
		
		LoadRequest request = new LoadRequest(name, callback);
		// The worker takes requests under the same lock and leaves a fresh thread when it ends.
		synchronized (loaderTask) {
		queue.add(request);
		if (thread.getState() == Thread.State.NEW) {
			thread.start();
		} else if (thread.getState() == Thread.State.TERMINATED) {
			thread = new Thread(loaderTask);
			thread.start();
		}
		}
		
		return null;
	}
	
	/**
	 * Simple memory cache impl using soft references
	 */
	protected static final class MemoryCache implements BitmapCache {
		
		/**
		 * The private store of values 
		 */
		private final HashMap<String, SoftReference<Bitmap>> map = new HashMap<String, SoftReference<Bitmap>>();
		
		public MemoryCache() {
		}

		@Override
		public final synchronized Bitmap get(String key) {
			// Throws for an absent key; call contains first. May return null once the bitmap was
			// reclaimed.
			return map.get(key).get();
		}

		@Override
		public final synchronized void put(String key, Bitmap value) {
			map.put(key, new SoftReference<Bitmap>(value));
		}

		@Override
		public final synchronized boolean contains(String key) {
			return map.containsKey(key);
		}
	}
	
	protected interface BitmapCache {
		
		Bitmap get (String key);
		void put (String key, Bitmap value);
		boolean contains(String key);
	}
	
	/**
	 * Loads the queued assets as bitmaps and passes the resulting
	 * BitmapDrawables to the callbacks of the requests.
	 */
	final class LoadTask implements Runnable {

		@Override
		public final void run() {
			
			while (true) {
					final LoadRequest request;
					synchronized (this) {
						if (queue.isEmpty()) {
							thread = new Thread(this);
							return;
						}
						// take the next load request
						request = queue.remove(0);
					}
					if (request == null) break;
					
					// if the cache contains a reference, use it and return
					// by passing right to callback
					if (cache.contains(request.path)) {
						if (cache.get(request.path) != null) {
							handler.post(new Runnable() {
								@Override
								public final void run() {
									if (request.callback != null) {
										// Read the cache again, since the bitmap can be reclaimed
										// before this runs.
										Bitmap cached = cache.get(request.path);
										if (cached != null) {
											request.callback.onLoaded(new BitmapDrawable(cached));
										}
									}
								}
							});
							continue;
						}
					}
					
					// if no context is bound, forget it
					final Context ctx = contextRef != null ? contextRef.get() : null;
					// Without a live context the request is dropped and its callback never runs.
					if (ctx != null) {

						// load the asset through the asset manager
						try {
							AssetManager mgr = ctx.getResources().getAssets();
							InputStream ins = mgr.open(request.path);
							try {
								// decode the asset stream into a bitmap
								Bitmap bmp = BitmapDecoder.decode(ins);
								// A failed decode gives no callback.
								if (bmp != null) {
									
									// put to cache
									cache.put(request.path, bmp);
									
									// now compose and create the drawable
									final BitmapDrawable drawable = new BitmapDrawable(ctx.getResources(), bmp);
									
									// hand the drawable to the callback on the handler's thread
									handler.post(new Runnable() {
										@Override
										public void run() {
											if (request.callback != null) {
												request.callback.onLoaded(drawable);
											}
										}
									});
								}
							} finally {
								// Closes the stream even when decoding throws.
								ins.close();
							}
						} catch (IOException e) {
							// ignored; the request is dropped
						}
					}
			}
		}
	}
	
	/**
	 * Interface that is used to communicate back to a client, after a previously
	 * set or scheduled load operation has finished.
	 */
	public interface LoadCallback {
		void onLoaded(BitmapDrawable bitmapDrawable);
	}
	
	final class LoadRequest {
		final String path;
		final LoadCallback callback;
		public LoadRequest(String path, LoadCallback callback) {
			this.path = path;
			this.callback = callback;
		}
	}
}
