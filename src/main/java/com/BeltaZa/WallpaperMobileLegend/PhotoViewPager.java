/*
 * ViewPager subclass adding a public activePhotoView field; it has no behaviour of its own.
 */
package com.BeltaZa.WallpaperMobileLegend;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;

/**
 * The detail screens' pager; activePhotoView is cleared whenever another page is selected.
 */
public class PhotoViewPager extends ViewPager {
    public View activePhotoView;

    public PhotoViewPager(Context context) {
        super(context);
    }

    /**
     * Constructor used when the pager is inflated from a layout.
     */
    public PhotoViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
