/*
 * Searches Unsplash or Pixabay for photos, picked by the "TYPE" intent extra, shows the portrait
 * ones in a two-column grid, and returns the chosen photo's URL to the caller as an activity
 * result. onCreate picks a random featured query and calls fetchPhotos, which builds the address
 * with buildSearchUrl and enqueues an OkHttp call with an ApiCallback bound to this activity.
 * parseResponse turns a raw body into PhotoItem entries on the static MainActivity.photoItems list
 * and then calls refreshAdapter, which runs a PhotosResultRunnable on the UI thread. Paging and
 * loading state sits in public fields, and the listener and runnable objects are all handed this
 * activity. The first good response is stored in PreferenceStore and replayed if the first load
 * fails.
 */
package com.galnonia.lovequotesmessages.activities;

import callback.PhotoClickCallback;

import api.ApiCallback;

import okhttp3.OkHttpClient;
import okhttp3.Request;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.method.LinkMovementMethod;
import android.text.method.MovementMethod;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatEditText;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import okhttp3.Call;

import helpers.PhotosResultRunnable;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.galnonia.lovequotesmessages.R;
import com.galnonia.lovequotesmessages.models.PhotoItem;

import androidx.appcompat.app.AppCompatActivity;
import base.NavigationClickListener;

import listeners.CategoryClickListener;
import listeners.LinkSpan;
import listeners.PhotoScrollListener;
import listeners.ProfileClickListener;
import listeners.ReloadRunnable;

import adapters.CategoryAdapter;
import adapters.PhotoGridAdapter;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Objects;
import java.util.concurrent.TimeUnit;

import helpers.PhotographerClickListener;
import helpers.SearchEditorActionListener;
import helpers.SearchTextWatcher;

import com.galnonia.lovequotesmessages.util.AdManager;
import com.galnonia.lovequotesmessages.util.AppUtils;
import com.galnonia.lovequotesmessages.util.PreferenceStore;
import utils.ServiceUrls;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Also acts as the click listener for the search and clear buttons, dispatched by view id in
 * onClick.
 */
public class OnlinePhotosListActivity extends AppCompatActivity implements View.OnClickListener {
    /**
     * Starting value of selectedIndex, a position in MainActivity.photoItems.
     */
    public static final int DEFAULT_INDEX = 0;
    /**
     * Sent as per_page to both services, so each page asks for 30 results.
     */
    public final Integer perPage = 30;
    public final String logTag = getClass().getSimpleName();
    /**
     * Labels for the horizontal category strip; one ArrayList copy of them is shared by
     * CategoryAdapter and CategoryClickListener.
     */
    public final String[] searchTerms = {
            "Wallpapers", "Backgrounds", "Nature", "Landscape", "Beach", "Mountain", "Autumn",
            "Desert", "Flowers", "Food", "Lake", "Minimal", "Happy", "Love", "Summer", "Spring",
            "Space", "Sunset", "Sea", "Sky", "Travel"};
    /**
     * Pool for the opening query; onCreate shuffles an Arrays.asList view of this array, which
     * reorders the array itself.
     */
    public final String[] featuredTerms = {
            "Nature", "Sky", "Landscape", "Mountain", "Flowers", "Sunset", "Love"};
    public RelativeLayout rootLayout = null;
    public OnlinePhotosListActivity activityInstance = null;

    public AppCompatImageView clearButton = null;
    public AppCompatImageView statusImage = null;

    public LinearLayout errorLayout = null;
    public LinearLayout contentLayout = null;
    public RecyclerView photoGrid;
    public RecyclerView categoryRecycler;
    public CategoryAdapter categoryAdapter;
    public PhotoGridAdapter photoAdapter;

    public PreferenceStore prefs = null;

    public FirebaseAnalytics analytics;

    public TextView statusText = null;
    public ProgressBar progressBar = null;

    public AppCompatEditText searchEditText;
    /**
     * "unsplash" selects Unsplash everywhere below; any other value selects the Pixabay branch.
     */
    public String sourceType = "";
    public int visibleCount;
    public int loadedCount;
    /**
     * Read by returnSelectedImage and bindPhotographerCredit to find the chosen item in
     * MainActivity.photoItems.
     */
    public int selectedIndex = DEFAULT_INDEX;
    public boolean isLoading = false;
    /**
     * Cleared by the first cacheResponse call or by the first failed parse; after that, no
     * response is cached and no cached one is replayed.
     */
    public boolean isInitialLoad = true;
    public boolean isLastPage = false;
    public boolean isSearching = false;
    /**
     * Pages start at 1; buildSearchUrl reads this value when it builds the address, so it must be
     * set before fetchPhotos.
     */
    public int currentPage = 1;
    /**
     * Fallback page count until an Unsplash response supplies total_pages; Pixabay responses never
     * change it.
     */
    public int totalPages = 200;
    /**
     * Replaced in onCreate by a shuffled featured term; searchFor compares new queries against it.
     */
    public String currentQuery = "Love";
    public Dialog loadingDialog;

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_online_photos_grid);

        // All setup shares one try block, so an exception stops the remaining setup, is logged,
        // and the loading dialog is dismissed.
        try {
            activityInstance = this;

            loadingDialog = AppUtils.createLoadingDialog(this);
            prefs = PreferenceStore.getInstance(this);
            analytics = FirebaseAnalytics.getInstance(this);

            rootLayout = findViewById(R.id.content_layout);
            Toolbar toolbar = findViewById(R.id.toolbar_layout);
            setSupportActionBar(toolbar);

            toolbar.setTitle(getResources().getString(R.string.online_photos));
            toolbar.setNavigationOnClickListener(new NavigationClickListener(9, this));

            searchEditText = findViewById(R.id.edit_query_text);
            clearButton = findViewById(R.id.btn_clear_text);

            errorLayout = findViewById(R.id.layout_search_status);
            statusImage = findViewById(R.id.img_status);
            statusText = findViewById(R.id.text_status_message);

            progressBar = findViewById(R.id.progress_bar);

            contentLayout = findViewById(R.id.layout_content);

            findViewById(R.id.btn_search).setOnClickListener(this);
            clearButton.setOnClickListener(this);

            // The alternate hint is set for any source other than "unsplash".
            sourceType = getIntent().getStringExtra("TYPE");
            if (!sourceType.equals("unsplash")) {
                searchEditText.setHint(getString(R.string.hint_search_pix));
            }

            List<String> searchList = Arrays.asList(featuredTerms);

            // Taking the first element after the shuffle gives a random featured term each launch,
            // for example "Sky".
            Collections.shuffle(searchList);
            currentQuery = searchList.get(0).trim();

            // The grid and its adapter are created here, before the first request is queued;
            // searchFor and onDestroy use both.
            setupGrid();

            fetchPhotos(currentQuery);

            categoryRecycler = findViewById(R.id.recycler_category_grid);

            LinearLayoutManager layoutManager = new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false);
            categoryRecycler.setLayoutManager(layoutManager);

            List<String> stringList = Arrays.asList(searchTerms);
            ArrayList<String> searchTermsList = new ArrayList<>(stringList);

            // The same searchTermsList instance goes to the adapter and to the click listener, so
            // both see the same positions.
            categoryAdapter = new CategoryAdapter(this, searchTermsList, 1);
            categoryRecycler.setAdapter(categoryAdapter);
            categoryAdapter.clickListener = new CategoryClickListener(this, 0, searchTermsList);

            searchEditText.setOnEditorActionListener(new SearchEditorActionListener(this, 1));
            searchEditText.addTextChangedListener(new SearchTextWatcher(this, 2));

            AppUtils.logEvent(analytics, logTag, "ONLINE_PHOTO", sourceType);

        } catch (Exception e) {

            AppUtils.logError(e);
            AppUtils.dismissDialog(loadingDialog);
        }
    }

    @Override
    public final void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only a successful result that carries data and request code 989 is relayed.
        if (data != null && resultCode == RESULT_OK && requestCode == 989) {

            try {
                String downloadUrl = data.getStringExtra("ONLINE_IMAGE_URL");
                // A result with no URL extra leaves this activity open.
                if (downloadUrl != null) {
                    Intent postIntent = new Intent();
                    // Passes the returned URL on to this activity's own caller under the same
                    // extra key, then closes.
                    postIntent.putExtra("ONLINE_IMAGE_URL", downloadUrl);
                    setResult(RESULT_OK, postIntent);
                    finish();
                }

            } catch (Exception e) {
                AppUtils.logError(e);
                AppUtils.dismissDialog(loadingDialog);
            }
        }

        // Runs for every result, including ones that do not match the check above.
        AppUtils.dismissDialog(loadingDialog);
    }

    @Override
    public final void onBackPressed() {

        try {
            finish();
            // Counting the click after finish still runs because finish only schedules the close; if it
            // throws, finish is called again in the catch.
            AdManager.incrementUserClicks();

        } catch (Exception e) {
            finish();
            AppUtils.logError(e);
        }
    }

    @Override
    public void onClick(View v) {

        // Every click hides the keyboard and is counted before the id is checked.
        AppUtils.hideKeyboard(this);
        AdManager.incrementUserClicks();
        int id = v.getId();
        if (id == R.id.btn_search) {

            performSearch();

        } else if (id == R.id.btn_clear_text) {

            // Clearing the text does not start a new request; the grid keeps its current photos.
            searchEditText.setText("");
            AppUtils.logEvent(analytics, logTag, "ONLINE_PHOTO", "CLEAR_SEARCH");
        }
    }

    /**
     * Static and given the activity; it reads the item at selectedIndex, sets it as the result and
     * closes. A failure such as an index outside the list is logged, and the dialog is dismissed
     * in either case.
     */
    public static void returnSelectedImage(OnlinePhotosListActivity activity) {

        try {

            PhotoItem item = (PhotoItem) MainActivity.photoItems.get(activity.selectedIndex);
            Intent postIntent = new Intent();

            postIntent.putExtra("ONLINE_IMAGE_URL", item.getUrl());
            activity.setResult(RESULT_OK, postIntent);
            activity.finish();

            // Logged after finish, which only schedules the close.
            AppUtils.logEvent(activity.analytics, activity.logTag, "ONLINE_PHOTO", "DOWNLOAD " + activity.sourceType);

        } catch (Exception e) {
            AppUtils.logError(e);
        }
        AppUtils.dismissDialog(activity.loadingDialog);
    }

    public final void setupGrid() {

        // Two columns per row.
        final GridLayoutManager layoutManager = new GridLayoutManager(this, 2);

        photoGrid = findViewById(R.id.grid_online_photo);
        // Keeps 30 off-screen item views, the same number as perPage.
        photoGrid.setItemViewCacheSize(30);
        photoGrid.setDrawingCacheEnabled(true);
        photoGrid.setDrawingCacheQuality(View.DRAWING_CACHE_QUALITY_HIGH);
        photoGrid.setLayoutManager(layoutManager);

        // The adapter receives the shared static list, so items that parseResponse adds to
        // MainActivity.photoItems belong to this adapter's data.
        photoAdapter = new PhotoGridAdapter(this, MainActivity.photoItems, 0);
        photoGrid.setAdapter(photoAdapter);
        photoAdapter.clickListener = new PhotoClickCallback(26, this);
        // The scroll listener receives the grid's layout manager along with the activity.
        photoGrid.addOnScrollListener(new PhotoScrollListener(this, layoutManager));
    }

    /**
     * A new client is built on each call; the 30 second call timeout covers the whole request and
     * response. enqueue returns at once and the result goes to the ApiCallback, so the catch here
     * only sees errors raised while building or queuing the call.
     */
    public final void fetchPhotos(String query) {

        try {

            String url = buildSearchUrl(query);
            OkHttpClient.Builder clientBuilder = new OkHttpClient.Builder();
            clientBuilder.callTimeout(30L, TimeUnit.SECONDS);
            OkHttpClient client = clientBuilder.build();
            Request.Builder requestBuilder = new Request.Builder();
            requestBuilder.url(url);
            Request httpRequest = requestBuilder.build();
            final Call call = client.newCall(httpRequest);

            call.enqueue(new ApiCallback(23, this));

        } catch (Exception e) {

            // Clears the progress bar and dialog so a failed setup does not leave the screen
            // loading.
            progressBar.setVisibility(View.GONE);
            AppUtils.dismissDialog(loadingDialog);
            AppUtils.logError(e);
        }
    }

    /**
     * Repeating the current query does not refetch; it posts a ReloadRunnable after 2000 ms. A new
     * query resets paging to page 1 and the page count to 200, clears the shared list, the
     * recycled views and the adapter, then fetches. For example, "Sky" then "Sky" sends no
     * request, while "Sky" then "Beach" requests page 1 of "Beach".
     */
    public final void searchFor(String query) {

        try {

            hideKeyboard();
            progressBar.setVisibility(View.GONE);

            // Shown on both paths; this method never dismisses it.
            loadingDialog.show();
            if (currentQuery.equals(query)) {
                Handler handler = new Handler();
                handler.postDelayed(new ReloadRunnable(this, 1), 2000L);
            } else {

                currentQuery = query;
                isLastPage = false;
                currentPage = 1;
                totalPages = 200;

                MainActivity.photoItems.clear();
                photoGrid.getRecycledViewPool().clear();
                photoAdapter.resetItems();

                fetchPhotos(currentQuery);
            }

        } catch (Exception e) {
            AppUtils.logError(e);
        }
    }

    public final void performSearch() {

        try {

            hideKeyboard();

            // setFocusable(false) drops focus from the box, and setFocusableInTouchMode(true)
            // makes it focusable again on the next touch.
            isSearching = true;
            searchEditText.setFocusable(false);
            searchEditText.setFocusableInTouchMode(true);
            String keyword = searchEditText.getText().toString();
            // The search is logged even when the box is empty; only a non-empty keyword triggers
            // searchFor.
            AppUtils.logEvent(analytics, logTag, "ONLINE_PHOTO", "SEARCH: " + keyword);
            if (!keyword.isEmpty()) {

                searchFor(keyword);
            }

        } catch (Exception e) {
            AppUtils.logError(e);
        }
    }

    public final void hideKeyboard() {

        try {

            // Does nothing when no view has focus, because the window token comes from the focused
            // view.
            View focusView = getCurrentFocus();
            if (focusView != null) {
                InputMethodManager inputManager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                inputManager.hideSoftInputFromWindow(focusView.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
            }

        } catch (Exception error) {
            AppUtils.logError(error);
        }
    }

    /**
     * Both addresses use the encoded query, perPage and the current value of currentPage. For
     * Pixabay, query "Red Rose" on page 2 ends with "&q=Red+Rose", then the fixed filters,
     * "&per_page=30&page=2".
     */
    public final String buildSearchUrl(String query) {

        String path = "";

        // The search text is user input, so it is encoded before going into the query string
        String encodedQuery = query;
        try {
            encodedQuery = URLEncoder.encode(query, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            // If encoding fails, the raw query is used unchanged.
            AppUtils.logError(e);
        }

        // Unsplash is asked for newest first, high content filter and portrait orientation.
        if (sourceType.equals("unsplash")) {
            path = new StringBuilder(ServiceUrls.unsplashSearchUrl())
                    .append("?page=").append(currentPage)
                    .append("&per_page=").append(perPage)
                    .append("&query=").append(encodedQuery)
                    .append("&order_by=latest&content_filter=high&orientation=portrait&client_id=YOUR_UNSPLASH_ACCESS_KEY").toString();

        } else {
            // Pixabay is asked for photos only, vertical orientation, safe search and newest
            // first.
            path = ServiceUrls.pixabaySearchUrl() + "?key=YOUR_PIXABAY_API_KEY"
                    + "&q=" + encodedQuery
                    + "&image_type=photo&orientation=vertical&safesearch=true"
                    + "&order=latest"
                    + "&per_page=" + perPage
                    + "&page=" + currentPage;
        }

        return path;
    }

    /**
     * Stores at most one response per activity, under a key chosen by source. A null or empty body
     * is not stored but still clears isInitialLoad.
     */
    public final void cacheResponse(String raw) {

        try {

            if (isInitialLoad) {

                isInitialLoad = false;
                if (raw != null && !raw.isEmpty()) {
                    if (sourceType.equals("unsplash")) {
                        prefs.putString("KEY_ONLINE_UNSPLASH_DATA", raw);
                    } else {
                        prefs.putString("KEY_ONLINE_PIXABAY_DATA", raw);
                    }
                }
            }

        } catch (Exception e) {

            AppUtils.logError(e);
            AppUtils.dismissDialog(loadingDialog);
        }
    }

    public final void parseResponse(String raw, int status) {

        // The response counts as valid if it parses as either a JSON object or a JSON array
        boolean valid;
        try {
            new JSONObject(raw);
            valid = true;
        } catch (JSONException error) {
            try {
                new JSONArray(raw);
                valid = true;
            } catch (JSONException arrayError) {
                valid = false;
            }
        }

        // A null body, the exact text "Rate Limit Exceeded" (any letter case) or text that is not
        // JSON goes to the failure branch below.
        if (raw != null && !raw.equalsIgnoreCase("Rate Limit Exceeded") && valid) {

            if (sourceType.equals("unsplash")) {
                try {

                    JSONObject data = new JSONObject(raw);
                    JSONArray results = data.has("results") ? data.getJSONArray("results") : null;
                    if (results != null) {
                        results.length();
                        // The page count comes from total_pages when present, otherwise 200.
                        totalPages = data.has("total_pages") ? data.getInt("total_pages") : 200;
                        if (results.length() > 0) {
                            for (int index = 0; index < results.length(); index++) {
                                JSONObject entry = results.getJSONObject(index);
                                JSONObject jsonObject = new JSONObject(entry.toString());
                                if (index == 0) {
                                    jsonObject.toString();
                                }
                                String id = jsonObject.has("id") ? jsonObject.getString("id") : "";

                                // The urls, user and links objects are required: if one is
                                // missing, getJSONObject throws, the loop stops, items already
                                // added stay in the list, and refreshAdapter is not called.
                                JSONObject urls = new JSONObject(jsonObject.getJSONObject("urls").toString());
                                String imageUrl = urls.has("regular") ? urls.getString("regular") : "";
                                String thumbUrl = urls.has("thumb") ? urls.getString("thumb") : "";

                                JSONObject user = new JSONObject(jsonObject.getJSONObject("user").toString());
                                String username = user.has("username") ? user.getString("username") : "";
                                String profileName = user.has("name") ? user.getString("name") : "";

                                JSONObject links = new JSONObject(jsonObject.getJSONObject("links").toString());
                                String downloadUrl = links.has("download") ? links.getString("download") : "";
                                // download_location is required as well, and the Unsplash client
                                // id is appended to it.
                                String downloadLocation = links.getString("download_location") + "&client_id=YOUR_UNSPLASH_ACCESS_KEY";

                                // The comparison is strict: 3000 wide by 4000 high is kept, while
                                // a 4000 by 4000 square is dropped.
                                int imageWidth = jsonObject.getInt("width");
                                // Only portrait photos are kept
                                if (jsonObject.getInt("height") > imageWidth) {
                                    MainActivity.photoItems.add(new PhotoItem(id, username, profileName, imageUrl, thumbUrl, downloadUrl, downloadLocation));
                                }
                            }
                        }

                        // Called with true even when results is empty or every entry was dropped
                        // as landscape.
                        refreshAdapter(true);

                        // The threshold counts raw results before the portrait filter, so a page
                        // of 4 landscape photos is still cached.
                        if (results.length() >= 4) {
                            cacheResponse(raw);
                        }

                        // Equality check: with total_pages of 3, the last page is marked once page
                        // 3 has been parsed.
                        if (currentPage == totalPages) {
                            isLastPage = true;
                        }
                        // isLoading is cleared only on the success paths, here and in the Pixabay
                        // branch.
                        isLoading = false;

                    } else {

                        getString(R.string.err_no_photo);
                        refreshAdapter(false);
                    }

                } catch (JSONException error) {

                    AppUtils.logError(error);
                    AppUtils.dismissDialog(loadingDialog);
                }

            } else {

                try {
                    JSONObject data = new JSONObject(raw);
                    // Pixabay gives no page count here, so an empty hits array is what marks the
                    // last page.
                    JSONArray hits = data.has("hits") ? data.getJSONArray("hits") : null;
                    if (hits != null) {
                        hits.length();
                        if (hits.length() > 0) {

                            for (int index = 0; index < hits.length(); index++) {
                                JSONObject hit = hits.getJSONObject(index);

                                if (index == 0) {
                                    Objects.toString(hit);
                                }

                                String id = hit.has("id") ? hit.getString("id") : "";
                                String previewUrl = hit.has("webformatURL") ? hit.getString("webformatURL") : "";
                                String userName = hit.has("user") ? hit.getString("user") : "";
                                String userId = hit.has("user_id") ? hit.getString("user_id") : "";
                                String largeImageUrl = hit.has("largeImageURL") ? hit.getString("largeImageURL") : "";
                                String pageUrl = hit.has("pageURL") ? hit.getString("pageURL") : "";
                                int imageWidth = hit.getInt("imageWidth");

                                // Only portrait photos are kept
                                if (hit.getInt("imageHeight") > imageWidth) {
                                    // The Pixabay pageURL fills the download slot, and the
                                    // download location is left empty.
                                    MainActivity.photoItems.add(new PhotoItem(id, userId, userName, largeImageUrl, previewUrl, pageUrl, ""));
                                }
                            }
                        } else {
                            isLastPage = true;
                        }

                        refreshAdapter(true);

                        isLoading = false;
                        // Same four-result threshold as Unsplash, counted before the portrait
                        // filter.
                        if (hits.length() >= 4) {
                            cacheResponse(raw);
                        }

                    } else {
                        getString(R.string.err_no_photo);
                        refreshAdapter(false);
                    }

                } catch (JSONException error) {
                    AppUtils.logError(error);
                    AppUtils.dismissDialog(loadingDialog);
                }
            }

        } else {

            // Every failure stops further paging and ends the search state.
            isLastPage = true;
            isSearching = false;
            try {

                // On the first failed load, fall back to the last cached response
                if (isInitialLoad) {

                    try {
                        // Cleared before the recursive call, so if the cached text also fails, the
                        // nested call takes the non-initial path and does not recurse again. A
                        // successful replay is not written back, because cacheResponse then sees
                        // the flag already cleared.
                        isInitialLoad = false;
                        String cached = sourceType.equals("unsplash") ? prefs.getString("KEY_ONLINE_UNSPLASH_DATA", "")
                                : prefs.getString("KEY_ONLINE_PIXABAY_DATA", "");

                        if (cached != null && !cached.isEmpty()) {
                            // Status 200 keeps the replay from being logged as a rate limit.
                            parseResponse(cached, 200);
                            AppUtils.logEvent(analytics, logTag, "ONLINE_PHOTO", "LOAD_INITIAL_DATA");
                        } else {
                            getString(R.string.err_no_photo);
                            refreshAdapter(false);
                        }

                    } catch (Exception error) {
                        AppUtils.logError(error);
                        AppUtils.dismissDialog(loadingDialog);
                    }

                } else {
                    getString(R.string.err_no_photo);
                    refreshAdapter(false);
                }
            } catch (Exception error) {
                AppUtils.logError(error);
                AppUtils.dismissDialog(loadingDialog);
            }

            // Runs after every failure, including after a nested replay has already run its own
            // failure handling.
            runOnUiThread(new ReloadRunnable(this, 0));
        }

        // A status of 0 is logged as a rate limit whichever branch ran above.
        if (status == 0) {
            AppUtils.logEvent(analytics, logTag, "ONLINE_PHOTO", "RATE_LIMIT_EXCEED");
        }
    }

    /**
     * Builds a credit line of the label text, then the photographer name, " on ", and the source
     * name. The name span opens the profile listener and the source span opens the photographer
     * listener for the selected item.
     */
    public final void bindPhotographerCredit(TextView tvPhotographer) {

        tvPhotographer.setText(getString(R.string.photographer_by));
        tvPhotographer.setTextSize(13f);

        PhotoItem item = (PhotoItem) MainActivity.photoItems.get(selectedIndex);

        String photographerName = item.getName();
        String username = item.getUsername();
        ProfileClickListener nameListener = new ProfileClickListener(this, username, photographerName, 2);
        SpannableString nameText = new SpannableString(photographerName);

        LinkSpan nameSpan = new LinkSpan();
        nameSpan.listener = nameListener;
        // The span covers the whole name, from index 0 to its length.
        nameText.setSpan(nameSpan, 0, photographerName.length(),
                Spannable.SPAN_INCLUSIVE_EXCLUSIVE);

        // The source label follows sourceType in the same way as the URL and parsing branches.
        String sourceLabel = getString(sourceType.equals("unsplash") ? R.string.unsplash : R.string.pixabay);
        PhotographerClickListener sourceListener = new PhotographerClickListener(this, 4, item);
        SpannableString sourceText = new SpannableString(sourceLabel);

        LinkSpan sourceSpan = new LinkSpan();
        sourceSpan.listener = sourceListener;
        sourceText.setSpan(sourceSpan, 0, sourceLabel.length(),
                Spannable.SPAN_INCLUSIVE_EXCLUSIVE);

        tvPhotographer.append(nameText);
        tvPhotographer.append(" on ");
        tvPhotographer.append(sourceText);

        MovementMethod movementMethod = tvPhotographer.getMovementMethod();
        // A TextView routes taps to clickable spans only through LinkMovementMethod, so it is set
        // unless one is already set or links are not clickable.
        if ((movementMethod == null) || !(movementMethod instanceof LinkMovementMethod)) {
            if (tvPhotographer.getLinksClickable()) {
                tvPhotographer.setMovementMethod(LinkMovementMethod.getInstance());
            }
        }
    }

    /**
     * Sends every result through runOnUiThread. It runs the runnable at once when called on the
     * main thread and otherwise posts it, so parseResponse can call this from any thread.
     */
    public final void refreshAdapter(final boolean parsed) {

        MainActivity.photoItems.size();
        try {
            runOnUiThread(new PhotosResultRunnable(this, parsed));

        } catch (Exception error) {
            AppUtils.logError(error);
        }
    }

    @Override
    public final void onDestroy() {

        super.onDestroy();

        // Clearing the shared static list means the next opening of this screen starts with an
        // empty grid rather than the previous photos.
        if (MainActivity.photoItems != null) {

            MainActivity.photoItems.clear();
        }

        if (categoryRecycler != null) {

            categoryRecycler = null;
        }

        if (photoGrid != null) {
            // Releases the grid's cached item views along with the list.
            photoGrid.getRecycledViewPool().clear();
        }
    }
}
