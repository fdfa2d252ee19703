package listeners;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;

import com.galnonia.lovequotesmessages.activities.NotificationListActivity;
import com.galnonia.lovequotesmessages.util.AppUtils;

/**
 * Buttons of the reminders list's settings dialog. Action 0: opens the app's system settings and
 * has the next resume check the notification permission again; 1: closes the dialog.
 */
public class SettingsDialogListener implements DialogInterface.OnClickListener {
    private final NotificationListActivity activity;
    private final int action;

    public SettingsDialogListener(NotificationListActivity activity, int action) {
        this.activity = activity;
        this.action = action;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        try {
            if (action == 0) {
                // Set before leaving, so the check runs when the user comes back from the settings
                // screen.
                activity.pendingNotifChecked = true;
                // The package URI picks this app's own details page.
                activity.startActivity(new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                        Uri.fromParts("package", activity.getPackageName(), null)));
            }
            // Both buttons close the dialog. If opening settings throws, this line is skipped and
            // the dialog stays.
            dialog.dismiss();
        } catch (Exception e) {
            AppUtils.logException(e);
        }
    }
}
