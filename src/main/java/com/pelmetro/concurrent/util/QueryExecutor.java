/*
 * Single-method callback that runs work against a given SQLite database.
 */
package com.pelmetro.concurrent.util;

import android.database.sqlite.SQLiteDatabase;

public interface QueryExecutor {
    void run(SQLiteDatabase db);
}
