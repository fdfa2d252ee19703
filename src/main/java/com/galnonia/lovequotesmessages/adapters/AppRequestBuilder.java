package com.galnonia.lovequotesmessages.adapters;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;

import com.bumptech.glide.load.m;
import com.bumptech.glide.load.q.d.l;

/**
 * Request builder whose chained calls keep returning this type.
 *
 * @param <TranscodeType> The type of resource to be transcoded into.
 */
public class AppRequestBuilder<TranscodeType> extends com.bumptech.glide.j<TranscodeType> implements Cloneable {
    /**
     * Package-private, so builders of this type come from AppRequestManager rather than outside
     * callers.
     */
    AppRequestBuilder(com.bumptech.glide.c_2 glide,
                      com.bumptech.glide.k requestManager,
                      Class<TranscodeType> transcodeClass,
                      Context context) {
        super(glide, requestManager, transcodeClass, context);
    }

    @Override
    public AppRequestBuilder<TranscodeType> t0(com.bumptech.glide.r.e_2<TranscodeType> requestListener) {
        return (AppRequestBuilder<TranscodeType>) super.t0(requestListener);
    }

    /**
     * Every override below narrows the return type only; the casts rely on the parent returning
     * this builder or a clone of it.
     */
    @Override
    public AppRequestBuilder<TranscodeType> b(com.bumptech.glide.r.a<?> aRequestOptions) {
        return (AppRequestBuilder<TranscodeType>) super.b(aRequestOptions);
    }

    @Override
    public AppRequestBuilder<TranscodeType> clone() {
        return (AppRequestBuilder<TranscodeType>) super.clone();
    }

    @Override
    public  AppRequestBuilder<TranscodeType> e(Class<?> clazz) {
        return (AppRequestBuilder<TranscodeType>) super.e(clazz);
    }

    @Override
    public AppRequestBuilder<TranscodeType> f(com.bumptech.glide.load.o.j strategy) {
        return (AppRequestBuilder<TranscodeType>) super.f(strategy);
    }

    @Override
    public AppRequestBuilder<TranscodeType> h(l transformation) {
        return (AppRequestBuilder<TranscodeType>) super.h(transformation);
    }

    @Override
    public AppRequestBuilder<TranscodeType> i() {
        return (AppRequestBuilder<TranscodeType>) super.i();
    }

    @Override
    public AppRequestBuilder<TranscodeType> k(com.bumptech.glide.load.b_2 format) {
        return (AppRequestBuilder<TranscodeType>) super.k(format);
    }

    //--------------------------start of load options------------------
    @Override
    public AppRequestBuilder<TranscodeType> H0(Integer resourceId) {
        return (AppRequestBuilder<TranscodeType>) super.H0(resourceId);
    }

    @Override
    public AppRequestBuilder<TranscodeType> I0(Object model) {
        return (AppRequestBuilder<TranscodeType>) super.I0(model);
    }

    @Override
    public AppRequestBuilder<TranscodeType> G0(Uri uri) {
        return (AppRequestBuilder<TranscodeType>) super.G0(uri);
    }
    //--------------------------end of load options------------------

    @Override
    public AppRequestBuilder<TranscodeType> Y() {
        return (AppRequestBuilder<TranscodeType>) super.Y();
    }

    @Override
    public AppRequestBuilder<TranscodeType> Z() {
        return (AppRequestBuilder<TranscodeType>) super.Z();
    }

    @Override
    public AppRequestBuilder<TranscodeType> a0() {
        return (AppRequestBuilder<TranscodeType>) super.a0();
    }

    @Override
    public AppRequestBuilder<TranscodeType> d0(int size) {
        return (AppRequestBuilder<TranscodeType>) super.d0(size);
    }

    @Override
    public AppRequestBuilder<TranscodeType> e0(int width, int height) {
        return (AppRequestBuilder<TranscodeType>) super.e0(width, height);
    }

    @Override
    public AppRequestBuilder<TranscodeType> f0(com.bumptech.glide.g_2 priority) {
        return (AppRequestBuilder<TranscodeType>) super.f0(priority);
    }

    @Override
    public <Y> AppRequestBuilder<TranscodeType> k0(
            com.bumptech.glide.load.h<Y> option,
            Y value) {
        return (AppRequestBuilder<TranscodeType>) super.k0(option, value);
    }

    @Override
    public AppRequestBuilder<TranscodeType> l0(com.bumptech.glide.load.g_2 signature) {
        return (AppRequestBuilder<TranscodeType>) super.l0(signature);
    }

    @Override
    public AppRequestBuilder<TranscodeType> m0(float sizeMultiplier) {
        return (AppRequestBuilder<TranscodeType>) super.m0(sizeMultiplier);
    }

    @Override
    public AppRequestBuilder<TranscodeType> n0(
            boolean flag) {
        return (AppRequestBuilder<TranscodeType>) super.n0(flag);
    }

    @Override
    public AppRequestBuilder<TranscodeType> o0(m<Bitmap> transformation) {
        return (AppRequestBuilder<TranscodeType>) super.o0(transformation);
    }

    @Override
    public AppRequestBuilder<TranscodeType> s0(boolean skip) {
        return (AppRequestBuilder<TranscodeType>) super.s0(skip);
    }
}
