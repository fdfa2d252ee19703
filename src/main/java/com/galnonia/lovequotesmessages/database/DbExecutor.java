package com.galnonia.lovequotesmessages.database;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * One shared background thread serializes all database access.
 */
public final class DbExecutor {

    private static volatile Thread workerThread;
    static final ExecutorService executor = Executors.newSingleThreadExecutor();

    static {
        // Records the worker thread so later calls can tell whether they are already running on
        // it.
        executor.execute(() -> workerThread = Thread.currentThread());
    }

    // Runs the task directly when already on the database thread, otherwise queues it there.
    public static void runOnDbThread(Runnable runnable) {
        // Waits until the thread is known, so the identity check below never compares against
        // null.
        while (workerThread == null)
            Thread.yield();
        // Running inline avoids a deadlock-free but reordered re-queue when a task issues nested
        // database calls.
        if (workerThread == Thread.currentThread())
            runnable.run();
        else
            executor.execute(runnable);
    }



}
