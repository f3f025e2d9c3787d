/*
 * Names the SQLite table Users and its User column, with _ID coming from BaseColumns.
 */
package com.renrora.crownautomobile.database;

import android.provider.BaseColumns;

public final class UsersReaderContract {
    private UsersReaderContract() {}

    public static class UserEntry implements BaseColumns {
        public static final String USERS = "Users";
        public static final String COLUMN_USER = "User";
    }
}
