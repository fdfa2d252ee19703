/*
 * Animation interpolator computing 1 - e^(-t/decay)·cos(frequency·t), which starts at 0 and swings
 * around 1 with shrinking amplitude. The field initializers are always replaced by the constructor
 * arguments. With decay 1 and frequency 10, t = 1 gives about 1.31, so the final frame can land
 * past the target.
 */
package com.galnonia.lovequotesmessages.util;

import android.view.animation.Interpolator;

public class DampedOscillationInterpolator implements Interpolator {
    private double decay = 1.0d;
    private double frequency = 10.0d;

    public DampedOscillationInterpolator(double decay, double frequency) {
        this.decay = decay;
        this.frequency = frequency;
    }

    @Override
    public float getInterpolation(float input) {
        return (float) ((Math.pow(Math.E, -(input / this.decay)) * -1.0d * Math.cos(this.frequency * input)) + 1.0d);
    }
}
