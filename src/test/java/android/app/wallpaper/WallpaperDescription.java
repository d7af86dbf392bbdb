package android.app.wallpaper;

/** Test-only: Robolectric's WallpaperManager shadow names this Android 16 class; SDK 35 lacks it. */
public final class WallpaperDescription {
}
