/*
 * Handles taps in the picture pager's popup menu. Each of three known item ids starts its AppUtils
 * action with the activity, and the tap is then recorded as an analytics event. Any other id is
 * reported as unhandled.
 */
package ui;

import android.view.MenuItem;
import android.widget.PopupMenu;

import com.galnonia.lovequotesmessages.R;
import com.galnonia.lovequotesmessages.activities.DetailQuoteImageActivity;
import com.galnonia.lovequotesmessages.util.AppUtils;

/**
 * The picture pager's menu (menu_full_pager, action 0): share the app, rate it in the store, or see
 * the developer's other apps.
 */
public class PopupMenuItemListener implements PopupMenu.OnMenuItemClickListener {
    private final int action;
    private final DetailQuoteImageActivity activity;

    public PopupMenuItemListener(int action, DetailQuoteImageActivity activity) {
        this.action = action;
        this.activity = activity;
    }

    @Override
    public boolean onMenuItemClick(MenuItem item) {
        int id = item.getItemId();
        if (id == R.id.action_share_app) {
            AppUtils.shareApp(activity);
        } else if (id == R.id.action_rate_app) {
            AppUtils.openAppInStore(activity, activity.getPackageName());
        } else if (id == R.id.action_more_apps) {
            AppUtils.openDeveloperPage(activity);
        } else {
            // Returning false leaves unknown items to other handlers and skips the analytics event
            // below.
            return false;
        }
        // Reached only after a matched action. The event is labelled DETAIL_IMAGE_QUOTE and its
        // text is "MENU " followed by the tapped item's title.
        AppUtils.logAnalyticsEvent(activity.analytics, activity.tag, "DETAIL_IMAGE_QUOTE", "MENU " + item.getTitle());
        return true;
    }
}
