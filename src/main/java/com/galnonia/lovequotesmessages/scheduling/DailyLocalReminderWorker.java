/*
 * Runs the daily local reminder. When the daily-local-notifications preference is on (default on),
 * doWork sets up the PreferenceStore and calls startReminder, which resets the notification-opened
 * flag, opens LoveDatabase and asks it for a random message, handing it a ReminderDataCallback
 * built with 1 and this worker. doWork must set preferences before startReminder runs, because
 * startReminder writes through it. Success is reported whatever the lookup does.
 */
package com.galnonia.lovequotesmessages.scheduling;

import com.galnonia.lovequotesmessages.database.LoveDatabase;

import com.galnonia.lovequotesmessages.models.QuoteDetails;

import android.content.Context;
import android.content.SharedPreferences;

import androidx.annotation.NonNull;
import androidx.work.ListenableWorker;
import androidx.work.Worker;
import androidx.work.WorkerParameters;

import com.galnonia.lovequotesmessages.R;

import androidx.preference.PreferenceManager;

import helpers.ReminderDataCallback;

import java.util.ArrayList;

import com.galnonia.lovequotesmessages.util.PreferenceStore;
import com.galnonia.lovequotesmessages.util.AppUtils;

public class DailyLocalReminderWorker extends Worker {

    public LoveDatabase database = null;
    public PreferenceStore preferences = null;
    public QuoteDetails reminder = null;
    public final Context context;
    /**
     * Replaced with a fresh empty raw list on every startReminder call.
     */
    public ArrayList pendingMessages;

    public DailyLocalReminderWorker(@NonNull Context context, @NonNull WorkerParameters params) {
        super(context, params);

        this.context = context;
    }

    /**
     * Call only after preferences is set in doWork.
     */
    public final void startReminder() {

        try{
            // Reset to false at the start of each reminder run.
            preferences.putBoolean("IS_NOTIFICATION_OPENED", false);

            pendingMessages = new ArrayList();

            database = new LoveDatabase(context);

            // The callback gets this worker, so it can reach its public fields such as
            // pendingMessages and preferences.
            final ReminderDataCallback callback = new ReminderDataCallback(1, this);

            database.getRandomMessage(callback);
        } catch (Exception e) {
            AppUtils.logException(e);
        }
    }

    @NonNull
    @Override
    public final ListenableWorker.Result doWork() {

        try {
            preferences = PreferenceStore.getInstance(context);
            preferences.decodeKey(context);
            SharedPreferences mSharedPrf = PreferenceManager.getDefaultSharedPreferences(context);
            // Defaults to true, so reminders run until the user turns the setting off.
            if (mSharedPrf.getBoolean(context.getResources().getString(R.string.pref_daily_local_notifications), true)) {
                startReminder();
            }
        } catch (Exception e) {
            AppUtils.logException(e);
        }

        // Returned even after a logged exception, so WorkManager never retries this work.
        return ListenableWorker.Result.success();
    }

}
