package com.galnonia.lovequotesmessages.util;

/**
 * Remote Config switches of the picture screens. This version fetches no keys for them, so they
 * keep these values: dataVersion, the version of the picture sets' data (read, not acted on), and
 * showRating, whether the preview screen may ask for a Play review.
 */
public final class RemoteConfig {
    public static int dataVersion = 1;
    public static boolean showRating = true;

    /**
     * Only static switches live here, so the private constructor keeps any instance from being
     * made.
     */
    private RemoteConfig() {
    }
}
