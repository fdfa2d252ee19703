/*
 * An editor action listener on the photo search field. It calls performSearch for the search
 * action or for a hardware enter key. It returns true in that case so the field treats the event
 * as consumed.
 */
package helpers;

import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;

import com.galnonia.lovequotesmessages.activities.OnlinePhotosListActivity;

/** Action 1, the only one: the keyboard's search (or enter) key searches the online photos. */
public class SearchEditorActionListener implements TextView.OnEditorActionListener {
    private final OnlinePhotosListActivity activity;
    private final int action;

    public SearchEditorActionListener(OnlinePhotosListActivity activity, int action) {
        this.activity = activity;
        this.action = action;
    }

    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        // The key event is null for plain IME actions, so it is checked first. Only ACTION_DOWN
        // counts, so one press searches once rather than on both down and up.
        if (actionId == EditorInfo.IME_ACTION_SEARCH || (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER
                && event.getAction() == KeyEvent.ACTION_DOWN)) {
            activity.performSearch();
            return true;
        }
        // Returning false leaves other editor actions to their default handling.
        return false;
    }
}
