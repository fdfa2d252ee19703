/*
 * Touch listener that turns horizontal flings into onSwipeLeft and onSwipeRight calls for a
 * subclass to handle. Each touch event goes to a GestureDetector, whose inner listener measures
 * the fling and picks the direction.
 */
package com.galnonia.lovequotesmessages.adapters;

import android.content.Context;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import com.galnonia.lovequotesmessages.util.AppUtils;

public class SwipeTouchListener implements View.OnTouchListener {

    private final GestureDetector detector;

    public SwipeTouchListener(Context ctx) {
        detector = new GestureDetector(ctx, new SwipeGestureListener());
    }

    // Subclasses override these; the base versions throw.
    public void onSwipeLeft() {
        throw null;
    }

    public void onSwipeRight() {
        throw null;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        return detector.onTouchEvent(event);
    }

    private final class SwipeGestureListener extends GestureDetector.SimpleOnGestureListener {

        @Override
        public boolean onDown(MotionEvent e) {
            // Returning true on the down event is needed for the detector to report the fling that
            // follows.
            return true;
        }

        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
           boolean result = false;
            if(e1==null || e2==null){
                return result;
            }
            try {
                float diffY = e2.getY() - e1.getY();
                float diffX = e2.getX() - e1.getX();
                // A fling counts only when it is mostly horizontal and both its distance and its
                // horizontal speed exceed 100. For example, 150 px right and 40 px down at 300
                // px/s calls onSwipeRight, while an 80 px move does not count.
                if (Math.abs(diffX) > Math.abs(diffY)) {
                    if (Math.abs(diffX) > 100 && Math.abs(velocityX) > 100) {
                        if (diffX > 0) {
                            onSwipeRight();
                        } else {
                            onSwipeLeft();
                        }
                        result = true;
                    }
                }
            } catch (Exception exception) {
                // An exception thrown by a swipe callback is logged, and the fling is then
                // reported as unhandled because result is still false.
                AppUtils.log("Exception:" + exception);
            }
            return result;
        }
    }
}
