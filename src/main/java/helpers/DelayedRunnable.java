package helpers;

import com.galnonia.lovequotesmessages.activities.QuotePreviewActivity;
import com.galnonia.lovequotesmessages.util.AppUtils;

/** The preview screen's posted step. Case 1, the only one: closes the loading dialog. */
public class DelayedRunnable implements Runnable {
    private final QuotePreviewActivity activity;
    private final int action;

    public DelayedRunnable(QuotePreviewActivity activity, int action) {
        this.activity = activity;
        this.action = action;
    }

    @Override
    public void run() {
        // Any other action does nothing.
        if (action == 1) {
            // The field is read when this runs, so the dialog in place at that time is the one
            // closed.
            AppUtils.dismissDialog(activity.loadingDialog);
        }
    }
}
