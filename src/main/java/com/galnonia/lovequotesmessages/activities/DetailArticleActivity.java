/*
 * Shows one article held in MainActivity.selectedArticle and lets the reader move to the other
 * articles of the same list without leaving the screen. onCreate binds the views, reads the stored
 * text size and the notification extras, and fills a related list from MainActivity.articles minus
 * the shown article. It then calls loadArticle, which renders the HTML body in a WebView, fills
 * title, author, credit and source, and loads the header image. A click on a related item replaces
 * MainActivity.selectedArticle and runs loadArticle again on the same views. Text-to-speech is
 * rebuilt after the system TTS settings are visited and is stopped on pause and destroy, while
 * AdManager statics drive the banners, interstitials and promo banner.
 */
package com.galnonia.lovequotesmessages.activities;

import androidx.core.content.ContextCompat;

import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.speech.tts.TextToSpeech;
import android.text.method.LinkMovementMethod;
import android.util.TypedValue;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.Toolbar;
import androidx.core.widget.NestedScrollView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.google.android.material.snackbar.Snackbar;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.galnonia.lovequotesmessages.R;
import com.galnonia.lovequotesmessages.models.Article;

import com.galnonia.lovequotesmessages.util.AdManager;

import androidx.appcompat.app.AppCompatActivity;

import androidx.preference.PreferenceManager;

import callbacks.BannerImageTarget;

import adapters.ArticleAdapter;
import com.galnonia.lovequotesmessages.adapters.OnItemDataClickListener;

import tracking.EventReporter;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Random;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import com.galnonia.lovequotesmessages.util.AppUtils;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Implements OnItemDataClickListener so that ArticleAdapter can report clicks on related articles
 * back to this screen.
 */
public class DetailArticleActivity extends AppCompatActivity implements OnItemDataClickListener {
    public static final int DEFAULT_FLAG = 0;
    /**
     * Used as the screen label in every analytics event and in the source sheet.
     */
    public final String screenName = this.getClass().getSimpleName();
    /**
     * Related articles shown below the body. It is filled once in onCreate, handed to
     * ArticleAdapter, and searched by id in onItemDataClick.
     */
    public ArrayList articles = new ArrayList();
    public RelativeLayout rootLayout = null;
    public RelativeLayout errorLayout = null;
    public Dialog progressDialog = null;
    public SharedPreferences prefs = null;
    public WebView webView = null;
    /**
     * Set to this at the start of onCreate and used as the Context inside lambdas and Glide calls.
     */
    public DetailArticleActivity context = null;
    public NestedScrollView scrollView = null;
    public TextToSpeech tts;
    /**
     * Cleared on every onResume; when set, a related-item click reads the new article aloud after
     * a delay.
     */
    public boolean isTtsAutoPlay = false;
    /**
     * Set when the system TTS settings are opened, so that the next onResume builds a fresh
     * engine.
     */
    public boolean ttsSettingsOpened = false;
    /**
     * Starts true and is cleared when engine creation fails; speakArticle and onPause check it
     * before using tts.
     */
    public boolean isTtsSupported = true;
    /**
     * After loadArticle this holds the plain text of the body, which is used for sharing and
     * speech.
     */
    public String content = "";
    public String title = "";
    public String serveUrl = "";
    public FirebaseAnalytics analytics;
    public float textSize = 17;
    /**
     * Set from the intent and cleared the first time loadArticle uses it, so articles opened later
     * from the related list use the normal image URL.
     */
    public boolean isFromNotification = false;
    /**
     * The article body as HTML, kept for the WebView after content has been reduced to plain text.
     */
    public String rawContent;
    public FrameLayout adFrame;
    public AdManager adLoader;

    /**
     * Called when the activity is first created. This is where you should do all your normal static
     * set up to create views, bind data to lists, and so on. This method is passed a Bundle object
     * containing the activity's previous state, if that state was captured. Always followed by
     * onStart().
     */
    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before any findViewById call below.
        setContentView(R.layout.details_activity);
        try {
            context = this;
            rootLayout = findViewById(R.id.root_layout);
            progressDialog = AppUtils.createProgressDialog(this);
            analytics = FirebaseAnalytics.getInstance(this);

            // setup ads
            try {
                // Ad setup has its own catch so that an ad failure is logged and the article still
                // loads.
                adFrame = findViewById(R.id.fbadview_container);
                if (AdManager.bannerAdsEnabled) {
                    adLoader = new AdManager(this);
                    // post queues the banner load on the UI thread, so it runs after onCreate
                    // returns rather than inside it.
                    adFrame.post(() -> adLoader.loadBanner(adFrame));
                }
            } catch (Exception e) {
                AppUtils.logException(e);
            }

            prefs = PreferenceManager.getDefaultSharedPreferences(
                    getApplicationContext());
            // The preference holds an index, 0 by default, which AppUtils.getTextSize maps to the
            // sp size used for body and title.
            int pos = prefs.getInt(getString(R.string.text_size), 0);
            textSize = AppUtils.getTextSize(pos);

            //Check intent
            Intent intent = getIntent();
            // Both the hasExtra check and the default of false are needed for the flag to be true.
            isFromNotification = intent.hasExtra("IS_FROM_NOTIFICATION") && intent.getBooleanExtra("IS_FROM_NOTIFICATION", false);
            // An empty string rather than null keeps the serveUrl.isEmpty() check in loadArticle
            // from throwing.
            serveUrl = intent.hasExtra("SERVE_URL") ? intent.getStringExtra("SERVE_URL") : "";

            //Set actionbar
            Toolbar toolbar = findViewById(R.id.toolbar);
            // An empty title keeps the toolbar from showing the app or activity name.
            toolbar.setTitle("");
            setSupportActionBar(
                    toolbar);
            toolbar.setNavigationOnClickListener(v -> {
                // Leaving through the toolbar goes through the interstitial helper, which closes
                // the screen.
                AdManager.showInterstitialAds(this, true);
            });

            errorLayout = findViewById(R.id.error_layout);
            scrollView = findViewById(R.id.scrollview);
            // The fields bound here are declared after onCreate. They must be set before
            // loadArticle, which writes to them.
            shareButton = findViewById(R.id.share);
            sourceIcon = findViewById(R.id.source_icon);
            titleView = findViewById(R.id.title);
            articleImage = findViewById(R.id.featured_image);
            authorView = findViewById(R.id.author);
            imageCreditView = findViewById(R.id.featuredImgSrc);
            sourceView = findViewById(R.id.source);
            webView = findViewById(R.id.webView);
            bottomLayout = findViewById(R.id.bottom_layout);
            bannerContainer = findViewById(R.id.adview_container);
            relatedRecycler = findViewById(R.id.recycler_view);
            // This listener and the share listener read MainActivity.selectedArticle at click
            // time, so after a related-item click they act on the article now on screen.
            sourceView.setOnClickListener(v -> {
                if (MainActivity.selectedArticle != null)
                    AppUtils.openSourceSheet(this, MainActivity.selectedArticle.getSrc(), this.screenName, this.rootLayout);
            });
            shareButton.setOnClickListener(v -> {
                if (MainActivity.selectedArticle != null) {
                    AppUtils.dismissDialog(progressDialog);
                    // Shares the plain-text content, not the HTML kept in rawContent.
                    AppUtils.shareArticle(this, MainActivity.selectedArticle.getTitle(), content);
                    AppUtils.handleUserAction(this);
                }
            });
            sourceIcon.setOnClickListener(v -> {
                Toast.makeText(context, getResources().getString(R.string.read_more), Toast.LENGTH_SHORT).show();
            });
            AdManager.readPromoConfig();
            ExecutorService executor = Executors.newSingleThreadExecutor();
            // The background task only checks for a selected article. All list and view work is
            // handed back with runOnUiThread, because RecyclerView may only be touched on the UI
            // thread.
            executor.execute(() -> {
                if (MainActivity.selectedArticle != null)
                    runOnUiThread(() -> {
                        //init related articles
                        try {
                            // Related: the other articles of the list the reader was opened from.
                            if (MainActivity.articles != null) {
                                for (Article listed : MainActivity.articles) {
                                    // Relies on Article.equals to leave out the article being
                                    // shown; an entry listed twice is added twice.
                                    if (!listed.equals(MainActivity.selectedArticle)) {
                                        articles.add(listed);
                                    }
                                }
                            }
                            adapter = new ArticleAdapter(this, articles, "DETAIL_ARTICLE");
                            LinearLayoutManager layoutManager = new LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false);
                            relatedRecycler.setLayoutManager(layoutManager);
                            relatedRecycler.setAdapter(adapter);
                        } catch (Exception e) {
                            AppUtils.logException(e);
                        }
                        // Runs even when the related list setup threw, because that catch only
                        // logs.
                        showBannerAd();
                    });
            });
            // shutdown stops new work from being accepted but lets the already queued task finish,
            // after which the thread ends.
            executor.shutdown();
        } catch (Exception e) {
            // Any setup failure shows the error layout and drops the progress dialog instead of
            // closing the screen.
            errorLayout.setVisibility(View.VISIBLE);
            AppUtils.logException(e);
            AppUtils.dismissDialog(progressDialog);
        }
        // Called outside the try, so the article is still attempted after a setup failure;
        // loadArticle has its own error handling.
        loadArticle();
    }

    public TextView sourceView;
    public LinearLayout bottomLayout;
    public TextView titleView;
    public TextView authorView;
    public TextView imageCreditView;
    public AppCompatImageView articleImage;
    public AppCompatImageView shareButton;
    public AppCompatImageView sourceIcon;
    public LinearLayout bannerContainer;
    public RecyclerView relatedRecycler;
    public ArticleAdapter adapter;

    /*Init Text to speech*/
    public final void initTextToSpeech() {
        // Any failure, whether from the status callback or from construction, clears
        // isTtsSupported and shows the same error snackbar and TTS_ERROR event.
        try {
            // A new engine (after each visit to the TTS settings) replaces the previous one.
            if (tts != null) {
                tts.shutdown();
            }
            // The init listener runs later, asynchronously, so isTtsSupported can still read true
            // for a short time after this returns.
            tts = new TextToSpeech(this, status -> {
                if (status != TextToSpeech.SUCCESS) {
                    isTtsSupported = false;
                    AppUtils.showSnackbar(rootLayout, adFrame, getResources().getString(R.string.error), Snackbar.LENGTH_SHORT);

                    AppUtils.logEvent(analytics, screenName, "DETAIL_ARTICLE", "TTS_ERROR");
                }
            });
        } catch (Exception e) {
            isTtsSupported = false;
            AppUtils.showSnackbar(rootLayout, adFrame, getResources().getString(R.string.error), Snackbar.LENGTH_SHORT);

            AppUtils.logEvent(analytics, screenName, "DETAIL_ARTICLE", "TTS_ERROR");
            AppUtils.logException(e);
        }
    }

    public final void loadArticle() {
        try {
            // With no selected article there is nothing to render, so the error layout is shown
            // and the method returns early.
            if (MainActivity.selectedArticle == null) {
                AppUtils.dismissDialog(progressDialog);
                errorLayout.setVisibility(View.VISIBLE);
                AppUtils.showSnackbar(rootLayout, adFrame, getString(R.string.error), Snackbar.LENGTH_SHORT);
                return;
            }
            // Passes false, unlike the back and toolbar exit paths, which pass true.
            AdManager.showInterstitialAds(context, false);
            MainActivity.selectedArticle.getId();
            content = MainActivity.selectedArticle.getContent();
            title = MainActivity.selectedArticle.getTitle();

            // rawContent must be taken before the next line turns content into plain text;
            // swapping the two lines would send text without markup to the WebView.
            rawContent = content;
            content = AppUtils.fromHtml(content).toString();
            // getColor returns ARGB, so masking with 0x00ffffff drops the alpha and %06x yields
            // six hex digits; for example 0xFF212121 becomes "#212121".
            String html = AppUtils.buildArticleHtml(
                    textSize, rawContent,
                    String.format("#%06x", ContextCompat.getColor(this, R.color.light_txt_h) & 0x00ffffff),
                    String.format("#%06x", ContextCompat.getColor(this, R.color.heading) & 0x00ffffff)
            );

            // The asset base URL lets relative references in the built HTML resolve to files under
            // the app's assets folder.
            webView.loadDataWithBaseURL(
                    "file:///android_asset/",
                    html,
                    "text/html; charset=UTF-8",
                    null,
                    null
            );

            titleView.setText(title);
            // The title is always 4 sp larger than the body; with the default 17 sp it is 21 sp.
            titleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSize + 4);

            // The author line is shown only for a non-blank author. The name is trimmed and
            // prefixed with "By ".
            if (MainActivity.selectedArticle.getAuthor() != null && !MainActivity.selectedArticle.getAuthor().isEmpty()) {
                authorView.setText("By " + MainActivity.selectedArticle.getAuthor().trim());
                authorView.setVisibility(View.VISIBLE);
            }
            if (MainActivity.selectedArticle.getImgSrc() != null && !MainActivity.selectedArticle.getImgSrc().trim().isEmpty())
                imageCreditView.setText("Image by " + MainActivity.selectedArticle.getImgSrc().trim());
            // A non-empty source turns the label into an underlined italic link and shows the
            // read-more icon; the actual opening is done by the click listeners set in onCreate.
            if (MainActivity.selectedArticle.getSrc() != null && !MainActivity.selectedArticle.getSrc().isEmpty()) {
                sourceView.setText(AppUtils.fromHtml("<u><i> Source </i></u>"));
                sourceView.setMovementMethod(LinkMovementMethod.getInstance());
                sourceView.setTextColor(getResources().getColor(R.color.link));

                sourceIcon.setVisibility(View.VISIBLE);
            }

            String imgPath = MainActivity.selectedArticle.getImgPath();
            String image;
            // Only an article opened from a notification with a serve URL takes this path: its
            // image comes from the served URL and the read is logged under the tab name derived
            // from that URL.
            if (isFromNotification && !serveUrl.isEmpty()) {
                image = AppUtils.buildServedImageUrl(imgPath, serveUrl);
                isFromNotification = false;
                String tabName = AppUtils.getTabName(serveUrl);

                //Log to Analytics
                AppUtils.logEvent(analytics, screenName, "DETAIL_ARTICLE", tabName);

                Bundle bundle = new Bundle();
                bundle.putString("SHOW", "ARTICLE_READ");
                EventReporter.report(context, bundle);
            } else
                image = AppUtils.buildImageUrl(imgPath);
            // The same default background is used as placeholder while loading and as fallback on
            // error.
            RequestBuilder<Drawable> requestBuilder = Glide.with(this)
                    .load(image)
                    .placeholder(R.drawable.default_background)
                    .error(R.drawable.default_background)
                    .diskCacheStrategy(DiskCacheStrategy.AUTOMATIC);

            requestBuilder.into(articleImage);

            // new Handler() binds to the UI thread's looper here, so the dialog is dismissed on
            // that thread after AppUtils.loadDelayMillis.
            new Handler().postDelayed(() -> {
                AppUtils.dismissDialog(progressDialog);
            }, AppUtils.loadDelayMillis);

            AdManager.showInterstitialAds(context, false);
        } catch (Exception e) {
            errorLayout.setVisibility(View.VISIBLE);
            AppUtils.showSnackbar(rootLayout, adFrame, getString(R.string.error), Snackbar.LENGTH_SHORT);

            AppUtils.logException(e);
            AppUtils.dismissDialog(progressDialog);
        }
    }

    public final void showBannerAd() {
        try {
            // The promo banner is gated by a static flag on MainActivity, and AdManager.promoApps
            // must already have been read.
            if (!MainActivity.showPromoBanners)
                return;
            JSONArray promoApps = AdManager.promoApps;
            if (promoApps != null) {
                if (bannerContainer != null && promoApps.length() > 0) {
                    // Picks one entry uniformly from 0 to length minus 1, so each call may show a
                    // different promo.
                    int index = new Random().nextInt(promoApps.length());
                    JSONObject promo = promoApps.getJSONObject(index);
                    // Entries lacking either the package or the bannerUrl key are skipped without
                    // showing anything.
                    if (promo != null && promo.has("package") && promo.has("bannerUrl")) {
                        // Promos for apps already installed on the device are not shown.
                        boolean isValidApp = !AppUtils.isAppInstalled(promo.getString("package"), context);
                        if (isValidApp) {
                            String bannerURL = promo.getString("bannerUrl");
                            String pkg = promo.getString("package");
                            String bannerImageURL = AppUtils.buildImageUrl(bannerURL);
                            // The label is the last dotted segment of the package; for example
                            // "a.b.reader" gives "reader". The split takes a regex, so the dot is
                            // escaped.
                            String parts[] = pkg.split("\\.");
                            String adLabel = parts[parts.length - 1];

                            TextView adText = findViewById(R.id.adText);
                            AppCompatImageView adImage = findViewById(R.id.adImage);

                            adText.setText(MainActivity.promoBannerText);

                            adImage.setOnClickListener(v -> {
                                AppUtils.openPromoApp(pkg, this, adLabel);
                            });
                            try {
                                RequestBuilder<Drawable> requestBuilder = Glide.with(context)
                                        .asDrawable().load(bannerImageURL);
                                // The custom target receives the image view and label;
                                // BannerImageTarget decides how the loaded drawable is shown.
                                requestBuilder.into(new BannerImageTarget(this, adImage, adLabel, 0));
                            } catch (Exception e) {
                                AppUtils.logException(e);
                            }
                        }
                    }
                }
            }
        } catch (
                Exception e) {
            AppUtils.logException(e);
        }
    }

    @Override
    public final void onBackPressed() {
        try {
            // With banner ads enabled, back counts as a user click and leaves through the
            // interstitial helper; otherwise the screen just finishes.
            boolean adsEnabled = AdManager.bannerAdsEnabled;
            if (adsEnabled) {
                AdManager.incrementUserClicks();

                AdManager.showInterstitialAds(this, true);
            } else
                finish();
        } catch (Exception e) {
            // Finishing in the catch means back still closes the screen if the ad code throws.
            finish();
            AppUtils.logException(e);
        }
    }

    public final void speakArticle() {
        String screen = screenName;
        try {
            if (isTtsSupported) {
                // The title is read first, followed by the body as plain text.
                String text = title + "..... " + content;
                /*Clear old speech*/
                if (tts != null) {
                    // Stopping first clears any earlier speech, since the chunks below are queued
                    // with QUEUE_ADD and would otherwise follow it.
                    tts.stop();
                }

                // String concatenation never yields null, so this branch is not
                // reached.
                if (text == null) {
                    AppUtils.showSnackbar(rootLayout, adFrame, getResources().getString(R.string.error), Snackbar.LENGTH_SHORT);
                    AppUtils.logEvent(analytics, screen, "DETAIL_ARTICLE", "TTS_ERROR");
                } else {
                    // split the text into chunks no longer than the engine accepts
                    int speechChunkSize = TextToSpeech.getMaxSpeechInputLength() - 1;
                    List<String> chunkList = new ArrayList<>();
                    for (int start = 0; start < text.length(); start += speechChunkSize) {
                        chunkList.add(text.substring(start, Math.min(text.length(), start + speechChunkSize)));
                    }
                    List<String> chunks = Collections.unmodifiableList(chunkList);
                    // QUEUE_ADD plays the chunks back to back in list order, so the text is heard
                    // as one piece.
                    for (String item : chunks)
                        tts.speak(item, TextToSpeech.QUEUE_ADD, null, null);
                }
            } else {
                AppUtils.showSnackbar(rootLayout, adFrame, getResources().getString(R.string.tts_not_enable), Snackbar.LENGTH_SHORT);
                AppUtils.logEvent(analytics, screen, "DETAIL_ARTICLE", "TTS_NOT_SUPPORTED");
            }
        } catch (
                Exception e) {
            AppUtils.showSnackbar(rootLayout, adFrame, getResources().getString(R.string.error), Snackbar.LENGTH_SHORT);
            AppUtils.logEvent(analytics, screen, "DETAIL_ARTICLE", "TTS_ERROR");
            AppUtils.logException(e);
        }
    }

    @Override
    public final void onItemDataClick(View v, int position, Object model) {
        String eventName = screenName;
        try {
            AppUtils.handleUserAction(this);
            AdManager.incrementUserClicks();

            //Refresh New listings
            Article article = (Article) model;
            // The clicked model is mapped back to its index in the related list by id.
            int articleModelPos = AppUtils.findArticlePosition(article.getId(), articles);
            // The condition also assigns the clicked article to MainActivity.selectedArticle as a
            // side effect, and loadArticle below reads that field.
            if (articles != null && articles.size() > 0 && articles.get(articleModelPos) != null
                    && (MainActivity.selectedArticle = (Article) articles.get(articleModelPos)) != null) {

                progressDialog.show();

                // fling(0) stops any scroll still in motion; the scroll by the negative offsets
                // then brings the view back to the top.
                scrollView.fling(0);
                scrollView.smoothScrollBy(
                        0 - scrollView.getScrollX(),
                        0 - scrollView.getScrollY()
                );
                // The error layout from an earlier failed load is hidden before the new article is
                // rendered.
                errorLayout.setVisibility(View.GONE);

                if (adapter != null) {
                    adapter.release();
                }

                // This reuses the same views, so a field is overwritten only when the new article
                // has a value for it.
                loadArticle();

                // In auto-play, old speech is stopped now and the new article is spoken after 2500
                // ms, which gives loadArticle time to run.
                if (isTtsAutoPlay) {
                    /*Clear old speech*/
                    if (isTtsSupported && tts != null) {
                        tts.stop();
                    }
                    new Handler().postDelayed(() -> {
                        speakArticle();
                    }, 2500);
                }

                if (articles.get(articleModelPos) != null) {
                    // The event name carries the id of the clicked article.
                    eventName = "Read more: " + ((Article) articles.get(articleModelPos)).id;
                    AppUtils.logEvent(analytics, screenName, "DETAIL_ARTICLE", eventName);
                }
            }
        } catch (
                Exception e) {
            // A failure drops the progress dialog that may have been shown above, so the screen
            // does not stay blocked.
            AppUtils.dismissDialog(progressDialog);
            AppUtils.logException(e);
        }
    }

    @Override
    public final boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater()
                .inflate(R.menu.menu_main, menu);
        // Returning true is what makes the inflated menu visible.
        return true;
    }

    @Override
    public final boolean onOptionsItemSelected(@NonNull MenuItem item) {
        String eventName = "";
        try {
            int id = item.getItemId();
            AppUtils.handleUserAction(this);

            // Only the settings item opens the system TTS settings. Marking ttsSettingsOpened
            // makes onResume rebuild the engine when the reader comes back.
            if (id == R.id.action_settings) {
                Intent intent = new Intent();
                intent.setAction("com.android.settings.TTS_SETTINGS");
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);

                ttsSettingsOpened = true;
            }
            eventName = "TTS_SETTINGS";
            AppUtils.logEvent(analytics, screenName, "DETAIL_ARTICLE", eventName);
        } catch (
                Exception e) {
            AppUtils.dismissDialog(progressDialog);
            AppUtils.logException(e);
        }

        // Returning the super result keeps default handling for items not handled here.
        return super.onOptionsItemSelected(item);
    }

    @Override
    public final void onDestroy() {
        super.onDestroy();

        if (adLoader != null) {
            // Ad resources are released first, and the frame is emptied and nulled so that the
            // views it holds are dropped.
            adLoader.destroy();
        }
        if (adFrame != null) {
            adFrame.removeAllViews();
            adFrame = null;
        }

        if (adapter != null) {
            adapter.release();
        }

        // The engine is shut down even after an init failure cleared isTtsSupported.
        if (tts != null) {
            /*Clear old speech*/
            tts.stop();

            // Don't forget to shutdown tts instance!
            tts.shutdown();
        }
    }

    @Override
    public final void onResume() {
        // The engine is rebuilt only after a visit to the TTS settings and only while TTS is still
        // marked supported, and the flag is then reset so this happens once per visit.
        super.onResume();
        // ads
        if (adLoader != null)
            adLoader.resume();

        if (isTtsSupported && ttsSettingsOpened) {
            initTextToSpeech();
            ttsSettingsOpened = false;
        }
        // Auto-play is reset on every resume, and the share button gets its normal icon back.
        isTtsAutoPlay = false;
        shareButton.setImageResource(R.drawable.ic_share);
    }

    @Override
    public final void onPause() {
        super.onPause();
        if (adLoader != null)
            adLoader.pause();

        // Speech stops whenever the screen is paused, so audio does not continue in the
        // background.
        if (isTtsSupported && tts != null) {
            tts.stop();
        }
    }
}
