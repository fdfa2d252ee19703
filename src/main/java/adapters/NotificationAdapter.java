/*
 * Builds a list with two view types: positions below alarmList.size() are reminder rows, and the
 * one extra position at the end is the tips row. Binding a reminder row puts its hour and minute
 * on today's Calendar to format them, then resets the switch; every row then gets a click
 * listener. The animation state is shared between binding and the scroll listener added on attach.
 * lastPosition holds the highest position bound so far, and onAttach turns false on the first
 * scroll-state change.
 */
package adapters;

import android.text.format.DateFormat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.SwitchCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.galnonia.lovequotesmessages.R;
import com.galnonia.lovequotesmessages.adapters.OnItemClickListener;
import com.galnonia.lovequotesmessages.models.ReminderAlarm;

import java.util.ArrayList;
import java.util.Calendar;

/**
 * Rows of the reminders list (NotificationListActivity): each reminder's time, in the system's
 * 12- or 24-hour form, with its on/off switch, then one last row with the notification tips. A tap
 * on a row goes to onItemClickListener with its position (the tips row's is alarmList.size()); a
 * switch goes to onToggleListener. Rows slide in the first time they are shown while the list has
 * not been scrolled (lastPosition, onAttach).
 */
public class NotificationAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private static final int TYPE_REMINDER = 0;
    private static final int TYPE_TIPS = 1;

    public interface OnToggleListener {
        void onToggle(int position, boolean isChecked);
    }

    public int lastPosition = -1;
    public boolean onAttach = true;
    /**
     * A raw list: each element is cast to ReminderAlarm on bind, so anything else in it throws
     * ClassCastException there.
     */
    public ArrayList alarmList = new ArrayList();
    public OnItemClickListener onItemClickListener;
    public OnToggleListener onToggleListener;

    @Override
    public int getItemViewType(int position) {
        // E.g. with 3 alarms, positions 0 to 2 are reminders and position 3 is the tips row.
        return position < alarmList.size() ? TYPE_REMINDER : TYPE_TIPS;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        int layout = viewType == TYPE_REMINDER ? R.layout.row_reminder : R.layout.row_reminder_tips;
        // An empty anonymous holder is enough, because the row's views are looked up from itemView
        // on each bind.
        return new RecyclerView.ViewHolder(LayoutInflater.from(parent.getContext()).inflate(layout, parent, false)) {
        };
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        View row = holder.itemView;
        if (getItemViewType(position) == TYPE_REMINDER) {
            ReminderAlarm alarm = (ReminderAlarm) alarmList.get(position);
            Calendar time = Calendar.getInstance();
            time.set(Calendar.HOUR_OF_DAY, alarm.getHour());
            time.set(Calendar.MINUTE, alarm.getMinute());
            // For 14:05 this gives "14:05" in 24-hour mode and "02:05 PM" in 12-hour mode.
            String pattern = DateFormat.is24HourFormat(row.getContext()) ? "HH:mm" : "hh:mm a";
            ((TextView) row.findViewById(R.id.reminderTime)).setText(DateFormat.format(pattern, time));
            SwitchCompat toggle = row.findViewById(R.id.reminderSwitch);
            // The old listener is removed first; otherwise setChecked on a recycled switch would
            // fire the previous row's listener and report a toggle the user never made.
            toggle.setOnCheckedChangeListener(null);
            toggle.setChecked(alarm.isAlarmOn());
            toggle.setOnCheckedChangeListener((button, isChecked) -> {
                int at = holder.getAdapterPosition();
                if (onToggleListener != null && at != RecyclerView.NO_POSITION) {
                    onToggleListener.onToggle(at, isChecked);
                }
            });
        }
        row.setOnClickListener(v -> {
            int at = holder.getAdapterPosition();
            if (onItemClickListener != null && at != RecyclerView.NO_POSITION) {
                onItemClickListener.onItemClick(v, at);
            }
        });
        // Only positions past lastPosition animate, so a row scrolled back into view is not
        // animated again. lastPosition still advances while onAttach is false, so rows bound after
        // a scroll never animate later either.
        if (position > lastPosition) {
            if (onAttach) {
                row.startAnimation(AnimationUtils.loadAnimation(row.getContext(), R.anim.anim_recycler_item_show));
            }
            lastPosition = position;
        }
    }

    @Override
    public int getItemCount() {
        return alarmList.size() + 1;
    }

    @Override
    public void onAttachedToRecyclerView(@NonNull RecyclerView recyclerView) {
        // Any scroll-state change, even the first drag, ends the entry animations for good; a new
        // listener is added each time the adapter is attached.
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(@NonNull RecyclerView view, int newState) {
                onAttach = false;
            }
        });
        super.onAttachedToRecyclerView(recyclerView);
    }
}
