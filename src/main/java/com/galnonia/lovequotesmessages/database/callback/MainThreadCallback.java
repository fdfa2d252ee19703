package com.galnonia.lovequotesmessages.database.callback;

import android.os.Handler;
import android.os.Looper;

/**
 * A {@link CallbackDispatcher} implementation that executes the calls on the main thread.
 *
 * @param <T> The parameter type of the callback
 */
public abstract class MainThreadCallback<T> extends CallbackDispatcher<T> {

    /**
     * Shared by every instance and bound to the main looper, so onResult always runs on the UI
     * thread whichever thread calls dispatch.
     */
    static final Handler mainHandler = new Handler(Looper.getMainLooper());

    protected MainThreadCallback() {
        super(mainHandler);
    }
}
