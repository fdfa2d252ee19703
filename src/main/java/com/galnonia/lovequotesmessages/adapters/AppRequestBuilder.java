/*
 * Narrows the return type of Glide's request builder so that chained option calls on a load stay
 * typed as this builder. Each override forwards to the same method on the parent and casts its
 * result, and the class keeps no state of its own. Instances are made by AppRequestManager.as, and
 * each cast relies on the parent handing back this builder or a copy of the same runtime class.
 */
package com.galnonia.lovequotesmessages.adapters;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;

import com.bumptech.glide.load.Transformation;
import com.bumptech.glide.load.resource.bitmap.DownsampleStrategy;

/**
 * Request builder whose chained calls keep returning this type.
 *
 * @param <TranscodeType> The type of resource to be transcoded into.
 */
public class AppRequestBuilder<TranscodeType> extends com.bumptech.glide.RequestBuilder<TranscodeType> implements Cloneable {
    /**
     * Package-private, so only code in the adapters package can construct a builder; the manager
     * passes itself along with its own Glide instance and context.
     */
    AppRequestBuilder(com.bumptech.glide.Glide glide,
                      com.bumptech.glide.RequestManager requestManager,
                      Class<TranscodeType> transcodeClass,
                      Context context) {
        super(glide, requestManager, transcodeClass, context);
    }

    @Override
    public AppRequestBuilder<TranscodeType> addListener(com.bumptech.glide.request.RequestListener<TranscodeType> requestListener) {
        // Every override below follows this pattern of calling the parent and casting. The cast
        // throws ClassCastException if the parent ever returns a builder of another class, and any
        // parent method not overridden here still returns the parent type, which ends a typed
        // chain.
        return (AppRequestBuilder<TranscodeType>) super.addListener(requestListener);
    }

    @Override
    public AppRequestBuilder<TranscodeType> apply(com.bumptech.glide.request.BaseRequestOptions<?> requestOptions) {
        return (AppRequestBuilder<TranscodeType>) super.apply(requestOptions);
    }

    @Override
    public AppRequestBuilder<TranscodeType> clone() {
        // Object.clone keeps the runtime class, so the copy is still an AppRequestBuilder and the
        // cast holds.
        return (AppRequestBuilder<TranscodeType>) super.clone();
    }

    @Override
    public  AppRequestBuilder<TranscodeType> decode(Class<?> clazz) {
        // The wildcard lets any class be passed; nothing here checks it against TranscodeType.
        return (AppRequestBuilder<TranscodeType>) super.decode(clazz);
    }

    @Override
    public AppRequestBuilder<TranscodeType> diskCacheStrategy(com.bumptech.glide.load.engine.DiskCacheStrategy strategy) {
        return (AppRequestBuilder<TranscodeType>) super.diskCacheStrategy(strategy);
    }

    @Override
    public AppRequestBuilder<TranscodeType> downsample(DownsampleStrategy strategy) {
        return (AppRequestBuilder<TranscodeType>) super.downsample(strategy);
    }

    @Override
    public AppRequestBuilder<TranscodeType> fitCenter() {
        return (AppRequestBuilder<TranscodeType>) super.fitCenter();
    }

    @Override
    public AppRequestBuilder<TranscodeType> format(com.bumptech.glide.load.DecodeFormat format) {
        return (AppRequestBuilder<TranscodeType>) super.format(format);
    }

    //--------------------------start of load options------------------
    @Override
    public AppRequestBuilder<TranscodeType> load(Integer resourceId) {
        // The three load overloads pick the model by its static type: a resource id, a Uri, or any
        // other object, such as a Firebase StorageReference, which MyAppGlideModule registers a
        // loader for.
        return (AppRequestBuilder<TranscodeType>) super.load(resourceId);
    }

    @Override
    public AppRequestBuilder<TranscodeType> load(Object model) {
        return (AppRequestBuilder<TranscodeType>) super.load(model);
    }

    @Override
    public AppRequestBuilder<TranscodeType> load(Uri uri) {
        return (AppRequestBuilder<TranscodeType>) super.load(uri);
    }
    //--------------------------end of load options------------------

    @Override
    public AppRequestBuilder<TranscodeType> optionalCenterCrop() {
        return (AppRequestBuilder<TranscodeType>) super.optionalCenterCrop();
    }

    @Override
    public AppRequestBuilder<TranscodeType> optionalCenterInside() {
        return (AppRequestBuilder<TranscodeType>) super.optionalCenterInside();
    }

    @Override
    public AppRequestBuilder<TranscodeType> optionalFitCenter() {
        return (AppRequestBuilder<TranscodeType>) super.optionalFitCenter();
    }

    @Override
    public AppRequestBuilder<TranscodeType> override(int size) {
        // A single size serves as both the target width and height.
        return (AppRequestBuilder<TranscodeType>) super.override(size);
    }

    @Override
    public AppRequestBuilder<TranscodeType> override(int width, int height) {
        return (AppRequestBuilder<TranscodeType>) super.override(width, height);
    }

    @Override
    public AppRequestBuilder<TranscodeType> priority(com.bumptech.glide.Priority priority) {
        return (AppRequestBuilder<TranscodeType>) super.priority(priority);
    }

    @Override
    public <Y> AppRequestBuilder<TranscodeType> set(
            com.bumptech.glide.load.Option<Y> option,
            Y value) {
        // The type parameter Y ties the value to the option's declared type at compile time.
        return (AppRequestBuilder<TranscodeType>) super.set(option, value);
    }

    @Override
    public AppRequestBuilder<TranscodeType> signature(com.bumptech.glide.load.Key signature) {
        return (AppRequestBuilder<TranscodeType>) super.signature(signature);
    }

    @Override
    public AppRequestBuilder<TranscodeType> sizeMultiplier(float sizeMultiplier) {
        // The multiplier is forwarded as is, with no range check in this class.
        return (AppRequestBuilder<TranscodeType>) super.sizeMultiplier(sizeMultiplier);
    }

    @Override
    public AppRequestBuilder<TranscodeType> skipMemoryCache(
            boolean skip) {
        return (AppRequestBuilder<TranscodeType>) super.skipMemoryCache(skip);
    }

    @Override
    public AppRequestBuilder<TranscodeType> transform(Transformation<Bitmap> transformation) {
        // Only Bitmap transformations are accepted by this overload.
        return (AppRequestBuilder<TranscodeType>) super.transform(transformation);
    }

    @Override
    public AppRequestBuilder<TranscodeType> useAnimationPool(boolean flag) {
        return (AppRequestBuilder<TranscodeType>) super.useAnimationPool(flag);
    }
}
