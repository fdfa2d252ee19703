// Stand-in for com.google.android.gms.ads.initialization.InitializationStatus (play-services-ads
// 19.x): the stand-in SDK has no mediation adapters, so the status carries nothing.
package com.google.android.gms.ads.initialization;

public interface InitializationStatus {
}
