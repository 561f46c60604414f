/*
 * Wraps a Cursor so it can be iterated, delegating Cursor calls and returning itself after moving
 * to the next row.
 */
package com.brarelia.newsappcommon.sql

import android.database.Cursor

/**
 * Cursor wrapper that can be iterated row by row
 */
class IterableCursor(cursor: Cursor) : Cursor by cursor, Iterable<Cursor> {

    override fun iterator(): MutableIterator<Cursor> {
        return object : MutableIterator<Cursor> {
            override fun remove() {
                throw UnsupportedOperationException("Operation is not supported for read-only collection")
            }

            override fun hasNext(): Boolean {
                // From position -1 with count 3 this holds at -1, 0 and 1; count 0 yields no rows.
                return position < count - 1
            }

            override fun next(): Cursor {
                if (!moveToNext()) {
                    throw IllegalStateException()
                }
                return this@IterableCursor
            }
        }
    }
}
