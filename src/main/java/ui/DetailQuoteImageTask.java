package ui;

import com.galnonia.lovequotesmessages.R;
import com.galnonia.lovequotesmessages.activities.DetailQuoteImageActivity;
import com.galnonia.lovequotesmessages.activities.MainActivity;
import com.galnonia.lovequotesmessages.util.AppUtils;
import com.google.android.material.snackbar.Snackbar;

/**
 * Deferred work of the picture pager. Action 0: closes the progress dialog and, until it has been
 * shown once (KEY_SWIPE_QUOTE_TOAST), tells that the pictures can be swiped; 1: closes the progress
 * dialog; 2: loads the banner into the ad container.
 */
public class DetailQuoteImageTask implements Runnable {
    private final DetailQuoteImageActivity activity;
    private final int action;

    public DetailQuoteImageTask(DetailQuoteImageActivity activity, int action) {
        this.activity = activity;
        this.action = action;
    }

    @Override
    public void run() {
        try {
            switch (action) {
                case 0:
                    AppUtils.dismissDialog(activity.progressDialog);
                    // The hint only shows with more than one picture; a null or one-picture list
                    // skips it and it stays unshown.
                    if (!activity.swipeToastShown && MainActivity.quoteImageList != null && MainActivity.quoteImageList.size() > 1) {
                        // Marked in memory and stored under KEY_SWIPE_QUOTE_TOAST, so it is shown
                        // once.
                        activity.swipeToastShown = true;
                        activity.prefs.putBoolean("KEY_SWIPE_QUOTE_TOAST", true);
                        AppUtils.showSnackbar(activity.rootLayout, activity.snackbarAnchor, activity.getString(R.string.st_swipe_hint), Snackbar.LENGTH_SHORT);
                    }
                    break;
                case 1:
                    AppUtils.dismissDialog(activity.progressDialog);
                    break;
                case 2:
                    activity.adHelper.loadBanner(activity.adContainer);
                    break;
                default:
                    break;
            }
        } catch (Exception e) {
            // A failure in any step is logged, not thrown.
            AppUtils.logException(e);
        }
    }
}
