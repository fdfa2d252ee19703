/*
 * Routes a button tap to ArticlesListActivity by the action fixed at construction; any other
 * action value does nothing.
 */
package listeners;

import android.view.View;

import com.galnonia.lovequotesmessages.activities.ArticlesListActivity;

/** Buttons of ArticlesListActivity: 0 the toolbar's back arrow, 1 retry after no connection. */
public class ClickListener implements View.OnClickListener {

    private final ArticlesListActivity activity;
    private final int action;

    public ClickListener(ArticlesListActivity activity, int action) {
        this.activity = activity;
        this.action = action;
    }

    @Override
    public void onClick(View v) {
        switch (action) {
            case 0:
                activity.onBackPressed();
                break;
            case 1:
                // The progress bar is shown before the reload, and while it is visible
                // LoadMoreListener asks for no next page, so paging waits for the reload.
                activity.messageLayout.setVisibility(View.GONE);
                activity.progressBar.setVisibility(View.VISIBLE);
                activity.loadArticles();
                break;
            default:
                break;
        }
    }
}
