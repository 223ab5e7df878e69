/*
 * Glide module that sets the preferred bitmap decode format to ARGB_8888, which is 32-bit colour
 * with alpha, and registers no extra components.
 */
package com.BeltaZa.WallpaperMobileLegend;

import android.content.Context;

import com.bumptech.glide.Glide;
import com.bumptech.glide.GlideBuilder;
import com.bumptech.glide.module.GlideModule;

public class GlideConfiguration implements GlideModule {

    @Override
    public final void applyOptions(Context context, GlideBuilder glide) {
        // Set the preferred bitmap format to ARGB8888
        glide.setDecodeFormat(com.bumptech.glide.load.DecodeFormat.PREFER_ARGB_8888);
    }

    /**
     * Empty, so Glide keeps its own component registrations.
     */
    @Override
    public void registerComponents(Context context, Glide glide) {
    }

}
