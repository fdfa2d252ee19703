/*
 * Shows a text quote notification from the JSON payload stored under
 * "KEY_WORK_REQUEST_NOTIFICATION_DATA" in the work input. Unlike the article and picture workers,
 * it prepares the PreferenceStore singleton with decodeKey only after it has found a non-empty
 * payload and confirmed that the quote-notification preference is on (default on). Exceptions are
 * logged and the work always ends in success.
 */
package com.galnonia.lovequotesmessages.scheduling;

import android.content.Context;
import android.content.SharedPreferences;

import androidx.annotation.NonNull;
import androidx.work.ListenableWorker;
import androidx.work.Worker;
import androidx.work.WorkerParameters;

import com.galnonia.lovequotesmessages.R;

import androidx.preference.PreferenceManager;

import alarms.NotificationHelper;

import com.galnonia.lovequotesmessages.util.PreferenceStore;
import com.galnonia.lovequotesmessages.util.AppUtils;

public class TextNotificationWorker extends Worker {
    public final Context context;
    public TextNotificationWorker(@NonNull Context context, @NonNull WorkerParameters params) {
        super(context, params);

        this.context = context;
    }

    @NonNull
    @Override
    public final ListenableWorker.Result doWork() {

        try {
            // A null or empty payload skips all further work, including the PreferenceStore setup.
            String json = getInputData().getString("KEY_WORK_REQUEST_NOTIFICATION_DATA");

            if (json != null && !json.isEmpty()) {
                try{
                    SharedPreferences mSharedPrf = PreferenceManager.getDefaultSharedPreferences(context);
                    // Defaults to true, so quote notifications are shown until turned off.
                    if (mSharedPrf.getBoolean(context.getResources().getString(R.string.pref_notif_quote), true)) {
                        PreferenceStore p = PreferenceStore.getInstance(context);
                        // Must run before showTextNotification, which comes after it in this
                        // block.
                        p.decodeKey(context);
                        NotificationHelper.showTextNotification(context, json);
                    }
                } catch (Exception e) {
                    AppUtils.logException(e);
                }
            }
        } catch (Exception e) {
            AppUtils.logException(e);
        }

        // Success is returned even after an exception, so WorkManager never retries.
        return ListenableWorker.Result.success();
    }

}
