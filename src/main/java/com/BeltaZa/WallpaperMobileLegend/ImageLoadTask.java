/*
 * Callback handed to BitmapLoader.load, holding the view and the asset it was started for.
 */
package com.BeltaZa.WallpaperMobileLegend;

import android.graphics.drawable.BitmapDrawable;
import android.widget.ImageView;

/**
 * Sets a loaded drawable on its view, unless the view was meanwhile bound to another asset.
 */
final class ImageLoadTask implements BitmapLoader.LoadCallback {
    private final ImageView view;
    private final String asset;

    ImageLoadTask(ImageView view, String asset) {
        this.view = view;
        this.asset = asset;
    }

    @Override
    public void onLoaded(BitmapDrawable bitmapDrawable) {
        // The tag names the asset the view awaits. Clearing it after drawing makes any later
        // delivery for the same view a no-op.
        if (asset.equals(view.getTag())) {
            view.setImageDrawable(bitmapDrawable);
            view.setTag(null);
        }
    }
}
