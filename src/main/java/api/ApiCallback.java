package api;

import androidx.annotation.NonNull;

import com.galnonia.lovequotesmessages.activities.OnlinePhotosListActivity;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;
import okhttp3.ResponseBody;

/**
 * Action 23, the only one: the answer of a photo search, read on OkHttp's thread and handed to
 * parseResponse on the main thread with its HTTP status; a failed request (no connection, time-out)
 * as an empty body with status 0.
 */
public class ApiCallback implements Callback {
    private final int action;
    private final OnlinePhotosListActivity activity;

    public ApiCallback(int action, OnlinePhotosListActivity activity) {
        this.action = action;
        this.activity = activity;
    }

    @Override
    public void onFailure(@NonNull Call call, @NonNull IOException e) {
        // onFailure runs on OkHttp's thread; the activity is only touched on the main thread.
        // Status 0 marks that no response came.
        activity.runOnUiThread(() -> activity.parseResponse("", 0));
    }

    @Override
    public void onResponse(@NonNull Call call, @NonNull Response response) throws IOException {
        // The body is read fully here, off the main thread, and closed by the try; a null body is
        // skipped and reads as "".
        try (ResponseBody body = response.body()) {
            String raw = body != null ? body.string() : "";
            // Non-2xx statuses still pass their body on; parseResponse decides what they mean.
            int status = response.code();
            activity.runOnUiThread(() -> activity.parseResponse(raw, status));
        }
    }
}
