/*
 * A public class with no fields, constructors or methods of its own.
 */
package com.BeltaZa.WallpaperMobileLegend;

public class AudioItem {
}
