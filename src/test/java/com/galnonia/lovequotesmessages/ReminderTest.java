/*
 * Drives the daily reminder end to end under Robolectric: AlarmScheduler sets a repeating alarm,
 * the test hands that alarm's saved broadcast straight to AlarmReceiver, runs the
 * SchedulingService the receiver asked to start, then polls for the quote notification and follows
 * its tap through MainActivity to DetailActivity. Other tests check that a boot or an app launch
 * rearms the alarm from the time stored under KEY_NOTIFICATION_DATE_TIME, that a time already
 * passed today first fires tomorrow, and that a Database closed while the DB thread is busy still
 * closes. Each test begins with the PreferenceStore singleton cleared and reads alarms through the
 * shadow AlarmManager.
 */
package com.galnonia.lovequotesmessages;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.preference.PreferenceManager;

import com.galnonia.lovequotesmessages.activities.DetailActivity;
import com.galnonia.lovequotesmessages.activities.MainActivity;
import com.galnonia.lovequotesmessages.database.Database;
import com.galnonia.lovequotesmessages.database.DbExecutor;
import com.galnonia.lovequotesmessages.scheduling.AlarmReceiver;
import com.galnonia.lovequotesmessages.scheduling.AlarmScheduler;
import com.galnonia.lovequotesmessages.scheduling.SchedulingService;
import com.galnonia.lovequotesmessages.util.PreferenceStore;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowLooper;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.Calendar;
import java.util.concurrent.CountDownLatch;

/** The daily quote reminder: alarm, receiver, service, notification, tap, boot and launch. */
@RunWith(RobolectricTestRunner.class)
public class ReminderTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private ShadowAlarmManager alarms;

    @Before
    public void reset() throws Exception {
        // Sets the private static instance field to null, so a store cached by an earlier test is
        // not reused here.
        Field instance = PreferenceStore.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
        // getNextScheduledAlarm on this shadow removes the alarm it returns, while
        // peekNextScheduledAlarm leaves it in place.
        alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
    }

    @Test
    public void alarmPostsARandomUnreadQuoteWhoseTapOpensItInDetail() throws Exception {
        AlarmScheduler.scheduleAlarm(app, AlarmReceiver.class, 8, 0);
        ShadowAlarmManager.ScheduledAlarm alarm = alarms.getNextScheduledAlarm();
        SettingsTest.assertAlarmAt(alarm, 8, 0);

        // The PendingIntent itself is not fired: its saved intent goes straight to the receiver
        // through deliver.
        deliver(shadowOf(alarm.operation).getSavedIntent());
        // Robolectric only records the service start, so the test builds SchedulingService itself
        // from the recorded intent and calls startCommand.
        Intent service = shadowOf(app).getNextStartedService();
        assertEquals(SchedulingService.class.getName(), service.getComponent().getClassName());
        Robolectric.buildService(SchedulingService.class, service).create().startCommand(0, 1);
        // The service finishes its work off the main thread, so the notification is polled for
        // rather than read at once.
        Notification notification = awaitQuoteNotification();

        assertEquals("1000", notification.getChannelId());
        Intent tap = shadowOf(notification.contentIntent).getSavedIntent();
        assertEquals(MainActivity.class.getName(), tap.getComponent().getClassName());
        // A freshly posted quote is expected to carry the string "0" in STORY_READ.
        assertEquals("0", tap.getStringExtra("STORY_READ"));
        MainActivity main = Robolectric.buildActivity(MainActivity.class, tap).setup().get();
        // idleFor runs main-looper tasks due within the next three seconds, so a delayed start of
        // DetailActivity is recorded before the check.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        Intent detail = nextStarted(main, DetailActivity.class);
        assertEquals(tap.getStringExtra("STORY_ID"), detail.getStringExtra("STORY_ID"));
        assertEquals(tap.getStringExtra("STORY_DESCRIPTION"), detail.getStringExtra("STORY_DESCRIPTION"));
        assertTrue(detail.getStringExtra("STORY_DESCRIPTION").length() > 0);
    }

    /** As SchedulingService.onDestroy may: closed while the DB thread is still busy with earlier work. */
    @Test
    public void aDatabaseClosedBeforeItsSetupRanClosesAfterIt() throws Exception {
        // The latch parks a task on the DB thread until the finally block, so the work build
        // queues stays behind it and close runs first. The test passes if close returns without
        // throwing, and countDown in finally frees the DB thread even when it does throw.
        CountDownLatch busy = new CountDownLatch(1);
        DbExecutor.runOnDbThread(() -> {
            try {
                busy.await();
            } catch (InterruptedException ignored) {
            }
        });
        try {
            new Database.Builder(app, "lqsp.db").build().close();
        } finally {
            busy.countDown();
        }
    }

    @Test
    public void aTimeAlreadyPassedTodayFirstFiresTomorrow() {
        // Using the current hour and minute puts today's slot at or before now, so the first
        // trigger should land on the next day.
        Calendar now = Calendar.getInstance();
        AlarmScheduler.scheduleAlarm(app, AlarmReceiver.class, now.get(Calendar.HOUR_OF_DAY), now.get(Calendar.MINUTE));
        Calendar first = Calendar.getInstance();
        first.setTimeInMillis(alarms.getNextScheduledAlarm().getTriggerAtMs());
        // add also rolls the year, so a run on 31 December expects day 1 of the new year.
        now.add(Calendar.DAY_OF_YEAR, 1);
        assertEquals(now.get(Calendar.DAY_OF_YEAR), first.get(Calendar.DAY_OF_YEAR));
        assertEquals(now.get(Calendar.MINUTE), first.get(Calendar.MINUTE));
    }

    @Test
    public void bootRearmsFromTheStoredTimeUnlessNotificationsAreOff() throws Exception {
        PreferenceStore.getInstance(app).putString("KEY_NOTIFICATION_DATE_TIME", "07:45");
        deliver(new Intent(Intent.ACTION_BOOT_COMPLETED).setClassName(app, AlarmReceiver.class.getName()));
        SettingsTest.assertAlarmAt(alarms.getNextScheduledAlarm(), 7, 45);

        // commit writes synchronously, so the receiver's second run already sees notifications
        // turned off.
        PreferenceManager.getDefaultSharedPreferences(app).edit()
                .putBoolean(app.getString(R.string.key_notification_enable), false).commit();
        deliver(new Intent(Intent.ACTION_BOOT_COMPLETED).setClassName(app, AlarmReceiver.class.getName()));
        // The first alarm was already removed by getNextScheduledAlarm above, so null here means
        // the second boot scheduled nothing.
        assertNull(alarms.getNextScheduledAlarm());
        assertNull(shadowOf(app).getNextStartedService());
    }

    @Test
    public void launchSchedulesTheReminderFromTheStoredTime() {
        PreferenceStore.getInstance(app).putString("KEY_NOTIFICATION_DATE_TIME", "21:30");
        Robolectric.buildActivity(MainActivity.class, new Intent(app, MainActivity.class)).setup();
        // setup runs the activity lifecycle, and idling the main looper runs the work it posted
        // before the alarm is checked.
        ShadowLooper.idleMainLooper();
        SettingsTest.assertAlarmAt(alarms.getNextScheduledAlarm(), 21, 30);
    }

    /** Delivers the broadcast to the receiver its intent names, as the system does. */
    private void deliver(Intent intent) throws Exception {
        // newInstance needs a public no-argument constructor on the receiver class.
        BroadcastReceiver receiver = (BroadcastReceiver) Class.forName(intent.getComponent().getClassName()).newInstance();
        receiver.onReceive(app, intent);
    }

    /** Waits for the service's worker and the DB thread, then for the quote notification. */
    private Notification awaitQuoteNotification() throws InterruptedException {
        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // Up to 200 rounds with a 50 ms sleep each, about ten seconds in all. Every round idles
        // the main looper so posted work can run, and only a notification whose content intent
        // carries STORY_DESCRIPTION counts.
        for (int i = 0; i < 200; i++) {
            ShadowLooper.idleMainLooper();
            for (Notification n : shadowOf(manager).getAllNotifications()) {
                if (n.contentIntent != null && shadowOf(n.contentIntent).getSavedIntent().hasExtra("STORY_DESCRIPTION")) {
                    return n;
                }
            }
            Thread.sleep(50);
        }
        throw new AssertionError("no quote notification");
    }

    private static Intent nextStarted(android.app.Activity from, Class<?> cls) {
        // Intents that do not match are taken off the started-activity queue and dropped.
        for (Intent intent = shadowOf(from).getNextStartedActivity(); intent != null; intent = shadowOf(from).getNextStartedActivity()) {
            if (intent.getComponent() != null && intent.getComponent().getClassName().equals(cls.getName())) {
                return intent;
            }
        }
        throw new AssertionError("no " + cls.getSimpleName() + " started");
    }
}
