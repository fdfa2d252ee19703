/*
 * Delivers a result by posting a call to the subclass's onResult on the handler given at
 * construction, so the callback runs on that handler's looper thread rather than on the caller's.
 */
package com.galnonia.lovequotesmessages.database.callback;

import android.os.Handler;

import java.util.concurrent.ExecutorService;

abstract public class CallbackDispatcher<T> {
    private final Handler handler;
    private final ExecutorService executor;

    protected CallbackDispatcher(Handler handler) {
        this.handler = handler;
        this.executor = null;
    }

    protected abstract void onResult(T result);

    public void dispatch(final T result) {
        if (executor != null) {
            executor.execute(() -> onResult(result));
        }
        else {
            handler.post(() -> onResult(result));
        }
    }
}
