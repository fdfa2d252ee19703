/*
 * Holds one inflated native ad row for a RecyclerView. The constructor finds the
 * UnifiedNativeAdView in the row and registers each asset view from the row layout with it. A
 * later bind step can then fill in an ad and reach the view through getAdView().
 */
package com.galnonia.lovequotesmessages.adapters;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.ads.formats.MediaView;
import com.google.android.gms.ads.formats.UnifiedNativeAdView;
import com.galnonia.lovequotesmessages.R;

public class NativeAdViewHolder extends RecyclerView.ViewHolder{

    private UnifiedNativeAdView adView;

    /**
     * The row must contain a view with id ad_view, since every asset lookup runs inside it. If it
     * is absent, adView is null and the first setter call throws.
     */
    NativeAdViewHolder(View view) {
        super(view);
        adView = view.findViewById(R.id.ad_view);
        adView.setMediaView((MediaView)adView.findViewById(R.id.ad_media));
        adView.setHeadlineView(adView.findViewById(R.id.ad_headline));
        adView.setBodyView(adView.findViewById(R.id.ad_body));
        adView.setCallToActionView(adView.findViewById(R.id.ad_call_to_action));
        adView.setIconView(adView.findViewById(R.id.ad_icon));
        adView.setPriceView(adView.findViewById(R.id.ad_price));
        adView.setStarRatingView(adView.findViewById(R.id.ad_stars));
        adView.setStoreView(adView.findViewById(R.id.ad_store));
        adView.setAdvertiserView(adView.findViewById(R.id.ad_advertiser));
    }

    public UnifiedNativeAdView getAdView() {
        return adView;
    }
}
