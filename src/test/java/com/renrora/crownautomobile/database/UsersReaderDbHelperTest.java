/*
 * Checks that UsersReaderDbHelper creates its database file named UserLocal and that its insert
 * and delete statements leave only the rows that were not deleted.
 */
package com.renrora.crownautomobile.database;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.renrora.crownautomobile.database.UsersReaderContract.UserEntry;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class UsersReaderDbHelperTest {
    @Test
    public void keepsAndDeletesUsers() {
        UsersReaderDbHelper helper = new UsersReaderDbHelper(RuntimeEnvironment.getApplication());
        SQLiteDatabase db = helper.getWritableDatabase();
        // getWritableDatabase is what creates the file, so the check has to come after it.
        assertTrue(RuntimeEnvironment.getApplication().getDatabasePath("UserLocal").exists());

        db.execSQL(UsersReaderDbHelper.SQL_INSERT_UPDATE_USER, new Object[] {"alice"});
        db.execSQL(UsersReaderDbHelper.SQL_INSERT_UPDATE_USER, new Object[] {"bob"});
        // alice and bob get ids 1 and 2. Deleting alice leaves bob at id 2, which shows that ids
        // are not renumbered.
        db.execSQL(UsersReaderDbHelper.SQL_DELETE_USER, new Object[] {"alice"});

        try (Cursor cursor = db.query(UserEntry.USERS, new String[] {UserEntry._ID, UserEntry.COLUMN_USER},
                null, null, null, null, UserEntry._ID)) {
            assertTrue(cursor.moveToNext());
            assertEquals(2, cursor.getLong(0));
            assertEquals("bob", cursor.getString(1));
            assertFalse(cursor.moveToNext());
        }
        // Closing the helper also closes db, so db must not be used after this line.
        helper.close();
    }
}
