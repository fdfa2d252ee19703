package helpers;

import com.galnonia.lovequotesmessages.activities.MainActivity;
import com.galnonia.lovequotesmessages.database.callback.MainThreadCallback;
import com.galnonia.lovequotesmessages.models.QuoteDetails;
import com.galnonia.lovequotesmessages.scheduling.AlarmScheduler;
import com.galnonia.lovequotesmessages.scheduling.DailyLocalReminderWorker;

import java.util.ArrayList;

/**
 * The daily reminder's quote, on the main thread. Case 1, the only one: the worker's random unread
 * quote (LoveDatabase.getRandomMessage) is posted as the quote notification, the same one the
 * reminder alarm posts; then the database is closed.
 */
public class ReminderDataCallback extends MainThreadCallback<ArrayList<QuoteDetails>> {
    private final int action;
    private final DailyLocalReminderWorker worker;

    public ReminderDataCallback(int action, DailyLocalReminderWorker worker) {
        this.action = action;
        this.worker = worker;
    }

    @Override
    protected void onResult(ArrayList<QuoteDetails> quotes) {
        if (action != 1) {
            return;
        }
        // Stored even when null or empty, so the worker always holds the latest result.
        worker.pendingMessages = quotes;
        // With no quote nothing is posted, but the database is still closed below.
        if (quotes != null && !quotes.isEmpty()) {
            worker.reminder = quotes.get(0);
            AlarmScheduler.showQuoteNotification(worker.context, MainActivity.class, worker.reminder);
        }
        // Nulled after closing, so a later callback does not close it again.
        if (worker.database != null) {
            worker.database.close();
            worker.database = null;
        }
    }
}
