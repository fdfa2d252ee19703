/*
 * A RelativeLayout that always measures as a square. onMeasure picks one side length from the
 * parent's measure specs and passes it as an EXACTLY spec for both width and height, so the
 * children are laid out inside that square.
 */
package com.galnonia.lovequotesmessages.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;

public class SquareRelativeLayout extends RelativeLayout {

    public SquareRelativeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public final void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {

        int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        int widthSize = MeasureSpec.getSize(widthMeasureSpec);
        int heightMode = MeasureSpec.getMode(heightMeasureSpec);
        int heightSize = MeasureSpec.getSize(heightMeasureSpec);

        int size;
        // prefer an exact width, then an exact height, else the smaller side
        if (widthMode == MeasureSpec.EXACTLY && widthSize > 0) {
            size = widthSize;
        } else if (heightMode == MeasureSpec.EXACTLY && heightSize > 0) {
            size = heightSize;
        } else {
            // With width AT_MOST 300 and height AT_MOST 500 the side is 300; an UNSPECIFIED spec
            // that reports size 0 makes the side 0.
            size = (widthSize < heightSize)
                    ? widthSize
                    : heightSize;
        }

        int finalMeasureSpec = MeasureSpec.makeMeasureSpec(size, MeasureSpec.EXACTLY);
        // The same EXACTLY spec for both axes makes RelativeLayout measure a square regardless of
        // its children.
        super.onMeasure(finalMeasureSpec, finalMeasureSpec);
    }
}
