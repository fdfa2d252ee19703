package com.galnonia.lovequotesmessages.fragments;

import android.annotation.TargetApi;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TimePicker;

import androidx.appcompat.app.d_2;
import androidx.preference.Preference;
import androidx.preference.g_2;

import com.galnonia.lovequotesmessages.R;
import com.galnonia.lovequotesmessages.activities.CreditsActivity;
import com.galnonia.lovequotesmessages.util.AppUtils;
import com.galnonia.lovequotesmessages.util.PreferenceStore;
import com.galnonia.lovequotesmessages.scheduling.AlarmReceiver;
import com.galnonia.lovequotesmessages.scheduling.AlarmScheduler;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class SettingsFragment extends g_2
        implements SharedPreferences.OnSharedPreferenceChangeListener {
    private static Preference reminderPreference;
    private static String notificationTime = "08:00";
    private static PreferenceStore prefStore;
    private static LayoutInflater inflater;
    private static SharedPreferences sharedPrefs;

    public static String formatTwoDigits(int i) {
        return i >= 10 ? String.valueOf(i) : "0" + String.valueOf(i);
    }

    @TargetApi(24)
    public static Locale getLocale(Context context) {
        int SDK_INT = Build.VERSION.SDK_INT;
        Configuration configuration = context.getResources().getConfiguration();
        return SDK_INT >= 24 ? configuration.getLocales().get(0) : configuration.locale;
    }

    public static String formatTime(int hour, int minute, Context context) {
        String time = hour + ":" + minute;
        String formatted = "";
        try {
            SimpleDateFormat simpleDateFormat = new SimpleDateFormat("HH:mm", getLocale(context));
            Date date = simpleDateFormat.parse(time);
            simpleDateFormat.applyPattern("HH:mm a");
            formatted = simpleDateFormat.format(date);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return formatted;
    }

    public static void showTimePicker(int hour, int minute, final Context context) {
        LayoutInflater layoutInflater = inflater;
        layoutInflater.inflate(R.layout.timepicker_header, null);
        new TimePickerDialog(context, R.style.DialogTheme, new TimePickerDialog.OnTimeSetListener() {
            @Override
            public void onTimeSet(TimePicker timePicker, int hourOfDay, int minuteOfHour) {
                AppUtils.log("onTimeSet: hour " + hourOfDay + ":" + minuteOfHour);
                SettingsFragment.notificationTime = SettingsFragment.formatTwoDigits(hourOfDay) + ":" + SettingsFragment.formatTwoDigits(minuteOfHour);
                AppUtils.log("onTimeSet:  " + SettingsFragment.notificationTime);
                Preference preference = SettingsFragment.reminderPreference;
                if (preference != null) {
                    preference.N0(SettingsFragment.formatTime(hourOfDay, minuteOfHour, context));
                }
                SettingsFragment.prefStore.putString("KEY_NOTIFICATION_DATE_TIME", SettingsFragment.notificationTime);
                AppUtils.showToast(context, "Daily notification set at " + SettingsFragment.notificationTime, 0);
                AlarmScheduler.scheduleAlarm(context, AlarmReceiver.class, hourOfDay, minuteOfHour);
            }
        }, hour, minute, true).show();
    }


    @Override
    public void D0() {
        super.D0();
        B1().M().registerOnSharedPreferenceChangeListener(this);
    }

    @Override
    public void F1(Bundle bundle, String rootKey) {
        N1(R.xml.pref_main, rootKey);

        try {
            inflater = C();
            prefStore = PreferenceStore.getInstance(o());
            notificationTime = prefStore.getString("KEY_NOTIFICATION_DATE_TIME", "08:00");
            sharedPrefs = A1().l();
            reminderPreference = e(P(R.string.key_reminder_datetime));
            reminderPreference.N0(notificationTime);

            final boolean notificationEnabled = sharedPrefs.getBoolean(P(R.string.key_notification_enable), true);
            reminderPreference = e(P(R.string.key_reminder_datetime));
            reminderPreference.E0(notificationEnabled);

            e(P(R.string.key_send_feedback))
                    .L0(new Preference.e_2() {
                        @Override
                        public boolean a(Preference preference) {
                            AppUtils.sendFeedback(o());
                            return true;
                        }
                    });
            e(P(R.string.key_reminder_datetime)).L0(new Preference.e_2() {
                @Override
                public boolean a(Preference preference) {
                    String time = notificationTime;
                    String[] split = time.split(":");
                    SettingsFragment.showTimePicker(Integer.parseInt(split[0]),
                            Integer.parseInt(split[1].substring(0, 2)), o());
                    AppUtils.log("isNotificationEnabled : " + notificationEnabled);
                    if (!notificationEnabled) {
                        e(P(R.string.key_notification_enable)).E0(true);
                        prefStore.putBoolean(P(R.string.key_notification_enable), true);
                    }
                    return true;
                }
            });

            e(P(R.string.key_credit_quality))
                    .L0(new Preference.e_2() {
                        @Override
                        public boolean a(Preference preference) {
                            u1(new Intent(o(), CreditsActivity.class));
                            return true;
                        }
                    });

            e(P(R.string.key_privacy_policy))
                    .L0(new Preference.e_2() {
                        @Override
                        public boolean a(Preference preference) {
                            d_2.a builder = new d_2.a(o());
                            View dialogView = inflater.inflate(R.layout.dialog_privacy_policy, null);
                            builder.q(dialogView);
                            final d_2 dialog = builder.a();
                            Window window = dialog.getWindow();
                            window.setLayout(-2, -2);
                            window.setGravity(17);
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
            AppUtils.logException(e);
        }
    }

    public void applyNightMode(boolean nightMode) {
        int mode = 1;
        if (nightMode) {
            AppUtils.showToast(o(), "Night Mode Activated", 0);
            mode = 2;
        }
        androidx.appcompat.app.g_2.G(mode);
        o().recreate();
        if (o() != null && o().getParent() != null) {
            o().getParent().recreate();
        }
    }

    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
        if (P(R.string.key_notification_enable).equals(key)) {
            boolean enabled = sharedPreferences.getBoolean(key, false);
            AppUtils.log("onSharedPreferenceChanged: " + enabled);
            if (reminderPreference != null) {
                if (enabled) {
                    reminderPreference.E0(true);
                    AppUtils.log("onSharedPreferenceChanged: " + notificationTime);
                    String[] split = notificationTime.split(":");
                    AlarmScheduler.scheduleAlarm(o(), AlarmReceiver.class, Integer.parseInt(split[0]), Integer.parseInt(split[1].substring(0, 2)));
                    return;
                }
                reminderPreference.E0(false);
                AlarmScheduler.cancelAlarm(o(), AlarmReceiver.class);
            }
        } else if (P(R.string.key_Night_Mode).equals(key)) {
            boolean nightMode = sharedPreferences.getBoolean(key, false);
            AppUtils.log("onSharedPreferenceChanged key_Night_Mode: " + nightMode);
            applyNightMode(nightMode);
        }
    }


    @Override
    public void y0() {
        super.y0();
        B1().M().unregisterOnSharedPreferenceChangeListener(this);
    }
}
