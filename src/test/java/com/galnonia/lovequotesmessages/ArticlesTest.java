package com.galnonia.lovequotesmessages;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;

import com.galnonia.lovequotesmessages.activities.ArticleSourceActivity;
import com.galnonia.lovequotesmessages.activities.ArticlesListActivity;
import com.galnonia.lovequotesmessages.activities.DetailArticleActivity;
import com.galnonia.lovequotesmessages.activities.MainActivity;
import com.galnonia.lovequotesmessages.models.Article;
import com.galnonia.lovequotesmessages.util.AdManager;
import com.google.android.material.chip.Chip;
import com.google.android.material.chip.ChipGroup;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileWriter;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;
import java.util.function.BooleanSupplier;

/**
 * The articles screens over the Firestore stand-in: twelve "Love" articles n01..n12 (timestamps in
 * that order; n03, n06, n09, n12 tagged Marriage, n12 with no picture or source) and a "Friendship".
 */
@RunWith(RobolectricTestRunner.class)
public class ArticlesTest {

    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * This test's temporary folder, which holds articles.json and, in one test,
     * remote_config.json. A new folder is created for each test.
     */
    private File dir;

    @Before
    public void setUp() throws Exception {
        dir = Files.createTempDirectory("firestore").toFile();
        // The Friendship document is placed first and has timestamp 2000, later than every Love
        // one. It would therefore show up only if the type filter failed.
        StringBuilder json = new StringBuilder("[{\"id\":\"f01\",\"type\":\"Friendship\",\"tags\":[\"Friends\"],\"timestamp\":2000,\"title\":\"Other\"}");
        for (int i = 1; i <= 12; i++) {
            // One Love article per i. For example, i=3 gives id n03, tag Marriage, timestamp 1003
            // and title "Title 3". Every i divisible by 3 is tagged Marriage; the rest are tagged
            // Romance.
            json.append(String.format(",{\"id\":\"n%02d\",\"type\":\"Love\",\"tags\":[\"%s\"],\"timestamp\":%d,"
                            + "\"title\":\"Title %d\",\"author\":\"Author %d\",\"content\":\"<p>Body %d</p>\"%s}",
                    i, i % 3 == 0 ? "Marriage" : "Romance", 1000 + i, i, i, i,
                    i == 12 ? "" : ",\"imgPath\":\"bg/bg1.jpg\",\"imgSrc\":\"Credit\",\"src\":\"https://example.org/a/" + i + "\""));
        }
        try (FileWriter out = new FileWriter(new File(dir, "articles.json"))) {
            // The closing bracket is added only here, after the loop, to finish the JSON array.
            out.write(json.append("]").toString());
        }
        System.setProperty("firebase.firestore.dir", dir.getPath());
        // The loaded list, tapped article, paging cursor and promo settings live in static fields,
        // so they are reset here; otherwise one test's state would leak into the next.
        MainActivity.articles = null;
        MainActivity.selectedArticle = null;
        MainActivity.lastDocument = null;
        MainActivity.showPromoBanners = false;
        AdManager.promoApps = null;
    }

    @After
    public void tearDown() {
        System.clearProperty("firebase.firestore.dir");
        // Also cleared when a test never set it, which is harmless.
        System.clearProperty("firebase.remoteconfig.file");
    }

    @Test
    public void listShowsTheFirstLovePageByTimestampThenTheNextPagesUntilTheLast() throws Exception {
        ArticlesListActivity list = startList();
        // The first page holds ten articles in ascending timestamp order, n01 to n10. Compared as
        // sets, so order within the page is not checked.
        assertEquals(ids("n01", "n02", "n03", "n04", "n05", "n06", "n07", "n08", "n09", "n10"), ids());
        assertEquals(10, list.recyclerView.getAdapter().getItemCount());

        // Scrolling to the last loaded row asks for the next page. Only n11 and n12 remain, so the
        // total becomes 12.
        list.recyclerView.scrollToPosition(9);
        waitFor("second page", () -> MainActivity.articles.size() >= 12);
        assertEquals(12, MainActivity.articles.size());
        assertEquals(12, ids().size());

        list.recyclerView.scrollToPosition(11);
        // A further scroll finds no more documents, so reachedMaxArticles is set, the count stays
        // at 12 and the spinner is hidden.
        waitFor("last page reached", () -> list.reachedMaxArticles);
        assertEquals(12, list.recyclerView.getAdapter().getItemCount());
        assertEquals(View.GONE, list.progressBar.getVisibility());
    }

    @Test
    public void tagChipNarrowsTheListAndTheFirstChipShowsAll() throws Exception {
        ArticlesListActivity list = startList();
        // Marriage matches exactly the four articles with i divisible by 3, and they all fit on
        // one page.
        chip(list, "Marriage").performClick();
        waitFor("tagged page", () -> MainActivity.articles.size() == 4);
        assertEquals(ids("n03", "n06", "n09", "n12"), ids());

        // The Love chip clears the filter to an empty string and reloads the first page of ten.
        chip(list, "Love").performClick();
        waitFor("all again", () -> MainActivity.articles.size() == 10);
        assertEquals("", list.categoryFilter);
    }

    @Test
    public void noInternetOffersRetryAndAnEmptyCollectionSaysSo() throws Exception {
        ConnectivityManager connectivity = (ConnectivityManager) app.getSystemService(Application.CONNECTIVITY_SERVICE);
        // The live network info is saved so it can be restored for the retry below.
        NetworkInfo online = connectivity.getActiveNetworkInfo();
        shadowOf(connectivity).setActiveNetworkInfo(null);
        ArticlesListActivity list = startList();
        assertEquals(View.VISIBLE, list.messageLayout.getVisibility());
        assertEquals(View.VISIBLE, list.retryButton.getVisibility());

        shadowOf(connectivity).setActiveNetworkInfo(online);
        System.setProperty("firebase.firestore.dir", new File(dir, "empty").getPath());
        list.retryButton.performClick();
        // Once the retry succeeds with nothing to show, the retry button hides. The message layout
        // stays visible and switches to the empty-state text.
        waitFor("empty state", () -> list.retryButton.getVisibility() == View.GONE);
        assertEquals(View.VISIBLE, list.messageLayout.getVisibility());
        assertEquals(app.getString(R.string.app_articles_empty_state),
                ((android.widget.TextView) list.findViewById(R.id.mTvMessage)).getText().toString());
    }

    @Test
    public void tappedArticleOpensInTheReaderWithShareTtsSettingsAndRelatedArticles() throws Exception {
        ArticlesListActivity list = startList();
        Article tapped = MainActivity.articles.get(0);
        list.recyclerView.findViewHolderForAdapterPosition(0).itemView.performClick();
        // The tap must start the reader and hand the article over through the static
        // selectedArticle field.
        Intent started = shadowOf(list).getNextStartedActivity();
        assertEquals(DetailArticleActivity.class.getName(), started.getComponent().getClassName());
        assertEquals(tapped, MainActivity.selectedArticle);

        DetailArticleActivity reader = Robolectric.buildActivity(DetailArticleActivity.class, started).setup().get();
        // The related-articles adapter and the closing progress dialog both finish off the main
        // thread, so this waits for both.
        waitFor("related list and closed dialog", () -> reader.adapter != null && !reader.progressDialog.isShowing());
        assertEquals(tapped.getTitle(), reader.titleView.getText().toString());
        assertEquals("By " + tapped.getAuthor(), reader.authorView.getText().toString());
        // n01 has imgSrc "Credit", and the reader prefixes it with "Image by ".
        assertEquals("Image by Credit", reader.imageCreditView.getText().toString());
        assertTrue(shadowOf(reader.webView).getLastLoadDataWithBaseURL().data.contains(tapped.getContent()));
        // Nine related articles are expected for n01 with the data above.
        assertEquals(9, reader.adapter.getItemCount());

        reader.shareButton.performClick();
        // Share is started through the application and wraps its intent. The subject is the title,
        // and the text contains the title, a blank line, then the reader's content.
        Intent send = shadowOf(app).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(tapped.getTitle(), send.getStringExtra(Intent.EXTRA_SUBJECT));
        assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).contains(tapped.getTitle() + "\n\n" + reader.content));

        // The toolbar menu holds a single item, the settings entry, which opens the system
        // text-to-speech settings.
        assertEquals(1, ((Toolbar) reader.findViewById(R.id.toolbar)).getMenu().size());
        shadowOf(reader).clickMenuItem(R.id.action_settings);
        assertEquals("com.android.settings.TTS_SETTINGS", shadowOf(app).getNextStartedActivity().getAction());
    }

    @Test
    public void readerShowsThePromoBannerRemoteConfigGives() throws Exception {
        File config = new File(dir, "remote_config.json");
        try (FileWriter out = new FileWriter(config)) {
            // Turns banners on, sets the banner text and lists one promo app whose bannerUrl is a
            // relative image path.
            out.write("{\"SHOW_PROMO_BANNERS\":true,\"PROMO_BANNER_TEXT\":\"Try our app\","
                    + "\"PROMO_APPS\":[{\"package\":\"com.example.promo\",\"bannerUrl\":\"bg/bg2.jpg\"}]}");
        }
        System.setProperty("firebase.remoteconfig.file", config.getPath());
        // Activated before the reader is built, so the reader sees these values when it starts.
        FirebaseRemoteConfig.getInstance().fetchAndActivate();
        MainActivity.selectedArticle = article("x1", "https://example.org/x1");

        // Built without an intent; the reader takes its article from selectedArticle.
        DetailArticleActivity reader = Robolectric.buildActivity(DetailArticleActivity.class).setup().get();
        waitFor("promo banner", () -> reader.bannerContainer.getVisibility() == View.VISIBLE);
        assertEquals("Try our app", ((android.widget.TextView) reader.findViewById(R.id.adText)).getText().toString());
    }

    @Test
    public void articleWithoutSourceOrPictureReadsWithoutASourceLink() throws Exception {
        // A null source, plus no imgPath or author, because the helper sets neither.
        MainActivity.selectedArticle = article("x2", null);
        DetailArticleActivity reader = Robolectric.buildActivity(DetailArticleActivity.class).setup().get();
        waitFor("dialog closed", () -> !reader.progressDialog.isShowing());
        assertEquals(View.GONE, reader.errorLayout.getVisibility());
        assertEquals("Title x2", reader.titleView.getText().toString());
        assertEquals(View.GONE, reader.sourceIcon.getVisibility());
        // With no source, the row shows empty text and its icon is hidden; clicking it below must
        // start nothing.
        assertEquals("", reader.sourceView.getText().toString());
        reader.sourceView.performClick();
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void readerWithoutAnArticleShowsTheErrorAndItsSourceRowDoesNothing() {
        MainActivity.selectedArticle = null;
        DetailArticleActivity reader = Robolectric.buildActivity(DetailArticleActivity.class).setup().get();
        // With no selected article, the error layout is visible straight after setup, with no
        // waiting.
        assertEquals(View.VISIBLE, reader.errorLayout.getVisibility());
        reader.sourceView.performClick();
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void sourceRowOpensTheSourcePageWithABrowserIcon() throws Exception {
        MainActivity.selectedArticle = article("x3", "https://example.org/x3");
        DetailArticleActivity reader = Robolectric.buildActivity(DetailArticleActivity.class).setup().get();
        reader.sourceView.performClick();
        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals(ArticleSourceActivity.class.getName(), started.getComponent().getClassName());

        ArticleSourceActivity source = Robolectric.buildActivity(ArticleSourceActivity.class, started).setup().get();
        WebView webView = source.findViewById(R.id.source_webview);
        // The source screen loads the article's src and uses the URL's host as its toolbar title.
        assertEquals("https://example.org/x3", shadowOf(webView).getLastLoadedUrl());
        assertEquals("example.org", ((Toolbar) source.findViewById(R.id.toolbar)).getTitle().toString());
        // The loading dialog stays open until the web client reports the page finished.
        // onPageFinished is called by hand because nothing actually loads under Robolectric.
        assertTrue(source.loadingDialog.isShowing());
        shadowOf(webView).getWebViewClient().onPageFinished(webView, "https://example.org/x3");
        assertFalse(source.loadingDialog.isShowing());

        View browser = source.findViewById(R.id.source_browser);
        // The browser icon is visible and opens the same URL with ACTION_VIEW.
        assertEquals(View.VISIBLE, browser.getVisibility());
        browser.performClick();
        Intent view = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("https://example.org/x3", view.getDataString());
    }

    /** Started as nothing in the main version starts it: a plain intent, the screen reads no extras. */
    private ArticlesListActivity startList() throws Exception {
        ArticlesListActivity list = Robolectric.buildActivity(ArticlesListActivity.class,
                new Intent(app, ArticlesListActivity.class)).setup().get();
        // Waits for the first fetch to hide the progress bar, so each test starts from either a
        // loaded first page or the offline message.
        waitFor("first fetch", () -> list.progressBar.getVisibility() == View.GONE);
        return list;
    }

    private static Article article(String id, String src) {
        // Fills only id, title, content and src through the public fields, leaving picture, author
        // and tags unset.
        Article article = new Article();
        article.id = id;
        article.title = "Title " + id;
        article.content = "<p>Body " + id + "</p>";
        article.src = src;
        return article;
    }

    private static Chip chip(ArticlesListActivity list, String text) {
        ChipGroup group = list.findViewById(R.id.chg_category_pills);
        for (int i = 0; i < group.getChildCount(); i++) {
            Chip chip = (Chip) group.getChildAt(i);
            // Chips are matched by their visible text; if none matches, the test fails.
            if (chip.getText().toString().equals(text)) {
                return chip;
            }
        }
        throw new AssertionError("no chip " + text);
    }

    private static Set<String> ids(String... ids) {
        // Expected ids, as a set so that page order is ignored.
        return new HashSet<>(Arrays.asList(ids));
    }

    private static Set<String> ids() {
        Set<String> ids = new HashSet<>();
        // The ids currently loaded in the shared MainActivity.articles list.
        for (Article article : MainActivity.articles) {
            ids.add(article.getId());
        }
        return ids;
    }

    /** Runs the main looper (and time) until done, for up to 5 s: Glide and the reader use threads. */
    private static void waitFor(String what, BooleanSupplier done) throws InterruptedException {
        // At most 250 rounds, each running 20 ms of looper time plus a 20 ms real sleep (about 5 s
        // in all), stopping as soon as done is true.
        for (int i = 0; i < 250 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            Thread.sleep(20);
        }
        // Fails with the given label if the condition never became true.
        assertTrue(what, done.getAsBoolean());
    }
}
