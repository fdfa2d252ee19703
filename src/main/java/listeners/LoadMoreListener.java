package listeners;

import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.galnonia.lovequotesmessages.activities.ArticlesListActivity;

/**
 * Asks ArticlesListActivity for the next page when the last row comes into view, unless a page is
 * loading (the progress bar shows) or the last page has been reached.
 */
public class LoadMoreListener extends RecyclerView.OnScrollListener {

    private final ArticlesListActivity activity;

    public LoadMoreListener(ArticlesListActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
        RecyclerView.Adapter<?> adapter = recyclerView.getAdapter();
        LinearLayoutManager layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
        // A visible progress bar marks a page in flight; without this every scroll step would ask
        // for the same page again.
        if (adapter == null || layoutManager == null || activity.reachedMaxArticles
                || activity.progressBar.getVisibility() == View.VISIBLE) {
            return;
        }
        // An empty list never pages. Example: with 20 rows, last visible position 19 asks for the
        // next page.
        if (adapter.getItemCount() > 0 && layoutManager.findLastVisibleItemPosition() >= adapter.getItemCount() - 1) {
            activity.loadMoreArticles();
        }
    }
}
