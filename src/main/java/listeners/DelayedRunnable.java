package listeners;

import com.galnonia.lovequotesmessages.activities.NotificationListActivity;
import com.galnonia.lovequotesmessages.util.AdManager;
import com.galnonia.lovequotesmessages.util.AppUtils;

/** Deferred work of the reminders list. Action 0: the banner into its ad container; 1: closes the progress dialog. */
public class DelayedRunnable implements Runnable {
    private final NotificationListActivity activity;
    private final int action;

    public DelayedRunnable(NotificationListActivity activity, int action) {
        this.activity = activity;
        this.action = action;
    }

    @Override
    public void run() {
        // Any other action does nothing.
        if (action == 0) {
            // Container and view are read when this runs, so it has to be posted after they exist.
            AdManager.showBannerAd(activity, activity.adContainer, activity.adView);
        } else if (action == 1) {
            AppUtils.dismissDialog(activity.progressDialog);
        }
    }
}
