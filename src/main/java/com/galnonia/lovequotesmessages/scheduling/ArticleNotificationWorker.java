/*
 * Shows an article notification from a JSON payload passed in the work input data under
 * "KEY_WORK_REQUEST_NOTIFICATION_DATA". It first prepares the PreferenceStore singleton with
 * decodeKey, then shows the notification only when the article-notification preference is on,
 * which counts as on while unset. Every path returns success, so failures are only logged and
 * WorkManager never retries them.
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

public class ArticleNotificationWorker extends Worker {

    public final Context context;
    public ArticleNotificationWorker(@NonNull Context context, @NonNull WorkerParameters params) {
        super(context, params);

        this.context = context;
    }

    @NonNull
    @Override
    public final ListenableWorker.Result doWork() {

        try {
            PreferenceStore p = PreferenceStore.getInstance(context);
            // Runs before the payload check, so it happens even when no notification is shown.
            p.decodeKey(context);

            String json = getInputData().getString("KEY_WORK_REQUEST_NOTIFICATION_DATA");

            // A missing or empty payload ends the work with success and nothing shown.
            if (json != null && !json.isEmpty()) {
                try{
                    SharedPreferences mSharedPrf = PreferenceManager.getDefaultSharedPreferences(context);
                    // Defaults to true, so article notifications appear until the user turns the
                    // setting off.
                    if (mSharedPrf.getBoolean(context.getResources().getString(R.string.pref_notif_article), true)) {
                        NotificationHelper.showArticleNotification(context, json);
                    }
                } catch (Exception e) {
                    // This inner catch only logs, so a display failure still ends in success.
                    AppUtils.logException(e);
                }
            }
        } catch (Exception e) {
            AppUtils.logException(e);
        }

        return ListenableWorker.Result.success();
    }

}
