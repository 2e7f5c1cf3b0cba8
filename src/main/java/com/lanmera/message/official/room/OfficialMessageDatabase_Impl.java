package com.lanmera.message.official.room;

import android.arch.b.b.d_2;
import android.arch.b.b.f;
import android.arch.b.b.h;

import java.util.HashMap;
import java.util.HashSet;

/**
 * Holds the official_message schema and builds at most one DAO per instance.
 */
public class OfficialMessageDatabase_Impl extends OfficialMessageDatabase {
   /**
    * volatile so a thread reading it outside the lock in getMessageDao sees a fully constructed
    * DAO.
    */
   private volatile OfficialMessageDao _messageDao;

   @Override
   protected android.arch.b.a.c_2 b(android.arch.b.b.a_2 configuration) {
      h _openHelper = new h(configuration, new h.a_2(1) {
         @Override
         public void b(android.arch.b.a.b_2 _db) {
            // Column names, types and NOT NULL flags here must match the expected map in e(), or
            // the check there throws IllegalStateException.
            _db.c("CREATE TABLE IF NOT EXISTS `official_message` (`id` TEXT NOT NULL, `create_time` INTEGER NOT NULL, `read` INTEGER NOT NULL, `click` INTEGER NOT NULL, `intent` TEXT, `button_text` TEXT, `image_url` TEXT, `avatar_url` TEXT, `content` TEXT, `lastMessageTime` INTEGER NOT NULL, PRIMARY KEY(`id`))");
            _db.c("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
            // Keep this hash literal identical to the one passed with this callback below; change
            // both together.
            _db.c("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, \"92159b42ba653447ffb855d5f1c74172\")");
         }

         @Override
         public void a(android.arch.b.a.b_2 _db) {
            _db.c("DROP TABLE IF EXISTS `official_message`");
         }

         @Override
         protected void d(android.arch.b.a.b_2 _db) {
            // b may be null, and then the loop does nothing. The size is read once, before the
            // loop.
            if (OfficialMessageDatabase_Impl.this.b != null) {
               int _size = OfficialMessageDatabase_Impl.this.b.size();

               for (int _i = 0; _i < _size; ++_i) {
                  ((f.b_2)OfficialMessageDatabase_Impl.this.b.get(_i)).a(_db);
               }
            }

         }

         @Override
         public void c(android.arch.b.a.b_2 _db) {
            // a is assigned before a(_db) and the callbacks run, so they all see it already set.
            OfficialMessageDatabase_Impl.this.a = _db;
            OfficialMessageDatabase_Impl.this.a(_db);
            if (OfficialMessageDatabase_Impl.this.b != null) {
               int _size = OfficialMessageDatabase_Impl.this.b.size();

               for (int _i = 0; _i < _size; ++_i) {
                  ((f.b_2)OfficialMessageDatabase_Impl.this.b.get(_i)).b(_db);
               }
            }

         }

         @Override
         protected void e(android.arch.b.a.b_2 _db) {
            // Each entry mirrors one column of the CREATE statement: its type, true where NOT
            // NULL, and 1 only on id, the sole PRIMARY KEY column.
            HashMap<String, android.arch.b.b.b.a_2.a_3> _columnsofficial_message = new HashMap<>(10);
            _columnsofficial_message.put("id", new android.arch.b.b.b.a_2.a_3("id", "TEXT", true, 1));
            _columnsofficial_message.put("create_time", new android.arch.b.b.b.a_2.a_3("create_time", "INTEGER", true, 0));
            _columnsofficial_message.put("read", new android.arch.b.b.b.a_2.a_3("read", "INTEGER", true, 0));
            _columnsofficial_message.put("click", new android.arch.b.b.b.a_2.a_3("click", "INTEGER", true, 0));
            _columnsofficial_message.put("intent", new android.arch.b.b.b.a_2.a_3("intent", "TEXT", false, 0));
            _columnsofficial_message.put("button_text", new android.arch.b.b.b.a_2.a_3("button_text", "TEXT", false, 0));
            _columnsofficial_message.put("image_url", new android.arch.b.b.b.a_2.a_3("image_url", "TEXT", false, 0));
            _columnsofficial_message.put("avatar_url", new android.arch.b.b.b.a_2.a_3("avatar_url", "TEXT", false, 0));
            _columnsofficial_message.put("content", new android.arch.b.b.b.a_2.a_3("content", "TEXT", false, 0));
            _columnsofficial_message.put("lastMessageTime", new android.arch.b.b.b.a_2.a_3("lastMessageTime", "INTEGER", true, 0));
            // No foreign keys or indices are declared on the table, so these stay empty; adding
            // one to the table means adding it here too.
            HashSet<android.arch.b.b.b.a_2.b_2> _foreignKeysofficial_message = new HashSet<>(0);
            HashSet<android.arch.b.b.b.a_2.d_2> _indicesofficial_message = new HashSet<>(0);
            android.arch.b.b.b.a_2 _infoofficial_message = new android.arch.b.b.b.a_2("official_message", _columnsofficial_message, _foreignKeysofficial_message, _indicesofficial_message);
            android.arch.b.b.b.a_2 _existingofficial_message = android.arch.b.b.b.a_2.a(_db, "official_message");
            // Any mismatch found by equals aborts, and the message prints both descriptions for
            // comparison.
            if (!_infoofficial_message.equals(_existingofficial_message)) {
               throw new IllegalStateException("Migration didn't properly handle official_message(com.lanmera.message.official.model.OfficialMessage).\n Expected:\n" + _infoofficial_message + "\n Found:\n" + _existingofficial_message);
            }
         }
      }, "92159b42ba653447ffb855d5f1c74172");
      android.arch.b.a.c_2.b_2 _sqliteConfigBuilder = android.arch.b.a.c_2.b_2.a(configuration.b).a(configuration.c).a(_openHelper).a();
      return configuration.a.a(_sqliteConfigBuilder);
   }

   @Override
   protected d_2 c() {
      return new d_2(this, "official_message");
   }

   @Override
   public OfficialMessageDao getMessageDao() {
      // The fast path skips the lock once the DAO exists; the recheck inside the lock stops two
      // threads from each creating one.
      if (this._messageDao != null) {
         return this._messageDao;
      } else {
         synchronized(this) {
            if (this._messageDao == null) {
               this._messageDao = new OfficialMessageDaoImpl(this);
            }

            return this._messageDao;
         }
      }
   }
}
