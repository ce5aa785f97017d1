// Host part, not app code: Robolectric 4.18.1's ShadowWallpaperManager names this Android 16 type in
// its method signatures, and the SDK 35 android-all jar lacks it, so WallpaperManager cannot even
// load under Robolectric without it. Nothing uses it on SDK 35; the class only has to exist.
package android.app.wallpaper;

public final class WallpaperDescription {
}
