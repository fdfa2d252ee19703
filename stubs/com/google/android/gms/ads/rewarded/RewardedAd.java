// Stand-in for com.google.android.gms.ads.rewarded.RewardedAd (play-services-ads 19.x). The app
// only declares a field of this type (util.AdManager.rewardedAd) and never creates one, so the
// stand-in is the bare type.
package com.google.android.gms.ads.rewarded;

public final class RewardedAd {
    private RewardedAd() {
    }
}
