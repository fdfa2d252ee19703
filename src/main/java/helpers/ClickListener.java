package helpers;

import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;
import android.view.View;

import com.galnonia.lovequotesmessages.activities.QuotePreviewActivity;
import com.galnonia.lovequotesmessages.util.AppUtils;

/**
 * Taps on the preview screen. 0: the toolbar's back arrow. On the storage permission dialog:
 * 1 (Allow) opens the app's system settings and marks that onResume should check the permission
 * again; 2 (Not now) and 3 (the close icon) close the dialog.
 */
public class ClickListener implements View.OnClickListener {
    private final QuotePreviewActivity activity;
    private final int action;

    public ClickListener(QuotePreviewActivity activity, int action) {
        this.activity = activity;
        this.action = action;
    }

    @Override
    public void onClick(View view) {
        try {
            switch (action) {
                case 0:
                    activity.onBackPressed();
                    break;
                case 1:
                    // Set before leaving for settings, because onResume runs when the user comes
                    // back and reads this flag.
                    activity.awaitingPermissionResult = true;
                    activity.permissionDialog.dismiss();
                    // The package URI points the settings screen at this app's own details page.
                    Intent settings = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                            Uri.fromParts("package", activity.getPackageName(), null));
                    activity.startActivity(settings);
                    break;
                case 2:
                case 3:
                    activity.permissionDialog.dismiss();
                    break;
            }
        } catch (Exception e) {
            // Anything thrown by a tap is logged instead of reaching the main thread.
            AppUtils.logException(e);
        }
    }
}
