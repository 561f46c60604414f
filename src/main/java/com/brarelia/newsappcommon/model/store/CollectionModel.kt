/*
 * Keeps an ordered list of item ids for each parent collection in a SQLite table. Each row holds
 * an item id, a parent id and a zero-padded position. Every public operation runs inside
 * withEnsuredTable from Table. ensureTable first prepares the item and parent tables. It then
 * drops this table once if a stored flag says it may still carry the old UNIQUE columns, and
 * recreates it with indexes. storeItems writes rows in list order, the read methods sort by the
 * position column, and cleanupOrphans and delete remove rows.
 */
package com.brarelia.newsappcommon.model.store

import android.content.ContentValues
import android.database.Cursor
import android.database.DatabaseUtils
import com.brarelia.newsappcommon.injection.D
import com.brarelia.newsappcommon.instrumentation.NBCLog
import com.brarelia.newsappcommon.model.store.SqlModelStore.StorableModel
import com.brarelia.newsappcommon.model.store.SqlModelStore.Table
import com.brarelia.newsappcommon.sql.IterableCursor

class CollectionModel<in P : StorableModel, I : StorableModel>(
        private val sqlModelStore: SqlModelStore, tableName: String, private val itemModel: Model<I>,
        private val parentModel: Model<P>, private val parentField: String,
        val itemField: String, private val linkField: String,
        private val orderField: String) : Table(tableName) {

    /**
     * The flag defaults to true, so a fresh install also runs the drop once. After that the stored
     * false skips it.
     */
    private fun dropUniqueTable() {
        val sharedPreferences = D.I().sharedPreferences
        if (sharedPreferences.getBoolean(HAS_UNIQUE_COLS_KEY, true)) {
            NBCLog.i(TAG, "Drop table $tableName that had UNIQUE constraint")
            sqlModelStore.database.execSQL("DROP TABLE IF EXISTS $tableName")
            sharedPreferences.edit().putBoolean(HAS_UNIQUE_COLS_KEY, false).apply()
        }
    }

    /**
     * Removes rows whose parent id matches no link value in the parent table, such as collections
     * that were deleted elsewhere.
     */
    fun cleanupOrphans() = withEnsuredTable {
        sqlModelStore.execSQLWithChangeCount(
                """
                DELETE FROM $tableName WHERE `$parentField` NOT IN
                        (SELECT `$linkField` FROM ${parentModel.tableName})
                """) }

    fun clear(): Int { return withEnsuredTable { sqlModelStore.database.delete(tableName, null, null) } }

    /**
     * Returns the ids of every collection holding the item, sorted by the item's position in each.
     */
    fun containingItem(itemId: String): List<String> {
        return withEnsuredTable {
            val cursor = sqlModelStore.database.query(
                    tableName, arrayOf("`$parentField`"), "`$itemField`=?", arrayOf(itemId),
                    null, null, "`$orderField`")
            try { return@withEnsuredTable IterableCursor(cursor).map { it.getString(0) } }
            finally { cursor.close() }
        } }

    fun countItemsInCollection(collectionId: String): Int {
        return withEnsuredTable {
            val cursor = sqlModelStore.database.query(
                    tableName, arrayOf("count(*)"), "`$parentField`=?",
                    arrayOf(collectionId), null, null, null)
            // count(*) yields one row even for an empty collection, so that case gives 0. The -1
            // is returned only if the cursor has no row at all.
            try { return@withEnsuredTable IterableCursor(cursor).firstOrNull()?.getInt(0) ?: -1 }
            finally { cursor.close() }
        } }

    fun delete(collectionId: String): Int {
        return withEnsuredTable { sqlModelStore.database.delete(
                tableName, "`$parentField`=?", arrayOf(collectionId)) } }

    override fun ensureTable() {
        itemModel.ensureTableOnce()
        parentModel.ensureTableOnce()
        // The drop happens before CREATE, so in the same pass the table comes back without the
        // UNIQUE constraint.
        dropUniqueTable()

        // Note that for this table we specifically don't set a uniqueness constraint.
        val sql = """CREATE TABLE IF NOT EXISTS $tableName (
            ${SqlModelStore.JSON_COLUMN_NAME} TEXT,
            `$itemField` TEXT,
            `$parentField` TEXT,
            `$orderField` TEXT
        )"""
        NBCLog.i(TAG, "Creating table: $sql")
        sqlModelStore.database.execSQL(sql)

        // Index the columns used for lookups and ordering.
        for (columnName in arrayOf(itemField, parentField, orderField)) {
            sqlModelStore.database.execSQL(
                    "CREATE INDEX IF NOT EXISTS idx_${tableName}_$columnName ON $tableName(`$columnName`)") } }

    /**
     * Reads the collection's item ids in position order and returns the index of the first match,
     * or -1 if none matches. If an item appears twice, its earliest position wins.
     */
    fun positionOfItem(itemId: String, collectionId: String): Int {
        return withEnsuredTable {
            val cursor = sqlModelStore.database.query(
                    tableName, arrayOf("`$itemField`"), "`$parentField`=?",
                    arrayOf(collectionId), null, null, "`$orderField`")
            try { return@withEnsuredTable IterableCursor(cursor).indexOfFirst {
                it.getString(0) == itemId } }
            finally { cursor.close() }
        } }

    fun query(collectionId: String?, where: String? = null, whereArgs: List<Any> = emptyList(),
              limit: String? = null): List<I> {
        return withEnsuredTable {
            // The collection id goes into the join text as an escaped literal. This leaves
            // whereArgs only for the caller's where clause.
            val escapedCollectionId = DatabaseUtils.sqlEscapeString(collectionId)
            val tableNames = "${itemModel.tableName} join $tableName ON " +
                    "$tableName.`$itemField` = ${itemModel.tableName}.`$linkField` AND " +
                    "$tableName.`$parentField` = $escapedCollectionId"
            // Ids that getById cannot resolve are dropped, so the list can be shorter than the
            // limit.
            sqlModelStore.queryForModelIds(itemModel.tableName,
                    tableNames, where, whereArgs, "${tableName}.`$orderField`", limit)
                    .mapNotNull { modelId -> itemModel.getById(modelId) } } }

    fun storeItems(items: List<I>, collectionId: String) = withEnsuredTable { sqlModelStore
            .bulkInsert(tableName, items.mapIndexed { index, item -> ContentValues().also { contentValues ->
                contentValues.put("`$itemField`", item.id)
                contentValues.put("`$parentField`", collectionId)
                // Positions are padded to the 10 digits of Int.MAX_VALUE so that text sorting
                // matches numeric order. Index 2 becomes "0000000002" and sorts before
                // "0000000010", while unpadded "10" would sort before "2".
                contentValues.put("`$orderField`", index.toString().padStart(Int.MAX_VALUE.toString().length, '0')) } }) }

    private companion object {
        const val TAG = "CollectionModel"
        /**
         * Shared-preferences key for whether the table may still have UNIQUE columns. It is set to
         * false once the drop has run.
         */
        const val HAS_UNIQUE_COLS_KEY = "hasUniqueCollectionCols" } }
