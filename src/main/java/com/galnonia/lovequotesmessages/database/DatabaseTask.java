/*
 * Unit of work given an open SQLiteDatabase on Database's worker thread.
 */
package com.galnonia.lovequotesmessages.database;

import android.database.sqlite.SQLiteDatabase;

public interface DatabaseTask {

    void execute(SQLiteDatabase database);
}
