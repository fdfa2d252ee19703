/*
 * Thin wrapper around an SQLite helper that sends every helper access through
 * DbExecutor.runOnDbThread, so opening, reading, writing and closing all happen on one worker
 * thread. build() queues helper creation and returns the Database at once. Because that executor
 * runs jobs one at a time in submission order, a read or write queued afterwards finds the helper
 * already set.
 */
package com.galnonia.lovequotesmessages.database;

import android.content.Context;
import android.database.DatabaseErrorHandler;
import android.database.sqlite.SQLiteDatabase;

public class Database {
    private SqliteHelper helper;

    public void close()
    {
        DbExecutor.runOnDbThread(() -> helper.close());
    }

    public void read(DatabaseTask task)
    {
        // The task gets the open database on the worker thread and must deliver any result itself;
        // when called from another thread, read returns before the task runs.
        DbExecutor.runOnDbThread(() -> task.execute(helper.getReadableDatabase()));
    }

    public void write(DatabaseTask task)
    {
        DbExecutor.runOnDbThread(() -> task.execute(helper.getWritableDatabase()));
    }

    void setHelper(SqliteHelper helper)
    {
        this.helper = helper;
    }
    public static class Builder
    {
        private final Context context;
        private final String name;
        private SQLiteDatabase.CursorFactory cursorFactory;
        private DatabaseErrorHandler errorHandler;
        /**
         * Defaults used when the caller sets nothing: folder "databases" and schema version 1.
         */
        private String folder = "databases";
        private int version = 1;

        private UpgradeListener upgradeListener;
        private Runnable openCallback;

        public Builder(Context context, String name)
        {
            this.context = context;
            this.name = name;
        }

        public Builder setVersion(int version)
        {
            this.version = version;
            return this;
        }

        public Database build()
        {
            Database database = new Database();
            DbExecutor.runOnDbThread(() -> {
                SqliteHelper helper = new SqliteHelper(context, name, version, cursorFactory, errorHandler);
                database.setHelper(helper);
                helper.setFolder(folder);
                helper.setUpgradeListener(upgradeListener);
                helper.setOpenCallback(openCallback);
                helper.initialize();
            });
            return database;
        }

    }
}
