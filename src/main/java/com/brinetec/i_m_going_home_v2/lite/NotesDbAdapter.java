/*
 * Stores routes, their points, two scratch buffers of location fixes, the current target,
 * satellite counts, settings and a notes table of named places in one SQLite database named
 * "data", schema version 3. Access goes through a nested SQLiteOpenHelper. Callers construct the
 * adapter with a Context, must call open() before any other method because mDb is assigned only
 * there, and call close() when finished. Inserts return SQLiteDatabase.insert's new row id, or -1
 * on failure. Deletes and updates return whether at least one row changed. Fetch methods hand back
 * open Cursors. Route points refer to their route only through a stored integer id; the schema
 * declares no foreign keys.
 */
package com.brinetec.i_m_going_home_v2.lite;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

// db содержит в том числе следующие таблицы:
// 1. Старая табица, старая первая версия
// 2. Таблица с тайтлом маршрута. Тут инфа о маршруте, и значение автоинкриментного сквозного ключа.
// 3. Таблица с тркпоинтами. Тут информация по трекПоинтам выделенных в таблице номер 2.
// 4. Таблица с временными тркПоинтами.
// 5. Таблица с информацией по текущему пункту назначения

public class NotesDbAdapter {

    /**
     * Raising this number makes an existing database go through onUpgrade on its next open. A
     * fresh install goes through onCreate only.
     */
    private static final int DATABASE_VERSION = 3; // веpсия БД
    private static final String DATABASE_NAME = "data";

    /////////////////////////// информация по старой таблице
    private static final String KEY_ROWID = "_id";
    /**
     * The notes table declares its coordinate columns as TEXT. Because of SQLite's column
     * affinity, the doubles that callers put there are stored and read back as strings.
     */
    private static final String KEY_TITLE = "title";
    private static final String KEY_LON = "keylon";
    private static final String KEY_LAT = "keylat";
    private static final String DATABASE_TABLE_OLD = "notes";
    private static final String CREATE_DATABASE_TABLE_OLD =
            "create table " + DATABASE_TABLE_OLD + " (" + KEY_ROWID
                    + " integer primary key autoincrement, "
                    + KEY_TITLE + " text not null, " + KEY_LON
                    + " text not null, " + KEY_LAT + " text not null);";

    //////////////////////////// информация по таблице 2, тут хранятся тайтлы по каждому маршруту (и инкриментный сквозной ключ)
    public static final String KEY_ID = "key_id";
    /**
     * These column names are public so callers can look up cursor columns by name. KEY_DATE_TRACK
     * is the timestamp column in every table except notes.
     */
    public static final String KEY_NAME_TRACK = "key_name_track";
    public static final String KEY_DATE_TRACK = "key_date_track";
    private static final String TABLE_TRACK_NAME = "TABLE_TRACK_NAME";
    /**
     * key_id is autoincrement, so ids are never reused after a route is deleted. The date is
     * filled by SQLite with the local time at insert.
     */
    private static final String CREATE_TABLE_TRACK_NAME =
            "CREATE TABLE " + TABLE_TRACK_NAME + "(" + KEY_ID + " INTEGER PRIMARY KEY autoincrement NOT NULL," +
                    KEY_NAME_TRACK + " TEXT," + KEY_DATE_TRACK + " DATETIME DEFAULT (datetime('now','localtime')))";

    ///////////////////////////////// информация по таблице 3, тут хранятся точки каждого маршрута
    private static final String KEY_ID_TRACK_POINTS = "key_id_track_points";
    /**
     * Holds the key_id of the owning row in TABLE_TRACK_NAME. Nothing enforces this link, so
     * deleting a route leaves its points until DeleteTrakPoint runs with the same id.
     */
    private static final String KEY_ID_FROM_TABLE_TRACK_NAME = "key_id_from_table_track_name";
    private static final String KEY_LAT_TRACK_POINTS = "key_latitude";
    private static final String KEY_LON_TRACK_POINTS = "key_longitude";
    private static final String KEY_ACCURACY = "key_accuracy";
    private static final String KEY_ALTITUDE = "key_altitude";
    /**
     * Each point keeps its own copy of the route's name.
     */
    private static final String KEY_NAME_TRACK_FROM_TABLE_TRACK_NAME = "key_name_track_from_table_track_name";
    private static final String TABLE_TRACK_POINTS = "TABLE_TRACK_POINTS";
    private static final String CREATE_TABLE_TRACK_POINTS =
            "CREATE TABLE " + TABLE_TRACK_POINTS + "(" + KEY_ID_TRACK_POINTS + " INTEGER PRIMARY KEY autoincrement NOT NULL," +
                    KEY_ID_FROM_TABLE_TRACK_NAME + " INTEGER," + KEY_LAT_TRACK_POINTS + " REAL," + KEY_LON_TRACK_POINTS + " REAL," +
                    KEY_ACCURACY + " REAL," + KEY_ALTITUDE + " REAL, " + KEY_NAME_TRACK_FROM_TABLE_TRACK_NAME + " TEXT," + KEY_DATE_TRACK +
                    " DATETIME DEFAULT (datetime('now','localtime')))";

    //////////////////////////////// информация таблице 4
    private static final String KEY_ID_TEMP_CURRENT_TRACK = "id_current_track";
    /**
     * These column names are reused by TABLE_TEMP_FOR_WAY, so both scratch buffers have the same
     * layout.
     */
    private static final String KEY_LAT_TEMP_CURRENT_TRACK = "key_latitude_current_track";
    private static final String KEY_LON_TEMP_CURRENT_TRACK = "key_longitude_current_track";
    private static final String KEY_ACCURACY_TEMP_CURRENT_TRACK = "key_accuracy_current_track";
    private static final String KEY_ALTITUDE_TEMP_CURRENT_TRACK = "key_altitude_current_track";
    private static final String TABLE_TEMP_CURRENT_TRACK = "TABLE_TEMP_CURRENT_TRACK";
    private static final String CREATE_TABLE_TEMP_CURRENT_TRACK =
            "CREATE TABLE " + TABLE_TEMP_CURRENT_TRACK + "(" + KEY_ID_TEMP_CURRENT_TRACK + " INTEGER PRIMARY KEY autoincrement NOT NULL," +
                    KEY_LAT_TEMP_CURRENT_TRACK + " REAL," + KEY_LON_TEMP_CURRENT_TRACK + " REAL," +
                    KEY_ACCURACY_TEMP_CURRENT_TRACK + " REAL," + KEY_ALTITUDE_TEMP_CURRENT_TRACK + " REAL," + KEY_DATE_TRACK +
                    " DATETIME DEFAULT (datetime('now','localtime')))";

    /////////////////////////// информация таблице 5
    private static final String KEY_TARGET_ID_FROM_OTHER_TABLE = "key_target_id_from_other_table";
    private static final String KEY_TARGET_NAME = "key_target_name";
    private static final String KEY_TARGET_LAT = "key_target_lat";
    private static final String KEY_TARGET_LON = "key_target_lon";
    private static final String KEY_TARGET_IS_WAY_FLAG = "key_target_is_way_flag";
    private static final String TABLE_TARGET = "TABLE_TARGET";
    /**
     * The table has no primary key. A row is told apart by the caller-supplied id plus the flag
     * column, which the two insert methods set to "point" or "way".
     */
    private static final String CREATE_TABLE_TARGET =
            "CREATE TABLE " + TABLE_TARGET + "(" + KEY_TARGET_ID_FROM_OTHER_TABLE + " INTEGER," +
                    KEY_TARGET_NAME + " TEXT," + KEY_TARGET_LAT + " REAL," + KEY_TARGET_LON + " REAL," +
                    KEY_TARGET_IS_WAY_FLAG + " TEXT," + KEY_DATE_TRACK + " DATETIME DEFAULT (datetime('now','localtime')))";
    // ключ "key_target_is_way_flag" = "point" или "way"

    /////////////////////////////// информация таблице 6
    private static final String KEY_SATELLITE = "key_satellites";
    private static final String KEY_SATELLITE_FIX = "key_satellites_fix";
    private static final String TABLE_SATELLITE = "TABLE_SATELLITE";
    /**
     * Two integer counts plus a timestamp, with no key column.
     */
    private static final String CREATE_TABLE_SATELLITE =
            "CREATE TABLE " + TABLE_SATELLITE + "(" + KEY_SATELLITE + " INTEGER," + KEY_SATELLITE_FIX + " INTEGER," +
                    KEY_DATE_TRACK + " DATETIME DEFAULT (datetime('now','localtime')))";

    ///////////////////////////// информация таблице 7
    private static final String TABLE_TEMP_FOR_WAY = "TABLE_TEMP_FOR_WAY";
    /**
     * Same columns as TABLE_TEMP_CURRENT_TRACK, but a separate table, so clearing one buffer
     * leaves the other untouched.
     */
    private static final String CREATE_TABLE_TEMP_FOR_WAY =
            "CREATE TABLE " + TABLE_TEMP_FOR_WAY + "(" + KEY_ID_TEMP_CURRENT_TRACK + " INTEGER PRIMARY KEY autoincrement NOT NULL," +
                    KEY_LAT_TEMP_CURRENT_TRACK + " REAL," + KEY_LON_TEMP_CURRENT_TRACK + " REAL," +
                    KEY_ACCURACY_TEMP_CURRENT_TRACK + " REAL," + KEY_ALTITUDE_TEMP_CURRENT_TRACK + " REAL," + KEY_DATE_TRACK +
                    " DATETIME DEFAULT (datetime('now','localtime')))";


    ///////////////////////////// информация таблице 8
    private static final String KEY_SETTING = "key_setting";
    private static final String KEY_SETTING_VALUE = "key_setting_value";
    private static final String TABLE_SETTING = "TABLE_SETTING";
    /**
     * The name column has no unique constraint. Only the empty-table check in insert_setting keeps
     * the defaults from being inserted twice.
     */
    private static final String CREATE_TABLE_SETTING =

            "CREATE TABLE " + TABLE_SETTING + "(" + KEY_SETTING + " TEXT," + KEY_SETTING_VALUE + " TEXT," +

                    KEY_DATE_TRACK + " DATETIME DEFAULT (datetime('now','localtime')))";

    private static final String TAG = "NotesDbAdapter";
    private static final String LOG = "DatabaseHelper";


    /**
     * Both fields stay null until open() runs.
     */
    private DatabaseHelper mDbHelper;
    private SQLiteDatabase mDb;

    /**
     * Setting names and their defaults, paired by index. Both arrays hold the same number of
     * entries, which insert_setting relies on. Values are stored as text, so flags are "true" or
     * "false" and numbers such as "50" are strings.
     */
    String[] name_setting = {"Speak_degrees_key", "Speak_hours_key", "Speak_distans_key", "Speak_speed_key",
            "Speak_distance_traveled_key", "Speak_passed_time_key",
            "Speak_remaining_time_key", "Speak_altitude_above_sea_level_key", "Speak_interval_key", "precision_finishing_key", "shake_key"};
    String[] value_setting = {"true", "false", "true", "true", "true", "true","true", "false", "50", "10", "false"};

    /**
     * onCreate builds all eight tables when the database file does not exist yet. onUpgrade only
     * matters for databases that already exist.
     */
    private static class DatabaseHelper extends SQLiteOpenHelper {

        @Override
        public void onCreate(SQLiteDatabase db) {
            db.execSQL(CREATE_DATABASE_TABLE_OLD);
            db.execSQL(CREATE_TABLE_TRACK_NAME);
            db.execSQL(CREATE_TABLE_TRACK_POINTS);
            db.execSQL(CREATE_TABLE_TEMP_CURRENT_TRACK);
            db.execSQL(CREATE_TABLE_TARGET);
            db.execSQL(CREATE_TABLE_SATELLITE);
            db.execSQL(CREATE_TABLE_TEMP_FOR_WAY);
            db.execSQL(CREATE_TABLE_SETTING);
        }

        DatabaseHelper(Context context) {
            super(context, DATABASE_NAME, null, DATABASE_VERSION);
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            Log.d(LOG, " --- onUpgrade database from " + oldVersion + " to " + newVersion + " version --- ");
            // Only the step from version 2 to 3 does anything: it creates the seven tables that
            // version 2 did not have, since notes already exists. Any other pair of versions, for
            // example 1 to 3, falls through both switches and leaves the schema as it is.
            switch (oldVersion) {
                case 2:
                    switch (newVersion) {
                        case 3:
                            Log.e(LOG, "  NOT ERROR!!!-- onUpgrade database from " + oldVersion + " to " + newVersion + " version --- ");
                            db.execSQL(CREATE_TABLE_TRACK_NAME);
                            db.execSQL(CREATE_TABLE_TRACK_POINTS);
                            db.execSQL(CREATE_TABLE_TEMP_CURRENT_TRACK);
                            db.execSQL(CREATE_TABLE_TARGET);
                            db.execSQL(CREATE_TABLE_SATELLITE);
                            db.execSQL(CREATE_TABLE_TEMP_FOR_WAY);
                            db.execSQL(CREATE_TABLE_SETTING);
                            break;
                    }
            }
        }

    }

    /**
     * Seeds the defaults only when the settings table is empty, so stored user choices survive
     * repeated calls. The loop runs over name_setting, so value_setting must be as long. One
     * ContentValues is reused, and each put replaces the previous name and value before the next
     * insert.
     */
    public void insert_setting() {

        // The check counts every row, so a single existing setting row is enough to skip seeding
        // entirely.
        Cursor mCursor = mDb.query(TABLE_SETTING, null, null,
                null, null, null, null);
        if (mCursor.getCount() == 0){
        ContentValues values = new ContentValues();

        // Example: at i = 0 it inserts "Speak_degrees_key" with "true", and at i = 8
        // "Speak_interval_key" with "50". There are eleven rows in total.
        for (int i = 0; i < name_setting.length; i++)
        {
        values.put(KEY_SETTING, name_setting[i]);
        values.put(KEY_SETTING_VALUE, value_setting[i]);

        mDb.insert(TABLE_SETTING, null, values);
        }
}
        // The cursor is closed whether or not seeding ran.
        mCursor.close();
    }





        /**
         * Changes the value of every row whose name matches. Only the value column is written, so
         * the timestamp keeps its insert time. If no row has that name, for example before
         * insert_setting has seeded the table, it returns false and inserts nothing.
         */
        public boolean UpdateSettingPreference(String string_name_setting, String string_state_setting) {
        // сохраняем значение настройки в базе
        ContentValues values = new ContentValues();
        values.put(KEY_SETTING_VALUE, string_state_setting);

        return mDb.update(TABLE_SETTING, values,KEY_SETTING + " = ?", new String[] { string_name_setting }) > 0;

    }

    /**
     * The Context is kept only so open() can build the helper.
     */
    private final Context mCtx;


    public NotesDbAdapter(Context ctx) {
        this.mCtx = ctx;
    }


    /**
     * getWritableDatabase creates or upgrades the file as needed, which runs onCreate or
     * onUpgrade. It returns this so calls can be chained, as in new NotesDbAdapter(ctx).open().
     */
    public NotesDbAdapter open() throws SQLException {
        mDbHelper = new DatabaseHelper(mCtx);
        mDb = mDbHelper.getWritableDatabase();

        return this;
    }


    /**
     * Closing the helper closes the database it opened. mDb still points at that closed database
     * afterwards.
     */
    public void close() {
        mDbHelper.close();
    }


    /**
     * Appends one fix to the current-track buffer. SQLite fills in the id and timestamp.
     */
    public long InsertToTempTable(double lat, double lon, double Ac, double Al) {
        // вставляем точки в TABLE_TEMP_CURRENT_TRACK
        // сделать проверку на отсутствие значений NULL !!!
        ContentValues initialValues = new ContentValues();
        initialValues.put(KEY_LAT_TEMP_CURRENT_TRACK, lat);
        initialValues.put(KEY_LON_TEMP_CURRENT_TRACK, lon);
        initialValues.put(KEY_ACCURACY_TEMP_CURRENT_TRACK, Ac);
        initialValues.put(KEY_ALTITUDE_TEMP_CURRENT_TRACK, Al);

        return mDb.insert(TABLE_TEMP_CURRENT_TRACK, null, initialValues);
    }


    /**
     * The doubles are written into TEXT columns, so fetchPoints returns them as strings.
     */
    public long InsertToOldTable(String title, double lat, double lon) {
        // сделать проверку на отсутствие значений NULL !!!
        ContentValues initialValues = new ContentValues();
        initialValues.put(KEY_TITLE, title);
        initialValues.put(KEY_LON, lon);
        initialValues.put(KEY_LAT, lat);


        return mDb.insert(DATABASE_TABLE_OLD, null, initialValues);
    }


    /**
     * Same as InsertToTempTable, but writes to the buffer that fetchAllNotesTempTableForService
     * reads.
     */
    public long InsertToTempWayTable(double lat, double lon, double Ac, double Al) {
        ContentValues initialValues = new ContentValues();
        initialValues.put(KEY_LAT_TEMP_CURRENT_TRACK, lat);
        initialValues.put(KEY_LON_TEMP_CURRENT_TRACK, lon);
        initialValues.put(KEY_ACCURACY_TEMP_CURRENT_TRACK, Ac);
        initialValues.put(KEY_ALTITUDE_TEMP_CURRENT_TRACK, Al);

        return mDb.insert(TABLE_TEMP_FOR_WAY, null, initialValues);
    }


    /**
     * Returns latitude at column index 0 and longitude at index 1. There is no ORDER BY, so row
     * order is whatever SQLite returns.
     */
    public Cursor fetchAllNotesTempTable() {
        return mDb.query(TABLE_TEMP_CURRENT_TRACK, new String[]{KEY_LAT_TEMP_CURRENT_TRACK,
                        KEY_LON_TEMP_CURRENT_TRACK},
                null, null, null, null, null);
    }

    /**
     * The guidance service's own fixes (table 7, written by InsertToTempWayTable), with the same
     * columns as fetchAllNotesTempTable plus accuracy as column index 2.
     */
    public Cursor fetchAllNotesTempTableForService() {
        return mDb.query(TABLE_TEMP_FOR_WAY, new String[]{KEY_LAT_TEMP_CURRENT_TRACK,
                        KEY_LON_TEMP_CURRENT_TRACK, KEY_ACCURACY_TEMP_CURRENT_TRACK},
                null, null, null, null, null);
    }


    /**
     * Deletes every row. Returns false when the buffer was already empty, because a delete with a
     * null where clause reports the number of rows removed.
     */
    public boolean DeletToTempTable() {

        // удаляет все!
        return mDb.delete(TABLE_TEMP_CURRENT_TRACK, null, null) > 0;

    }

    public boolean DeletToTempTableForWay() {

        // удаляет все!
        return mDb.delete(TABLE_TEMP_FOR_WAY, null, null) > 0;

    }


    /**
     * The returned row id is the route's key_id, the value that InsertNewPoint takes as num and
     * that DeleteTrakName and DeleteTrakPoint match on.
     */
    public long insertNewNameTrack(String name) {
        ContentValues initialValues = new ContentValues();
        initialValues.put(KEY_NAME_TRACK, name);
        return mDb.insert(TABLE_TRACK_NAME, null, initialValues);
    }

    public Cursor fetchNameTrack() {     // для получения всех имен треков
        return mDb.query(TABLE_TRACK_NAME, new String[]{KEY_NAME_TRACK},
                null, null, null, null, null);
    }

    public Cursor fetchSetting() {     // для получения настроек
        return mDb.query(TABLE_SETTING, new String[]{KEY_SETTING,
                        KEY_SETTING_VALUE},
                null, null, null, null, null);
    }

    public Cursor fetchNamePoint() {     // для получения имен точек
        return mDb.query(DATABASE_TABLE_OLD, new String[]{KEY_TITLE},
                null, null, null, null, null);
    }

    /**
     * Columns: key_id at index 0, name at 1, and the date as text in SQLite's "YYYY-MM-DD
     * HH:MM:SS" form at 2.
     */
    public Cursor fetchNameAndDateTrack() {     // для получения имени трека и даты

        return mDb.query(TABLE_TRACK_NAME, new String[]{KEY_ID, KEY_NAME_TRACK, KEY_DATE_TRACK},
                null, null, null, null, null);
    }

    public Cursor fetchPoints() {     // для получения мест со всеми данными

        return mDb.query(DATABASE_TABLE_OLD, new String[]{KEY_ROWID, KEY_TITLE,
                        KEY_LAT, KEY_LON},
                null, null, null, null, null);
    }

    /**
     * Sorting by title uses SQLite's default BINARY collation, so the order is case-sensitive and
     * uppercase titles come before lowercase ones.
     */
    public Cursor fetchPointsAlphabetically() {     // для получения мест со всеми данными
        // в алфавитном порядке
        return mDb.query(DATABASE_TABLE_OLD, new String[]{KEY_ROWID, KEY_TITLE,
                        KEY_LAT, KEY_LON},
                null, null, null, null, KEY_TITLE);
    }

    /**
     * Returns every route's name and id with no aggregation or ordering. Any maximum has to be
     * worked out from the cursor.
     */
    public Cursor extract_max_int_name_track() {     // для получения имен треков

        return mDb.query(TABLE_TRACK_NAME, new String[]{KEY_NAME_TRACK, KEY_ID},
                null, null, null, null, null);
    }

    /**
     * num is the route's key_id from insertNewNameTrack. It is what fetch_Current_way and
     * DeleteTrakPoint later filter on.
     */
    public long InsertNewPoint(int num, double lat, double lon,
                               double Ac, double Altit, String name) {
        // сделать проверку на отсутствие значений NULL !!!
        ContentValues initialValues = new ContentValues();
        initialValues.put(KEY_ID_FROM_TABLE_TRACK_NAME, num);
        initialValues.put(KEY_LAT_TRACK_POINTS, lat);
        initialValues.put(KEY_LON_TRACK_POINTS, lon);
        initialValues.put(KEY_ACCURACY, Ac);
        initialValues.put(KEY_ALTITUDE, Altit);
        initialValues.put(KEY_NAME_TRACK_FROM_TABLE_TRACK_NAME, name);

        return mDb.insert(TABLE_TRACK_POINTS, null, initialValues);
    }

    /**
     * Matches on the route id, not on each point's own key, so it removes all points of that route
     * at once.
     */
    public boolean DeleteTrakPoint(int number_trak) {

        return mDb.delete(TABLE_TRACK_POINTS, KEY_ID_FROM_TABLE_TRACK_NAME +
                "=" + number_trak, null) > 0;
    }

    /**
     * Removes only the route's row. Its points remain until DeleteTrakPoint is called with the
     * same id.
     */
    public boolean DeleteTrakName(int id_number) {

        return mDb.delete(TABLE_TRACK_NAME, KEY_ID + "=" + id_number, null) > 0;
    }

    public boolean DeletePointTablet(int rowId) {

        return mDb.delete(DATABASE_TABLE_OLD, KEY_ROWID + "=" + rowId, null) > 0;
    }

    /**
     * The id argument is not used. Every row of the target table is removed.
     */
    public boolean DeleteFromCurrentTarget(int id) {

        return mDb.delete(TABLE_TARGET, null, null) > 0;
    }

    /**
     * Marks the target row as "point". The same id column can also hold route ids written by
     * InsertFromCurrentTarget.
     */
    public long InsertFromCurrentTargetPoints(int new_id, String new_name, double new_lat, double new_lon) {
        // сделать проверку на отсутствие значений NULL !!!
        // пишет точку
        ContentValues initialValues = new ContentValues();
        initialValues.put(KEY_TARGET_ID_FROM_OTHER_TABLE, new_id);
        initialValues.put(KEY_TARGET_NAME, new_name);
        initialValues.put(KEY_TARGET_LAT, new_lat);
        initialValues.put(KEY_TARGET_LON, new_lon);
        initialValues.put(KEY_TARGET_IS_WAY_FLAG, "point");

        return mDb.insert(TABLE_TARGET, null, initialValues);
    }

    /**
     * Identical to InsertFromCurrentTargetPoints except that the flag is "way".
     */
    public long InsertFromCurrentTarget(int new_id, String new_name, double new_lat, double new_lon) {
        // сделать проверку на отсутствие значений NULL !!!
        // пишет трек
        ContentValues initialValues = new ContentValues();
        initialValues.put(KEY_TARGET_ID_FROM_OTHER_TABLE, new_id);
        initialValues.put(KEY_TARGET_NAME, new_name);
        initialValues.put(KEY_TARGET_LAT, new_lat);
        initialValues.put(KEY_TARGET_LON, new_lon);
        initialValues.put(KEY_TARGET_IS_WAY_FLAG, "way");

        return mDb.insert(TABLE_TARGET, null, initialValues);
    }

    /**
     * Removes the target rows whose stored id equals id, whatever their flag. A place and a route
     * that share a numeric id would both match.
     */
    public boolean DeleteFromCurrentTarget_if_target_is_current(int id) {
        // так как у нас только одна цель, даже если цель - целый маршрут, то удаление происходит
        // без проблем...

        return mDb.delete(TABLE_TARGET, KEY_TARGET_ID_FROM_OTHER_TABLE + "=" + id, null) > 0;
    }

    /**
     * Column order: name at 0, id at 1, flag at 2, latitude at 3, longitude at 4.
     * fetch_Current_target_point runs the same query.
     */
    public Cursor fetch_Current_target() {
        // Получение целей, пока цель только одна

        return mDb.query(TABLE_TARGET, new String[]{KEY_TARGET_NAME,
                        KEY_TARGET_ID_FROM_OTHER_TABLE, KEY_TARGET_IS_WAY_FLAG, KEY_TARGET_LAT, KEY_TARGET_LON},
                null, null, null, null, null);
    }

    public Cursor fetch_Current_target_point() {
        // Получение целей, пока цель только одна

        return mDb.query(TABLE_TARGET, new String[]{KEY_TARGET_NAME,
                        KEY_TARGET_ID_FROM_OTHER_TABLE, KEY_TARGET_IS_WAY_FLAG, KEY_TARGET_LAT, KEY_TARGET_LON},
                null, null, null, null, null);
    }

    /**
     * Returns latitude, longitude and accuracy at indices 0 to 2, the same layout as
     * fetchAllNotesTempTableForService. The points belong to the route whose key_id equals num.
     */
    public Cursor fetch_Current_way(int num) {
        // Получение точек маршрута
        return mDb.query(TABLE_TRACK_POINTS, new String[]{KEY_LAT_TRACK_POINTS,
                        KEY_LON_TRACK_POINTS, KEY_ACCURACY},
                KEY_ID_FROM_TABLE_TRACK_NAME + "=" + num, null, null, null, null);
    }

    /**
     * Gives at most one row, because _id is the primary key.
     */
    public Cursor fetchPointsForUpdate(int rowId) {     // для получения одного места со всеми данными
        return mDb.query(DATABASE_TABLE_OLD, new String[]{KEY_ROWID, KEY_TITLE,
                        KEY_LAT, KEY_LON},
                KEY_ROWID + "=" + rowId, null, null, null, null);
    }


    /**
     * Binds rowId as a ? argument, unlike the deletes, which build their where clause by
     * concatenation. If no row has that id it returns false and inserts nothing.
     */
    public boolean UpdatePoint(int rowId, String title, double lat,
                               double lon) {
        // обновляем место в базе
        String[] number = {String.valueOf(rowId)};


        ContentValues initialValues = new ContentValues();
        initialValues.put(KEY_TITLE, title);
        initialValues.put(KEY_LON, lon);
        initialValues.put(KEY_LAT, lat);


        return mDb.update(DATABASE_TABLE_OLD, initialValues, KEY_ROWID + " = ?", number) > 0;
    }

}
