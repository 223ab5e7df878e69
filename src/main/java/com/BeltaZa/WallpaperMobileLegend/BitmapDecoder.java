/*
 * Decodes a stream with BitmapFactory, getting null back when the bytes are not a decodable image.
 */
package com.BeltaZa.WallpaperMobileLegend;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.InputStream;

final class BitmapDecoder {
    private BitmapDecoder() {
    }

    static Bitmap decode(InputStream in) {
        return BitmapFactory.decodeStream(in);
    }
}
