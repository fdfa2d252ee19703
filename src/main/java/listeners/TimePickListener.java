package listeners;

import android.content.Context;
import android.view.View;

import alarms.AlarmHelper;

import com.galnonia.lovequotesmessages.activities.NotificationListActivity;
import com.galnonia.lovequotesmessages.models.ReminderAlarm;
import com.galnonia.lovequotesmessages.util.AppUtils;
import com.google.android.material.timepicker.MaterialTimePicker;

/**
 * The time picker's OK. An edit first removes the selected reminder and cancels its alarm
 * (NotificationListActivity.deleteAlarm); then a reminder at the picked time is switched on, its
 * daily alarm scheduled under a new alarm ID, stored and listed.
 */
public class TimePickListener implements View.OnClickListener {
    private final NotificationListActivity activity;
    private final MaterialTimePicker picker;
    private final Context context;
    private final boolean isAlreadyScheduled;

    public TimePickListener(NotificationListActivity activity, MaterialTimePicker picker, Context context, boolean isAlreadyScheduled) {
        this.activity = activity;
        this.picker = picker;
        this.context = context;
        this.isAlreadyScheduled = isAlreadyScheduled;
    }

    @Override
    public void onClick(View v) {
        try {
            // Only an edit with a reminder selected removes one; with none selected, the picked
            // time is added alongside.
            if (isAlreadyScheduled && activity.selectedAlarm != null) {
                activity.deleteAlarm();
            }
            ReminderAlarm alarm = new ReminderAlarm(picker.getHour(), picker.getMinute(), true);
            // The ID scheduleAlarm returns is kept with the reminder; deleting it later uses it to
            // cancel the alarm.
            alarm.setAlarmID(AlarmHelper.scheduleAlarm(context, alarm.getHour(), alarm.getMinute()));
            activity.preferences.saveAlarm(alarm);
            // Stored first, then added to the shown list and redrawn, so both hold the same
            // reminder.
            activity.alarmsList.add(alarm);
            activity.setupAdapter();
            AppUtils.logEvent(activity.firebaseAnalytics, activity.className, "DAILY_NOTIFICATION",
                    (isAlreadyScheduled ? "EDIT " : "ADD ") + alarm.getHour() + ":" + alarm.getMinute());
        } catch (Exception e) {
            AppUtils.logException(e);
        }
    }
}
