/*
 * Shows a picture notification from the JSON payload stored under
 * "KEY_WORK_REQUEST_NOTIFICATION_DATA" in the work input. It prepares the PreferenceStore
 * singleton with decodeKey first, then hands the payload to
 * NotificationHelper.showPictureNotification only when the picture-notification preference is on,
 * which counts as on while unset. Errors at either level are logged and success is returned.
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

public class PictureNotificationWorker extends Worker {
    public final Context context;
    public PictureNotificationWorker(@NonNull Context context, @NonNull WorkerParameters params) {
        super(context, params);

        this.context = context;
    }

    @NonNull
    @Override
    public final ListenableWorker.Result doWork() {

        try {
            PreferenceStore p = PreferenceStore.getInstance(context);
            // Called before the payload is read, so it runs even for empty input.
            p.decodeKey(context);


            String json = getInputData().getString("KEY_WORK_REQUEST_NOTIFICATION_DATA");

            // Null or empty input skips the notification and still ends in success.
            if (json != null && !json.isEmpty()) {
                try{
                    SharedPreferences mSharedPrf = PreferenceManager.getDefaultSharedPreferences(context);

                    // Unset counts as enabled, so pictures are shown by default.
                    if (mSharedPrf.getBoolean(context.getResources().getString(R.string.pref_notif_picture), true)) {
                        NotificationHelper.showPictureNotification(context, json);
                    }
                } catch (Exception e) {
                    AppUtils.logException(e);
                }
            }
        } catch (Exception e) {
            AppUtils.logException(e);
        }

        // Returned in every case, so a failed display is never retried by WorkManager.
        return ListenableWorker.Result.success();
    }
}
