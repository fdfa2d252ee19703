package com.galnonia.lovequotesmessages.adapters;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;

import com.bumptech.glide.o.m;

/**
 * Request manager that hands out {@link AppRequestBuilder} instances.
 */
public class AppRequestManager extends com.bumptech.glide.k {
    /**
     * Arguments pass straight to the parent; this manager adds no state of its own.
     */
    public AppRequestManager(com.bumptech.glide.c_2 glide,
                             com.bumptech.glide.o.h lifecycle,
                             m treeNode,
                             Context context) {
        super(glide, lifecycle, treeNode, context);
    }

    /**
     * Every typed builder the parent creates comes through here, which is why the casts in j, k,
     * q, r and p succeed.
     */
    @Override
    public <ResourceType> AppRequestBuilder<ResourceType> i(
            Class<ResourceType> resourceClass) {
        return new AppRequestBuilder<>(this.b, this, resourceClass, this.c);
    }

    @Override
    public AppRequestBuilder<Bitmap> j() {
        return (AppRequestBuilder<Bitmap>) super.j();
    }

    @Override
    public AppRequestBuilder<Drawable> k() {
        return (AppRequestBuilder<Drawable>) super.k();
    }

    // Wraps foreign options so the defaults are always AppRequestOptions.
    @Override
    protected void w(com.bumptech.glide.r.f_2 requestOptions) {
        // Options of another class are copied into a new AppRequestOptions, so the stored defaults
        // always have the narrowed type.
        if (!(requestOptions instanceof AppRequestOptions)) {
            requestOptions = new AppRequestOptions().b(requestOptions);
        }
        super.w(requestOptions);
    }

    @Override
    public AppRequestBuilder<Drawable> q(Integer resourceId) {
        return (AppRequestBuilder<Drawable>) super.q(resourceId);
    }

    @Override
    public AppRequestBuilder<Drawable> r(Object model) {

        return (AppRequestBuilder<Drawable>) super.r(model);
    }

    @Override
    public AppRequestBuilder<Drawable> p(Uri uri) {

        return (AppRequestBuilder<Drawable>) super.p(uri);
    }
}
