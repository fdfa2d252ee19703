/*
 * Hands a finished Firestore article query back to ArticlesListActivity, split only by action: 4
 * goes to the next-page handler, any other value, 2 and 3 included, to the first-page handler.
 */
package listeners;

import com.galnonia.lovequotesmessages.activities.ArticlesListActivity;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.firestore.QuerySnapshot;

/** Article queries of ArticlesListActivity: 2 and 3 the first page (by type, by tag), 4 a next page. */
public class FetchCompleteListener implements OnCompleteListener<QuerySnapshot> {

    private final ArticlesListActivity activity;
    private final int action;

    public FetchCompleteListener(ArticlesListActivity activity, int action) {
        this.activity = activity;
        this.action = action;
    }

    @Override
    public void onComplete(Task<QuerySnapshot> task) {
        if (action == 4) {
            // No success check happens here; the task goes on as it is, failed or not.
            activity.onLoadMoreComplete(task);
        } else {
            activity.onInitialFetchComplete(task);
        }
    }
}
