/*
 * Opens the local SQLite database UserLocal at version 1 and creates the Users table on first
 * open, with an autoincrement _ID and a BLOB User column. Callers run the public insert and delete
 * statements, each with one bound argument.
 */
package com.renrora.crownautomobile.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.renrora.crownautomobile.database.UsersReaderContract.UserEntry;

public class UsersReaderDbHelper extends SQLiteOpenHelper {
    public static final int DATABASE_VERSION = 1;
    public static final String DATABASE_NAME = "UserLocal";

    /**
     * Each insert adds a new row, even for a value already stored; the delete removes every row
     * whose User equals the bound value.
     */
    public static final String SQL_INSERT_UPDATE_USER = "INSERT INTO " + UserEntry.USERS + "(" + UserEntry.COLUMN_USER + ") VALUES (?)";
    public static final String SQL_DELETE_USER = "DELETE FROM " + UserEntry.USERS + " WHERE " + UserEntry.COLUMN_USER + " = ?";

    private static final String SQL_CREATE_ENTRIES =
            "CREATE TABLE IF NOT EXISTS " + UserEntry.USERS + " (" +
                    UserEntry._ID + " INTEGER PRIMARY KEY AUTOINCREMENT," +
                    UserEntry.COLUMN_USER + " BLOB);";

    private static final String SQL_DELETE_ENTRIES =
            "DROP TABLE IF EXISTS " + UserEntry.USERS;

    public UsersReaderDbHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }
    public void onCreate(SQLiteDatabase db) {
        db.execSQL(SQL_CREATE_ENTRIES);
    }
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

    }
    /**
     * SQLiteOpenHelper's default onDowngrade throws. This override lets a database with a higher
     * stored version still open, by routing the call to onUpgrade.
     */
    public void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        onUpgrade(db, oldVersion, newVersion);
    }
}
