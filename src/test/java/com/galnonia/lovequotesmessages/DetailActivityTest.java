/*
 * Tests the quote screen's swipes and buttons after opening it from the poems list exactly as a
 * tap on a row does, using BrowseQuotesTest's static helpers. openFromList keeps
 * MainActivity.pendingList in the list field, and quote(position) reads expected quotes from that
 * snapshot, so a list must be opened before quote is called. Swipes are synthetic down, move and
 * up touch events on the quote card, and database effects are checked with fresh queries after
 * settle. Storage permissions are granted before each test so the image share and gallery save
 * paths can write files.
 */
package com.galnonia.lovequotesmessages;

import static com.galnonia.lovequotesmessages.BrowseQuotesTest.app;
import static com.galnonia.lovequotesmessages.BrowseQuotesTest.categoryQuotes;
import static com.galnonia.lovequotesmessages.BrowseQuotesTest.clipboardText;
import static com.galnonia.lovequotesmessages.BrowseQuotesTest.drawer;
import static com.galnonia.lovequotesmessages.BrowseQuotesTest.favouriteQuotes;
import static com.galnonia.lovequotesmessages.BrowseQuotesTest.next;
import static com.galnonia.lovequotesmessages.BrowseQuotesTest.poemsIntent;
import static com.galnonia.lovequotesmessages.BrowseQuotesTest.row;
import static com.galnonia.lovequotesmessages.BrowseQuotesTest.settle;
import static com.galnonia.lovequotesmessages.BrowseQuotesTest.start;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.os.Environment;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.text.Html;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.galnonia.lovequotesmessages.activities.DetailActivity;
import com.galnonia.lovequotesmessages.activities.MainActivity;
import com.galnonia.lovequotesmessages.activities.TextQuotesListActivity;
import com.galnonia.lovequotesmessages.models.QuoteDetails;
import com.galnonia.lovequotesmessages.util.AppUtils;
import com.galnonia.lovequotesmessages.util.PreferenceStore;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.List;

/** The quote screen's actions, opened from the poems list as the list opens it. */
@RunWith(RobolectricTestRunner.class)
public class DetailActivityTest {

    /**
     * Snapshot of the list the poems screen loaded, so quote() reads the poems in row order even
     * if pendingList is replaced later.
     */
    private List<?> list;

    @Before
    public void reset() throws Exception {
        BrowseQuotesTest.resetState();
        // Both storage permissions are granted up front so the share-as-image and save paths write
        // their files without a permission prompt.
        shadowOf(app()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    @Test
    public void swipeMovesToTheNextAndPreviousQuoteAndMarksItRead() throws Exception {
        DetailActivity detail = start(openFromList(0));
        // A leftward fling moves to the next quote; settle lets the read flag be written before
        // stored reads it back from the database.
        fling(detail, true);
        settle();
        QuoteDetails second = quote(1);
        assertEquals(text(second), shown(detail));
        // getNote of the stored row holds the read flag, which the screen sets to "1" for the
        // quote it moved to.
        assertEquals("1", stored(second).getNote());
        // A rightward fling goes back; no settle is needed since only the shown text is checked.
        fling(detail, false);
        assertEquals(text(quote(0)), shown(detail));
    }

    @Test
    public void swipeWrapsAroundAtTheListsEnds() throws Exception {
        // Index 3 is the last of the four poems, so a left fling wraps to index 0 and a right
        // fling from 0 wraps back to 3.
        DetailActivity detail = start(openFromList(3));
        fling(detail, true);
        assertEquals(text(quote(0)), shown(detail));
        fling(detail, false);
        assertEquals(text(quote(3)), shown(detail));
    }

    @Test
    public void favouriteTogglesInTheDbBothWays() throws Exception {
        DetailActivity detail = start(openFromList(1));
        detail.findViewById(R.id.button_favouriteid).performClick();
        settle();
        assertEquals(1, favouriteQuotes().size());
        assertEquals(quote(1).getIndex(), favouriteQuotes().get(0).getIndex());
        // quote(1) is the object in the list snapshot, so its tag turning "1" shows the screen
        // updates that entry as well as the database.
        assertEquals("1", quote(1).getTag());
        // A second tap reverses both: the favourites table is empty again and the tag is back to
        // "0".
        detail.findViewById(R.id.button_favouriteid).performClick();
        settle();
        assertEquals(0, favouriteQuotes().size());
        assertEquals("0", quote(1).getTag());
    }

    @Test
    public void copyAndShareAsTextGiveTheTextOfTheQuoteOnScreen() throws Exception {
        DetailActivity detail = start(openFromList(0));
        // Flinging first means copy and share are checked on the second quote, so they must act on
        // the quote now shown rather than the one the intent opened.
        fling(detail, true);
        // Both copy and share on this screen use the newline form of the source, unlike the list
        // row's copy, which gives the rendered Html text.
        String expected = AppUtils.htmlBreaksToNewlines(quote(1).getSource());

        detail.findViewById(R.id.button_copy_id).performClick();
        assertEquals(expected, clipboardText());

        // Item 0 of the Share as dialog shares plain text.
        Intent send = share(detail, 0);
        assertEquals("text/plain", send.getType());
        assertEquals(expected, send.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void shareAsImageSendsTheCardThroughTheFileProviderAndSaveWritesIt() throws Exception {
        DetailActivity detail = start(openFromList(0));
        // Item 1 shares the card as an image through the app's FileProvider.
        Uri stream = share(detail, 1).getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals(app().getPackageName() + ".fileprovider", stream.getAuthority());
        // Maps the content URI back to a file by dropping its first path segment, the provider's
        // root name, and resolving the rest under external storage; this relies on that root
        // pointing at the external storage directory.
        File shared = new File(Environment.getExternalStorageDirectory(), stream.getPath().replaceFirst("^/[^/]+/", ""));
        View card = detail.findViewById(R.id.quoteDetailRelativelayoutid);
        // Matching widths show the shared image is a render of the card view.
        assertEquals(card.getWidth(), BitmapFactory.decodeFile(shared.getPath()).getWidth());

        detail.findViewById(R.id.button_downloadid).performClick();
        File folder = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES),
                app().getString(R.string.folder_name));
        // listFiles returns null if the folder was never created, which would fail here with a
        // NullPointerException instead of the count check.
        File[] saved = folder.listFiles((dir, name) -> name.endsWith(".jpg"));
        assertEquals(1, saved.length);
        assertNotNull(BitmapFactory.decodeFile(saved[0].getPath()));
        assertEquals(app().getString(R.string.saved_in_gallery_toast), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void fontButtonMovesOnFromTheRestoredFontAndPaletteFollowsThePlainSetting() throws Exception {
        // The stored font is restored when the screen starts; one press moves on from it, and the
        // value checked after destroy is the font that follows alpha.ttf in the screen's order.
        PreferenceStore.getInstance(app()).putString("DETAIL_FONT_STYLE", "alpha.ttf");
        Intent intent = openFromList(0);
        // The controller is kept so the activity can be paused, stopped and destroyed, the point
        // at which the chosen font is checked in the store.
        ActivityController<DetailActivity> controller = Robolectric.buildActivity(DetailActivity.class, intent).setup();
        DetailActivity detail = controller.get();
        detail.findViewById(R.id.button_font_id).performClick();
        View card = detail.findViewById(R.id.quoteDetailRelativelayoutid);
        Drawable before = card.getBackground();
        detail.findViewById(R.id.button_palette).performClick();
        // With the plain setting off, palette sets a new background, a BitmapDrawable rather than
        // the one it had.
        assertNotSame(before, card.getBackground());
        assertTrue(card.getBackground() instanceof BitmapDrawable);
        controller.pause().stop().destroy();
        assertEquals("anordighos.ttf", PreferenceStore.getInstance(app()).getString("DETAIL_FONT_STYLE", ""));

        // commit writes the setting synchronously, before the next screen reads it during setup.
        PreferenceManager.getDefaultSharedPreferences(app()).edit()
                .putBoolean(app().getString(R.string.key_Plain_BG), true).commit();
        detail = start(intent);
        detail.findViewById(R.id.button_palette).performClick();
        // With the plain setting on, palette gives a GradientDrawable instead of a picture.
        assertTrue(detail.findViewById(R.id.quoteDetailRelativelayoutid).getBackground() instanceof GradientDrawable);
    }

    @Test
    public void openedForOneQuoteItActsOnThatQuoteNotOnTheLastList() throws Exception {
        // The poems list is started after the home screen so pendingList holds the poems; the
        // quote-of-the-day screen must still show and share its own quote after a fling instead of
        // moving into that list.
        MainActivity main = start(new Intent(app(), MainActivity.class));
        start(poemsIntent());
        Intent quoteOfTheDay = drawer(main, R.id.nav_quote_of_the_day, DetailActivity.class);
        DetailActivity detail = start(quoteOfTheDay);
        String own = quoteOfTheDay.getStringExtra("STORY_DESCRIPTION");
        fling(detail, true);
        assertEquals(Html.fromHtml(own).toString(), ((TextView) detail.findViewById(R.id.storyContent)).getText().toString());
        assertEquals(AppUtils.htmlBreaksToNewlines(own), share(detail, 0).getStringExtra(Intent.EXTRA_TEXT));
    }

    /** Opens the poems list and taps row position; returns the intent the list starts. */
    private Intent openFromList(int position) throws Exception {
        TextQuotesListActivity quotes = start(poemsIntent());
        // Taken right after the list loads, before the tap starts anything that could change
        // pendingList.
        list = MainActivity.pendingList;
        row(quotes.findViewById(R.id.textQuoteList), position).findViewById(R.id.detail_quote_container_id).performClick();
        return next(quotes, DetailActivity.class);
    }

    private QuoteDetails quote(int position) {
        // Throws a NullPointerException if openFromList has not run in this test.
        return (QuoteDetails) list.get(position);
    }

    private static QuoteDetails stored(QuoteDetails quote) throws Exception {
        // Reads the poems category afresh from the database and matches by index, so the check
        // sees what was written rather than the in-memory snapshot.
        for (QuoteDetails stored : categoryQuotes("100")) {
            if (stored.getIndex() == quote.getIndex()) {
                return stored;
            }
        }
        throw new AssertionError("not in the DB: " + quote.getIndex());
    }

    private static String text(QuoteDetails quote) {
        return Html.fromHtml(quote.getSource()).toString();
    }

    private static String shown(DetailActivity detail) {
        return ((TextView) detail.findViewById(R.id.storyContent)).getText().toString();
    }

    /** Taps share, picks the item of the "Share as" dialog, returns the intent inside the chooser. */
    private static Intent share(DetailActivity detail, int item) {
        detail.findViewById(R.id.button_shareid).performClick();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // Position and id both equal the item, picking that entry of the dialog's list; the
        // started intent is a chooser whose EXTRA_INTENT carries the real share intent.
        dialog.getListView().performItemClick(null, item, item);
        Intent chooser = next(detail, null);
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        return chooser.getParcelableExtra(Intent.EXTRA_INTENT);
    }

    /** A fast horizontal fling across the top of the quote card, away from the text. */
    private static void fling(DetailActivity detail, boolean left) {
        View card = detail.findViewById(R.id.quoteDetailRelativelayoutid);
        // Moves 280 pixels in 20 ms, about 14000 pixels per second, along y = 5 at the card's top
        // edge; left runs from x 300 to 20 and right the reverse, with a midpoint move at 10 ms
        // giving a velocity sample.
        float from = left ? 300 : 20, to = left ? 20 : 300, y = 5;
        long t = SystemClock.uptimeMillis();
        // All three events share the down time t while their event times advance by 10 ms each.
        card.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, from, y, 0));
        card.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, (from + to) / 2, y, 0));
        card.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_UP, to, y, 0));
    }
}
