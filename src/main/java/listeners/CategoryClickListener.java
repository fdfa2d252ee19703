/*
 * Turns a tap on a row of the suggested-terms list into a search: the row's position picks the
 * term, which fills the search box, is logged to analytics under ONLINE_PHOTO and is passed to the
 * activity's search.
 */
package listeners;

import android.view.View;

import com.galnonia.lovequotesmessages.activities.OnlinePhotosListActivity;
import com.galnonia.lovequotesmessages.adapters.OnItemClickListener;
import com.galnonia.lovequotesmessages.util.AppUtils;

import java.util.List;

/** Action 0, the only one: a suggested term of the online photos searches for it. */
public class CategoryClickListener implements OnItemClickListener {
    private final OnlinePhotosListActivity activity;
    private final int action;
    private final List<String> terms;

    public CategoryClickListener(OnlinePhotosListActivity activity, int action, List<String> terms) {
        this.activity = activity;
        this.action = action;
        this.terms = terms;
    }

    @Override
    public void onItemClick(View v, int position) {
        // The position indexes terms directly, so the list must match the adapter's rows; a
        // position past its end throws.
        String term = terms.get(position);
        activity.searchEditText.setText(term);
        AppUtils.logEvent(activity.analytics, activity.logTag, "ONLINE_PHOTO", "TERM: " + term);
        activity.searchFor(term);
    }
}
