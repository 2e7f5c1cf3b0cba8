package com.lanmera.common.db;

import android.arch.b.b.d_2;
import android.arch.b.b.f;
import android.arch.b.b.h;

import com.lanmera.common.db.im.MessageDao;
import com.lanmera.common.db.im.MessageDaoImpl;

import java.util.HashMap;
import java.util.HashSet;

public class AppDatabase_Impl extends AppDatabase {
    private volatile MessageDao messageDao;

    @Override
    protected android.arch.b.a.c_2 b(android.arch.b.b.a_2 configuration) {
        android.arch.b.b.h _openHelper = new h(configuration, new h.a_2(6) {
            @Override
            public void b(android.arch.b.a.b_2 _db) {
                // These columns must match the column map checked below. Any difference in type,
                // nullability or key makes that check throw.
                _db.c("CREATE TABLE IF NOT EXISTS `im_message` (`id` TEXT NOT NULL, `sender_id` TEXT, `receiver_id` TEXT, `type` INTEGER NOT NULL, `create_time` INTEGER NOT NULL, `update_time` INTEGER NOT NULL, `content` TEXT, `image_url` TEXT, `im_group` TEXT, `ext` TEXT, `read` INTEGER NOT NULL, `status` INTEGER NOT NULL, PRIMARY KEY(`id`))");
                _db.c("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
                // This hash is the same literal passed as the last argument below; keep the two
                // identical.
                _db.c("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, \"9bb11c526abf4a7086bb463d33b4d406\")");
            }

            @Override
            public void a(android.arch.b.a.b_2 _db) {
                // Drops im_message, discarding every stored message.
                _db.c("DROP TABLE IF EXISTS `im_message`");
            }

            @Override
            protected void d(android.arch.b.a.b_2 _db) {
                // With no entries in b, nothing is notified.
                if (AppDatabase_Impl.this.b != null) {
                    for (int _i = 0, _size = AppDatabase_Impl.this.b.size(); _i < _size; _i++) {
                        ((f.b_2) AppDatabase_Impl.this.b.get(_i)).a(_db);
                    }
                }
            }

            @Override
            public void c(android.arch.b.a.b_2 _db) {
                AppDatabase_Impl.this.a = _db;
                AppDatabase_Impl.this.a(_db);
                if (AppDatabase_Impl.this.b != null) {
                    for (int _i = 0, _size = AppDatabase_Impl.this.b.size(); _i < _size; _i++) {
                        ((f.b_2) AppDatabase_Impl.this.b.get(_i)).b(_db);
                    }
                }
            }

            @Override
            protected void e(android.arch.b.a.b_2 _db) {
                // Each entry mirrors the CREATE statement. The boolean matches NOT NULL, and the
                // trailing number is 1 only for id, the primary key.
                final HashMap<String, android.arch.b.b.b.a_2.a_3> _columnsImMessage = new HashMap<String, android.arch.b.b.b.a_2.a_3>(12);
                _columnsImMessage.put("id", new android.arch.b.b.b.a_2.a_3("id", "TEXT", true, 1));
                _columnsImMessage.put("sender_id", new android.arch.b.b.b.a_2.a_3("sender_id", "TEXT", false, 0));
                _columnsImMessage.put("receiver_id", new android.arch.b.b.b.a_2.a_3("receiver_id", "TEXT", false, 0));
                _columnsImMessage.put("type", new android.arch.b.b.b.a_2.a_3("type", "INTEGER", true, 0));
                _columnsImMessage.put("create_time", new android.arch.b.b.b.a_2.a_3("create_time", "INTEGER", true, 0));
                _columnsImMessage.put("update_time", new android.arch.b.b.b.a_2.a_3("update_time", "INTEGER", true, 0));
                _columnsImMessage.put("content", new android.arch.b.b.b.a_2.a_3("content", "TEXT", false, 0));
                _columnsImMessage.put("image_url", new android.arch.b.b.b.a_2.a_3("image_url", "TEXT", false, 0));
                _columnsImMessage.put("im_group", new android.arch.b.b.b.a_2.a_3("im_group", "TEXT", false, 0));
                _columnsImMessage.put("ext", new android.arch.b.b.b.a_2.a_3("ext", "TEXT", false, 0));
                _columnsImMessage.put("read", new android.arch.b.b.b.a_2.a_3("read", "INTEGER", true, 0));
                _columnsImMessage.put("status", new android.arch.b.b.b.a_2.a_3("status", "INTEGER", true, 0));
                // No foreign keys or indices are declared, so the existing table must have none
                // either.
                final HashSet<android.arch.b.b.b.a_2.b_2> _foreignKeysImMessage = new HashSet<android.arch.b.b.b.a_2.b_2>(0);
                final HashSet<android.arch.b.b.b.a_2.d_2> _indicesImMessage = new HashSet<android.arch.b.b.b.a_2.d_2>(0);
                final android.arch.b.b.b.a_2 _infoImMessage = new android.arch.b.b.b.a_2("im_message", _columnsImMessage, _foreignKeysImMessage, _indicesImMessage);
                final android.arch.b.b.b.a_2 _existingImMessage = android.arch.b.b.b.a_2.a(_db, "im_message");
                // If the table on disk differs from the expected description, opening fails with
                // both descriptions in the message.
                if (!_infoImMessage.equals(_existingImMessage)) {
                    throw new IllegalStateException("Migration didn't properly handle im_message(com.lanmera.common.db.entity.ImMessageSaveData).\n"
                            + " Expected:\n" + _infoImMessage + "\n"
                            + " Found:\n" + _existingImMessage);
                }
            }
        }, "9bb11c526abf4a7086bb463d33b4d406");
        final android.arch.b.a.c_2.b_2 _sqliteConfig = android.arch.b.a.c_2.b_2.a(configuration.b)
                .a(configuration.c)
                .a(_openHelper)
                .a();
        final android.arch.b.a.c_2 _helper = configuration.a.a(_sqliteConfig);
        return _helper;
    }

    @Override
    protected d_2 c() {
        return new d_2(this, "im_message");
    }

    @Override
    public MessageDao messageDao() {
        // The volatile read skips the lock once the DAO exists. The check under the lock ensures
        // only one MessageDaoImpl is ever created.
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
