package android.app.wallpaper;

/**
 * Test-only placeholder for an Android 16 class: Robolectric 4.18.1's ShadowWallpaperManager names
 * it in method signatures, and the SDK 35 android-all the tests run on lacks it, so without it
 * WallpaperManager cannot even load under Robolectric (PictureQuotesTest sets a wallpaper).
 */
public final class WallpaperDescription {
    /**
     * Only the name must exist for class loading, so nothing ever creates one.
     */
    private WallpaperDescription() {
    }
}
