/*
 * RecyclerView adapter that shows one row per Badge, using its label as the title and a background
 * image chosen by the badge count. The image source depends on the hosting context: a MainActivity
 * uses AppUtils.getBackgroundUri, and any other context uses getCategoryBackgroundUri. A tap on a
 * row goes to the OnItemClickListener set through setOnItemClickListener, if one was set.
 */
package com.galnonia.lovequotesmessages.adapters;

import android.content.Context;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.galnonia.lovequotesmessages.R;
import com.galnonia.lovequotesmessages.activities.MainActivity;
import com.galnonia.lovequotesmessages.models.Badge;
import com.galnonia.lovequotesmessages.util.AppUtils;

import java.util.ArrayList;

public class CategoryAdapter  extends RecyclerView.Adapter<RecyclerView.ViewHolder>{
    /**
     * Held by reference rather than copied, so changes made by the owner appear after a notify
     * call. getItemCount throws if the list is null.
     */
    ArrayList<Badge> items=null;
    Context context;
    OnItemClickListener listener;
    //this works as adapter for recyclerview
    public CategoryAdapter(Context context, ArrayList<Badge> items) {
        super();
        this.items = items;
        this.context = context;
    }
    public void setOnItemClickListener(OnItemClickListener listener) {
        this.listener = listener;
    }


    @Override
    public int getItemCount() {
        return items.size();
    }
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        Badge item = items.get(position);
        // A null label leaves the title with whatever text the recycled holder showed at its
        // previous binding.
        if(item.getLabel()!=null){
            ((CategoryViewHolder)holder).title.setText(item.getLabel());
        }
        // Options for the row image: fit it inside the view and skip the disk cache.
        com.bumptech.glide.request.BaseRequestOptions<com.bumptech.glide.request.RequestOptions> requestOptions = new com.bumptech.glide.request.RequestOptions();
        requestOptions.fitCenter();
        requestOptions.diskCacheStrategy(com.bumptech.glide.load.engine.DiskCacheStrategy.NONE);
        Uri imageUri;
        // The same count maps to a different image set depending on which screen hosts the
        // adapter.
        if(context instanceof MainActivity){
            imageUri = AppUtils.getBackgroundUri(context,item.getCount());
        }else{
            imageUri = AppUtils.getCategoryBackgroundUri(context,item.getCount());
        }
        // Glide ties the load to the context's lifecycle and replaces any earlier load into the
        // same ImageView, which matters because holders are recycled.
        com.bumptech.glide.Glide
                .with(context)
                .load(imageUri)
                .apply(requestOptions)
                .into(((CategoryViewHolder)holder).image);
        // The show animation plays again on every bind, including when a row scrolls back into
        // view.
        Animation anim = AnimationUtils.loadAnimation(context,R.anim.anim_recycler_item_show);
        ((CategoryViewHolder)holder).title.startAnimation(anim);
    }
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {

        View v = LayoutInflater.from(viewGroup.getContext())
                .inflate(R.layout.category_simple_detail_row, viewGroup, false);
        return new CategoryViewHolder(v);
    }
    public class CategoryViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        public TextView title;
        public ImageView image;
        /**
         * The whole row is the click target; the title and image come from
         * category_simple_detail_row.
         */
        public CategoryViewHolder(View itemView) {
            super(itemView);
            title = itemView.findViewById(R.id.cat_title_id);
            image = itemView.findViewById(R.id.cat_image_id);
            itemView.setOnClickListener(this);
        }
        @Override
        public void onClick(View v) {
            if (listener != null) {
                // getAdapterPosition() is the holder's current adapter position, which may differ from the position
                // used at binding.
                listener.onItemClick(v, getAdapterPosition());
            }
        }

    }
}
