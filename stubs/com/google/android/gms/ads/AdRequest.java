// Stand-in for com.google.android.gms.ads.AdRequest and AdRequest.Builder (play-services-ads 19.x):
// the app sends plain requests with no targeting, so a request carries nothing.
package com.google.android.gms.ads;

public class AdRequest {
    /** Error code passed to AdListener.onAdFailedToLoad when no ad is available ("no fill"). */
    public static final int ERROR_CODE_NO_FILL = 3;

    private AdRequest() {
    }

    public static final class Builder {
        public AdRequest build() {
            return new AdRequest();
        }
    }
}
