package recycler;

import android.content.Context;
import android.graphics.Rect;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

/** The same space, given in dp, on every side of each item of a list. */
public class SpacingItemDecoration extends RecyclerView.ItemDecoration {
    private final int spacing;

    public SpacingItemDecoration(int spacingDp, Context context) {
        // Rounded to whole pixels: 4dp at density 2.75 is 11px.
        this.spacing = Math.round(spacingDp * context.getResources().getDisplayMetrics().density);
    }

    @Override
    public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
        // Neighbours each add their own space, so the gap between items is twice the edge space;
        // 4dp gives 8dp between.
        outRect.set(spacing, spacing, spacing, spacing);
    }
}
