package com.galnonia.lovequotesmessages.adapters;

import android.content.Context;

import java.io.InputStream;

/**
 * Glide module for this app; only this callback is shown, and it adds one model loader to the
 * registry.
 */
public class MyAppGlideModule extends com.bumptech.glide.p.a {

    // Registers a loader so Glide can load Firebase Storage models as streams.
    @Override
    public void a(Context context, com.bumptech.glide.c_2 glide, com.bumptech.glide.i registry) {
        registry.d(com.google.firebase.storage.i.class, InputStream.class,
                new d.b.a.a.a.a.a_2());
    }
}
