package listeners;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.galnonia.lovequotesmessages.activities.OnlinePhotosListActivity;

/**
 * Loads the next page of the online photos when the grid is scrolled down to its last rows, unless
 * a page is loading or the last one has come.
 */
public class PhotoScrollListener extends RecyclerView.OnScrollListener {
    /**
     * How many items from the end the next page starts loading.
     */
    private static final int THRESHOLD = 4;

    private final OnlinePhotosListActivity activity;
    private final GridLayoutManager layoutManager;

    public PhotoScrollListener(OnlinePhotosListActivity activity, GridLayoutManager layoutManager) {
        this.activity = activity;
        this.layoutManager = layoutManager;
    }

    @Override
    public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
        activity.visibleCount = layoutManager.getChildCount();
        activity.loadedCount = layoutManager.getItemCount();
        int first = layoutManager.findFirstVisibleItemPosition();
        // Downward scrolls only. Example: first 10, 8 visible, 24 loaded: 18 >= 20 is false; at
        // first 12, 20 >= 20 loads.
        if (dy > 0 && !activity.isLoading && !activity.isLastPage
                && first + activity.visibleCount >= activity.loadedCount - THRESHOLD) {
            // Set first so later scroll events don't fetch the same page twice; the page number
            // goes up before the fetch uses it.
            activity.isLoading = true;
            activity.currentPage++;
            activity.progressBar.setVisibility(View.VISIBLE);
            activity.fetchPhotos(activity.currentQuery);
        }
    }
}
