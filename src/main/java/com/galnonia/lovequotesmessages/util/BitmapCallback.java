/*
 * Single-method callback through which a Bitmap is handed to the caller once it is ready.
 */
package com.galnonia.lovequotesmessages.util;

import android.graphics.Bitmap;

public interface BitmapCallback {
    void onBitmapReady(Bitmap bitmap);
}
