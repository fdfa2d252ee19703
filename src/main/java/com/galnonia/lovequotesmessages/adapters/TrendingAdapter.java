/*
 * Binds a list of QuoteRecord objects to trending_app_row_layout rows in a RecyclerView. Each row
 * shows the quote as its name, the author as its description and the language field as its rating.
 * The icon is loaded through Glide from a URI that AppUtils builds from the record's category.
 * Taps on the row or its install button go to one optional OnItemClickListener, together with the
 * adapter position.
 */
package com.galnonia.lovequotesmessages.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DecodeFormat;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.galnonia.lovequotesmessages.R;
import com.galnonia.lovequotesmessages.models.QuoteRecord;
import com.galnonia.lovequotesmessages.util.AppUtils;

import java.util.ArrayList;

public class TrendingAdapter extends RecyclerView.Adapter<TrendingAdapter.TrendingViewHolder>{

    /**
     * The initializer is replaced by the constructor argument, which may be null; getItemCount
     * then reports zero rows.
     */
    private ArrayList<QuoteRecord> items = new ArrayList<>();
    /**
     * The inner holder reads this field when a tap happens. It stays null until
     * setOnItemClickListener is called, and until then taps do nothing.
     */
    OnItemClickListener itemClickListener;
    private Context context;

    public TrendingAdapter(Context context,ArrayList<QuoteRecord> items )
    {
        this.items = items;
        this.context = context;
    }

    public class TrendingViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        private TextView name, description, rating;
        private AppCompatImageView icon;
        private Button installButton;

        TrendingViewHolder(View view) {
            super(view);
            name = view.findViewById(R.id.name);
            description = view.findViewById(R.id.description);
            icon = view.findViewById(R.id.iconName);
            rating = view.findViewById(R.id.rating);
            installButton = view.findViewById(R.id.install_button);
            // The install button and the whole row share one handler, and the tapped view is
            // passed on so the listener can tell them apart.
            installButton.setOnClickListener(this);
            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View view) {
            if (itemClickListener != null) {
                // getAdapterPosition can be RecyclerView.NO_POSITION (-1) while a removal is
                // pending layout, and it is passed on unchanged.
                itemClickListener.onItemClick(view, getAdapterPosition());
            }
        }

    }

    @Override
    public TrendingViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());

        // Inflate the custom layout
        View view = inflater.inflate(R.layout.trending_app_row_layout, parent, false);
        // Return a new holder instance
        return new TrendingViewHolder(view);
    }


    @Override
    public void onBindViewHolder(final TrendingViewHolder holder, final int position) {
        final QuoteRecord item = items.get(position);

        holder.name.setText(item.getQuote());
        holder.description.setText(item.getAuthor());
        // The rating is carried as text in the language field (see MainActivity).
        holder.rating.setText(item.getLanguage());

        // A new options object is built on each bind. override(Integer.MIN_VALUE) equals Glide's
        // Target.SIZE_ORIGINAL, so the icon is not resized to the view before fitCenter.
        // DiskCacheStrategy.NONE means nothing is written to disk, so each load decodes again from
        // the URI.
        final RequestOptions options = new RequestOptions();
        options.fitCenter();
        options.format(DecodeFormat.PREFER_ARGB_8888);
        options.override(Integer.MIN_VALUE);
        options.diskCacheStrategy(DiskCacheStrategy.NONE);
        // The request is tied to the adapter's context rather than the row view, so the load
        // follows that context's lifecycle.
        Glide.with(context).load(AppUtils.getAppIconUri(context, item.getCategory())).apply(options).into(holder.icon);

    }

    /**
     * Replaces any earlier listener; passing null turns tap handling off again.
     */
    public void setOnItemClickListener(final OnItemClickListener mItemClickListener) {
        this.itemClickListener = mItemClickListener;
    }

    @Override
    public int getItemCount() {
        return items !=null? items.size() : 0;
    }
}
