/*
 * Restores daily reminder schedules when the device finishes booting or reports a quick-boot
 * power-on. It reads the stored reminders from PreferenceStore and calls
 * NotificationHelper.scheduleReminder with the hour and minute of each reminder switched on.
 * Nothing is scheduled when the global notification switch is off; that switch counts as on while
 * unset.
 */
package com.galnonia.lovequotesmessages.scheduling;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import com.galnonia.lovequotesmessages.models.ReminderAlarm;

import android.preference.PreferenceManager;

import java.util.ArrayList;

import alarms.NotificationHelper;

import com.galnonia.lovequotesmessages.util.PreferenceStore;

public class BootCompletedReceiver extends BroadcastReceiver {

    @Override
    public final void onReceive(Context context, Intent intent) {

        // Broadcasts without an action, or with a null context, are dropped before anything else
        // runs.
        if (intent.getAction() == null){
            return;
        }

        if (context == null){
            return;
        }

        // Matched case-insensitively; the quick-boot action is a literal string because Intent
        // defines no constant for it.
        if(Intent.ACTION_BOOT_COMPLETED.equalsIgnoreCase(intent.getAction()) ||
                "android.intent.action.QUICKBOOT_POWERON".equalsIgnoreCase(intent.getAction())){

            PreferenceStore p = PreferenceStore.getInstance(context);

            // Opens the default shared preferences file by its name in MODE_PRIVATE.
            SharedPreferences mSharedPrf = context.getSharedPreferences(PreferenceManager.getDefaultSharedPreferencesName(context), Context.MODE_PRIVATE);
            boolean mNotificationEnabled = mSharedPrf.getBoolean("key_notification_enable", true);
            if (mNotificationEnabled) {

                // Check daily reminders schedule
                ArrayList<ReminderAlarm> reminders = p.getReminderAlarms();
                // A null list means none are stored; reminders switched off are skipped, so each
                // enabled one gets exactly one schedule call.
                if (reminders != null){
                    for (ReminderAlarm reminder: reminders){
                        if (reminder.isAlarmOn()){
                            NotificationHelper.scheduleReminder(context, reminder.getHour(), reminder.getMinute());
                        }
                    }
                }
            }
        }
    }
}
