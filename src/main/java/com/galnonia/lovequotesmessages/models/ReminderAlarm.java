package com.galnonia.lovequotesmessages.models;

/**
 * A daily reminder the user set: its time of day and whether it is on. Stored as JSON in the
 * preferences (PreferenceStore.getReminderAlarms).
 */
public class ReminderAlarm {
    public int hour;
    public int minute;
    public boolean alarmOn;
    /** The request code of its daily alarm (alarms.AlarmHelper); 0 before it is first scheduled. */
    public int alarmID;

    /**
     * The no-argument constructor lets the JSON copy in the preferences be read back.
     */
    public ReminderAlarm() {
    }

    /**
     * alarmID stays 0 here until the alarm is first scheduled.
     */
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

    public void setAlarmOn(boolean alarmOn) {
        this.alarmOn = alarmOn;
    }

    public int getAlarmID() {
        return alarmID;
    }

    public void setAlarmID(int alarmID) {
        this.alarmID = alarmID;
    }
}
