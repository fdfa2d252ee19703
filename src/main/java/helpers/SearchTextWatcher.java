/*
 * A text watcher on the photo search field whose only work is in afterTextChanged. The other two
 * callbacks are required by the interface and stay empty.
 */
package helpers;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;

import com.galnonia.lovequotesmessages.activities.OnlinePhotosListActivity;

/** Action 2, the only one: the clear button of the photo search shows while there is text. */
public class SearchTextWatcher implements TextWatcher {
    private final OnlinePhotosListActivity activity;
    private final int action;

    public SearchTextWatcher(OnlinePhotosListActivity activity, int action) {
        this.activity = activity;
        this.action = action;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable s) {
        // This runs after every edit, including text set from code, so clearing the field that way
        // also hides the button. GONE, unlike INVISIBLE, gives its space back to the layout.
        activity.clearButton.setVisibility(s.length() > 0 ? View.VISIBLE : View.GONE);
    }
}
