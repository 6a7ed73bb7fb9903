/*
 * Records the file paths of cached play files in a SQLite table so that the files can be deleted
 * later. insert adds a path row, select returns every path, and clear deletes each listed file
 * that still exists before wiping the table. One instance is shared through getInstance and holds
 * a writable database opened in its constructor.
 */
package com.calledor.mentaldoctor.manager;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.io.File;
import java.util.ArrayList;

public class CacheManager extends SQLiteOpenHelper {
    private static final String TABLE_NAME = "PlayCache";
    private static final String DATABASE_NAME = "mentalDB.db";

    private static CacheManager instance = null;
    private Context context;
    private SQLiteDatabase database;

    /**
     * The first caller's context is the one kept for the life of the process.
     */
    public static CacheManager getInstance(Context context) {
        if (instance == null) {
            instance = new CacheManager(context);
        }

        return instance;
    }

    private CacheManager(Context context ) {
        super(context, DATABASE_NAME , null, 1);
        this.context = context;
        // Opening here runs onCreate on first use, so the table exists before any insert.
        database = this.getWritableDatabase();
    }

    public void clear() {
        ArrayList<String> cacheList = select();
        // Rows are removed only when at least one exists; files already gone are skipped, and the
        // table is wiped whether or not each file delete succeeded.
        if(!cacheList.isEmpty()) {
            for(String path : cacheList) {
                File file = new File(path);
                if(file.exists()) {
                    file.delete();
                }
            }

            delete();
        }
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        String sql = "CREATE TABLE " + TABLE_NAME + " ("
                + "  _ID INTEGER PRIMARY KEY AUTOINCREMENT, "
                + " PATH TEXT, "
                + "CREATEDAT DATETIME DEFAULT CURRENT_TIMESTAMP"
                + ")";
        db.execSQL(sql);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Any version change drops the table, discarding the recorded paths without deleting their
        // files.
        String sql = "drop table if exists " + TABLE_NAME;
        db.execSQL(sql);
        onCreate(db);
    }

    public void insert(String path) {
        ContentValues values = new ContentValues();
        values.put("PATH", path);
        database.insert(TABLE_NAME, null, values);
    }

    public void delete() {
        database.delete(TABLE_NAME, null, null);
    }

    /**
     * Returns every PATH in the order SQLite yields without an ORDER BY clause; an empty table
     * gives an empty list.
     */
    public ArrayList<String> select() {
        ArrayList<String> toReturn = new ArrayList<String>();
        Cursor cursor = database.query(TABLE_NAME, null, null, null,
                null, null, null);
        while (cursor.moveToNext()) {
            String path = cursor.getString(cursor.getColumnIndex("PATH"));
            toReturn.add(path);
        }
        cursor.close();
        return toReturn;
    }
}
