/*
 * Wraps the DataHelper database in two inner-class accessors: ShardPreferences, a string key/value
 * store, and MicroAtmManufacturer, a cache of manufacturer id/name rows. Both share the outer
 * database field; each public accessor method opens it on entry and closes the helper on exit, so
 * nested calls such as set() calling exists() then create() reopen a connection the inner call
 * just closed. ShardPreferences swallows storage exceptions and falls back to defaults: an empty
 * string, -1 or an empty list.
 */
package com.eldevex.microatmsdk.datacache;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;

import com.eldevex.microatmsdk.data.MicroAtmManufacturerModel;
import com.eldevex.microatmsdk.utils.Utils;

import java.util.ArrayList;
import java.util.List;

public class DataSource {
    private SQLiteDatabase database;
    private DataHelper dbHelper;
    public ShardPreferences shardPreferences;
    public MicroAtmManufacturer microAtmManufacturer;

    /**
     * If helper construction throws SQLiteException or VerifyError, the error is ignored and all
     * three fields stay null.
     */
    public DataSource(Context context) {
        try {
            dbHelper = new DataHelper(context);
            shardPreferences = new ShardPreferences();
            microAtmManufacturer = new MicroAtmManufacturer();
        } catch (SQLiteException e) {

        } catch (VerifyError e) {

        }
    }

    /**
     * The field is reused while open; after close() it still references a closed instance, which
     * is why isOpen is tested as well as null. Exceptions from getWritableDatabase are dropped,
     * leaving the field as it was.
     */
    public void open() throws SQLException {
        if ((database != null && !database.isOpen()) || database == null) {
            try {
                database = dbHelper.getWritableDatabase();
            } catch (Exception e) {

            }
        }
    }

    /**
     * Unlike open(), a failure to get the database propagates here, and the read methods call this
     * outside their try blocks.
     */
    public void openRead() throws SQLException {
        if ((database != null && !database.isOpen()) || database == null) {
            database = dbHelper.getReadableDatabase();
        }
    }

    /**
     * Closes through the helper, which closes the database it handed out; the database field
     * itself is not cleared.
     */
    public void close() {
        if (database != null && database.isOpen()) {
            dbHelper.close();
        }
    }

    public class ShardPreferences {
        /**
         * Upsert by key: a value that Utils.isValidString rejects is stored as the empty string,
         * and a rejected key stores nothing. Example: set("TOKEN", "x") with no TOKEN row sees
         * exists() return -1 and inserts; a second call gets the row id back and updates VALUE
         * instead.
         */
        public void set(String key, String value) {
            open();
            try {
                value = Utils.isValidString(value) ? value : "";
                if (Utils.isValidString(key)) {
                    int id = exists(key);
                    if (id == -1) {
                        create(key, value);
                    } else {
                        update(key, value);
                    }
                }
            } catch (Exception e) {

            }
            close();
        }

        public void update(String key, String value) {
            open();
            try {
                ContentValues values = new ContentValues();
                values.put(DataHelper.SHARED_PREF_COLUMN_VALUE, value);
                database.update(DataHelper.SHARED_PREF_TABLE_NAME, values,
                        DataHelper.SHARED_PREF_COLUMN_KEY + " = ?",
                        new String[]{key});
            } catch (Exception e) {

            }
            close();
        }

        public void create(String key, String value) {
            open();
            try {
                ContentValues values = new ContentValues();
                values.put(DataHelper.SHARED_PREF_COLUMN_KEY, key);
                values.put(DataHelper.SHARED_PREF_COLUMN_VALUE, value);
                database.insert(DataHelper.SHARED_PREF_TABLE_NAME, null,
                        values);
            } catch (Exception e) {

            }
            close();
        }

        public void delete(String key) {
            open();
            try {
                database.delete(DataHelper.SHARED_PREF_TABLE_NAME,
                        DataHelper.SHARED_PREF_COLUMN_KEY + " = ?",
                        new String[]{key});
            } catch (Exception e) {

            }
            close();
        }

        /**
         * Returns the rows collected before any failure, or an empty list when the table is empty
         * or the query fails.
         */
        public List<SharedPreferenceItem> getAll() {
            Cursor cursor;
            openRead();
            List<SharedPreferenceItem> items = new ArrayList<SharedPreferenceItem>();
            try {
                cursor = database.query(DataHelper.SHARED_PREF_TABLE_NAME,
                        DataHelper.SHARED_PREF_COLUMNS, null, null, null, null,
                        null);
                cursor.moveToFirst();
                while (!cursor.isAfterLast()) {
                    SharedPreferenceItem item = cursorToItem(cursor);
                    items.add(item);
                    cursor.moveToNext();
                }
            } catch (Exception e) {
                cursor = null;
            }
            if (cursor != null) {
                cursor.close();
            }
            close();
            return items;
        }

        /**
         * Returns VALUE from the first row matching key, or the empty string when none matches or
         * the query fails; HttpRequest reads SESSION_ID and TOKEN through this.
         */
        public String getValue(String key) {
            Cursor c;
            String val = "";
            openRead();
            try {
                String selectQuery = "SELECT  " + DataHelper.SHARED_PREF_COLUMN_VALUE + " FROM "
                        + DataHelper.SHARED_PREF_TABLE_NAME + " WHERE " + DataHelper.SHARED_PREF_COLUMN_KEY + " = ?";
                c = database.rawQuery(selectQuery, new String[]{key});
                if (c.moveToFirst())
                    val = c.getString(0);
            } catch (Exception e) {
                c = null;
            }
            if (c != null) {
                c.close();
            }

            close();
            return val;
        }

        /**
         * Returns SHARED_PREF_KEY_ID of the first matching row, or -1 when there is none or the
         * query fails; set() uses -1 to choose insert over update.
         */
        public int exists(String key) {
            int id = -1;
            openRead();
            try {
                String selectQuery = "SELECT  " + DataHelper.SHARED_PREF_KEY_ID + " FROM "
                        + DataHelper.SHARED_PREF_TABLE_NAME + " WHERE " + DataHelper.SHARED_PREF_COLUMN_KEY + " = ?";
                Cursor c = database.rawQuery(selectQuery, new String[]{key});
                if (c.moveToFirst())
                    id = c.getInt(0);
                c.close();
            } catch (Exception e) {

            }
            close();
            return id;
        }

        private SharedPreferenceItem cursorToItem(Cursor cursor) {
            SharedPreferenceItem item = new SharedPreferenceItem(
                    cursor.getString(0), cursor.getString(1));
            return item;
        }

    }

    public class MicroAtmManufacturer {
        public void truncateTable() {
            open();
            if (database != null) {
                database.execSQL("DELETE FROM " + DataHelper.MICROATM_MANUFACTURER_TABLE_NAME);
            }
            close();
        }

        public void clearAll() {
            open();
            database.execSQL("DELETE FROM " + DataHelper.MICROATM_MANUFACTURER_TABLE_NAME);
            close();
        }

        /**
         * Replaces the whole cache with the given list and returns how many inserts succeeded, or
         * -1 when Utils.isValidArrayList rejects the list. Example: three models where one insert
         * returns -1 give a count of 2.
         */
        public int cacheManufacturerDevices(List<MicroAtmManufacturerModel> list) {

            int count = 0;
            if (!Utils.isValidArrayList((ArrayList) list)) return -1;
            // truncateTable closes the connection on exit, so the open() below reopens it before
            // the transaction begins.
            truncateTable();

            open();
            database.beginTransaction();
            for (MicroAtmManufacturerModel items : list) {
                ContentValues values = new ContentValues();
                values.put(DataHelper.MICROATM_MANUFACTURER_COLUMN_ID, items.getId());
                values.put(DataHelper.MICROATM_MANUFACTURER_COLUMN_NAME, items.getName());

                long rowId = database.insert(DataHelper.MICROATM_MANUFACTURER_TABLE_NAME, null, values);
                // insert returns -1 on failure, so only rows that were actually written are
                // counted.
                if (rowId > -1) count++;
            }
            // Marking success before endTransaction commits all inserts at once; without it
            // endTransaction rolls them all back.
            database.setTransactionSuccessful();
            database.endTransaction();
            close();

            return count;
        }

        public ArrayList<MicroAtmManufacturerModel> getAllManufacturerDevices() {
            ArrayList<MicroAtmManufacturerModel> manufacturerList = new ArrayList<>();
            Cursor cursor = null;
            openRead();

            // SELECT * also returns the autoincrement key column first, so the wanted columns are
            // looked up by name rather than by position.
            cursor = database.rawQuery("SELECT * FROM " + DataHelper.MICROATM_MANUFACTURER_TABLE_NAME, null);

            if (cursor.moveToFirst()) {
                int id = cursor.getColumnIndex(DataHelper.MICROATM_MANUFACTURER_COLUMN_ID);
                int name = cursor.getColumnIndex(DataHelper.MICROATM_MANUFACTURER_COLUMN_NAME);

                do {

                    MicroAtmManufacturerModel manufacturerModel = new MicroAtmManufacturerModel();
                    manufacturerModel.setId(cursor.getInt(id));
                    manufacturerModel.setName(cursor.getString(name));

                    manufacturerList.add(manufacturerModel);

                } while (cursor.moveToNext());
            }
            cursor.close();


            close();
            return manufacturerList;
        }
    }
}
