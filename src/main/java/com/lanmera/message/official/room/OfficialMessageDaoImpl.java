package com.lanmera.message.official.room;

import android.arch.persistence.db.SupportSQLiteStatement;
import android.arch.persistence.room.EntityDeletionOrUpdateAdapter;
import android.arch.persistence.room.EntityInsertionAdapter;
import android.arch.persistence.room.RoomDatabase;
import android.arch.persistence.room.RoomSQLiteQuery;
import android.database.Cursor;

import com.lanmera.message.official.model.OfficialMessage;

import java.util.ArrayList;
import java.util.List;

/**
 * Maps OfficialMessage to official_message rows. Every write runs beginTransaction(), then the
 * adapter, then setTransactionSuccessful(), with endTransaction() in finally. Every read closes its
 * cursor and releases its statement in finally, so both run even when binding or reading throws.
 */
public class OfficialMessageDaoImpl implements OfficialMessageDao {
   private final RoomDatabase database;
   private final EntityInsertionAdapter<OfficialMessage> insertAdapter;
   private final EntityDeletionOrUpdateAdapter<OfficialMessage> updateAdapter;

   public OfficialMessageDaoImpl(RoomDatabase database) {
      this.database = database;
      this.insertAdapter = new EntityInsertionAdapter<OfficialMessage>(database) {
         @Override
         public String createQuery() {
            // OR ABORT makes the statement fail on an id that already exists, or on a null id
            // because the column is NOT NULL. The row is neither replaced nor skipped.
            return "INSERT OR ABORT INTO `official_message`(`id`,`create_time`,`read`,`click`,`intent`,`button_text`,`image_url`,`avatar_url`,`content`,`lastMessageTime`) VALUES (?,?,?,?,?,?,?,?,?,?)";
         }

         @Override
         public void bind(SupportSQLiteStatement stmt, OfficialMessage value) {
            // Bind positions 1 to 10 follow the column list above. Reordering either side without
            // the other stores values in the wrong columns.
            if (value.id == null) {
               stmt.bindNull(1);
            } else {
               stmt.bindString(1, value.id);
            }

            // createTime, read and click are bound with no null branch; their columns are NOT
            // NULL.
            stmt.bindLong(2, value.createTime);
            stmt.bindLong(3, value.read);
            stmt.bindLong(4, value.click);
            if (value.intent == null) {
               stmt.bindNull(5);
            } else {
               stmt.bindString(5, value.intent);
            }

            if (value.buttonText == null) {
               stmt.bindNull(6);
            } else {
               stmt.bindString(6, value.buttonText);
            }

            if (value.imageUrl == null) {
               stmt.bindNull(7);
            } else {
               stmt.bindString(7, value.imageUrl);
            }

            if (value.avatarUrl == null) {
               stmt.bindNull(8);
            } else {
               stmt.bindString(8, value.avatarUrl);
            }

            if (value.content == null) {
               stmt.bindNull(9);
            } else {
               stmt.bindString(9, value.content);
            }

            // Written through the getter; the read path sets it back with setLastMessageTime.
            stmt.bindLong(10, value.getLastMessageTime());
         }
      };
      this.updateAdapter = new EntityDeletionOrUpdateAdapter<OfficialMessage>(database) {
         @Override
         public String createQuery() {
            // id is both set and matched, so it keeps its value. Only a row whose id already
            // exists is changed. With a null id, WHERE `id` = NULL matches no row.
            return "UPDATE OR ABORT `official_message` SET `id` = ?,`create_time` = ?,`read` = ?,`click` = ?,`intent` = ?,`button_text` = ?,`image_url` = ?,`avatar_url` = ?,`content` = ?,`lastMessageTime` = ? WHERE `id` = ?";
         }

         @Override
         public void bind(SupportSQLiteStatement stmt, OfficialMessage value) {
            if (value.id == null) {
               stmt.bindNull(1);
            } else {
               stmt.bindString(1, value.id);
            }

            stmt.bindLong(2, value.createTime);
            stmt.bindLong(3, value.read);
            stmt.bindLong(4, value.click);
            if (value.intent == null) {
               stmt.bindNull(5);
            } else {
               stmt.bindString(5, value.intent);
            }

            if (value.buttonText == null) {
               stmt.bindNull(6);
            } else {
               stmt.bindString(6, value.buttonText);
            }

            if (value.imageUrl == null) {
               stmt.bindNull(7);
            } else {
               stmt.bindString(7, value.imageUrl);
            }

            if (value.avatarUrl == null) {
               stmt.bindNull(8);
            } else {
               stmt.bindString(8, value.avatarUrl);
            }

            if (value.content == null) {
               stmt.bindNull(9);
            } else {
               stmt.bindString(9, value.content);
            }

            stmt.bindLong(10, value.getLastMessageTime());
            // Position 11 is the WHERE value. It repeats position 1, so an update never changes
            // the key.
            if (value.id == null) {
               stmt.bindNull(11);
            } else {
               stmt.bindString(11, value.id);
            }

         }
      };
   }

   @Override
   public long insert(OfficialMessage message) {
      // setTransactionSuccessful() runs only after the adapter returns normally. endTransaction()
      // in finally runs either way, including when the insert aborts on a duplicate or null id.
      this.database.beginTransaction();

      long _result;
      try {
         _result = this.insertAdapter.insertAndReturnId(message);
         this.database.setTransactionSuccessful();
      } finally {
         this.database.endTransaction();
      }

      return _result;
   }

   @Override
   public void insertAll(List<OfficialMessage> messages) {
      this.database.beginTransaction();

      try {
         // The whole list goes through the update adapter inside one transaction. A failure on
         // any element skips setTransactionSuccessful() for the entire call.
         this.updateAdapter.handleMultiple(messages);
         this.database.setTransactionSuccessful();
      } finally {
         this.database.endTransaction();
      }

   }

   @Override
   public void update(OfficialMessage message) {
      this.database.beginTransaction();

      try {
         this.updateAdapter.handle(message);
         this.database.setTransactionSuccessful();
      } finally {
         this.database.endTransaction();
      }

   }

   @Override
   public List<OfficialMessage> getAllMessages() {
      // Oldest first by create_time; rows with equal create_time come back in no guaranteed order.
      // An empty table gives an empty list.
      RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire("SELECT * FROM official_message ORDER BY create_time ASC", 0);
      Cursor _cursor = this.database.query(_statement);

      List<OfficialMessage> _result;
      try {
         // Indices are resolved by name once, before the loop. getColumnIndexOrThrow throws if a
         // column is missing.
         int _cursorIndexOfId = _cursor.getColumnIndexOrThrow("id");
         int _cursorIndexOfCreateTime = _cursor.getColumnIndexOrThrow("create_time");
         int _cursorIndexOfRead = _cursor.getColumnIndexOrThrow("read");
         int _cursorIndexOfClick = _cursor.getColumnIndexOrThrow("click");
         int _cursorIndexOfIntent = _cursor.getColumnIndexOrThrow("intent");
         int _cursorIndexOfButtonText = _cursor.getColumnIndexOrThrow("button_text");
         int _cursorIndexOfImageUrl = _cursor.getColumnIndexOrThrow("image_url");
         int _cursorIndexOfAvatarUrl = _cursor.getColumnIndexOrThrow("avatar_url");
         int _cursorIndexOfContent = _cursor.getColumnIndexOrThrow("content");
         int _cursorIndexOfLastMessageTime = _cursor.getColumnIndexOrThrow("lastMessageTime");
         // getCount() presizes the list to the number of rows.
         _result = new ArrayList<>(_cursor.getCount());

         while(_cursor.moveToNext()) {
            OfficialMessage _item = new OfficialMessage();
            // TEXT columns may be NULL and come back as null. The NOT NULL INTEGER columns are
            // read as plain long or int.
            _item.id = _cursor.getString(_cursorIndexOfId);
            _item.createTime = _cursor.getLong(_cursorIndexOfCreateTime);
            _item.read = _cursor.getInt(_cursorIndexOfRead);
            _item.click = _cursor.getInt(_cursorIndexOfClick);
            _item.intent = _cursor.getString(_cursorIndexOfIntent);
            _item.buttonText = _cursor.getString(_cursorIndexOfButtonText);
            _item.imageUrl = _cursor.getString(_cursorIndexOfImageUrl);
            _item.avatarUrl = _cursor.getString(_cursorIndexOfAvatarUrl);
            _item.content = _cursor.getString(_cursorIndexOfContent);
            _item.setLastMessageTime(_cursor.getLong(_cursorIndexOfLastMessageTime));
            _result.add(_item);
         }
      } finally {
         // Closed in finally so that an exception while mapping rows does not leak the cursor.
         _cursor.close();
         _statement.release();
      }

      return _result;
   }

   @Override
   public int getUnreadCount() {
      // Only read = 0 counts as unread. Any other value, not just 1, counts as read.
      RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire("SELECT COUNT(*) FROM official_message WHERE read = 0", 0);
      Cursor _cursor = this.database.query(_statement);

      int _count;
      try {
         int _result;
         // COUNT(*) always yields one row; the 0 fallback covers a cursor that has none.
         if (_cursor.moveToFirst()) {
            _result = _cursor.getInt(0);
         } else {
            _result = 0;
         }

         _count = _result;
      } finally {
         _cursor.close();
         _statement.release();
      }

      return _count;
   }

   @Override
   public int getTotalCount() {
      // Counts every row, whatever its read or click value.
      RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire("SELECT COUNT(*) FROM official_message", 0);
      Cursor _cursor = this.database.query(_statement);

      int _count;
      try {
         int _result;
         if (_cursor.moveToFirst()) {
            _result = _cursor.getInt(0);
         } else {
            _result = 0;
         }

         _count = _result;
      } finally {
         _cursor.close();
         _statement.release();
      }

      return _count;
   }

   @Override
   public List<OfficialMessage> getLatestMessages() {
      // Returns every row tied at the greatest create_time, not just one, in no set order. On an
      // empty table the subquery gives NULL, nothing equals NULL, and the list is empty.
      RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire("SELECT * FROM official_message WHERE create_time = (SELECT MAX(create_time) FROM official_message)", 0);
      Cursor _cursor = this.database.query(_statement);

      List<OfficialMessage> _result;
      try {
         int _cursorIndexOfId = _cursor.getColumnIndexOrThrow("id");
         int _cursorIndexOfCreateTime = _cursor.getColumnIndexOrThrow("create_time");
         int _cursorIndexOfRead = _cursor.getColumnIndexOrThrow("read");
         int _cursorIndexOfClick = _cursor.getColumnIndexOrThrow("click");
         int _cursorIndexOfIntent = _cursor.getColumnIndexOrThrow("intent");
         int _cursorIndexOfButtonText = _cursor.getColumnIndexOrThrow("button_text");
         int _cursorIndexOfImageUrl = _cursor.getColumnIndexOrThrow("image_url");
         int _cursorIndexOfAvatarUrl = _cursor.getColumnIndexOrThrow("avatar_url");
         int _cursorIndexOfContent = _cursor.getColumnIndexOrThrow("content");
         int _cursorIndexOfLastMessageTime = _cursor.getColumnIndexOrThrow("lastMessageTime");
         _result = new ArrayList<>(_cursor.getCount());

         while(_cursor.moveToNext()) {
            OfficialMessage _item = new OfficialMessage();
            _item.id = _cursor.getString(_cursorIndexOfId);
            _item.createTime = _cursor.getLong(_cursorIndexOfCreateTime);
            _item.read = _cursor.getInt(_cursorIndexOfRead);
            _item.click = _cursor.getInt(_cursorIndexOfClick);
            _item.intent = _cursor.getString(_cursorIndexOfIntent);
            _item.buttonText = _cursor.getString(_cursorIndexOfButtonText);
            _item.imageUrl = _cursor.getString(_cursorIndexOfImageUrl);
            _item.avatarUrl = _cursor.getString(_cursorIndexOfAvatarUrl);
            _item.content = _cursor.getString(_cursorIndexOfContent);
            _item.setLastMessageTime(_cursor.getLong(_cursorIndexOfLastMessageTime));
            _result.add(_item);
         }
      } finally {
         _cursor.close();
         _statement.release();
      }

      return _result;
   }
}
