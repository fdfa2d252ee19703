/*
 * Lists articles from the Firestore articles collection and fetches them one page at a time.
 * onCreate builds the toolbar, category chips and list, then calls loadArticles. loadArticles
 * checks the network and either queries Firestore or shows the no-internet message. An empty
 * categoryFilter queries by type "Love"; otherwise it queries by the chosen tag. The article list
 * and the paging cursor are static fields on MainActivity, shared with other screens.
 * onInitialFetchComplete replaces that list, and onLoadMoreComplete appends to it and moves the
 * cursor. reachedMaxArticles and a null cursor stop further paging.
 */
package com.galnonia.lovequotesmessages.activities;

import android.animation.ObjectAnimator;
import android.app.Dialog;
import android.os.Bundle;
import android.os.Handler;
import android.util.TypedValue;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.button.MaterialButton;
import com.google.android.material.chip.Chip;
import com.google.android.material.chip.ChipGroup;
import com.google.android.material.snackbar.Snackbar;
import com.google.android.material.textview.MaterialTextView;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.firestore.FirebaseFirestore;

import com.galnonia.lovequotesmessages.R;
import com.galnonia.lovequotesmessages.models.Article;

import adapters.ArticlesAdapter;

import com.galnonia.lovequotesmessages.util.AdManager;

import androidx.appcompat.app.AppCompatActivity;

import callbacks.ItemClickListener;

import com.google.firebase.firestore.CollectionReference;

import com.google.firebase.firestore.Query;
import com.google.firebase.firestore.QueryDocumentSnapshot;
import com.google.firebase.firestore.QuerySnapshot;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import listeners.ClickListener;
import listeners.DelayedTask;
import listeners.FetchCompleteListener;
import listeners.LoadMoreListener;

import recycler.SpacingDecoration;

import selection.ChipCheckedListener;

import com.google.android.material.chip.ChipDrawable;

import com.google.android.gms.tasks.Task;

import com.galnonia.lovequotesmessages.util.AppUtils;
import utils.FirestoreConstants;
import com.galnonia.lovequotesmessages.util.PreferenceStore;

public class ArticlesListActivity extends AppCompatActivity {

    public static final int DEFAULT_OFFSET = 0;

    public FirebaseFirestore firestore;

    public ArticlesAdapter articlesAdapter = null;

    /**
     * An empty string means no category is selected, and both queries then filter on type "Love".
     * Any other value is matched against the document's tags array.
     */
    public String categoryFilter = "";

    public FirebaseAnalytics analytics;

    public RecyclerView recyclerView = null;

    public LinearLayout contentLayout = null;

    public Dialog loadingDialog = null;

    public PreferenceStore preferences = null;

    public LinearLayout messageLayout = null;

    public MaterialButton retryButton = null;
    public ProgressBar progressBar = null;

    public ChipGroup categoryChipGroup = null;

    public ArticlesListActivity activity = null;

    public AdManager adsHelper;

    public FrameLayout adContainer;

    /**
     * Read once in onCreate from the stored KEY_FULL_SCREEN_ARTICLE_TOAST preference.
     */
    public boolean showFullScreenToast = false;

    /**
     * Set to true when a load-more page comes back empty, and back to false when an initial fetch
     * returns documents. While it is true, loadMoreArticles returns without querying.
     */
    public boolean reachedMaxArticles = false;

    /**
     * The simple class name, used as the tag for every analytics event this screen logs.
     */
    public final String logTag = getClass().getSimpleName();

    @Override
    public final void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_articles_list);

        try {

            activity = this;
            contentLayout = findViewById(R.id.llayActivityHomeContent);
            loadingDialog = AppUtils.createLoadingDialog(this);

            analytics = FirebaseAnalytics.getInstance(this);

            try {
                adContainer = findViewById(R.id.fl_adplaceholder);

                // The ad helper is only created when banner ads are on, so every later use of
                // adsHelper must check for null.
                if (AdManager.bannerAdsEnabled) {
                    adsHelper = new AdManager(this);
                    // post queues the task to run later on the UI thread, after the current
                    // onCreate work has finished.
                    adContainer.post(new DelayedTask(this, 0));
                }
            } catch (Exception e) {
                AppUtils.logException(e);
            }

            firestore = FirebaseFirestore.getInstance();

            preferences = PreferenceStore.getInstance(getApplicationContext());
            showFullScreenToast = preferences.getBoolean("KEY_FULL_SCREEN_ARTICLE_TOAST");

            // Ensures the shared list is never null, so later size checks and the adapter start
            // from an empty list.
            if (MainActivity.articles == null) {
                MainActivity.articles = new ArrayList<>();
            }
        } catch (Exception e) {
            AppUtils.logException(e);
        }

        try {

            Toolbar toolbar = findViewById(R.id.tbrFragmentHome);
            toolbar.setTitle(getResources().getString(R.string.app_articles));

            setSupportActionBar(toolbar);
            toolbar.setNavigationOnClickListener(new ClickListener(this, 0));

            progressBar = findViewById(R.id.prgArticleListProgress);
            recyclerView = findViewById(R.id.rcyArticles);
            recyclerView.setHasFixedSize(true);
            recyclerView.setLayoutManager(new LinearLayoutManager(this, RecyclerView.VERTICAL, false));
            recyclerView.addItemDecoration(new SpacingDecoration(1, this));
            // Scrolling the list is what triggers paging through the load-more listener.
            recyclerView.addOnScrollListener(new LoadMoreListener(this));

            categoryChipGroup = findViewById(R.id.chg_category_pills);
            // Chips are built only when MainActivity.articleCategories has been filled; otherwise the
            // group stays empty.
            if (MainActivity.articleCategories != null) {
                for (String categoryTitle : MainActivity.articleCategories) {
                    // Titles are trimmed here, and addCategoryChip compares them against the
                    // trimmed first category, so stray spaces do not stop the default chip from
                    // being checked.
                    addCategoryChip(categoryTitle.trim());
                }
            }

            // Attached after the chips are added, so checking the default chip in addCategoryChip
            // happens while no listener exists and fires no callback.
            categoryChipGroup.setOnCheckedChangeListener(new ChipCheckedListener(24, this));

            try {

                messageLayout = findViewById(R.id.llayHomeScreenMessage);
                retryButton = findViewById(R.id.mbtn_retry);
                // If this lookup fails, the dialog is dismissed but loading still continues below.
                retryButton.setOnClickListener(new ClickListener(this, 1));
            } catch (Exception e) {
                AppUtils.dismissDialog(loadingDialog);
                AppUtils.logException(e);
            }

            loadArticles();
            AdManager.showInterstitialAds(this, false);

        } catch (Exception e) {

            AppUtils.dismissDialog(loadingDialog);
            // Any other setup failure leaves the list empty and tells the user the feature is
            // unavailable.
            AppUtils.showSnackbar(contentLayout, recyclerView, getString(R.string.app_unavailable_feature), Snackbar.LENGTH_SHORT);
            AppUtils.logException(e);
        }

    }

    public final void addCategoryChip(String category) {

        try {
            Chip chip = new Chip(this, null);
            // The chip's look comes from the CategoryCareChipStyle style rather than from the
            // default chip theme.
            chip.setChipDrawable(ChipDrawable.createFromAttributes(activity, null, 0, R.style.CategoryCareChipStyle));
            chip.setText(category);
            chip.setCheckable(true);
            // The width is in pixels, so chips with short titles keep a common minimum width.
            chip.setMinimumWidth(200);
            chip.setTextAlignment(View.TEXT_ALIGNMENT_CENTER);
            chip.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
            categoryChipGroup.addView(chip);

            // The first category is selected by default
            if (category.equals(MainActivity.articleCategories[0].trim())) {
                chip.setChecked(true);
            }

        } catch (Exception e) {
            AppUtils.logException(e);
        }
    }

    public final void loadArticles() {

        try {

            // Offline, the dialog is closed here. Online, it stays open until the fetch result is
            // handled.
            if (AppUtils.isNetworkAvailable(activity)) {

                loadArticlesOnline();

            } else {

                AppUtils.dismissDialog(loadingDialog);
                showNoInternet();
            }

        } catch (Exception e) {
            AppUtils.dismissDialog(loadingDialog);
            AppUtils.logException(e);
        }
    }


    @Override
    public final void onBackPressed() {

        try {
            // Without ads back simply closes the screen; with them it counts a click and goes
            // through the interstitial helper, which closes the screen.
            if (!AdManager.bannerAdsEnabled) {
                finish();
                return;
            }

            // The back press counts as a user click before the ad helper decides whether to show
            // an ad.
            AdManager.incrementUserClicks();
            AdManager.showInterstitialAds(this, true);
        } catch (Exception e) {
            finish();
            AppUtils.logException(e);
        }
    }

    @Override
    public final void onDestroy() {
        super.onDestroy();

        if (adsHelper != null) {
            adsHelper.destroy();
        }
        // Releases the adapter together with the ad helper when the screen is destroyed.
        if (articlesAdapter != null) articlesAdapter.release();
    }

    @Override
    public final void onPause() {
        if (adsHelper != null) {
            // The ad is paused before super.onPause, and in onResume it is resumed after
            // super.onResume.
            adsHelper.pause();
        }
        super.onPause();
    }

    @Override
    public final void onResume() {
        super.onResume();
        if (adsHelper != null) {
            adsHelper.resume();
        }
        if (recyclerView != null) {
            // Forces the list to redraw when the screen comes back.
            recyclerView.invalidate();
        }
    }

    public final void loadArticlesOnline() {

        try {

            CollectionReference collectionRef = firestore.collection(FirestoreConstants.ARTICLES_COLLECTION);

            Query query;
            // Without a selected category all articles of the default type are fetched
            if (categoryFilter != null && categoryFilter.isEmpty()) {

                query = collectionRef.whereEqualTo("type", "Love");

                // Ordered by ORDER_FIELD so that loadMoreArticles can continue from the last
                // document using the same order.
                query.limit(FirestoreConstants.PAGE_SIZE).orderBy(FirestoreConstants.ORDER_FIELD).get().addOnCompleteListener(new FetchCompleteListener(this, 2));

            } else {
                // A one-element list, so array-contains-any matches any document whose tags
                // include the selected category.
                List<String> selectedTags = Arrays.asList(categoryFilter);
                query = collectionRef.whereArrayContainsAny("tags", selectedTags);
                // Listener code 3 marks the category query, and code 2 marks the default type
                // query.
                query.limit(FirestoreConstants.PAGE_SIZE).orderBy(FirestoreConstants.ORDER_FIELD).get().addOnCompleteListener(new FetchCompleteListener(this, 3));
            }

        } catch (Exception e) {
            AppUtils.dismissDialog(loadingDialog);
            progressBar.setVisibility(View.GONE);
            AppUtils.logException(e);
        }

        // Outside the try block, so the FETCH_ONLINE event is logged even when building the query
        // failed.
        AppUtils.logEvent(analytics, logTag, "ARTICLE", "FETCH_ONLINE");

    }

    /**
     * Asks for the page after MainActivity.lastDocument with the first page's filter and order; the
     * progress bar shows until onLoadMoreComplete.
     */
    public final void loadMoreArticles() {
        try {
            // A null cursor means no first page has arrived yet, so there is nothing to continue
            // from.
            if (reachedMaxArticles || MainActivity.lastDocument == null) {
                return;
            }
            progressBar.setVisibility(View.VISIBLE);
            Query query = firestore.collection(FirestoreConstants.ARTICLES_COLLECTION);
            // Rebuilds the same filter as loadArticlesOnline, so the next page comes from the same
            // result set.
            query = categoryFilter.isEmpty() ? query.whereEqualTo("type", "Love")
                    : query.whereArrayContainsAny("tags", Arrays.asList(categoryFilter));
            // startAfter continues after the saved snapshot in ORDER_FIELD order. If the ordering
            // differed from the first page, pages could skip or repeat documents.
            query.orderBy(FirestoreConstants.ORDER_FIELD).startAfter(MainActivity.lastDocument)
                    .limit(FirestoreConstants.PAGE_SIZE).get().addOnCompleteListener(new FetchCompleteListener(this, 4));
            AppUtils.logEvent(analytics, logTag, "ARTICLE", "FETCH_LOAD_MORE");
        } catch (Exception e) {
            progressBar.setVisibility(View.GONE);
            AppUtils.logException(e);
        }
    }

    public final void onInitialFetchComplete(Task<QuerySnapshot> task) {
        try {

            if (task.isSuccessful()) {
                // Only a non-empty result replaces the shared list, and it also resets the
                // end-of-list flag for the new query.
                if (!task.getResult().isEmpty()) {
                    MainActivity.articles = new ArrayList<>();
                    reachedMaxArticles = false;

                    // Remember the last document for paging
                    MainActivity.lastDocument = task.getResult().getDocuments().get(task.getResult().size() - 1);

                    // Each document is mapped to an Article in query order; showArticles shuffles
                    // them afterwards.
                    for (QueryDocumentSnapshot documentSnapshot : task.getResult()) {
                        Article article = documentSnapshot.toObject(Article.class);
                        MainActivity.articles.add(article);
                    }

                    showArticles();
                    AppUtils.logEvent(analytics, logTag, "ARTICLE", "FETCH_ONLINE_SUCCESS");

                } else {
                    // A successful but empty result does not clear articles shown earlier. It
                    // reshuffles them and refreshes them after 100 ms, and it logs FETCH_FAILED.
                    // The empty state appears only when nothing was loaded before.
                    if (MainActivity.articles != null && MainActivity.articles.size() > 0) {
                        Collections.shuffle(MainActivity.articles);
                        if (articlesAdapter != null) {
                            articlesAdapter.notifyDataSetChanged();
                        }

                        new Handler().postDelayed(new DelayedTask(this, 2), 100L);
                        AppUtils.logEvent(analytics, logTag, "ARTICLE", "FETCH_FAILED");
                    } else {
                        showEmptyState();
                    }
                    AppUtils.dismissDialog(loadingDialog);
                }

            } else {

                // A failed query keeps any earlier articles too, but task 3 is posted only when an
                // adapter already exists.
                if (MainActivity.articles != null && MainActivity.articles.size() > 0) {

                    Collections.shuffle(MainActivity.articles);
                    if (articlesAdapter != null) {
                        articlesAdapter.notifyDataSetChanged();

                        new Handler().postDelayed(new DelayedTask(this, 3), 100L);
                    }
                    AppUtils.logEvent(analytics, logTag, "ARTICLE", "FETCH_FAILED");
                } else {

                    showEmptyState();
                }
                AppUtils.dismissDialog(loadingDialog);
            }
        } catch (Exception e) {
            AppUtils.logException(e);
            AppUtils.dismissDialog(loadingDialog);
        }
        // Runs after every outcome, including exceptions, so the progress bar never stays visible.
        // On success the dialog is left to the tasks posted from showArticles.
        progressBar.setVisibility(View.GONE);
    }

    public final void onLoadMoreComplete(Task<QuerySnapshot> task) {

        try {

            if (task.isSuccessful()) {
                if (!task.getResult().isEmpty()) {

                    // Moves the cursor to this page's last document. For example, a page of 10
                    // documents saves the one at index 9 for the next startAfter.
                    MainActivity.lastDocument = task.getResult().getDocuments().get(task.getResult().size() - 1);

                    List<Article> tmpArticles = new ArrayList<>();
                    for (QueryDocumentSnapshot documentSnapshot : task.getResult()) {
                        Article article = documentSnapshot.toObject(Article.class);

                        // Skip articles that are already listed
                        if (!MainActivity.articles.contains(article) && !tmpArticles.contains(article)) {
                            tmpArticles.add(article);
                        }
                    }

                    if (tmpArticles.size() > 0) {
                        // Only the new page is shuffled, so the articles already on screen keep
                        // their order.
                        Collections.shuffle(tmpArticles);
                    }

                    if (articlesAdapter != null) {
                        // The adapter's list is MainActivity.articles, so this appends the new
                        // articles to the shared list once.
                        articlesAdapter.addArticles(tmpArticles);
                        articlesAdapter.notifyDataSetChanged();
                    }

                    AppUtils.logEvent(analytics, logTag, "ARTICLE", "FETCH_LOAD_MORE_SUCCESS");

                } else {
                    // An empty page marks the end of the results, so further scrolling sends no
                    // more queries.
                    reachedMaxArticles = true;

                    AppUtils.logEvent(analytics, logTag, "ARTICLE", "REACHED_MAX");
                }
            } else {
                // A failed page leaves reachedMaxArticles unchanged, so a later scroll can try
                // again from the same cursor.
                AppUtils.dismissDialog(loadingDialog);

                AppUtils.logEvent(analytics, logTag, "ARTICLE", "FETCH_LOAD_MORE_FAILED");
            }
        } catch (Exception e) {
            AppUtils.logException(e);
            AppUtils.dismissDialog(loadingDialog);
        }
        progressBar.setVisibility(View.GONE);
    }

    public final void showArticles() {

        try {

            if (MainActivity.articles != null && MainActivity.articles.size() > 0) {

                // Shuffled before the adapter is built, so each fresh load shows the articles in a
                // new order.
                Collections.shuffle(MainActivity.articles);
            }
            if (articlesAdapter != null) {
                // Releases the old adapter before it is replaced, as onDestroy does.
                articlesAdapter.release();
            }

            articlesAdapter = new ArticlesAdapter(this, MainActivity.articles);
            recyclerView.setAdapter(articlesAdapter);

            // The click listener is assigned after the adapter is attached, and it is replaced
            // together with the adapter on each reload.
            articlesAdapter.listener = new ItemClickListener(17, this);

            // Task 1 runs after AppUtils.UI_DELAY, giving the new adapter time to lay out first.
            new Handler().postDelayed(new DelayedTask(this, 1), AppUtils.UI_DELAY);

        } catch (Exception e) {
            AppUtils.dismissDialog(loadingDialog);
            AppUtils.logException(e);
        }
    }

    public final void showNoInternet() {
        try {
            messageLayout.setVisibility(View.VISIBLE);
            progressBar.setVisibility(View.GONE);

            AppCompatImageView imageView = findViewById(R.id.iv_collection_single_block);
            // Moves the image 60 pixels up over one second, starting after 0.6 seconds.
            ObjectAnimator imageViewAnim = ObjectAnimator.ofFloat(imageView, "translationY", -60.0F);
            imageViewAnim.setDuration(1000);
            imageViewAnim.setStartDelay(600);
            imageViewAnim.start();

            AppUtils.logEvent(analytics, logTag, "ARTICLE", "NO_INTERNET");
        } catch (Exception e) {
            AppUtils.dismissDialog(loadingDialog);
            AppUtils.logException(e);
        }
    }

    public final void showEmptyState() {
        try {
            messageLayout.setVisibility(View.VISIBLE);

            // The empty state reuses the no-internet layout and swaps in its own image and text.
            MaterialTextView messageTextView = findViewById(R.id.mTvMessage);
            AppCompatImageView imageView = findViewById(R.id.iv_collection_single_block);
            imageView.setImageResource(R.drawable.ic_information);

            messageTextView.setText(R.string.app_articles_empty_state);

            // Null if the lookup in onCreate failed. Retry is hidden here but stays as laid out in
            // the no-internet view.
            if (retryButton != null) {
                retryButton.setVisibility(View.GONE);
            }

            ObjectAnimator imageViewAnim = ObjectAnimator.ofFloat(imageView, "translationY", -60.0F);
            imageViewAnim.setDuration(1000);
            imageViewAnim.setStartDelay(600);
            imageViewAnim.start();

        } catch (Exception e) {
            AppUtils.dismissDialog(loadingDialog);
            AppUtils.logException(e);
        }
    }
}
