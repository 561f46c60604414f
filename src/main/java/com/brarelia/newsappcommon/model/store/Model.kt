package com.brarelia.newsappcommon.model.store

import android.content.ContentValues
import android.database.sqlite.SQLiteException
import android.util.LruCache
import com.fasterxml.jackson.databind.ObjectWriter
import com.brarelia.newsappcommon.injection.D
import com.brarelia.newsappcommon.instrumentation.NBCLog
import com.brarelia.newsappcommon.sql.IterableCursor
import java.util.Locale

/**
 * One table per item class, named by its simple name. Each row holds the JSON form plus one column
 * per indices key, computed when stored.
 */
class Model<T : SqlModelStore.StorableModel>(
    private val sqlModelStore: SqlModelStore,
    private val itemClass: Class<T>,
    /**
     * The maximum size of the in-memory cache of models.  0 for no cache.
     */
    private val cacheSize: Int = 0,
    private val indices: Map<String, (model: T) -> Any?> = mapOf()
) : SqlModelStore.Table(itemClass.simpleName) {


    private val objectWriter: ObjectWriter = sqlModelStore.objectMapper.writerFor(itemClass)

    /**
     * A cacheSize of 0 disables caching. Otherwise it caps the number of entries.
     */
    private val cache: LruCache<String, T>? = when (cacheSize) {
        0 -> null
        else -> object : LruCache<String, T>(cacheSize) {
            // A cache miss calls this, so get() loads the row from the database and caches it. A
            // null result is not cached.
            override fun create(key: String): T? {
                return getByIdFromDatabase(key)
            }
        }
    }

    /**
     * Ensure the table is present and in the correct schema.
     */
    override fun ensureTable() {
        var needDataRegen = false
        createTable()
        needDataRegen = ensureColumns()
        ensureIndices()
        if (needDataRegen) {
            regenerateIndexValues()
        }
        // Migration runs after the schema steps so the migrated rows fill every index column.
        migrateOldModelData()
    }


    /**
     * Gets a model by Id.
     *
     * Stores the model in the cache if enabled.
     *
     * May return null if the item not found on query and not in the cache.
     */
    fun getById(id: String?): T? {
        // Null or empty ids return null without touching the database.
        return id?.let {
            if (it.isNotEmpty())
                // When the cache is enabled, a miss has already queried the database through
                // create(). The fallback runs a second query only when the row was not found.
                return cache?.get(it) ?: getByIdFromDatabase(it)
            else
                null
        }
    }

    /**
     * Retrieves a model by id from the database,
     */
    private fun getByIdFromDatabase(id: String): T? {
        return withEnsuredTable {
            sqlModelStore.database.query(
                tableName,
                ItemQueryColumns,
                ItemQueryWhere,
                arrayOf(id),
                null,
                null,
                "1"
            )
                .use { cursor ->
                    val iterableCursor = IterableCursor(cursor)
                    if (iterableCursor.moveToFirst()) {
                        return@withEnsuredTable sqlModelStore.objectMapper.readValue(
                            iterableCursor.getString(0),
                            itemClass
                        )
                    } else {
                        return@withEnsuredTable null
                    }
                }
        }
    }

    /**
     * Stores a set of models in the database.
     */
    fun store(models: Collection<T>): List<Long> {
        return withEnsuredTable {
            unsafeStore(models)
        }
    }

    /**
     * Queries the model table.
     * Can optionally specify
     *      where: A string, containing question marks to denote where the values should be.
     *      whereArgs: The Arguments to place in the query.
     * where: id = ?, whereArgs(1234)
     *      orderBy: The sort order
     *      limit: the maximum models returned.
     */
    fun query(
        where: String?,
        whereArgs: List<Any> = emptyList(),
        orderBy: String? = null,
        limit: String? = null
    ): MutableList<T> {
        return withEnsuredTable {
            val modelIds = sqlModelStore.queryForModelIds(
                this@Model.tableName,
                this@Model.tableName,
                where,
                whereArgs,
                orderBy,
                limit
            )

            NBCLog.d(
                "Model",
                "Query for $tableName $where returned ${modelIds.joinToString("")}"
            )

            val result = mutableListOf<T>()
            // Ids whose model cannot be loaded are skipped, so the result may be shorter than the
            // id list. Order is kept.
            modelIds.forEach { modelId: String ->
                getById(modelId)?.let { model ->
                    result.add(model)
                }
            }

            return@withEnsuredTable result
        }
    }

    /**
     * Create a sub collection for this model. A sub collection is a subset of items where there are linked to a particular parent.
     */
    fun <P : SqlModelStore.StorableModel> collection(
        tableName: String,
        parentModel: Model<P>,
        itemField: String = "itemId",
        parentField: String = "parentId",
        linkField: String = "id",
        orderField: String = "order"
    ): CollectionModel<P, T> {
        return CollectionModel(
            sqlModelStore,
            tableName,
            this,
            parentModel,
            parentField,
            itemField,
            linkField,
            orderField
        )
    }

    /**
     * Performs a query and deletes the matching items.  Returns the number of deleted items.
     *
     * @param where The SQL where clause template.
     * @param whereArgs The arguments to fill in for the {@code where} clause's template variables.
     * @return The number of deleted elements
     */
    fun delete(where: String? = null, whereArgs: List<Any> = emptyList()): Int {
        return withEnsuredTable {
            val mappedArgs = sqlModelStore.mappedArgs(whereArgs)
            // Matching ids must be read and evicted before the delete runs, because once the rows
            // are gone they can no longer be found. Without a cache this query is skipped.
            cache?.let {
                sqlModelStore.database.query(
                    tableName,
                    arrayOf(SqlModelStore.ID_COLUMN_NAME),
                    where,
                    mappedArgs,
                    null,
                    null,
                    null
                )
                    .use { cursor ->
                        IterableCursor(cursor).forEach {
                            cache.remove(it.getString(0))
                        }
                    }
            }
            return@withEnsuredTable sqlModelStore.database.delete(tableName, where, mappedArgs)
        }
    }

    /**
     * Deletes the Item with the give Id. Returns the number of deleted elements.
     */
    fun deleteById(id: String): Int {
        return withEnsuredTable {
            // Goes through delete so the cached entry is evicted too.
            delete(ItemQueryWhere, listOf(id))
        }
    }

    /**
     * Does a LIMIT 1 query, returns the first value
     */
    fun first(
        where: String? = null,
        whereArgs: List<Any> = emptyList(),
        orderBy: String? = null
    ): T? {
        return withEnsuredTable {
            query(where, whereArgs, orderBy, "1").firstOrNull()
        }
    }

    /**
     * Removes all items from the table that are considered unused by the passed in CleanupDependencies
     */
    fun clearUnreferencedItems(vararg dependencies: SqlModelStore.CleanupDependency): Int {
        return withEnsuredTable {
            // Each dependency's table is ensured first so the NOT IN subquery never names a
            // missing table.
            val selectClauses = dependencies.map { dependency ->
                dependency.table.withEnsuredTable {
                    """ SELECT ${dependency.field} FROM ${dependency.table.tableName} """
                }
            }
            val clearQuery = """
                DELETE FROM $tableName WHERE ${SqlModelStore.ID_COLUMN_NAME} NOT IN
                    (${selectClauses.joinToString(" UNION ")})
                """
            NBCLog.d("Model", "CLEANUP: $clearQuery");
            sqlModelStore.execSQLWithChangeCount(
                clearQuery
            ).also { clearCache() }
        }
    }

    /**
     * Clears any items in the cache.
     */
    fun clearCache(): Unit? {
        return cache?.evictAll()
    }

    /**
     * Removes older models. Returns the count of deleted models.
     */
    fun removeOlder(fieldName: String, limit: Int): Int {
        return withEnsuredTable {
            // The subquery picks the (limit+1)-th largest value and rows strictly below it are
            // deleted, so ties with that value are kept. For example, with values 10,9,8,7,6 and
            // limit 2 it picks 8 and deletes 7 and 6. With limit+1 rows or fewer, the subquery
            // yields NULL and nothing is deleted.
            sqlModelStore.execSQLWithChangeCount(
                "DELETE FROM $tableName WHERE $fieldName < (SELECT $fieldName FROM $tableName order by $fieldName desc limit 1 offset $limit)"
            ).also { clearCache() }
        }
    }


    /**
     * Creates the table.
     */
    private fun createTable() {
        // The comma is emitted only when index columns follow, so the column list stays valid.
        // Index columns are backtick-quoted and untyped.
        val stmt = """CREATE TABLE IF NOT EXISTS $tableName
        (
            ${SqlModelStore.ID_COLUMN_NAME} PRIMARY KEY DEFAULT 'unset',
            ${SqlModelStore.JSON_COLUMN_NAME} TEXT
            ${if (indices.keys.isNotEmpty()) "," else ""}
            ${indices.keys.joinToString(",\n") {
            "`$it`"
        }}
        )
        """
        NBCLog.i("SqlModelStore", "Creating table: $stmt")
        sqlModelStore.database.execSQL(stmt)
    }

    /**
     * Ensures the table has all of the columns it needs.
     */
    private fun ensureColumns(): Boolean {
        val currentColumns = sqlModelStore.database.rawQuery("PRAGMA table_info($tableName);", null)
            .use { cursor ->
                IterableCursor(cursor).map { it.getString(1).lowercase(Locale.getDefault()) }.toSet()
            }
        val missingColumns =
            indices.filter { entry -> !currentColumns.contains(entry.key.lowercase(Locale.getDefault())) }
        missingColumns.forEach { entry ->
            NBCLog.d("Model", "Adding column: $entry")
            val columnName = entry.key
            try {
                sqlModelStore.database.execSQL("ALTER TABLE $tableName ADD COLUMN `$columnName`")
            } catch (e: SQLiteException) {
                // A duplicate-column error is reported as nonfatal and otherwise ignored. Any
                // other SQLite error is rethrown.
                if (e.message?.contains("duplicate column name") != true) {
                    throw e
                } else {
                    D.I().crashManager.reportNonfatal(
                        e,
                        "AlterTableAdd-${currentColumns.joinToString(":")}"
                    )
                }
            }
        }
        // True means at least one column was added and is NULL for all existing rows.
        return missingColumns.isNotEmpty()
    }

    /**
     * Ensures the table has indexes for the custom indices.
     */
    private fun ensureIndices() {
        indices.keys.forEach { key ->
            sqlModelStore.database.execSQL("CREATE INDEX IF NOT EXISTS idx_${tableName}_${key} ON $tableName(`$key`)")
        }
    }

    /**
     * If we just added a column to the table then we need to regenerate all of the data.
     */
    private fun regenerateIndexValues() {
        // Rewrites every row in pages of 100 so that newly added index columns get values. With
        // 250 rows the pages are 100, 100 and 50. With exactly 200 rows, a third empty page ends
        // the loop.
        var offset = 0
        val REFRESH_LIMIT = 100
        do {
            NBCLog.d(
                "SqlModelStore",
                "Updating indices ${itemClass} ${offset}-${offset + REFRESH_LIMIT}"
            )
            // The limit string "offset,count" is passed through as SQLite's LIMIT offset,count.
            val models = query(null, orderBy = null, limit = "$offset,$REFRESH_LIMIT")
            val modelCount = models.count().toLong()
            NBCLog.d("SqlModelStore", "Updated $modelCount")
            offset += modelCount.toInt()
            store(models)
        } while (modelCount == REFRESH_LIMIT.toLong())
    }

    /**
     * Migrates the models from the old `_migrateData` version of the table.
     */
    private fun migrateOldModelData() {
        val oldTableName = "${tableName}_migrateData"
        val oldTableExists = sqlModelStore.database.query(
            "sqlite_master",
            arrayOf("name"),
            "type='table' and name=?",
            arrayOf(oldTableName),
            null,
            null,
            null
        )
            .use { IterableCursor(it).count } > 0
        if (oldTableExists) {
            NBCLog.d("Model", "Doing ${tableName}_migrateData conversion")
            val models = sqlModelStore.database.query(
                oldTableName,
                arrayOf(SqlModelStore.JSON_COLUMN_NAME),
                null,
                null,
                null,
                null,
                null
            )
                .use { cursor ->
                    IterableCursor(cursor).map { sqlModelStore.objectMapper.readValue(it.getString(0), itemClass) }
                }

            // This goes through unsafeStore because it runs inside ensureTable after the schema is
            // already in place.
            unsafeStore(models)

            // The drop comes only after every row parsed and stored. If either step throws, the
            // old table remains for the next attempt.
            sqlModelStore.database.execSQL("DROP TABLE $oldTableName")
            NBCLog.d("Model", "Finished ${tableName}_migrateData conversion")
        }
    }

    /**
     * Does the insertion without checking to ensure the table is in the correct schema state.
     */
    private fun unsafeStore(models: Collection<T>): List<Long> {
        val contentValues = models.map { model ->
            val serialized = objectWriter.writeValueAsString(model)
            ContentValues().apply {
                put(SqlModelStore.JSON_COLUMN_NAME, serialized)
                put(SqlModelStore.ID_COLUMN_NAME, model.id)
                indices.forEach { index ->
                    val value = index.value(model)
                    // Keys are backtick-quoted to match the column names used in createTable and
                    // ensureColumns.
                    put("`" + index.key + "`", sqlModelStore.fieldValue(value))
                }
            }
        }

        // Lets other threads run before and after the bulk insert.
        Thread.yield()
        val result = sqlModelStore.bulkInsert(tableName, contentValues)
        Thread.yield()

        // The cache is refreshed only after the insert returns, keyed by model.id.
        cache?.let { cache ->
            models.forEach {
                cache.put(it.id, it)
            }
        }

        return result
    }

    companion object {

        private val ItemQueryColumns = arrayOf(SqlModelStore.JSON_COLUMN_NAME);
        private val ItemQueryWhere = "${SqlModelStore.ID_COLUMN_NAME}=?";
    }
}
