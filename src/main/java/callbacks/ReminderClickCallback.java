package callbacks;

import android.view.View;

import com.galnonia.lovequotesmessages.activities.NotificationListActivity;
import com.galnonia.lovequotesmessages.adapters.OnItemClickListener;
import com.galnonia.lovequotesmessages.models.ReminderAlarm;

/**
 * Action 22, the only one: a tap on a row of the reminders list selects that reminder and shows its
 * options (edit, delete); a tap on the tips row after the reminders opens the notification tips.
 */
public class ReminderClickCallback implements OnItemClickListener {
    private final int action;
    private final NotificationListActivity activity;

    public ReminderClickCallback(int action, NotificationListActivity activity) {
        this.action = action;
        this.activity = activity;
    }

    @Override
    public void onItemClick(View v, int position) {
        // Positions from alarmsList.size() on are past the reminders. For example, with 3
        // reminders, positions 0 to 2 select one and position 3 opens the tips.
        if (position < activity.alarmsList.size()) {
            // Stored before the options menu appears, which is anchored on the tapped row v.
            activity.selectedAlarm = (ReminderAlarm) activity.alarmsList.get(position);
            activity.showAlarmMoreOptions(v);
        } else {
            NotificationListActivity.openNotificationTips(activity);
        }
    }
}
