/*
 * Robolectric tests that walk the reading screens as a user does: each test starts an activity
 * with the intent the previous screen produced, taps a row or drawer item, reads the next started
 * intent and its extras, then starts that one in turn. Static helpers, also used by
 * DetailActivityTest, reset shared static state, start activities, lay out RecyclerView rows so
 * they can be clicked and read, and wait on the DB thread and the main looper. Expected quote
 * texts come from LoveDatabase queries delivered through a MainThreadCallback, so list contents
 * are checked against the database rather than against fixed strings. resetState has to run before
 * each test because PreferenceStore, AdManager and MainActivity.pendingList are static and outlive
 * a single test in the same JVM.
 */
package com.galnonia.lovequotesmessages;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.text.Html;
import android.view.Menu;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;

import com.galnonia.lovequotesmessages.activities.CategoryListActivity;
import com.galnonia.lovequotesmessages.activities.DetailActivity;
import com.galnonia.lovequotesmessages.activities.MainActivity;
import com.galnonia.lovequotesmessages.activities.TextQuotesListActivity;
import com.galnonia.lovequotesmessages.database.DbExecutor;
import com.galnonia.lovequotesmessages.database.LoveDatabase;
import com.galnonia.lovequotesmessages.database.callback.MainThreadCallback;
import com.galnonia.lovequotesmessages.models.QuoteDetails;
import com.galnonia.lovequotesmessages.util.AdManager;
import com.galnonia.lovequotesmessages.util.AppUtils;
import com.galnonia.lovequotesmessages.util.PreferenceStore;
import com.google.android.material.navigation.NavigationView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * The reading screens as the user reaches them: home cards and drawer → category lists → quote
 * lists (TextQuotesListActivity) → the quote screen, on the shipped lqsp.db.
 */
@RunWith(RobolectricTestRunner.class)
public class BrowseQuotesTest {

    /**
     * Runs before every test so a cached store, ad flags or a pending list left by an earlier test
     * cannot change what a screen shows or how back behaves.
     */
    @Before
    public void reset() throws Exception {
        resetState();
    }

    @Test
    public void homeCardListsItsCategoriesWithPicturesAndACategoryItsDecryptedQuotes() throws Exception {
        MainActivity main = start(new Intent(app(), MainActivity.class));
        // The card is found by its title rather than its position, so the test keeps working if
        // the home cards are reordered.
        row(main.findViewById(R.id.catlist_recycler_main_view), R.id.cat_title_id, "Love Quotes").performClick();
        Intent toCategories = next(main, CategoryListActivity.class);
        // The home card hands its type id to the category screen as a string extra, not an int, so
        // the comparison is against the string "2".
        assertEquals("2", toCategories.getStringExtra("MAIN_TYPE_ID"));

        CategoryListActivity categories = start(toCategories);
        RecyclerView categoryList = categories.findViewById(R.id.catlist_recycler_detail_view);
        assertEquals(Arrays.asList("Cute Love Quotes", "Long Distance Love Quotes", "Romantic Love Quotes"),
                texts(categoryList, R.id.cat_title_id));
        // Each category row loads its picture asynchronously, so waitForImage polls for up to
        // about five seconds per row before the null check fails and names the row.
        for (int i = 0; i < categoryList.getAdapter().getItemCount(); i++) {
            assertNotNull("picture of row " + i, waitForImage(row(categoryList, i).findViewById(R.id.cat_image_id)));
        }
        row(categoryList, R.id.cat_title_id, "Romantic Love Quotes").performClick();
        Intent toQuotes = next(categories, TextQuotesListActivity.class);
        assertEquals("53", toQuotes.getStringExtra("MAIN_CATEGORY_ID"));

        TextQuotesListActivity quotes = start(toQuotes);
        assertEquals("Romantic Love Quotes", ((Toolbar) quotes.findViewById(R.id.textQuoteListToolbar)).getTitle());
        List<String> expected = new ArrayList<>();
        // Expected texts are read straight from the database and rendered through Html.fromHtml,
        // the form the list rows are compared in, so markup in the stored source does not make
        // otherwise equal strings differ.
        for (QuoteDetails quote : categoryQuotes("53")) {
            expected.add(Html.fromHtml(quote.getSource()).toString());
        }
        assertEquals(3, expected.size());
        // Compared as sets, so the order the list shows its rows in is not checked; the size check
        // above keeps duplicates from hiding behind the set.
        assertEquals(new HashSet<>(expected), new HashSet<>(texts(quotes.findViewById(R.id.textQuoteList), R.id.detail_quote_text_id)));
    }

    @Test
    public void drawerOpensEachReadingScreen() throws Exception {
        MainActivity main = start(new Intent(app(), MainActivity.class));
        Menu drawer = ((NavigationView) main.findViewById(R.id.nav_view)).getMenu();

        // drawer() runs the menu item's action, settles, and returns the started intent; the
        // quotes and messages items open the same category screen and differ only in the type id
        // they pass.
        assertEquals("2", drawer(main, R.id.nav_love_quotes, CategoryListActivity.class).getStringExtra("MAIN_TYPE_ID"));
        assertEquals("1", drawer(main, R.id.nav_love_messages, CategoryListActivity.class).getStringExtra("MAIN_TYPE_ID"));
        // The pictures item opens the same category screen, which here lists caption categories;
        // visibility is checked first because a hidden item could still be triggered by id.
        assertTrue(drawer.findItem(R.id.nav_love_pictures).isVisible());
        CategoryListActivity captions = start(drawer(main, R.id.nav_love_pictures, CategoryListActivity.class));
        assertEquals(Arrays.asList("Anniversary Captions", "Couple Captions", "Selfie Captions for Couples"),
                texts(captions.findViewById(R.id.catlist_recycler_detail_view), R.id.cat_title_id));

        TextQuotesListActivity poems = start(drawer(main, R.id.nav_love_poems, TextQuotesListActivity.class));
        // Poems skip the category screen and open the quote list directly; the shipped database
        // gives four rows.
        assertEquals(4, texts(poems.findViewById(R.id.textQuoteList), R.id.detail_quote_text_id).size());

        // Only the extras are checked here; the favourites list itself is covered by the bookmark
        // and empty-state tests.
        Intent favourites = drawer(main, R.id.nav_drawer_fav_quotes, TextQuotesListActivity.class);
        assertEquals("FAVOURITE_QUOTES", favourites.getStringExtra("MAIN_CATEGORY_NAME"));

        // Quote of the day carries its quote text in STORY_DESCRIPTION, so the detail screen is
        // checked against the intent's own text rather than a database row.
        Intent quoteOfTheDay = drawer(main, R.id.nav_quote_of_the_day, DetailActivity.class);
        assertEquals("0", quoteOfTheDay.getStringExtra("STORY_READ"));
        DetailActivity detail = start(quoteOfTheDay);
        assertEquals(Html.fromHtml(quoteOfTheDay.getStringExtra("STORY_DESCRIPTION")).toString(),
                ((TextView) detail.findViewById(R.id.storyContent)).getText().toString());
    }

    @Test
    public void quoteRowOpensItsQuoteAndItsButtonsActOnIt() throws Exception {
        TextQuotesListActivity list = start(poemsIntent());
        // pendingList is set while the list loads and holds its quotes in row order, so index 2 is
        // the quote behind the third row.
        QuoteDetails quote = (QuoteDetails) MainActivity.pendingList.get(2);
        RecyclerView rows = list.findViewById(R.id.textQuoteList);

        // The row holds separate click targets: the quote container opens the quote screen, while
        // share, copy and bookmark each act without leaving the list.
        row(rows, 2).findViewById(R.id.detail_quote_container_id).performClick();
        Intent detail = next(list, DetailActivity.class);
        assertEquals(2, detail.getIntExtra("STORY_POS", -1));
        assertEquals(String.valueOf(quote.getIndex()), detail.getStringExtra("STORY_ID"));
        assertEquals(quote.getSource(), detail.getStringExtra("STORY_DESCRIPTION"));
        // Robolectric gives each test a fresh application data directory, so no quote starts as a
        // favourite and the flag is "0".
        assertEquals("0", detail.getStringExtra("STORY_FAVOURITE"));

        row(rows, 2).findViewById(R.id.share_layout).performClick();
        // Share starts a chooser that has no component, so next is called with null and the actual
        // send intent is taken from the chooser's EXTRA_INTENT.
        Intent send = next(list, null).getParcelableExtra(Intent.EXTRA_INTENT);
        // Shared text keeps line breaks as newlines via htmlBreaksToNewlines, while the copied
        // text checked next is the fully rendered Html string, so the two buttons are held to
        // different conversions.
        assertEquals(AppUtils.htmlBreaksToNewlines(quote.getSource()), send.getStringExtra(Intent.EXTRA_TEXT));

        row(rows, 2).findViewById(R.id.copy_layout).performClick();
        assertEquals(Html.fromHtml(quote.getSource()).toString(), clipboardText());

        row(rows, 2).findViewById(R.id.bookmark_layout).performClick();
        // Bookmarking writes on the DB thread, so settle waits for that write before the
        // favourites query reads it back as exactly one row.
        settle();
        List<QuoteDetails> favourites = favouriteQuotes();
        assertEquals(1, favourites.size());
        assertEquals(quote.getIndex(), favourites.get(0).getIndex());
        // A new favourites list is started to check the bookmark reaches the screen as well as the
        // table.
        TextQuotesListActivity favouritesList = start(favouritesIntent());
        assertEquals(Arrays.asList(Html.fromHtml(quote.getSource()).toString()),
                texts(favouritesList.findViewById(R.id.textQuoteList), R.id.detail_quote_text_id));
    }

    @Test
    public void backFromAListOrTheQuoteScreenReturnsWhenNoAdComes() throws Exception {
        // Ads are switched on with a click threshold of zero, so back would be the moment to show
        // an interstitial; with none arriving in the test, each screen must still finish instead
        // of waiting.
        AdManager.bannerAdsEnabled = true;
        AdManager.interstitialEnabled = true;
        AdManager.clickThreshold = 0;
        CategoryListActivity categories = start(new Intent(app(), CategoryListActivity.class)
                .putExtra("MAIN_CATEGORY_NAME", "Love Quotes").putExtra("MAIN_TYPE_ID", "2"));
        TextQuotesListActivity list = start(poemsIntent());
        row(list.findViewById(R.id.textQuoteList), 0).findViewById(R.id.detail_quote_container_id).performClick();
        DetailActivity detail = start(next(list, DetailActivity.class));
        // Back is pressed innermost first, quote screen, then list, then categories, and each must
        // report isFinishing after the looper has run.
        for (Activity activity : new Activity[]{detail, list, categories}) {
            activity.onBackPressed();
            settle();
            assertTrue(activity.getClass().getSimpleName(), activity.isFinishing());
        }
    }

    @Test
    public void emptyCategoryAndEmptyFavouritesShowTheirEmptyState() throws Exception {
        // With a fresh database nothing is bookmarked, so the favourites list shows its empty
        // layout with the favourites-specific message.
        TextQuotesListActivity favourites = start(favouritesIntent());
        assertEquals(View.VISIBLE, favourites.findViewById(R.id.noQuotesLayout).getVisibility());
        assertEquals(app().getString(R.string.no_favourite_quotes),
                ((TextView) favourites.findViewById(R.id.noQuotesTitle)).getText().toString());

        // Id 999 has no rows, which must give the general no-quotes message rather than the
        // favourites one.
        TextQuotesListActivity empty = start(new Intent(app(), TextQuotesListActivity.class)
                .putExtra("MAIN_CATEGORY_NAME", "No Such Category").putExtra("MAIN_CATEGORY_ID", "999"));
        assertEquals(View.VISIBLE, empty.findViewById(R.id.noQuotesLayout).getVisibility());
        assertEquals(app().getString(R.string.label_no_quotes_available),
                ((TextView) empty.findViewById(R.id.noQuotesTitle)).getText().toString());
        // No child views means no row was laid out behind the empty-state layout.
        assertEquals(0, ((RecyclerView) empty.findViewById(R.id.textQuoteList)).getChildCount());
    }

    // ---- helpers shared with DetailActivityTest ----

    static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    /** Fresh preferences, no ads and no list left over from an earlier test in this JVM. */
    static void resetState() throws Exception {
        // Clears PreferenceStore's private static instance field by reflection, so a later
        // getInstance call cannot hand back the store built during an earlier test.
        Field instance = PreferenceStore.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
        AdManager.bannerAdsEnabled = false;
        AdManager.interstitialEnabled = false;
        AdManager.nativeAdsPercentage = 0;
        AdManager.userClicks = 0;
        // Cleared so a test that reads pendingList sees only what its own list activity stored.
        MainActivity.pendingList = null;
    }

    /** The intent MainActivity.openLovePoems builds. */
    static Intent poemsIntent() {
        // Poems are addressed by category id "100" under the name the toolbar shows.
        return new Intent(app(), TextQuotesListActivity.class)
                .putExtra("MAIN_CATEGORY_NAME", "Love Poems").putExtra("MAIN_CATEGORY_ID", "100");
    }

    /** The intent the drawer's Favourites item builds. */
    static Intent favouritesIntent() {
        // Favourites use the name FAVOURITE_QUOTES with an empty category id; the list tells them
        // apart from a category by that name.
        return new Intent(app(), TextQuotesListActivity.class)
                .putExtra("MAIN_CATEGORY_NAME", "FAVOURITE_QUOTES").putExtra("MAIN_CATEGORY_ID", "");
    }

    @SuppressWarnings("unchecked")
    static <T extends Activity> T start(Intent intent) throws Exception {
        // The activity class comes from the intent's component, so the caller's type parameter
        // must match it or the unchecked cast fails where the result is assigned.
        Class<T> cls = (Class<T>) Class.forName(intent.getComponent().getClassName());
        // setup drives the activity through create, start and resume; settle then lets the loads
        // it queued on the DB thread deliver to the main looper.
        T activity = Robolectric.buildActivity(cls, intent).setup().get();
        settle();
        return activity;
    }

    /** Waits until the DB thread has run everything queued so far, then runs the main looper. */
    static void settle() throws Exception {
        // Three rounds because a DB result posted to the main looper can queue more DB work, which
        // posts again; each round queues a latch behind everything already on the DB thread, waits
        // for it, then runs the main looper. A chain of more than three hops would not finish
        // here.
        for (int i = 0; i < 3; i++) {
            CountDownLatch done = new CountDownLatch(1);
            DbExecutor.runOnDbThread(done::countDown);
            // Fails the test instead of hanging when the DB thread has not reached the latch
            // within ten seconds.
            assertTrue(done.await(10, TimeUnit.SECONDS));
            ShadowLooper.idleMainLooper();
        }
    }

    static Intent next(Activity from, Class<?> expected) {
        // getNextStartedActivity removes the intent from Robolectric's queue, so each started
        // activity can be read only once.
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertNotNull("nothing started", intent);
        // A null expected class skips the component check, for intents such as choosers that name
        // no activity.
        if (expected != null) {
            assertEquals(expected.getName(), intent.getComponent().getClassName());
        }
        return intent;
    }

    static Intent drawer(MainActivity main, int itemId, Class<?> expected) throws Exception {
        ((NavigationView) main.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(itemId, 0);
        // Any DB work the item's handler queued has to finish before the started intent is read.
        settle();
        return next(main, expected);
    }

    static View row(RecyclerView list, int position) {
        // RecyclerView binds only rows inside its laid-out area; scrolling to the position and
        // then measuring and laying out at 480 by 4000 pixels binds the row so
        // findViewHolderForAdapterPosition does not return null.
        list.scrollToPosition(position);
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 4000);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    static View row(RecyclerView list, int textId, String text) {
        // Lays out each row in turn and returns the first whose text view matches exactly; an
        // AssertionError names the text when no row has it.
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            View row = row(list, i);
            if (text.equals(((TextView) row.findViewById(textId)).getText().toString())) {
                return row;
            }
        }
        throw new AssertionError("no row " + text);
    }

    static List<String> texts(RecyclerView list, int textId) {
        List<String> texts = new ArrayList<>();
        // The adapter is checked for null, so a list that never received one gives an empty result
        // instead of throwing.
        for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getItemCount(); i++) {
            texts.add(((TextView) row(list, i).findViewById(textId)).getText().toString());
        }
        return texts;
    }

    static Object waitForImage(ImageView image) throws Exception {
        // Polls up to 100 times at 50 ms, about five seconds, running the main looper so delivered
        // images are set; on timeout it returns null and leaves failing to the caller.
        for (int i = 0; i < 100 && image.getDrawable() == null; i++) {
            Thread.sleep(50);
            ShadowLooper.idleMainLooper();
        }
        return image.getDrawable();
    }

    static String clipboardText() {
        ClipboardManager clipboard = (ClipboardManager) app().getSystemService(Context.CLIPBOARD_SERVICE);
        // If nothing was copied getPrimaryClip returns null and the test fails with a
        // NullPointerException rather than an assertion.
        return clipboard.getPrimaryClip().getItemAt(0).getText().toString();
    }

    static List<QuoteDetails> categoryQuotes(String categoryId) throws Exception {
        List<QuoteDetails> result = new ArrayList<>();
        PreferenceStore.getInstance(app()).decodeKey(app());
        // The result arrives through a MainThreadCallback, so settle must run before the list is
        // returned or it would still be empty.
        new LoveDatabase(app()).getAllCategoryQuotesByType(categoryId, collect(result));
        settle();
        return result;
    }

    static List<QuoteDetails> favouriteQuotes() throws Exception {
        List<QuoteDetails> result = new ArrayList<>();
        PreferenceStore.getInstance(app()).decodeKey(app());
        new LoveDatabase(app()).getFavouriteQuotesList(collect(result));
        settle();
        return result;
    }

    /**
     * Adds each delivered list to the caller's list; onResult runs on the main looper that settle
     * drives, so the list is filled by the time settle returns.
     */
    private static MainThreadCallback<ArrayList<QuoteDetails>> collect(List<QuoteDetails> into) {
        return new MainThreadCallback<ArrayList<QuoteDetails>>() {
            @Override
            protected void onResult(ArrayList<QuoteDetails> result) {
                into.addAll(result);
            }
        };
    }
}
