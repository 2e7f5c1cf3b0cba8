/*
 * Supplies the concrete Room database for official messages at schema version 1. It builds an open
 * helper whose delegate creates, drops and checks the single official_message table. The
 * delegate's onCreate and onOpen pass each event on to the registered callbacks, and onOpen also
 * stores the opened database and starts the invalidation tracker. The helper goes to the
 * configured factory, so the configuration's context, name and factory decide which file is opened
 * and how. One DAO is created lazily on first request and reused after that.
 */
package com.lanmera.message.official.room;

import android.arch.persistence.db.SupportSQLiteDatabase;
import android.arch.persistence.db.SupportSQLiteOpenHelper;
import android.arch.persistence.room.DatabaseConfiguration;
import android.arch.persistence.room.InvalidationTracker;
import android.arch.persistence.room.RoomDatabase;
import android.arch.persistence.room.RoomOpenHelper;
import android.arch.persistence.room.util.TableInfo;

import java.util.HashMap;
import java.util.HashSet;

public class OfficialMessageDatabase_Impl extends OfficialMessageDatabase {
   /**
    * Declared volatile so the unlocked read in getMessageDao sees a DAO that another thread has
    * fully built; it stays null until the first request.
    */
   private volatile OfficialMessageDao _messageDao;

   @Override
   protected SupportSQLiteOpenHelper createOpenHelper(DatabaseConfiguration configuration) {
      // The 1 given to Delegate is the schema version, and the closing string argument must stay
      // identical to the value written into room_master_table below.
      RoomOpenHelper _openHelper = new RoomOpenHelper(configuration, new RoomOpenHelper.Delegate(1) {
         @Override
         public void createAllTables(SupportSQLiteDatabase _db) {
            // Column names, types and NOT NULL flags here must match the expected map in
            // validateMigration(), or the check there throws IllegalStateException.
            _db.execSQL("CREATE TABLE IF NOT EXISTS `official_message` (`id` TEXT NOT NULL, `create_time` INTEGER NOT NULL, `read` INTEGER NOT NULL, `click` INTEGER NOT NULL, `intent` TEXT, `button_text` TEXT, `image_url` TEXT, `avatar_url` TEXT, `content` TEXT, `lastMessageTime` INTEGER NOT NULL, PRIMARY KEY(`id`))");
            _db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
            // The row replaces any earlier one with the same id, so the table keeps a single
            // stored identity value.
            _db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, \"92159b42ba653447ffb855d5f1c74172\")");
         }

         @Override
         public void dropAllTables(SupportSQLiteDatabase _db) {
            // Only the message table is dropped; room_master_table is left in place.
            _db.execSQL("DROP TABLE IF EXISTS `official_message`");
         }

         @Override
         protected void onCreate(SupportSQLiteDatabase _db) {
            // mCallbacks may be null, and then the loop does nothing. The size is read once, before
            // the loop.
            if (OfficialMessageDatabase_Impl.this.mCallbacks != null) {
               int _size = OfficialMessageDatabase_Impl.this.mCallbacks.size();

               for (int _i = 0; _i < _size; ++_i) {
                  ((RoomDatabase.Callback)OfficialMessageDatabase_Impl.this.mCallbacks.get(_i)).onCreate(_db);
               }
            }

         }

         @Override
         public void onOpen(SupportSQLiteDatabase _db) {
            // mDatabase is assigned before the tracker and the callbacks run, so they all see it set.
            OfficialMessageDatabase_Impl.this.mDatabase = _db;
            OfficialMessageDatabase_Impl.this.internalInitInvalidationTracker(_db);
            if (OfficialMessageDatabase_Impl.this.mCallbacks != null) {
               int _size = OfficialMessageDatabase_Impl.this.mCallbacks.size();

               for (int _i = 0; _i < _size; ++_i) {
                  ((RoomDatabase.Callback)OfficialMessageDatabase_Impl.this.mCallbacks.get(_i)).onOpen(_db);
               }
            }

         }

         @Override
         protected void validateMigration(SupportSQLiteDatabase _db) {
            // Each Column takes name, declared type, NOT NULL flag and primary key position; id is
            // the only key column at position 1, and the rest use 0.
            HashMap<String, TableInfo.Column> _columnsofficial_message = new HashMap<>(10);
            _columnsofficial_message.put("id", new TableInfo.Column("id", "TEXT", true, 1));
            _columnsofficial_message.put("create_time", new TableInfo.Column("create_time", "INTEGER", true, 0));
            _columnsofficial_message.put("read", new TableInfo.Column("read", "INTEGER", true, 0));
            _columnsofficial_message.put("click", new TableInfo.Column("click", "INTEGER", true, 0));
            _columnsofficial_message.put("intent", new TableInfo.Column("intent", "TEXT", false, 0));
            _columnsofficial_message.put("button_text", new TableInfo.Column("button_text", "TEXT", false, 0));
            _columnsofficial_message.put("image_url", new TableInfo.Column("image_url", "TEXT", false, 0));
            _columnsofficial_message.put("avatar_url", new TableInfo.Column("avatar_url", "TEXT", false, 0));
            _columnsofficial_message.put("content", new TableInfo.Column("content", "TEXT", false, 0));
            _columnsofficial_message.put("lastMessageTime", new TableInfo.Column("lastMessageTime", "INTEGER", true, 0));
            // Empty sets mean the expected table declares no foreign keys and no indices.
            HashSet<TableInfo.ForeignKey> _foreignKeysofficial_message = new HashSet<>(0);
            HashSet<TableInfo.Index> _indicesofficial_message = new HashSet<>(0);
            TableInfo _infoofficial_message = new TableInfo("official_message", _columnsofficial_message, _foreignKeysofficial_message, _indicesofficial_message);
            // The table is read as it exists in the opened file, and the full expected shape is
            // compared against it. A difference such as a missing column or a changed NOT NULL
            // flag throws, and the message prints both shapes.
            TableInfo _existingofficial_message = TableInfo.read(_db, "official_message");
            if (!_infoofficial_message.equals(_existingofficial_message)) {
               throw new IllegalStateException("Migration didn't properly handle official_message(com.lanmera.message.official.model.OfficialMessage).\n Expected:\n" + _infoofficial_message + "\n Found:\n" + _existingofficial_message);
            }
         }
      }, "92159b42ba653447ffb855d5f1c74172");
      // The open helper is registered as the SQLite callback, so the create, upgrade and open
      // events reach the delegate above.
      SupportSQLiteOpenHelper.Configuration _sqliteConfigBuilder = SupportSQLiteOpenHelper.Configuration.builder(configuration.context).name(configuration.name).callback(_openHelper).build();
      return configuration.sqliteOpenHelperFactory.create(_sqliteConfigBuilder);
   }

   @Override
   protected InvalidationTracker createInvalidationTracker() {
      // Only official_message is tracked, so observers learn only of writes to that table.
      return new InvalidationTracker(this, "official_message");
   }

   @Override
   public OfficialMessageDao getMessageDao() {
      // Fast path with no locking once the DAO exists.
      if (this._messageDao != null) {
         return this._messageDao;
      } else {
         synchronized(this) {
            // Checked again under the lock, so two threads that both saw null still create just
            // one DAO instance.
            if (this._messageDao == null) {
               this._messageDao = new OfficialMessageDaoImpl(this);
            }

            return this._messageDao;
         }
      }
   }
}
