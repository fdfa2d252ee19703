// Stand-in for com.google.android.gms.ads.formats.NativeAd (play-services-ads 19.x): only its
// nested Image asset type, which UnifiedNativeAd.getIcon returns.
package com.google.android.gms.ads.formats;

import android.graphics.drawable.Drawable;

public abstract class NativeAd {
    public abstract static class Image {
        public abstract Drawable getDrawable();
    }
}
