/*
 * Reads and writes love-quote categories and quotes in the "lqsp.db" database at schema version 1.
 * Each public method wraps its SQL in a DatabaseTask run through Database, so it returns at once
 * and the result arrives later through MainThreadCallback.dispatch. Quote text is kept encrypted.
 * Inserts and updates pass it through AesCipher.encrypt with AppUtils.encodedKey, while every
 * quote query decrypts the DESCRIPTION column and drops any row whose decryption throws.
 */
package com.galnonia.lovequotesmessages.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.galnonia.lovequotesmessages.database.callback.MainThreadCallback;
import com.galnonia.lovequotesmessages.models.Badge;
import com.galnonia.lovequotesmessages.models.QuoteDetails;
import com.galnonia.lovequotesmessages.util.AesCipher;
import com.galnonia.lovequotesmessages.util.AppUtils;

import java.util.ArrayList;

public class LoveDatabase {
    /**
     * Created once in the constructor; every query and write in this class is queued through it.
     */
    private final Database database;

    public LoveDatabase(Context context) {
        // Version 1 with the builder's default folder; build() returns before the helper exists,
        // since creation is queued on the worker thread.
        Database.Builder builder = new Database.Builder(context, "lqsp.db");
        builder.setVersion(1);
        database = builder.build();
    }

    /**
     * Builds the category list for one type, sorted by CATEGORY_NAME, leaving out IDs that
     * AppUtils.isLocked reports as locked.
     */
    public void getCategoryListByType(final String typeId, final MainThreadCallback<ArrayList<Badge>> callback) {
        AppUtils.log("LoveDatabase : getCategoryListByType: " + typeId);

        database.read(new DatabaseTask() {
            @Override
            public void execute(SQLiteDatabase db) {
                ArrayList<Badge> list = new ArrayList<>();

                Cursor cursor = db.rawQuery("select * from LOVE_TYPE where TYPE_ID = " + typeId + " order by CATEGORY_NAME", null);
                if (cursor != null) {
                    // moveToFirst is false on an empty result, so when no rows match, an empty
                    // list is still dispatched.
                    if (cursor.moveToFirst()) {
                        if (cursor.getCount() > 0) {
                            do {
                                int id = cursor.getColumnIndex("ID");
                                int typeIds = cursor.getColumnIndex("TYPE_ID");
                                int category_name = cursor.getColumnIndex("CATEGORY_NAME");

                                // The row's ID is read first because the lock check needs it
                                // before any Badge is built.
                                int anInt = cursor.getInt(id);
                                // locked categories are left out of the list
                                if (!AppUtils.isLocked(anInt)) {
                                    Badge badge = new Badge();
                                    // The category ID travels in Badge.count and CATEGORY_NAME in
                                    // Badge.label, so code reading these Badges must treat count
                                    // as an ID.
                                    badge.count = anInt;
                                    cursor.getInt(typeIds);
                                    badge.label = cursor.getString(category_name);
                                    list.add(badge);
                                }
                            } while (cursor.moveToNext());
                        }
                    }
                }
                cursor.close();

                // Dispatched from the worker thread after the cursor is closed; the caller only
                // ever receives the list through the callback, never as a return value.
                callback.dispatch(list);
            }
        });
    }

    /**
     * Loads every quote of one category, in a fresh random order on each call because of ORDER BY
     * RANDOM().
     */
    public void getAllCategoryQuotesByType(final String categoryId, final MainThreadCallback<ArrayList<QuoteDetails>> callback) {
        AppUtils.log("LoveDatabase : getAllCategoryQuotesByType: " + categoryId);
        database.read(new DatabaseTask() {
            @Override
            public void execute(SQLiteDatabase db) {
                ArrayList<QuoteDetails> list = new ArrayList<>();

                Cursor cursor = db.rawQuery("select * from LOVE_DETAILS where CATEGORY_ID = " + categoryId + " ORDER BY RANDOM()", null);
                if (cursor != null) {
                    if (cursor.moveToFirst()) {
                        if (cursor.getCount() > 0) {
                            do {
                                int id = cursor.getColumnIndex("ID");
                                int category_id = cursor.getColumnIndex("CATEGORY_ID");
                                int description = cursor.getColumnIndex("DESCRIPTION");
                                int read = cursor.getColumnIndex("READ");
                                int note = cursor.getColumnIndex("READ");
                                int favourite = cursor.getColumnIndex("FAVOURITE");

                                QuoteDetails quote = new QuoteDetails();

                                // Field mapping shared by all three quote queries: index takes ID,
                                // size takes CATEGORY_ID, note takes the READ column's text and
                                // tag takes FAVOURITE as text.
                                quote.index = cursor.getInt(id);
                                quote.size = cursor.getInt(category_id);
                                cursor.getString(read);
                                quote.note = cursor.getString(note);
                                quote.tag = cursor.getString(favourite);

                                String encStr = cursor.getString(description);
                                String decStr = null;
                                try {
                                    // Decryption uses the same AppUtils.encodedKey as the insert
                                    // and update paths; if it throws, decStr stays null.
                                    decStr = AesCipher.decrypt(AppUtils.encodedKey, encStr);
                                } catch (Exception e) {
                                    AppUtils.log("Exception:" + e.getMessage());
                                }
                                quote.source = decStr;

                                // Rows that failed to decrypt are dropped, so 10 matching rows
                                // with one unreadable DESCRIPTION give the callback 9 quotes.
                                if (decStr != null) {
                                    list.add(quote);
                                }

                            } while (cursor.moveToNext());
                        }
                    }
                }
                cursor.close();

                callback.dispatch(list);
            }
        });
    }

    /**
     * Stores quotes fetched elsewhere, keeping each quote's own ID and category while resetting
     * FAVOURITE and READ to "0" and LANG to empty text; the dispatched count covers only rows
     * actually inserted.
     */
    public void insertRemoteTypeDetails(ArrayList<QuoteDetails> quotes, final MainThreadCallback<Long> callback) {
        try {
            AppUtils.log("insertRemoteTypeDetails++++ ");

            database.write(new DatabaseTask() {
                @Override
                public void execute(SQLiteDatabase db) {
                    int size = quotes.size();
                    long insertedCount = 0;
                    for (int i = 0; i < size; i++) {
                        QuoteDetails details = quotes.get(i);

                        String encStr = null;
                        try {
                            // A quote whose text cannot be encrypted is skipped without stopping
                            // the loop.
                            encStr = AesCipher.encrypt(AppUtils.encodedKey, details.source);
                        } catch (Exception e) {
                            AppUtils.logException(e);
                        }

                        if (encStr != null) {

                            ContentValues values = new ContentValues();
                            int index = details.index;

                            // The second put on the same key replaces the null, so the row is
                            // stored under details.index rather than a generated ID.
                            values.putNull("ID");
                            values.put("ID", details.index);
                            values.put("DESCRIPTION", encStr);
                            values.put("CATEGORY_ID", details.size);
                            values.put("FAVOURITE", "0");
                            values.put("READ", "0");
                            values.put("LANG", "");

                            // insert returns the new row ID, or -1 on failure such as a clashing
                            // ID, so only positive results are counted: 5 quotes with one
                            // encryption failure and one clash dispatch 3.
                            long inserted = db.insert("LOVE_DETAILS", null, values);

                            AppUtils.log("insertRemoteTypeDetails k:" + inserted);

                            if (inserted > 0) {
                                insertedCount++;
                            }
                        }
                    }

                    // Dispatched once after the loop, including for an empty list, where the count
                    // is 0.
                    callback.dispatch(insertedCount);
                }
            });
        } catch (Exception e) {
            AppUtils.logException(e);
        }
    }

    /**
     * Returns every row with FAVOURITE = 1, decrypted and mapped the same way as the category
     * query, in no defined order.
     */
    public void getFavouriteQuotesList(final MainThreadCallback<ArrayList<QuoteDetails>> callback) {
        AppUtils.log("LoveDatabase : getFavouriteQuotesList");

        database.read(new DatabaseTask() {
            @Override
            public void execute(SQLiteDatabase db) {
                ArrayList<QuoteDetails> list = new ArrayList<>();

                Cursor cursor = db.rawQuery("select * from LOVE_DETAILS where FAVOURITE = 1", null);
                if (cursor != null) {
                    if (cursor.moveToFirst()) {
                        if (cursor.getCount() > 0) {
                            do {
                                int id = cursor.getColumnIndex("ID");
                                int category_id = cursor.getColumnIndex("CATEGORY_ID");
                                int description = cursor.getColumnIndex("DESCRIPTION");
                                int read = cursor.getColumnIndex("READ");
                                int note = cursor.getColumnIndex("READ");
                                int favourite = cursor.getColumnIndex("FAVOURITE");

                                QuoteDetails quote = new QuoteDetails();

                                quote.index = cursor.getInt(id);
                                quote.size = cursor.getInt(category_id);
                                cursor.getString(read);
                                quote.note = cursor.getString(note);
                                quote.tag = cursor.getString(favourite);

                                String encStr = cursor.getString(description);
                                String decStr = null;
                                try {
                                    decStr = AesCipher.decrypt(AppUtils.encodedKey, encStr);
                                } catch (Exception e) {
                                    AppUtils.log("Exception:" + e.getMessage());
                                }
                                quote.source = decStr;

                                if (decStr != null) {
                                    list.add(quote);
                                }

                            } while (cursor.moveToNext());
                        }
                    }
                }
                cursor.close();

                callback.dispatch(list);
            }
        });
    }

    /**
     * Sets one column of one quote and reports nothing back. id, column and value go into the SQL
     * text as given, so updateQuoteById("42", "FAVOURITE", "1") builds update LOVE_DETAILS  set
     * FAVOURITE = 1 where ID= 42.
     */
    public void updateQuoteById(final String id, final String column,final String value) {
        AppUtils.log("updateQuoteDetailById id:" + id + ";column:" + column);

        database.write(new DatabaseTask() {
            @Override
            public void execute(SQLiteDatabase db) {
                Cursor cursor = db.rawQuery("update LOVE_DETAILS  set " + column + " = " + value + " where ID= " + id, null);
                if (cursor != null) {
                    // The statement goes through rawQuery, so the cursor is stepped with
                    // moveToFirst; the success line is logged only if that reports a row.
                    if (cursor.moveToFirst()) {
                        AppUtils.log("updateQuoteDetailById " + id + " ; success:" + cursor.getCount());
                    }
                }
                cursor.close();
            }
        });
    }

    /**
     * Picks at most one quote at random among rows not marked READ = 1 and outside a fixed list of
     * excluded category IDs.
     */
    public void getRandomMessage(final MainThreadCallback<ArrayList<QuoteDetails>> callback) {
        AppUtils.log("getRandomMessage++++ ");

        database.read(new DatabaseTask() {
            @Override
            public void execute(SQLiteDatabase db) {
                ArrayList<QuoteDetails> list = new ArrayList<>();

                Cursor cursor = db.rawQuery("select * from LOVE_DETAILS where READ != 1 AND category_id NOT IN (11,12,13,15,16,29,30,31,32,33,34,35,37,38,39,40,41,80,81,82,83) order by RANDOM() LIMIT 1", null);
                if (cursor != null) {
                    if (cursor.moveToFirst()) {
                        if (cursor.getCount() > 0) {
                            do {
                                int id = cursor.getColumnIndex("ID");
                                int category_id = cursor.getColumnIndex("CATEGORY_ID");
                                int description = cursor.getColumnIndex("DESCRIPTION");
                                int read = cursor.getColumnIndex("READ");
                                int note = cursor.getColumnIndex("READ");
                                int favourite = cursor.getColumnIndex("FAVOURITE");

                                QuoteDetails quote = new QuoteDetails();

                                quote.index = cursor.getInt(id);
                                quote.size = cursor.getInt(category_id);
                                cursor.getString(read);
                                quote.note = cursor.getString(note);
                                quote.tag = cursor.getString(favourite);

                                String encStr = cursor.getString(description);
                                String decStr = null;
                                try {
                                    decStr = AesCipher.decrypt(AppUtils.encodedKey, encStr);
                                } catch (Exception e) {
                                    AppUtils.log("Exception:" + e.getMessage());
                                }
                                quote.source = decStr;

                                if (decStr != null) {
                                    list.add(quote);
                                }

                            } while (cursor.moveToNext());
                        }
                    }
                }
                cursor.close();

                // Because of LIMIT 1 the list holds one quote, or none when no row matches or its
                // text fails to decrypt.
                callback.dispatch(list);
            }
        });
    }

    /**
     * Replaces only the encrypted DESCRIPTION of quotes matched by ID, leaving category, READ and
     * FAVOURITE as they were; null entries in the list are skipped.
     */
    public void updateRemoteQuoteDetailById(final ArrayList<QuoteDetails> quotesList,final MainThreadCallback<Long> callback) {
        try {
            AppUtils.log("updateRemoteQuoteDetailById size: "+quotesList.size());

            database.write(new DatabaseTask() {
                @Override
                public void execute(SQLiteDatabase db) {
                    int length = quotesList.size();
                    long updatedCount =0;
                    for (int i = 0; i < length; i++) {
                        QuoteDetails details = quotesList.get(i);

                        if(details != null){
                            AppUtils.log("id:"+details.index+" : "+details.source);

                            String encStr = null;
                            try {
                                encStr = AesCipher.encrypt(AppUtils.encodedKey, details.source);
                            } catch (Exception e) {
                                AppUtils.logException(e);
                            }

                            if (encStr != null) {

                                ContentValues values = new ContentValues();

                                values.put("DESCRIPTION", encStr);

                                // update returns the number of rows changed, so an ID absent from
                                // the table gives 0 and is not counted: three quotes with one
                                // unknown ID dispatch 2.
                                long updated = db.update("LOVE_DETAILS", values, "ID=" + details.index, null);

                                AppUtils.log("updateRemoteQuoteDetailById k:" + updated);

                                if (updated > 0) {
                                    updatedCount++;
                                }
                            }
                        }
                    }

                    callback.dispatch(updatedCount);
                }
            });
        } catch (Exception e) {
            AppUtils.logException(e);
        }
    }


    /**
     * Closes through Database, whose close is queued behind reads and writes already waiting on
     * the worker thread; exceptions are logged, not thrown.
     */
    public void close() {
        try {
            if (database != null) {
                database.close();
            }

        } catch (Exception e) {
            AppUtils.logException(e);
        }
    }
}
