/*
 * Shows the images of the static MainActivity.quoteImageList in a ViewPager and acts on the quote
 * at storyPosition. onCreate reads the intent extras and preferences, binds the controls with this
 * activity as their shared click listener, builds the pager through setupPager, and sets the
 * favourite icon from the stored favourites. onClick picks an action by view id: favourite,
 * download or share, reload, wrap-around paging or the popup menu. It then logs an analytics
 * event. Favourite state lives in the icon's tag as a drawable id, which toggleFavourite reads to
 * choose between adding and removing. Most methods catch exceptions, log them and dismiss
 * progressDialog.
 */
package com.galnonia.lovequotesmessages.activities;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.PopupMenu;
import android.widget.RelativeLayout;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.viewpager.widget.ViewPager;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.google.android.material.snackbar.Snackbar;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.galnonia.lovequotesmessages.R;
import com.galnonia.lovequotesmessages.models.QuoteImage;

import com.galnonia.lovequotesmessages.util.AdManager;

import androidx.appcompat.app.AppCompatActivity;

import com.bumptech.glide.load.engine.DiskCacheStrategy;

import ui.DetailQuoteImageTask;
import ui.ImageDownloadTarget;
import ui.ImageLoadListener;
import ui.ImagePageChangeListener;
import ui.ImagePagerAdapter;
import ui.PopupMenuItemListener;

import java.util.ArrayList;

import com.galnonia.lovequotesmessages.util.AppUtils;
import utils.FirestoreConstants;
import com.galnonia.lovequotesmessages.util.PreferenceStore;

/**
 * Full-screen pager over the shared MainActivity.quoteImageList, opened at the index passed as
 * STORY_POS. Favourite, download, reload and the favourite icon read the quote at storyPosition,
 * so that field must follow the visible page.
 */
public class DetailQuoteImageActivity extends AppCompatActivity implements View.OnClickListener {

    public RelativeLayout rootLayout;
    /**
     * snackbarAnchor and rootLayout are passed together to every AppUtils.showSnackbar call in
     * this class.
     */
    public LinearLayout
            snackbarAnchor = null,
            leftButton, rightButton, shareButton, downloadButton, favouriteButton;
    public AppCompatImageView
            favouriteIcon,
            backButton, menuButton, reloadButton;
    public FrameLayout adContainer;
    public AdManager adHelper;
    public boolean swipeToastShown = false;
    public boolean fromNotificationFlag = false;
    public Dialog progressDialog = null;
    public PreferenceStore prefs = null;
    public FirebaseAnalytics analytics;
    /**
     * Index into MainActivity.quoteImageList; downloadImage, reloadImage and toggleFavourite all
     * read the quote at this index rather than the pager's current item.
     */
    public int storyPosition;
    public ViewPager viewPager = null;
    public String unusedText = "";
    /**
     * Holds the SERVE_URL extra, or an empty string when it is absent; downloadImage declares a
     * local of the same name that shadows it.
     */
    public String serveUrl = "";
    /**
     * Same object as this, kept as the Context passed to the AppUtils and AdManager helpers.
     */
    public DetailQuoteImageActivity activity = null;
    public boolean isFromNotification = false;
    /**
     * Simple class name, passed as the tag argument of every analytics event logged here.
     */
    public final String tag = getClass().getSimpleName();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Setup is split into two try blocks, so a failure in the first one is logged and the view
        // binding in the second still runs.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_detail_image);

        try {
            activity = DetailQuoteImageActivity.this;

            // Created before anything else so the catch blocks below and in later methods have a
            // dialog to dismiss.
            progressDialog = AppUtils.createProgressDialog(activity);

            AppUtils.setFullScreen(this);

            analytics = FirebaseAnalytics.getInstance(activity);

            // Set up ads first
            try {
                adContainer = findViewById(R.id.screenBannerLLayout2);
                // adHelper is only created when banner ads are enabled; otherwise it stays null
                // and the lifecycle methods skip it.
                if (AdManager.bannerAdsEnabled) {
                    adHelper = new AdManager(activity);
                    // Queued on the container's message queue with code 2, so it runs after
                    // onCreate has returned.
                    adContainer.post(new DetailQuoteImageTask(this, 2));
                }
            } catch (Exception e) {
                AppUtils.logException(e);
            }

            Intent intent = getIntent();
            // Defaults to 0 when the extra is missing. The value is not range-checked against
            // quoteImageList, so an index past the end throws in the second try block and shows the
            // error snackbar.
            storyPosition = intent.getIntExtra("STORY_POS", 0);

            isFromNotification = intent.hasExtra("IS_FROM_NOTIFICATION") ?
                    intent.getBooleanExtra("IS_FROM_NOTIFICATION", false) : false;

            serveUrl = intent.hasExtra("SERVE_URL") ?
                    intent.getStringExtra("SERVE_URL") : "";

            prefs = PreferenceStore.getInstance(getApplicationContext());

            // Read once here from preferences; nothing in this class changes it.
            swipeToastShown = prefs.getBoolean("KEY_SWIPE_QUOTE_TOAST");

        } catch (Exception e) {
            AppUtils.logException(e);
            AppUtils.dismissDialog(progressDialog);
        }

        try {

            rootLayout = findViewById(R.id.rootLayout);
            snackbarAnchor = findViewById(R.id.snackbarAnchor);
            backButton = findViewById(R.id.backButton);
            menuButton = findViewById(R.id.menuButton);

            reloadButton = findViewById(R.id.reloadButton);

            favouriteIcon = findViewById(R.id.favouriteIcon);
            AppCompatImageView copyIcon = findViewById(R.id.copyIcon);
            AppCompatImageView copyHindiIcon = findViewById(R.id.copyHindiIcon);
            AppCompatImageView copyEnglishIcon = findViewById(R.id.copyEnglishIcon);
            AppCompatImageView shareIcon = findViewById(R.id.shareIcon);

            favouriteButton = findViewById(R.id.favouriteButton);
            downloadButton = findViewById(R.id.downloadButton);
            shareButton = findViewById(R.id.shareButton);
            leftButton = findViewById(R.id.leftButton);
            rightButton = findViewById(R.id.rightButton);

            // All eight controls share this listener, so onClick tells them apart by view id.
            favouriteButton.setOnClickListener(this);
            downloadButton.setOnClickListener(this);
            shareButton.setOnClickListener(this);
            leftButton.setOnClickListener(this);
            rightButton.setOnClickListener(this);
            backButton.setOnClickListener(this);
            menuButton.setOnClickListener(this);
            reloadButton.setOnClickListener(this);

            // The pager is built before the favourite icon is set, and it opens at storyPosition.
            setupPager();

            if (MainActivity.quoteImageList != null &&
                    MainActivity.quoteImageList.size() > 0) {
                // quoteImageList is static and may be null or empty, for example after process death.
                // In that case the icon keeps its layout drawable and has no tag, and
                // toggleFavourite then treats the quote as not a favourite.
                QuoteImage quoteEntity = MainActivity.quoteImageList.get(storyPosition);
                // The drawable id is stored both as the image and as the tag, because
                // toggleFavourite compares the tag with ic_favorite_red to decide which way to
                // toggle.
                int favIcon = prefs.isFavourite(quoteEntity) ? R.drawable.ic_favorite_red : R.drawable.ic_favorite_border_white;
                favouriteIcon.setImageResource(favIcon);
                favouriteIcon.setTag(favIcon);
            }

            // Runs DetailQuoteImageTask with code 0 after AppUtils.HANDLER_DELAY milliseconds.
            new Handler().postDelayed(new DetailQuoteImageTask(this, 0), AppUtils.HANDLER_DELAY);

            AdManager.showInterstitialAds(activity, false);

        } catch (Exception e) {
            AppUtils.showSnackbar(rootLayout, snackbarAnchor, getString(R.string.st_some_error_occurred), Snackbar.LENGTH_SHORT);
            AppUtils.logException(e);
            AppUtils.dismissDialog(progressDialog);
        }
    }

    @Override
    public void onBackPressed() {
        try {
            // Without banner ads the activity finishes at once; with ads this method calls
            // showInterstitialAds and itself never calls finish or super.onBackPressed on that
            // path.
            if (!AdManager.bannerAdsEnabled) {
                activity.finish();
                return;
            }
            AdManager.showInterstitialAds(activity, true);
            AdManager.incrementUserClicks();
        } catch (Exception e) {
            // If the ad calls throw, the activity still finishes, so back always leaves the screen
            // on failure.
            activity.finish();
            AppUtils.logException(e);
        }
    }

    @Override
    public void onClick(View view) {
        try {
            // Every click hides the keyboard and vibrates, whatever the control.
            AppUtils.hideKeyboard(activity);
            AppUtils.vibrate(activity);
            int id = view.getId();

            // Stays empty for the back and menu buttons, so those clicks log no analytics event.
            String eventAction = "";
            if (id == R.id.favouriteButton) {
                eventAction = "PIC_FAVOURITE";
                // Favourite, download and share bump the click counter here; download and share
                // bump it again inside downloadImage(int), so each of those clicks adds two.
                AdManager.incrementUserClicks();
                toggleFavourite();
            } else if (id == R.id.downloadButton) {
                eventAction = "PIC_DOWNLOAD";
                AdManager.incrementUserClicks();
                downloadImage();
            } else if (id == R.id.shareButton) {
                eventAction = "PIC_SHARE";
                AdManager.incrementUserClicks();
                // Share loads the bitmap as download does; ImageDownloadTarget's action 1 sends it
                // instead of saving it.
                downloadImage(1);
            } else if (id == R.id.leftButton) {
                eventAction = "LEFT_BUTTON";
                int currentItem = viewPager.getCurrentItem();
                // Wraps from the first page to the last: with 5 images on page 0, newPos is -1 and
                // becomes 4.
                int newPos = currentItem - 1;
                if (MainActivity.quoteImageList != null && newPos < 0) {
                    newPos = MainActivity.quoteImageList.size() - 1;
                }
                viewPager.setCurrentItem(newPos);
            } else if (id == R.id.rightButton) {
                eventAction = "RIGHT_BUTTON";
                int currentItem = viewPager.getCurrentItem();
                // Wraps from the last page to the first: with 5 images on page 4, newPos is 5,
                // which is greater than 4, so it becomes 0.
                int newPos = currentItem + 1;
                if (MainActivity.quoteImageList != null && newPos > MainActivity.quoteImageList.size() - 1) {
                    newPos = 0;
                }
                viewPager.setCurrentItem(newPos);
            } else if (id == R.id.backButton) {
                onBackPressed();
            } else if (id == R.id.reloadButton) {
                reloadImage();
                eventAction = "RELOAD IMAGE";
            } else if (id == R.id.menuButton) {
                showPopupMenu(view);
            }

            if (!eventAction.isEmpty())
                AppUtils.logAnalyticsEvent(analytics, tag, "DETAIL_IMAGE_QUOTE", eventAction);

        } catch (Exception e) {
            AppUtils.logException(e);
            AppUtils.showSnackbar(rootLayout, snackbarAnchor, getString(R.string.st_some_error_occurred), Snackbar.LENGTH_SHORT);
        }
    }

    /**
     * Action 0 asks ImageDownloadTarget to save the bitmap.
     */
    public void downloadImage() { downloadImage(0); }

    public void downloadImage(int action) {
        try {
            QuoteImage quoteEntity;
            // Returns before the dialog is shown, so an empty or missing list leaves no dialog on
            // screen.
            if (MainActivity.quoteImageList == null || MainActivity.quoteImageList.size() == 0)
                return;

            // Nothing in this method dismisses the dialog on success; the catch below dismisses it
            // only when a call here throws.
            progressDialog.show();
            AdManager.incrementUserClicks();

            quoteEntity = MainActivity.quoteImageList.get(storyPosition);
            // The URL comes from the quote's image path through buildServeUrl, not from the
            // SERVE_URL extra held in the field.
            String serveUrl = AppUtils.buildServeUrl(quoteEntity.getImagePath());

            RequestBuilder<android.graphics.Bitmap> request = Glide.with(activity).asBitmap()
                    .load(serveUrl);
            ImageDownloadTarget target = new ImageDownloadTarget(this, action);
            // Loads into a custom target instead of a view, so the
            // result can be handled outside the pager.
            request.into(target);

        } catch (Exception e) {
            AppUtils.logException(e);
            AppUtils.dismissDialog(progressDialog);
        }
    }

    public void reloadImage() {
        try {
            viewPager.getCurrentItem();
            // Finds the visible page by the tag "View" plus its index, so page 3 is looked up as
            // "View3"; if no view has that tag the next line throws and the catch dismisses the
            // dialog.
            View currentPageView = viewPager.findViewWithTag("View" + viewPager.getCurrentItem());
            AppCompatImageView imageView = currentPageView.findViewById(R.id.imageView);

            QuoteImage quoteEntity;
            // The quote comes from storyPosition, while the target view is the pager's current
            // page.
            if (MainActivity.quoteImageList == null || MainActivity.quoteImageList.get(storyPosition) == null)
                return;
            else
                quoteEntity = MainActivity.quoteImageList.get(storyPosition);

            progressDialog.show();
            // The base URL is the stored serveBaseUrl value when useServeUrl is set, otherwise an
            // empty string.
            String baseUrl = FirestoreConstants.useServeUrl ?
                    AppUtils.readStoredValue(FirestoreConstants.serveBaseUrl) : "";
            String imageUrl = AppUtils.buildImageUrl(quoteEntity.getImagePath(), baseUrl);

            // Reloads into the page's image view with a 15000 ms timeout, a placeholder and an
            // error image; ImageLoadListener with code 0 receives the outcome of the load.
            Glide.with(this)
                    .load(imageUrl)
                    .timeout(15000)
                    .placeholder(R.drawable.bg_splash)
                    .error(R.drawable.error_image)
                    .fitCenter()
                    .diskCacheStrategy(DiskCacheStrategy.ALL)
                    .listener(new ImageLoadListener(0, this))
                    .into(imageView);

        } catch (Exception e) {
            AppUtils.logException(e);
            AppUtils.dismissDialog(progressDialog);
        }
    }


    public void toggleFavourite() {

        String newState;
        QuoteImage quoteEntity;

        try {
            if (MainActivity.quoteImageList == null || MainActivity.quoteImageList.size() == 0)
                return;
            else
                quoteEntity = MainActivity.quoteImageList.get(storyPosition);

            // A red-heart tag means the quote is a favourite and is removed; a null icon, a null
            // tag or any other tag leads to adding it.
            if (favouriteIcon != null && favouriteIcon.getTag() != null &&
                    ((int) favouriteIcon.getTag()) == R.drawable.ic_favorite_red) {
                newState = "0";
                // A failure while removing is only logged, and the snackbar and icon below still
                // switch to the removed state.
                try {
                    ArrayList favourites = prefs.getFavourites();
                    if (favourites != null) {
                        // ArrayList.remove(Object) matches by equals, so removal depends on how
                        // QuoteImage defines equality.
                        favourites.remove(quoteEntity);
                        prefs.saveFavourites(favourites);
                    }
                } catch (Exception e) {
                    AppUtils.logException(e);
                }
                AppUtils.logAnalyticsEvent(analytics, tag, "DETAIL_IMAGE_QUOTE", "REMOVED_FAV");
            } else {
                newState = "1";
                prefs.addFavourite(quoteEntity);
                AppUtils.logAnalyticsEvent(analytics, tag, "DETAIL_IMAGE_QUOTE", "ADDED_FAV");
            }

            String snackMsg = newState.equals("1") ? getString(R.string.st_added_to_fav) : getString(R.string.st_removed_from_fav);
            AppUtils.showSnackbar(rootLayout, snackbarAnchor, snackMsg, Snackbar.LENGTH_SHORT);

            if (newState.equals("1")) {
                favouriteIcon.setImageResource(R.drawable.ic_favorite_red);
                favouriteIcon.setTag(R.drawable.ic_favorite_red);
                // The rate dialog is offered only when a quote is added, never on removal.
                AppUtils.showRateDialog(activity, prefs, progressDialog, analytics);
            } else {
                favouriteIcon.setImageResource(R.drawable.ic_favorite_border_white);
                favouriteIcon.setTag(R.drawable.ic_favorite_border_white);
            }
        } catch (Exception e) {
            AppUtils.showSnackbar(rootLayout, snackbarAnchor, getString(R.string.st_some_error_occurred), Snackbar.LENGTH_SHORT);
            AppUtils.logException(e);
            AppUtils.dismissDialog(progressDialog);
        }
    }


    /**
     * Sets up the quote image pager at the selected position.
     */
    public void setupPager() {
        try {
            // The adapter receives the activity, and the pager is moved to storyPosition only
            // after the adapter is set.
            viewPager = findViewById(R.id.viewPager);
            final ImagePagerAdapter slidesAdapter = new ImagePagerAdapter(this);
            viewPager.setAdapter(slidesAdapter);
            viewPager.setCurrentItem(storyPosition);
            // The page listener is added after the initial setCurrentItem, so that first jump is
            // not reported to it.
            final ImagePageChangeListener pageChangeCallback = new ImagePageChangeListener(this);
            viewPager.addOnPageChangeListener(pageChangeCallback);
        } catch (Exception e) {
            AppUtils.logException(e);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // adHelper is null when banner ads were disabled in onCreate, hence the check here and in
        // onPause and onResume.
        if (adHelper != null) adHelper.destroy();
    }

    @Override
    public void onPause() {
        super.onPause();
        if (adHelper != null) adHelper.pause();
    }

    @Override
    public void onResume() {
        super.onResume();
        if (adHelper != null) adHelper.resume();
        prefs.flushPreferences();
        // Runs DetailQuoteImageTask with code 1 on every resume, including the first one after
        // onCreate.
        new Handler().postDelayed(new DetailQuoteImageTask(this, 1), AppUtils.HANDLER_DELAY);
    }

    public void showPopupMenu(View v) {
        try {
            PopupMenu popup = new PopupMenu(this, v);
            popup.inflate(R.menu.menu_full_pager);
            // PopupMenuItemListener receives code 0 along with this activity to handle the chosen
            // menu item.
            popup.setOnMenuItemClickListener(new PopupMenuItemListener(0, this));
            popup.show();
        } catch (Exception e) {
            AppUtils.logException(e);
        }
    }

}
