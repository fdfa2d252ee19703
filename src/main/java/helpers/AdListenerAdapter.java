/*
 * An ad listener for the preview screen. A successful load makes the banner's container visible
 * and a failed load makes it gone, so an empty container takes no space in the layout.
 */
package helpers;

import android.view.View;

import com.galnonia.lovequotesmessages.activities.QuotePreviewActivity;
import com.google.android.gms.ads.AdListener;

/** The preview screen's banner. Case 0, the only one: the container shows only a loaded ad. */
public class AdListenerAdapter extends AdListener {
    private final int action;
    private final QuotePreviewActivity activity;

    public AdListenerAdapter(int action, QuotePreviewActivity activity) {
        this.action = action;
        this.activity = activity;
    }

    @Override
    public void onAdLoaded() {
        // With a null container or any action other than 0, the visibility stays as it was, in
        // both callbacks.
        if (action == 0 && activity.adContainer != null) {
            activity.adContainer.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onAdFailedToLoad(int errorCode) {
        if (action == 0 && activity.adContainer != null) {
            activity.adContainer.setVisibility(View.GONE);
        }
    }
}
