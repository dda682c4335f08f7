/*
 * A SQLite-backed ContentProvider for the SDK's cache. Every query, insert, update and delete maps
 * the Uri's last path segment to a table through table(), so an unknown code throws
 * IllegalArgumentException. onCreate only builds the helper; the database file is opened, and its
 * tables created, on the first call that needs it.
 */
package com.duapps.ad.stats;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;

/**
 * The SDK's cache store, a SQLite provider with two tables: code 9 (key, data, ts) and code 2
 * (pkgName, cdata, ctime: cached ad items).
 */
public class DuAdCacheProvider extends ContentProvider {
    private SQLiteOpenHelper helper;

    /**
     * The Uri of a table by its code (9 or 2).
     */
    public static Uri getUri(Context context, int code) {
        return Uri.parse("content://" + context.getPackageName() + ".DuAdCacheProvider/" + code);
    }

    private static String table(Uri uri) {
        // Only the last segment is read, so any path ending in 9 or 2 reaches a table.
        String code = uri.getLastPathSegment();
        if ("9".equals(code)) {
            return "cache";
        } else if ("2".equals(code)) {
            return "items";
        }
        throw new IllegalArgumentException("unknown table " + uri);
    }

    @Override
    public boolean onCreate() {
        // Version 1; raising it would call onUpgrade, which leaves the existing tables as they
        // are.
        helper = new SQLiteOpenHelper(getContext(), "du_ad_cache.db", null, 1) {
            @Override
            public void onCreate(SQLiteDatabase db) {
                // key is UNIQUE, so inserting a second row with the same key fails.
                db.execSQL("CREATE TABLE cache (_id INTEGER PRIMARY KEY AUTOINCREMENT, key TEXT UNIQUE, data TEXT, ts INTEGER)");
                db.execSQL("CREATE TABLE items (_id INTEGER PRIMARY KEY AUTOINCREMENT, pkgName TEXT, cdata TEXT, ctime INTEGER)");
            }

            @Override
            public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            }
        };
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        return helper.getReadableDatabase().query(table(uri), projection, selection, selectionArgs, null, null, sortOrder);
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        long id = helper.getWritableDatabase().insert(table(uri), null, values);
        // SQLiteDatabase.insert returns -1 on failure, such as a duplicate key, and the caller
        // then gets null instead of a row Uri.
        return id < 0 ? null : ContentUris.withAppendedId(uri, id);
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        // Returns the number of rows changed; a null selection applies to every row of the table.
        return helper.getWritableDatabase().update(table(uri), values, selection, selectionArgs);
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return helper.getWritableDatabase().delete(table(uri), selection, selectionArgs);
    }

    @Override
    public String getType(Uri uri) {
        // No MIME type is given for any Uri.
        return null;
    }
}
