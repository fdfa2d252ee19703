package com.galnonia.lovequotesmessages.scheduling;

import android.app.AlarmManager;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.media.AudioAttributes;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.text.Html;

import androidx.core.app.NotificationCompat;

import com.galnonia.lovequotesmessages.R;
import com.galnonia.lovequotesmessages.models.QuoteDetails;
import com.galnonia.lovequotesmessages.util.AppUtils;
import com.galnonia.lovequotesmessages.util.PreferenceStore;

import java.util.Calendar;

/**
 * Arms the daily quote alarm and posts the quote notification. The alarm always uses the same
 * request code, so scheduling again replaces the previous alarm and cancel finds it.
 */
public final class AlarmScheduler {

    /**
     * The single quote alarm's code. A reminder alarm passing 100 with the same receiver class
     * would replace this alarm.
     */
    private static final int ALARM_REQUEST_CODE = 100;
    // Kept apart from the Firebase ids 0 and 1 and the service id 2, and from request code 0.
    private static final int QUOTE_NOTIFICATION_ID = 1000;
    private static final String CHANNEL_ID = "1000";

    private AlarmScheduler() {
    }

    private static PendingIntent alarmIntent(Context c, Class<?> receiverCls, int requestCode) {
        // PendingIntents match on request code and target component, not extras. So the same pair
        // returns the existing one, which is how cancelAlarm finds what scheduleAlarm set.
        return PendingIntent.getBroadcast(c, requestCode, new Intent(c, receiverCls), PendingIntent.FLAG_UPDATE_CURRENT);
    }

    /**
     * Repeats every day at hour:minute, starting with the next such time; a time already passed
     * today starts tomorrow, so a launch does not fire the alarm at once.
     */
    public static void scheduleAlarm(Context c, Class<?> receiverCls, int hour, int minute) {
        scheduleAlarm(c, receiverCls, ALARM_REQUEST_CODE, hour, minute);
    }

    public static void cancelAlarm(Context c, Class<?> receiverCls) {
        cancelAlarm(c, receiverCls, ALARM_REQUEST_CODE);
    }

    /**
     * As scheduleAlarm, for one of several daily alarms to receiverCls told apart by requestCode
     * (the reminders list: alarms.AlarmHelper); scheduling again with the same code replaces that
     * alarm only.
     */
    public static void scheduleAlarm(Context c, Class<?> receiverCls, int requestCode, int hour, int minute) {
        try {
            Calendar first = Calendar.getInstance();
            first.set(Calendar.HOUR_OF_DAY, hour);
            first.set(Calendar.MINUTE, minute);
            // Seconds and milliseconds are zeroed so the alarm falls exactly on the minute.
            first.set(Calendar.SECOND, 0);
            first.set(Calendar.MILLISECOND, 0);
            // A time equal to now counts as passed. For example, at 14:30, 9:00 starts tomorrow at
            // 9:00, while 18:00 starts today.
            if (!first.after(Calendar.getInstance())) {
                first.add(Calendar.DAY_OF_YEAR, 1);
            }
            AlarmManager alarmManager = (AlarmManager) c.getSystemService(Context.ALARM_SERVICE);
            if (alarmManager != null) {
                // RTC_WAKEUP follows wall-clock time and wakes the device. Repeating alarms are
                // inexact from API 19, so each firing may drift.
                alarmManager.setRepeating(AlarmManager.RTC_WAKEUP, first.getTimeInMillis(), AlarmManager.INTERVAL_DAY,
                        alarmIntent(c, receiverCls, requestCode));
            }
        } catch (Exception e) {
            AppUtils.logException(e);
        }
    }

    /** Cancels the daily alarm to receiverCls with this request code, and only that one. */
    public static void cancelAlarm(Context c, Class<?> receiverCls, int requestCode) {
        try {
            PendingIntent pendingIntent = alarmIntent(c, receiverCls, requestCode);
            AlarmManager alarmManager = (AlarmManager) c.getSystemService(Context.ALARM_SERVICE);
            if (alarmManager != null) {
                alarmManager.cancel(pendingIntent);
            }
            // The PendingIntent itself is cancelled too, so a later alarmIntent call creates a new
            // one rather than returning this one.
            pendingIntent.cancel();
        } catch (Exception e) {
            AppUtils.logException(e);
        }
    }

    /**
     * Posts the quote; a tap opens activityCls with the STORY_* extras. The same quote is kept in
     * the preferences for the quote of the day.
     */
    public static void showQuoteNotification(Context c, Class<?> activityCls, QuoteDetails q) {
        try {
            // Without a source there is nothing to show, and the previously stored quote is kept.
            if (q == null || q.source == null) {
                return;
            }
            String storyId = String.valueOf(q.index);
            // Read and favourite marks travel as text, "0" when absent.
            String storyRead = q.note != null ? q.note : "0";
            String storyFavourite = q.tag != null ? q.tag : "0";

            PreferenceStore prefs = PreferenceStore.getInstance(c);
            // Stored before posting, so the quote of the day is there even if the notification is
            // never shown or tapped.
            prefs.putInt("STORY_POS", 0);
            prefs.putString("STORY_ID", storyId);
            prefs.putString("STORY_DESCRIPTION", q.source);
            prefs.putString("STORY_READ", storyRead);
            prefs.putString("STORY_FAVOURITE", storyFavourite);

            Intent intent = new Intent(c, activityCls);
            // NEW_TASK is required when starting from a non-activity context. CLEAR_TOP reuses a
            // running activityCls and closes the activities above it.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intent.putExtra("STORY_POS", 0);
            intent.putExtra("STORY_ID", storyId);
            intent.putExtra("STORY_DESCRIPTION", q.source);
            intent.putExtra("STORY_READ", storyRead);
            intent.putExtra("STORY_FAVOURITE", storyFavourite);
            intent.putExtra("notificationId", QUOTE_NOTIFICATION_ID);
            // Uses the notification id as request code. FLAG_UPDATE_CURRENT swaps in this quote's
            // extras, so an older notification still shown opens the newest quote.
            PendingIntent pendingIntent = PendingIntent.getActivity(c, QUOTE_NOTIFICATION_ID, intent, PendingIntent.FLAG_UPDATE_CURRENT);

            // A null or empty footer falls back to the app name.
            String title = q.footer != null && !q.footer.isEmpty() ? q.footer : c.getString(R.string.app_name);
            // source is HTML. The styled text serves both the collapsed line and the big text.
            postNotification(c, QUOTE_NOTIFICATION_ID, title, Html.fromHtml(q.source), pendingIntent);
        } catch (Exception e) {
            AppUtils.logException(e);
        }
    }

    /**
     * Posts a notification with big text on channel "1000" (made here if it is missing), opening
     * contentIntent and cancelled when tapped. Also used by the notification workers' helper.
     */
    public static void postNotification(Context c, int id, CharSequence title, CharSequence text, PendingIntent contentIntent) {
        NotificationManager notificationManager = (NotificationManager) c.getSystemService(Context.NOTIFICATION_SERVICE);
        if (notificationManager == null) {
            return;
        }
        // The channel must exist before notify, because from Android 8 a notification on a missing
        // channel is not shown.
        createChannel(notificationManager);
        NotificationCompat.Builder builder = new NotificationCompat.Builder(c, CHANNEL_ID)
                .setSmallIcon(R.mipmap.not_icon)
                .setContentTitle(title)
                .setContentText(text)
                .setStyle(new NotificationCompat.BigTextStyle().bigText(text))
                .setPriority(NotificationCompat.PRIORITY_HIGH)
                .setAutoCancel(true)
                .setContentIntent(contentIntent);
        // Posting again with the same id replaces the shown notification instead of adding
        // another.
        notificationManager.notify(id, builder.build());
    }

    // Same channel as MyFirebaseMessagingService and SchedulingService create; made here only when
    // neither has run yet.
    private static void createChannel(NotificationManager notificationManager) {
        // Channels exist only from API 26. An existing channel is left as it is, since its
        // settings stay fixed once created.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O || notificationManager.getNotificationChannel(CHANNEL_ID) != null) {
            return;
        }
        NotificationChannel channel = new NotificationChannel(CHANNEL_ID, "CHANNEL_LOVE_QUOTES", NotificationManager.IMPORTANCE_HIGH);
        channel.setDescription("This is LOVE Quotes Channel");
        channel.enableLights(true);
        channel.setLightColor(Color.RED);
        channel.setVibrationPattern(new long[]{0});
        // Must come after setVibrationPattern, which turns vibration on for a non-empty pattern.
        // Swapped, the channel would vibrate.
        channel.enableVibration(false);
        channel.setShowBadge(true);
        AudioAttributes audioAttributes = new AudioAttributes.Builder()
                .setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION)
                .setUsage(AudioAttributes.USAGE_NOTIFICATION)
                .build();
        Uri soundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        channel.setSound(soundUri, audioAttributes);
        notificationManager.createNotificationChannel(channel);
    }
}
