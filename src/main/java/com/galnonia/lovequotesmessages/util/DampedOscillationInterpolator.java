package com.galnonia.lovequotesmessages.util;

import android.view.animation.Interpolator;

public class DampedOscillationInterpolator implements Interpolator {
    private double decay = 1.0d;
    private double frequency = 10.0d;

    public DampedOscillationInterpolator(double d, double d2) {
        this.decay = d;
        this.frequency = d2;
    }

    @Override
    public float getInterpolation(float f) {
        return (float) ((Math.pow(2.718281828459045d, -(((double) f) / this.decay)) * -1.0d * Math.cos(this.frequency * ((double) f))) + 1.0d);
    }
}
