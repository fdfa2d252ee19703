/*
 * Glide request manager whose builders are AppRequestBuilder instances and whose default options
 * are AppRequestOptions. Builders are created in as. asBitmap, asDrawable and the load overloads
 * call the parent and narrow the result by cast.
 */
package com.galnonia.lovequotesmessages.adapters;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;

import com.bumptech.glide.manager.RequestManagerTreeNode;

/**
 * Request manager that hands out {@link AppRequestBuilder} instances.
 */
public class AppRequestManager extends com.bumptech.glide.RequestManager {
    public AppRequestManager(com.bumptech.glide.Glide glide,
                             com.bumptech.glide.manager.Lifecycle lifecycle,
                             RequestManagerTreeNode treeNode,
                             Context context) {
        super(glide, lifecycle, treeNode, context);
    }

    /**
     * Every typed builder the parent creates comes through here, which is why the casts in asBitmap,
     * asDrawable and load succeed.
     */
    @Override
    public <ResourceType> AppRequestBuilder<ResourceType> as(
            Class<ResourceType> resourceClass) {
        return new AppRequestBuilder<>(this.glide, this, resourceClass, this.context);
    }

    @Override
    public AppRequestBuilder<Bitmap> asBitmap() {
        return (AppRequestBuilder<Bitmap>) super.asBitmap();
    }

    @Override
    public AppRequestBuilder<Drawable> asDrawable() {
        return (AppRequestBuilder<Drawable>) super.asDrawable();
    }

    // Wraps foreign options so the defaults are always AppRequestOptions.
    @Override
    protected void setRequestOptions(com.bumptech.glide.request.RequestOptions requestOptions) {
        if (!(requestOptions instanceof AppRequestOptions)) {
            // A fresh AppRequestOptions takes on the passed settings through apply. An object that
            // is already of this type is used without wrapping.
            requestOptions = new AppRequestOptions().apply(requestOptions);
        }
        super.setRequestOptions(requestOptions);
    }

    @Override
    public AppRequestBuilder<Drawable> load(Integer resourceId) {
        // Plain load calls produce Drawable builders, so asBitmap must come first when a Bitmap
        // result is wanted.
        return (AppRequestBuilder<Drawable>) super.load(resourceId);
    }

    @Override
    public AppRequestBuilder<Drawable> load(Object model) {

        return (AppRequestBuilder<Drawable>) super.load(model);
    }

    @Override
    public AppRequestBuilder<Drawable> load(Uri uri) {

        return (AppRequestBuilder<Drawable>) super.load(uri);
    }
}
