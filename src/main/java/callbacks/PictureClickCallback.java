package callbacks;

import com.galnonia.lovequotesmessages.activities.PictureQuotesListActivity;
import com.galnonia.lovequotesmessages.models.QuoteImage;

import adapters.QuotesAdapter;

/**
 * A tap on a picture of the picture list. Case 27, the only one: loads that picture for the
 * preview (PictureQuotesListActivity.loadQuoteImage).
 */
public class PictureClickCallback implements QuotesAdapter.OnQuoteClickListener {
    private final int action;
    private final PictureQuotesListActivity activity;

    public PictureClickCallback(int action, PictureQuotesListActivity activity) {
        this.action = action;
        this.activity = activity;
    }

    @Override
    public void onQuoteClick(QuoteImage quoteImage, int position) {
        // Any other action code ignores the tap. The picture is identified by quoteImage alone;
        // position is not used.
        if (action == 27) {
            PictureQuotesListActivity.loadQuoteImage(activity, quoteImage);
        }
    }
}
