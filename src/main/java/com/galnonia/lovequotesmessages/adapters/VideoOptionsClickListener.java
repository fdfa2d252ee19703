/*
 * Handles a tap on a video row's options button. It vibrates, opens a popup menu from
 * video_menu_options anchored to that button, and hands menu picks to a VideoOptionsMenuListener
 * built around this object. It then logs an OPTIONS analytics event. Context, analytics and tag
 * are read straight from the adapter's package-visible fields.
 */
package com.galnonia.lovequotesmessages.adapters;

import android.view.View;
import android.widget.PopupMenu;

import com.galnonia.lovequotesmessages.R;
import com.galnonia.lovequotesmessages.models.QuoteItem;
import com.galnonia.lovequotesmessages.util.AppUtils;

class VideoOptionsClickListener implements View.OnClickListener {
    final VideoAdapter.VideoViewHolder viewHolder;
    final QuoteItem item;
    final VideoAdapter adapter;

    VideoOptionsClickListener(VideoAdapter adapter, VideoAdapter.VideoViewHolder viewHolder, QuoteItem item) {
        this.adapter = adapter;
        this.viewHolder= viewHolder;
        this.item = item;
    }

    @Override
    public void onClick(View v) {
        AppUtils.vibrate(this.adapter.context);
        PopupMenu menu = new PopupMenu(this.adapter.context, this.viewHolder.optionsButton);
        menu.inflate(R.menu.video_menu_options);
        // The menu listener reaches the adapter and the captured item only through this object's
        // fields.
        menu.setOnMenuItemClickListener(new VideoOptionsMenuListener(this));
        menu.show();
        AppUtils.logAnalyticsEvent(adapter.analytics, adapter.tag, "EVENT", "VIDEO_BUTTONS", "OPTIONS");
    }
}
