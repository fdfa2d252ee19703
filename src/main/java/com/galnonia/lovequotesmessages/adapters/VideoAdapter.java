/*
 * Shows a list of QuoteItem videos in category_video_item_row_layout rows. Each row has a title
 * cut to 120 characters, a relative upload time, a duration and a thumbnail loaded by Glide from a
 * Firebase Storage path. Taps on the thumbnail, title block or options button go to an optional
 * OnItemClickListener. Each bind then replaces the options button's listener with a
 * VideoOptionsClickListener, whose popup menu calls back into share, subscribe and watch. Two
 * toast flags are read from PreferenceStore at construction; share and watch also log Firebase
 * Analytics events under this class's simple name.
 */
package com.galnonia.lovequotesmessages.adapters;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.storage.FirebaseStorage;
import com.google.firebase.storage.StorageReference;
import com.galnonia.lovequotesmessages.R;
import com.galnonia.lovequotesmessages.models.QuoteItem;
import com.galnonia.lovequotesmessages.util.AppUtils;
import com.galnonia.lovequotesmessages.util.PreferenceStore;

import java.util.ArrayList;

public class VideoAdapter extends RecyclerView.Adapter<VideoAdapter.VideoViewHolder>{

    private ArrayList<QuoteItem> items = new ArrayList<>();
    OnItemClickListener itemClickListener;
    /**
     * These fields are package-visible because VideoOptionsClickListener and
     * VideoOptionsMenuListener read context, analytics and tag directly.
     */
    Context context;
    PreferenceStore preferences = null;
    /**
     * Loaded once in the constructor. Only subscribe reads it and nothing here sets it, so while
     * the stored value is false the subscribe toast appears on every call.
     */
    boolean channelSubscribedToastShown = false;
    /**
     * watch sets this flag and saves it after its first toast. Later adapters built on the same
     * preferences then start with true.
     */
    boolean likeShareWatchToastShown = false;
    FirebaseAnalytics analytics;

    /**
     * This is the tag passed with every analytics event this adapter and its menu classes log.
     */
    String tag = VideoAdapter.class.getSimpleName();
    public VideoAdapter(Context context, ArrayList<QuoteItem> items )
    {
        this.items = items;
        this.context = context;
        preferences = PreferenceStore.getInstance(context);
        analytics = FirebaseAnalytics.getInstance(context);
        channelSubscribedToastShown = preferences.getBoolean("KEY_VIDEO_CHANNEL_SUBSCRIBED_TOAST", false);
        likeShareWatchToastShown = preferences.getBoolean("KEY_VIDEO_LIKE_SHARE_WATCH_TOAST", false);

    }

    public class VideoViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        private TextView title, uploadTime, time;
        TextView optionsButton;
        private AppCompatImageView thumbnail;
        private LinearLayout titleLayout;

        VideoViewHolder(View view) {
            super(view);
            title = view.findViewById(R.id.video_item_title);
            uploadTime = view.findViewById(R.id.video_item_uploadtime);
            optionsButton = view.findViewById(R.id.video_item_Options);
            time = view.findViewById(R.id.video_item_time);
            thumbnail = view.findViewById(R.id.video_item_thumbnail);
            titleLayout  = view.findViewById(R.id.video_item_title_layout);
            thumbnail.setOnClickListener(this);
            titleLayout.setOnClickListener(this);
            // The options button reaches this handler only until onBindViewHolder gives it its own
            // listener.
            optionsButton.setOnClickListener(this);

        }

        @Override
        public void onClick(View view) {
            if (itemClickListener != null) {
                itemClickListener.onItemClick(view, getAdapterPosition());
            }
        }

    }

    @Override
    public VideoViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());

        View view = inflater.inflate(R.layout.category_video_item_row_layout, parent, false);
        return new VideoViewHolder(view);
    }



    @Override
    public int getItemCount() {
        return items !=null? items.size() : 0;
    }

    public void setOnItemClickListener(final OnItemClickListener mItemClickListener) {
        this.itemClickListener = mItemClickListener;
    }

    @Override
    public void onBindViewHolder(final VideoViewHolder holder, final int position) {

        final QuoteItem item;
        item = items.get(position);

        String timeAgo = AppUtils.getTimeAgo(item.getPublishedAt());
        // A null headline becomes an empty string, so the length check below never sees null.
        String title = item.getHeadline() != null? item.getHeadline() : "";

        // For example, a 150-character headline keeps its first 120 characters plus "...", 123
        // characters in all. Headlines of 120 characters or fewer are shown unchanged.
        if (title != null && title.length() > 120) {
            title = title.substring(0, 120) + "...";
        }
        holder.title.setText(title);
        holder.uploadTime.setText(timeAgo);
        holder.time.setText(item.getDuration());

        // Any exception thrown while building the storage reference or starting the Glide request
        // shows an error toast for this row and is logged, and binding then continues.
        try {
            String path = item.getThumbnailPath();
            final StorageReference ref = FirebaseStorage.getInstance().getReference().child(path);
            Glide.with(context)
                    .load(ref)
                    .diskCacheStrategy(DiskCacheStrategy.ALL)
                    .into(holder.thumbnail);
        } catch (Exception e ) {
            AppUtils.showToast(context, context.getResources().getString(R.string.error_msg), Toast.LENGTH_LONG);
            AppUtils.logException(e);
        }


        // A new listener is made on each bind and captures this holder and its current item, so
        // the menu acts on the item now shown. Because it replaces the holder's own handler,
        // itemClickListener never receives options-button taps after binding.
        holder.optionsButton.setOnClickListener(new VideoOptionsClickListener(this, holder, item));
    }

    /**
     * Sends the link as plain text through a share chooser; the title is used only as the
     * analytics label. The VIDEO_SHARE event is logged only if startActivity did not throw.
     */
    final void share(String link, String title) {
        try {
            Intent sharingIntent = new Intent(Intent.ACTION_SEND);
            sharingIntent.setType("text/plain");
            sharingIntent.putExtra(Intent.EXTRA_TEXT, link);
            this.context.startActivity(Intent.createChooser(sharingIntent, this.context.getString(R.string.share_via)));
            AppUtils.logAnalyticsEvent(analytics, tag, "EVENT", "VIDEO_SHARE", title);
        } catch (Exception e) {
            AppUtils.showToast(this.context, this.context.getResources().getString(R.string.error_msg), Toast.LENGTH_LONG);
            AppUtils.logException(e);
        }
    }

    /**
     * Opens the channel link; a string that cannot be handled ends up in the catch block with an
     * error toast.
     */
    final void subscribe(String link) {
        try {
            // The toast is shown before the link is opened, so it appears even when startActivity
            // then fails.
            if (!channelSubscribedToastShown) {
                AppUtils.showToast(this.context, this.context.getResources().getString(R.string.channel_subscribed_toast_msg), Toast.LENGTH_LONG);
            }
            Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(link));
            this.context.startActivity(i);
        } catch (Exception e) {
            AppUtils.showToast(this.context, this.context.getResources().getString(R.string.error_msg), Toast.LENGTH_LONG);
            AppUtils.logException(e);
        }
    }

    /**
     * Opens the link in an app the user picks from an "Open With" chooser. The toast, the flag
     * update and the VIDEO_WATCH event all come after startActivity. If that call throws, none of
     * them happen, and the toast will be tried again on the next watch.
     */
    final void watch(String link, String title) {
        try {
            Intent i = Intent.createChooser(new Intent(Intent.ACTION_VIEW, Uri.parse(link)), "Open With");
            this.context.startActivity(i);
            // The watch toast shows once: its flag is saved and kept for the next Watch.
            if (!likeShareWatchToastShown) {
                AppUtils.showToast(this.context, this.context.getString(R.string.video_watch_user_toast_msg), Toast.LENGTH_LONG);
                likeShareWatchToastShown = true;
                // This is the same key the constructor reads, so the saved flag carries over to
                // new adapters.
                preferences.putBoolean("KEY_VIDEO_LIKE_SHARE_WATCH_TOAST", true);
            }
            AppUtils.logAnalyticsEvent(analytics, tag, "EVENT", "VIDEO_WATCH", title);
        } catch (Exception e) {
            AppUtils.showToast(this.context, this.context.getResources().getString(R.string.error_msg), Toast.LENGTH_LONG);
            AppUtils.logException(e);
        }
    }

}
