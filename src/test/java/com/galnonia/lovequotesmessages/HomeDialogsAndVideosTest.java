/*
 * Tests the home screen's startup and exit dialogs, the effect of Remote Config values, the videos
 * badge and the videos list, with Storage and Remote Config content staged as files. setUp points
 * the system properties firebase.storage.dir and firebase.remoteconfig.file at a temporary folder
 * and tearDown puts their earlier values back, so each test writes banners, video lists or config
 * JSON there before launching. launchMain goes through the splash screen, starts the home screen
 * from the intent it emitted and advances the looper past the one-second delay of the startup
 * dialogs. Pushes are delivered with PushMessageTest.deliver before launch, and dialogs are found
 * among Robolectric's shown dialogs by a view they contain.
 */
package com.galnonia.lovequotesmessages;

import static com.galnonia.lovequotesmessages.PushMessageTest.deliver;
import static com.galnonia.lovequotesmessages.PushMessageTest.writePng;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.PopupMenu;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.galnonia.lovequotesmessages.activities.MainActivity;
import com.galnonia.lovequotesmessages.activities.SplashScreenActivity;
import com.galnonia.lovequotesmessages.activities.VideoListActivity;
import com.galnonia.lovequotesmessages.util.AdManager;
import com.google.android.material.navigation.NavigationView;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowPopupMenu;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.TimeUnit;
import java.util.ArrayList;
import java.util.List;

/**
 * The home screen's dialogs (update, new app, rate, exit, trending apps), Remote Config's values
 * and the videos badge, and the videos list with its Storage thumbnails loaded by Glide.
 */
@RunWith(RobolectricTestRunner.class)
public class HomeDialogsAndVideosTest {
    /**
     * JUnit creates and deletes this folder around each test, so staged files never reach the next
     * one.
     */
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private Application app;
    private File storage;
    private File remoteConfig;
    private String storageDir;
    private String remoteConfigFile;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        // Resets the preference singleton so stored pushes and counts from an earlier test do not
        // carry over.
        PushMessageTest.resetPreferenceStore();
        storage = folder.newFolder("storage");
        remoteConfig = new File(folder.getRoot(), "remote_config.json");
        // The earlier property values are kept so tearDown can restore them, or clear them when
        // they were unset.
        storageDir = System.getProperty("firebase.storage.dir");
        remoteConfigFile = System.getProperty("firebase.remoteconfig.file");
        System.setProperty("firebase.storage.dir", storage.getPath());
        System.setProperty("firebase.remoteconfig.file", remoteConfig.getPath());
        // AdManager's exit banner and interstitial fields are static, so they are reset here
        // rather than left from the previous test.
        AdManager.exitBannerInfo = "";
        AdManager.exitBannerLoaded = false;
        AdManager.exitBannerAd = null;
        AdManager.showExitBanner = false;
        AdManager.interstitialEnabled = false;
        AdManager.clickThreshold = 0;
        // Cleared so no trending list from an earlier test is reused.
        MainActivity.trendingApps = null;
    }

    @After
    public void tearDown() {
        restore("firebase.storage.dir", storageDir);
        restore("firebase.remoteconfig.file", remoteConfigFile);
        // Glide keeps a process-wide instance; tearing it down stops its threads and lets the next
        // test build one against the new Storage folder.
        Glide.tearDown();
    }

    // --- home screen dialogs ---

    @Test
    public void updateDialogFollowsAnAppUpdatePush() {
        // The push is silent, so its effect shows up as the dialog at the next home launch rather
        // than as a notification.
        deliver("type", "APP_UPDATE", "appVersion", "2.0", "silent", "true");
        launchMain();

        Dialog dialog = shownDialogWith(R.id.dialog_newapp_havealook);
        assertEquals(app.getString(R.string.new_update_heading), text(dialog, R.id.dialog_newapp_title));
        dialog.findViewById(R.id.dialog_newapp_havealook).performClick();
        // The have-a-look button opens the store page of this app's own package.
        assertEquals("market://details?id=" + app.getPackageName(), nextStartedActivity().getDataString());
    }

    @Test
    public void anUpdateNotNewerThanTheInstalledVersionIsNotOffered() {
        // Marks the installed version as 2.5 so the pushed 2.0 is older; neither a dialog nor, for
        // the non-silent push below, a notification may follow.
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).versionName = "2.5";
        deliver("type", "APP_UPDATE", "appVersion", "2.0", "silent", "true");
        launchMain();
        assertNull(shownDialog(R.id.dialog_newapp_havealook, null));

        deliver("type", "APP_UPDATE", "appVersion", "2.0", "silent", "false", "not_title", "Update", "not_msg", "Out");
        NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        assertEquals(0, notifications.getActiveNotifications().length);
    }

    @Test
    public void newAppDialogFollowsAnAppNewPushWithItsStorageBanner() throws Exception {
        // A 10 by 30 pixel PNG, whose height of 30 tells it apart from the built-in banner.
        writePng(storage, "banners/new.png", 10, 30);
        deliver("type", "APP_NEW", "silent", "true", "notification", "{\"package\":\"com.example.newapp\","
                + "\"not_title\":\"New App\",\"not_msg\":\"Try it\",\"bannerUrl\":\"banners/new.png\",\"rating\":\"4.8\"}");
        launchMain();

        Dialog dialog = shownDialogWith(R.id.dialog_newapp_havealook);
        assertEquals("New App", text(dialog, R.id.dialog_newapp_title));
        assertEquals("4.8", text(dialog, R.id.newapp_rating));
        Drawable banner = ((ImageView) dialog.findViewById(R.id.newapp_banner)).getDrawable();
        // A height of 30 shows the banner came from the Storage file named in the push.
        assertEquals(30, ((BitmapDrawable) banner).getBitmap().getHeight());
        dialog.findViewById(R.id.dialog_newapp_havealook).performClick();
        assertEquals("market://details?id=com.example.newapp", nextStartedActivity().getDataString());
    }

    @Test
    public void aMissingNewAppBannerFallsBackToTheBuiltInOne() {
        // The banner path has no file in Storage and the rating is empty.
        deliver("type", "APP_NEW", "silent", "true", "notification", "{\"package\":\"com.example.newapp\","
                + "\"not_title\":\"New App\",\"not_msg\":\"Try it\",\"bannerUrl\":\"banners/missing.png\",\"rating\":\"\"}");
        launchMain();

        Drawable banner = ((ImageView) shownDialogWith(R.id.newapp_banner).findViewById(R.id.newapp_banner)).getDrawable();
        // getCreatedFromResId shows the drawable came from the built-in new_app_banner resource.
        assertEquals(R.drawable.new_app_banner, shadowOf(banner).getCreatedFromResId());
    }

    @Test
    public void rateDialogComesOnBackAtTheFourthLaunch() {
        String rateText = app.getString(R.string.rate_heading_text);
        // Launches one to three: back shows no rate dialog, and each earlier home screen is
        // destroyed before the next launch.
        for (int launch = 1; launch <= 3; launch++) {
            ActivityController<MainActivity> earlier = launchMain();
            pressBack(earlier.get());
            assertNull(shownDialog(android.R.id.message, rateText));
            earlier.pause().stop().destroy();
        }
        MainActivity main = launchMain().get();
        pressBack(main);

        // At the fourth launch, back shows the rate dialog, found by its message text.
        AlertDialog rate = (AlertDialog) shownDialog(android.R.id.message, rateText);
        assertNotNull(rate);
        rate.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Runs what the button's click posted before the started intent is read.
        ShadowLooper.idleMainLooper();
        assertEquals("market://details?id=" + app.getPackageName(), nextStartedActivity().getDataString());
        // Once rated, back does not offer the rate dialog again.
        pressBack(main);
        assertNull(shownDialog(android.R.id.message, rateText));
    }

    @Test
    public void exitDialogShowsTheRemoteConfigBannerFromStorage() throws Exception {
        writePng(storage, "banners/exit.png", 10, 30);
        // EXIT_BANNER_INFO is itself a JSON string inside the config JSON, so its inner quotes are
        // escaped twice: once for the inner JSON and once for the Java literal.
        writeRemoteConfig("{\"EXIT_BANNER_INFO\": \"{\\\"package\\\":\\\"com.example.exitapp\\\",\\\"bannerUrl\\\":\\\"banners/exit.png\\\"}\"}");
        MainActivity main = launchMain().get();
        pressBack(main);

        Dialog dialog = shownDialogWith(R.id.exit_dialog_ImageView);
        ImageView banner = dialog.findViewById(R.id.exit_dialog_ImageView);
        assertEquals(View.VISIBLE, banner.getVisibility());
        BitmapDrawable loaded = awaitBitmap(banner);
        // The bitmap can be resized to fit the view, so the 30:10 height-to-width ratio is checked
        // within 0.2 rather than exact pixel sizes.
        assertEquals(3.0, (double) loaded.getBitmap().getHeight() / loaded.getBitmap().getWidth(), 0.2);
        banner.performClick();
        assertEquals("market://details?id=com.example.exitapp", nextStartedActivity().getDataString());
    }

    @Test
    public void trendingAppsLeaveOutInstalledOnesWhenNoExitBanner() {
        PackageInfo installed = new PackageInfo();
        installed.packageName = "com.example.sampleapp2";
        // Installing sampleapp2 makes it one of the installed apps the trending list must leave
        // out.
        shadowOf(app.getPackageManager()).installPackage(installed);
        // Runs AsyncTask work inline on the calling thread, so the trending list loads without a
        // background executor.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        MainActivity main = launchMain().get();
        // Advances the main looper by up to ten seconds of scheduled time so delayed startup work
        // has run before back.
        ShadowLooper.idleMainLooper(10, TimeUnit.SECONDS);
        pressBack(main);

        Dialog dialog = shownDialogWith(R.id.trending_recycler_view);
        RecyclerView list = dialog.findViewById(R.id.trending_recycler_view);
        List<String> names = new ArrayList<>();
        // Only rows the dialog's list has laid out are read; names are sorted because display
        // order is not checked.
        for (int i = 0; i < list.getChildCount(); i++) {
            names.add(((TextView) list.getChildAt(i).findViewById(R.id.name)).getText().toString());
        }
        names.sort(null);
        // Two names remain, with the installed package's entry absent.
        assertEquals(List.of("Sample Diary", "Sample Wishes"), names);
    }

    // --- Remote Config and the videos badge ---

    @Test
    public void remoteConfigReachesAdManagerAndTheVideosBadge() throws Exception {
        // The video list is staged so the badge has videos to announce.
        writeVideoList();
        writeRemoteConfig("{\"VIDEO_COUNT\": 3, \"INTERSTITIAL_ADS_COUNT\": 7}");
        MainActivity main = launchMain().get();

        // INTERSTITIAL_ADS_COUNT 7 becomes the click threshold and turns interstitials on.
        assertEquals(7, AdManager.clickThreshold);
        assertTrue(AdManager.interstitialEnabled);
        assertEquals("New", videosBadge(main));
        openVideos(main);
        // Opening the videos clears the badge, and it stays empty on a fresh launch after that.
        assertEquals("", videosBadge(main));
        assertEquals("", videosBadge(launchMain().get()));
    }

    // --- videos list ---

    @Test
    public void videosListShowsTheStorageListWithThumbnails() throws Exception {
        writeVideoList();
        writePng(storage, "videos/t1.png", 10, 30);
        VideoListActivity videos = openVideos(launchMain().get());

        RecyclerView list = videos.findViewById(R.id.video_list_recycler_view);
        // Both entries of the staged list are laid out as rows.
        assertEquals(2, list.getChildCount());
        View first = list.getChildAt(0);
        assertEquals("First headline", text(first, R.id.video_item_title));
        assertEquals("2:35", text(first, R.id.video_item_time));
        // The upload time is relative to the current day, so only its suffix is checked.
        assertTrue(text(first, R.id.video_item_uploadtime).endsWith("days ago"));
        assertNotNull(awaitBitmap(first.findViewById(R.id.video_item_thumbnail)).getBitmap());
        // The second video's thumbnail is missing from Storage: its row still shows its texts.
        assertEquals("Second headline", text(list.getChildAt(1), R.id.video_item_title));

        first.findViewById(R.id.video_item_title_layout).performClick();
        // In this data the author field carries the watch URL and link the channel URL, which is
        // what the title tap, share and subscribe checks expect.
        assertEquals("https://video.example.com/watch?v=1", nextStartedActivity().getDataString());
    }

    @Test
    public void aVideoRowMenuSharesSubscribesAndWatches() throws Exception {
        writeVideoList();
        VideoListActivity videos = openVideos(launchMain().get());
        RecyclerView list = videos.findViewById(R.id.video_list_recycler_view);

        // Share opens a chooser around an ACTION_SEND intent carrying the watch link.
        Intent share = chooseFromRowMenu(list, R.id.ytube_option_share);
        Intent shared = share.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, shared.getAction());
        assertEquals("https://video.example.com/watch?v=1", shared.getStringExtra(Intent.EXTRA_TEXT));
        assertEquals("https://video.example.com/channel/sample",
                chooseFromRowMenu(list, R.id.ytube_option_subscribe).getDataString());
        Intent watch = chooseFromRowMenu(list, R.id.ytube_option_watch);
        assertEquals("https://video.example.com/watch?v=1",
                ((Intent) watch.getParcelableExtra(Intent.EXTRA_INTENT)).getDataString());
        // The first watch shows a toast; after reset, a second watch must show none.
        assertEquals(app.getString(R.string.video_watch_user_toast_msg), ShadowToast.getTextOfLatestToast());
        ShadowToast.reset();
        chooseFromRowMenu(list, R.id.ytube_option_watch);
        assertEquals(0, ShadowToast.shownToastCount());
    }

    @Test
    public void aMissingVideoListShowsTheErrorMessage() {
        // No videos.json is written, so the list fails to load and the error message replaces the
        // list.
        VideoListActivity videos = openVideos(launchMain().get());

        TextView message = videos.findViewById(R.id.video_list_message);
        assertEquals(View.VISIBLE, message.getVisibility());
        assertEquals(app.getString(R.string.error_msg), message.getText().toString());
        assertEquals(View.GONE, videos.findViewById(R.id.video_list_recycler_view).getVisibility());
    }

    // --- helpers ---

    /** Starts the app's step before the home screen, which counts the launch, then what it opens. */
    private ActivityController<MainActivity> launchMain() {
        Robolectric.buildActivity(SplashScreenActivity.class, new Intent(app, SplashScreenActivity.class)).setup();
        // The splash must hand over to MainActivity, and its intent is reused so any extras it
        // sets reach the home screen.
        Intent intent = nextStartedActivity();
        assertEquals(MainActivity.class.getName(), intent.getComponent().getClassName());
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class, intent).setup();
        // The update and new-app dialogs come one second after start.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        // A second idle runs anything the one-second tasks posted, such as showing the dialog.
        ShadowLooper.idleMainLooper();
        return controller;
    }

    /** Taps the drawer's Videos item and starts the activity it asks for. */
    private VideoListActivity openVideos(MainActivity main) {
        NavigationView drawer = main.findViewById(R.id.nav_view);
        drawer.getMenu().performIdentifierAction(R.id.nav_videos, 0);
        // Read from the activity's shadow, since the drawer item is expected to start the videos
        // screen from the home activity.
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(VideoListActivity.class.getName(), intent.getComponent().getClassName());
        VideoListActivity videos = Robolectric.buildActivity(VideoListActivity.class, intent).setup().get();
        ShadowLooper.idleMainLooper();
        return videos;
    }

    private static String videosBadge(MainActivity main) {
        NavigationView drawer = main.findViewById(R.id.nav_view);
        // The badge is the TextView set as the Videos menu item's action view.
        return ((TextView) drawer.getMenu().findItem(R.id.nav_videos).getActionView()).getText().toString();
    }

    private Intent chooseFromRowMenu(RecyclerView list, int itemId) {
        // Always acts on the first row's options button.
        list.getChildAt(0).findViewById(R.id.video_item_Options).performClick();
        PopupMenu menu = ShadowPopupMenu.getLatestPopupMenu();
        // Calls the popup's click listener directly, so the menu item's action runs without the
        // popup being shown.
        shadowOf(menu).getOnMenuItemClickListener().onMenuItemClick(menu.getMenu().findItem(itemId));
        return nextStartedActivity();
    }

    private Intent nextStartedActivity() {
        // Read from the application's shadow, so starts from dialogs and the videos screen are
        // caught as well as from the home activity.
        Intent intent = shadowOf(app).getNextStartedActivity();
        assertNotNull("an activity was started", intent);
        return intent;
    }

    private void writeVideoList() throws Exception {
        // The second entry points at a thumbnail that is never written, so its row must render
        // without one.
        String json = "[{\"title\":\"First\",\"headline\":\"First headline\",\"publishedAt\":\"14-02-2021 09:00:00\","
                + "\"duration\":\"2:35\",\"thumbnailPath\":\"videos/t1.png\",\"author\":\"https://video.example.com/watch?v=1\","
                + "\"link\":\"https://video.example.com/channel/sample\"},"
                + "{\"title\":\"Second\",\"headline\":\"Second headline\",\"publishedAt\":\"01-03-2021 18:30:00\","
                + "\"duration\":\"4:10\",\"thumbnailPath\":\"videos/missing.png\",\"author\":\"https://video.example.com/watch?v=2\","
                + "\"link\":\"https://video.example.com/channel/sample\"}]";
        write(new File(storage, "videos/videos.json"), json);
    }

    private void writeRemoteConfig(String json) throws Exception {
        write(remoteConfig, json);
    }

    private static void write(File file, String text) throws Exception {
        // Creates nested folders such as videos/ or banners/ before the file is opened.
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(text.getBytes(StandardCharsets.UTF_8));
        }
    }

    private static Dialog shownDialogWith(int viewId) {
        Dialog dialog = shownDialog(viewId, null);
        assertNotNull("a dialog showing view " + viewId, dialog);
        return dialog;
    }

    /** The showing dialog that has the view, holding the text when one is given, else null. */
    private static Dialog shownDialog(int viewId, String text) {
        // getShownDialogs also holds dialogs dismissed since, so isShowing is checked too.
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            View view = dialog.findViewById(viewId);
            if (dialog.isShowing() && view != null
                    && (text == null || text.equals(((TextView) view).getText().toString()))) {
                return dialog;
            }
        }
        return null;
    }

    private static void pressBack(MainActivity main) {
        main.onBackPressed();
        ShadowLooper.idleMainLooper();
    }

    private static String text(Dialog dialog, int id) {
        return ((TextView) dialog.findViewById(id)).getText().toString();
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    /** Glide decodes on its own threads and delivers on the main looper: wait for the bitmap. */
    private static BitmapDrawable awaitBitmap(ImageView view) throws Exception {
        // Polls up to 500 times at 10 ms, about five seconds, before failing with whatever
        // drawable the view holds.
        for (int i = 0; i < 500; i++) {
            ShadowLooper.idleMainLooper();
            if (view.getDrawable() instanceof BitmapDrawable) {
                return (BitmapDrawable) view.getDrawable();
            }
            Thread.sleep(10);
        }
        throw new AssertionError("no bitmap loaded into the view, drawable " + view.getDrawable());
    }

    private static void restore(String property, String value) {
        // A null value means the property was unset before the test, so it is cleared rather than
        // set.
        if (value == null) {
            System.clearProperty(property);
        } else {
            System.setProperty(property, value);
        }
    }
}
