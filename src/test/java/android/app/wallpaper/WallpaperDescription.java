package android.app.wallpaper;

/**
 * Robolectric's WallpaperManager shadow names this class of a later SDK; its absence keeps
 * WallpaperManager from loading on SDK 35.
 */
public final class WallpaperDescription {
}
