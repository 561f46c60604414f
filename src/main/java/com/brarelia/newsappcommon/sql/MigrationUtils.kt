/*
 * Copies favourites and history rows from an older SQLite database into the SqlModelStore, then
 * deletes that file. migrate runs on the RxJava io scheduler, opens the named database and calls
 * migrateFavorites and then migrateHistory. Each reads its table through queryIfTable, walks the
 * rows with IterableCursor, maps them to items and stores the list through a Model. Outcomes are
 * only logged, and callers get no result back.
 */
package com.brarelia.newsappcommon.sql

import android.content.Context
import android.database.Cursor
import android.database.MatrixCursor
import android.database.sqlite.SQLiteDatabase
import android.database.sqlite.SQLiteException
import com.brarelia.newsappcommon.instrumentation.NBCLog
import com.brarelia.newsappcommon.model.storables.HistoryItem
import com.brarelia.newsappcommon.model.storables.SavedItem
import com.brarelia.newsappcommon.model.store.Model
import com.brarelia.newsappcommon.model.store.SqlModelStore
import java.util.Date
import rx.Observable
import rx.schedulers.Schedulers

class MigrationUtils(
    private val modelStore: SqlModelStore
) {

    /**
     * Each Favourites row becomes one SavedItem, and the whole list is stored in a single call; an
     * absent table yields an empty list.
     */
    private fun migrateFavorites(model: Model<SavedItem>, readingDatabase: SQLiteDatabase): List<SavedItem> {
        queryIfTable(readingDatabase, "Favourites", arrayOf(
            "EntityId",
            "OriginalId")).use { rawEvents ->

            val events = IterableCursor(rawEvents)

            NBCLog.d("DBHelper", "Migrate ${events.count} external notifications")

            // Column 1 is OriginalId; the saved date is the migration time, not any stored value.
            // The migrated items are returned once stored.
            return events.map { event ->

                SavedItem(
                    event.getString(1),
                    Date())
            }.also { model.store(it) }
        }
    }

    private fun migrateHistory(model: Model<HistoryItem>, readingDatabase: SQLiteDatabase): List<HistoryItem> {
        queryIfTable(readingDatabase, "History",
            //DO NOT CHANGE ORDER: This and the map indices are coupled.
            arrayOf("EntityId",
            "ObservedState",
            "OriginalId")).use { rawEvents ->

            val events = IterableCursor(rawEvents)

            NBCLog.d("DBHelper", "Migrate ${events.count} external notifications")

            // The 1000L factor widens getInt to Long before multiplying, so 1,600,000,000 seconds
            // becomes 1,600,000,000,000 ms without Int overflow.
            return events.map { event ->

                // observed state is stored in seconds
                HistoryItem(
                    event.getString(2),
                    Date(event.getInt(1) * 1000L))
            }.also { model.store(it) }
        }
    }


    /**
     * A missing table gives an empty cursor with the requested columns, so the migrate functions
     * see no rows; other SQLite errors propagate to migrate's error callback.
     */
    private fun queryIfTable(readingDatabase: SQLiteDatabase, tableName: String, columns: Array<String>): Cursor {

        return try {
            readingDatabase.query(tableName, columns, null, null, null, null, null)

        } catch (e: SQLiteException) {
            if (e.message!!.contains("no such table")) {
                // old database does not have any data
                NBCLog.i("Migration", "Not migrating missing table ${e.message}")
                MatrixCursor(columns, 0)
            } else {
                // alternate exception
                throw e
            }
        }
    }

    fun migrate(context: Context, dbName: String) {
        Observable.create<Unit> {
            // This legacy file is deleted unread, before dbName is checked and regardless of it.
            val oldDbPath = context.getDatabasePath("Today.db")

            if (oldDbPath.exists()) {
                oldDbPath.delete()
            }

            val oldDb = context.getDatabasePath(dbName)
            NBCLog.d("Migration", "CHECKING TO MIGRATION $dbName -- $oldDb")
            if (oldDb.exists()) {
                NBCLog.d("Migration", "MIGRATING $dbName")

                // The use block closes the old database before the file is deleted below.
                SQLiteDatabase.openDatabase(oldDb.path, null, SQLiteDatabase.OPEN_READWRITE).use { readableDatabase ->

                val savedModel = Model(modelStore, SavedItem::class.java)
                migrateFavorites(savedModel, readableDatabase)

                val historyModel: Model<HistoryItem> = Model(modelStore, HistoryItem::class.java)
                migrateHistory(historyModel, readableDatabase)
                }

                // Reached only when both migrations succeed; a thrown error skips the delete and
                // leaves the file for a later call.
                oldDb.delete()
                it.onNext(Unit)
            }

            // Completes whether or not a database was found, so the completion log appears on
            // every run that does not fail.
            it.onCompleted()
        }.subscribeOn(Schedulers.io())
            .subscribe({
                NBCLog.d("Migration", "Successfully migrated $dbName")
            }, {
                NBCLog.d("Migration", "Failed to migrate: ", it)
            }, {
                NBCLog.d("Migration", "Finished checking for migrations of $dbName")
            })
    }
}
