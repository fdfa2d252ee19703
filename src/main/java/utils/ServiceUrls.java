package utils;

/**
 * Addresses of the web services the online photos and the reminders screens call, as settings:
 * each is read from a system property at every request, so a run or a test can point the app at
 * the local web stand-in (standin.WebStandIn, README "Stand-ins").
 * - photos.unsplash.url: the Unsplash photo search (default the real API);
 * - photos.pixabay.url: the Pixabay image search (default the real API);
 * - app.web.url: the app's web host, base of its own pages such as the notification tips. The app
 *   does not name this host, so it defaults to the stand-in's default address.
 */
public final class ServiceUrls {

    /**
     * Static use only.
     */
    private ServiceUrls() {
    }

    public static String unsplashSearchUrl() {
        // Read on every call and never cached, so a property set mid-run applies to the next
        // request.
        return System.getProperty("photos.unsplash.url", "https://api.unsplash.com/search/photos");
    }

    public static String pixabaySearchUrl() {
        return System.getProperty("photos.pixabay.url", "https://pixabay.com/api/");
    }

    /** Ends with "/". */
    public static String webBaseUrl() {
        String base = System.getProperty("app.web.url", "http://127.0.0.1:8089/");
        // A base without a trailing slash gets one, so page paths can be appended directly.
        return base.endsWith("/") ? base : base + "/";
    }
}
