/*
 * Shows the bitmap held in the static MainActivity.previewBitmap and offers save, share,
 * set-as-wallpaper and open-in-gallery actions for it. Each click records its action in lastAction
 * before running it. A later permission grant, through onRequestPermissionsResult or onResume, can
 * then resume a pending save. Saving and sharing run on single-thread executors, and each task
 * receives a Handler bound to the main looper. onCreate also asks for an interstitial and may
 * start the in-app review flow, and onDestroy clears the shared preview bitmaps.
 */
package com.galnonia.lovequotesmessages.activities;

import androidx.core.content.ContextCompat;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.media.MediaScannerConnection;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.Window;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.Toolbar;

import com.google.android.material.button.MaterialButton;
import com.google.android.material.snackbar.Snackbar;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.galnonia.lovequotesmessages.R;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

import com.google.android.gms.ads.AdSize;
import androidx.appcompat.app.AppCompatActivity;

import helpers.AdListenerAdapter;
import helpers.DelayedRunnable;
import helpers.ClickListener;
import helpers.PreviewRunnable;
import helpers.MediaScanListener;
import helpers.SaveImageTask;

import androidx.appcompat.view.ContextThemeWrapper;

import java.io.File;
import java.util.Arrays;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import com.google.android.play.core.review.ReviewManagerFactory;

import androidx.appcompat.widget.PopupMenu;

import com.galnonia.lovequotesmessages.util.AdManager;
import com.galnonia.lovequotesmessages.util.AppUtils;
import com.galnonia.lovequotesmessages.util.PreferenceStore;
import com.galnonia.lovequotesmessages.util.RemoteConfig;
import com.galnonia.lovequotesmessages.util.ReviewCompleteListener;

import callbacks.WallpaperMenuCallback;

import helpers.ShareImageTask;

public class QuotePreviewActivity extends AppCompatActivity
        implements View.OnClickListener {
    public static final int INDEX_START = 0;
    public QuotePreviewActivity selfActivity = null;
    public PreferenceStore preferences = null;
    public RelativeLayout rootLayout = null;
    public AppCompatImageView previewImage = null;
    public Toolbar toolbar = null;
    public TextView infoText = null;
    public LinearLayout saveButton, shareButton, wallpaperButton,
            previewButton, footerLayout;
    public File savedImageFile = null;
    /**
     * sourceScreen is the intent's "FROM" extra or "", and runDelayedAction branches on it.
     * lastAction holds "SAVE", "SHARE", "PREVIEW" or "SET_WALLPAPER" from the last click.
     */
    public String sourceScreen = "", lastAction = "";
    /**
     * awaitingPermissionResult is read and cleared in onResume to re-check permissions;
     * shouldShowRating is computed once in onCreate.
     */
    public boolean isDownloading = false, awaitingPermissionResult = false,
            shouldShowRating = false;
    public Dialog permissionDialog = null;
    public final String screenName = this.getClass().getSimpleName();
    public Dialog loadingDialog;
    public FirebaseAnalytics analytics;
    public AdView adView;
    public FrameLayout adContainer;

    /**
     * Shows the loading dialog and, one second later, runs a PreviewRunnable for the action. Mode
     * 0 is used when the screen was opened from "TEXT_QUOTE", and mode 1 for any other source,
     * including an empty one.
     */
    public static void runDelayedAction(QuotePreviewActivity activity, String action) {
        if (activity.sourceScreen.equals("TEXT_QUOTE")) {
            activity.loadingDialog.show();
            new Handler().postDelayed(new PreviewRunnable(activity, action, 0), 1000L);
        } else {
            activity.loadingDialog.show();
            new Handler().postDelayed(new PreviewRunnable(activity, action, 1), 1000L);
        }
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_quote_preview);
        try {
            selfActivity = this;
            rootLayout = findViewById(R.id.quote_preview_root);
            loadingDialog = AppUtils.createLoadingDialog(this);
            analytics = FirebaseAnalytics.getInstance(this);
            loadBannerAd();
            // Without a "FROM" extra the source is "", which never matches "TEXT_QUOTE".
            sourceScreen = getIntent().hasExtra("FROM") ? getIntent().getStringExtra("FROM") : "";
            preferences = PreferenceStore.getInstance(getApplicationContext());
            boolean showRating = !preferences.getBoolean("KEY_APP_RATING");
            int launchCount = preferences.getInt("KEY_APP_LAUNCH_COUNT", 0);
            // The rating prompt requires more than 6 launches, no rating yet (KEY_APP_RATING, as in
            // MainActivity), the remote switch and a network connection all at once.
            shouldShowRating = launchCount > 6 && showRating && RemoteConfig.showRating && AppUtils.isNetworkAvailable(this);
        } catch (Exception e) {
            AppUtils.logException(e);
        }
        try {
            toolbar = findViewById(R.id.quote_preview_toolbar);
            setSupportActionBar(toolbar);
            toolbar.setNavigationOnClickListener(new ClickListener(this, 0));
            previewImage = findViewById(R.id.preview_image);
            saveButton = findViewById(R.id.save_button);
            shareButton = findViewById(R.id.share_button);
            wallpaperButton = findViewById(R.id.set_button);
            previewButton = findViewById(R.id.preview_button);
            infoText = findViewById(R.id.info_text);
            footerLayout = findViewById(R.id.footer_layout);
            // The bitmap comes from the static field, not the intent. When it is null the image
            // stays empty and a data error is shown, but the buttons are still wired below.
            Bitmap bitmap = MainActivity.previewBitmap;
            if (bitmap != null) {
                previewImage.setImageBitmap(bitmap);
            } else {
                AppUtils.showSnackbar(rootLayout, previewImage, getString(R.string.msg_data_err), Snackbar.LENGTH_SHORT);
            }
            saveButton.setOnClickListener(this);
            shareButton.setOnClickListener(this);
            wallpaperButton.setOnClickListener(this);
            previewButton.setOnClickListener(this);
            // Each opening of this screen asks AdManager for an interstitial, then posts a
            // DelayedRunnable after AppUtils.DELAY_MS.
            AdManager.showInterstitialAds(this, false);
            new Handler().postDelayed(new DelayedRunnable(this, 1), AppUtils.DELAY_MS);
            AppUtils.logEvent(analytics, screenName, "PREVIEW_SCREEN", "FROM: " + sourceScreen);
        } catch (Exception e) {
            AppUtils.showSnackbar(rootLayout, previewImage, getString(R.string.msg_data_err), Snackbar.LENGTH_SHORT);
            AppUtils.logException(e);
        }
        try {
            // The review request uses the application context when one exists, and its result goes
            // to ReviewCompleteListener; any failure here is only logged.
            if (shouldShowRating) {
                Context context = getApplicationContext() != null ? getApplicationContext() : this;
                AppUtils.reviewManager = ReviewManagerFactory.create(context);
                AppUtils.reviewManager.requestReviewFlow().addOnCompleteListener(new ReviewCompleteListener(this));
            }
        } catch (Exception e) {
            AppUtils.logException(e);
        }
    }

    /**
     * Every click vibrates and counts one user click for AdManager before the per-button branch;
     * ids not in the switch do nothing else.
     */
    @SuppressLint("NonConstantResourceId")
    @Override
    public void onClick(View button) {
        AppUtils.vibrate(selfActivity);
        AdManager.incrementUserClicks();
        switch (button.getId()) {
            case R.id.save_button:
                lastAction = "SAVE";
                saveImageToGallery();
                AppUtils.logEvent(analytics, screenName, "PREVIEW_SCREEN", "DOWNLOAD");
                break;
            case R.id.share_button:
                lastAction = "SHARE";
                try {
                    AppUtils.showSnackbar(rootLayout, previewImage, getString(R.string.msg_share_prep), Snackbar.LENGTH_SHORT);
                    // With no bitmap, only the preparing message and the SHARE_IMAGE event remain,
                    // and no error is shown.
                    if (MainActivity.previewBitmap != null) {
                        ExecutorService executor = Executors.newSingleThreadExecutor();
                        Handler handler = new Handler(Looper.getMainLooper());
                        executor.execute(new ShareImageTask(this, 10, handler));
                        // shutdown() lets the task already submitted finish and then ends the
                        // thread, so each share uses one short-lived thread.
                        executor.shutdown();
                    }
                } catch (Exception e) {
                    AppUtils.logException(e);
                    AppUtils.showSnackbar(rootLayout, previewImage, getString(R.string.msg_data_err), Snackbar.LENGTH_SHORT);
                }
                AppUtils.logEvent(analytics, screenName, "PREVIEW_SCREEN", "SHARE_IMAGE");
                break;
            case R.id.preview_button:
                lastAction = "PREVIEW";
                try {
                    // Asks the media scanner to index the saved file, with MediaScanListener
                    // receiving the result. Without a saved file the data error appears and
                    // OPEN-IMAGE_FAILED is logged; VIEW_PHOTO is logged afterwards either way.
                    if (savedImageFile != null) {
                        MediaScannerConnection.scanFile(
                                getApplicationContext(),
                                new String[]{savedImageFile.getAbsolutePath()},
                                null,
                                new MediaScanListener(this)
                        );

                    } else {
                        AppUtils.showSnackbar(rootLayout, previewImage, getString(R.string.msg_data_err), Snackbar.LENGTH_SHORT);
                        AppUtils.logEvent(analytics, screenName, "PREVIEW_SCREEN", "OPEN-IMAGE_FAILED");
                    }

                } catch (Exception e) {
                    AppUtils.showSnackbar(rootLayout, previewImage, getString(R.string.msg_data_err), Snackbar.LENGTH_SHORT);
                    AppUtils.logException(e);
                }
                AppUtils.logEvent(analytics, screenName, "PREVIEW_SCREEN", "VIEW_PHOTO");
                break;
            case R.id.set_button:
                lastAction = "SET_WALLPAPER";
                try {
                    // The popup takes its look from PopupMenuStyle through the wrapper context,
                    // and menu choices go to WallpaperMenuCallback.
                    ContextThemeWrapper popupWrapper =
                            new ContextThemeWrapper(this, R.style.PopupMenuStyle);
                    PopupMenu selectOptionsPopup = new PopupMenu(popupWrapper, button);
                    selectOptionsPopup.inflate(R.menu.wallpaper_options_menu);
                    selectOptionsPopup.setOnMenuItemClickListener(new WallpaperMenuCallback(21, this));
                    // show the popup anchored to the tapped button
                    selectOptionsPopup.show();
                } catch (Exception e) {
                    AppUtils.showSnackbar(rootLayout, previewImage, getString(R.string.msg_data_err), Snackbar.LENGTH_SHORT);
                    AppUtils.logException(e);
                }
                break;
        }
    }

    /**
     * Builds a SMART_BANNER AdView for the ad unit from resources, but only when banner ads are
     * enabled. The container is cleared before the view is added, so a repeated call leaves a
     * single banner.
     */
    public final void loadBannerAd() {
        try {
            adContainer = findViewById(R.id.quote_preview_ad);
            if (AdManager.bannerAdsEnabled) {
                adView = new AdView(this);
                adView.setAdSize(AdSize.SMART_BANNER);
                adView.setAdUnitId(getString(R.string.admob_banner_ad_id));
                adContainer.removeAllViews();
                adContainer.addView(adView);

                AdRequest.Builder adRequestBuilder = new AdRequest.Builder();
                AdRequest adRequest = adRequestBuilder.build();

                // Start loading the ad in the background.
                adView.loadAd(adRequest);
                adView.setAdListener(new AdListenerAdapter(0, this));
            }
        } catch (Exception e) {
            AppUtils.logException(e);
        }

    }

    /**
     * Saves MainActivity.previewBitmap into a folder named by folder_name under the public
     * Pictures directory. While isDownloading is true it only shows a progress message. Every
     * permission from AppUtils.getStoragePermissions must be granted; for an empty array allMatch
     * is true, so the save goes ahead without any request. Missing permissions are requested with
     * code 111 and handled in onRequestPermissionsResult.
     */
    public final void saveImageToGallery() {
        try {
            if (isDownloading) {
                AppUtils.showSnackbar(rootLayout, previewImage, getString(R.string.msg_saving_progress), Snackbar.LENGTH_SHORT);
                return;
            }

            String[] permissions = AppUtils.getStoragePermissions();
            boolean hasPermission = Arrays.stream(permissions)
                    .allMatch(perm -> ContextCompat.checkSelfPermission(selfActivity, perm) ==
                            PackageManager.PERMISSION_GRANTED);
            if (hasPermission) {
                String albumName = getString(R.string.folder_name);
                File file = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES)
                        , albumName);
                if (!file.exists()) file.mkdirs();
                if (MainActivity.previewBitmap != null) {
                    try {
                        // The loading dialog is shown before the background save; within this
                        // method it is dismissed only by the outer catch. SaveImageTask receives
                        // the folder and a Handler bound to the main looper.
                        loadingDialog.show();
                        ExecutorService executor = Executors.newSingleThreadExecutor();
                        Handler handler = new Handler(Looper.getMainLooper());
                        executor.execute(new SaveImageTask(this, file, handler)
                        );
                        executor.shutdown();
                    } catch (Exception e) {
                        AppUtils.logException(e);
                        AppUtils.showSnackbar(rootLayout, previewImage, getString(R.string.msg_data_err), Snackbar.LENGTH_SHORT);
                        AppUtils.logEvent(analytics, screenName, "PREVIEW_SCREEN", "DOWNLOAD_FAILED");
                    }
                } else {
                    // With no bitmap nothing is written and DOWNLOAD_FAILED is logged.
                    AppUtils.showSnackbar(rootLayout, previewImage, getString(R.string.msg_data_err), Snackbar.LENGTH_SHORT);
                    AppUtils.logEvent(analytics, screenName, "PREVIEW_SCREEN", "DOWNLOAD_FAILED");
                }
            } else {
                Arrays.toString(AppUtils.getStoragePermissions());
                // 111 is the request code that onRequestPermissionsResult matches.
                int permissionCode = 111;
                requestPermissions(AppUtils.getStoragePermissions(), permissionCode);
                AppUtils.logEvent(analytics, screenName, "PREVIEW_SCREEN", "REQUEST_PERM");
            }
        } catch (Exception e) {
            AppUtils.logException(e);
            AppUtils.showSnackbar(rootLayout, previewImage, getString(R.string.msg_data_err), Snackbar.LENGTH_SHORT);
            AppUtils.dismissDialog(loadingDialog);
            AppUtils.logEvent(analytics, screenName, "PREVIEW_SCREEN", "DOWNLOAD_FAILED");
        }

    }

    /**
     * Only request 111 is handled, and only the first grant result is checked. A grant resumes the
     * save only when the last click was save. Example: results {GRANTED, DENIED} count as granted
     * here, but saveImageToGallery's own all-permissions check then fails and requests them again.
     * A refusal shows a non-cancelable dialog whose two buttons and icon each get their own
     * ClickListener. The dialog is kept in permissionDialog so onDestroy can cancel it.
     */
    @Override
    public final void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode) {
            case 111:
                if ((grantResults.length > 0) && grantResults[INDEX_START] ==
                        PackageManager.PERMISSION_GRANTED) {
                    if (lastAction.equals("SAVE"))
                        saveImageToGallery();

                    AppUtils.logEvent(analytics, screenName, "PREVIEW_SCREEN", "GRANTED_PERM");
                } else {
                    try {
                        permissionDialog = new Dialog(this, R.style.PermissionDialogTheme);
                        permissionDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                        permissionDialog.setCancelable(false);
                        permissionDialog.setContentView(R.layout.dialog_m3_permissions);
                        permissionDialog.getWindow().getAttributes().windowAnimations = R.style.PermissionDialogAnimation;
                        permissionDialog.getWindow().setBackgroundDrawableResource(R.color.transparent);
                        TextView textTitle = permissionDialog.findViewById(R.id.textTitle);
                        AppCompatImageView imageIcon = permissionDialog.findViewById(R.id.imageIcon);
                        MaterialButton buttonAllow = permissionDialog.findViewById(R.id.buttonAllow);
                        MaterialButton buttonNow = permissionDialog.findViewById(R.id.buttonNow);
                        textTitle.setText(getString(R.string.msg_perm, getResources().getString(R.string.app_name)));
                        buttonAllow.setOnClickListener(new ClickListener(this, 1));
                        buttonNow.setOnClickListener(new ClickListener(this, 2));
                        imageIcon.setOnClickListener(new ClickListener(this, 3));
                        permissionDialog.show();
                        AppUtils.logEvent(analytics, screenName, "PREVIEW_SCREEN", "STORAGE_DIALOG_SHOW");
                    } catch (Exception e) {
                        AppUtils.logException(e);
                    }
                }
                break;
        }
    }

    /**
     * Finishes directly only when banner ads are disabled; otherwise it counts a click and calls
     * AdManager.showInterstitialAds with true, without calling finish here. An exception falls
     * back to finish().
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
     * Clears both static preview bitmaps shared with MainActivity, so no preview is left set after
     * this screen. A permission dialog that is still showing is cancelled so it does not outlive
     * the activity's window.
     */
    @Override
    public final void onDestroy() {
        super.onDestroy();
        try {
            if (MainActivity.previewBitmap != null) {
                MainActivity.previewBitmap = null;
            }
            if (MainActivity.previewBitmapCache != null) {
                MainActivity.previewBitmapCache = null;
            }
            if (permissionDialog != null && permissionDialog.isShowing())
                permissionDialog.cancel();
        } catch (Exception e) {
            AppUtils.logException(e);
        }
    }

    /**
     * When awaitingPermissionResult is set, the flag is cleared first so the check runs once per
     * return. If every storage permission is now granted and the last action was save, the save
     * starts again.
     */
    @Override
    public final void onResume() {
        super.onResume();
        if (awaitingPermissionResult) {
            awaitingPermissionResult = false;
            boolean hasPermission = Arrays.stream(AppUtils.getStoragePermissions())
                    .allMatch(permission -> ContextCompat.checkSelfPermission(selfActivity, permission) == PackageManager.PERMISSION_GRANTED);
            if (hasPermission && lastAction.equals("SAVE"))
                saveImageToGallery();
        }
    }
}
