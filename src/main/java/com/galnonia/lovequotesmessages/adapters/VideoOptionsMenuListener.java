/*
 * Maps the three options-menu items to the adapter's share, subscribe and watch actions for the
 * item held by the owning VideoOptionsClickListener. After each action it logs which button was
 * picked.
 */
package com.galnonia.lovequotesmessages.adapters;

import android.view.MenuItem;
import android.widget.PopupMenu;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.galnonia.lovequotesmessages.R;
import com.galnonia.lovequotesmessages.util.AppUtils;

class VideoOptionsMenuListener implements PopupMenu.OnMenuItemClickListener {
    final VideoOptionsClickListener clickListener;

    VideoOptionsMenuListener(VideoOptionsClickListener videoOptionsClickListener) {
        this.clickListener = videoOptionsClickListener;
    }

    @Override
    public boolean onMenuItemClick(MenuItem item) {
        AppUtils.vibrate(this.clickListener.adapter.context);
        FirebaseAnalytics analytics;
        String tag;
        String btn;
        switch (item.getItemId()) {
            case R.id.ytube_option_share:
                // Share and watch pass the item's getAuthor() value as the link and its getTitle()
                // value as the event label. Subscribe passes getLink().
                this.clickListener.adapter.share(this.clickListener.item.getAuthor(), this.clickListener.item.getTitle());
                analytics = this.clickListener.adapter.analytics;
                tag = this.clickListener.adapter.tag;
                btn = "SHARE";
                break;
            case R.id.ytube_option_subscribe:
                this.clickListener.adapter.subscribe(this.clickListener.item.getLink());
                analytics = this.clickListener.adapter.analytics;
                tag = this.clickListener.adapter.tag;
                btn = "SUBSCRIBE";
                break;
            case R.id.ytube_option_watch:
                this.clickListener.adapter.watch(this.clickListener.item.getAuthor(), this.clickListener.item.getTitle());
                analytics = this.clickListener.adapter.analytics;
                tag = this.clickListener.adapter.tag;
                btn = "WATCH";
                break;
            default:
                // Unknown item ids return here, before any analytics event is logged.
                return false;
        }
        // Each recognised pick logs one VIDEO_BUTTONS event. This comes on top of the VIDEO_SHARE
        // or VIDEO_WATCH event that share and watch log themselves on success.
        AppUtils.logAnalyticsEvent(analytics, tag, "EVENT", "VIDEO_BUTTONS", btn);
        // false is returned for handled items just as for unknown ones.
        return false;
    }
}
