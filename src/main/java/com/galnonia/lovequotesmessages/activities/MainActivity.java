/*
 * Runs the home screen of a love-quotes app. It lists the top-level content kinds, drives the
 * navigation drawer and owns the back-press exit flow. onCreate calls initData before initViews,
 * because the views read captionsEnabled, prefs and categories set up there. initData reads stored
 * settings, schedules the daily notification and starts an asynchronous remote-config fetch that
 * switches ads and the exit banner. initViews later shows the update and new-app dialogs, and a
 * delayed background task loads other apps from an asset. Many public static fields hold hand-off
 * state that other activities read and write, and onResume re-checks the launching intent for a
 * tapped notification.
 */
package com.galnonia.lovequotesmessages.activities;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.NotificationManager;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.AssetManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.Toolbar;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.daimajia.androidanimations.library.Techniques;
import com.daimajia.androidanimations.library.YoYo;
import com.google.android.gms.ads.AdView;
import com.google.android.material.navigation.NavigationView;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.InstanceIdResult;
import com.google.firebase.messaging.FirebaseMessaging;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.google.firebase.remoteconfig.FirebaseRemoteConfigSettings;
import com.google.firebase.storage.FirebaseStorage;
import com.google.firebase.storage.StorageReference;
import com.galnonia.lovequotesmessages.R;
import com.galnonia.lovequotesmessages.adapters.CategoryAdapter;
import com.galnonia.lovequotesmessages.adapters.OnItemClickListener;
import com.galnonia.lovequotesmessages.adapters.TrendingAdapter;
import com.galnonia.lovequotesmessages.database.LoveDatabase;
import com.galnonia.lovequotesmessages.database.callback.MainThreadCallback;
import com.galnonia.lovequotesmessages.models.Badge;
import com.galnonia.lovequotesmessages.models.CategoryItem;
import com.galnonia.lovequotesmessages.models.QuoteDetails;
import com.galnonia.lovequotesmessages.models.QuoteRecord;
import com.galnonia.lovequotesmessages.scheduling.AlarmReceiver;
import com.galnonia.lovequotesmessages.scheduling.AlarmScheduler;
import com.galnonia.lovequotesmessages.util.AdManager;
import com.galnonia.lovequotesmessages.util.AppUtils;
import com.galnonia.lovequotesmessages.util.PreferenceStore;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import static java.lang.Boolean.FALSE;
import static java.lang.Boolean.TRUE;

/**
 * Drawer item selections arrive in onNavigationItemSelected. onItemClick resolves a position
 * against the static categoryItems list, while the category list on this screen uses its own
 * listener set in setupCategoryAdapter.
 */
public class MainActivity extends AppCompatActivity implements NavigationView.OnNavigationItemSelectedListener, OnItemClickListener {

    RecyclerView categoryRecyclerView = null;
    CategoryAdapter categoryAdapter = null;
    Toolbar toolbar = null;
    PreferenceStore prefs = null;
    private boolean backPressedOnce = false;
    /**
     * Read from KEY_APP_LAUNCH_COUNT in initData and used there to decide showRatingDialog; this
     * class only reads it.
     */
    public static int appLaunchCount;
    String notificationTime = null;
    /**
     * notificationEnabled comes from the default shared preferences. trendingDialogEnabled turns
     * false once the user taps an app or Cancel in the trending dialog, so later back presses skip
     * that dialog for the rest of this activity's life.
     */
    Boolean notificationEnabled = TRUE, trendingDialogEnabled = TRUE;
    public LoveDatabase messageRepository;
    AppCompatImageView rateButton = null;
    ConstraintLayout rootLayout;
    /**
     * appRated mirrors KEY_APP_RATING. exitInstallRequested is set when the exit banner image is
     * tapped, and makes the next back press in that branch finish at once. moreAppsAlertEnabled
     * comes from MORE_APPS_ALERT_ENABLED in remote config, and captionsEnabled from DB_CAPTIONS.
     */
    boolean appRated, exitInstallRequested, moreAppsAlertEnabled, captionsEnabled;
    ProgressDialog loadingDialog;
    /**
     * Positions given to onItemClick index into this list, so it must match whatever list raised
     * the click.
     */
    public static ArrayList<CategoryItem> categoryItems = new ArrayList<>();
    /**
     * Stays null until loadTrendingApps runs. It then holds the apps from the asset that are not
     * installed, in shuffled order, packed into QuoteRecord: quote is the name, author the
     * description, image the package name, category the icon name and language the rating.
     */
    public static ArrayList<QuoteRecord> trendingApps = null;
    /**
     * Reset to an empty list before DetailActivity is opened for a single quote, from initData,
     * handleNotificationTap and openQuoteOfTheDay.
     */
    public static ArrayList pendingList = null;
    public static String pendingText = "";
    // Articles (ArticlesListActivity, DetailArticleActivity): the fetched list, the article being
    // read, the last document of the last page (paging cursor), the titles of the tag chips (the
    // first stands for every "Love" article) and the promo banner (AdManager.readPromoConfig).
    public static ArrayList<com.galnonia.lovequotesmessages.models.Article> articles = null;
    public static com.galnonia.lovequotesmessages.models.Article selectedArticle = null;
    public static com.google.firebase.firestore.DocumentSnapshot lastDocument = null;
    public static String[] articleCategories = {"Love", "Romance", "Relationships", "Marriage", "Self-love"};
    public static boolean showPromoBanners = false;
    public static String promoBannerText = "";
    // Picture quotes (PictureQuotesListActivity, QuotePreviewActivity): the pictures listed, the tag
    // chips ("name@value", value = the picture set; the first is the default set), the default set
    // as JSON for this session, and the picture handed to the preview (and its cached copy).
    public static ArrayList<com.galnonia.lovequotesmessages.models.QuoteImage> quoteImageList = null;
    public static String[] tagOptions = {"All@quotes", "Romantic@romantic_quotes", "Missing You@missing_you_quotes"};
    public static String cachedQuoteImagesJson = null;
    public static Bitmap previewBitmap = null;
    public static Bitmap previewBitmapCache = null;
    // Online photos (OnlinePhotosListActivity): the photos of the current search, page after page.
    public static ArrayList<com.galnonia.lovequotesmessages.models.PhotoItem> photoItems = new ArrayList<>();
    /**
     * The analytics screen label for every event logged here. onNavigationItemSelected shadows it
     * with a local of the same name and reaches it through this.screenName.
     */
    private String screenName = MainActivity.class.getSimpleName();
    private FirebaseAnalytics analytics;
    private FrameLayout adContainer;
    AdView adView;
    /**
     * showRatingDialog is computed once in initData and cleared by markAppRated. isOnline is a
     * snapshot of connectivity taken at start and gates the remote fetch, the token request and
     * the startup dialogs.
     */
    boolean showRatingDialog = false, isOnline = false;
    /**
     * Filled from the exit-banner JSON by showExitBannerDialog. They keep their values between
     * dialogs, so a banner parsed once stays in effect for this activity.
     */
    String bannerUrl = null, bannerPackage = null;
    /**
     * The top-level list shown on this screen. Each Badge's count holds the type id that is passed
     * on as MAIN_TYPE_ID.
     */
    ArrayList<Badge> categories;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Called before setContentView so the layout is inflated with a font scale of 1.
        resetFontScale();
        setContentView(R.layout.activity_main);
        // Must precede initViews: initViews reads captionsEnabled to hide a drawer item, and
        // addCategories fills the categories list created here.
        initData();
        initViews();
        //Loading trending apps.
        if (AppUtils.isNetworkAvailable(this)) {
            // After 10 seconds the trending list is loaded, unless the exit banner ad has already
            // loaded. In that case handleBackPress always takes the exit-banner branch before the
            // trending one, so the list would not be used.
            new Handler().postDelayed(
                    new Runnable() {
                        @Override
                        public void run() {
                            if (!AdManager.exitBannerLoaded) {
                                // Runs loadTrendingApps on a background thread so the asset read
                                // and JSON parsing stay off the main thread.
                                new TrendingAppsLoader().execute();
                            }
                        }
                    }, 10000);
        }
    }

    @SuppressLint("StaticFieldLeak")
    private class TrendingAppsLoader extends AsyncTask<String, Void, Boolean> {

        @Override
        protected void onPreExecute() {

        }

        @Override
        protected Boolean doInBackground(String... arg0) {
            Boolean success = FALSE;
            loadTrendingApps();
            return success;
        }

        @Override
        protected void onPostExecute(Boolean result) {
            AppUtils.log("onPostExecute:" + result);
        }

    }

    /**
     * Forces the font scale to 1 and sets scaledDensity to density, so sp sizes render like dp
     * whatever the system font-size setting is. For example, with density 2.75 and a user font
     * scale of 1.3, scaledDensity becomes 2.75 instead of 3.575. Any failure is only logged.
     */
    public void resetFontScale() {
        try {
            Configuration configuration = this.getResources().getConfiguration();
            configuration.fontScale = (float) 1;
            DisplayMetrics metrics = getResources().getDisplayMetrics();
            WindowManager wm = (WindowManager) this.getSystemService(Context.WINDOW_SERVICE);
            // Refreshes the shared metrics object from the current display before scaledDensity is
            // derived from its density.
            wm.getDefaultDisplay().getMetrics(metrics);
            metrics.scaledDensity = configuration.fontScale * metrics.density;
            // Pushes the changed configuration and metrics into the base context's resources, so
            // later inflation and text sizing use them.
            this.getBaseContext().getResources().updateConfiguration(configuration, metrics);
        } catch (Exception e) {
            AppUtils.logException(e);
        }
    }

    /**
     * Builds the five Badge entries. Each count is the type id later sent as MAIN_TYPE_ID:
     * messages 1, quotes 2, poems 3, tips 4, captions 5. The same ids appear in
     * onNavigationItemSelected, and setupCategoryAdapter routes id 3 to the poems list.
     */
    private void addCategories() {
        Badge messages = new Badge();
        messages.setLabel("Love Messages");
        messages.setCount(1);

        Badge quotes = new Badge();
        quotes.setLabel("Love Quotes");
        quotes.setCount(2);

        Badge poems = new Badge();
        poems.setLabel("Love Poems");
        poems.setCount(3);

        Badge tips = new Badge();
        tips.setLabel("Love Tips");
        tips.setCount(4);

        Badge captions = new Badge();
        captions.setLabel("Love Captions");
        captions.setCount(5);

        // The order here is the display order: Messages, Quotes, optional Captions, Poems, Tips.
        // Captions appear unless DB_CAPTIONS is false.
        if (categories != null) {
            categories.add(messages);
            categories.add(quotes);
            if (captionsEnabled) {
                categories.add(captions);
            }
            categories.add(poems);
            categories.add(tips);
        }
    }


    /**
     * Shows "New" on the drawer's videos item when the remote VIDEO_COUNT is greater than the
     * stored KEY_VIDEO_COUNT, and clears the text otherwise. For example, stored 12 against remote
     * 15 shows "New", while 15 against 15 clears it.
     */
    private void updateVideoBadge(long newValue) {
        try {
            int oldValue = prefs.getInt("KEY_VIDEO_COUNT", 0);
            AppUtils.log("setVideoNewBadge: old value: New value - " + oldValue + "::" + newValue);
            String badgeText = newValue > oldValue ? "New" : "";
            AppUtils.log("setVideoNewBadge: BBB");
            NavigationView navigationView = findViewById(R.id.nav_view);
            if (navigationView != null) {
                Menu menuNav = navigationView.getMenu();
                // The item's action view is cast to TextView. If the menu lacks nav_videos,
                // findItem returns null, the call throws, and the exception is logged.
                TextView textView = (TextView) menuNav.findItem(R.id.nav_videos).getActionView();

                if (textView != null) {
                    textView.setText(badgeText);
                }
                AppUtils.log("setVideoNewBadge: navigationView ");
            }
        } catch (Exception e) {
            AppUtils.logException(e);
        }
    }

    /**
     * Builds the rating prompt shown from handleBackPress. "Later" closes the activity, because
     * the prompt stands in for exiting. The positive button opens the store page and marks the app
     * rated so the prompt does not return. On any failure it finishes and returns null; the
     * caller's show() then throws, and its catch finishes too.
     */
    private AlertDialog createRateDialog() {
        try {
            final Resources resources = this.getResources();
            final String title = "Rate " + resources.getString(R.string.app_name) + " App !!!";
            final String heading = resources.getString(R.string.rate_heading_text);
            final String packageName = MainActivity.this.getPackageName();

            LayoutInflater factory = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            final View layout = factory.inflate(R.layout.rating, null);

            return new AlertDialog.Builder(this)
                    .setNeutralButton(getString(R.string.rate_neutral_text), new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int whichButton) {
                            AppUtils.vibrate(MainActivity.this);
                            // Logged before finish() so the event is recorded while the activity
                            // is still alive.
                            AppUtils.logAnalyticsEvent(analytics, screenName, "EVENT", "RATING_TAP", "LATER");
                            dialog.dismiss();
                            finish();
                        }
                    })
                    .setPositiveButton(getString(R.string.rate_positive_text), new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            AppUtils.vibrate(MainActivity.this);
                            AppUtils.openAppInStore(MainActivity.this, packageName);
                            // The analytics label is the last dotted segment of the package name.
                            // For example, "com.galnonia.lovequotesmessages" gives
                            // "lovequotesmessages".
                            String[] words = packageName.split("\\.");
                            String appName = words[words.length - 1];
                            AppUtils.log("appName: " + appName);
                            AppUtils.logAnalyticsEvent(analytics, screenName, "EVENT", "RATING_TAP", appName);
                            // Updates both the stored flag and the in-memory flags, so
                            // handleBackPress stops choosing this dialog in the current session as
                            // well.
                            markAppRated();
                        }
                    })
                    .setMessage(heading).setTitle(title).setView(layout).create();
        } catch (Exception e) {
            AppUtils.logException(e);
            finish();
            return null;
        }
    }


    /**
     * Runs on every onResume. When the launching intent carries STORY_DESCRIPTION and
     * IS_NOTIFICATION_OPENED is false, it copies the STORY_* extras into a DetailActivity intent
     * and starts it after 2.5 seconds behind the loading dialog. The flag is then stored so later
     * resumes with the same intent do nothing.
     */
    public void handleNotificationTap() {
        try {
            boolean isNotificationOpened = prefs.getBoolean("IS_NOTIFICATION_OPENED", false);

            // A normal launch has no extras, so nothing happens.
            if (getIntent().getExtras() != null) {
                final int storyPos;
                final String storyId, storyDescription, storyRead, storyFavourite;

                if (getIntent().hasExtra("STORY_DESCRIPTION") && !isNotificationOpened) {

                    AppUtils.log("handleNotificationTap+++++");
                    if (loadingDialog != null) {
                        loadingDialog.show();
                    }

                    Intent intent = getIntent();
                    // STORY_POS defaults to 0 when absent; the string extras default to null.
                    storyPos = intent.getIntExtra("STORY_POS", 0);
                    storyId = intent.getStringExtra("STORY_ID");
                    storyDescription = intent.getStringExtra("STORY_DESCRIPTION");
                    storyRead = intent.getStringExtra("STORY_READ");
                    storyFavourite = intent.getStringExtra("STORY_FAVOURITE");

                    final Intent intentDetailActivity = new Intent(this, DetailActivity.class);
                    intentDetailActivity.putExtra("STORY_POS", storyPos);
                    intentDetailActivity.putExtra("STORY_DESCRIPTION", storyDescription);
                    intentDetailActivity.putExtra("STORY_ID", storyId);
                    intentDetailActivity.putExtra("STORY_READ", storyRead);
                    intentDetailActivity.putExtra("STORY_FAVOURITE", storyFavourite);
                    // FROM carries this screen's simple class name to DetailActivity.
                    intentDetailActivity.putExtra("FROM", screenName);

                    // DetailActivity acts on this one quote, not on the last list shown.
                    pendingList = new ArrayList<>();
                    // The loading dialog covers the 2.5-second wait and is dismissed right after
                    // the detail screen is started.
                    new Handler().postDelayed(() -> {
                        startActivity(intentDetailActivity);
                        AppUtils.dismissDialog(loadingDialog);
                    }, 2500);
                    // Stored immediately rather than in the delayed task, so a resume during the
                    // wait does not queue a second start.
                    prefs.putBoolean("IS_NOTIFICATION_OPENED", true);

                    AppUtils.logAnalyticsEvent(analytics, screenName, "EVENT", "NOTIFICATION_TAP", "TRUE");
                }
            }
        } catch (Exception e) {
            AppUtils.logException(e);
            AppUtils.dismissDialog(loadingDialog);
        }
    }

    /**
     * Loads everything the views and dialogs depend on. Any exception shows an error toast and
     * stops the remaining steps, leaving later fields at their defaults.
     */
    public void initData() {
        try {
            // Created first because the catch blocks here and elsewhere dismiss it.
            loadingDialog = AppUtils.createProgressDialog(this);

            isOnline = AppUtils.isNetworkAvailable(this);
            if (isOnline) {
                // Asynchronous. Its completion listener runs later on the main thread and uses
                // prefs and moreAppsAlertEnabled, which are set below or consulted only on back
                // press.
                fetchRemoteConfig();
            }

            categories = new ArrayList<>();
            prefs = PreferenceStore.getInstance(getApplicationContext());
            messageRepository = new LoveDatabase(getApplicationContext());
            // Only read here; the count is not changed in this class.
            appLaunchCount = prefs.getInt("KEY_APP_LAUNCH_COUNT", 0);
            // The installed version is what update pushes compare to.
            prefs.putString("VERSION_NAME", getPackageManager().getPackageInfo(getPackageName(), 0).versionName);
            appRated = prefs.getBoolean("KEY_APP_RATING", FALSE);
            // Expected as "HH:MM"; scheduleNotification splits it on the colon.
            notificationTime = prefs.getString("KEY_NOTIFICATION_DATE_TIME", "08:00");
            prefs.decodeKey(getApplicationContext());
            // The shipped database holds the captions categories, so they show unless turned off.
            captionsEnabled = prefs.getBoolean("DB_CAPTIONS", TRUE);
            SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
            // Read from the default shared preferences under a string-resource key, defaulting to
            // on.
            notificationEnabled = sharedPreferences.getBoolean(getResources().getString(R.string.key_notification_enable), TRUE);
            AppUtils.log("isNotificationEnabled : " + notificationEnabled);
            pendingList = new ArrayList<>();
            if (notificationEnabled) {
                // Re-registers the daily alarm on each creation while notifications are enabled.
                scheduleNotification();
            }

            // True from the third launch on, on every fourth launch, until rated. Counts 4, 8 and
            // 12 qualify; 2, 3 and 6 do not.
            showRatingDialog = (appLaunchCount > 2 && (appLaunchCount % 4 == 0) && !appRated);

            analytics = FirebaseAnalytics.getInstance(this);
        } catch (Exception e) {
            AppUtils.showToast(this, getResources().getString(R.string.error_msg), Toast.LENGTH_LONG);
            AppUtils.logException(e);
            AppUtils.dismissDialog(loadingDialog);
        }
    }

    /**
     * Wires the toolbar, drawer, category list and rate button. When online, it also starts the
     * token request and queues the startup dialogs.
     */
    public void initViews() {
        try {
            rootLayout = findViewById(R.id.MainRootLayout);
            toolbar = findViewById(R.id.toolbar);
            toolbar.setTitleTextColor(getResources().getColor(R.color.toolbar_text));
            setSupportActionBar(toolbar);

            rateButton = findViewById(R.id.button_rate_id);
            DrawerLayout drawer = findViewById(R.id.drawer_layout);

            ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(
                    this, drawer, toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close);
            // The toggle is registered as the drawer listener so the toolbar icon animates as the
            // drawer moves. syncState then matches the icon to the drawer's current state.
            drawer.setDrawerListener(toggle);
            toggle.syncState();
            NavigationView navigationView = findViewById(R.id.nav_view);
            navigationView.setNavigationItemSelectedListener(this);

            // A null tint list shows the menu icons in their own colors.
            navigationView.setItemIconTintList(null);
            if (!captionsEnabled) {
                // Hides the pictures entry when captions are off, which matches addCategories
                // leaving out the captions badge.
                navigationView.getMenu().findItem(R.id.nav_love_pictures).setVisible(false);
            }
            //Menu Category List
            categoryRecyclerView = findViewById(R.id.catlist_recycler_main_view);
            categoryRecyclerView.setHasFixedSize(true);
            categoryRecyclerView.setLayoutManager(new LinearLayoutManager(this));
            // Fills categories before setupCategoryAdapter hands that list to the adapter.
            addCategories();
            setupCategoryAdapter();

            //Rate Button
            if (rateButton != null) {
                rateButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        AppUtils.vibrate(MainActivity.this);
                        // Writes only KEY_APP_RATING. The in-memory appRated and showRatingDialog
                        // keep their values for this session, unlike markAppRated.
                        AppUtils.openAppInStore(MainActivity.this, "com.galnonia.lovequotesmessages");
                        setPreferenceFlag("KEY_APP_RATING");
                        rateButton.setVisibility(View.GONE);
                        AppUtils.showToast(MainActivity.this, getString(R.string.thankyou_toast), Toast.LENGTH_LONG);
                        AppUtils.logAnalyticsEvent(analytics, screenName, "EVENT", "RATING_TAP", "TRUE");
                    }
                });

                if (!appRated) {
                    rateButton.setVisibility(View.VISIBLE);
                    // After 7.5 seconds the button plays the Tada animation for 1.5 seconds,
                    // repeated 5 times. The null check guards the delayed run.
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            if (rateButton != null) {
                                YoYo.with(Techniques.Tada)
                                        .duration(1500)
                                        .repeat(5)
                                        .playOn(rateButton);
                            }
                        }
                    }, 7500);
                }
            }
            if (isOnline) {
                fetchInstanceToken();
                // One second after setup: the update dialog is checked first, then the launching
                // notification is cleared, then the new-app dialog is checked. Both dialogs can
                // open, one above the other.
                new Handler().postDelayed(new Runnable() {
                    public void run() {
                        showNewVersionDialog();
                        cancelNotification();
                        showNewAppDialog();
                    }
                }, 1000);
            }
        } catch (Exception e) {
            AppUtils.showToast(this, getResources().getString(R.string.error_msg), Toast.LENGTH_LONG);
            AppUtils.logException(e);
            AppUtils.dismissDialog(loadingDialog);
        }
    }

    /**
     * Requests the instance id. Only on success does it subscribe to the "all" messaging topic and
     * log the token; a failed task is logged and skips the subscription.
     */
    public void fetchInstanceToken() {
        try {
            FirebaseInstanceId.getInstance().getInstanceId().addOnCompleteListener(new OnCompleteListener<InstanceIdResult>() {
                @Override
                public void onComplete(Task<InstanceIdResult> task) {
                    if (!task.isSuccessful()) {
                        AppUtils.log("getInstanceId failed: " + task.getException());
                        return;
                    }
                    FirebaseMessaging.getInstance().subscribeToTopic("all");
                    String token = task.getResult().getToken();
                    AppUtils.log("token: " + token);
                }
            });
        } catch (Exception e) {
            AppUtils.logException(e);
        }
    }

    /**
     * Stores true under the given key; does nothing while prefs is null.
     */
    public void setPreferenceFlag(String key) {
        try {
            if (prefs != null) {
                prefs.putBoolean(key, true);
            }
        } catch (Exception e) {
            AppUtils.showToast(this, getResources().getString(R.string.error_msg), Toast.LENGTH_LONG);
            AppUtils.logException(e);
        }
    }


    public void markAppRated() {
        try {
            if (prefs != null) {
                prefs.putBoolean("KEY_APP_RATING", true);
            }
            appRated = true;
            showRatingDialog = false;
        } catch (Exception e) {
            AppUtils.showToast(this, getResources().getString(R.string.error_msg), Toast.LENGTH_LONG);
            AppUtils.logException(e);
        }
    }

    /**
     * Sets a minimum fetch interval of 3600 seconds, so fetches within an hour reuse cached
     * values, and sets defaults from remote_config_defaults. It then copies the fetched flags into
     * AdManager's statics. A failed task leaves every field as it was.
     */
    public void fetchRemoteConfig() {
        try {
            AppUtils.log("fetchRemoteConfigValues++++++++++");
            final FirebaseRemoteConfig config = FirebaseRemoteConfig.getInstance();
            FirebaseRemoteConfigSettings.Builder settingsBuilder = new FirebaseRemoteConfigSettings.Builder();
            settingsBuilder.setMinimumFetchIntervalInSeconds(3600);
            config.setConfigSettingsAsync(settingsBuilder.build());
            config.setDefaultsAsync(R.xml.remote_config_defaults);
            // The listener is bound to the activity, so it is dropped if the activity stops before
            // the fetch completes.
            config.fetchAndActivate().addOnCompleteListener(this, new OnCompleteListener<Boolean>() {
                @Override
                public void onComplete(Task<Boolean> task) {
                    if (task.isSuccessful()) {
                        boolean updated = task.getResult();
                        AppUtils.log("firebase Config params updated: " + updated);
                        boolean enabledAdmob = config.getBoolean("ADMOB_ENABLED");
                        boolean isInterstitialAdsEnabled = config.getBoolean("INTERSTITIAL_ADS_ENABLED");
                        boolean isRewardedVideoAdsEnabled = config.getBoolean("REWARDED_ADS_ENABLED");
                        long nativeAdsPercentage = config.getLong("NATIVE_ADS_PERCENTAGE");
                        long interstitialAdsCount = config.getLong("INTERSTITIAL_ADS_COUNT");
                        boolean moreAppsAlert = config.getBoolean("MORE_APPS_ALERT_ENABLED");
                        long videoCount = config.getLong("VIDEO_COUNT");
                        String exitBannerInfo = config.getString("EXIT_BANNER_INFO");
                        boolean isShowExitBanner = config.getBoolean("IS_SHOW_EXIT_BANNER");

                        AdManager.bannerAdsEnabled = enabledAdmob;
                        AdManager.interstitialEnabled = isInterstitialAdsEnabled;
                        AdManager.rewardedVideoAdsEnabled = isRewardedVideoAdsEnabled;
                        AdManager.nativeAdsPercentage = nativeAdsPercentage;
                        // INTERSTITIAL_ADS_COUNT becomes AdManager's click threshold, which
                        // relates to the user clicks counted through incrementUserClicks.
                        AdManager.clickThreshold = interstitialAdsCount;
                        moreAppsAlertEnabled = moreAppsAlert;

                        // The exit banner is adopted only when EXIT_BANNER_INFO is non-empty and
                        // its package is not installed. Otherwise AdManager keeps its previous
                        // info. A parse error is logged and the remaining steps still run.
                        try {
                            if (!exitBannerInfo.isEmpty()) {
                                JSONObject jsonObject = new JSONObject(exitBannerInfo);
                                String packageName = jsonObject.getString("package");
                                boolean isAppInstalled = AppUtils.isAppInstalled(packageName, MainActivity.this);
                                AppUtils.log("isAppInstalledOrNot: " + isAppInstalled);
                                if (!isAppInstalled) {
                                    AdManager.exitBannerInfo = exitBannerInfo;
                                    AdManager.showExitBanner = isShowExitBanner;
                                }
                            }
                        } catch (Exception e) {
                            AppUtils.logException(e);
                        }

                        AppUtils.log("FirebaseRemoteConfig enabledAdmob: " + enabledAdmob);
                        AppUtils.log("FirebaseRemoteConfig isInterstitialAdsEnabled: " + isInterstitialAdsEnabled);
                        AppUtils.log("FirebaseRemoteConfig isRewardedVideoAdsEnabled: " + isRewardedVideoAdsEnabled);
                        AppUtils.log("FirebaseRemoteConfig nativeAdsPercentage: " + nativeAdsPercentage);
                        AppUtils.log("FirebaseRemoteConfig interstitialAdsCount: " + interstitialAdsCount);
                        AppUtils.log("FirebaseRemoteConfig moreAppsAlert: " + moreAppsAlert);
                        AppUtils.log("FirebaseRemoteConfig videoCount: " + videoCount);
                        AppUtils.log("FirebaseRemoteConfig exitBannerInfo: " + exitBannerInfo);
                        AppUtils.log("FirebaseRemoteConfig isShowExitBanner: " + isShowExitBanner);

                        if (enabledAdmob) {
                            // Ads are set up only after the fetch reports ADMOB_ENABLED; initAds
                            // checks the same flag again.
                            initAds();
                        }

                        updateVideoBadge(videoCount);
                    }
                }
            });
        } catch (Exception e) {
            AppUtils.logException(e);
        }
    }


    public void showNewAppDialog() {
        try {
            String newAppInfo = prefs.getString("NEW_APP", "");
            if (newAppInfo != null && !newAppInfo.isEmpty()) {
                // Cleared before parsing, so each value is shown at most once, even a malformed
                // one.
                prefs.putString("NEW_APP", "");
                // The limit -1 keeps trailing empty fields, so a value ending in "@@" still yields
                // an empty rating as the fifth entry.
                String[] values = newAppInfo.split("@@", -1);
                String appName = values[0];
                String description = values[1];

                String packageName = values[2];
                String imageName = values[3];
                String rating = values[4];
                description = AppUtils.htmlBreaksToNewlines(description);

                final Dialog dialog = new Dialog(this);
                dialog.setContentView(R.layout.dialog_newapp);
                final ImageView bannerImageView = dialog.findViewById(R.id.newapp_banner);
                TextView titleTextView = dialog.findViewById(R.id.dialog_newapp_title);
                TextView descTextView = dialog.findViewById(R.id.dialog_newapp_desc);
                TextView ratingTextView = dialog.findViewById(R.id.newapp_rating);
                Button haveLookButton = dialog.findViewById(R.id.dialog_newapp_havealook);
                ImageView closeButton = dialog.findViewById(R.id.dialog_newapp_close);

                //load image from remote
                FirebaseStorage.getInstance().getReference().child(imageName).getBytes(1024 * 1024).addOnSuccessListener(new OnSuccessListener<byte[]>() {
                    @Override
                    public void onSuccess(byte[] bytes) {
                        final Bitmap bmp = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
                        bannerImageView.setImageBitmap(bmp);
                    }
                }).addOnFailureListener(new OnFailureListener() {
                    @Override
                    public void onFailure(@NonNull Exception e) {
                        bannerImageView.setImageResource(R.drawable.new_app_banner);
                    }
                });

                titleTextView.setText(appName);
                descTextView.setText(description);
                // An empty rating leaves the layout's own text in place.
                if (!rating.isEmpty()) {
                    ratingTextView.setText(rating);
                }


                closeButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        AppUtils.vibrate(MainActivity.this);
                        dialog.dismiss();
                        AppUtils.logAnalyticsEvent(analytics, screenName, "EVENT", "NEW_APP", "CLOSE");
                    }
                });

                haveLookButton.setOnClickListener(v -> {
                    AppUtils.vibrate(MainActivity.this);
                    dialog.dismiss();
                    AppUtils.openAppInStore(MainActivity.this, packageName);
                    AppUtils.showToast(MainActivity.this, getString(R.string.thankyou_toast), Toast.LENGTH_LONG);
                    AppUtils.logAnalyticsEvent(analytics, screenName, "EVENT", "NEW_APP", "NEW_APP_INSTALL1");
                });

                final DisplayMetrics displayMetrics = new DisplayMetrics();
                getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
                // The dialog is sized to 90% of the screen width and 80% of its height.
                int dialogWidth = (int) (displayMetrics.widthPixels * 0.90f);
                int dialogHeight = (int) (displayMetrics.heightPixels * 0.80f);
                //Set Dialog Window Size
                WindowManager.LayoutParams layoutParams = new WindowManager.LayoutParams();
                layoutParams.copyFrom(dialog.getWindow().getAttributes());
                layoutParams.width = dialogWidth;
                layoutParams.height = dialogHeight;

                dialog.getWindow().setAttributes(layoutParams);
                // Not cancelable, so back presses and outside taps do not close it; only its
                // buttons do.
                dialog.setCancelable(false);
                dialog.show();
            }
        } catch (Exception e) {
            AppUtils.logException(e);
        }
    }

    /**
     * Shows an update prompt when a stored NEW_VERSION_NAME is newer than the installed
     * VERSION_NAME. "1.0" is the no-update value: it is the default and is written back before
     * comparing, so each announced version prompts once. The prompt reuses dialog_newapp with the
     * rating row hidden, and its button opens this app's own store page.
     */
    public void showNewVersionDialog() {
        try {
            String newAppVersion = prefs.getString("NEW_VERSION_NAME", "1.0");
            AppUtils.log("newAppVersion:" + newAppVersion);
            if (newAppVersion != null && !newAppVersion.equals("1.0")) {
                String currentVersion = prefs.getString("VERSION_NAME", "1.0");
                prefs.putString("NEW_VERSION_NAME", "1.0");
                // Both names are compared part by part. For example, "2.10" against a current "2.9"
                // shows the dialog. A name that is not numeric throws and is logged.
                if (AppUtils.isOlderVersion(currentVersion, newAppVersion)) {
                    final Resources resources = this.getResources();
                    final String title = resources.getString(R.string.new_update_heading);
                    final String description = resources.getString(R.string.new_update_content);

                    final Dialog dialog = new Dialog(this);
                    dialog.setContentView(R.layout.dialog_newapp);
                    AppCompatImageView bannerImageView = dialog.findViewById(R.id.newapp_banner);
                    TextView titleTextView = dialog.findViewById(R.id.dialog_newapp_title);
                    TextView descTextView = dialog.findViewById(R.id.dialog_newapp_desc);
                    LinearLayout ratingRow = dialog.findViewById(R.id.dialog_new_app_row2);
                    ratingRow.setVisibility(View.GONE);
                    Button haveLookButton = dialog.findViewById(R.id.dialog_newapp_havealook);
                    AppCompatImageView closeButton = dialog.findViewById(R.id.dialog_newapp_close);
                    bannerImageView.setImageResource(R.drawable.app_update_banner);

                    titleTextView.setText(title);
                    descTextView.setText(description);
                    haveLookButton.setText("Update");


                    closeButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            AppUtils.vibrate(MainActivity.this);
                            dialog.dismiss();
                            AppUtils.logAnalyticsEvent(analytics, screenName, "EVENT", "NEW_APP", "CLOSE");
                        }
                    });

                    haveLookButton.setOnClickListener(v -> {
                        AppUtils.vibrate(MainActivity.this);
                        final String packageName = MainActivity.this.getPackageName();
                        AppUtils.openAppInStore(MainActivity.this, packageName);
                        dialog.dismiss();
                        AppUtils.logAnalyticsEvent(analytics, screenName, "EVENT", "NEW_APP", "NEW_APP_UPDATE");
                    });
                    final DisplayMetrics displayMetrics = new DisplayMetrics();
                    getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
                    int dialogWidth = displayMetrics.widthPixels;
                    int dialogHeight = displayMetrics.heightPixels;
                    //Set Dialog Window Size
                    WindowManager.LayoutParams layoutParams = new WindowManager.LayoutParams();
                    layoutParams.copyFrom(dialog.getWindow().getAttributes());
                    layoutParams.width = (int) (dialogWidth * 0.90f);
                    // Shorter than the new-app dialog: 90% of the width and 60% of the height, as
                    // the rating row is hidden.
                    layoutParams.height = (int) (dialogHeight * 0.60f);

                    dialog.getWindow().setAttributes(layoutParams);
                    dialog.setCancelable(false);
                    dialog.show();
                }
            }
        } catch (Exception e) {
            AppUtils.logException(e);
        }
    }


    /**
     * An open drawer is closed first; only a back press with the drawer shut goes through
     * handleBackPress. If an exception is thrown, the activity finishes.
     */
    @Override
    public void onBackPressed() {
        try {
            AppUtils.vibrate(this);
            DrawerLayout drawer = findViewById(R.id.drawer_layout);
            if (drawer != null && drawer.isDrawerOpen(GravityCompat.START)) {
                drawer.closeDrawer(GravityCompat.START);
            } else {
                handleBackPress();
            }
        } catch (Exception e) {
            AppUtils.logException(e);
            finish();
        }
    }

    /**
     * Picks one exit step per press, in order. The first is the rating dialog. The next is the
     * exit-banner dialog when an exit ad loaded or banner info exists. After that comes the
     * trending-apps dialog when it is enabled and has entries. Last is a press-twice-to-exit
     * toast. The first three need a network, so offline presses go straight to the toast flow.
     */
    private void handleBackPress() {
        try {
            final boolean networkAvailable = AppUtils.isNetworkAvailable(this);
            if (showRatingDialog && networkAvailable) {
                AlertDialog alert = createRateDialog();
                alert.show();
            } else if (networkAvailable && (AdManager.exitBannerLoaded || !AdManager.exitBannerInfo.isEmpty())) {
                // After the user tapped the banner image, the next back press in this branch exits
                // without showing the dialog again.
                if (exitInstallRequested) {
                    finish();
                } else {
                    showExitBannerDialog();
                }
            } else if (networkAvailable && trendingDialogEnabled && moreAppsAlertEnabled && trendingApps != null && trendingApps.size() > 0) {
                showTrendingAppsDialog();
            } else {
                if (backPressedOnce) {
                    finish();
                } else {
                    backPressedOnce = TRUE;
                    AppUtils.showToast(this, getResources().getString(R.string.exit_toast_msg), Toast.LENGTH_LONG);
                }
                // Each toast-flow press queues a reset three seconds later. A press at 0 s shows
                // the toast and one at 2 s exits. If the second press comes at 4 s, the flag has
                // already been reset, so the toast shows again.
                new Handler().postDelayed(() -> backPressedOnce = false, 3000);
            }
        } catch (Exception e) {
            AppUtils.logException(e);
            finish();
        }
    }


    /**
     * Builds the exit confirmation. A loaded exit ad is preferred over the promoted image, and the
     * dialog's height depends on whether either is present. "No" only closes the dialog, while
     * "Yes" finishes the activity. Any failure is logged and the activity finishes.
     */
    public void showExitBannerDialog() {
        try {
            AppUtils.log("showExitBannerDialog+++++");
            if (!AdManager.exitBannerInfo.isEmpty()) {
                AppUtils.log("shoExitBannerDialog AAAAA+++++" + AdManager.exitBannerInfo);
                // Banner info is parsed from AdManager.exitBannerInfo, which the remote config sets to
                // the raw EXIT_BANNER_INFO JSON. A missing key throws, which is logged, and the
                // activity finishes.
                JSONObject jsonObject = new JSONObject(AdManager.exitBannerInfo);
                bannerUrl = jsonObject.getString("bannerUrl");
                bannerPackage = jsonObject.getString("package");
            }
            AppUtils.log("bannerURL: " + bannerUrl);
            final Dialog dialog = new Dialog(this);
            dialog.setContentView(R.layout.dialog_exit);
            LinearLayout bannerFrame = dialog.findViewById(R.id.exit_dialog_container);
            AppCompatImageView bannerImageView = dialog.findViewById(R.id.exit_dialog_ImageView);

            AppUtils.log("isExitAdmobAdLoaded: " + AdManager.exitBannerLoaded);
            if (AdManager.exitBannerLoaded) {
                bannerImageView.setVisibility(View.GONE);
                bannerFrame.setVisibility(View.VISIBLE);
                // An Android view can have only one parent, so the shared ad view is removed from
                // any earlier dialog before it is added here.
                if (AdManager.exitBannerAd != null && AdManager.exitBannerAd.getParent() != null) {
                    ((ViewGroup) AdManager.exitBannerAd.getParent()).removeView(AdManager.exitBannerAd);
                }

                if (bannerFrame != null) {
                    bannerFrame.addView(AdManager.exitBannerAd);
                }
            } else if (bannerUrl != null) {

                //load image from remote
                Glide.with(this).load(R.drawable.loading).into(bannerImageView);
                StorageReference islandRef = FirebaseStorage.getInstance().getReference().child(bannerUrl);
                Glide.with(this).load(islandRef).into(bannerImageView);

                bannerFrame.setVisibility(View.GONE);
                bannerImageView.setVisibility(View.VISIBLE);
                bannerImageView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        AppUtils.vibrate(MainActivity.this);
                        dialog.dismiss();
                        // Recorded so the next back press finishes directly instead of offering
                        // the banner again.
                        exitInstallRequested = TRUE;
                        AppUtils.openAppInStore(MainActivity.this, bannerPackage);
                        AppUtils.logAnalyticsEvent(analytics, screenName, "EVENT", "NEW_APP", "NEW_APP_INSTALL2");
                    }
                });
            }

            Button noButton = dialog.findViewById(R.id.exit_dialog_button_no);
            Button yesButton = dialog.findViewById(R.id.exit_dialog_button_yes);

            noButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    AppUtils.vibrate(MainActivity.this);
                    dialog.dismiss();
                }
            });

            yesButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    AppUtils.vibrate(MainActivity.this);
                    dialog.dismiss();
                    finish();
                }
            });

            //===Show Dialog===
            float percentage = 0.57f;
            // The dialog is 57% of the screen height when it holds an ad or banner image, and 24%
            // when it only holds the buttons. Its width is 96% in both cases.
            if (!AdManager.exitBannerLoaded && bannerUrl == null) {
                percentage = 0.24f;
            }

            final DisplayMetrics displayMetrics = new DisplayMetrics();
            getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
            int dialogWidth = displayMetrics.widthPixels;
            int dialogHeight = displayMetrics.heightPixels;
            //Set Dialog Window Size
            WindowManager.LayoutParams layoutParams = new WindowManager.LayoutParams();
            layoutParams.copyFrom(dialog.getWindow().getAttributes());
            layoutParams.width = (int) (dialogWidth * 0.96f);
            layoutParams.height = (int) (dialogHeight * percentage);

            dialog.getWindow().setAttributes(layoutParams);
            dialog.setCancelable(false);
            dialog.show();
        } catch (Exception e) {
            AppUtils.logException(e);
            finish();
        }
    }

    /**
     * Lists trendingApps in a full-width dialog. Tapping an app opens its store page by package
     * name and logs the package's last dotted segment. Tapping an app or Cancel turns the dialog
     * off for later back presses; Exit finishes the activity.
     */
    private void showTrendingAppsDialog() {
        try {
            final Dialog dialog = new Dialog(this);
            LayoutInflater layoutInflater = getLayoutInflater();
            final View contentView = layoutInflater.inflate(R.layout.dialog_trending_apps_dialog, null);
            final Button exitButton = contentView.findViewById(R.id.exit_button);
            final Button cancelButton = contentView.findViewById(R.id.cancel_button);
            RecyclerView trendingRecyclerView = contentView.findViewById(R.id.trending_recycler_view);
            trendingRecyclerView.setHasFixedSize(true);
            trendingRecyclerView.setLayoutManager(new LinearLayoutManager(this));
            TrendingAdapter trendingAdapter = new TrendingAdapter(this, trendingApps);
            trendingRecyclerView.setAdapter(trendingAdapter);
            trendingAdapter.setOnItemClickListener(new OnItemClickListener() {
                @Override
                public void onItemClick(View view, int position) {
                    AppUtils.log("Click Position+++++++: " + position);
                    dialog.dismiss();
                    // Guards the position against an empty list and null entries before reading
                    // the package name.
                    if (trendingApps != null && trendingApps.size() > 0 && trendingApps.get(position) != null) {
                        QuoteRecord quoteRecord = trendingApps.get(position);
                        AppUtils.openAppInStore(MainActivity.this, quoteRecord.getImage());
                        String[] words = quoteRecord.getImage().split("\\.");
                        String appName = words[words.length - 1];
                        AppUtils.log("appName: " + appName);
                        AppUtils.logAnalyticsEvent(analytics, screenName, "EVENT", "TRENDING_APP", appName);
                        // Turned off once the user has acted on an entry, so the next back press
                        // goes to the toast flow.
                        trendingDialogEnabled = FALSE;
                        AppUtils.vibrate(MainActivity.this);
                    }
                }
            });

            dialog.setContentView(contentView);

            WindowManager.LayoutParams layoutParams = new WindowManager.LayoutParams();
            layoutParams.copyFrom(dialog.getWindow().getAttributes());
            layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
            layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
            dialog.getWindow().setAttributes(layoutParams);
            // The button listeners are attached after show(); they are in place before any tap can
            // be handled on the main thread.
            dialog.show();

            exitButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    AppUtils.vibrate(MainActivity.this);
                    AppUtils.logAnalyticsEvent(analytics, screenName, "EVENT", "TRENDING_APP", "EXIT");
                    dialog.dismiss();
                    finish();
                }
            });

            cancelButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    AppUtils.vibrate(MainActivity.this);
                    AppUtils.logAnalyticsEvent(analytics, screenName, "EVENT", "TRENDING_APP", "CANCEL");
                    trendingDialogEnabled = FALSE;
                    dialog.dismiss();
                }
            });
        } catch (Exception e) {
            AppUtils.logException(e);
        }
    }


    /**
     * Runs on the TrendingAppsLoader background thread. It reads app_icons/store_apps.json, a JSON
     * array of objects with NAME, DESCRIPTION, PACKAGE_NAME, ICON_NAME and RATING, keeps the apps
     * not installed on the device, and shuffles them.
     */
    public void loadTrendingApps() {
        try {
            AppUtils.log("processTrendingAppsData+++");
            // The static list is replaced at the start of each load and filled in a local list
            // that is published when complete. handleBackPress offers the dialog only when the list
            // is non-empty.
            trendingApps = new ArrayList<>();
            ArrayList<QuoteRecord> apps = new ArrayList<>();
            AssetManager assetManager = this.getAssets();
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            try {
                // The asset is copied one byte at a time into memory. A failed open leaves the
                // buffer empty, so the parse below throws and trendingApps stays an empty list.
                InputStream inputStream = assetManager.open("app_icons/store_apps.json");
                int read = 0;
                while ((read = inputStream.read()) != -1) {
                    baos.write(read);
                }
                inputStream.close();
            } catch (IOException e) {
                AppUtils.logException(e);
            }

            // The buffer is decoded with the platform default charset before parsing.
            JSONArray items = new JSONArray(baos.toString());
            int count = items.length();
            for (int i = 0; i < count; i++) {
                // A missing key in any entry throws JSONException, which abandons the whole load
                // and leaves the empty list in place.
                JSONObject item = items.getJSONObject(i);
                String name = item.getString("NAME");
                String description = item.getString("DESCRIPTION");
                String packageName = item.getString("PACKAGE_NAME");
                String iconName = item.getString("ICON_NAME");
                String rating = item.getString("RATING");

                QuoteRecord quoteRecord = new QuoteRecord();
                quoteRecord.setQuote(name);
                quoteRecord.setAuthor(description);
                quoteRecord.setImage(packageName);
                quoteRecord.setCategory(iconName);
                quoteRecord.setLanguage(rating);

                boolean isAppInstalledOrNot = AppUtils.isAppInstalled(packageName, this);
                if (!isAppInstalledOrNot) {
                    apps.add(quoteRecord);
                }
            }
            if (apps.size() > 0) {
                // Shuffled so the dialog lists the apps in a different order on each load.
                Collections.shuffle(apps);
            }
            trendingApps = apps;
        } catch (JSONException e) {
            AppUtils.logException(e);
            AppUtils.dismissDialog(loadingDialog);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.main, menu);
        return true;
    }


    /**
     * Defers to the base class; the drawer toggle is driven by its own listener set in initViews.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        return super.onOptionsItemSelected(item);
    }

    /**
     * Every selection first counts a user click for AdManager, then opens the chosen screen and
     * closes the drawer. The local screenName is the analytics value; an empty value, as for the
     * rate item, skips logging. It returns true so the item is shown as selected, even when an
     * exception was caught and logged.
     */
    @SuppressWarnings("StatementWithEmptyBody")
    @Override
    public boolean onNavigationItemSelected(MenuItem item) {
        // Handle navigation view item clicks here.
        try {
            AdManager.incrementUserClicks();
            int id = item.getItemId();
            String screenName = "";
            AppUtils.vibrate(this);
            if (id == R.id.nav_love_quotes) { //Love Quotes
                // The type ids match the Badge counts in addCategories: quotes "2", messages "1",
                // captions "5".
                openCategoryList("Love Quotes", "2");
                screenName = "Love Quotes";
            } else if (id == R.id.nav_love_messages) { //LOVE_MESSAGES
                openCategoryList("Love Messages", "1");
                screenName = "Love Messages";
            } else if (id == R.id.nav_love_poems) { //Love POEMS
                openLovePoems();
                screenName = "Love Poems";
            } else if (id == R.id.nav_love_pictures) { //LOVE PICTURES
                openCategoryList("Love Captions", "5");
                screenName = "Love Captions";
            } else if (id == R.id.nav_drawer_fav_quotes) {
                Intent intent = new Intent(this, TextQuotesListActivity.class);
                // Favourites reuse the text list screen with the name FAVOURITE_QUOTES and an
                // empty category id.
                intent.putExtra("MAIN_CATEGORY_NAME", "FAVOURITE_QUOTES");
                intent.putExtra("MAIN_CATEGORY_ID", "");
                startActivity(intent);
                screenName = "FAVOURITES";
            } else if (id == R.id.nav_share) { //SHARE_APP
                AppUtils.shareApp(this);
                screenName = "SHARE_APP";
            } else if (id == R.id.nav_rate) { //RATE_APP
                final String packageName = getPackageName();
                AppUtils.openAppInStore(this, packageName);
                screenName = "";
            } else if (id == R.id.nav_feedback) { //Send FEEDBACK
                AppUtils.sendFeedback(this);
                screenName = "FEEDBACK";
            } else if (id == R.id.nav_about) {//ABOUT_APP
                openAbout();
                screenName = "ABOUT";
            } else if (id == R.id.nav_more_apps) {//MORE_APPS
                AppUtils.openDeveloperPage(this);
                screenName = "MORE_APPS";
            } else if (id == R.id.nav_settings) {//SETTINGS
                screenName = "SETTINGS";
                Intent intent = new Intent(MainActivity.this, SettingsActivity.class);
                startActivity(intent);
            } else if (id == R.id.nav_quote_of_the_day) {
                screenName = "QUOTE_OF_DAY";
                openQuoteOfTheDay();
            } else if (id == R.id.nav_videos) {//Videos Page
                screenName = "VIDEO_LIST";
                Intent intent = new Intent(this, VideoListActivity.class);
                startActivity(intent);
                // 0 is never greater than a stored count of zero or more, so this clears the "New"
                // text on the videos item.
                updateVideoBadge(0);
            }
            DrawerLayout drawer = findViewById(R.id.drawer_layout);
            drawer.closeDrawer(GravityCompat.START);
            if (!screenName.isEmpty()) {
                AppUtils.logAnalyticsEvent(analytics, this.screenName, "EVENT", "NAVIGATION_DRAWER", screenName);
            }
        } catch (Exception e) {
            AppUtils.logException(e);
        }
        return true;
    }

    /**
     * Opens the sub-category list for one content type. typeId is passed as a string, and the same
     * extras are built in setupCategoryAdapter.
     */
    public void openCategoryList(String categoryName, String typeId) {
        Intent intent = new Intent(this, CategoryListActivity.class);
        intent.putExtra("MAIN_CATEGORY_NAME", categoryName);
        intent.putExtra("MAIN_TYPE_ID", typeId);
        startActivity(intent);
    }


    public void openAbout() {
        Intent intent = new Intent(this, AboutActivity.class);
        startActivity(intent);
    }


    /**
     * Opens the quote saved in prefs under the STORY_* keys when one exists. Otherwise it asks the
     * database for a random message and opens the first result. The loading dialog is dismissed
     * after a fixed 500 ms, whether or not the query has finished.
     */
    public void openQuoteOfTheDay() {
        try {
            final String storyDescription = prefs.getString("STORY_DESCRIPTION", "");
            // DetailActivity acts on the quote it opens, not on the last list shown.
            pendingList = new ArrayList<>();
            if (storyDescription != null && storyDescription.length() > 0) {
                final int storyPos = prefs.getInt("STORY_POS", 0);
                final String storyId = prefs.getString("STORY_ID", "");
                final String storyDesc = prefs.getString("STORY_DESCRIPTION", "");
                final String storyRead = prefs.getString("STORY_READ", "");
                final String storyFavourite = prefs.getString("STORY_FAVOURITE", "");
                final Intent intent = new Intent(this, DetailActivity.class);
                intent.putExtra("STORY_POS", storyPos);
                intent.putExtra("STORY_DESCRIPTION", storyDesc);
                intent.putExtra("STORY_ID", storyId);
                intent.putExtra("STORY_READ", storyRead);
                intent.putExtra("STORY_FAVOURITE", storyFavourite);
                startActivity(intent);
            } else {
                loadingDialog.show();
                // The result is delivered through MainThreadCallback, so starting an activity from
                // onResult happens on the main thread.
                messageRepository.getRandomMessage(new MainThreadCallback<ArrayList<QuoteDetails>>() {
                    @Override
                    protected void onResult(ArrayList<QuoteDetails> results) {
                        AppUtils.log("getRandomMessage onHandleIntent onResponse :" + results.size());
                        ArrayList<QuoteDetails> quotesViews = new ArrayList<>();
                        if (results != null && results.size() > 0) {
                            QuoteDetails quoteDetails = results.get(0);
                            Intent intent = new Intent(MainActivity.this, DetailActivity.class);
                            intent.putExtra("STORY_POS", 0);
                            // Each QuoteDetails field is turned into a string extra with
                            // String.valueOf, so a null field arrives as the text "null".
                            intent.putExtra("STORY_DESCRIPTION", String.valueOf(quoteDetails.getSource()));
                            intent.putExtra("STORY_ID", String.valueOf(quoteDetails.getIndex()));
                            intent.putExtra("STORY_READ", String.valueOf(quoteDetails.getNote()));
                            intent.putExtra("STORY_FAVOURITE", String.valueOf(quoteDetails.getTag()));
                            startActivity(intent);
                        }
                    }
                });
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        AppUtils.dismissDialog(loadingDialog);
                    }
                }, 500);
            }
        } catch (Exception e) {
            AppUtils.logException(e);
        }
    }


    public void openLovePoems() {
        Intent intent = new Intent(this, TextQuotesListActivity.class);
        intent.putExtra("MAIN_CATEGORY_NAME", "Love Poems");
        // Poems use the fixed category id "100" in TextQuotesListActivity.
        intent.putExtra("MAIN_CATEGORY_ID", "100");
        startActivity(intent);
    }

    /**
     * Opens the text list for the clicked entry of the static categoryItems, passing its value as
     * the name and its index as the id. An out-of-range position throws; the exception is caught,
     * an error toast shows and the loading dialog is dismissed.
     */
    @Override
    public void onItemClick(View view, int position) {
        try {

            AppUtils.vibrate(this);
            AdManager.incrementUserClicks();
            if (categoryItems != null && categoryItems.get(position) != null) {
                CategoryItem categoryItem = categoryItems.get(position);
                Intent intent = new Intent(this, TextQuotesListActivity.class);
                intent.putExtra("MAIN_CATEGORY_NAME", categoryItem.value);
                intent.putExtra("MAIN_CATEGORY_ID", String.valueOf(categoryItem.getIndex()));
                startActivity(intent);

                if (categoryItems.get(position) != null) {
                    AppUtils.logAnalyticsEvent(analytics, screenName, "EVENT", "CATEGORY_NAME", categoryItems.get(position).value);
                }
            } else {
                AppUtils.showToast(this, getString(R.string.error_msg), Toast.LENGTH_SHORT);
            }
        } catch (Exception e) {
            AppUtils.showToast(this, getResources().getString(R.string.error_msg), Toast.LENGTH_LONG);
            AppUtils.dismissDialog(loadingDialog);
            AppUtils.logException(e);
        }
    }

    /**
     * Attaches the adapter over categories and routes taps. Type 3 opens the poems list; every
     * other type opens CategoryListActivity. The loading dialog is dismissed whether or not setup
     * succeeds.
     */
    public void setupCategoryAdapter() {
        try {
            AppUtils.log("categoryArrayList :" + categories.size());
            categoryAdapter = new CategoryAdapter(this, categories);
            categoryRecyclerView.setAdapter(categoryAdapter);

            categoryAdapter.setOnItemClickListener(new OnItemClickListener() {
                @Override
                public void onItemClick(View view, int position) {
                    AppUtils.log("Click Position+++++++: " + position);

                    // Category taps count toward the same AdManager click total as drawer
                    // selections.
                    AdManager.incrementUserClicks();
                    AppUtils.vibrate(MainActivity.this);
                    // An item whose count (its type) is 3 opens the poems list through openLovePoems
                    // instead of CategoryListActivity. The count string is also passed as
                    // MAIN_TYPE_ID.
                    if (!String.valueOf(categories.get(position).getCount()).equals("3")) {
                        Intent intent = new Intent(MainActivity.this, CategoryListActivity.class);
                        intent.putExtra("MAIN_CATEGORY_NAME", String.valueOf(categories.get(position).getLabel()));
                        intent.putExtra("MAIN_TYPE_ID", String.valueOf(categories.get(position).getCount()));
                        startActivity(intent);
                    } else {
                        openLovePoems();
                        AppUtils.logAnalyticsEvent(analytics, screenName, "EVENT", "CATEGORY_NAME", "LOVE POEMS");
                    }
                }
            });
            loadingDialog.dismiss();
        } catch (Exception e) {
            Toast.makeText(this, getString(R.string.error_msg), Toast.LENGTH_SHORT).show();
            AppUtils.logException(e);
            loadingDialog.dismiss();
        }
    }


    /**
     * Turns the stored "HH:MM" time into the hour and minute of the daily alarm. Only the first
     * two characters after the colon are read as minutes, so "08:00" gives 8 and 0. A part shorter
     * than two characters, as in "7:5", throws; the exception is logged and no alarm is scheduled.
     */
    public void scheduleNotification() {
        try {
            final Class<AlarmReceiver> cls = AlarmReceiver.class;
            String[] timeArray = notificationTime.split(":");
            AlarmScheduler.scheduleAlarm(MainActivity.this, cls, Integer.parseInt(timeArray[0]), Integer.parseInt(timeArray[1].substring(0, 2)));
        } catch (Exception e) {
            AppUtils.logException(e);
        }
    }

    /**
     * Clears the notification whose id came in the notificationId extra. Without the extra, id 0
     * is cancelled.
     */
    public void cancelNotification() {
        try {
            int notificationId = getIntent().getIntExtra("notificationId", 0);
            NotificationManager mNotifyMgr = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
            mNotifyMgr.cancel(notificationId);
        } catch (Exception e) {
            AppUtils.logException(e);
        }
    }


    /**
     * Shows the banner ad in adView_main and loads an interstitial. The exit-banner ad is
     * requested only when remote config did not turn on the promoted exit banner for an
     * uninstalled app.
     */
    public void initAds() {
        try {
            if (AdManager.bannerAdsEnabled) {
                adContainer = findViewById(R.id.adView_main);
                adView = new AdView(this);
                AdManager.showBannerAd(this, adContainer, adView);
                if (!AdManager.showExitBanner) {
                    AdManager.loadExitBannerAd(this);
                }
                AdManager.loadInterstitialAd(this);
            }
        } catch (Exception e) {
            AppUtils.logException(e);
        }
    }


    /**
     * Releases the banner view, empties its container, closes the database and frees AdManager's
     * ads. The nulled fields let the null checks here skip work if destruction runs again.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (adView != null) {
            adView.destroy();
        }
        if (adContainer != null) {
            adContainer.removeAllViews();
            adContainer = null;
        }

        if (messageRepository != null) {
            messageRepository.close();
            messageRepository = null;
        }
        AdManager.releaseAds();
    }


    /**
     * Pauses the banner ad while the screen is not visible; onResume resumes it.
     */
    @Override
    public void onPause() {
        super.onPause();
        if (adView != null) {
            adView.pause();
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Replaces the stored intent, so the handleNotificationTap call in the next onResume reads
        // the newly delivered notification instead of the first launch intent.
        setIntent(intent);
    }

    /**
     * Resumes the banner ad, re-checks the intent for a notification tap, and asks the category
     * list to redraw.
     */
    @Override
    public void onResume() {
        super.onResume();
        if (adView != null) {
            adView.resume();
        }

        handleNotificationTap();
        if (categoryRecyclerView != null) {
            categoryRecyclerView.invalidate();
        }
    }


}
