/*
 * Lays out grid gaps of 8dp, converted to pixels once from the screen density, splitting the side
 * spacing between neighbouring columns so every column keeps the same width.
 */
package recycler;

import android.content.Context;
import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

/** Equal 8dp gaps around the items of a list of spanCount columns. */
public class SpacingDecoration extends RecyclerView.ItemDecoration {

    private final int spanCount;
    private final int spacing;

    public SpacingDecoration(int spanCount, Context context) {
        this.spanCount = spanCount;
        this.spacing = Math.round(8 * context.getResources().getDisplayMetrics().density);
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        int position = parent.getChildAdapterPosition(view);
        int column = position % spanCount;
        // With spacing 8 and spanCount 2, column 0 gets left 8 and right 4, and column 1 left 4
        // and right 8, so each column loses 12 and the inner gap is 4+4=8.
        outRect.left = spacing - column * spacing / spanCount;
        outRect.right = (column + 1) * spacing / spanCount;
        // Only the first row gets a top gap; every row's bottom gap separates it from the next
        // row.
        outRect.top = position < spanCount ? spacing : 0;
        outRect.bottom = spacing;
    }
}
