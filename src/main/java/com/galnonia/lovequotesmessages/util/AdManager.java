package com.galnonia.lovequotesmessages.util;

import android.app.Activity;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.view.Display;
import android.widget.FrameLayout;

import com.google.android.gms.ads.c_2;
import com.google.android.gms.ads.e_2;
import com.google.android.gms.ads.k;
import com.galnonia.lovequotesmessages.R;

public class AdManager {
    public static com.google.android.gms.ads.h exitBannerAd;
    public static com.google.android.gms.ads.a0.c_2 rewardedAd;
    static k interstitialAd;
    public static String adUnitId = "";
    public static boolean bannerAdsEnabled = false;
    public static boolean nativeAdsEnabled = false;
    public static boolean interstitialEnabled = false;
    public static boolean exitBannerLoaded = false;
    public static boolean rewardedAdsEnabled = false;
    public static long clickThreshold;
    public static int userClicks = 0;
    public static long lastAdTime = 0;
    static int maxAdFailures = 4;
    static int adFailCount = 0;

    public static void releaseAds() {
        try {
            if (interstitialAd != null) {
                interstitialAd = null;
            }
            if (rewardedAd != null) {
                rewardedAd = null;
            }
            if (exitBannerAd != null) {
                exitBannerAd.a();
                exitBannerAd = null;
            }
        } catch (Exception e) {
            AppUtils.logException(e);
        }
    }

    public static void incrementUserClicks() {
        userClicks++;
        AppUtils.log("updateUserClicks:" + userClicks);
    }

    public static com.google.android.gms.ads.f_2 buildAdSize(Activity activity) {
        try {
            Display defaultDisplay = activity.getWindowManager().getDefaultDisplay();
            DisplayMetrics displayMetrics = new DisplayMetrics();
            defaultDisplay.getMetrics(displayMetrics);
            return com.google.android.gms.ads.f_2.a(activity, (int) (((float) displayMetrics.widthPixels) / displayMetrics.density));
        } catch (Exception e) {
            AppUtils.logException(e);
            return null;
        }
    }

    public static boolean shouldShowInterstitial() {
        boolean show = interstitialEnabled && ((long) userClicks) > clickThreshold;
        AppUtils.log("isShowInterstitialAd:" + show);
        return show;
    }

    public static void loadExitBannerAd(Activity activity) {
        try {
            if (bannerAdsEnabled) {
                AppUtils.log("loadExitBottomSheetAd");
                exitBannerAd = new com.google.android.gms.ads.h(activity);
                exitBannerAd.setAdUnitId(activity.getResources().getString(R.string.banner_ad_unit_id));
                exitBannerAd.setAdSize(com.google.android.gms.ads.f_2.k);
                exitBannerAd.b(new e_2.a().d());
                exitBannerAd.setAdListener(new c_2() {
                    @Override
                    public void g(int i) {
                        AppUtils.log("loadExitBottom: Admob onAdLoaded: " + i);
                        AdManager.exitBannerLoaded = false;
                    }

                    @Override
                    public void k() {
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
            if (interstitialEnabled) {
                AppUtils.log("setAdmobInterstialAd+++++");
                interstitialAd = new k(activity);
                interstitialAd.f(activity.getResources().getString(R.string.interstitial_add_id));
                interstitialAd.d(new c_2() {
                    @Override
                    public void f() {
                        AppUtils.log("Admob InterstialAd ad onAdClosed!");
                        if (AdManager.shouldShowInterstitial()) {
                            AdManager.interstitialAd.c(new e_2.a().d());
                        }
                    }

                    @Override
                    public void g(int i) {
                        super.g(i);
                        AppUtils.log("Admob InterstialAd ad onAdFailedToLoad: " + i);
                        AdManager.adFailCount++;
                    }

                    @Override
                    public void k() {
                        super.k();
                        AppUtils.log("Admob InterstialAd ad onAdLoaded!");
                        AdManager.adFailCount = 0;
                    }
                });
            }
        } catch (Exception e) {
            AppUtils.logException(e);
        }
    }

    public static void showBannerAd(Activity activity, final FrameLayout frameLayout, com.google.android.gms.ads.h adView) {
        try {
            AppUtils.log("showAdmobBannerAd++++++++");
            if (bannerAdsEnabled && AppUtils.isNetworkAvailable(activity) && adView != null) {
                adView.setAdUnitId(activity.getString(R.string.banner_ad_unit_id));
                frameLayout.removeAllViews();
                frameLayout.addView(adView);
                e_2 adRequest = new e_2.a().d();
                com.google.android.gms.ads.f_2 adSize = AppUtils.isTablet(activity) ? com.google.android.gms.ads.f_2.i : buildAdSize(activity);
                if (adSize != null) {
                    adView.setAdSize(adSize);
                    adView.b(adRequest);
                    adView.setAdListener(new c_2() {
                        @Override
                        public void f() {
                            AppUtils.log("AdmobBanner onAdClosed!");
                        }

                        @Override
                        public void g(int i) {
                            super.g(i);
                            frameLayout.setVisibility(4);
                            AppUtils.log("AdmobBanner onAdFailedToLoad: " + i);
                        }

                        @Override
                        public void k() {
                            super.k();
                            frameLayout.setVisibility(0);
                            AppUtils.log("AdmobBanner onAdLoaded");
                        }
                    });
                }
            }
        } catch (Exception e) {
            AppUtils.logException(e);
        }
    }

    public static void showInterstitialAdNow(final Activity activity, boolean isBackPressed) {
        try {
            AppUtils.log("showAdmobInterestialAd+++++");
            if (interstitialEnabled) {
                if (interstitialAd == null || !interstitialAd.b()) {
                    if (isBackPressed) {
                        activity.finish();
                    }
                    if (adFailCount < maxAdFailures && interstitialAd != null) {
                        AppUtils.log("showAdmobInterestialAd loadAD");
                        interstitialAd.c(new e_2.a().d());
                        return;
                    }
                    return;
                }
                resetUserClicks();
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (AdManager.interstitialAd != null) {
                            AdManager.interstitialAd.i();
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

    public static void showInterstitialAds(Activity activity, boolean isBackPressed) {
        try {
            AppUtils.log("showInterestialAds isBackPressed: " + isBackPressed);
            AppUtils.log("showInterestialAds noOfTries Ad fails: " + adFailCount);
            if (interstitialEnabled) {
                boolean shouldShowInterstitial = shouldShowInterstitial();
                if (shouldShowInterstitial && adFailCount < maxAdFailures) {
                    if (interstitialAd != null) {
                        AppUtils.log("showInterestialAds mInterstitialAd: " + interstitialAd.b());
                    }
                    if (shouldShowInterstitial && AppUtils.isNetworkAvailable(activity)) {
                        if (interstitialAd != null && interstitialAd.b()) {
                            showInterstitialAdNow(activity, isBackPressed);
                        } else if (interstitialAd == null) {
                            loadInterstitialAd(activity);
                            if (isBackPressed) {
                                activity.finish();
                            }
                        } else if (adFailCount < maxAdFailures) {
                            AppUtils.log("showAdmobInterestialAd loadAD+++");
                            interstitialAd.c(new e_2.a().d());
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
