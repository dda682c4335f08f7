package com.lidroid.xutils;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

/**
 * Stand-in for xUtils' DbUtils (xUtils 2.x is not served): one SQLite database of the app, with
 * only the calls the keyboard makes, its values bound as arguments.
 */
public class DbUtils {
    private final SQLiteDatabase db;

    private DbUtils(SQLiteDatabase db) {
        this.db = db;
    }

    /**
     * Opens the app's database of that name, creating it when absent.
     */
    public static DbUtils create(Context context, String dbName) {
        return new DbUtils(context.openOrCreateDatabase(dbName, Context.MODE_PRIVATE, null));
    }

    /**
     * Runs a statement that returns no rows.
     */
    public void execNonQuery(String sql, Object... args) {
        // Errors come as Android's unchecked SQLException here; xUtils' DbUtils throws its checked
        // DbException.
        db.execSQL(sql, args);
    }

    /**
     * Runs a query; the caller closes the cursor.
     */
    public Cursor execQuery(String sql, String... args) {
        return db.rawQuery(sql, args);
    }
}
