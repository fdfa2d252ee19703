/*
 * Robolectric tests that run the notification workers through a real WorkManagerImpl delegate,
 * whose workers run on a single background thread, and then inspect what the shadow
 * NotificationManager holds. Most tests go through run(), which enqueues a OneTimeWorkRequest
 * carrying a JSON payload under KEY_WORK_REQUEST_NOTIFICATION_DATA and polls until the work has
 * finished. tap() and find() then read each posted notification's title and the intent its tap
 * would deliver. reset() runs before every test and rebuilds both the PreferenceStore singleton
 * and the WorkManager. The boot receiver and the update action receiver are driven by calling
 * onReceive directly.
 */
package com.galnonia.lovequotesmessages;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;

import androidx.core.app.NotificationCompat;
import androidx.preference.PreferenceManager;
import androidx.work.Configuration;
import androidx.work.Data;
import androidx.work.ListenableWorker;
import androidx.work.OneTimeWorkRequest;
import androidx.work.WorkInfo;
import androidx.work.WorkManager;
import androidx.work.impl.WorkManagerImpl;
import androidx.work.impl.utils.taskexecutor.WorkManagerTaskExecutor;

import com.galnonia.lovequotesmessages.activities.DetailActivity;
import com.galnonia.lovequotesmessages.activities.DetailArticleActivity;
import com.galnonia.lovequotesmessages.activities.MainActivity;
import com.galnonia.lovequotesmessages.database.DbExecutor;
import com.galnonia.lovequotesmessages.receiver.NotificationUpdateActionReceiver;
import com.galnonia.lovequotesmessages.scheduling.AlarmReceiver;
import com.galnonia.lovequotesmessages.scheduling.ArticleNotificationWorker;
import com.galnonia.lovequotesmessages.scheduling.BootCompletedReceiver;
import com.galnonia.lovequotesmessages.scheduling.DailyLocalReminderWorker;
import com.galnonia.lovequotesmessages.scheduling.PictureNotificationWorker;
import com.galnonia.lovequotesmessages.scheduling.TextNotificationWorker;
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
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

/**
 * The notification workers run by WorkManager (an in-memory WorkManager of this test's
 * application), the boot receiver and the update action receiver.
 */
@RunWith(RobolectricTestRunner.class)
public class NotificationWorkersTest {

    /**
     * Article payload whose title "Love letters" is what find() matches, and whose id "a1" is
     * checked on the parsed article afterwards.
     */
    private static final String ARTICLE = "{\"id\":\"a1\",\"title\":\"Love letters\",\"content\":\"<p>Write one today.</p>\"}";
    /**
     * Picture payload with only a path under key p and no title, so its notification is looked up
     * by the app name instead.
     */
    private static final String PICTURE = "{\"p\":\"quotes/q1.jpg\"}";
    /**
     * The id is a JSON number here, but the test expects the STORY_ID extra to come out as the
     * string "7".
     */
    private static final String TEXT = "{\"id\":7,\"title\":\"For you\",\"desc\":\"You are my sunshine.\"}";

    private final Application app = RuntimeEnvironment.getApplication();
    private NotificationManager notifications;
    private WorkManager workManager;

    @Before
    public void reset() throws Exception {
        // Clears PreferenceStore's static instance by reflection, so the next getInstance builds
        // it again on this test's application rather than reusing one from an earlier test.
        Field instance = PreferenceStore.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
        notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // Workers run on this single-thread executor, off the test thread, which is why run() has
        // to poll for completion instead of returning with the result.
        Configuration configuration = new Configuration.Builder().setExecutor(Executors.newSingleThreadExecutor()).build();
        // Installing the delegate makes WorkManager.getInstance(app) on the next line return this
        // instance, so it must come first.
        WorkManagerImpl.setDelegate(new WorkManagerImpl(app, configuration, new WorkManagerTaskExecutor(configuration.getTaskExecutor()), true));
        workManager = WorkManager.getInstance(app);
    }

    @Test
    public void theWorkersPostTheArticlePictureAndTextTheyAreGiven() throws Exception {
        run(ArticleNotificationWorker.class, ARTICLE);
        run(PictureNotificationWorker.class, PICTURE);
        run(TextNotificationWorker.class, TEXT);

        // Three runs above, one notification each, so exactly three are expected.
        List<Notification> posted = shadowOf(notifications).getAllNotifications();
        assertEquals(3, posted.size());
        Notification article = find(posted, "Love letters");
        assertEquals(DetailArticleActivity.class.getName(), tap(article).getComponent().getClassName());
        // After the article worker has run, the static MainActivity.selectedArticle holds the
        // article parsed from the payload.
        assertEquals("a1", MainActivity.selectedArticle.getId());
        // The picture payload carries no title, so its notification shows the app name as its
        // title.
        Notification picture = find(posted, app.getString(R.string.app_name));
        // STORY_POS 0 is an index into MainActivity.quoteImageList, and the next line shows that
        // entry 0 holds the payload's path.
        assertEquals(0, tap(picture).getIntExtra("STORY_POS", -1));
        assertEquals("quotes/q1.jpg", MainActivity.quoteImageList.get(0).getImagePath());
        Intent text = tap(find(posted, "For you"));
        assertEquals(MainActivity.class.getName(), text.getComponent().getClassName());
        assertEquals("You are my sunshine.", text.getStringExtra("STORY_DESCRIPTION"));
        assertEquals("7", text.getStringExtra("STORY_ID"));
    }

    @Test
    public void eachTextNotificationTapOpensItsQuote() throws Exception {
        // Two different quotes are used, so a second tap that delivered the first quote again
        // would fail the check.
        for (String quote : new String[]{"You are my sunshine.", "Love is patient."}) {
            // Clearing first means find() can only match the notification posted in this round.
            notifications.cancelAll();
            run(TextNotificationWorker.class, "{\"id\":7,\"title\":\"For you\",\"desc\":\"" + quote + "\"}");
            // MainActivity is started with exactly the intent the notification tap would deliver.
            MainActivity main = Robolectric.buildActivity(MainActivity.class, tap(find(shadowOf(notifications).getAllNotifications(), "For you"))).setup().get();
            // Advances the main looper clock by 3 seconds, so work that MainActivity posts with a
            // delay gets to run before the started activity is read.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
            Intent detail = shadowOf(main).getNextStartedActivity();
            assertEquals(DetailActivity.class.getName(), detail.getComponent().getClassName());
            assertEquals(quote, detail.getStringExtra("STORY_DESCRIPTION"));
        }
    }

    @Test
    public void theWorkersPostNothingWhenTheirSettingIsOff() throws Exception {
        // commit() writes synchronously, so all four switches are off before any worker reads
        // them.
        PreferenceManager.getDefaultSharedPreferences(app).edit()
                .putBoolean(app.getString(R.string.pref_notif_article), false)
                .putBoolean(app.getString(R.string.pref_notif_picture), false)
                .putBoolean(app.getString(R.string.pref_notif_quote), false)
                .putBoolean(app.getString(R.string.pref_daily_local_notifications), false).commit();
        run(ArticleNotificationWorker.class, ARTICLE);
        run(PictureNotificationWorker.class, PICTURE);
        run(TextNotificationWorker.class, TEXT);
        // The daily reminder takes no payload; with null, run() enqueues empty input data.
        run(DailyLocalReminderWorker.class, null);
        // Waits for the DB thread as well, so a post that would follow a database read is not
        // missed and the empty check is meaningful.
        settle();
        assertTrue(shadowOf(notifications).getAllNotifications().isEmpty());
    }

    @Test
    public void theDailyReminderPostsARandomUnreadQuote() throws Exception {
        // Set to true first, so the last assert can show that the reminder reset it to false.
        PreferenceStore.getInstance(app).putBoolean("IS_NOTIFICATION_OPENED", true);
        run(DailyLocalReminderWorker.class, null);
        // The reminder's quote lookup goes through the DB thread, so settle() is needed before
        // reading notifications.
        settle();

        List<Notification> posted = shadowOf(notifications).getAllNotifications();
        assertEquals(1, posted.size());
        Intent tap = tap(posted.get(0));
        assertEquals(MainActivity.class.getName(), tap.getComponent().getClassName());
        // STORY_READ "0" marks the quote as unread.
        assertEquals("0", tap.getStringExtra("STORY_READ"));
        // The quote is chosen at random, so only a non-empty description is checked.
        assertTrue(tap.getStringExtra("STORY_DESCRIPTION").length() > 0);
        assertFalse(PreferenceStore.getInstance(app).getBoolean("IS_NOTIFICATION_OPENED", true));
    }

    @Test
    public void afterBootEachStoredReminderThatIsOnIsSetAgain() {
        // Three stored reminders: 21:15 is off, while 7:30 and 22:00 are on, so only the last two
        // should come back as alarms.
        PreferenceStore.getInstance(app).putString("KEY_REMINDER_ALARMS",
                "[{\"hour\":21,\"minute\":15,\"alarmOn\":false,\"alarmID\":2000},{\"hour\":7,\"minute\":30,\"alarmOn\":true,\"alarmID\":2001},"
                        + "{\"hour\":22,\"minute\":0,\"alarmOn\":true,\"alarmID\":2002}]");
        new BootCompletedReceiver().onReceive(app, new Intent(Intent.ACTION_BOOT_COMPLETED));

        ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
        List<String> times = new ArrayList<>();
        for (ShadowAlarmManager.ScheduledAlarm alarm : alarms.getScheduledAlarms()) {
            // Each scheduled alarm's PendingIntent must target AlarmReceiver.
            assertEquals(AlarmReceiver.class.getName(), shadowOf(alarm.operation).getSavedIntent().getComponent().getClassName());
            Calendar at = Calendar.getInstance();
            at.setTimeInMillis(alarm.getTriggerAtMs());
            // Hour and minute are joined without zero padding, so 22:00 becomes "22:0".
            times.add(at.get(Calendar.HOUR_OF_DAY) + ":" + at.get(Calendar.MINUTE));
        }
        // The alarm order is not asserted, so the times are sorted as strings; "22:0" sorts before
        // "7:30" because '2' comes before '7'.
        Collections.sort(times);
        assertEquals(Arrays.asList("22:0", "7:30"), times);
    }

    @Test
    public void theUpdateActionOpensTheStorePageAndCancelsItsNotification() {
        // Posts notification id 5 so there is something for the receiver to cancel; the extra on
        // the next line names the same id.
        notifications.notify(5, new NotificationCompat.Builder(app, "1000").setSmallIcon(R.mipmap.not_icon).build());
        new NotificationUpdateActionReceiver().onReceive(app,
                new Intent(app, NotificationUpdateActionReceiver.class).putExtra("notificationId", 5).putExtra("action", "UPDATE"));

        Intent store = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        // The store page URI is built from the package name.
        assertEquals(Uri.parse("market://details?id=" + app.getPackageName()), store.getData());
        assertTrue(shadowOf(notifications).getAllNotifications().isEmpty());
    }

    // ---- helpers ----

    /** Enqueues the worker with the payload as its input and waits until WorkManager has run it. */
    private void run(Class<? extends ListenableWorker> worker, String json) throws Exception {
        // An empty builder is kept when json is null, so the worker receives input data with no
        // payload key.
        Data.Builder input = new Data.Builder();
        if (json != null) {
            input.putString("KEY_WORK_REQUEST_NOTIFICATION_DATA", json);
        }
        OneTimeWorkRequest request = new OneTimeWorkRequest.Builder(worker).setInputData(input.build()).build();
        workManager.enqueue(request);
        UUID id = request.getId();
        // At most 400 rounds of 25 ms, about 10 seconds, before the run counts as hung.
        for (int i = 0; i < 400; i++) {
            // The main looper is run on every round, so anything the worker or WorkManager posts
            // to it can go ahead.
            ShadowLooper.idleMainLooper();
            // getWorkInfoById returns a future, and get() blocks for it. info can be null until
            // WorkManager has stored the request.
            WorkInfo info = workManager.getWorkInfoById(id).get();
            if (info != null && info.getState().isFinished()) {
                // Failed or cancelled work fails here, instead of looping until the timeout.
                assertEquals(WorkInfo.State.SUCCEEDED, info.getState());
                // Runs the main looper once more, so main-thread posts made as the worker finished
                // are done before the caller asserts.
                ShadowLooper.idleMainLooper();
                return;
            }
            Thread.sleep(25);
        }
        throw new AssertionError(worker.getSimpleName() + " did not finish");
    }

    /** Waits until the DB thread has run what is queued, then runs the main looper. */
    private static void settle() throws InterruptedException {
        CountDownLatch done = new CountDownLatch(1);
        DbExecutor.runOnDbThread(done::countDown);
        // Fails if the DB thread has not reached the latch within 10 seconds.
        assertTrue(done.await(10, TimeUnit.SECONDS));
        ShadowLooper.idleMainLooper();
    }

    private static Intent tap(Notification notification) {
        // Reads the intent saved in the notification's content PendingIntent, which is what a tap
        // would deliver.
        return shadowOf(notification.contentIntent).getSavedIntent();
    }

    private static Notification find(List<Notification> posted, String title) {
        List<String> titles = new ArrayList<>();
        for (Notification notification : posted) {
            // String.valueOf turns a missing title into "null", so such a notification is listed
            // in the failure message instead of throwing.
            String shown = String.valueOf(notification.extras.getCharSequence(Notification.EXTRA_TITLE));
            if (title.equals(shown)) {
                return notification;
            }
            titles.add(shown);
        }
        throw new AssertionError("no notification " + title + " in " + titles);
    }
}
