package helpers;

import android.widget.Toast;

import com.galnonia.lovequotesmessages.R;
import com.galnonia.lovequotesmessages.activities.PictureQuotesListActivity;
import com.galnonia.lovequotesmessages.util.AdManager;
import com.galnonia.lovequotesmessages.util.AppUtils;

/**
 * The picture list's posted steps. 0: after a list setup, closes the loading dialog and, once per
 * install, tells that a tap opens the picture (KEY_FULL_SCREEN_PICTURE_QUOTE_TOAST). 1: puts the
 * banner into its container once the container is laid out.
 */
public class ActionRunnable implements Runnable {
    private final PictureQuotesListActivity activity;
    private final int action;

    public ActionRunnable(PictureQuotesListActivity activity, int action) {
        this.activity = activity;
        this.action = action;
    }

    @Override
    public void run() {
        try {
            switch (action) {
                case 0:
                    // The dialog closes even when the list is empty or the adapter is missing.
                    AppUtils.dismissDialog(activity.loadingDialog);
                    // showFullScreenToast is true once the hint has been shown. An empty list
                    // shows no hint, so the hint only appears with pictures to tap.
                    if (!activity.showFullScreenToast && activity.quotesAdapter != null && activity.quotesAdapter.getItemCount() > 0) {
                        Toast.makeText(activity, R.string.msg_picture_tap_hint, Toast.LENGTH_LONG).show();
                        activity.showFullScreenToast = true;
                        // Persisting the flag is what keeps the hint to once per install, not once
                        // per screen.
                        activity.preferences.putBoolean("KEY_FULL_SCREEN_PICTURE_QUOTE_TOAST", true);
                    }
                    break;
                case 1:
                    AdManager.showBannerAd(activity, activity.adContainer, activity.adView);
                    break;
            }
        } catch (Exception e) {
            AppUtils.logException(e);
        }
    }
}
