package callbacks;

import android.view.MenuItem;

import androidx.appcompat.widget.PopupMenu;

import com.galnonia.lovequotesmessages.R;
import com.galnonia.lovequotesmessages.activities.QuotePreviewActivity;

/**
 * The preview screen's wallpaper menu. Case 21, the only one: the item picked sets the picture on
 * the home screen, the lock screen or both (QuotePreviewActivity.runDelayedAction).
 */
public class WallpaperMenuCallback implements PopupMenu.OnMenuItemClickListener {
    private final int action;
    private final QuotePreviewActivity activity;

    public WallpaperMenuCallback(int action, QuotePreviewActivity activity) {
        this.action = action;
        this.activity = activity;
    }

    @Override
    public boolean onMenuItemClick(MenuItem item) {
        // False leaves the click unconsumed, so the menu's default handling runs.
        if (action != 21) {
            return false;
        }
        // Each of the three items maps to the target text runDelayedAction receives: HOME, LOCK or
        // BOTH.
        int id = item.getItemId();
        if (id == R.id.wallpaper_home) {
            QuotePreviewActivity.runDelayedAction(activity, "HOME");
        } else if (id == R.id.wallpaper_lock) {
            QuotePreviewActivity.runDelayedAction(activity, "LOCK");
        } else if (id == R.id.wallpaper_both) {
            QuotePreviewActivity.runDelayedAction(activity, "BOTH");
        } else {
            // An item other than the three wallpaper items is not consumed.
            return false;
        }
        return true;
    }
}
