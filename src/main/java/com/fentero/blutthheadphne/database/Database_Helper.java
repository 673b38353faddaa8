/*
 * Keeps equaliser presets in one SQLite table and turns its rows into Preset_List_Model objects.
 * onCreate defines the columns: a title, five band values stored as text, a preset name, and three
 * INTEGER on/off flags, each paired with a TEXT strength or level. Presets go in through
 * insert_data_values and come out through get_All_single_values, newest first. check_title_exists
 * finds a row by its title, and delete_single_entry and delete_table remove rows by title or all
 * at once. Every method opens the database with getWritableDatabase, but only the insert and the
 * full read close it again.
 */
package com.fentero.blutthheadphne.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.fentero.blutthheadphne.models.Preset_List_Model;

import java.util.ArrayList;

public class Database_Helper extends SQLiteOpenHelper {

    /**
     * Raising this makes SQLiteOpenHelper call onUpgrade, which drops the table, so every saved
     * preset is lost.
     */
    private static final int DATABASE_VERSION = 1;
    private static final String DATABASE_NAME = "EQUALISER_FOR_BLUETOOTH_EARPHONES.DB";

    // Presets table name
    public static final String TABLE_PRESET_VALUES = "PRESETS_VALUE";

    // Presets table column names
    public static final String COL_1 = "Id";
    public static final String COL_2 = "Preset_title";
    /**
     * Frequency_1 to Frequency_5 take freq_1 to freq_5 in that order and are read back into the
     * model fields of the same number.
     */
    public static final String COL_3 = "Frequency_1";
    public static final String COL_4 = "Frequency_2";
    public static final String COL_5 = "Frequency_3";
    public static final String COL_6 = "Frequency_4";
    public static final String COL_7 = "Frequency_5";
    public static final String COL_8 = "Preset_name";
    /**
     * Each *_Enabled column is an INTEGER flag, and the column after it holds that feature's
     * strength or level as TEXT.
     */
    public static final String COL_9 = "Bass_Enabled";
    public static final String COL_10 = "Bass_strength";
    public static final String COL_11 = "Virtualizer_Enabled";
    public static final String COL_12 = "Virtualizer_strength";
    public static final String COL_13 = "Loudness_Enabled";
    public static final String COL_14 = "Loudness_level";

    /**
     * No cursor factory is passed, so the default one is used; the file is created and onCreate is
     * run only on the first getWritableDatabase call.
     */
    public Database_Helper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    // Creating Tables
    @Override
    public void onCreate(SQLiteDatabase db) {
        // Column order here fixes the positional indexes that buildPresetFromCursor reads.
        String CREATE_PRESETS_TABLE = "CREATE TABLE " + TABLE_PRESET_VALUES + "("
                + COL_1 + " INTEGER PRIMARY KEY AUTOINCREMENT,"
                + COL_2 + " TEXT,"
                + COL_3 + " TEXT,"
                + COL_4 + " TEXT,"
                + COL_5 + " TEXT,"
                + COL_6 + " TEXT,"
                + COL_7 + " TEXT,"
                + COL_8 + " TEXT,"
                + COL_9 + " INTEGER,"
                + COL_10 + " TEXT,"
                + COL_11 + " INTEGER,"
                + COL_12 + " TEXT,"
                + COL_13 + " INTEGER,"
                + COL_14 + " TEXT"
                + ")";
        // Runs only when the database file does not exist yet; any later schema change has to go
        // through onUpgrade.
        db.execSQL(CREATE_PRESETS_TABLE);
    }

    // Upgrading database
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Drop older table if existed
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_PRESET_VALUES);

        // Create tables again
        onCreate(db);
    }

    // code to add a new preset
    public long insert_data_values(String title,String freq_1,String freq_2,String freq_3,String freq_4,String freq_5,String preset_name,int bb_enabled,String bass_strength,int is_virtualizer_enabled,String virtualiser_strength,int is_loudness_enabled,String loudness_strength) {
        // Id is not put, so AUTOINCREMENT assigns it; the return value is that new row id, or -1
        // if SQLiteDatabase.insert fails. Nothing checks for an existing title, so the same title
        // can be inserted twice.
        SQLiteDatabase db = this.getWritableDatabase();

        ContentValues values = new ContentValues();
        values.put(COL_2, title); // Preset Title

        values.put(COL_3, freq_1); // Preset Freq 1
        values.put(COL_4, freq_2); // Preset Freq 2
        values.put(COL_5, freq_3); // Preset Freq 3
        values.put(COL_6, freq_4); // Preset Freq 4
        values.put(COL_7, freq_5); // Preset Freq 5

        values.put(COL_8, preset_name); // Preset preset_name
        // Flags are stored as given; any int is accepted, not just 0 or 1.
        values.put(COL_9, bb_enabled);
        values.put(COL_10, bass_strength);

        values.put(COL_11, is_virtualizer_enabled);
        values.put(COL_12,virtualiser_strength);

        values.put(COL_13, is_loudness_enabled);
        values.put(COL_14, loudness_strength);
        // Inserting Row
        long row =  db.insert(TABLE_PRESET_VALUES, null, values);
        db.close(); // Closing database connection
        return  row;
    }

    // Getting all saved presets
    public ArrayList<Preset_List_Model> get_All_single_values() {
        ArrayList<Preset_List_Model> presets = new ArrayList<>();
        SQLiteDatabase db = this.getWritableDatabase();

        // Ordering by Id DESC returns the newest insert first: rows with ids 1, 2 and 3 come back
        // as 3, 2, 1.
        String selectQuery = "SELECT  * FROM " + TABLE_PRESET_VALUES + " ORDER BY " + COL_1 + " DESC" ;
        Cursor cursor = db.rawQuery(selectQuery, null);
        // moveToFirst is false for an empty table, so the method then returns an empty list, never
        // null.
        if (cursor.moveToFirst()) {
            do {
                Preset_List_Model preset = new Preset_List_Model();
                // Columns are looked up by name, so this loop does not depend on the column order
                // in onCreate; the INTEGER Id comes back as text, e.g. 7 as "7".
                preset.setId(cursor.getString(cursor.getColumnIndex(COL_1)));
                preset.setTitle(cursor.getString(cursor.getColumnIndex(COL_2)));
                preset.setFreq_1(cursor.getString(cursor.getColumnIndex(COL_3)));
                preset.setFreq_2(cursor.getString(cursor.getColumnIndex(COL_4)));
                preset.setFreq_3(cursor.getString(cursor.getColumnIndex(COL_5)));
                preset.setFreq_4(cursor.getString(cursor.getColumnIndex(COL_6)));
                preset.setFreq_5(cursor.getString(cursor.getColumnIndex(COL_7)));
                preset.setPreset_name(cursor.getString(cursor.getColumnIndex(COL_8)));
                // getInt yields 0 for a NULL flag column.
                preset.setIs_bb_enabled(cursor.getInt(cursor.getColumnIndex(COL_9)));
                preset.setBass_strength(cursor.getString(cursor.getColumnIndex(COL_10)));
                preset.setIs_virtualizer_enabled(cursor.getInt(cursor.getColumnIndex(COL_11)));
                preset.setVirtualiser_strength(cursor.getString(cursor.getColumnIndex(COL_12)));
                preset.setIs_loudness_enabled(cursor.getInt(cursor.getColumnIndex(COL_13)));
                preset.setLoudness_level(cursor.getString(cursor.getColumnIndex(COL_14)));
                // Adding preset to list
                presets.add(preset);
            } while (cursor.moveToNext());
        }

        cursor.close();
        db.close();
        return presets;
    }
    /**
     * Fills only the title, taken from column index 1 of the cursor's own projection; all other
     * fields stay at their defaults.
     */
    public Preset_List_Model buildPresetFromCursor(Cursor mCursor) {
        Preset_List_Model preset = null;
        // The cursor must already sit on a row, which check_title_exists ensures with moveToFirst;
        // a null cursor gives a null result.
        if (mCursor != null) {
            preset = new Preset_List_Model();
            // With the column list used by check_title_exists, Id is at 0 and Preset_title at 1.
            preset.setTitle(mCursor.getString(1));
        }
        return preset;
    }

    // Deleting presets with the given title
    public long delete_single_entry(String title) {
        SQLiteDatabase db = this.getWritableDatabase();
        // Removes every row whose title matches exactly and returns how many were removed, 0 if
        // none. Because of "" + title, a null title is sent as the text "null".
        return db.delete(TABLE_PRESET_VALUES,COL_2 + "=?",new String[] { "" + title });
    }

    public Preset_List_Model check_title_exists(String preset_title)
    {
        // A DISTINCT query over all columns, filtered on the title, yet only the title of the
        // first matching row is kept.
        Cursor mCursor = this.getWritableDatabase().query(true, TABLE_PRESET_VALUES, new String[]{COL_1,
                        COL_2, COL_3,
                        COL_4, COL_5, COL_6, COL_7, COL_8, COL_9, COL_10,
                        COL_11, COL_12, COL_13, COL_14}, COL_2 + "=?", new String[]{"" + preset_title}, null,
                null, null, null, null);
        Preset_List_Model preset = null;
        // With no matching row the method returns null, so a non-null result means the title
        // exists.
        if (mCursor != null && mCursor.moveToFirst()) {

                preset = buildPresetFromCursor(mCursor);
        }
        // The cursor is closed on both paths before the result is returned.
        if (mCursor != null && !mCursor.isClosed()) {
            mCursor.close();
        }
        return preset;
    }
    /**
     * Empties the table; SQLite's AUTOINCREMENT keeps its counter, so ids for new presets continue
     * after the highest one used before.
     */
    public int delete_table() {
        SQLiteDatabase db = this.getWritableDatabase();
        db.execSQL("delete from "+ TABLE_PRESET_VALUES);
        int result = db.delete(TABLE_PRESET_VALUES, null, null);
        return result;
    }
}
