/*
 * Builds the settings screen from the pref_main XML and wires its entries: feedback, credits, a
 * privacy dialog, a daily reminder time, and toggles for notifications and night mode. The
 * reminder time is kept in the static notificationTime as a zero-padded "HH:mm" string.
 * onCreatePreferences loads it from PreferenceStore, and the time picker rewrites it and saves it
 * under KEY_NOTIFICATION_DATE_TIME before AlarmScheduler gets the new hour and minute. Changes to
 * the notification and night-mode preferences reach onSharedPreferenceChanged only between
 * onResume and onPause. The static fields are filled in onCreatePreferences, so showTimePicker and
 * the listeners need that call to have run first.
 */
package com.galnonia.lovequotesmessages.fragments;

import android.annotation.TargetApi;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.TimePicker;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatDelegate;
import androidx.preference.Preference;
import androidx.preference.PreferenceFragmentCompat;

import com.galnonia.lovequotesmessages.R;
import com.galnonia.lovequotesmessages.activities.CreditsActivity;
import com.galnonia.lovequotesmessages.util.AppUtils;
import com.galnonia.lovequotesmessages.util.PreferenceStore;
import com.galnonia.lovequotesmessages.scheduling.AlarmReceiver;
import com.galnonia.lovequotesmessages.scheduling.AlarmScheduler;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class SettingsFragment extends PreferenceFragmentCompat
        implements SharedPreferences.OnSharedPreferenceChangeListener {
    /**
     * Static so that the static showTimePicker can update the summary; it is set in
     * onCreatePreferences, and onTimeSet checks it for null before use.
     */
    private static Preference reminderPreference;
    /**
     * The "08:00" initializer applies only until onCreatePreferences loads the stored value, which
     * uses the same default.
     */
    private static String notificationTime = "08:00";
    private static PreferenceStore prefStore;
    private static LayoutInflater inflater;
    private static SharedPreferences sharedPrefs;

    /**
     * Pads one-digit values with a leading zero: 7 gives "07" and 12 gives "12". This keeps stored
     * times in the two-digit form that the minute parsing with substring(0, 2) expects.
     */
    public static String formatTwoDigits(int number) {
        return number >= 10 ? String.valueOf(number) : "0" + String.valueOf(number);
    }

    /**
     * Takes the first locale of the resource configuration on API 24 and later, where getLocales
     * exists, and the older single locale field below that.
     */
    @TargetApi(Build.VERSION_CODES.N)
    public static Locale getLocale(Context context) {
        int sdkInt = Build.VERSION.SDK_INT;
        Configuration configuration = context.getResources().getConfiguration();
        return sdkInt >= Build.VERSION_CODES.N ? configuration.getLocales().get(0) : configuration.locale;
    }

    /**
     * Turns a 24-hour time into 12-hour text with an AM/PM marker in the device locale by parsing
     * "hour:minute" and reformatting the same Date. For example, 20 and 30 become "08:30 PM" in an
     * English locale. Any parse or format failure is printed and returns the empty string.
     */
    public static String formatTime(int hour, int minute, Context context) {
        String time = hour + ":" + minute;
        String formatted = "";
        try {
            SimpleDateFormat simpleDateFormat = new SimpleDateFormat("HH:mm", getLocale(context));
            // Unpadded input such as "8:5" still parses, because the numeric fields accept a
            // single digit.
            Date date = simpleDateFormat.parse(time);
            simpleDateFormat.applyPattern("hh:mm a");
            formatted = simpleDateFormat.format(date);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return formatted;
    }

    /**
     * Opens a 24-hour TimePickerDialog preset to the given time. A pick rewrites notificationTime,
     * updates the reminder summary, saves the time, shows a toast and schedules the daily alarm.
     * It reads the static inflater and prefStore, so it must run only after onCreatePreferences
     * has set them.
     */
    public static void showTimePicker(int hour, int minute, final Context context) {
        LayoutInflater layoutInflater = inflater;
        layoutInflater.inflate(R.layout.timepicker_header, null);
        new TimePickerDialog(context, R.style.DialogTheme, new TimePickerDialog.OnTimeSetListener() {
            @Override
            public void onTimeSet(TimePicker timePicker, int hourOfDay, int minuteOfHour) {
                AppUtils.log("onTimeSet: hour " + hourOfDay + ":" + minuteOfHour);
                // A pick of 9:05 stores "09:05", which matches the two-digit form parsed when the
                // picker is opened again.
                SettingsFragment.notificationTime = SettingsFragment.formatTwoDigits(hourOfDay) + ":" + SettingsFragment.formatTwoDigits(minuteOfHour);
                AppUtils.log("onTimeSet:  " + SettingsFragment.notificationTime);
                Preference preference = SettingsFragment.reminderPreference;
                if (preference != null) {
                    preference.setSummary(SettingsFragment.formatTime(hourOfDay, minuteOfHour, context));
                }
                SettingsFragment.prefStore.putString("KEY_NOTIFICATION_DATE_TIME", SettingsFragment.notificationTime);
                AppUtils.showToast(context, "Daily notification set at " + SettingsFragment.notificationTime, Toast.LENGTH_SHORT);
                AlarmScheduler.scheduleAlarm(context, AlarmReceiver.class, hourOfDay, minuteOfHour);
            }
        }, hour, minute, true).show();
    }


    @Override
    public void onResume() {
        super.onResume();
        // Registered here and removed in onPause, so preference changes made while the screen is
        // hidden are not handled by this fragment.
        getPreferenceScreen().getSharedPreferences().registerOnSharedPreferenceChangeListener(this);
    }

    @Override
    public void onCreatePreferences(Bundle bundle, String rootKey) {
        // Loads the preference hierarchy first, because every findPreference call below depends on
        // it.
        setPreferencesFromResource(R.xml.pref_main, rootKey);

        try {
            inflater = getLayoutInflater();
            prefStore = PreferenceStore.getInstance(getActivity());
            notificationTime = prefStore.getString("KEY_NOTIFICATION_DATE_TIME", "08:00");
            sharedPrefs = getPreferenceManager().getSharedPreferences();
            reminderPreference = findPreference(getString(R.string.key_reminder_datetime));
            // Shows the stored 24-hour text here; after a time is picked, onTimeSet replaces it
            // with the 12-hour form from formatTime.
            reminderPreference.setSummary(notificationTime);

            // Read once at creation and captured by the reminder click listener below, so that
            // listener sees this value and not later toggles. A missing value counts as enabled.
            final boolean notificationEnabled = sharedPrefs.getBoolean(getString(R.string.key_notification_enable), true);
            reminderPreference = findPreference(getString(R.string.key_reminder_datetime));
            // The reminder entry is greyed out while notifications are off;
            // onSharedPreferenceChanged keeps it in step afterwards.
            reminderPreference.setEnabled(notificationEnabled);

            findPreference(getString(R.string.key_send_feedback))
                    .setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
                        @Override
                        public boolean onPreferenceClick(Preference preference) {
                            AppUtils.sendFeedback(getActivity());
                            return true;
                        }
                    });
            findPreference(getString(R.string.key_reminder_datetime)).setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
                @Override
                public boolean onPreferenceClick(Preference preference) {
                    // Splits the stored time back into numbers: "08:30" gives hour 8 and minute
                    // 30. The minute part needs at least two characters.
                    String time = notificationTime;
                    String[] split = time.split(":");
                    SettingsFragment.showTimePicker(Integer.parseInt(split[0]),
                            Integer.parseInt(split[1].substring(0, 2)), getActivity());
                    AppUtils.log("isNotificationEnabled : " + notificationEnabled);
                    // Picking a time while notifications were off at creation also switches the
                    // notification setting on and stores true through PreferenceStore.
                    if (!notificationEnabled) {
                        findPreference(getString(R.string.key_notification_enable)).setEnabled(true);
                        prefStore.putBoolean(getString(R.string.key_notification_enable), true);
                    }
                    return true;
                }
            });

            findPreference(getString(R.string.key_credit_quality))
                    .setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
                        @Override
                        public boolean onPreferenceClick(Preference preference) {
                            startActivity(new Intent(getActivity(), CreditsActivity.class));
                            return true;
                        }
                    });

            findPreference(getString(R.string.key_privacy_policy))
                    .setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
                        @Override
                        public boolean onPreferenceClick(Preference preference) {
                            // Builds the dialog from dialog_privacy_policy, sized to its content
                            // and centred; its OK button only dismisses it.
                            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                            View dialogView = inflater.inflate(R.layout.dialog_privacy_policy, null);
                            builder.setView(dialogView);
                            final AlertDialog dialog = builder.create();
                            Window window = dialog.getWindow();
                            window.setLayout(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                            window.setGravity(Gravity.CENTER);
                            ((Button) dialogView.findViewById(R.id.dialog_privacy_policy_ok))
                                    .setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View view) {
                                            dialog.dismiss();
                                        }
                                    });
                            dialog.show();
                            return true;
                        }
                    });
        } catch (Exception e) {
            // Any exception during setup, such as a preference missing from the XML, is only
            // logged, and the listeners after the failing step stay unattached.
            AppUtils.logException(e);
        }
    }

    /**
     * Switches the app-wide AppCompat night mode and recreates the activity so the theme applies;
     * a parent activity, if there is one, is recreated too. A toast appears only when night mode
     * is turned on.
     */
    public void applyNightMode(boolean nightMode) {
        int mode = AppCompatDelegate.MODE_NIGHT_NO;
        if (nightMode) {
            AppUtils.showToast(getActivity(), "Night Mode Activated", Toast.LENGTH_SHORT);
            mode = AppCompatDelegate.MODE_NIGHT_YES;
        }
        AppCompatDelegate.setDefaultNightMode(mode);
        getActivity().recreate();
        if (getActivity() != null && getActivity().getParent() != null) {
            getActivity().getParent().recreate();
        }
    }

    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
        // Only the notification and night-mode keys are handled; any other key is ignored.
        if (getString(R.string.key_notification_enable).equals(key)) {
            // Turning notifications on re-enables the time entry and schedules the alarm from
            // notificationTime, so "21:15" gives 21 and 15. Turning them off disables the entry
            // and cancels the alarm. Both branches run only once reminderPreference is set.
            boolean enabled = sharedPreferences.getBoolean(key, false);
            AppUtils.log("onSharedPreferenceChanged: " + enabled);
            if (reminderPreference != null) {
                if (enabled) {
                    reminderPreference.setEnabled(true);
                    AppUtils.log("onSharedPreferenceChanged: " + notificationTime);
                    String[] split = notificationTime.split(":");
                    AlarmScheduler.scheduleAlarm(getActivity(), AlarmReceiver.class, Integer.parseInt(split[0]), Integer.parseInt(split[1].substring(0, 2)));
                    return;
                }
                reminderPreference.setEnabled(false);
                AlarmScheduler.cancelAlarm(getActivity(), AlarmReceiver.class);
            }
        } else if (getString(R.string.key_Night_Mode).equals(key)) {
            // A missing value means night mode is off.
            boolean nightMode = sharedPreferences.getBoolean(key, false);
            AppUtils.log("onSharedPreferenceChanged key_Night_Mode: " + nightMode);
            applyNightMode(nightMode);
        }
    }


    @Override
    public void onPause() {
        super.onPause();
        // Pairs with the registration in onResume.
        getPreferenceScreen().getSharedPreferences().unregisterOnSharedPreferenceChangeListener(this);
    }
}
