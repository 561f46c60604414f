/*
 * Stores models that have a string id in SQLite and converts query arguments to strings through
 * the shared ObjectMapper. modelOf builds Model definitions that share this store's database and
 * mapper. Tables create their schema on demand: withEnsuredTable calls ensureTableOnce before it
 * runs the action. The bulk insert, change-count and id-query helpers all work on the one database
 * passed in.
 */
package com.brarelia.newsappcommon.model.store

import android.content.ContentValues
import android.database.sqlite.SQLiteDatabase
import com.fasterxml.jackson.databind.JsonNode
import com.fasterxml.jackson.databind.ObjectMapper
import com.fasterxml.jackson.databind.node.NumericNode
import com.fasterxml.jackson.databind.node.TextNode
import com.brarelia.newsappcommon.sql.IterableCursor
import com.brarelia.newsappcommon.utils.once

class SqlModelStore (internal val database: SQLiteDatabase, internal val objectMapper: ObjectMapper) {

    companion object {
        val ID_COLUMN_NAME = "id"
        val JSON_COLUMN_NAME = "__json__"
    }

    abstract class Table(val tableName: String) {
        abstract protected fun ensureTable()

        internal val ensureTableOnce = { ensureTable() }.once()
        internal inline fun <U> withEnsuredTable(action: () -> U): U {
            ensureTableOnce()
            return action()
        }
    }

    interface StorableModel {
        val id: String
    }

    /**
     * Inserts every row in a single transaction and replaces any row whose key conflicts. It
     * returns each row id in input order, or -1 where an insert failed. If an exception escapes
     * before setTransactionSuccessful, endTransaction rolls back, but yieldIfContendedSafely may
     * already have committed the earlier rows.
     */
    internal fun bulkInsert(tableName: String, cvs: List<ContentValues>): List<Long> {
        val result = ArrayList<Long>(cvs.size)
        try {
            database.beginTransaction()

            cvs.forEach { cv ->
                database.yieldIfContendedSafely()
                Thread.yield()

                result.add(database.insertWithOnConflict(tableName, null, cv, SQLiteDatabase.CONFLICT_REPLACE))
            }
            database.setTransactionSuccessful()
        } finally {
            database.endTransaction()
        }

        return result
    }

    /**
     * Reads SQLite's changes() right after the statement, which gives the rows touched by the
     * latest INSERT, UPDATE or DELETE on this connection, or 0 if no row comes back.
     */
    internal fun execSQLWithChangeCount(sql: String): Int {
        database.execSQL(sql)

        val cursor = database.rawQuery("SELECT changes()", null)
        try {
            val iterableCursor = IterableCursor(cursor)
            return if (iterableCursor.moveToFirst()) {
                iterableCursor.getInt(0)
            } else {
                0
            }
        } finally {
            cursor.close()
        }
    }


    /**
     * Converts a value to a bind-argument string through its JSON tree: "abc" gives abc, 42 gives
     * 42, and the list [1, 2] gives its JSON text [1,2].
     */
    fun fieldValue(o: Any?): String {
        val node = objectMapper.valueToTree<JsonNode>(o)
        return if (node is TextNode) {
            node.textValue() ?: ""
        } else if (node is NumericNode) {
            node.numberValue().toString()
        } else {
            objectMapper.writeValueAsString(node)
        }
    }

    internal fun mappedArgs(args: List<Any?>): Array<String?> {
        return args.map { fieldValue(it) }.toTypedArray()
    }

    inline fun <reified T : StorableModel> modelOf(dataVersion: Int = 0, indices: Map<String, (T) -> Any?> = emptyMap()): Model<T>
            = modelOf(T::class.java, dataVersion, indices)

    fun <T : StorableModel> modelOf(clazz: Class<T>, dataVersion: Int = 0, indices: Map<String, (T) -> Any?>): Model<T> {
        return Model(this, clazz, dataVersion, indices)
    }

    data class CleanupDependency(val table: Table, val field: String = "id") {
        /**
         * Uses the collection itself as the table and its itemField as the field.
         */
        constructor(collection: CollectionModel<*, *>)
                : this(collection, collection.itemField)
    }

    internal fun queryForModelIds(model: String, table: String, whereClause: String?,
                                  whereArgs: List<Any?>, orderBy: String?, limit: String?): List<String> {
        // Selects only the id column qualified by the model name, and the ids come back in cursor
        // order.
        val cursor = database.query(table,
                arrayOf(model + "." + ID_COLUMN_NAME),
                whereClause, mappedArgs(whereArgs),null , null,
                orderBy, limit)

        val result = ArrayList<String>(10)
        try {
            for (item in IterableCursor(cursor)) {
                result.add(item.getString(0))
            }
        } finally {
            cursor.close()
        }

        return result
    }


}
