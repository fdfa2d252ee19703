/*
 * Lists picture quotes for one main category as a shuffled vertical list, with an optional row of
 * tag chips whose values name the Firestore collection to read. onCreate reads the category and an
 * optional "name@value" tag from the intent and stores the chosen set name under
 * KEY_PICTURE_QUOTE_SET. It then either loads favourites or calls fetchQuoteSet, which reads that
 * stored name back. fetchQuoteSet queries Firestore on a background executor or, for the default
 * tag with a filled session cache, goes straight to loadCachedQuotes. Loaded quotes pass through
 * setupQuotesAdapter, which shuffles them and publishes the copy in the static
 * MainActivity.quoteImageList that the adapter and the JSON caches share.
 */
package com.galnonia.lovequotesmessages.activities;

import callbacks.PictureClickCallback;

import androidx.core.view.ViewCompat;
import androidx.core.view.ViewPropertyAnimatorCompat;

import com.google.firebase.firestore.CollectionReference;
import com.google.firebase.firestore.FirebaseFirestore;

import android.app.Dialog;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.util.TypedValue;
import android.view.View;
import android.view.animation.DecelerateInterpolator;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.google.android.material.button.MaterialButton;
import com.google.android.material.chip.Chip;
import com.google.android.material.chip.ChipGroup;
import com.google.android.material.snackbar.Snackbar;
import com.google.firebase.analytics.FirebaseAnalytics;
import helpers.QuoteSetFetchTask;
import com.galnonia.lovequotesmessages.R;
import com.galnonia.lovequotesmessages.models.QuoteImage;

import com.google.android.gms.ads.AdView;

import androidx.appcompat.app.AppCompatActivity;

import helpers.ActionRunnable;
import helpers.ImageLoadTarget;
import helpers.ViewClickListener;

import adapters.QuotesAdapter;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Executors;

import com.galnonia.lovequotesmessages.util.AdManager;
import com.galnonia.lovequotesmessages.util.AppUtils;
import com.galnonia.lovequotesmessages.util.PreferenceStore;
import com.galnonia.lovequotesmessages.util.RemoteConfig;

import recycler.SpacingItemDecoration;

import selection.CheckedStateListener;

public class PictureQuotesListActivity extends AppCompatActivity {
    /**
     * Index of the first element, used both for list positions and for the name part of a split
     * "name@value" tag.
     */
    public static final int INDEX_START = 0;
    public PictureQuotesListActivity selfActivity = null;
    public LinearLayout emptyLayout = null;
    public PreferenceStore preferences = null;
    public RecyclerView quotesRecyclerView = null;
    public QuotesAdapter quotesAdapter = null;
    public LinearLayout noInternetLayout = null;
    public LinearLayout rootLayout = null;
    /**
     * Network state captured once in onCreate; fetchQuoteSet and the chip row visibility read this
     * value instead of checking again.
     */
    public boolean isOnline = false;
    public boolean showFullScreenToast = false;
    public boolean isLoadingMore = false;
    /**
     * Set when fetchQuoteSet is asked for a named set; loadCachedQuotes then shows a data error
     * instead of fetching again, so an empty result ends after one request.
     */
    public boolean isFreshDataLoading = false;
    public List quoteList = null;
    public QuoteImage selectedQuote = null;
    public String mainCategoryName = "";
    /**
     * Extra milliseconds added to AppUtils.DELAY_MS before the runnable posted by
     * setupQuotesAdapter: 0 for cached data and 1500 once a network request has started, so a
     * network load waits DELAY_MS + 1500.
     */
    public int pauseDelay = 0;
    public int fullScreenTapCount = 0;
    public ChipGroup tagChipGroup = null;
    /**
     * Tags are "name@value" strings: the name is shown on a chip and compared, and the value names
     * a Firestore collection. defaultTagName is the name of the first entry in tagArray.
     */
    public String selectedTagName = "", defaultTagName = "",
            selectedTagValue = "";
    public final String screenName = this.getClass().getSimpleName();
    public String[] tagArray;
    public Dialog loadingDialog;
    public FirebaseAnalytics analytics;
    public FrameLayout adContainer;
    public AdView adView;
    public CollectionReference currentRequest;
    public FirebaseFirestore firestore;
    public AppCompatImageView emptyIcon;

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_quotes_list);
        // This block initializes shared state; a failure is logged and the view setup below still
        // runs, with any field not yet assigned left at its initial value.
        try {
            selfActivity = this;
            rootLayout = findViewById(R.id.picture_quotes_root);
            loadingDialog = AppUtils.createLoadingDialog(this);
            analytics = FirebaseAnalytics.getInstance(this);
            loadBannerAd();
            isOnline = AppUtils.isNetworkAvailable(this);
            firestore = FirebaseFirestore.getInstance();
            preferences = PreferenceStore.getInstance(getApplicationContext());
            showFullScreenToast = preferences.getBoolean("KEY_FULL_SCREEN_PICTURE_QUOTE_TOAST");
            fullScreenTapCount = preferences.getInt("KEY_FULL_SCREEN_PICTURE_QUOTE_TAP_COUNT", 0);
            // Resets the static list shared with MainActivity so that items from an earlier screen
            // are not shown before this screen loads its own.
            MainActivity.quoteImageList = new ArrayList<>();
            quoteList = new ArrayList<>();
            mainCategoryName = getIntent().getStringExtra("MAIN_CATEGORY_NAME");
        } catch (Exception e) {
            AppUtils.logException(e);
        }
        try {
            Toolbar toolbar = findViewById(R.id.picture_quotes_toolbar);
            setSupportActionBar(toolbar);
            toolbar.setTitle(mainCategoryName);
            toolbar.setNavigationOnClickListener(new ViewClickListener(this, 0));
            quotesRecyclerView = findViewById(R.id.quotesRecyclerView);
            emptyLayout = findViewById(R.id.emptyLayout);
            emptyIcon = findViewById(R.id.emptyIcon);
            tagChipGroup = findViewById(R.id.chipGroup);
            try {
                noInternetLayout = findViewById(R.id.shade_container);
                MaterialButton retryButton = findViewById(R.id.retryButton);
                retryButton.setOnClickListener(new ViewClickListener(this, 1));
            } catch (Exception e) {
                AppUtils.dismissDialog(loadingDialog);
                AppUtils.logException(e);
            }
            String tagValue = getIntent().getStringExtra("SELECTED_TAG");
            tagArray = AppUtils.buildTagArray(tagValue, MainActivity.tagOptions);
            // Only the default name is kept here; the selected value comes from the intent tag
            // below.
            if (tagArray != null && tagArray.length > 0) {
                String[] defaultParts = tagArray[INDEX_START].trim().split("@");
                defaultTagName = defaultParts[INDEX_START].trim();
                // the default tag must carry a value part after "@"
                defaultParts[1].trim();
            }
            // Example: an intent tag "Love@love_set" gives selectedTagName "Love" and
            // selectedTagValue "love_set". With no tag the name falls back to the default and the
            // value stays empty, which leads to the "quotes" set.
            if (tagValue != null && !tagValue.isEmpty()) {
                String[] parts = tagValue.split("@");
                selectedTagName = parts[INDEX_START].trim();
                selectedTagValue = parts[1].trim();
            } else selectedTagName = defaultTagName;
            // The set to list is the opening tag's, else the default set, whatever a chip chose
            // on an earlier visit.
            preferences.putString("KEY_PICTURE_QUOTE_SET", selectedTagValue.isEmpty() ? "quotes" : selectedTagValue);
            // A non-empty tag value goes through reloadQuotes, which clears the list first;
            // otherwise the category decides between favourites and the stored set. Both network
            // paths reach fetchQuoteSet(""), which reads the set name stored just above.
            if (AppUtils.isNetworkAvailable(this)) {
                if (!selectedTagValue.isEmpty()) {
                    reloadQuotes();
                } else {
                    loadQuotesForCategory();
                }
            } else {
                AppUtils.dismissDialog(loadingDialog);
                showNoInternet();
            }
            if (tagArray != null && tagArray.length > INDEX_START)
                for (String tag : tagArray) {
                    tag = tag.trim();
                    addTagChip(tag);
                }
            // Attached only after every chip exists and the matching one is checked, so that
            // initial check does not reach CheckedStateListener.
            tagChipGroup.setOnCheckedChangeListener(new CheckedStateListener(26, this));
            // The chip row is made visible only for "Quote Wallpapers" and only when the network
            // was available at creation.
            if (isOnline && mainCategoryName.equals("Quote Wallpapers")) {
                tagChipGroup.setVisibility(View.VISIBLE);
            }
            AppUtils.logEvent(analytics, screenName, "LIST_IMAGE_QUOTES", selectedTagName);
        } catch (Exception e) {
            AppUtils.dismissDialog(loadingDialog);
            AppUtils.logException(e);
        }
    }

    /**
     * Builds one checkable chip from a "name@value" string: the text is the name and the view tag
     * holds the value. A string without "@" fails at parts[1] before any chip is created, so
     * nothing is added and the error is logged.
     */
    public final void addTagChip(String tagString) {
        try {
            String[] parts = tagString.split("@");
            String tagName = parts[INDEX_START];
            String tagValue = parts[1];
            Chip chip = new Chip(this, null);
            chip.setChipDrawable(com.google.android.material.chip.ChipDrawable.createFromAttributes(this, null, 0, R.style.PictureTagChipStyle));
            chip.setText(tagName);
            chip.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
            chip.setTag(tagValue);
            chip.setCheckable(true);
            chip.setMinimumWidth(200);
            chip.setTextAlignment(View.TEXT_ALIGNMENT_CENTER);
            tagChipGroup.addView(chip);
            if (tagName.equals(selectedTagName))
                chip.setChecked(true);
        } catch (Exception e) {
            AppUtils.dismissDialog(loadingDialog);
            AppUtils.logException(e);
        }
    }

    /**
     * Shows the saved favourites from PreferenceStore, but still requires a network connection and
     * shows the no-internet layout without one. A null or empty favourites list shows the empty
     * layout and raises its icon by 50 pixels over 750 ms after a one-second delay.
     */
    public final void loadSavedQuotes() {
        try {
            if (AppUtils.isNetworkAvailable(selfActivity)) {
                quoteList = preferences.getFavouriteQuotes();
                if (quoteList != null && quoteList.size() > 0)
                    setupQuotesAdapter();
                else {
                    AppUtils.dismissDialog(loadingDialog);
                    emptyLayout.setVisibility(View.VISIBLE);
                    ViewPropertyAnimatorCompat animatorCompat = ViewCompat.animate(emptyIcon);
                    animatorCompat.translationY(-50.0F);
                    animatorCompat.setDuration(750L);
                    animatorCompat.setStartDelay(1000L);
                    animatorCompat.setInterpolator(new DecelerateInterpolator(1.2F));
                    animatorCompat.start();
                }
            } else {
                AppUtils.dismissDialog(loadingDialog);
                showNoInternet();
            }
        } catch (Exception e) {
            AppUtils.logException(e);
            AppUtils.dismissDialog(loadingDialog);
        }
    }

    /**
     * A non-empty categoryName keeps the set name "quotes" and marks a fresh load. An empty name
     * loads the set stored under KEY_PICTURE_QUOTE_SET. When the session JSON cache is filled and
     * the default tag is selected, no network request is made at all.
     */
    public final void fetchQuoteSet(String categoryName) {
        try {
            String categorySet = "quotes";
            // The network path is taken when the session JSON cache is null or empty, or when a
            // non-default tag is selected, because loadCachedQuotes writes that cache only for the
            // default tag.
            if (MainActivity.cachedQuoteImagesJson == null || MainActivity.cachedQuoteImagesJson.isEmpty() || !selectedTagName.equals(defaultTagName)) {
                if (isOnline) {
                    pauseDelay = 1500;
                    String activeCategory = preferences.getString("KEY_PICTURE_QUOTE_SET", "quotes");
                    if (!categoryName.isEmpty()) {
                        int setVersion = RemoteConfig.dataVersion;
                        isFreshDataLoading = true;
                    } else {
                        categorySet = activeCategory;
                    }
                    // An empty stored set name gives a data error snackbar instead of a query.
                    if (categorySet != null && !categorySet.isEmpty()) {
                        currentRequest = firestore.collection(categorySet);
                        // The request runs on a new single-thread executor. Its result comes back
                        // through QuoteSetFetchTask, so completion is asynchronous to this call.
                        Executors.newSingleThreadExecutor().execute(new QuoteSetFetchTask(this));
                    } else {
                        AppUtils.dismissDialog(loadingDialog);
                        AppUtils.showSnackbar(rootLayout, quotesRecyclerView, getString(R.string.msg_data_err), Snackbar.LENGTH_SHORT);
                    }
                } else {
                    // This branch follows the isOnline value taken in onCreate, not the current
                    // connection.
                    AppUtils.dismissDialog(loadingDialog);
                    AppUtils.showSnackbar(rootLayout, quotesRecyclerView, getString(R.string.msg_no_int), Snackbar.LENGTH_SHORT);
                }
            } else {
                loadCachedQuotes();
                AppUtils.logEvent(analytics, screenName, "FIREBASE_DB", "SESSION_COPY");
            }

        } catch (Exception e) {
            AppUtils.logException(e);
            AppUtils.dismissDialog(loadingDialog);
        }

    }

    /**
     * Fills the list from the first source that has data: the current quoteList, then the JSON
     * stored under KEY_QUOTE_IMAGES_DATA, then one fetch of the "quotes" set. Once that fetch has
     * started (isFreshDataLoading), a later empty pass shows a data error instead of fetching
     * again.
     */
    public final void loadCachedQuotes() {
        try {
            if (quoteList != null && quoteList.size() > INDEX_START) {
                quoteList.size();
                // setupQuotesAdapter must run first because it replaces
                // MainActivity.quoteImageList with the shuffled copy that is serialized next, so
                // the stored JSON matches the order shown.
                setupQuotesAdapter();
                // Only default-tag data is written to the preference and the session cache; lists
                // for other tags are not cached here.
                if (selectedTagName.equals(defaultTagName)) {
                    String cachedJson = new com.google.gson.Gson().toJson(MainActivity.quoteImageList);
                    preferences.putString("KEY_QUOTE_IMAGES_DATA", cachedJson);
                    MainActivity.cachedQuoteImagesJson = cachedJson;
                }
            } else {
                String cachedJson = preferences.getString("KEY_QUOTE_IMAGES_DATA", null);
                if (cachedJson != null && !cachedJson.isEmpty()) {
                    // Arrays.asList gives a fixed-size list; Collections.shuffle in
                    // setupQuotesAdapter still works on it because it only swaps elements.
                    QuoteImage[] images = new com.google.gson.Gson().fromJson(cachedJson, QuoteImage[].class);
                    quoteList = Arrays.asList(images);
                    setupQuotesAdapter();
                    AppUtils.logEvent(analytics, screenName, "FIREBASE_DB", "SHARED_PREFS");
                } else if (!isFreshDataLoading) {
                    int setVersion = RemoteConfig.dataVersion;
                    // Example: with an empty list and no stored JSON, the first pass lands here
                    // and fetchQuoteSet("quotes") sets isFreshDataLoading. If this method runs
                    // again with nothing loaded, it reaches the error branch below.
                    fetchQuoteSet("quotes");
                } else {
                    AppUtils.dismissDialog(loadingDialog);
                    AppUtils.showSnackbar(rootLayout, quotesRecyclerView, getString(R.string.msg_data_err), Snackbar.LENGTH_SHORT);
                }
            }
        } catch (Exception e) {
            AppUtils.logException(e);
            AppUtils.dismissDialog(loadingDialog);
        }
    }

    /**
     * Replaces a non-null list with an empty one, then fetches the set stored under
     * KEY_PICTURE_QUOTE_SET. The empty list matters when fetchQuoteSet falls back to
     * loadCachedQuotes, which would otherwise reuse the old items.
     */
    public final void reloadQuotes() {
        try {
            if (quoteList != null)
                quoteList = new ArrayList<>();
            fetchQuoteSet("");
        } catch (Exception e) {
            AppUtils.logException(e);
            AppUtils.dismissDialog(loadingDialog);
        }
    }

    /**
     * Only "Favourites" differs, reading saved quotes; every other name, listed or not, fetches
     * the stored set with fetchQuoteSet("").
     */
    public final void loadQuotesForCategory() {
        try {
            switch (mainCategoryName) {
                case "Quote Wallpapers":
                case "Latest Quotes":
                case "Random":
                    fetchQuoteSet("");
                    break;
                case "Favourites":
                    loadSavedQuotes();
                    break;
                default:
                    fetchQuoteSet("");
                    break;
            }
        } catch (Exception e) {
            AppUtils.dismissDialog(loadingDialog);
            AppUtils.logException(e);
        }
    }

    /**
     * Shuffles quoteList in place, copies it into MainActivity.quoteImageList and binds a new
     * QuotesAdapter to that copy. A null or empty list only dismisses the loading dialog.
     */
    public final void setupQuotesAdapter() {
        try {
            if (quoteList == null || quoteList.size() <= INDEX_START) {
                AppUtils.dismissDialog(loadingDialog);
            } else {
                Collections.shuffle(quoteList);
                MainActivity.quoteImageList = new ArrayList<>(quoteList);
                LinearLayoutManager layoutManager = new LinearLayoutManager(this);
                quotesRecyclerView.setLayoutManager(layoutManager);
                quotesAdapter = new QuotesAdapter(this, MainActivity.quoteImageList, analytics);
                quotesRecyclerView.setAdapter(quotesAdapter);
                quotesAdapter.clickCallback = new PictureClickCallback(27, this);
                // The spacing decoration is added once, so repeated setups keep the same spacing.
                if (quotesRecyclerView.getItemDecorationCount() == 0)
                    quotesRecyclerView.addItemDecoration(new SpacingItemDecoration(2, this));
            }
        } catch (Exception e) {
            AppUtils.logException(e);
            AppUtils.dismissDialog(loadingDialog);
        }
        // Posted in every case, even when nothing was bound or an exception was caught; the delay
        // is AppUtils.DELAY_MS plus pauseDelay.
        new Handler().postDelayed(new ActionRunnable(this, 0), AppUtils.DELAY_MS + pauseDelay);
    }

    /**
     * Shows the activity's loading dialog first, then has Glide load the bitmap from the URL built
     * from the quote's image path into an ImageLoadTarget. This method dismisses the dialog itself
     * only when setting up the request throws.
     */
    public static void loadQuoteImage(PictureQuotesListActivity activity, QuoteImage quoteImage) {
        try {
            activity.loadingDialog.show();
            String imageUrl = AppUtils.buildImageUrl(quoteImage.getImagePath());
            RequestBuilder<Bitmap> requestBuilder = Glide.with(activity).asBitmap().load(imageUrl);
            requestBuilder.into(new ImageLoadTarget(activity, 1));
        } catch (Exception e) {
            AppUtils.dismissDialog(activity.loadingDialog);
            AppUtils.logException(e);
        }
    }

    /**
     * The AdView is created only when banner ads are enabled, and the ActionRunnable is queued on
     * the container to run later on the UI thread. Otherwise adView stays null, which onPause,
     * onResume and onDestroy check before using it.
     */
    private void loadBannerAd() {
        try {
            adContainer = findViewById(R.id.picture_quotes_banner);
            if (AdManager.bannerAdsEnabled) {
                adView = new AdView(this);
                adContainer.post(new ActionRunnable(this, 1));
            }
        } catch (Exception e) {
            AppUtils.logException(e);
        }
    }

    public final void showNoInternet() {
        try {
            noInternetLayout.setVisibility(View.VISIBLE);
            AppUtils.logEvent(analytics, screenName, "LIST_IMAGE_QUOTES", "NO_INTERNET");
        } catch (Exception e) {
            AppUtils.dismissDialog(loadingDialog);
            AppUtils.logException(e);
        }
    }

    /**
     * With banner ads disabled the screen finishes; otherwise it counts a click and calls
     * AdManager.showInterstitialAds, and this method does not call finish itself on that path. An
     * exception falls back to finish().
     */
    @Override
    public final void onBackPressed() {
        try {
            if (!AdManager.bannerAdsEnabled) {
                finish();
            } else {
                AdManager.incrementUserClicks();
                AdManager.showInterstitialAds(this, true);
            }
        } catch (Exception e) {
            finish();
            AppUtils.logException(e);
        }
    }

    /**
     * Besides destroying the AdView, it sets the static MainActivity.quoteImageList to null, so
     * any later reader of that shared list sees null until it is set again.
     */
    @Override
    public final void onDestroy() {
        super.onDestroy();
        if (adView != null)
            adView.destroy();
        if (quotesAdapter != null)
            quotesAdapter = null;
        if (MainActivity.quoteImageList != null)
            MainActivity.quoteImageList = null;
        if (quoteList != null)
            quoteList = null;
    }

    @Override
    public final void onPause() {
        if (adView != null)
            adView.pause();
        super.onPause();
    }

    @Override
    public final void onResume() {
        super.onResume();
        if (adView != null)
            adView.resume();
    }
}
