/*
 * Glide module that lets Glide read a Firebase StorageReference as an input stream, so such
 * references can be passed straight to load.
 */
package com.galnonia.lovequotesmessages.adapters;

import android.content.Context;

import com.bumptech.glide.Glide;
import com.bumptech.glide.Registry;
import com.bumptech.glide.annotation.GlideModule;
import com.bumptech.glide.module.AppGlideModule;
import com.firebase.ui.storage.images.FirebaseImageLoader;
import com.google.firebase.storage.StorageReference;

import java.io.InputStream;

@GlideModule
public class MyAppGlideModule extends AppGlideModule {

    // Registers a loader so Glide can load Firebase Storage models as streams.
    @Override
    public void registerComponents(Context context, Glide glide, Registry registry) {
        // append adds this loader after the ones already registered instead of replacing them.
        registry.append(StorageReference.class, InputStream.class,
                new FirebaseImageLoader.Factory());
    }
}
