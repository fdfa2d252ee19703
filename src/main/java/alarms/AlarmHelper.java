package alarms;

import android.content.Context;

import com.galnonia.lovequotesmessages.scheduling.AlarmReceiver;
import com.galnonia.lovequotesmessages.scheduling.AlarmScheduler;
import com.galnonia.lovequotesmessages.util.PreferenceStore;

/**
 * The daily alarms of the reminders list (NotificationListActivity): one repeating alarm to
 * AlarmReceiver per reminder, told apart by its alarm ID, the request code. IDs are handed out in
 * turn from FIRST_ALARM_ID (the next one kept under KEY_NEXT_ALARM_ID), clear of the main daily
 * reminder's request code 100.
 */
public final class AlarmHelper {
    public static final int FIRST_ALARM_ID = 2000;

    private AlarmHelper() {
    }

    /** Schedules a new daily alarm at hour:minute and returns its alarm ID. */
    public static int scheduleAlarm(Context context, int hour, int minute) {
        PreferenceStore prefs = PreferenceStore.getInstance(context);
        // A missing or lower stored value is lifted to FIRST_ALARM_ID: stored 7 gives 2000; stored
        // 2003 gives 2003 and saves 2004.
        int alarmID = Math.max(prefs.getInt("KEY_NEXT_ALARM_ID", FIRST_ALARM_ID), FIRST_ALARM_ID);
        // Saved before scheduling, so an ID is never handed out twice, even if scheduling throws.
        prefs.putInt("KEY_NEXT_ALARM_ID", alarmID + 1);
        AlarmScheduler.scheduleAlarm(context, AlarmReceiver.class, alarmID, hour, minute);
        return alarmID;
    }

    public static void cancelAlarm(Context context, int alarmID) {
        // alarmID must be the value scheduleAlarm returned for that reminder.
        AlarmScheduler.cancelAlarm(context, AlarmReceiver.class, alarmID);
    }
}
