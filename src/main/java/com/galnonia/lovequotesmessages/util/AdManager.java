/*
 * Manages AdMob ads through process-wide static state: switches for banners, interstitials and
 * rewarded ads, a click counter, a failure counter and the loaded ad objects. For interstitials,
 * callers count user actions with incrementUserClicks. showInterstitialAds then checks
 * interstitialEnabled, the count against clickThreshold and the failure count against
 * maxAdFailures, and shows, loads or skips; on back press it finishes the activity when it does
 * not go on to show. Each instance owns one banner AdView for one screen, which loadBanner passes
 * to showBannerAd and which pause, resume and destroy follow through the screen's lifecycle.
 */
package com.galnonia.lovequotesmessages.util;

import android.app.Activity;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.View;
import android.widget.FrameLayout;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.galnonia.lovequotesmessages.R;
import com.galnonia.lovequotesmessages.activities.MainActivity;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;

import org.json.JSONArray;

public class AdManager {
    public static com.google.android.gms.ads.AdView exitBannerAd;
    public static com.google.android.gms.ads.rewarded.RewardedAd rewardedAd;
    static InterstitialAd interstitialAd;
    public static String exitBannerInfo = "";
    public static boolean bannerAdsEnabled = false;
    public static boolean rewardedVideoAdsEnabled = false;
    public static boolean interstitialEnabled = false;
    public static boolean exitBannerLoaded = false;
    public static boolean showExitBanner = false;
    /**
     * shouldShowInterstitial needs userClicks to be strictly greater than this: with 3, the fourth
     * counted click opens the gate.
     */
    public static long clickThreshold;
    public static int userClicks = 0;
    public static long nativeAdsPercentage = 0;
    /**
     * Consecutive interstitial load failures allowed. onAdFailedToLoad raises adFailCount and
     * onAdLoaded resets it; once it reaches 4, the show methods stop requesting new loads.
     */
    static int maxAdFailures = 4;
    static int adFailCount = 0;
    /** Promo banners of own apps, [{"package", "bannerUrl"}], from Remote Config (readPromoConfig). */
    public static JSONArray promoApps = null;

    // One screen's banner (ArticlesList, DetailArticle): an AdView shown through showBannerAd and
    // kept in step with the screen's lifecycle.
    private final Activity activity;
    private final com.google.android.gms.ads.AdView bannerView;

    public AdManager(Activity activity) {
        this.activity = activity;
        this.bannerView = new com.google.android.gms.ads.AdView(activity);
    }

    /**
     * An AdView takes its ad unit ID only once, so a second call on the same instance throws
     * inside showBannerAd and is only logged.
     */
    public void loadBanner(FrameLayout frameLayout) {
        showBannerAd(activity, frameLayout, bannerView);
    }

    public void pause() {
        bannerView.pause();
    }

    public void resume() {
        bannerView.resume();
    }

    /**
     * Call this from the screen's onDestroy; the AdView should not be used after it.
     */
    public void destroy() {
        bannerView.destroy();
    }

    /**
     * Reads the promo banner settings from Remote Config (the active values, else the defaults):
     * SHOW_PROMO_BANNERS, PROMO_BANNER_TEXT and PROMO_APPS, a JSON array left null when empty.
     */
    public static void readPromoConfig() {
        try {
            FirebaseRemoteConfig config = FirebaseRemoteConfig.getInstance();
            MainActivity.showPromoBanners = config.getBoolean("SHOW_PROMO_BANNERS");
            MainActivity.promoBannerText = config.getString("PROMO_BANNER_TEXT");
            String apps = config.getString("PROMO_APPS").trim();
            promoApps = apps.isEmpty() ? null : new JSONArray(apps);
        } catch (Exception e) {
            // Malformed PROMO_APPS JSON also ends up here and leaves promoApps null; the two
            // MainActivity values keep whatever was set before the failure.
            promoApps = null;
            AppUtils.logException(e);
        }
    }

    /**
     * Clears the interstitial and rewarded references, and destroys the exit banner before
     * clearing it, so any later use must load ads again.
     */
    public static void releaseAds() {
        try {
            if (interstitialAd != null) {
                interstitialAd = null;
            }
            if (rewardedAd != null) {
                rewardedAd = null;
            }
            if (exitBannerAd != null) {
                exitBannerAd.destroy();
                exitBannerAd = null;
            }
        } catch (Exception e) {
            AppUtils.logException(e);
        }
    }

    public static void incrementUserClicks() {
        // Each counted action moves toward the gate in shouldShowInterstitial; resetUserClicks
        // restarts the count when an interstitial is shown.
        userClicks++;
        AppUtils.log("updateUserClicks:" + userClicks);
    }

    /**
     * Computes an anchored adaptive banner size for the screen width in density-independent
     * pixels: 1080 px at density 2.75 gives 392 dp. It returns null on any failure, which makes
     * showBannerAd skip the load.
     */
    public static com.google.android.gms.ads.AdSize buildAdSize(Activity activity) {
        try {
            Display defaultDisplay = activity.getWindowManager().getDefaultDisplay();
            DisplayMetrics displayMetrics = new DisplayMetrics();
            defaultDisplay.getMetrics(displayMetrics);
            return com.google.android.gms.ads.AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(activity, (int) (displayMetrics.widthPixels / displayMetrics.density));
        } catch (Exception e) {
            AppUtils.logException(e);
            return null;
        }
    }

    public static boolean shouldShowInterstitial() {
        // Both conditions must hold; while interstitials are off, the click count has no effect.
        boolean show = interstitialEnabled && userClicks > clickThreshold;
        AppUtils.log("isShowInterstitialAd:" + show);
        return show;
    }

    public static void loadExitBannerAd(Activity activity) {
        try {
            if (bannerAdsEnabled) {
                AppUtils.log("loadExitBottomSheetAd");
                // Builds a new smart banner on each call while banners are on. exitBannerLoaded
                // reports whether its latest load succeeded or failed.
                exitBannerAd = new com.google.android.gms.ads.AdView(activity);
                exitBannerAd.setAdUnitId(activity.getResources().getString(R.string.banner_ad_unit_id));
                exitBannerAd.setAdSize(com.google.android.gms.ads.AdSize.SMART_BANNER);
                exitBannerAd.loadAd(new AdRequest.Builder().build());
                exitBannerAd.setAdListener(new AdListener() {
                    @Override
                    public void onAdFailedToLoad(int errorCode) {
                        AppUtils.log("loadExitBottom: Admob onAdLoaded: " + errorCode);
                        AdManager.exitBannerLoaded = false;
                    }

                    @Override
                    public void onAdLoaded() {
                        AppUtils.log("loadExitBottom: Admob onAdLoaded");
                        AdManager.exitBannerLoaded = true;
                    }
                });
            }
        } catch (Exception e) {
            AppUtils.logException(e);
        }
    }

    public static void resetUserClicks() {
        userClicks = 0;
        AppUtils.log("resetUserClicks:" + userClicks);
    }

    public static void loadInterstitialAd(Activity activity) {
        try {
            // Creates the InterstitialAd and its listener only when interstitials are enabled. The
            // listener keeps adFailCount up to date and reloads after a close if the click gate is
            // open again.
            if (interstitialEnabled) {
                AppUtils.log("setAdmobInterstialAd+++++");
                interstitialAd = new InterstitialAd(activity);
                interstitialAd.setAdUnitId(activity.getResources().getString(R.string.interstitial_add_id));
                interstitialAd.setAdListener(new AdListener() {
                    @Override
                    public void onAdClosed() {
                        AppUtils.log("Admob InterstialAd ad onAdClosed!");
                        if (AdManager.shouldShowInterstitial()) {
                            AdManager.interstitialAd.loadAd(new AdRequest.Builder().build());
                        }
                    }

                    @Override
                    public void onAdFailedToLoad(int errorCode) {
                        super.onAdFailedToLoad(errorCode);
                        AppUtils.log("Admob InterstialAd ad onAdFailedToLoad: " + errorCode);
                        AdManager.adFailCount++;
                    }

                    @Override
                    public void onAdLoaded() {
                        super.onAdLoaded();
                        AppUtils.log("Admob InterstialAd ad onAdLoaded!");
                        AdManager.adFailCount = 0;
                    }
                });
            }
        } catch (Exception e) {
            AppUtils.logException(e);
        }
    }

    public static void showBannerAd(Activity activity, final FrameLayout frameLayout, com.google.android.gms.ads.AdView adView) {
        try {
            AppUtils.log("showAdmobBannerAd++++++++");
            // Nothing happens unless banners are on, a network is reachable and a view is given.
            if (bannerAdsEnabled && AppUtils.isNetworkAvailable(activity) && adView != null) {
                adView.setAdUnitId(activity.getString(R.string.banner_ad_unit_id));
                // Clearing the container first keeps it to a single ad view when it is reused.
                frameLayout.removeAllViews();
                frameLayout.addView(adView);
                AdRequest adRequest = new AdRequest.Builder().build();
                // Tablets get the fixed 300x250 medium rectangle; phones get the adaptive size
                // from buildAdSize.
                com.google.android.gms.ads.AdSize adSize = AppUtils.isTablet(activity) ? com.google.android.gms.ads.AdSize.MEDIUM_RECTANGLE : buildAdSize(activity);
                if (adSize != null) {
                    adView.setAdSize(adSize);
                    adView.loadAd(adRequest);
                    adView.setAdListener(new AdListener() {
                        @Override
                        public void onAdClosed() {
                            AppUtils.log("AdmobBanner onAdClosed!");
                        }

                        @Override
                        public void onAdFailedToLoad(int errorCode) {
                            super.onAdFailedToLoad(errorCode);
                            // INVISIBLE hides the empty container but keeps its space in the
                            // layout; onAdLoaded makes it visible again.
                            frameLayout.setVisibility(View.INVISIBLE);
                            AppUtils.log("AdmobBanner onAdFailedToLoad: " + errorCode);
                        }

                        @Override
                        public void onAdLoaded() {
                            super.onAdLoaded();
                            frameLayout.setVisibility(View.VISIBLE);
                            AppUtils.log("AdmobBanner onAdLoaded");
                        }
                    });
                }
            }
        } catch (Exception e) {
            AppUtils.logException(e);
        }
    }

    /**
     * Resets the click count and shows the loaded interstitial one second later. When no ad is
     * ready, it finishes the activity on back press and, while failures stay under maxAdFailures,
     * requests a new load instead. On the show path the activity is not finished here, even on
     * back press.
     */
    public static void showInterstitialAdNow(final Activity activity, boolean isBackPressed) {
        try {
            AppUtils.log("showAdmobInterestialAd+++++");
            if (interstitialEnabled) {
                if (interstitialAd == null || !interstitialAd.isLoaded()) {
                    if (isBackPressed) {
                        activity.finish();
                    }
                    if (adFailCount < maxAdFailures && interstitialAd != null) {
                        AppUtils.log("showAdmobInterestialAd loadAD");
                        interstitialAd.loadAd(new AdRequest.Builder().build());
                        return;
                    }
                    return;
                }
                resetUserClicks();
                // The Handler is bound to the calling thread's looper, so this must be called from
                // a thread that has one, such as the main thread. The null check covers a
                // releaseAds call during the delay.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (AdManager.interstitialAd != null) {
                            AdManager.interstitialAd.show();
                        }
                    }
                }, 1000);
            } else if (isBackPressed) {
                activity.finish();
            }
        } catch (Exception e) {
            AppUtils.logException(e);
        }
    }

    /**
     * Example: with interstitials on, clickThreshold 3, userClicks 4, adFailCount 0 and a loaded
     * ad, control goes to showInterstitialAdNow. The same state with no ad object creates one
     * through loadInterstitialAd and, on back press, finishes the activity. When the gate, the
     * failure limit or the network check fails, a back press simply finishes the activity.
     */
    public static void showInterstitialAds(Activity activity, boolean isBackPressed) {
        try {
            AppUtils.log("showInterestialAds isBackPressed: " + isBackPressed);
            AppUtils.log("showInterestialAds noOfTries Ad fails: " + adFailCount);
            if (interstitialEnabled) {
                boolean shouldShowInterstitial = shouldShowInterstitial();
                if (shouldShowInterstitial && adFailCount < maxAdFailures) {
                    if (interstitialAd != null) {
                        AppUtils.log("showInterestialAds mInterstitialAd: " + interstitialAd.isLoaded());
                    }
                    if (shouldShowInterstitial && AppUtils.isNetworkAvailable(activity)) {
                        if (interstitialAd != null && interstitialAd.isLoaded()) {
                            showInterstitialAdNow(activity, isBackPressed);
                        } else if (interstitialAd == null) {
                            loadInterstitialAd(activity);
                            if (isBackPressed) {
                                activity.finish();
                            }
                        } else if (adFailCount < maxAdFailures) {
                            AppUtils.log("showAdmobInterestialAd loadAD+++");
                            interstitialAd.loadAd(new AdRequest.Builder().build());
                            if (isBackPressed) {
                                activity.finish();
                                return;
                            }
                            return;
                        }
                    } else if (isBackPressed) {
                        activity.finish();
                    }
                } else if (isBackPressed) {
                    activity.finish();
                }
            } else if (isBackPressed) {
                activity.finish();
            }
        } catch (Exception e) {
            AppUtils.logException(e);
        }
    }
}
