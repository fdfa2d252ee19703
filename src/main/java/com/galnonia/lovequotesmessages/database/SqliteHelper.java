package com.galnonia.lovequotesmessages.database;

import android.content.Context;
import android.database.DatabaseErrorHandler;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.galnonia.lovequotesmessages.util.AppUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Opens a database that ships prebuilt in the assets: initialize copies assets/<folder>/<name> to
 * the app's database path the first time, and the usual open helper takes over from there.
 */
public class SqliteHelper extends SQLiteOpenHelper {
    private final Context context;
    private final String name;
    /**
     * Relative to assets/. It only takes effect if setFolder is called before initialize.
     */
    private String folder = "databases";
    private UpgradeListener upgradeListener;
    private Runnable openCallback;

    public SqliteHelper(Context context, String name, int version, SQLiteDatabase.CursorFactory cursorFactory, DatabaseErrorHandler errorHandler) {
        super(context, name, cursorFactory, version, errorHandler);
        // Holds the application context so the helper does not keep an activity alive. Falls back
        // to the given context when there is none.
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        this.name = name;
    }

    public void setFolder(String folder) {
        this.folder = folder;
    }

    public void setUpgradeListener(UpgradeListener upgradeListener) {
        this.upgradeListener = upgradeListener;
    }

    public void setOpenCallback(Runnable openCallback) {
        this.openCallback = openCallback;
    }

    /**
     * Copies the asset database into place when no database file exists yet; an existing file,
     * with the user's read and favourite marks, is never overwritten.
     */
    public void initialize() {
        // Must run before the first database open. Otherwise the open helper creates an empty
        // file, onCreate adds no tables, and this check then skips the copy for good.
        File dbFile = context.getDatabasePath(name);
        if (dbFile.exists()) {
            return;
        }
        File parent = dbFile.getParentFile();
        if (parent != null && !parent.exists()) {
            // If the directory cannot be made, opening the output throws an IOException and the
            // copy is abandoned below.
            parent.mkdirs();
        }
        // Written to a temporary file first, so a failed copy never leaves a half database behind.
        File tmpFile = new File(dbFile.getPath() + ".tmp");
        try (InputStream in = context.getAssets().open(folder + "/" + name);
             OutputStream out = new FileOutputStream(tmpFile)) {
            byte[] buffer = new byte[8192];
            int read;
            while ((read = in.read(buffer)) != -1) {
                out.write(buffer, 0, read);
            }
        } catch (IOException e) {
            // The partial file is removed and no database file exists, so the next initialize
            // tries again.
            tmpFile.delete();
            AppUtils.logException(e);
            return;
        }
        // The rename puts the complete file in place in one step. If it fails, the temporary file
        // is removed and the next initialize retries.
        if (!tmpFile.renameTo(dbFile)) {
            tmpFile.delete();
        }
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // The tables come with the asset database.
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Without a listener, a version bump only records the new version. The copied file is
        // never replaced.
        if (upgradeListener != null) {
            upgradeListener.onUpgrade(db, oldVersion, newVersion);
        }
    }

    @Override
    public void onOpen(SQLiteDatabase db) {
        // Runs after the base onOpen, on every open of the database, not only the first.
        super.onOpen(db);
        if (openCallback != null) {
            openCallback.run();
        }
    }
}
