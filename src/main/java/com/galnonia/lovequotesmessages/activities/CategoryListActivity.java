/*
 * Shows the categories for one type id taken from the launching intent, and opens
 * TextQuotesListActivity for a tapped row. onCreate calls initData, which reads the extras, opens
 * the LoveDatabase, creates the progress dialog and banner ad and picks the title. Then setupViews
 * builds the toolbar and list and asks the database for the categories. The answer comes through a
 * MainThreadCallback and is stored in a static list, given drawable ids and bound to a new
 * CategoryAdapter; the click handler reads that list back by row position.
 */
package com.galnonia.lovequotesmessages.activities;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.ads.AdView;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.galnonia.lovequotesmessages.R;
import com.galnonia.lovequotesmessages.adapters.CategoryAdapter;
import com.galnonia.lovequotesmessages.adapters.OnItemClickListener;
import com.galnonia.lovequotesmessages.database.LoveDatabase;
import com.galnonia.lovequotesmessages.database.callback.MainThreadCallback;
import com.galnonia.lovequotesmessages.models.Badge;
import com.galnonia.lovequotesmessages.util.AdManager;
import com.galnonia.lovequotesmessages.util.AppUtils;

import java.util.ArrayList;

/**
 * Lists the categories of one type, chosen by the MAIN_TYPE_ID extra, and opens
 * TextQuotesListActivity for the tapped one.
 */
public class CategoryListActivity extends AppCompatActivity {

    /**
     * Static, so it is shared by every instance of this activity; initData resets it to an empty
     * list and loadCategories replaces it with the database result.
     */
    public static ArrayList<Badge> categories;
    AdView adView;
    Toolbar toolbar = null;
    RecyclerView recyclerView = null;
    CategoryAdapter adapter = null;
    ProgressDialog progressDialog;
    String categoryName = "", typeId = "";
    LoveDatabase loveDatabase;
    private FirebaseAnalytics analytics;
    private FrameLayout adContainer;
    private String tag = CategoryListActivity.class.getSimpleName();

    /**
     * Stores in each category's index the drawable id that AppUtils.getCategoryDrawableId returns
     * for its count, for the adapter to use. Null entries and those with a count of zero or less
     * are left as they are; a null or empty list does nothing.
     */
    private void applyCategoryImages() {
        try {

            if (categories != null && categories.size() > 0) {

                AppUtils.log("setCategoryImages+++++++: " + categories.size());

                for (int j = 0, size = categories.size(); j < size; j++) {

                    if (categories.get(j) != null && categories.get(j).getCount() > 0) {
                        categories.get(j).setIndex(AppUtils.getCategoryDrawableId(this, categories.get(j).getCount()));
                    }
                }
            }
        } catch (Exception e) {
            Toast.makeText(this, getString(R.string.error_msg), Toast.LENGTH_SHORT).show();
            AppUtils.logException(e);
        }
    }

    public void loadCategories() {

        // The callback runs on the main thread, so it can dismiss the dialog and set the adapter
        // directly. For typeId "5" an empty result only logs an analytics event and binds nothing;
        // any other result, empty or not, replaces the static list and is shown.
        loveDatabase.getCategoryListByType(typeId, new MainThreadCallback<ArrayList<Badge>>() {

            @Override
            protected void onResult(final ArrayList<Badge> result) {
                AppUtils.log("onResponse :" + result.size());
                if (typeId.equals("5") && result.size() == 0) {
                    AppUtils.logAnalyticsEvent(analytics, tag, "EVENT", "DB_CAPTIONS", "UPDATED_STARTED");
                } else {
                    categories = result;
                    applyCategoryImages();
                    setupAdapter();
                    progressDialog.dismiss();
                }
            }
        });
    }


    public void initData() {


        try {

            categories = new ArrayList<Badge>();
            progressDialog = AppUtils.createProgressDialog(this);
            // setupAds looks up the banner container in the layout, so initData has to run after
            // setContentView.
            setupAds();
            Intent mainIntent = getIntent();
            categoryName = mainIntent.getStringExtra("MAIN_CATEGORY_NAME");
            typeId = mainIntent.getStringExtra("MAIN_TYPE_ID");
            getApplicationContext().getPackageName();

            String eventName = null;
            loveDatabase = new LoveDatabase(this);

            // Known type ids replace the name from the extra with a fixed title: MAIN_TYPE_ID "2"
            // gives "Love Quotes", while an id such as "3" keeps whatever MAIN_CATEGORY_NAME
            // carried. A missing type id makes equals throw, which the catch reports.
            if (typeId.equals("1")) {
                eventName = "Love Messages";
                categoryName = eventName;
            } else if (typeId.equals("2")) {
                eventName = "Love Quotes";
                categoryName = eventName;
            } else if (typeId.equals("4")) {
                eventName = "Love Tips";
                categoryName = eventName;
            } else if (typeId.equals("5")) {
                eventName = "Love Captions";
                categoryName = eventName;
            }

            analytics = FirebaseAnalytics.getInstance(this);
            // An unknown type id with no MAIN_CATEGORY_NAME extra leaves the name null, and then
            // no event is logged.
            if (categoryName != null) {
                AppUtils.logAnalyticsEvent(analytics, tag, "EVENT", "CATEGORY_NAME", categoryName);
            }
        } catch (Exception e) {
            Toast.makeText(this, getString(R.string.error_msg), Toast.LENGTH_SHORT).show();
            AppUtils.logException(e);
            progressDialog.dismiss();
        }
    }

    public void setupViews() {
        try {
            toolbar = findViewById(R.id.category_list_toolbar);
            toolbar.setTitle(categoryName);
            toolbar.setTitleTextColor(getResources().getColor(R.color.textColor));
            toolbar.showOverflowMenu();
            setSupportActionBar(toolbar);


            recyclerView = findViewById(R.id.catlist_recycler_detail_view);
            recyclerView.setHasFixedSize(true);
            recyclerView.setLayoutManager(new LinearLayoutManager(this));

            // The query starts before any adapter exists; setupAdapter runs later from the
            // callback, once recyclerView has its layout manager.
            loadCategories();

            toolbar.setNavigationOnClickListener(new View.OnClickListener() {

                public void onClick(View v) {
                    AdManager.incrementUserClicks();
                    AppUtils.vibrate(CategoryListActivity.this);
                    // The navigation button does not call finish here; it passes true to
                    // AdManager.showInterstitialAds, as onBackPressed does when banner ads are
                    // enabled.
                    AdManager.showInterstitialAds(CategoryListActivity.this,true);
                }
            });
        } catch (Exception e) {
            Toast.makeText(this, getString(R.string.error_msg), Toast.LENGTH_SHORT).show();
            progressDialog.dismiss();
            AppUtils.logException(e);
        }
    }

    public void setupAds() {
        try {
                if(AdManager.bannerAdsEnabled){
                    adContainer = findViewById(R.id.adView_categorylist);
                    adView = new AdView(this);
                    AdManager.showBannerAd(this,adContainer,adView);
                }
        } catch (Exception e) {
            AppUtils.logException(e);
        }
    }

    /**
     * Builds a fresh adapter over the current static list each time a result arrives, and installs
     * the click handler that opens the text list for a row.
     */
    public void setupAdapter() {
        AppUtils.log("categoryArrayList :" + categories.size());

        adapter = new CategoryAdapter(this, categories);
        recyclerView.setAdapter(adapter);

        adapter.setOnItemClickListener(new OnItemClickListener() {

            @Override
            public void onItemClick(View view, int position) {

                AppUtils.log("Click Position+++++++: " + position);
                AdManager.incrementUserClicks();
                AppUtils.vibrate(CategoryListActivity.this);
                // A missing list, row or label gives an error toast instead of an intent.
                if (categories == null || categories.get(position) == null || categories.get(position).getLabel() == null) {
                    AppUtils.showToast(CategoryListActivity.this, getResources().getString(R.string.error_msg), Toast.LENGTH_LONG);
                } else {

                    Intent detailIntent = new Intent(CategoryListActivity.this, TextQuotesListActivity.class);

                    detailIntent.putExtra("MAIN_CATEGORY_NAME", categories.get(position).getLabel());
                    // The category's count is sent as its id, as a string; a count of 7 travels as
                    // "7".
                    detailIntent.putExtra("MAIN_CATEGORY_ID", String.valueOf(categories.get(position).getCount()));

                    AppUtils.logAnalyticsEvent(analytics, tag, "EVENT", "CATEGORY_NAME", categories.get(position).getLabel());

                    startActivity(detailIntent);
                }
            }

        });
    }

    @Override
    public void onBackPressed() {
        try {
            AppUtils.vibrate(this);
            // With banner ads enabled, back goes through the interstitial call with true instead
            // of finishing directly; without them, or if anything throws, the activity just
            // finishes.
            if(AdManager.bannerAdsEnabled){
                AdManager.incrementUserClicks();
                AdManager.showInterstitialAds(this,true);
            }else {
                finish();
            }
        } catch (Exception ex) {
            finish();
            AppUtils.logException(ex);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_category_list);
        initData();
        setupViews();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Releases the banner, closes the database and then drops the reference to the closed
        // instance.
        if (adView != null) {
            adView.destroy();
        }
        if (loveDatabase != null) {
            loveDatabase.close();
            loveDatabase = null;
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        item.getItemId();

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onPause() {
        if (adView != null) {
            adView.pause();
        }
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        AppUtils.log("onResume+++++++: ");
        if (adapter != null) {
            // Redraws the rows from the static list each time the screen comes back; before the
            // first result there is no adapter to refresh.
            adapter.notifyDataSetChanged();
        }
        if (adView != null) {
            adView.resume();
        }
    }
}
