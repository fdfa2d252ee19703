package helpers;

import com.galnonia.lovequotesmessages.R;
import com.galnonia.lovequotesmessages.activities.PictureQuotesListActivity;
import com.galnonia.lovequotesmessages.models.QuoteImage;
import com.galnonia.lovequotesmessages.util.AppUtils;
import com.google.android.gms.tasks.Tasks;
import com.google.android.material.snackbar.Snackbar;
import com.google.firebase.firestore.CollectionReference;
import com.google.firebase.firestore.QueryDocumentSnapshot;
import com.google.firebase.firestore.QuerySnapshot;

import java.util.ArrayList;
import java.util.List;

/**
 * Runs the picture list's pending Firestore request (currentRequest) off the main thread, turns the
 * documents into QuoteImages and hands them to the screen on the main thread (loadCachedQuotes,
 * which shows them or falls back); a failed request closes the loading dialog and says so.
 */
public class QuoteSetFetchTask implements Runnable {
    private final PictureQuotesListActivity activity;
    private final CollectionReference request;

    public QuoteSetFetchTask(PictureQuotesListActivity activity) {
        this.activity = activity;
        // Captured when the task is built, so a later change to currentRequest does not affect
        // this run.
        this.request = activity.currentRequest;
    }

    @Override
    public void run() {
        try {
            // Tasks.await blocks, so this must run off the main thread; a failed request throws
            // into the catch.
            QuerySnapshot snapshot = Tasks.await(request.get());
            final List<QuoteImage> images = new ArrayList<>();
            for (QueryDocumentSnapshot document : snapshot) {
                // toObject needs QuoteImage to have a no-argument constructor; one document that
                // cannot be mapped fails the whole load.
                images.add(document.toObject(QuoteImage.class));
            }
            activity.runOnUiThread(() -> {
                // The screen may have closed while the request ran; a destroyed activity is left
                // untouched.
                if (!activity.isDestroyed()) {
                    activity.quoteList = images;
                    activity.loadCachedQuotes();
                }
            });
        } catch (Exception e) {
            AppUtils.logException(e);
            activity.runOnUiThread(() -> {
                AppUtils.dismissDialog(activity.loadingDialog);
                AppUtils.showSnackbar(activity.rootLayout, activity.quotesRecyclerView, activity.getString(R.string.msg_data_err), Snackbar.LENGTH_SHORT);
            });
        }
    }
}
