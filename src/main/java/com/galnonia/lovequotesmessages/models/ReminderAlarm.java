package com.galnonia.lovequotesmessages.models;

/**
 * A daily reminder the user set: its time of day and whether it is on. Stored as JSON in the
 * preferences (PreferenceStore.getReminderAlarms).
 */
public class ReminderAlarm {
    public int hour;
    public int minute;
    public boolean alarmOn;

    public ReminderAlarm() {
    }

    public ReminderAlarm(int hour, int minute, boolean alarmOn) {
        this.hour = hour;
        this.minute = minute;
        this.alarmOn = alarmOn;
    }

    public int getHour() {
        return hour;
    }

    public int getMinute() {
        return minute;
    }

    public boolean isAlarmOn() {
        return alarmOn;
    }
}
