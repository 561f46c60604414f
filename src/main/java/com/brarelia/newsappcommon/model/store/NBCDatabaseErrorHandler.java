package com.brarelia.newsappcommon.model.store;

import android.database.DatabaseErrorHandler;
import android.database.DefaultDatabaseErrorHandler;
import android.database.sqlite.SQLiteDatabase;

import com.brarelia.newsappcommon.injection.D;

/**
 * Handles corruption of the SQLite database:
 * removes all saved Etag headers, reports a non-fatal error
 * and then lets the default handler deal with the database.
 */
public final class NBCDatabaseErrorHandler implements DatabaseErrorHandler {
    private final DefaultDatabaseErrorHandler defaultHandler = new DefaultDatabaseErrorHandler();

    @Override
    public void onCorruption(SQLiteDatabase dbObj) {
        // Etags are cleared first, since the data they were saved with may be lost when the
        // default handler removes the database.
        D.I().getEtagStore().clearHeaders();
        D.I().getCrashManager().reportNonfatal(
                new RuntimeException("Recovering from corrupt database"),
                "DatabaseErrorHandler:onCorrupt");
        // Must stay last: the default handler deletes the corrupt database file.
        defaultHandler.onCorruption(dbObj);
    }
}
