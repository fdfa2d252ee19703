package listeners;

import android.view.View;

import com.galnonia.lovequotesmessages.activities.NotificationListActivity;
import com.galnonia.lovequotesmessages.util.AppUtils;

import java.util.Calendar;

/**
 * Buttons of the reminders list. Action 1: toolbar back; 4 (the floating button) and 6 (Add
 * reminder): the time picker on the current time, for a new reminder; 5: the phone's auto-start
 * settings, after which auto-start counts as given (KEY_AUTO_START_GIVEN).
 */
public class ToolbarListener implements View.OnClickListener {
    private final NotificationListActivity activity;
    private final int action;

    public ToolbarListener(NotificationListActivity activity, int action) {
        this.activity = activity;
        this.action = action;
    }

    @Override
    public void onClick(View v) {
        try {
            // Other actions do nothing; any failure is logged.
            switch (action) {
                case 1:
                    activity.onBackPressed();
                    break;
                case 4:
                case 6:
                    // A new reminder starts the picker at the current hour (0 to 23) and minute;
                    // false marks it as no edit.
                    Calendar now = Calendar.getInstance();
                    activity.showTimePicker(now.get(Calendar.HOUR_OF_DAY), now.get(Calendar.MINUTE), activity, false);
                    break;
                case 5:
                    // With no auto-start intent nothing opens and the flag stays unset.
                    if (activity.originalIntent != null) {
                        activity.startActivity(activity.originalIntent);
                        // Stored once the settings open; the user is not checked to have actually
                        // allowed auto-start.
                        activity.preferences.putBoolean("KEY_AUTO_START_GIVEN", true);
                    }
                    break;
                default:
                    break;
            }
        } catch (Exception e) {
            AppUtils.logException(e);
        }
    }
}
