/*
 * Runs as an IntentService, whose queued start intents are handled one at a time on a worker
 * thread. onCreate puts the service in the foreground before any intent is handled, using channel
 * "1000", the same channel MyFirebaseMessagingService posts to. The repository field is shared by
 * onHandleIntent, its main-thread callback and onDestroy, and each of them may close the database.
 */
package com.galnonia.lovequotesmessages.scheduling;

import android.app.IntentService;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.media.AudioAttributes;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;

import androidx.core.app.NotificationCompat;

import com.galnonia.lovequotesmessages.R;
import com.galnonia.lovequotesmessages.database.LoveDatabase;
import com.galnonia.lovequotesmessages.database.callback.MainThreadCallback;
import com.galnonia.lovequotesmessages.activities.MainActivity;
import com.galnonia.lovequotesmessages.models.QuoteDetails;
import com.galnonia.lovequotesmessages.util.PreferenceStore;
import com.galnonia.lovequotesmessages.util.AppUtils;

import java.util.ArrayList;

/**
 * On each start intent, shows the first quote returned by getRandomMessage as a notification. It runs
 * as a foreground service so it can keep running when started in the background.
 */
public class SchedulingService extends IntentService {


    private LoveDatabase repository = null;
    /**
     * Holds the latest callback result and is cleared in onDestroy.
     */
    ArrayList<QuoteDetails> quotes;
    QuoteDetails currentQuote = null;

    public SchedulingService() {
        // The name passed to super names the worker thread.
        super("SchedulingService");


    }

    /**
     * Creates channel "1000" every time; for an existing id the system keeps the user's settings.
     * It then enters the foreground.
     */
    private void createForegroundChannel() {

        AppUtils.log("SchedulingService startMyOwnForeground++++");
        NotificationManager mNotificationManager =
                (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O && mNotificationManager != null) {
            NotificationChannel notificationChannel = new NotificationChannel("1000", "CHANNEL_LOVE_QUOTES", NotificationManager.IMPORTANCE_HIGH);
            notificationChannel.setDescription("This is LOVE Quotes Channel");
            notificationChannel.enableLights(true);
            notificationChannel.setLightColor(Color.RED);
            notificationChannel.setVibrationPattern(new long[]{0});
            notificationChannel.enableVibration(false);
            notificationChannel.setShowBadge(true);
            AudioAttributes audioAttributes = new AudioAttributes.Builder()
                    .setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION)
                    .setUsage(AudioAttributes.USAGE_NOTIFICATION)
                    .build();

            Uri soundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
            notificationChannel.setSound(soundUri, audioAttributes);

            if (mNotificationManager != null)
                mNotificationManager.createNotificationChannel(notificationChannel);


            // Ongoing, with an empty title, the notification exists only to keep the service in
            // the foreground.
            Notification build = new NotificationCompat.Builder(this, "1000")
                    .setOngoing(true)
                    .setSmallIcon(R.mipmap.ic_launcher)
                    .setContentTitle("")
                    .setPriority(NotificationCompat.PRIORITY_HIGH)
                    .setVibrate(new long[]{0})
                    .setSound(soundUri)
                    .setDefaults(Notification.DEFAULT_ALL)
                    .setCategory(Notification.CATEGORY_SERVICE)
                    .build();
            // Id 2 differs from ids 0 and 1 used by MyFirebaseMessagingService, so they do not
            // replace each other.
            startForeground(2, build);
        }


    }

    @Override
    public void onCreate() {
        super.onCreate();
        AppUtils.log("SchedulingService onCreate++++");
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            createForegroundChannel();

        } else {
            // Below API 26 no channel is needed, and an empty Notification is used under id 1.
            startForeground(1, new Notification());
        }


    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        AppUtils.log("onDestroy Intent++++");
        if (quotes != null)
            quotes = null;
        if (repository != null && !repository.equals(null)) {
            repository.close();
            repository = null;
        }
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        AppUtils.log("SchedulingService onHandleIntent++++");
        // The opened flag is reset before the fetch, whether or not a quote is later shown.
        PreferenceStore prefs = PreferenceStore.getInstance(getApplicationContext());
        prefs.decodeKey(getApplicationContext());
        prefs.putBoolean("IS_NOTIFICATION_OPENED", false);
        // The local final reference lets the callback close exactly this database even if a later
        // intent has already replaced the repository field.
        final LoveDatabase database = new LoveDatabase(getApplicationContext());
        repository = database;
        quotes = new ArrayList<>();
        // The result arrives on the main thread through MainThreadCallback, possibly after
        // onHandleIntent returns and onDestroy has already closed and nulled repository; closing
        // the same database again below does no harm.
        repository.getRandomMessage(new MainThreadCallback<ArrayList<QuoteDetails>>() {
            @Override
            protected void onResult(ArrayList<QuoteDetails> data) {
                AppUtils.log("onHandleIntent onResponse :" + (data != null ? data.size() : 0));

                quotes = data;

                // A null or empty result shows nothing.
                if (quotes != null && quotes.size() > 0) {
                    currentQuote = quotes.get(0);
                    AlarmScheduler.showQuoteNotification(getApplicationContext(), MainActivity.class, currentQuote);

                }
                // Each fetch closes its own database; a later start's one stays open for its fetch.
                database.close();
                if (repository == database) {
                    repository = null;
                }
            }
        });

    }
}
