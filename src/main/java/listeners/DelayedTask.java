package listeners;

import com.galnonia.lovequotesmessages.activities.ArticlesListActivity;
import com.galnonia.lovequotesmessages.util.AppUtils;

/**
 * Deferred steps of ArticlesListActivity: 0 loads the banner, 1 closes the loading dialog, 2 shows
 * the kept list after an empty page (or scrolls it to the top when it is shown), 3 scrolls the
 * reshuffled list to the top.
 */
public class DelayedTask implements Runnable {

    private final ArticlesListActivity activity;
    private final int action;

    public DelayedTask(ArticlesListActivity activity, int action) {
        this.activity = activity;
        this.action = action;
    }

    @Override
    public void run() {
        // Any other action does nothing.
        switch (action) {
            case 0:
                // With no ads helper the banner is skipped rather than failing.
                if (activity.adsHelper != null) {
                    activity.adsHelper.loadBanner(activity.adContainer);
                }
                break;
            case 1:
                AppUtils.dismissDialog(activity.loadingDialog);
                break;
            case 2:
                // No adapter yet means the list was never built after an empty page, so it is
                // built now; otherwise it is only scrolled to the top.
                if (activity.articlesAdapter == null) {
                    activity.showArticles();
                    break;
                }
                activity.recyclerView.scrollToPosition(0);
                break;
            case 3:
                activity.recyclerView.scrollToPosition(0);
                break;
            default:
                break;
        }
    }
}
