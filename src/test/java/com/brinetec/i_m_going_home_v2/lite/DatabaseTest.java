/*
 * Checks NotesDbAdapter against the database file named "data". The first test builds that file
 * through MainActivity. The second test writes a version 2 file by hand before any adapter opens
 * it, so opening runs the upgrade instead of the create. tables() reads the table names straight
 * from the file, and @After ends whatever Device started.
 */
package com.brinetec.i_m_going_home_v2.lite;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** NotesDbAdapter's schema, its upgrade and its seeded settings. */
@RunWith(RobolectricTestRunner.class)
public class DatabaseTest {
    /**
     * These are compared as a set, so table order does not matter, and an extra or missing table
     * fails the test.
     */
    private static final Set<String> TABLES = new HashSet<>(Arrays.asList("notes", "TABLE_TRACK_NAME",
            "TABLE_TRACK_POINTS", "TABLE_TEMP_CURRENT_TRACK", "TABLE_TARGET", "TABLE_SATELLITE",
            "TABLE_TEMP_FOR_WAY", "TABLE_SETTING"));

    @After
    public void endWhatTheTestStarted() {
        Device.endAll();
    }

    @Test
    public void aFreshInstallHasAllTablesAndElevenSettingsSeededOnce() {
        // MainActivity has already run insert_setting, so this second call shows that seeding does
        // not add duplicates: the count stays at 11.
        Device.startMain();
        NotesDbAdapter db = new NotesDbAdapter(Device.app()).open();
        db.insert_setting();
        assertEquals(TABLES, tables());

        Cursor settings = db.fetchSetting();
        assertEquals(11, settings.getCount());
        settings.moveToFirst();
        // This is the first and last row in fetchSetting's order, with the values stored as text.
        assertEquals("Speak_degrees_key", settings.getString(0));
        assertEquals("true", settings.getString(1));
        settings.moveToLast();
        assertEquals("shake_key", settings.getString(0));
        assertEquals("false", settings.getString(1));
        settings.close();
        // imperial_units_key is not a voice setting, so the update matches no row and returns
        // false.
        assertFalse(db.UpdateSettingPreference("imperial_units_key", "true"));
        assertTrue(db.UpdateSettingPreference("shake_key", "true"));
        db.close();
    }

    @Test
    public void aVersion2FileIsUpgradedTo3KeepingItsPoints() {
        File file = Device.app().getDatabasePath("data");
        file.getParentFile().mkdirs();
        SQLiteDatabase old = SQLiteDatabase.openOrCreateDatabase(file, null);
        // In version 2, points lived in notes with their coordinates as text in keylat and keylon.
        old.execSQL("create table notes (_id integer primary key autoincrement, title text not null, "
                + "keylon text not null, keylat text not null);");
        ContentValues home = new ContentValues();
        home.put("title", "Home");
        home.put("keylat", "55.75");
        home.put("keylon", "37.61");
        old.insert("notes", null, home);
        // Version 2 is below the adapter's version, so the adapter's open runs the upgrade on this
        // file.
        old.setVersion(2);
        old.close();

        NotesDbAdapter db = new NotesDbAdapter(Device.app()).open();
        assertEquals(TABLES, tables());
        Cursor points = db.fetchPoints();
        assertEquals(1, points.getCount());
        points.moveToFirst();
        assertEquals("Home", points.getString(1));
        // The text "55.75" written by the old schema reads back as the double 55.75.
        assertEquals(55.75, points.getDouble(2), 1e-9);
        assertEquals(37.61, points.getDouble(3), 1e-9);
        points.close();
        db.close();
    }

    private static Set<String> tables() {
        SQLiteDatabase database = SQLiteDatabase.openDatabase(Device.app().getDatabasePath("data").getPath(), null,
                SQLiteDatabase.OPEN_READONLY);
        // The pattern leaves out SQLite's internal tables. android_metadata is dropped below
        // because Android adds it to its databases.
        Cursor names = database.rawQuery("select name from sqlite_master where type = ? and name not like ?",
                new String[] {"table", "%sqlite%"});
        Set<String> tables = new HashSet<>();
        while (names.moveToNext()) {
            tables.add(names.getString(0));
        }
        names.close();
        database.close();
        tables.remove("android_metadata");
        return tables;
    }
}
