// Stand-in for com.google.android.gms.ads.AdView (play-services-ads 19.x), a banner view. This
// stand-in never has an ad: every loadAd reports "no fill" (AdRequest.ERROR_CODE_NO_FILL) to the
// listener set at the time of delivery, later on the main thread, like the real SDK.
package com.google.android.gms.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.FrameLayout;

public final class AdView extends FrameLayout {
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final Runnable reportNoFill = new Runnable() {
        @Override
        public void run() {
            if (adListener != null) {
                adListener.onAdFailedToLoad(AdRequest.ERROR_CODE_NO_FILL);
            }
        }
    };
    private String adUnitId;
    private AdSize adSize;
    private AdListener adListener;
    private boolean destroyed;

    public AdView(Context context) {
        super(context);
    }

    /**
     * A second call just replaces the id here; the real AdView throws IllegalStateException once
     * an id is set.
     */
    public void setAdUnitId(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public void setAdSize(AdSize adSize) {
        this.adSize = adSize;
    }

    public void setAdListener(AdListener adListener) {
        this.adListener = adListener;
    }

    public void loadAd(AdRequest adRequest) {
        if (adSize == null || adUnitId == null) {
            throw new IllegalStateException("The ad size and ad unit ID must be set before loadAd is called.");
        }
        if (!destroyed) {
            mainHandler.post(reportNoFill);
        }
    }

    public void destroy() {
        destroyed = true;
        mainHandler.removeCallbacks(reportNoFill);
        adListener = null;
    }

    /** Nothing to pause: no ad is shown, so nothing refreshes. */
    public void pause() {
    }

    /** Nothing to resume: no ad is shown, so nothing refreshes. */
    public void resume() {
    }
}
