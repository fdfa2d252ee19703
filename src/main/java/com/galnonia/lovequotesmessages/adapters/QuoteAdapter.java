/*
 * RecyclerView adapter for a mixed list of quote items and native ads. The constructor copies the
 * given items, works out how many ads to request from AdManager.nativeAdsPercentage, and starts an
 * AdLoader. Arriving ads are kept in nativeAds and, once the loader has finished, spliced into
 * items before the whole list is redrawn. getItemViewType tells the two row kinds apart by the
 * item's runtime class, and onCreateViewHolder and onBindViewHolder branch on that type. Quote
 * rows report taps through OnItemDataClickListener with the item attached, and ad rows are filled
 * by populateNativeAdView.
 */
package com.galnonia.lovequotesmessages.adapters;

import android.content.Context;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.formats.NativeAd;
import com.google.android.gms.ads.formats.UnifiedNativeAd;
import com.google.android.gms.ads.formats.UnifiedNativeAdView;
import com.galnonia.lovequotesmessages.R;
import com.galnonia.lovequotesmessages.models.QuoteDetails;
import com.galnonia.lovequotesmessages.util.AdManager;
import com.galnonia.lovequotesmessages.util.AppUtils;

import java.util.ArrayList;
import java.util.List;

public class QuoteAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * This is the adapter's own copy of the caller's list, because ads are inserted into it; the
     * caller's list is not modified here.
     */
    ArrayList<Object> items =new ArrayList<>();
    Context context;
    OnItemDataClickListener listener;
    /**
     * When nativeAdsPercentage is 0, the default of 5 stays but the constructor loads no ads.
     */
    public int adCount=5;
    /**
     * Assigned in loadNativeAds before loadAds starts any request, because the load callback reads
     * it.
     */
    private AdLoader adLoader;
    /**
     * Every ad received so far, in arrival order; this code only adds to it.
     */
    private List<UnifiedNativeAd> nativeAds =new ArrayList<>();
    //this works as adapter for recyclerview
    public QuoteAdapter(Context context, ArrayList<Object> items) {
        super();
        this.context = context;
        for (Object data:items) {
            this.items.add(data);
        }
        // Any exception during ad setup is logged, and the adapter still works as a plain quote
        // list.
        try{
            if(AdManager.nativeAdsPercentage!=0){
                // The ad count is a percentage of the list size, capped at 5; e.g. 30 items at a
                // value of 10 gives 3. nativeAdsPercentage is a long, so the division truncates before
                // rounding.
                adCount = Math.round(items.size() * AdManager.nativeAdsPercentage/100);
                // With 80 items at a value of 10, the count of 8 is capped to 5. Fewer than 100
                // divided by the percentage items gives 0, for example 9 items at 10, and then no
                // ads are loaded.
                if(adCount>5){
                    adCount=5;
                }
                AppUtils.log("NUMBER_OF_ADS: "+adCount);
                if(adCount>0){
                    loadNativeAds();
                }
            }
        }catch(Exception ex){
            AppUtils.logException(ex);
        }
    }
    private void loadNativeAds() {
        try{
            // The ad unit id is read from the native_ad_id string resource.
            AdLoader.Builder builder = new AdLoader.Builder(context,context.getResources().getString(R.string.native_ad_id));

            builder.forUnifiedNativeAd(new UnifiedNativeAd.OnUnifiedNativeAdLoadedListener() {
                @Override
                public void onUnifiedNativeAdLoaded(UnifiedNativeAd unifiedNativeAd) {
                    // Each arriving ad is kept even while more are still loading, and insertion
                    // waits until the loader reports that it is done.
                    nativeAds.add(unifiedNativeAd);
                    if (adLoader.isLoading()) {
                        AppUtils.log("onUnifiedNativeAdLoaded  adLoader.isLoading");
                    } else {
                        AppUtils.log("onUnifiedNativeAdLoaded  loaded ads: "+ nativeAds.size());
                        if( nativeAds.size()>0) {
                            // Ads go at positions 4, 14, 24 and so on, and each insert shifts the
                            // later rows down. An ad past the end of the list is skipped. The
                            // whole nativeAds list is inserted again on each call; the rows are
                            // refreshed afterwards so positions match the shifted list.
                            int index= 4;
                            for (UnifiedNativeAd ad: nativeAds) {
                                // With 10 quotes, the first ad goes in at 4 and the size becomes
                                // 11. A second ad needs more than 14 rows, so it is skipped. Index
                                // stays at 14, so any later ad is skipped as well.
                                if(items.size()>index) {
                                    items.add(index, ad);
                                    index = index + 10;
                                    AppUtils.log("index:"+index);
                                }
                            }
                            // A full refresh is used because rows moved at several positions.
                            notifyDataSetChanged();
                        }
                    }
                }
            });

            AdListener adListener = new AdListener() {
                @Override
                public void onAdFailedToLoad(int errorCode) {
                    // A native ad failed to load; only logged.
                    AppUtils.log(
                            "onAdFailedToLoad: The previous native ad failed to load. Attempting to"
                                    + " load another: "+errorCode);
                    if (!adLoader.isLoading()) {
                        AppUtils.log("!adLoader.isLoading()");
                    }

                }
            };

            builder.withAdListener(adListener);
            adLoader = builder.build();
            // Requests adCount ads in one call, and each ad that loads triggers the callback
            // above.
            adLoader.loadAds(new AdRequest.Builder().build(), adCount);
        }catch(Exception ex){
            AppUtils.logException(ex);
        }
    }
    private void populateNativeAdView(UnifiedNativeAd nativeAd, UnifiedNativeAdView adView) {
     // The headline, body and call-to-action views are cast to TextView and Button, so the ad
     // layout must use those widget types. Any exception is logged and leaves the remaining assets
     // unbound.
     try{

        ((TextView) adView.getHeadlineView()).setText(nativeAd.getHeadline());
        ((TextView) adView.getBodyView()).setText(nativeAd.getBody());
        ((Button) adView.getCallToActionView()).setText(nativeAd.getCallToAction());

        // Optional assets are hidden when the ad does not provide them.
        NativeAd.Image icon = nativeAd.getIcon();

        if (icon == null) {
            adView.getIconView().setVisibility(View.GONE);
        } else {
            ((ImageView) adView.getIconView()).setImageDrawable(icon.getDrawable());
            adView.getIconView().setVisibility(View.VISIBLE);
        }

        if (nativeAd.getPrice() == null) {
            adView.getPriceView().setVisibility(View.GONE);
        } else {
            adView.getPriceView().setVisibility(View.VISIBLE);
            ((TextView) adView.getPriceView()).setText(nativeAd.getPrice());
        }

        if (nativeAd.getStore() == null) {
            adView.getStoreView().setVisibility(View.GONE);
        } else {
            adView.getStoreView().setVisibility(View.VISIBLE);
            ((TextView) adView.getStoreView()).setText(nativeAd.getStore());
        }

        // The rating is a Double, narrowed to float for the RatingBar.
        if (nativeAd.getStarRating() == null) {
            adView.getStarRatingView().setVisibility(View.GONE);
        } else {
            ((RatingBar) adView.getStarRatingView())
                    .setRating(nativeAd.getStarRating().floatValue());
            adView.getStarRatingView().setVisibility(View.VISIBLE);
        }

        if (nativeAd.getAdvertiser() == null) {
            adView.getAdvertiserView().setVisibility(View.GONE);
        } else {
            ((TextView) adView.getAdvertiserView()).setText(nativeAd.getAdvertiser());
            adView.getAdvertiserView().setVisibility(View.VISIBLE);
        }

        // Binds the populated view to this native ad.
        adView.setNativeAd(nativeAd);
     }catch(Exception ex){
         AppUtils.logException(ex);
     }
    }
    public void setOnItemDataClickListener(OnItemDataClickListener listener) {
        this.listener = listener;
    }


    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public int getItemViewType(int position) {
         // 1 marks an ad row and 0 a quote row, and the same numbers drive onCreateViewHolder and
         // onBindViewHolder.
         if(items.get(position) instanceof UnifiedNativeAd){
            return 1;
        }else{
            return 0;
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if(getItemViewType(position)!=1) {
            // Any item that is not an ad is cast to QuoteDetails, so only these two kinds may be
            // placed in the list.
            QuoteDetails quote = (QuoteDetails)items.get(position);
            if(quote!=null) {
                if(quote.getNote()!=null){
                    quote.getNote().equals("1");
                }
                // favorite1 shows only when the tag is exactly "1"; a null tag or any other tag
                // gives favorite0.
                int favImage= R.drawable.favorite0;
                if(quote.getTag()!=null){
                    if(quote.getTag().equals("1")){
                        favImage=R.drawable.favorite1;
                    }
                }
                String text = "";
                if (quote.getSource() != null) {
                    text = quote.getSource().toString();
                }
                // Text longer than 200 characters is cut to its first 200 plus an ellipsis, so a
                // 250-character quote is shown as 203 characters before Html.fromHtml parses it.
                if (text != null) {
                    if(text.length()>200){
                        text = text.substring(0, 200)+"...";
                    }
                }
                ((QuoteViewHolder) holder).title.setText(Html.fromHtml(text));
                ((QuoteViewHolder) holder).favouriteIcon.setImageResource(favImage);
                Animation anim = AnimationUtils.loadAnimation(context, R.anim.anim_recycler_item_show);
                ((QuoteViewHolder) holder).title.startAnimation(anim);
            }
        }
        else{
            UnifiedNativeAd nativeAd = (UnifiedNativeAd) items.get(position);
            UnifiedNativeAdView adView = ((NativeAdViewHolder) holder).getAdView();
            populateNativeAdView(nativeAd, adView);
        }
    }
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int type) {

            if (type != 1) {
            View v = LayoutInflater.from(viewGroup.getContext())
                    .inflate(R.layout.category_detail_row, viewGroup, false);
            return new QuoteViewHolder(v);
           }else {
                View unifiedNativeLayoutView = LayoutInflater.from(viewGroup.getContext())
                        .inflate(R.layout.ad_unified, viewGroup, false);
               return new NativeAdViewHolder(unifiedNativeLayoutView);
            }


    }

    public class QuoteViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener{
        public TextView title;
        public ImageView image;
        public ImageView favouriteIcon;
        public ImageView copyIcon;
        public RelativeLayout quoteContainer;
        public LinearLayout shareLayout;
        public LinearLayout copyLayout;
        public LinearLayout bookmarkLayout;
        /**
         * Share, copy, bookmark and the quote container all route to the same onClick, and the
         * listener tells them apart by the view passed in.
         */
        public QuoteViewHolder(View itemView) {
            super(itemView);

            title = itemView.findViewById(R.id.detail_quote_text_id);
            image = itemView.findViewById(R.id.detail_share_status);
            favouriteIcon = itemView.findViewById(R.id.detail_row_favourite);
            copyIcon = itemView.findViewById(R.id.detail_row_copy_clipbaord);
            quoteContainer = itemView.findViewById(R.id.detail_quote_container_id);
            shareLayout = itemView.findViewById(R.id.share_layout);
            copyLayout = itemView.findViewById(R.id.copy_layout);
            bookmarkLayout = itemView.findViewById(R.id.bookmark_layout);
            shareLayout.setOnClickListener(this);
            copyLayout.setOnClickListener(this);
            bookmarkLayout.setOnClickListener(this);
            quoteContainer.setOnClickListener(this);


        }
        @Override
        public void onClick(View v) {
            if (listener != null) {
                // Looks up the item at the holder's current adapter position and passes that same
                // position to the listener.
                Object data = items.get(getAdapterPosition());
                //its ad so don't do anything
                if(data!=null && data instanceof UnifiedNativeAd){
                    return;
                }
                listener.onItemDataClick(v,getAdapterPosition(),data);
            }
        }

    }
    @Override
    public void onDetachedFromRecyclerView(RecyclerView recyclerView) {
        AppUtils.log("onDetachedFromRecyclerView++++");
    }
}
