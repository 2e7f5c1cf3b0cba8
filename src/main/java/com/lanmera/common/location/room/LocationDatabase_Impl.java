/*
 * Builds the Room database for the single `location` table. createOpenHelper wraps a
 * RoomOpenHelper delegate that creates, drops and validates the schema and relays lifecycle events
 * to registered callbacks, then hands it to the configured SQLite open-helper factory.
 * createInvalidationTracker registers `location` for change tracking, and getLocationDao lazily
 * creates one shared LocationDao_Impl bound to this database. The hash given to RoomOpenHelper and
 * the hash written into room_master_table are the same string. The columns created in
 * createAllTables and the columns checked in validateMigration must stay in step.
 */
package com.lanmera.common.location.room;

import android.arch.persistence.db.SupportSQLiteDatabase;
import android.arch.persistence.db.SupportSQLiteOpenHelper;
import android.arch.persistence.room.DatabaseConfiguration;
import android.arch.persistence.room.InvalidationTracker;
import android.arch.persistence.room.RoomDatabase;
import android.arch.persistence.room.RoomOpenHelper;
import android.arch.persistence.room.util.TableInfo;

import java.util.HashMap;
import java.util.HashSet;

public class LocationDatabase_Impl extends LocationDatabase {

    private volatile LocationDao locationDao;

    @Override
    protected SupportSQLiteOpenHelper createOpenHelper(DatabaseConfiguration configuration) {
        // The 1 passed to the delegate is the schema version the helper opens the database with;
        // the closing constructor argument is the identity hash it checks against
        // room_master_table.
        RoomOpenHelper openHelper = new RoomOpenHelper(configuration, new RoomOpenHelper.Delegate(1) {
            @Override
            public void createAllTables(SupportSQLiteDatabase db) {
                //执行sql脚本创建表内容
                db.execSQL("CREATE TABLE IF NOT EXISTS `location` (`latitude` REAL NOT NULL, `longitude` REAL NOT NULL, `city_name` TEXT, `google_address` TEXT, PRIMARY KEY(`latitude`, `longitude`))");
                //创建 room_master_table
                db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
                //存储hash
                db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, \"900ea256be43472d4c5ec08ad1434f39\")");
            }

            @Override
            public void dropAllTables(SupportSQLiteDatabase db) {
                //删除 location 表
                db.execSQL("DROP TABLE IF EXISTS `location`");
            }

            //依次通知已注册的回调
            @Override
            protected void onCreate(SupportSQLiteDatabase db) {
                // mCallbacks may be null when no callbacks were registered, so it is checked
                // before iterating.
                if (LocationDatabase_Impl.this.mCallbacks != null) {
                    int size = LocationDatabase_Impl.this.mCallbacks.size();
                    for (int i = 0; i < size; i++) {
                        ((RoomDatabase.Callback) LocationDatabase_Impl.this.mCallbacks.get(i)).onCreate(db);
                    }
                }
            }

            //保存数据库实例，初始化失效跟踪后通知已注册的回调
            @Override
            public void onOpen(SupportSQLiteDatabase db) {
                // The database reference is stored and the invalidation tracker set up before the
                // registered callbacks run, so those callbacks see both already in place.
                LocationDatabase_Impl.this.mDatabase = db;
                LocationDatabase_Impl.this.internalInitInvalidationTracker(db);
                if (LocationDatabase_Impl.this.mCallbacks != null) {
                    int size = LocationDatabase_Impl.this.mCallbacks.size();
                    for (int i = 0; i < size; i++) {
                        ((RoomDatabase.Callback) LocationDatabase_Impl.this.mCallbacks.get(i)).onOpen(db);
                    }
                }
            }

            //验证数据库中的表结构是否与预期一致
            @Override
            protected void validateMigration(SupportSQLiteDatabase db) {
                // The expected table mirrors createAllTables: the boolean marks NOT NULL, and the
                // last argument is the primary-key position (1 for latitude, 2 for longitude, 0
                // for columns outside the key).
                final HashMap<String, TableInfo.Column> columns = new HashMap<String, TableInfo.Column>(4);
                columns.put("latitude", new TableInfo.Column("latitude", "REAL", true, 1));
                columns.put("longitude", new TableInfo.Column("longitude", "REAL", true, 2));
                columns.put("city_name", new TableInfo.Column("city_name", "TEXT", false, 0));
                columns.put("google_address", new TableInfo.Column("google_address", "TEXT", false, 0));
                final HashSet<TableInfo.ForeignKey> foreignKeys = new HashSet<TableInfo.ForeignKey>(0);
                final HashSet<TableInfo.Index> indices = new HashSet<TableInfo.Index>(0);
                final TableInfo expected = new TableInfo("location", columns, foreignKeys, indices);
                final TableInfo existing = TableInfo.read(db, "location");
                // Any mismatch with the on-disk table, such as a missing column, changed type,
                // nullability or key order, aborts opening with both table descriptions in the
                // message.
                if (!expected.equals(existing)) {
                    throw new IllegalStateException("Migration didn't properly handle location(com.lanmera.common.location.room.LocationData).\n Expected:\n" + expected + "\n Found:\n" + existing);
                }
            }
        }, "900ea256be43472d4c5ec08ad1434f39");
        SupportSQLiteOpenHelper.Configuration.Builder builder = SupportSQLiteOpenHelper.Configuration.builder(configuration.context);
        //传入上下文、数据库名和上面创建的回调生成配置，再由工厂创建 helper
        final SupportSQLiteOpenHelper.Configuration helperConfiguration = builder.name(configuration.name).callback(openHelper).build();
        return configuration.sqliteOpenHelperFactory.create(helperConfiguration);
    }

    @Override
    protected InvalidationTracker createInvalidationTracker() {
        // Only `location` is registered, so invalidation observers can watch only that table.
        return new InvalidationTracker(this, "location");
    }

    @Override
    public LocationDao getLocationDao() {
        LocationDao locationDao;
        // Double-checked locking: the volatile field lets the unsynchronised read see a fully
        // built instance, and the re-check inside synchronized ensures only one LocationDao_Impl
        // is created per database.
        if (this.locationDao != null) {
            locationDao = this.locationDao;
        } else {
            synchronized (this) {
                if (this.locationDao == null) {
                    this.locationDao = new LocationDao_Impl(this);
                }
                locationDao = this.locationDao;
            }
        }
        return locationDao;
    }
}
