/*
 * Stores HTTP etags in a single SQLite table keyed by key, where each row holds the etag, the
 * insert time in milliseconds and a confirmed flag. putEtag writes an unconfirmed row,
 * confirmHeaders marks it confirmed, and only then does getEtag return it, so a new etag is served
 * only after the caller confirms it. Every method opens the writable database itself and reports
 * open or query failures to the crash manager instead of throwing. Every few puts, cleanEtags
 * trims the table back to about the newest maxEtags rows. Last-modified values are not stored.
 */
package com.brarelia.newsappcommon.network;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;

import com.brarelia.newsappcommon.injection.D;
import com.brarelia.newsappcommon.instrumentation.CrashManager;
import com.brarelia.newsappcommon.instrumentation.NBCLog;
import com.brarelia.newsappcommon.utils.IOUtils;

import java.util.Date;

/**
 * SQlite based store for etag information.
 */
public class NBCEtagStore implements EtagManager.EtagStore {

  private static final String TAG = "EtagInterceptor";
  private static final String ETAGS = "etags";
  private static final String KEY = "key";
  private static final String ETAG = "etag";
  private static final String DATE = "date";
  private static final String CONFIRMED = "confirmed";

  /**
   * Projection used by getEtag: only the etag column.
   */
  private static final String[] GET_COLS = new String[] {
      ETAG
  };

  /**
   * Projection used by cleanEtags: only the date column, read as the cutoff.
   */
  private static final String[] CLEAN_COLS = new String[] { DATE };

  private final CrashManager crashManager;

  private final SQLiteOpenHelper openHelper;
  /**
   * Upper bound used by cleanEtags, and also the base of the cleaning interval in putEtag.
   */
  private final int maxEtags;

  /**
   * Counts putEtag calls that wrote a row. It lives in memory only and starts at 0, so the first
   * such put in each process also runs a clean.
   */
  int stores = 0;

  public NBCEtagStore(final Context context, int maxEtagsParam) {
    crashManager = D.I().getCrashManager();
    maxEtags = maxEtagsParam;
    openHelper = new SQLiteOpenHelper(
        context,
        "etags.db",
        null,
        13102521
    ) {
      // key is the primary key, so each key has at most one row, and insertWithOnConflict with
      // CONFLICT_REPLACE overwrites it.
      @Override public void onCreate(SQLiteDatabase sqLiteDatabase) {
        String schema = String.format(
            "CREATE TABLE %s " + " (%s PRIMARY KEY, %s, %s INTEGER, %s BOOLEAN);", ETAGS, KEY, ETAG, DATE,
            CONFIRMED);
        sqLiteDatabase.execSQL(schema);
      }

      @Override public void onUpgrade(SQLiteDatabase sqLiteDatabase, int oldVersion, int newVersion) {
        // Any rise in the schema version drops and recreates the table, so every stored etag is
        // lost.
        sqLiteDatabase.execSQL(String.format("DROP TABLE IF EXISTS %s", ETAGS));
        onCreate(sqLiteDatabase);
      }

      @Override public void onDowngrade(SQLiteDatabase sqLiteDatabase, int oldVersion, int newVersion) {
        // On a downgrade, the rows are deleted but the existing table and its columns are kept.
        sqLiteDatabase.delete(ETAGS, null, null);
      }
    };
  }

  private void cleanEtags() {
    SQLiteDatabase db;
    try {
      db = openHelper.getWritableDatabase();
    } catch (Exception e) {
      crashManager.reportNonfatal(e, "cleanEtags:open");
      return;
    }

    Cursor cursor = null;
    try {
      // Sorts by date from newest to oldest, skips maxEtags rows and reads one. For example, with
      // maxEtags 100 and 150 rows, this reads the 101st newest date. No row comes back when the
      // table has maxEtags rows or fewer.
      cursor = db.query(ETAGS, CLEAN_COLS, "", null, null, null, "date DESC", maxEtags + ",1");
      if (cursor != null && cursor.getCount() > 0) {
        NBCLog.d(TAG, "CLEAN QUERY GOT: " + cursor.getCount());
        cursor.moveToFirst();
        String date = cursor.getString(0);
        // Deletes every row strictly older than that cutoff. The cutoff row and any rows sharing
        // its date stay, so in the example 101 rows remain, or more if dates tie.
        NBCLog.i(TAG, "Cleaned out " + db.delete(ETAGS, "date<?", new String[] { date }) + " old entries older than " + date);
      }
    } catch (SQLiteException e) {
      crashManager.reportNonfatal(e, "cleanEtags:query");
    } finally {
      IOUtils.closeQuietly(cursor);
    }
  }

  @Override
  public void removeHeaders(String key) {

    SQLiteDatabase db;
    try {
      db = openHelper.getWritableDatabase();
    } catch (Exception e) {
      crashManager.reportNonfatal(e, "removeHeaders:open" + key);
      return;
    }

    try {
      // Deleting a key that has no row changes nothing.
      db.delete(ETAGS, KEY + "=?", new String[]{key});
    } catch (SQLiteException e) {
      crashManager.reportNonfatal(e, "removeHeaders:query:" + key);
    }
  }

  @Override
  public void clearHeaders() {
    SQLiteDatabase db;
    try {
      db = openHelper.getWritableDatabase();
    } catch (Exception e) {
      crashManager.reportNonfatal(e, "clearHeaders:open");
      return;
    }

    try {
      // Removes every row, confirmed or not, and logs how many were removed.
      int deleted = db.delete(ETAGS, null, null);
      NBCLog.i(TAG, "Deleted " + deleted + " ETags");
    } catch (SQLiteException e) {
      crashManager.reportNonfatal(e, "clearHeaders");
    }
  }

  /**
   * Only confirmed rows are returned by getEtag. If the key has no row, nothing is updated.
   */
  @Override
  public void confirmHeaders(final String key) {

    SQLiteDatabase db;
    try {
      db = openHelper.getWritableDatabase();
    } catch (Exception e) {
      crashManager.reportNonfatal(e, "confirmHeaders:open" + key);
      return;
    }

    ContentValues values = new ContentValues();
    values.put(CONFIRMED, 1);
    try {
      // Only the flag changes; date still holds the insert time, so confirmed rows age out in
      // cleanEtags by when they were put.
      db.update(ETAGS, values, "key=?", new String[]{key});
    } catch (SQLiteException e) {
      crashManager.reportNonfatal(e, "confirmHeaders:query:" + key);
    }
  }

  /**
   * Returns null for an unknown key, an unconfirmed etag, or any open or query error.
   */
  @Override
  public String getEtag(final String key) {

    SQLiteDatabase db;
    try {
      db = openHelper.getWritableDatabase();
    } catch (Exception e) {
      crashManager.reportNonfatal(e, "getEtag:open" + key);
      return null;
    }

    Cursor cursor = null;
    try {
      cursor =
          db.query(ETAGS, GET_COLS, "key=?" + " AND confirmed=1", new String[] { key }, null, null, null);
      if (cursor != null) {
        if (cursor.moveToNext()) {
          return cursor.getString(0);
        }
      }
    } catch (SQLiteException e) {
      crashManager.reportNonfatal(e, "getEtag:query" + key);
    } finally {
      IOUtils.closeQuietly(cursor);
    }
    return null;
  }

  @Override
  public String getLastModified(String key) {
    // Always null, because putLastModified keeps nothing.
    return null;
  }

  @Override
  public void putEtag(final String key, final String etag) {

    SQLiteDatabase db;
    try {
      db = openHelper.getWritableDatabase();
    } catch (Exception e) {
      crashManager.reportNonfatal(e, "putEtag:open" + key);
      return;
    }

    Cursor cursor = null;
    try {
      cursor = db.query(ETAGS, new String[] { ETAG }, "key=?", new String[] { key }, null, null, null, "1");
      if (cursor != null) {
        if (cursor.moveToFirst()) {
          // When the same etag is already stored, the method returns early. The row keeps its
          // confirmed flag and date, and stores is not increased.
          if (etag.equals(cursor.getString(0))) {
            return;
          }
        }
      }
    } finally {
      IOUtils.closeQuietly(cursor);
    }

    try {
      ContentValues values = new ContentValues(3);
      values.put(KEY, key);
      values.put(ETAG, etag);
      values.put(DATE, new Date().getTime());
      // A new or changed etag replaces the whole row with confirmed reset to 0, so getEtag returns
      // null for this key until confirmHeaders is called again.
      values.put(CONFIRMED, 0);
      db.insertWithOnConflict(ETAGS, null, values, SQLiteDatabase.CONFLICT_REPLACE);
    } catch (SQLiteException e) {
      D.I().getCrashManager().reportNonfatal(e, "NBCEtagStore:queryEtag");
    }

    // Integer division sets the interval. For example, maxEtags 100 cleans on stores 0, 50, 100
    // and so on, and maxEtags 101 also gives an interval of 50.
    if (stores % (maxEtags / 2) == 0) {
      cleanEtags();
    }

    stores++;
  }

  @Override
  public void putLastModified(String key, String lastModified) {
  }
}
