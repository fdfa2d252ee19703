/*
 * Tests for push data messages. Each message is built from key/value pairs and handed to a newly
 * set-up MyFirebaseMessagingService, then the test checks the notifications posted (id 0 for app
 * messages, id 1 for videos), the values kept in PreferenceStore, and the quotes written to
 * LoveDatabase. Setup resets the PreferenceStore singleton and points the firebase.storage.dir
 * system property at a temporary folder, so thumbnails written by writePng are found under it.
 * tearDown puts the property back exactly as it was. Database work runs on the DbExecutor thread,
 * so tests call waitForDb before reading quotes.
 */
package com.galnonia.lovequotesmessages;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;

import androidx.preference.PreferenceManager;

import com.galnonia.lovequotesmessages.activities.MainActivity;
import com.galnonia.lovequotesmessages.database.DbExecutor;
import com.galnonia.lovequotesmessages.database.LoveDatabase;
import com.galnonia.lovequotesmessages.database.callback.MainThreadCallback;
import com.galnonia.lovequotesmessages.models.QuoteDetails;
import com.galnonia.lovequotesmessages.receiver.VideoDismissActionReceiver;
import com.galnonia.lovequotesmessages.scheduling.MyFirebaseMessagingService;
import com.galnonia.lovequotesmessages.util.PreferenceStore;
import com.google.firebase.messaging.RemoteMessage;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.zip.CRC32;
import java.util.zip.DeflaterOutputStream;

/**
 * Push data messages delivered to MyFirebaseMessagingService as the FCM stand-in delivers them,
 * one test per message type, then the rules they rest on.
 */
@RunWith(RobolectricTestRunner.class)
public class PushMessageTest {
    @Rule
    public TemporaryFolder storage = new TemporaryFolder();

    private Application app;
    private NotificationManager notifications;
    /**
     * The property's value before the test. Null means it was unset, so tearDown clears it rather
     * than setting it.
     */
    private String storageDir;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        resetPreferenceStore();
        storageDir = System.getProperty("firebase.storage.dir");
        System.setProperty("firebase.storage.dir", storage.getRoot().getPath());
    }

    @After
    public void tearDown() {
        if (storageDir == null) {
            System.clearProperty("firebase.storage.dir");
        } else {
            System.setProperty("firebase.storage.dir", storageDir);
        }
    }

    @Test
    public void appUpdateStoresTheVersionAndNotifiesWhenNewer() {
        // A newer appVersion is stored as NEW_VERSION_NAME. With silent "false", a notification
        // with id 0 is also posted.
        deliver("type", "APP_UPDATE", "appVersion", "1.5", "silent", "false", "not_title", "Update", "not_msg", "Version 1.5 is out");

        assertEquals("1.5", prefs().getString("NEW_VERSION_NAME", ""));
        assertEquals("Update", title(notification(0)));
    }

    @Test
    public void appNotifyPostsANotificationThatOpensMainActivity() {
        deliver("type", "APP_NOTIFY", "not_title", "Hello", "not_msg", "A new quote pack");

        Notification posted = notification(0);
        assertEquals("Hello", title(posted));
        // The PendingIntent's saved intent is what a tap would launch.
        Intent tap = shadowOf(posted.contentIntent).getSavedIntent();
        assertEquals(MainActivity.class.getName(), tap.getComponent().getClassName());
    }

    @Test
    public void appNotInsertWritesTheQuotesAndNotifiesASingleOne() throws Exception {
        // The notification value is a JSON array of quotes. With dbSave "true" each quote is
        // written to its category, and a single quote gets a notification that opens it by id and
        // text.
        deliver("type", "APP_NOT_INSERT", "dbSave", "true", "silent", "false",
                "notification", "[{\"id\":\"900001\",\"catId\":\"21\",\"title\":\"Fresh\",\"desc\":\"You are my sunshine\"}]");
        // The insert runs on the database thread, so it may not be finished when deliver returns.
        waitForDb();

        assertEquals("You are my sunshine", quote(900001, "21").source);
        // The notification id is not asserted here, so the first active notification is read.
        Notification posted = notifications.getActiveNotifications()[0].getNotification();
        assertEquals("Fresh", title(posted));
        Intent tap = shadowOf(posted.contentIntent).getSavedIntent();
        assertEquals("You are my sunshine", tap.getStringExtra("STORY_DESCRIPTION"));
        assertEquals("900001", tap.getStringExtra("STORY_ID"));
    }

    @Test
    public void appNotUpdateReplacesTheQuoteTextById() throws Exception {
        deliver("type", "APP_NOT_INSERT", "dbSave", "true", "silent", "true",
                "notification", "[{\"id\":\"900002\",\"catId\":\"21\",\"desc\":\"Old text\"}]");
        // The update carries no catId, yet the quote is still found in category 21. The update
        // matches on id alone and replaces only the text.
        deliver("type", "APP_NOT_UPDATE", "notification", "[{\"id\":\"900002\",\"desc\":\"New text\"}]");
        waitForDb();

        assertEquals("New text", quote(900002, "21").source);
    }

    @Test
    public void appNewStoresTheBannerAndNotifies() {
        deliver("type", "APP_NEW", "silent", "false", "notification", newAppJson("com.example.notinstalled"));

        // The app is stored as one string, with "@@" between title, message, package, banner path
        // and rating, in that order.
        assertEquals("Try it@@A new app@@com.example.notinstalled@@banners/b.png@@4.5", prefs().getString("NEW_APP", ""));
        assertEquals("Try it", title(notification(0)));
    }

    @Test
    public void newVideoShowsTheStorageThumbnailAndOpensTheVideo() throws Exception {
        // The thumbnail is written under the storage root at the same relative path the message
        // names, so the service can read it.
        writePng("videos/t1.png", 16, 9);
        deliver("type", "NEW_VIDEO", "silent", "false", "notification",
                videoJson("v1", "https://video.example.com/watch?v=1", "videos/t1.png"));

        Notification posted = notification(1);
        assertEquals("New video", title(posted));
        Bitmap picture = posted.extras.getParcelable(Notification.EXTRA_PICTURE);
        // A width of 16 shows the file was decoded into the notification's big picture.
        assertEquals(16, picture.getWidth());
        Intent tap = shadowOf(posted.contentIntent).getSavedIntent();
        assertEquals(Intent.ACTION_VIEW, tap.getAction());
        assertEquals("https://video.example.com/watch?v=1", tap.getDataString());
    }

    @Test
    public void newVideoWithoutThumbnailHasWatchAndDismissActions() throws Exception {
        // An empty thumbnailUrl gives a notification with a WATCH action and a dismiss action.
        deliver("type", "NEW_VIDEO", "silent", "false", "notification",
                videoJson("v2", "https://video.example.com/watch?v=2", ""));

        Notification posted = notification(1);
        assertEquals("WATCH", posted.actions[0].title.toString());
        assertEquals("https://video.example.com/watch?v=2", shadowOf(posted.actions[0].actionIntent).getSavedIntent().getDataString());
        PendingIntent dismiss = posted.actions[1].actionIntent;
        assertTrue(shadowOf(dismiss).isBroadcastIntent());
        Intent broadcast = shadowOf(dismiss).getSavedIntent();
        // The broadcast is not delivered by itself, so the receiver named in the intent is created
        // and its onReceive is called directly. It must cancel notification 1.
        BroadcastReceiver receiver = (BroadcastReceiver) Class.forName(broadcast.getComponent().getClassName()).newInstance();
        assertTrue(receiver instanceof VideoDismissActionReceiver);
        receiver.onReceive(app, broadcast);
        assertNull(shadowOf(notifications).getNotification(1));
    }

    @Test
    public void silentMessagesAreStoredWithoutNotification() throws Exception {
        // All four types are sent silent. Each still stores its data, but none may post a
        // notification.
        deliver("type", "APP_UPDATE", "appVersion", "1.7", "silent", "true", "not_title", "Update", "not_msg", "Out");
        deliver("type", "APP_NEW", "silent", "true", "notification", newAppJson("com.example.notinstalled"));
        deliver("type", "APP_NOT_INSERT", "dbSave", "true", "silent", "true",
                "notification", "[{\"id\":\"900003\",\"catId\":\"21\",\"title\":\"Quiet\",\"desc\":\"Quiet quote\"}]");
        deliver("type", "NEW_VIDEO", "silent", "true", "notification", videoJson("v3", "https://video.example.com/watch?v=3", ""));
        waitForDb();

        assertEquals("1.7", prefs().getString("NEW_VERSION_NAME", ""));
        assertTrue(prefs().getString("NEW_APP", "").startsWith("Try it@@"));
        assertEquals("Quiet quote", quote(900003, "21").source);
        assertEquals(0, notifications.getActiveNotifications().length);
    }

    @Test
    public void settingsSwitchesOffSilenceNotificationsAndVideos() {
        // commit writes synchronously, so the switches are already off when the messages arrive.
        PreferenceManager.getDefaultSharedPreferences(app).edit()
                .putBoolean(app.getString(R.string.key_notification_enable), false)
                .putBoolean(app.getString(R.string.key_video_notification_enable), false).commit();

        deliver("type", "APP_NOTIFY", "not_title", "Hello", "not_msg", "Quote pack");
        deliver("type", "APP_NEW", "silent", "false", "notification", newAppJson("com.example.notinstalled"));
        deliver("type", "NEW_VIDEO", "silent", "false", "notification", videoJson("v4", "https://video.example.com/watch?v=4", ""));

        assertEquals(0, notifications.getActiveNotifications().length);
        // With video notifications off, the topic is not recorded either, so the same video could
        // still be announced later.
        assertEquals("", prefs().getString("VIDEO_RECEIVED_TOPICS", ""));
    }

    @Test
    public void aVideoTopicIsNotifiedOnlyOnce() {
        String video = videoJson("v5", "https://video.example.com/watch?v=5", "");
        deliver("type", "NEW_VIDEO", "silent", "false", "notification", video);
        // Cleared so that any notification shown by the second delivery would be counted.
        notifications.cancelAll();
        deliver("type", "NEW_VIDEO", "silent", "false", "notification", video);

        assertEquals(0, notifications.getActiveNotifications().length);
        // The topic is stored only once, after the first delivery.
        assertEquals("v5", prefs().getString("VIDEO_RECEIVED_TOPICS", ""));
    }

    @Test
    public void anInstalledAppIsNotAnnounced() {
        PackageInfo installed = new PackageInfo();
        installed.packageName = "com.example.installed";
        // Registers the package with the shadow PackageManager, so the app counts as installed.
        shadowOf(app.getPackageManager()).installPackage(installed);

        deliver("type", "APP_NEW", "silent", "false", "notification", newAppJson("com.example.installed"));

        assertEquals("", prefs().getString("NEW_APP", ""));
        assertEquals(0, notifications.getActiveNotifications().length);
    }

    @Test
    public void aMissingThumbnailStillPostsTheVideoNotification() {
        // The named thumbnail does not exist. The notification is still posted without a picture,
        // and the topic is still recorded.
        deliver("type", "NEW_VIDEO", "silent", "false", "notification",
                videoJson("v6", "https://video.example.com/watch?v=6", "videos/missing.png"));

        Notification posted = notification(1);
        assertEquals("New video", title(posted));
        assertFalse(posted.extras.containsKey(Notification.EXTRA_PICTURE));
        assertEquals("v6", prefs().getString("VIDEO_RECEIVED_TOPICS", ""));
    }

    // --- helpers ---

    static void deliver(String... pairs) {
        Map<String, String> data = new HashMap<>();
        // Arguments alternate key then value. An odd count throws at pairs[i + 1], and a repeated
        // key keeps its last value.
        for (int i = 0; i < pairs.length; i += 2) {
            data.put(pairs[i], pairs[i + 1]);
        }
        // A new service for each message, so no state carries over inside the service object
        // between deliveries.
        MyFirebaseMessagingService service = Robolectric.setupService(MyFirebaseMessagingService.class);
        service.onMessageReceived(new RemoteMessage.Builder("sender@fcm.googleapis.com").setData(data).build());
        // Runs work the service posted to the main looper before the test checks the results.
        ShadowLooper.idleMainLooper();
    }

    private static String newAppJson(String packageName) {
        // Values are joined in unescaped, so callers pass only text without quotes or backslashes.
        return "{\"package\":\"" + packageName + "\",\"not_title\":\"Try it\",\"not_msg\":\"A new app\","
                + "\"bannerUrl\":\"banners/b.png\",\"rating\":\"4.5\"}";
    }

    private static String videoJson(String topic, String url, String thumbnail) {
        return "{\"not_title\":\"New video\",\"not_msg\":\"Watch it\",\"videoUrl\":\"" + url
                + "\",\"thumbnailUrl\":\"" + thumbnail + "\",\"not_name\":\"" + topic + "\"}";
    }

    private Notification notification(int id) {
        Notification posted = shadowOf(notifications).getNotification(id);
        assertNotNull("notification " + id, posted);
        return posted;
    }

    private static String title(Notification notification) {
        // String.valueOf turns a missing title into "null" rather than throwing.
        return String.valueOf(notification.extras.getCharSequence(Notification.EXTRA_TITLE));
    }

    private PreferenceStore prefs() {
        return PreferenceStore.getInstance(app);
    }

    private void writePng(String path, int width, int height) throws Exception {
        writePng(storage.getRoot(), path, width, height);
    }

    /** Writes a real PNG of one colour (Robolectric's legacy Bitmap.compress writes no image). */
    static void writePng(File root, String path, int width, int height) throws Exception {
        // Raw PNG scanlines: each row starts with filter byte 0 and then three RGB bytes per
        // pixel. For example, 16x9 gives 9 rows of 1 + 48 bytes, 441 bytes in all.
        ByteArrayOutputStream rows = new ByteArrayOutputStream();
        for (int y = 0; y < height; y++) {
            rows.write(0);
            for (int x = 0; x < width; x++) {
                rows.write(new byte[]{(byte) 200, 40, 80});
            }
        }
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        png.write(new byte[]{(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1a, '\n'});
        // The IHDR data is 13 bytes: width, height, bit depth 8, colour type 2 (RGB), then zero
        // for compression, filter and interlace.
        pngChunk(png, "IHDR", ByteBuffer.allocate(13).putInt(width).putInt(height).put(new byte[]{8, 2, 0, 0, 0}).array());
        ByteArrayOutputStream compressed = new ByteArrayOutputStream();
        // IDAT takes a zlib stream, which DeflaterOutputStream writes. The stream has to be closed
        // so it is complete before compressed is read.
        try (DeflaterOutputStream deflater = new DeflaterOutputStream(compressed)) {
            deflater.write(rows.toByteArray());
        }
        pngChunk(png, "IDAT", compressed.toByteArray());
        pngChunk(png, "IEND", new byte[0]);
        File file = new File(root, path);
        // Creates subfolders such as videos/ under the root.
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(png.toByteArray());
        }
    }

    private static void pngChunk(ByteArrayOutputStream png, String type, byte[] data) throws Exception {
        // The chunk CRC covers the type and the data but not the length.
        CRC32 crc = new CRC32();
        crc.update(type.getBytes(StandardCharsets.US_ASCII));
        crc.update(data);
        // ByteBuffer writes big-endian, which is the byte order PNG uses for lengths and CRCs.
        png.write(ByteBuffer.allocate(4).putInt(data.length).array());
        png.write(type.getBytes(StandardCharsets.US_ASCII));
        png.write(data);
        // The int cast keeps the low 32 bits, which are the whole CRC value.
        png.write(ByteBuffer.allocate(4).putInt((int) crc.getValue()).array());
    }

    private QuoteDetails quote(int id, String categoryId) throws Exception {
        final List<QuoteDetails> found = new ArrayList<>();
        // The callback runs on the main thread, so found is only filled after waitForDb has run
        // the queued query and idled the looper.
        new LoveDatabase(app).getAllCategoryQuotesByType(categoryId, new MainThreadCallback<ArrayList<QuoteDetails>>() {
            @Override
            protected void onResult(ArrayList<QuoteDetails> quotes) {
                found.addAll(quotes);
            }
        });
        waitForDb();
        for (QuoteDetails quote : found) {
            // A quote's index holds the id sent in the message.
            if (quote.index == id) {
                return quote;
            }
        }
        throw new AssertionError("quote " + id + " not in category " + categoryId);
    }

    /** Waits until the database thread has run what is queued, then runs the posted results. */
    static void waitForDb() throws Exception {
        CountDownLatch done = new CountDownLatch(1);
        // The latch counts down only when the database thread reaches this task, after the work
        // queued before it. Twenty seconds is the limit before the test fails.
        DbExecutor.runOnDbThread(done::countDown);
        assertTrue(done.await(20, TimeUnit.SECONDS));
        // Database results are posted back to the main looper, so idling it delivers them before
        // the caller reads anything.
        ShadowLooper.idleMainLooper();
    }

    /** PreferenceStore keeps the first test's preferences file: start each test on its own. */
    static void resetPreferenceStore() throws Exception {
        // Clearing the static instance makes the next getInstance open the preferences again for
        // this test.
        Field instance = PreferenceStore.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
    }
}
