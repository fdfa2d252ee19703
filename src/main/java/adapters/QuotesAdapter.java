/*
 * Binds QuoteImage rows. The picture is loaded with Glide from the URL that AppUtils.buildImageUrl
 * builds from the image path. The heart shows whether the preferences' favourite collection
 * contains the quote. Both taps read the holder's adapter position at tap time. The heart tap
 * reads the favourite state again from the preferences, flips it, stores it, redraws the heart and
 * logs an analytics event with the image path. The favourite check uses contains, so it relies on
 * QuoteImage's equality.
 */
package adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.galnonia.lovequotesmessages.R;
import com.galnonia.lovequotesmessages.models.QuoteImage;
import com.galnonia.lovequotesmessages.util.AppUtils;
import com.galnonia.lovequotesmessages.util.PreferenceStore;
import com.google.firebase.analytics.FirebaseAnalytics;

import java.util.List;

/**
 * Rows of the picture list: the picture (loaded from the image host) and its favourite heart. A
 * tap on the picture goes to clickCallback; a tap on the heart adds the picture to the favourites
 * in the preferences or removes it.
 */
public class QuotesAdapter extends RecyclerView.Adapter<QuotesAdapter.QuoteHolder> {

    public interface OnQuoteClickListener {
        void onQuoteClick(QuoteImage quoteImage, int position);
    }

    public OnQuoteClickListener clickCallback;
    private final Context context;
    private final List<QuoteImage> quotes;
    private final FirebaseAnalytics analytics;
    private final PreferenceStore preferences;

    public QuotesAdapter(Context context, List<QuoteImage> quotes, FirebaseAnalytics analytics) {
        this.context = context;
        this.quotes = quotes;
        this.analytics = analytics;
        // Fetched once here and reused for every bind and every heart tap.
        this.preferences = PreferenceStore.getInstance(context);
    }

    @NonNull
    @Override
    public QuoteHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new QuoteHolder(LayoutInflater.from(context).inflate(R.layout.row_picture_quote, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull QuoteHolder holder, int position) {
        QuoteImage quote = quotes.get(position);
        Glide.with(context)
                .load(AppUtils.buildImageUrl(quote.getImagePath()))
                .placeholder(R.drawable.loading)
                .into(holder.picture);
        // Set on every bind so a recycled holder does not keep the heart of the quote it showed
        // before.
        showFavourite(holder.favourite, preferences.getFavouriteQuotes().contains(quote));
        holder.picture.setOnClickListener(v -> {
            int pos = holder.getAdapterPosition();
            if (pos != RecyclerView.NO_POSITION && clickCallback != null) {
                clickCallback.onQuoteClick(quotes.get(pos), pos);
            }
        });
        holder.favourite.setOnClickListener(v -> {
            int pos = holder.getAdapterPosition();
            if (pos == RecyclerView.NO_POSITION) {
                return;
            }
            QuoteImage tapped = quotes.get(pos);
            // The state is read fresh from the preferences, not from the view; e.g. a quote not
            // yet stored gives favourite=true and is added, and a second tap removes it.
            boolean favourite = !preferences.getFavouriteQuotes().contains(tapped);
            preferences.setFavouriteQuote(tapped, favourite);
            showFavourite(holder.favourite, favourite);
            AppUtils.logEvent(analytics, "QuotesAdapter", favourite ? "FAVOURITE_ADD" : "FAVOURITE_REMOVE", tapped.getImagePath());
        });
    }

    private static void showFavourite(ImageView heart, boolean favourite) {
        heart.setImageResource(favourite ? R.drawable.favorite1 : R.drawable.favorite0);
        // The selected state mirrors the drawable, so any state-based styling of the heart matches
        // it.
        heart.setSelected(favourite);
    }

    @Override
    public int getItemCount() {
        // A null list gives zero rows.
        return quotes == null ? 0 : quotes.size();
    }

    public static class QuoteHolder extends RecyclerView.ViewHolder {
        final ImageView picture;
        final ImageView favourite;

        QuoteHolder(View itemView) {
            super(itemView);
            picture = itemView.findViewById(R.id.pictureQuoteImage);
            favourite = itemView.findViewById(R.id.pictureQuoteFavourite);
        }
    }
}
