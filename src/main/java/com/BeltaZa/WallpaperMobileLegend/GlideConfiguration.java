package com.BeltaZa.WallpaperMobileLegend;

import com.bumptech.glide.d.a;
import com.bumptech.glide.f_2;

public class GlideConfiguration implements a {

    /**
     * ARGB_8888 takes 4 bytes per pixel, so a 1080x1920 image decodes to about 8.3 MB.
     */
    @Override
    public final void a(f_2 glide) {
        // Set the preferred bitmap format to ARGB8888
        glide.g = com.bumptech.glide.load.DecodeFormat.PREFER_ARGB_8888;
    }

}
