/*
 * Callback taking a database and its old and new version numbers.
 */
package com.galnonia.lovequotesmessages.database;

import android.database.sqlite.SQLiteDatabase;

public interface UpgradeListener {
    void onUpgrade(SQLiteDatabase database, int oldVersion, int newVersion);
}
