package handlers;

import alarms.AlarmHelper;

import com.galnonia.lovequotesmessages.activities.NotificationListActivity;
import com.galnonia.lovequotesmessages.models.ReminderAlarm;
import com.galnonia.lovequotesmessages.util.AppUtils;

import adapters.NotificationAdapter;

/**
 * Action 19, the only one: a reminder's switch. On: its alarm is scheduled again under a new alarm
 * ID (the stored copy moves to it); off: its alarm is cancelled. Either way the reminder is stored
 * with its new state.
 */
public class ReminderToggleCallback implements NotificationAdapter.OnToggleListener {
    private final int action;
    private final NotificationListActivity activity;

    public ReminderToggleCallback(int action, NotificationListActivity activity) {
        this.action = action;
        this.activity = activity;
    }

    @Override
    public void onToggle(int position, boolean isChecked) {
        try {
            // The entry at the toggled position has to be a ReminderAlarm; any other type throws
            // here and is only logged.
            ReminderAlarm alarm = (ReminderAlarm) activity.alarmsList.get(position);
            // The old alarm is cancelled in both cases, so turning a reminder on does not leave
            // its earlier alarm running too.
            AlarmHelper.cancelAlarm(activity, alarm.getAlarmID());
            if (isChecked) {
                // Removed while it still carries the old alarm ID; once the ID changes, saveAlarm
                // below stores it under the new one.
                activity.preferences.deleteAlarm(alarm);
                alarm.setAlarmID(AlarmHelper.scheduleAlarm(activity, alarm.getHour(), alarm.getMinute()));
            }
            alarm.setAlarmOn(isChecked);
            activity.preferences.saveAlarm(alarm);
            AppUtils.logEvent(activity.firebaseAnalytics, activity.className, "DAILY_NOTIFICATION", isChecked ? "ON" : "OFF");
        } catch (Exception e) {
            AppUtils.logException(e);
        }
    }
}
