package listeners;

import android.view.MenuItem;
import android.widget.PopupMenu;

import com.galnonia.lovequotesmessages.R;
import com.galnonia.lovequotesmessages.activities.NotificationListActivity;

/**
 * Action 1, the only one: the options of the selected reminder (daily_notification_menu). Edit
 * opens the time picker on its time; delete removes it, cancels its alarm and redraws the list.
 */
public class MenuItemListener implements PopupMenu.OnMenuItemClickListener {
    private final int action;
    private final NotificationListActivity activity;

    public MenuItemListener(int action, NotificationListActivity activity) {
        this.action = action;
        this.activity = activity;
    }

    @Override
    public boolean onMenuItemClick(MenuItem item) {
        if (item.getItemId() == R.id.action_edit_reminder) {
            // Static call given the activity; it works on the selected reminder.
            NotificationListActivity.editSelectedAlarm(activity);
            return true;
        }
        if (item.getItemId() == R.id.action_delete_reminder) {
            // Removed before the list is redrawn, so the deleted reminder no longer shows.
            activity.deleteAlarm();
            activity.setupAdapter();
            return true;
        }
        // Other items are left to other handlers.
        return false;
    }
}
