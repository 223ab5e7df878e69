/*
 * Ad placement values; CONTENT is the only one declared.
 */
package com.BeltaZa.WallpaperMobileLegend.ads;

public enum AdPlacement {
    CONTENT
}
