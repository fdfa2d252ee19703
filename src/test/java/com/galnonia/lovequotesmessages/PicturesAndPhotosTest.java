/*
 * Robolectric tests, with native graphics, for the picture pager, the background picker and the
 * online photo list it opens. Before each test, three blue 12x20 PNGs are written into a new
 * temporary folder, FirestoreConstants.imageBaseUrl is pointed at that folder as a file URI, and
 * MainActivity.quoteImageList is filled with their names. Static state that outlives an activity
 * is cleared first: the PreferenceStore singleton, Glide, FileProvider's cache, the ad flags and
 * MainActivity.photoItems. The photo source URLs are passed as system properties that point at
 * WebStandIn, which is opened over stubs/data/web. Helpers start activities from their intent, lay
 * a RecyclerView out at a fixed size, and poll a condition while idling the main looper, so work
 * that other threads post back gets run.
 */
package com.galnonia.lovequotesmessages;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Environment;
import android.view.View;
import android.widget.ImageView;
import android.widget.PopupMenu;
import android.widget.TextView;

import androidx.core.content.FileProvider;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.bumptech.glide.Glide;
import com.galnonia.lovequotesmessages.activities.DetailQuoteImageActivity;
import com.galnonia.lovequotesmessages.activities.MainActivity;
import com.galnonia.lovequotesmessages.activities.OnlinePhotosListActivity;
import com.galnonia.lovequotesmessages.activities.WallpaperActivity;
import com.galnonia.lovequotesmessages.models.QuoteImage;
import com.galnonia.lovequotesmessages.util.AdManager;
import com.galnonia.lovequotesmessages.util.PreferenceStore;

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
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPopupMenu;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Map;
import java.util.function.BooleanSupplier;

import standin.WebStandIn;
import utils.FirestoreConstants;

/**
 * The picture pager over MainActivity.quoteImageList (pictures from files), the background picker
 * and the online photos it opens, searching the web stand-in.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PicturesAndPhotosTest {

    /**
     * A fresh folder for each test, so pictures from one test never reach the next.
     */
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private final Application app = RuntimeEnvironment.getApplication();
    private WebStandIn web;
    /**
     * Captured when the test instance is built, before reset changes it, so restore can put the
     * shared static value back.
     */
    private final String imageBaseUrl = FirestoreConstants.imageBaseUrl;

    @Before
    public void reset() throws Exception {
        // Clearing the static singleton makes the next getInstance build a new store, so
        // favourites saved in one test are not read in another.
        Field instance = PreferenceStore.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
        // Drops Glide's singleton and its caches, so a picture loaded by an earlier test is not
        // served in place of a real reload.
        Glide.tearDown();
        // FileProvider keeps each authority's roots in a static cache; this test's data folder is new.
        Field roots = FileProvider.class.getDeclaredField("sCache");
        roots.setAccessible(true);
        ((Map<?, ?>) roots.get(null)).clear();
        AdManager.bannerAdsEnabled = false;
        AdManager.interstitialEnabled = false;
        // Tests wait on exact sizes of this static list (30, 36, 8), so it must start empty.
        MainActivity.photoItems.clear();
        File pictures = folder.newFolder("pictures");
        FirestoreConstants.imageBaseUrl = Uri.fromFile(pictures).toString();
        MainActivity.quoteImageList = new ArrayList<>();
        for (String name : Arrays.asList("a.png", "b.png", "c.png")) {
            // Under GraphicsMode NATIVE, compress writes a real PNG, so these files can be decoded
            // when the pager loads them.
            Bitmap bitmap = Bitmap.createBitmap(12, 20, Bitmap.Config.ARGB_8888);
            bitmap.eraseColor(Color.BLUE);
            try (FileOutputStream out = new FileOutputStream(new File(pictures, name))) {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            MainActivity.quoteImageList.add(new QuoteImage(name));
        }
        // The system properties below give the photo screens their search endpoints under this
        // base URL.
        web = WebStandIn.start(0, new File("stubs/data/web"));
        System.setProperty("photos.unsplash.url", web.baseUrl() + "unsplash/search/photos");
        System.setProperty("photos.pixabay.url", web.baseUrl() + "pixabay/api/");
    }

    @After
    public void restore() {
        web.close();
        FirestoreConstants.imageBaseUrl = imageBaseUrl;
        // Reset to true because one test switches Pixabay off and later tests expect its button to
        // be shown.
        FirestoreConstants.pixabayEnabled = true;
    }

    @Test
    public void pagerArrowsWrapAtTheFirstAndLastPictureAndASwipeMovesOn() throws Exception {
        // Starts on the last of the three pictures. Right wraps from 2 to 0, left wraps from 0
        // back to 2, and a second left moves normally to 1.
        DetailQuoteImageActivity pager = startPager(2);
        ViewPager pages = pager.findViewById(R.id.viewPager);
        pager.findViewById(R.id.rightButton).performClick();
        assertEquals(0, pager.storyPosition);
        pager.findViewById(R.id.leftButton).performClick();
        assertEquals(2, pager.storyPosition);
        pager.findViewById(R.id.leftButton).performClick();
        assertEquals(1, pages.getCurrentItem());

        pages.beginFakeDrag();
        // A negative drag of 0.7 of the page width moves the content left past half a page, so the
        // pager settles forward from page 1 to page 2.
        pages.fakeDragBy(-pages.getWidth() * 0.7f);
        pages.endFakeDrag();
        assertEquals(2, pager.storyPosition);
    }

    @Test
    public void favouriteAddsThePictureAndTappedAgainRemovesIt() throws Exception {
        DetailQuoteImageActivity pager = startPager(1);
        // Position 1 is b.png, so only that name is saved. The icon's tag records which drawable
        // is shown.
        pager.findViewById(R.id.favouriteButton).performClick();
        assertEquals(Arrays.asList(new QuoteImage("b.png")), PreferenceStore.getInstance(app).getFavouriteQuotes());
        assertEquals(R.drawable.ic_favorite_red, pager.favouriteIcon.getTag());

        pager.findViewById(R.id.favouriteButton).performClick();
        assertTrue(PreferenceStore.getInstance(app).getFavouriteQuotes().isEmpty());
        assertEquals(R.drawable.ic_favorite_border_white, pager.favouriteIcon.getTag());
    }

    @Test
    public void downloadSavesThePictureAndShareSendsIt() throws Exception {
        DetailQuoteImageActivity pager = startPager(0);
        File album = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), app.getString(R.string.folder_name));
        // Counted first because the public Pictures album may already hold files, so the checks
        // are relative to that count.
        int saved = album.isDirectory() ? album.list().length : 0;
        pager.findViewById(R.id.downloadButton).performClick();
        await(() -> album.isDirectory() && album.list().length == saved + 1);
        assertEquals(null, shadowOf(pager).peekNextStartedActivity());

        pager.findViewById(R.id.shareButton).performClick();
        // The share is wrapped in a chooser, and the chooser carries the actual send intent as
        // EXTRA_INTENT.
        await(() -> shadowOf(pager).peekNextStartedActivity() != null);
        Intent send = shadowOf(pager).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        Uri picture = send.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals(app.getPackageName() + ".fileprovider", picture.getAuthority());
        // Sharing must not save a second copy, so the album still holds only the one download.
        assertEquals(album.list().length, saved + 1);
    }

    @Test
    public void reloadLoadsTheVisiblePictureAgainAndTheMenuSharesTheApp() throws Exception {
        DetailQuoteImageActivity pager = startPager(1);
        // The pager tags each page view with "View" plus its position, so position 1 is found as
        // "View1".
        ImageView image = ((ViewPager) pager.findViewById(R.id.viewPager)).findViewWithTag("View1").findViewById(R.id.imageView);
        // Cleared first so the wait below can only pass once reload has set a new bitmap.
        image.setImageDrawable(null);
        pager.findViewById(R.id.reloadButton).performClick();
        await(() -> image.getDrawable() instanceof BitmapDrawable);

        pager.findViewById(R.id.menuButton).performClick();
        PopupMenu menu = ShadowPopupMenu.getLatestPopupMenu();
        // The shadow popup is never tapped, so its item listener is called directly with the
        // share-app item.
        shadowOf(menu).getOnMenuItemClickListener().onMenuItemClick(menu.getMenu().findItem(R.id.action_share_app));
        Intent send = shadowOf(pager).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).contains(app.getPackageName()));
    }

    @Test
    public void aBackgroundTappedInTheGridIsReturnedByItsPosition() throws Exception {
        WallpaperActivity picker = start(new Intent(app, WallpaperActivity.class));
        assertEquals(View.VISIBLE, picker.findViewById(R.id.sourcesContainer).getVisibility());
        // The sources label has to end at or before the Unsplash button's left edge, so the two
        // sit side by side.
        assertTrue(picker.findViewById(R.id.sourcesLabel).getRight() <= picker.findViewById(R.id.unsplashButton).getLeft());
        // Tapping row 4 must close the picker with position 4 as the result.
        row(picker.findViewById(R.id.wallpaper_list), 4).performClick();
        assertTrue(picker.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(picker).getResultCode());
        assertEquals(4, shadowOf(picker).getResultIntent().getIntExtra("WALLPAPER_POSITION", -1));
    }

    @Test
    public void unsplashSearchPagesOnScrollShowsTheCreditAndItsPickGoesBackThroughThePicker() throws Exception {
        FirestoreConstants.pixabayEnabled = false;
        WallpaperActivity picker = start(new Intent(app, WallpaperActivity.class));
        assertEquals(app.getString(R.string.label_choose_background), picker.getSupportActionBar().getTitle().toString());
        assertEquals(View.GONE, picker.findViewById(R.id.pixabayButton).getVisibility());
        picker.findViewById(R.id.unsplashButton).performClick();
        // The picker opens the photo list for a result. Robolectric only records that intent, so
        // the test starts it by hand.
        ShadowActivity.IntentForResult opened = shadowOf(picker).getNextStartedActivityForResult();
        assertEquals("unsplash", opened.intent.getStringExtra("TYPE"));

        OnlinePhotosListActivity photos = start(opened.intent);
        assertEquals(app.getString(R.string.online_photos), photos.getSupportActionBar().getTitle().toString());
        search(photos, "love");
        // The opening search and the "love" search have both settled once 30 items are listed and
        // the loading dialog has closed.
        await(() -> MainActivity.photoItems.size() == 30 && !photos.loadingDialog.isShowing());
        RecyclerView grid = photos.findViewById(R.id.grid_online_photo);
        // Lays out the grid first so it has child views and the scroll below can reach the end and
        // trigger the next page.
        row(grid, 0);
        grid.scrollBy(0, 100000);
        // The next page adds 6 items, giving 36, and is flagged as the last one.
        await(() -> MainActivity.photoItems.size() == 36 && photos.isLastPage);

        grid.scrollToPosition(0);
        row(grid, 0).performClick();
        Dialog pick = ShadowDialog.getLatestDialog();
        assertEquals("Photo by Lucas Moreau on Unsplash", ((TextView) pick.findViewById(R.id.photoCredit)).getText().toString());
        pick.findViewById(R.id.usePhotoButton).performClick();
        Intent picked = shadowOf(photos).getResultIntent();
        assertEquals(web.baseUrl() + "photos/p2.png", picked.getStringExtra("ONLINE_IMAGE_URL"));

        // Feeds the photo list's result back into the picker. The picker then reports position 98
        // together with the chosen URL.
        shadowOf(picker).receiveResult(opened.intent, Activity.RESULT_OK, picked);
        assertEquals(98, shadowOf(picker).getResultIntent().getIntExtra("WALLPAPER_POSITION", -1));
        assertEquals(web.baseUrl() + "photos/p2.png", shadowOf(picker).getResultIntent().getStringExtra("ONLINE_IMAGE_URL"));
    }

    @Test
    public void aSearchWithoutResultsSaysNoPhotosInPlaceOfTheGrid() throws Exception {
        // The "zzzz" search returns nothing, so the status text replaces the content layout.
        OnlinePhotosListActivity photos = start(new Intent(app, OnlinePhotosListActivity.class).putExtra("TYPE", "unsplash"));
        search(photos, "zzzz");
        await(() -> photos.findViewById(R.id.layout_search_status).getVisibility() == View.VISIBLE);
        assertEquals(app.getString(R.string.err_no_photo), photos.statusText.getText().toString());
        assertEquals(View.GONE, photos.contentLayout.getVisibility());
    }

    @Test
    public void offlinePixabayShowsTheLastCachedResponse() throws Exception {
        Intent pixabay = new Intent(app, OnlinePhotosListActivity.class).putExtra("TYPE", "pixabay");
        // The controller is kept so the first activity can be shut down before the second one
        // starts.
        ActivityController<OnlinePhotosListActivity> online = Robolectric.buildActivity(OnlinePhotosListActivity.class, pixabay).setup();
        await(() -> MainActivity.photoItems.size() == 8);
        online.pause().stop().destroy();

        // With the server closed, the second start can only show its 8 items from the response
        // cached by the first.
        web.close();
        OnlinePhotosListActivity offline = start(pixabay);
        await(() -> MainActivity.photoItems.size() == 8 && !offline.loadingDialog.isShowing());
        assertEquals(View.VISIBLE, offline.contentLayout.getVisibility());
        assertEquals("Lucas Moreau", MainActivity.photoItems.get(0).getName());
    }

    // ---- helpers ----

    /** The pager as the picture notification opens it: STORY_POS into MainActivity.quoteImageList. */
    private DetailQuoteImageActivity startPager(int position) throws Exception {
        return start(new Intent(app, DetailQuoteImageActivity.class).putExtra("STORY_POS", position));
    }

    @SuppressWarnings("unchecked")
    private static <T extends Activity> T start(Intent intent) throws Exception {
        // The class comes from the intent's component, which every caller sets. The cast is
        // unchecked, so a caller that asks for the wrong type fails at the assignment.
        Class<T> cls = (Class<T>) Class.forName(intent.getComponent().getClassName());
        T activity = Robolectric.buildActivity(cls, intent).setup().get();
        // Runs tasks that setup posted to the main looper, so the first layout and first loads
        // have started.
        ShadowLooper.idleMainLooper();
        return activity;
    }

    /** Types the term and taps the search button, once the opening search has been answered. */
    private static void search(OnlinePhotosListActivity photos, String term) throws InterruptedException {
        // Waits for the opening search to finish, so it cannot finish after the typed term and
        // replace its results.
        await(() -> !photos.loadingDialog.isShowing());
        photos.searchEditText.setText(term);
        photos.findViewById(R.id.btn_search).performClick();
    }

    private static void await(BooleanSupplier condition) throws InterruptedException {
        // Tries for at most 200 rounds of 25 ms, about five seconds. Each round idles the main
        // looper so results posted back from other threads are applied.
        for (int i = 0; i < 200 && !condition.getAsBoolean(); i++) {
            Thread.sleep(25);
            ShadowLooper.idleMainLooper();
        }
        assertTrue("timed out", condition.getAsBoolean());
    }

    private static View row(RecyclerView rows, int position) {
        // Measured and laid out at exactly 480x800 so the adapter binds rows. A position with no
        // bound row makes findViewHolderForAdapterPosition return null, and this line then throws.
        rows.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        rows.layout(0, 0, 480, 800);
        return rows.findViewHolderForAdapterPosition(position).itemView;
    }
}
