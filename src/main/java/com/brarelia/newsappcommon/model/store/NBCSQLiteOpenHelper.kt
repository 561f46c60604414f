package com.brarelia.newsappcommon.model.store

import android.content.Context
import android.database.sqlite.SQLiteDatabase
import android.database.sqlite.SQLiteOpenHelper
import com.brarelia.newsappcommon.injection.D
import com.brarelia.newsappcommon.instrumentation.CrashManager

/**
 * Opens the model database and drops or renames outdated tables when its version changes.
 */
class NBCSQLiteOpenHelper constructor(context: Context, private val crashManager: CrashManager, dbName: String = NEO_MODEL_DB_NAME) :
        SQLiteOpenHelper(context, dbName, null, 11, NBCDatabaseErrorHandler()) {

    override fun onCreate(db: SQLiteDatabase) {
        // At this time, no tables are created -- it is up to each consumer of this class to create
        // the tables they wish to manage.
    }

    /**
     * Overriding this stops SQLiteOpenHelper's default downgrade exception; only a downgrade below
     * version 2 changes the schema.
     */
    override fun onDowngrade(db: SQLiteDatabase, oldVersion: Int, newVersion: Int) {
        if (newVersion < 2) {
            db.execSQL("DROP TABLE IF EXISTS Feed;")
        }
    }

    /**
     * Called when bumping the database version
     */
    override fun onUpgrade(db: SQLiteDatabase, oldVersion: Int, newVersion: Int) {
        // Steps are cumulative rather than exclusive, so upgrading from version 1 runs all three
        // blocks; IF EXISTS keeps repeated drops harmless.
        if (oldVersion < 2) {
            db.execSQL("DROP TABLE IF EXISTS Feed;")
        }
        if (oldVersion < 3) {
            db.execSQL("DROP TABLE IF EXISTS Feed;")
            db.execSQL("DROP TABLE IF EXISTS NewsItem;")
            db.execSQL("DROP TABLE IF EXISTS NewsItemContent;")
            db.execSQL("DROP TABLE IF EXISTS PlaylistItem;")
            db.execSQL("DROP TABLE IF EXISTS MedialistItem;")
            db.execSQL("DROP TABLE IF EXISTS NotificationItem;")
            // Both renames share one try, so a failure on HistoryItem also skips SavedItem; the
            // error is reported and the upgrade still finishes.
            try {
                db.execSQL("ALTER TABLE HistoryItem RENAME TO HistoryItem_migrateData")
                db.execSQL("ALTER TABLE SavedItem RENAME TO SavedItem_migrateData")
            } catch (e: java.lang.Exception) {
                crashManager.reportNonfatal(e, "NBCSQLiteOpenHelper:onUpgrade")
            }
        }

        if (oldVersion < 11) {
            db.execSQL("DROP TABLE IF EXISTS MedialistItem;")
            D.I().etagStore.clearHeaders()
        }
    }

    companion object {
        @JvmStatic
        val NEO_MODEL_DB_NAME = "NeoModel.db"
    }
}
