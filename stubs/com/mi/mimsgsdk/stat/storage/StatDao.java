package com.mi.mimsgsdk.stat.storage;

import android.database.sqlite.SQLiteDatabase;

/**
 * Stand-in for the MiMsg SDK's statistics table (not served on Maven Central): one row per
 * recorded event.
 */
public class StatDao {

    public static void createTable(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE IF NOT EXISTS stat (_id INTEGER PRIMARY KEY AUTOINCREMENT, "
                + "event TEXT, time INTEGER)");
    }
}
