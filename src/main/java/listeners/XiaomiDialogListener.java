package listeners;

import android.app.Dialog;
import android.view.View;

import com.galnonia.lovequotesmessages.activities.NotificationListActivity;
import com.galnonia.lovequotesmessages.util.AppUtils;

/**
 * Buttons of the auto-start dialog (Xiaomi). Actions 5 (OK) and 7 (the picture): open the phone's
 * auto-start settings, and auto-start counts as given; 6 (Skip): not asked again; 8: close. Every
 * one closes the dialog; 5, 6 and 7 mark it shown (KEY_XIAOMI_ALERT).
 */
public class XiaomiDialogListener implements View.OnClickListener {
    private final NotificationListActivity activity;
    private final Dialog dialog;
    private final int action;

    public XiaomiDialogListener(NotificationListActivity activity, Dialog dialog, int action) {
        this.activity = activity;
        this.dialog = dialog;
        this.action = action;
    }

    @Override
    public void onClick(View v) {
        try {
            if (action == 5 || action == 7) {
                // Stored before opening, so it counts even when there is no auto-start intent.
                activity.preferences.putBoolean("KEY_AUTO_START_GIVEN", true);
                if (activity.originalIntent != null) {
                    activity.startActivity(activity.originalIntent);
                }
            }
            // Close (8) leaves the dialog unmarked.
            if (action != 8) {
                activity.preferences.putBoolean("KEY_XIAOMI_ALERT", true);
            }
            // Every action closes the dialog unless a step above threw.
            dialog.dismiss();
        } catch (Exception e) {
            AppUtils.logException(e);
        }
    }
}
