package com.galnonia.lovequotesmessages.adapters;

import android.graphics.Bitmap;

import com.bumptech.glide.load.m;
import com.bumptech.glide.load.q.d.l;

/**
 * Request options whose chained calls keep returning this type.
 */
public final class AppRequestOptions extends com.bumptech.glide.r.f_2 implements Cloneable {

    /**
     * Each override only narrows the return type, so chained option calls keep an
     * AppRequestOptions; the cast holds because the parent returns the same instance or a clone of
     * this class.
     */
    @Override
    public AppRequestOptions f(com.bumptech.glide.load.o.j strategy) {
        return (AppRequestOptions) super.f(strategy);
    }

    @Override
    public AppRequestOptions h(l transformation) {
        return (AppRequestOptions) super.h(transformation);
    }

    @Override
    public AppRequestOptions i() {
        return (AppRequestOptions) super.i();
    }

    @Override
    public AppRequestOptions k(com.bumptech.glide.load.b_2 format) {
        return (AppRequestOptions) super.k(format);
    }

    /**
     * The parent result is discarded and this is returned directly, so the chain stays on this
     * instance.
     */
    @Override
    public AppRequestOptions W() {
        super.W();
        return this;
    }

    @Override
    public AppRequestOptions Y() {
        return (AppRequestOptions) super.Y();
    }

    @Override
    public AppRequestOptions Z() {
        return (AppRequestOptions) super.Z();
    }

    @Override
    public AppRequestOptions a0() {
        return (AppRequestOptions) super.a0();
    }

    @Override
    public AppRequestOptions d0(int size) {
        return (AppRequestOptions) super.d0(size);
    }

    @Override
    public AppRequestOptions e0(int width, int height) {
        return (AppRequestOptions) super.e0(width, height);
    }

    @Override
    public AppRequestOptions f0(com.bumptech.glide.g_2 priority) {
        return (AppRequestOptions) super.f0(priority);
    }

    @Override
    public <Y> AppRequestOptions k0(com.bumptech.glide.load.h<Y> option, Y value) {
        return (AppRequestOptions) super.k0(option, value);
    }

    @Override
    public AppRequestOptions l0(com.bumptech.glide.load.g_2 signature) {
        return (AppRequestOptions) super.l0(signature);
    }

    @Override
    public AppRequestOptions m0(float sizeMultiplier) {
        return (AppRequestOptions) super.m0(sizeMultiplier);
    }

    @Override
    public AppRequestOptions n0(boolean flag) {
        return (AppRequestOptions) super.n0(flag);
    }

    @Override
    public AppRequestOptions o0(m<Bitmap> transformation) {
        return (AppRequestOptions) super.o0(transformation);
    }

    @Override
    public AppRequestOptions s0(boolean skip) {
        return (AppRequestOptions) super.s0(skip);
    }

    @Override
    public AppRequestOptions b(com.bumptech.glide.r.a<?> aRequestOptions) {
        return (AppRequestOptions) super.b(aRequestOptions);
    }

    @Override
    public AppRequestOptions c() {
        return (AppRequestOptions) super.c();
    }

    /**
     * Cloning keeps the runtime class, which is why the cast to AppRequestOptions succeeds.
     */
    @Override
    public AppRequestOptions clone() {
        return (AppRequestOptions) super.clone();
    }

    @Override
    public AppRequestOptions e(Class<?> clazz) {
        return (AppRequestOptions) super.e(clazz);
    }
}
