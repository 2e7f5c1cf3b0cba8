/*
 * Opens the local SQLite database named by DB_NAME and hands out one shared helper built from the
 * application context. The table is created through StatDao when the database file is first made.
 */
package com.mi.mimsgsdk.stat.storage;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.mi.milinkforgame.sdk.base.Global;

public class DBOpenHelper extends SQLiteOpenHelper {
    private final static String DB_NAME = "mimsg";
    private final static int VERSION = 1;

    /**
     * This holder class is loaded only on the first getInstance call, so the shared helper is
     * built lazily, and class initialization runs just once even under concurrent calls.
     */
    private static class InstanceHolder {
        static DBOpenHelper instance = new DBOpenHelper(Global.getApplicationContext());
    }

    public static DBOpenHelper getInstance() {
        return InstanceHolder.instance;
    }

    public DBOpenHelper(Context context) {
        super(context, DB_NAME, null, VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase sqLiteDatabase) {
        StatDao.createTable(sqLiteDatabase);
    }

    @Override
    public void onUpgrade(SQLiteDatabase sqLiteDatabase, int i, int i1) {

    }
}
