/*
 * An empty public class; it declares no members.
 */
package com.BeltaZa.WallpaperMobileLegend;

public class UtilityItem {
}
