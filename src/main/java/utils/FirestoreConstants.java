package utils;

/**
 * Where the articles live in Firestore and how they are paged (README, "Articles"), the base URLs
 * of pictures and the online photo sources.
 */
public class FirestoreConstants {
    /** The collection of article documents (models.Article). */
    public static final String ARTICLES_COLLECTION = "articles";

    /** The field the list is ordered by, ascending: publication time in epoch milliseconds. */
    public static final String ORDER_FIELD = "timestamp";

    /** Articles asked for per page. */
    public static final int PAGE_SIZE = 10;

    /**
     * Base URL that relative image paths of articles and promo banners resolve against
     * (AppUtils.buildImageUrl); absolute URLs are used as they are.
     */
    public static String imageBaseUrl = "file:///android_asset/";

    /**
     * Picture pager (DetailQuoteImageActivity): when on, pictures load from the serve host whose
     * base URL is the Remote Config value named serveBaseUrl (AppUtils.readStoredValue) instead of
     * imageBaseUrl.
     */
    public static boolean useServeUrl = false;
    /**
     * A key name, not a URL; the address comes from the Remote Config value under this key.
     */
    public static final String serveBaseUrl = "SERVE_BASE_URL";

    /** Background picker (WallpaperActivity): which online photo sources it offers. */
    public static boolean unsplashEnabled = true;
    /**
     * Not final, so either source can be switched off at run time.
     */
    public static boolean pixabayEnabled = true;
}
