package com.galnonia.lovequotesmessages.scheduling;

import R2.BackgroundExecutor;

import X4.QuoteLoaderTask;

import android.content.Context;
import android.content.SharedPreferences;

import androidx.annotation.NonNull;
import androidx.work.ListenableWorker;
import androidx.work.Worker;
import androidx.work.WorkerParameters;

import com.galnonia.lovequotesmessages.R;
import com.galnonia.lovequotesmessages.models.Quote;

import g0.DefaultPreferences;

import g5.ReminderDataCallback;
import g5.QuoteLoader;

import java.util.ArrayList;

import n5.AppConfig;
import n5.PreferenceManager;
import n5.AppUtils;

/**
 * Loads a quote in the background and hands it to a callback that raises the daily reminder.
 */
public class DailyLocalReminderWorker extends Worker {

    public QuoteLoader fetcher = null;
    public PreferenceManager repository = null;
    public Quote reminder = null;
    public final Context context;
    public ArrayList pendingMessages;

    public DailyLocalReminderWorker(@NonNull Context context, @NonNull WorkerParameters params) {
        super(context, params);

        this.context = context;
    }

    /**
     * Call only after the repository has been set in doWork.
     */
    public final void startReminder() {

        try{
            // Clears the opened flag so the next notification starts out marked unopened.
            repository.putBoolean("IS_NOTIFICATION_OPENED", false);

            // The decryption setting is read into shared config before the loader runs, so loaded
            // quotes are read under the stored setting.
            AppConfig.useDecryption = repository.getBoolean("USE_DECRYPTION");

            pendingMessages = new ArrayList();

            fetcher = new QuoteLoader(context);

            final ReminderDataCallback callback = new ReminderDataCallback(1, this);

            ((BackgroundExecutor) fetcher.executor).execute(new QuoteLoaderTask(fetcher, 2, callback));
        } catch (Exception e) {
            AppUtils.logException(e);
        }
    }

    @NonNull
    @Override
    public final ListenableWorker.Result doWork() {

        try {
            repository = PreferenceManager.getInstance(context);
            repository.initialize();
            SharedPreferences mSharedPrf = DefaultPreferences.getDefaultSharedPreferences(context);
            // The daily local notification setting is on by default.
            if (mSharedPrf.getBoolean(context.getResources().getString(R.string.pref_daily_local_notifications), true)) {
                startReminder();
            }
        } catch (Exception e) {
            AppUtils.logException(e);
        }

        // Always reports success, so failures are logged and never retried.
        return ListenableWorker.Result.success();
    }

}
