/*
 * Three-dot bouncing loading indicator. The constructor takes the dot colour from a plain-colour
 * background set on the view (gray otherwise), clears that background, and builds three
 * equal-width cells, each holding one circular dot. Dot size and bounce height depend on the
 * view's laid-out size, so the first onLayout sizes the dots to a fifth of the width and starts
 * one endless up-down animator per dot, staggered in start time; laidOut keeps this to a single
 * run. onDetachedFromWindow stops any animators still running.
 */
package com.ixlevia.components.widget;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

public class ViewLoadingDotsBounce extends LinearLayout {

    /**
     * Null until the first onLayout creates them, which onDetachedFromWindow checks for.
     */
    public ObjectAnimator[] animators;

    public final ImageView[] dots;

    /**
     * Set true only in onLayout and never reset, so animators stopped on detach are not restarted
     * on a later layout.
     */
    public boolean laidOut;

    public final Context context;

    public ViewLoadingDotsBounce(Context context, AttributeSet attrs) {
        super(context, attrs);
        laidOut = false;
        GradientDrawable drawable = new GradientDrawable();

        this.context = context;

        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER);

        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        setLayoutParams(params);

        // Holds any background from the layout attributes, applied by the super constructor; only
        // a ColorDrawable gives its colour, and any other drawable or none leaves gray.
        Drawable lBgDrawable = this.getBackground();
        int color = Color.GRAY;
        if (lBgDrawable instanceof ColorDrawable) {
            color = ((ColorDrawable) lBgDrawable).getColor();
        }
        // Cleared so only the dots are drawn, not the colour they were tinted from.
        setBackgroundColor(Color.TRANSPARENT);
        removeAllViews();

        dots = new ImageView[3];

        // One drawable is shared by all three dots; its 200x200 intrinsic size is replaced by the
        // layout params set in onLayout.
        drawable.setShape(GradientDrawable.OVAL);
        drawable.setColor(color);
        drawable.setSize(200, 200);

        // Zero width with weight 1 splits the width equally, a third per cell; the same params
        // object is reused for all three.
        params = new LinearLayout.LayoutParams(0, LayoutParams.MATCH_PARENT);
        params.weight = 1;

        LinearLayout[] layouts = new LinearLayout[3];
        for (int i = 0; i < 3; i++) {
            layouts[i] = new LinearLayout(this.context);
            layouts[i].setGravity(Gravity.CENTER);
            layouts[i].setLayoutParams(params);

            dots[i] = new ImageView(this.context);
            dots[i].setBackgroundDrawable(drawable);

            layouts[i].addView(dots[i]);
            addView(layouts[i]);
        }
    }

    @Override
    public final void onLayout(boolean changed, int l, int t, int r, int b) {
        ImageView[] finalDotViews = dots;
        super.onLayout(changed, l, t, r, b);

        if (!laidOut) {
            laidOut = true;

            // Example: a width of 300 px gives 60x60 px dots; one params object serves all three.
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams((getWidth() / 5), (getWidth() / 5));
            for (int i = 0; i < 3; i++) {
                if (finalDotViews[i] != null) {
                    finalDotViews[i].setLayoutParams(params);
                }
            }

            animators = new ObjectAnimator[3];
            for (int i = 0; i < 3; i++) {
                if (finalDotViews[i] != null) {
                    // Each dot starts height/6 below centre and animates to height/6 above it;
                    // with a height of 120 px it moves from +20 to -20 px.
                    finalDotViews[i].setTranslationY(getHeight() / 6);
                }

                PropertyValuesHolder propertyYUp = PropertyValuesHolder.ofFloat(View.TRANSLATION_Y, -getHeight() / 6);
                PropertyValuesHolder propertyYDown = PropertyValuesHolder.ofFloat(View.TRANSLATION_X, 0);

                animators[i] = ObjectAnimator.ofPropertyValuesHolder(finalDotViews[i], propertyYDown, propertyYUp);
                // INFINITE with REVERSE makes each dot rise over 500 ms, fall over 500 ms and
                // repeat.
                animators[i].setRepeatCount(ValueAnimator.INFINITE);
                animators[i].setRepeatMode(ValueAnimator.REVERSE);
                animators[i].setDuration(500);
                // Delays are 0, 166 and 332 ms for the three dots, so they bounce one after
                // another.
                animators[i].setStartDelay((i * 2 * 83));
                animators[i].start();
            }
        }
    }

    @Override
    public final void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Only running animators are stopped; listeners are removed first so none fires when end
        // is called.
        for (int i = 0; i < 3; i++) {
            if(animators != null) {
                Animator animator = animators[i];
                if (animator != null && animator.isRunning()){
                    animators[i].removeAllListeners();
                    animators[i].end();
                    animators[i].cancel();
                }
            }
        }
    }
}
