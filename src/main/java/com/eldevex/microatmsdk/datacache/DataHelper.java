/*
 * Defines the local SQLite schema and creates it: a key/value table used as a preference store,
 * and a table caching manufacturer id and name pairs. The SQL strings are built from the same
 * column constants that DataSource queries with, so renaming a constant changes the schema and the
 * queries together. SQLiteOpenHelper calls onCreate when the database is first opened and
 * onUpgrade when DATABASE_VERSION is raised.
 */
package com.eldevex.microatmsdk.datacache;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class DataHelper extends SQLiteOpenHelper {
    // data base fields
    public static final String SHARED_PREF_TABLE_NAME = "sharedpreferences";
    public static final String SHARED_PREF_KEY_ID = "SHARED_PREF_KEY_ID";
    /**
     * No unique constraint is declared on this column; DataSource.set() keeps one row per key only
     * by calling exists() before it inserts.
     */
    public static final String SHARED_PREF_COLUMN_KEY = "KEY";
    public static final String SHARED_PREF_COLUMN_VALUE = "VALUE";
    /**
     * Projection order matters: DataSource.cursorToItem reads index 0 as the key and index 1 as
     * the value.
     */
    public static final String[] SHARED_PREF_COLUMNS = {SHARED_PREF_COLUMN_KEY,SHARED_PREF_COLUMN_VALUE};

    protected static final String MICROATM_MANUFACTURER_KEY_ID = "MICROATM_MANUFACTURER_KEY_ID";
    protected static final String MICROATM_MANUFACTURER_COLUMN_ID = "MICROATM_MANUFACTURER_COLUMN_ID";
    protected static final String MICROATM_MANUFACTURER_COLUMN_NAME = "MICROATM_MANUFACTURER_COLUMN_NAME";
    public static final String MICROATM_MANUFACTURER_TABLE_NAME = "MICROATM_MANUFACTURER";

    // Database creation sql statement
    public static final String SHARED_PREF_DATABASE_CREATE = "create table "
            + SHARED_PREF_TABLE_NAME + "(" + SHARED_PREF_KEY_ID
            + " INTEGER PRIMARY KEY AUTOINCREMENT," + SHARED_PREF_COLUMN_KEY
            + " text not null, " + SHARED_PREF_COLUMN_VALUE + " text not null"
            + ");";

    public static final String MICROATM_MANUFACTURER_DATABASE_CREATE = "create table "
            + MICROATM_MANUFACTURER_TABLE_NAME + "(" + MICROATM_MANUFACTURER_KEY_ID
            + " INTEGER PRIMARY KEY AUTOINCREMENT," + MICROATM_MANUFACTURER_COLUMN_ID
            + " INTEGER, " + MICROATM_MANUFACTURER_COLUMN_NAME + " TEXT "
            + ");";

    public static final String DATABASE_NAME = "eldevex_microatm";
    public static final int DATABASE_VERSION = 1;

    public DataHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase database) {
        database.execSQL(SHARED_PREF_DATABASE_CREATE);
        database.execSQL(MICROATM_MANUFACTURER_DATABASE_CREATE);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Any version bump drops both tables and recreates them empty, so stored token, session
        // and cached manufacturers are lost rather than migrated.
        db.execSQL("DROP TABLE IF EXISTS " + SHARED_PREF_TABLE_NAME);
        db.execSQL("DROP TABLE IF EXISTS " + MICROATM_MANUFACTURER_TABLE_NAME);
        onCreate(db);
    }

}
