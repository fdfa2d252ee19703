// Stand-in for com.google.android.gms.ads.AdListener (play-services-ads 19.x): callbacks with empty
// default bodies that subclasses override.
package com.google.android.gms.ads;

public abstract class AdListener {
    public void onAdClosed() {
    }

    public void onAdFailedToLoad(int errorCode) {
    }

    public void onAdLoaded() {
    }
}
