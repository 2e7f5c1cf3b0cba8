/*
 * Concrete Room database for the single im_message table. It builds the SQLite open helper whose
 * delegate creates, drops, validates and opens that table. It registers the table with the
 * invalidation tracker and lazily supplies one MessageDaoImpl. The identity hash passed to
 * RoomOpenHelper and the one createAllTables writes into room_master_table are the same string and
 * must stay identical whenever the schema or the version 6 changes.
 */
package com.lanmera.common.db;

import android.arch.persistence.db.SupportSQLiteDatabase;
import android.arch.persistence.db.SupportSQLiteOpenHelper;
import android.arch.persistence.room.DatabaseConfiguration;
import android.arch.persistence.room.InvalidationTracker;
import android.arch.persistence.room.RoomDatabase;
import android.arch.persistence.room.RoomOpenHelper;
import android.arch.persistence.room.util.TableInfo;

import com.lanmera.common.db.im.MessageDao;
import com.lanmera.common.db.im.MessageDaoImpl;

import java.util.HashMap;
import java.util.HashSet;

public class AppDatabase_Impl extends AppDatabase {
    private volatile MessageDao messageDao;

    @Override
    protected SupportSQLiteOpenHelper createOpenHelper(DatabaseConfiguration configuration) {
        // Version 6 is the schema version handed to SQLite; changing im_message columns needs a
        // new version and a matching hash on both sides.
        final SupportSQLiteOpenHelper.Callback _openHelper = new RoomOpenHelper(configuration, new RoomOpenHelper.Delegate(6) {
            @Override
            public void createAllTables(SupportSQLiteDatabase _db) {
                // Column names, types, NOT NULL flags and the id primary key must match the
                // TableInfo built in validateMigration, or validation after an upgrade throws.
                _db.execSQL("CREATE TABLE IF NOT EXISTS `im_message` (`id` TEXT NOT NULL, `sender_id` TEXT, `receiver_id` TEXT, `type` INTEGER NOT NULL, `create_time` INTEGER NOT NULL, `update_time` INTEGER NOT NULL, `content` TEXT, `image_url` TEXT, `im_group` TEXT, `ext` TEXT, `read` INTEGER NOT NULL, `status` INTEGER NOT NULL, PRIMARY KEY(`id`))");
                _db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
                // The hash stored here is what Room compares on later opens to detect that the
                // schema on disk differs from this class.
                _db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, \"9bb11c526abf4a7086bb463d33b4d406\")");
            }

            @Override
            public void dropAllTables(SupportSQLiteDatabase _db) {
                // Only im_message is dropped; room_master_table stays and is rewritten by
                // createAllTables.
                _db.execSQL("DROP TABLE IF EXISTS `im_message`");
            }

            @Override
            protected void onCreate(SupportSQLiteDatabase _db) {
                // The null check covers a database with no callbacks registered on the builder.
                if (AppDatabase_Impl.this.mCallbacks != null) {
                    for (int _i = 0, _size = AppDatabase_Impl.this.mCallbacks.size(); _i < _size; _i++) {
                        ((RoomDatabase.Callback) AppDatabase_Impl.this.mCallbacks.get(_i)).onCreate(_db);
                    }
                }
            }

            @Override
            public void onOpen(SupportSQLiteDatabase _db) {
                // The open database is stored and the invalidation tracker set up on it before
                // user onOpen callbacks run, so those callbacks can already query through Room.
                AppDatabase_Impl.this.mDatabase = _db;
                AppDatabase_Impl.this.internalInitInvalidationTracker(_db);
                if (AppDatabase_Impl.this.mCallbacks != null) {
                    for (int _i = 0, _size = AppDatabase_Impl.this.mCallbacks.size(); _i < _size; _i++) {
                        ((RoomDatabase.Callback) AppDatabase_Impl.this.mCallbacks.get(_i)).onOpen(_db);
                    }
                }
            }

            @Override
            protected void validateMigration(SupportSQLiteDatabase _db) {
                // Expected im_message schema: SQL type, NOT NULL flag and primary-key position (1
                // for id, 0 for every other column), with no foreign keys or indices.
                final HashMap<String, TableInfo.Column> _columnsImMessage = new HashMap<String, TableInfo.Column>(12);
                _columnsImMessage.put("id", new TableInfo.Column("id", "TEXT", true, 1));
                _columnsImMessage.put("sender_id", new TableInfo.Column("sender_id", "TEXT", false, 0));
                _columnsImMessage.put("receiver_id", new TableInfo.Column("receiver_id", "TEXT", false, 0));
                _columnsImMessage.put("type", new TableInfo.Column("type", "INTEGER", true, 0));
                _columnsImMessage.put("create_time", new TableInfo.Column("create_time", "INTEGER", true, 0));
                _columnsImMessage.put("update_time", new TableInfo.Column("update_time", "INTEGER", true, 0));
                _columnsImMessage.put("content", new TableInfo.Column("content", "TEXT", false, 0));
                _columnsImMessage.put("image_url", new TableInfo.Column("image_url", "TEXT", false, 0));
                _columnsImMessage.put("im_group", new TableInfo.Column("im_group", "TEXT", false, 0));
                _columnsImMessage.put("ext", new TableInfo.Column("ext", "TEXT", false, 0));
                _columnsImMessage.put("read", new TableInfo.Column("read", "INTEGER", true, 0));
                _columnsImMessage.put("status", new TableInfo.Column("status", "INTEGER", true, 0));
                final HashSet<TableInfo.ForeignKey> _foreignKeysImMessage = new HashSet<TableInfo.ForeignKey>(0);
                final HashSet<TableInfo.Index> _indicesImMessage = new HashSet<TableInfo.Index>(0);
                final TableInfo _infoImMessage = new TableInfo("im_message", _columnsImMessage, _foreignKeysImMessage, _indicesImMessage);
                // Reads the real table from SQLite; any difference, such as a column a migration
                // added that is missing here, throws with both descriptions in the message.
                final TableInfo _existingImMessage = TableInfo.read(_db, "im_message");
                if (!_infoImMessage.equals(_existingImMessage)) {
                    throw new IllegalStateException("Migration didn't properly handle im_message(com.lanmera.common.db.entity.ImMessageSaveData).\n"
                            + " Expected:\n" + _infoImMessage + "\n"
                            + " Found:\n" + _existingImMessage);
                }
            }
        }, "9bb11c526abf4a7086bb463d33b4d406");
        final SupportSQLiteOpenHelper.Configuration _sqliteConfig = SupportSQLiteOpenHelper.Configuration.builder(configuration.context)
                .name(configuration.name)
                .callback(_openHelper)
                .build();
        // The helper comes from the factory in the configuration, so the SQLite implementation is
        // chosen by the builder rather than here.
        final SupportSQLiteOpenHelper _helper = configuration.sqliteOpenHelperFactory.create(_sqliteConfig);
        return _helper;
    }

    @Override
    protected InvalidationTracker createInvalidationTracker() {
        // im_message is the only table whose changes are reported to observers.
        return new InvalidationTracker(this, "im_message");
    }

    @Override
    public MessageDao imMessageDao() {
        // The volatile read avoids locking once the DAO exists; the second check inside the lock
        // keeps two threads from creating separate DAOs.
        if (messageDao != null) {
            return messageDao;
        } else {
            synchronized(this) {
                if(messageDao == null) {
                    messageDao = new MessageDaoImpl(this);
                }
                return messageDao;
            }
        }
    }
}
