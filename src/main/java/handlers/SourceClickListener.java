/*
 * A click handler that acts only when built with action code 2 and a non-null URL, then asks the
 * system to view that URL; any exception from starting the activity, such as no app able to handle
 * it, is logged rather than thrown.
 */
package handlers;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.view.View;

import com.galnonia.lovequotesmessages.util.AppUtils;

/** Action 2: opens the source URL in the app that views it (the browser). */
public class SourceClickListener implements View.OnClickListener {

    private final Activity activity;
    private final int action;
    private final String url;

    public SourceClickListener(Activity activity, int action, String url) {
        this.activity = activity;
        this.action = action;
        this.url = url;
    }

    @Override
    public void onClick(View v) {
        // Any other action code or a null URL makes the tap a no-op.
        if (action != 2 || url == null) {
            return;
        }
        try {
            activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
        } catch (Exception e) {
            AppUtils.logException(e);
        }
    }
}
