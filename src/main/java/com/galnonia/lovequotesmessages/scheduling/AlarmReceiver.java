/*
 * Reschedules the daily alarm on device boot from the stored "HH:mm" time, but only when
 * notifications are enabled, and starts SchedulingService for any other broadcast.
 */
package com.galnonia.lovequotesmessages.scheduling;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.preference.PreferenceManager;

import com.galnonia.lovequotesmessages.util.AppUtils;
import com.galnonia.lovequotesmessages.util.PreferenceStore;

public class AlarmReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        AppUtils.log("onReceive++++++");

        if (intent.getAction() != null && context != null && intent.getAction().equalsIgnoreCase(Intent.ACTION_BOOT_COMPLETED)) {
            AppUtils.log("onReceive: BOOT_COMPLETED");
            String dateTimeforNtf = PreferenceStore.getInstance(context).getString("KEY_NOTIFICATION_DATE_TIME", "08:00");
            Boolean notificationON = PreferenceManager.getDefaultSharedPreferences(context).getBoolean("key_notification_enable", true);
            try {
                String tokens[] = dateTimeforNtf.split(":");
                int hour = Integer.parseInt(tokens[0]);
                // Only the first two characters of the minute part are used, so "08:30xyz" gives
                // hour 8 and minute 30; a one-digit minute part such as "8:5" throws, and the
                // exception is only logged.
                int min = Integer.parseInt(tokens[1].substring(0, 2));

                if (notificationON) {
                    AlarmScheduler.scheduleAlarm(context, AlarmReceiver.class, hour, min);
                }
            } catch (Exception e) {
                AppUtils.logException(e);
            }
        } else if (context != null) {
            // From Android 8.0, a background start must go through startForegroundService, and the
            // service must then call startForeground.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                context.startForegroundService(new Intent(context, SchedulingService.class));
            } else {
                context.startService(new Intent(context, SchedulingService.class));
            }
        }
    }
}
