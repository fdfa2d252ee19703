/*
 * Robolectric tests with native graphics that drive PictureQuotesListActivity and the
 * QuotePreviewActivity it opens. reset() clears static state that outlives a test, then points the
 * firebase.firestore.dir property at a temporary folder holding one JSON file per set. It also
 * sets FirestoreConstants.imageBaseUrl to a file URI over a folder of generated PNGs. Activities
 * are launched by start(); await() and awaitRows() then sleep and run the main looper until
 * background loading has filled the list. row() lays out the RecyclerView, so row views exist to
 * be clicked. Preview tests place a 12x20 bitmap in MainActivity.previewBitmap before the preview
 * starts.
 */
package com.galnonia.lovequotesmessages;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.WallpaperManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.galnonia.lovequotesmessages.activities.MainActivity;
import com.galnonia.lovequotesmessages.activities.PictureQuotesListActivity;
import com.galnonia.lovequotesmessages.activities.QuotePreviewActivity;
import com.galnonia.lovequotesmessages.models.QuoteImage;
import com.galnonia.lovequotesmessages.util.AdManager;
import com.galnonia.lovequotesmessages.util.AppUtils;
import com.galnonia.lovequotesmessages.util.PreferenceStore;
import com.google.android.material.chip.Chip;
import com.google.android.material.chip.ChipGroup;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaScannerConnection;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import utils.FirestoreConstants;

/**
 * The picture quotes list (Firestore stand-in sets in a temporary folder, pictures served from
 * files through FirestoreConstants.imageBaseUrl) and the preview it opens.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PictureQuotesTest {

    /**
     * JUnit creates the temporary folder for each test and deletes it afterwards, so the sets and
     * pictures written in reset() never carry over between tests.
     */
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Kept so a test can overwrite a set file after reset() has written it.
     */
    private File sets;

    @Before
    public void reset() throws Exception {
        // Clears the PreferenceStore singleton, so favourites and rating flags from an earlier
        // test are not reused.
        Field instance = PreferenceStore.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
        // Glide.tearDown drops Glide's singleton, so each test builds a new one for its own
        // application.
        Glide.tearDown();
        // Both ad flags are static, so they are switched off before any activity is started.
        AdManager.bannerAdsEnabled = false;
        AdManager.interstitialEnabled = false;
        // Nulled so theReviewIsAskedForOnlyBeforeTheAppWasRated can tell whether the preview
        // created a review manager.
        AppUtils.reviewManager = null;
        // These MainActivity fields are static, so they are cleared to keep one test's pictures
        // from showing up in the next.
        MainActivity.cachedQuoteImagesJson = null;
        MainActivity.quoteImageList = null;
        MainActivity.previewBitmap = null;
        sets = folder.newFolder("firestore");
        // Set before any activity starts, so the set lookups read the JSON files in this folder.
        System.setProperty("firebase.firestore.dir", sets.getAbsolutePath());
        File pictures = folder.newFolder("pictures");
        // The sets store only file names under p, and the pictures are served from this folder
        // through imageBaseUrl.
        FirestoreConstants.imageBaseUrl = Uri.fromFile(pictures).toString();
        // The default set "quotes" has three pictures and "romantic_quotes" has two; the tests
        // expect these counts.
        writeSet("quotes", pictures, "q1.png", "q2.png", "q3.png");
        writeSet("romantic_quotes", pictures, "r1.png", "r2.png");
    }

    @Test
    public void listsTheDefaultSetAndATapOpensThatPictureInThePreview() throws Exception {
        PictureQuotesListActivity list = start(listIntent("Latest Quotes"));
        RecyclerView rows = list.findViewById(R.id.quotesRecyclerView);
        awaitRows(rows, 3);
        assertEquals("Latest Quotes", list.getSupportActionBar().getTitle().toString());
        // The loaded paths are sorted, so the order in which pictures come back does not matter.
        assertEquals(paths("q1.png", "q2.png", "q3.png"), sorted(MainActivity.quoteImageList));

        // row() lays out the list first; without layout there is no view holder to click.
        row(rows, 0).findViewById(R.id.pictureQuoteImage).performClick();
        // Opening the preview waits on the picture load, so the test polls until an activity has
        // been started.
        await(() -> shadowOf(list).peekNextStartedActivity() != null);
        Intent preview = shadowOf(list).getNextStartedActivity();
        assertEquals(QuotePreviewActivity.class.getName(), preview.getComponent().getClassName());
        // The generated files are 12 pixels wide, so this width shows the preview bitmap came from
        // the tapped picture file.
        assertEquals(12, MainActivity.previewBitmap.getWidth());
    }

    @Test
    public void aTagChipListsItsOwnSetAndTheDefaultChipTheDefaultSetAgain() throws Exception {
        // Unlike "Latest Quotes", this category shows the tag chips, as the visibility check
        // confirms.
        PictureQuotesListActivity list = start(listIntent("Quote Wallpapers"));
        RecyclerView rows = list.findViewById(R.id.quotesRecyclerView);
        ChipGroup chips = list.findViewById(R.id.chipGroup);
        awaitRows(rows, 3);
        assertEquals(View.VISIBLE, chips.getVisibility());

        // The "Romantic" chip switches to the two-picture romantic_quotes set.
        chip(chips, "Romantic").performClick();
        awaitRows(rows, 2);
        assertEquals(paths("r1.png", "r2.png"), sorted(MainActivity.quoteImageList));

        // "All" brings back the three-picture default set.
        chip(chips, "All").performClick();
        awaitRows(rows, 3);
        assertEquals(paths("q1.png", "q2.png", "q3.png"), sorted(MainActivity.quoteImageList));
    }

    @Test
    public void anEmptySetSaysTheDataCouldNotBeLoaded() throws Exception {
        // Replaces the quotes.json written in reset() with an empty array.
        Files.write(new File(sets, "quotes.json").toPath(), "[]".getBytes(StandardCharsets.UTF_8));
        PictureQuotesListActivity list = start(listIntent("Latest Quotes"));
        await(() -> screenTexts(list).contains(list.getString(R.string.msg_data_err)));
        // No adapter is set when the set is empty.
        assertNull(((RecyclerView) list.findViewById(R.id.quotesRecyclerView)).getAdapter());
    }

    @Test
    public void offlineShowsNoInternetAndRetryLoadsOnceOnline() throws Exception {
        ConnectivityManager connectivity = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Saved before going offline, so the same network can be restored for the retry.
        android.net.NetworkInfo network = connectivity.getActiveNetworkInfo();
        // A null active network makes the device look offline.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        PictureQuotesListActivity list = start(listIntent("Latest Quotes"));
        // Checked right after start, with no waiting, so the offline shade is already up at that
        // point.
        assertEquals(View.VISIBLE, list.findViewById(R.id.shade_container).getVisibility());

        shadowOf(connectivity).setActiveNetworkInfo(network);
        // The network is restored before the click, so the retry can load.
        list.findViewById(R.id.retryButton).performClick();
        awaitRows(list.findViewById(R.id.quotesRecyclerView), 3);
        assertEquals(View.GONE, list.findViewById(R.id.shade_container).getVisibility());
    }

    @Test
    public void theHeartAddsAPictureToTheFavouritesListAndRemovesIt() throws Exception {
        PictureQuotesListActivity list = start(listIntent("Latest Quotes"));
        RecyclerView rows = list.findViewById(R.id.quotesRecyclerView);
        awaitRows(rows, 3);
        // The item is taken before its heart is tapped, so the favourites list can be compared
        // against it.
        QuoteImage picked = MainActivity.quoteImageList.get(0);
        row(rows, 0).findViewById(R.id.pictureQuoteFavourite).performClick();

        // The favourites list is asserted right after start, without awaiting rows.
        PictureQuotesListActivity favourites = start(listIntent("Favourites"));
        RecyclerView favouriteRows = favourites.findViewById(R.id.quotesRecyclerView);
        assertEquals(1, favouriteRows.getAdapter().getItemCount());
        assertEquals(picked.getImagePath(), MainActivity.quoteImageList.get(0).getImagePath());
        // Tapping the heart in the favourites list removes the picture from the stored favourites.
        row(favouriteRows, 0).findViewById(R.id.pictureQuoteFavourite).performClick();
        assertTrue(PreferenceStore.getInstance(app).getFavouriteQuotes().isEmpty());

        // A new activity opened after the removal shows the empty layout.
        PictureQuotesListActivity none = start(listIntent("Favourites"));
        assertEquals(View.VISIBLE, none.findViewById(R.id.emptyLayout).getVisibility());
    }

    @Test
    public void previewSavesThePictureToTheAlbumAndOpensTheSavedFile() throws Exception {
        // Storage permissions are granted before the click, so the save runs with them already
        // held.
        shadowOf(app).grantPermissions(AppUtils.getStoragePermissions());
        QuotePreviewActivity preview = startPreview();
        preview.findViewById(R.id.save_button).performClick();
        // savedImageFile is only set once saving has finished, so the test polls for it.
        await(() -> preview.savedImageFile != null);
        assertTrue(preview.savedImageFile.length() > 0);
        // The file lands in a folder named by the folder_name string resource.
        assertEquals(app.getString(R.string.folder_name), preview.savedImageFile.getParentFile().getName());
        // The shown message is msg_saved_to formatted with the saved file's absolute path.
        assertTrue(screenTexts(preview).contains(app.getString(R.string.msg_saved_to, preview.savedImageFile.getAbsolutePath())));

        preview.findViewById(R.id.preview_button).performClick();
        // The preview button hands the saved file's path to the media scanner.
        assertTrue(ShadowMediaScannerConnection.getSavedPaths().contains(preview.savedImageFile.getAbsolutePath()));
    }

    @Test
    public void previewSharesThePictureThroughTheFileProvider() throws Exception {
        QuotePreviewActivity preview = startPreview();
        preview.findViewById(R.id.share_button).performClick();
        await(() -> shadowOf(preview).peekNextStartedActivity() != null);
        // The started activity wraps the send intent, which is read from EXTRA_INTENT.
        Intent send = shadowOf(preview).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        Uri picture = send.getParcelableExtra(Intent.EXTRA_STREAM);
        // The shared URI's authority is the package name plus ".fileprovider".
        assertEquals(app.getPackageName() + ".fileprovider", picture.getAuthority());
        // Opening a stream shows the provider actually serves the picture.
        assertNotNull(app.getContentResolver().openInputStream(picture));
    }

    @Test
    public void previewSetsThePictureOnTheLockScreenFromTheMenu() throws Exception {
        QuotePreviewActivity preview = startPreview();
        preview.findViewById(R.id.set_button).performClick();
        // set_button opens a popup whose content view is a ListView of choices.
        ListView menu = (ListView) shadowOf(app).getLatestPopupWindow().getContentView();
        // Position 1 is the entry expected to set only the lock screen, as the asserts below
        // check.
        menu.performItemClick(null, 1, 0);
        // Two seconds of looper time let the wallpaper be applied.
        shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        WallpaperManager wallpapers = WallpaperManager.getInstance(app);
        // A lock screen wallpaper id above 0 shows it was set; a system id of 0 or less shows the
        // home screen was left alone.
        assertTrue(wallpapers.getWallpaperId(WallpaperManager.FLAG_LOCK) > 0);
        assertTrue(wallpapers.getWallpaperId(WallpaperManager.FLAG_SYSTEM) <= 0);
    }

    @Test
    public void theReviewIsAskedForOnlyBeforeTheAppWasRated() throws Exception {
        PreferenceStore prefs = PreferenceStore.getInstance(app);
        // The launch count stays 7 in both halves, so only the rating flag differs between them.
        prefs.putInt("KEY_APP_LAUNCH_COUNT", 7);
        prefs.putBoolean("KEY_APP_RATING", true);
        startPreview();
        // Once the app is marked as rated, opening the preview creates no review manager.
        assertNull(AppUtils.reviewManager);

        prefs.putBoolean("KEY_APP_RATING", false);
        startPreview();
        assertNotNull(AppUtils.reviewManager);
    }

    // ---- helpers ----

    /** The intent MainActivity's picture entries build: a category, no tag. */
    private Intent listIntent(String category) {
        return new Intent(app, PictureQuotesListActivity.class).putExtra("MAIN_CATEGORY_NAME", category);
    }

    /** The preview as ImageLoadTarget opens it, on a 12x20 picture. */
    private QuotePreviewActivity startPreview() throws Exception {
        // A red 12x20 bitmap is placed where the preview reads its picture.
        MainActivity.previewBitmap = picture(Color.RED);
        return start(new Intent(app, QuotePreviewActivity.class).putExtra("FROM", "PictureQuotesListActivity"));
    }

    @SuppressWarnings("unchecked")
    private static <T extends Activity> T start(Intent intent) throws Exception {
        // The activity class is taken from the intent's component, so the cast to T is unchecked.
        Class<T> cls = (Class<T>) Class.forName(intent.getComponent().getClassName());
        T activity = Robolectric.buildActivity(cls, intent).setup().get();
        // Runs what setup posted to the main looper before the caller inspects the activity.
        ShadowLooper.idleMainLooper();
        return activity;
    }

    private void writeSet(String name, File pictures, String... files) throws Exception {
        StringBuilder json = new StringBuilder("[");
        for (String file : files) {
            try (FileOutputStream out = new FileOutputStream(new File(pictures, file))) {
                // Every set picture is a blue 12x20 PNG written into the pictures folder.
                picture(Color.BLUE).compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            // Each file adds {"id":file,"p":file}; a comma goes in only once the builder holds
            // more than "[". For q1.png and q2.png this gives
            // [{"id":"q1.png","p":"q1.png"},{"id":"q2.png","p":"q2.png"}].
            json.append(json.length() > 1 ? "," : "").append("{\"id\":\"").append(file).append("\",\"p\":\"").append(file).append("\"}");
        }
        // The file is named after the set, e.g. quotes.json for the default set.
        Files.write(new File(sets, name + ".json").toPath(), json.append("]").toString().getBytes(StandardCharsets.UTF_8));
    }

    private static Bitmap picture(int color) {
        Bitmap bitmap = Bitmap.createBitmap(12, 20, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        return bitmap;
    }

    private static List<String> paths(String... files) {
        List<String> paths = new ArrayList<>();
        for (String file : files) {
            paths.add(file);
        }
        return paths;
    }

    private static List<String> sorted(List<QuoteImage> images) {
        List<String> paths = new ArrayList<>();
        for (QuoteImage image : images) {
            paths.add(image.getImagePath());
        }
        // Sorted so the comparison does not depend on load order.
        java.util.Collections.sort(paths);
        return paths;
    }

    /** Runs the main looper until the condition holds, while the fetch and Glide threads work. */
    private static void await(BooleanSupplier condition) throws InterruptedException {
        // At most 200 rounds of 25 ms, about 5 seconds. The condition is checked before each
        // sleep, so one that already holds returns at once.
        for (int i = 0; i < 200 && !condition.getAsBoolean(); i++) {
            Thread.sleep(25);
            ShadowLooper.idleMainLooper();
        }
        // The condition is checked once more, so a timeout fails with "timed out".
        assertTrue("timed out", condition.getAsBoolean());
    }

    private static void awaitRows(RecyclerView rows, int count) throws InterruptedException {
        // Both the adapter count and the static MainActivity.quoteImageList size must match, so
        // the screen and the shared list agree.
        await(() -> rows.getAdapter() != null && rows.getAdapter().getItemCount() == count
                && MainActivity.quoteImageList != null && MainActivity.quoteImageList.size() == count);
    }

    private static View row(RecyclerView rows, int position) {
        // An exact 480x4000 measure and layout make the RecyclerView bind its rows. Without them
        // findViewHolderForAdapterPosition finds no holder and this line throws.
        rows.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        rows.layout(0, 0, 480, 4000);
        return rows.findViewHolderForAdapterPosition(position).itemView;
    }

    private static Chip chip(ChipGroup chips, String name) {
        for (int i = 0; i < chips.getChildCount(); i++) {
            // Every child of the chip group is cast to Chip.
            Chip chip = (Chip) chips.getChildAt(i);
            // contentEquals compares against the chip's CharSequence text without converting it
            // first.
            if (name.contentEquals(chip.getText())) {
                return chip;
            }
        }
        throw new AssertionError("no chip " + name);
    }

    private static List<String> screenTexts(Activity activity) {
        List<String> texts = new ArrayList<>();
        // Walks from the window's decor view, so every TextView in the activity's view tree is
        // collected.
        collect(activity.getWindow().getDecorView(), texts);
        return texts;
    }

    private static void collect(View view, List<String> texts) {
        if (view instanceof TextView) {
            texts.add(((TextView) view).getText().toString());
        }
        // Recurses into each ViewGroup, so nested texts are found at any depth.
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), texts);
            }
        }
    }
}
