/*
 * Stores and reads chat messages in the im_message table through a Room database passed in by the
 * caller. The constructor builds reusable statements for inserting, updating and deleting rows.
 * Each write runs inside a transaction that commits only if the statement finishes without
 * throwing. Most reads bind each user id to two placeholders, so a row matches when that user is
 * either sender or receiver, and then copy each cursor row column by column into a new Message2.
 * Every query closes its cursor and returns its pooled statement in a finally block, and findLast
 * reuses the paging query with an unbounded time limit.
 */
package com.lanmera.common.db.im;

import android.arch.persistence.db.SupportSQLiteStatement;
import android.arch.persistence.room.EntityDeletionOrUpdateAdapter;
import android.arch.persistence.room.EntityInsertionAdapter;
import android.arch.persistence.room.RoomDatabase;
import android.arch.persistence.room.RoomSQLiteQuery;
import android.arch.persistence.room.SharedSQLiteStatement;
import android.database.Cursor;

import com.lanmera.common.db.entity.Message2;

import java.util.ArrayList;
import java.util.List;

/**
 * Maps Message2 to and from im_message with hand-written SQL and column-by-column cursor reads, so
 * the table and column names in every query must stay in step with each other.
 */
@SuppressWarnings("unchecked")
public class MessageDaoImpl implements MessageDao {
    /**
     * Database that every statement and query runs on; it also owns the transactions opened by the
     * write methods.
     */
    private final RoomDatabase __db;
    /**
     * Reusable INSERT statement whose bind order decides which Message2 getter fills which of the
     * twelve placeholders.
     */
    private final EntityInsertionAdapter insertionAdapter;
    private final EntityDeletionOrUpdateAdapter __deletionAdapter;
    /**
     * Reusable UPDATE statement that rewrites every column of the row whose id matches the
     * message's id.
     */
    private final EntityDeletionOrUpdateAdapter updateAdapter;

    /**
     * Shared DELETE statement; callers acquire it before binding and release it afterwards so the
     * next call can reuse it.
     */
    private final SharedSQLiteStatement deleteByUserStatement;

    /**
     * Builds the statement objects once, so each later call only has to bind values and run.
     */
    public MessageDaoImpl(RoomDatabase __db) {
        this.__db = __db;
        this.insertionAdapter = new EntityInsertionAdapter<Message2>(__db) {
            @Override
            public String createQuery() {
                // With OR ABORT, a row that breaks a table constraint makes the statement throw,
                // which lets insert() roll back the whole batch.
                return "INSERT OR ABORT INTO `im_message`(`id`,`sender_id`,`receiver_id`,`type`,`create_time`,`update_time`,`content`,`image_url`,`im_group`,`ext`,`read`,`status`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?)";
            }

            // Fills placeholders 1 to 12 in the order of the column list above; string fields go
            // through bindNull when null, because bindString does not accept null.
            @Override
            public void bind(SupportSQLiteStatement stmt, Message2 value) {
                if (value.getId() == null) {
                    stmt.bindNull(1);
                } else {
                    stmt.bindString(1, value.getId());
                }
                if (value.getSenderId() == null) {
                    stmt.bindNull(2);
                } else {
                    stmt.bindString(2, value.getSenderId());
                }
                if (value.getReceiverId() == null) {
                    stmt.bindNull(3);
                } else {
                    stmt.bindString(3, value.getReceiverId());
                }
                // Type, both timestamps, read and status are bound as integers with no null check.
                stmt.bindLong(4, value.getType());
                stmt.bindLong(5, value.getCreateTime());
                stmt.bindLong(6, value.getUpdateTime());
                if (value.getContent() == null) {
                    stmt.bindNull(7);
                } else {
                    stmt.bindString(7, value.getContent());
                }
                if (value.getImageUrl() == null) {
                    stmt.bindNull(8);
                } else {
                    stmt.bindString(8, value.getImageUrl());
                }
                if (value.getGroup() == null) {
                    stmt.bindNull(9);
                } else {
                    stmt.bindString(9, value.getGroup());
                }
                if (value.getExt() == null) {
                    stmt.bindNull(10);
                } else {
                    stmt.bindString(10, value.getExt());
                }
                stmt.bindLong(11, value.getRead());
                stmt.bindLong(12, value.getStatus());
            }
        };

        this.__deletionAdapter = new EntityDeletionOrUpdateAdapter<Message2>(__db) {
            @Override
            public String createQuery() {
                return "DELETE FROM `im_message` WHERE `id` = ?";
            }

            @Override
            public void bind(SupportSQLiteStatement stmt, Message2 value) {
                if (value.getId() == null) {
                    stmt.bindNull(1);
                } else {
                    stmt.bindString(1, value.getId());
                }
            }
        };
        // Same column order as the insert adapter, plus a thirteenth placeholder for the WHERE
        // clause.
        this.updateAdapter = new EntityDeletionOrUpdateAdapter<Message2>(__db) {
            @Override
            public String createQuery() {
                // Placeholder 13 gets the same id as placeholder 1, so a message is matched by its
                // own id and the id column is rewritten to the value it already has.
                return "UPDATE OR ABORT `im_message` SET `id` = ?,`sender_id` = ?,`receiver_id` = ?,`type` = ?,`create_time` = ?,`update_time` = ?,`content` = ?,`image_url` = ?,`im_group` = ?,`ext` = ?,`read` = ?,`status` = ? WHERE `id` = ?";
            }

            @Override
            public void bind(SupportSQLiteStatement stmt, Message2 value) {
                if (value.getId() == null) {
                    stmt.bindNull(1);
                } else {
                    stmt.bindString(1, value.getId());
                }
                if (value.getSenderId() == null) {
                    stmt.bindNull(2);
                } else {
                    stmt.bindString(2, value.getSenderId());
                }
                if (value.getReceiverId() == null) {
                    stmt.bindNull(3);
                } else {
                    stmt.bindString(3, value.getReceiverId());
                }
                stmt.bindLong(4, value.getType());
                stmt.bindLong(5, value.getCreateTime());
                stmt.bindLong(6, value.getUpdateTime());
                if (value.getContent() == null) {
                    stmt.bindNull(7);
                } else {
                    stmt.bindString(7, value.getContent());
                }
                if (value.getImageUrl() == null) {
                    stmt.bindNull(8);
                } else {
                    stmt.bindString(8, value.getImageUrl());
                }
                if (value.getGroup() == null) {
                    stmt.bindNull(9);
                } else {
                    stmt.bindString(9, value.getGroup());
                }
                if (value.getExt() == null) {
                    stmt.bindNull(10);
                } else {
                    stmt.bindString(10, value.getExt());
                }
                stmt.bindLong(11, value.getRead());
                stmt.bindLong(12, value.getStatus());
                // A null id here matches no row, because a comparison with NULL is never true in
                // SQL.
                if (value.getId() == null) {
                    stmt.bindNull(13);
                } else {
                    stmt.bindString(13, value.getId());
                }
            }
        };

        this.deleteByUserStatement = new SharedSQLiteStatement(__db) {
            @Override
            public String createQuery() {
                // Both placeholders receive the same user id, so every message the user sent or
                // received is deleted.
                final String _query = "delete from im_message where receiver_id=? or sender_id=?";
                return _query;
            }
        };
    }

    @Override
    public void insert(Message2... messages) {
        // All messages go in one transaction: if any insert throws, setTransactionSuccessful is
        // skipped and endTransaction rolls back the rows already written in this call.
        __db.beginTransaction();
        try {
            // Runs the INSERT once per message; an empty argument array writes nothing and commits
            // an empty transaction.
            insertionAdapter.insert(messages);
            __db.setTransactionSuccessful();
        } finally {
            __db.endTransaction();
        }
    }


    @Override
    public void update(Message2... messages) {
        __db.beginTransaction();
        try {
            // handleMultiple runs the UPDATE once per message and returns the count of changed
            // rows, which is dropped here; a message whose id matches no row is skipped without
            // error.
            updateAdapter.handleMultiple(messages);
            __db.setTransactionSuccessful();
        } finally {
            __db.endTransaction();
        }
    }

    @Override
    public int deleteByUser(String userId) {
        // The statement is acquired before the transaction and released in the finally block after
        // the transaction ends, so it is handed back for reuse even when execution throws.
        final SupportSQLiteStatement _stmt = deleteByUserStatement.acquire();
        __db.beginTransaction();
        try {
            // A null userId is bound as NULL; since receiver_id = NULL is never true, nothing is
            // deleted and 0 is returned.
            if (userId == null) {
                _stmt.bindNull(1);
            } else {
                _stmt.bindString(1, userId);
            }
            if (userId == null) {
                _stmt.bindNull(2);
            } else {
                _stmt.bindString(2, userId);
            }
            // Number of rows deleted. For example, 3 when the user sent two messages and received
            // one.
            final int _result = _stmt.executeUpdateDelete();
            __db.setTransactionSuccessful();
            return _result;
        } finally {
            __db.endTransaction();
            deleteByUserStatement.release(_stmt);
        }
    }

    /**
     * Pages backwards through a conversation. It returns rows strictly older than beforeTime,
     * newest first, at most limit rows. With rows at 900, 800 and 700 and a limit of 2, a call
     * with Long.MAX_VALUE gives 900 and 800, and a following call with 800 gives 700. Rows whose
     * create_time equals beforeTime are left out of that page.
     */
    @Override
    public List<Message2> listMessagesBefore(String my, String other, long beforeTime, int limit) {
        // The two OR clauses keep a row when my is sender or receiver and other is sender or
        // receiver. A message from A to B matches my=A, other=B and also my=B, other=A, while a
        // message from A to C matches neither. When my equals other, every message involving that
        // user matches.
        final String _sql = "SELECT * FROM im_message WHERE (receiver_id =? OR sender_id=?) AND (receiver_id =? OR sender_id=?) AND create_time < ? ORDER BY create_time DESC LIMIT ?";
        // Six is the number of ? placeholders in the SQL; the pooled query goes back through
        // release() in the finally block.
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 6);
        int _argIndex = 1;
        if (my == null) {
            _statement.bindNull(_argIndex);
        } else {
            _statement.bindString(_argIndex, my);
        }
        _argIndex = 2;
        if (my == null) {
            _statement.bindNull(_argIndex);
        } else {
            _statement.bindString(_argIndex, my);
        }
        _argIndex = 3;
        if (other == null) {
            _statement.bindNull(_argIndex);
        } else {
            _statement.bindString(_argIndex, other);
        }
        _argIndex = 4;
        if (other == null) {
            _statement.bindNull(_argIndex);
        } else {
            _statement.bindString(_argIndex, other);
        }
        _argIndex = 5;
        // beforeTime is an exclusive upper bound on create_time.
        _statement.bindLong(_argIndex, beforeTime);
        _argIndex = 6;
        // A limit of 0 yields an empty list, and SQLite treats a negative LIMIT as no limit.
        _statement.bindLong(_argIndex, limit);
        final Cursor _cursor = __db.query(_statement);
        try {
            // Column positions are looked up by name once before the loop; getColumnIndexOrThrow
            // throws IllegalArgumentException if a column is absent from the result.
            final int _cursorIndexOfId = _cursor.getColumnIndexOrThrow("id");
            final int _cursorIndexOfSenderId = _cursor.getColumnIndexOrThrow("sender_id");
            final int _cursorIndexOfReceiverId = _cursor.getColumnIndexOrThrow("receiver_id");
            final int _cursorIndexOfType = _cursor.getColumnIndexOrThrow("type");
            final int _cursorIndexOfCreateTime = _cursor.getColumnIndexOrThrow("create_time");
            final int _cursorIndexOfUpdateTime = _cursor.getColumnIndexOrThrow("update_time");
            final int _cursorIndexOfContent = _cursor.getColumnIndexOrThrow("content");
            final int _cursorIndexOfImageUrl = _cursor.getColumnIndexOrThrow("image_url");
            final int _cursorIndexOfGroup = _cursor.getColumnIndexOrThrow("im_group");
            final int _cursorIndexOfExt = _cursor.getColumnIndexOrThrow("ext");
            final int _cursorIndexOfRead = _cursor.getColumnIndexOrThrow("read");
            final int _cursorIndexOfStatus = _cursor.getColumnIndexOrThrow("status");
            // Sized from the row count, so the list does not grow while it is filled.
            final List<Message2> _result = new ArrayList<Message2>(_cursor.getCount());
            // Each row becomes a fresh Message2 with all twelve columns copied through its
            // setters; with no matching rows the loop never runs and an empty list is returned.
            while (_cursor.moveToNext()) {
                final Message2 _item;
                _item = new Message2();
                final String _tmpId;
                _tmpId = _cursor.getString(_cursorIndexOfId);
                _item.setId(_tmpId);
                final String _tmpSenderId;
                _tmpSenderId = _cursor.getString(_cursorIndexOfSenderId);
                _item.setSenderId(_tmpSenderId);
                final String _tmpReceiverId;
                _tmpReceiverId = _cursor.getString(_cursorIndexOfReceiverId);
                _item.setReceiverId(_tmpReceiverId);
                final int _tmpType;
                _tmpType = _cursor.getInt(_cursorIndexOfType);
                _item.setType(_tmpType);
                final long _tmpCreateTime;
                _tmpCreateTime = _cursor.getLong(_cursorIndexOfCreateTime);
                _item.setCreateTime(_tmpCreateTime);
                final long _tmpUpdateTime;
                _tmpUpdateTime = _cursor.getLong(_cursorIndexOfUpdateTime);
                _item.setUpdateTime(_tmpUpdateTime);
                final String _tmpContent;
                _tmpContent = _cursor.getString(_cursorIndexOfContent);
                _item.setContent(_tmpContent);
                final String _tmpImageUrl;
                _tmpImageUrl = _cursor.getString(_cursorIndexOfImageUrl);
                _item.setImageUrl(_tmpImageUrl);
                final String _tmpGroup;
                _tmpGroup = _cursor.getString(_cursorIndexOfGroup);
                _item.setGroup(_tmpGroup);
                final String _tmpExt;
                _tmpExt = _cursor.getString(_cursorIndexOfExt);
                _item.setExt(_tmpExt);
                final int _tmpRead;
                _tmpRead = _cursor.getInt(_cursorIndexOfRead);
                _item.setRead(_tmpRead);
                final int _tmpStatus;
                _tmpStatus = _cursor.getInt(_cursorIndexOfStatus);
                _item.setStatus(_tmpStatus);
                _result.add(_item);
            }
            return _result;
        } finally {
            // The cursor is closed before the statement is released, both on a normal return and
            // when an exception is thrown.
            _cursor.close();
            _statement.release();
        }
    }

    @Override
    public List<Message2> listConversations() {
        // Returns one row per distinct im_group, its newest message: with max() SQLite takes the
        // other columns from the row holding the maximum. All rows with a NULL im_group collapse
        // into a single group. Groups are sorted newest first.
        final String _sql = "select *, max(create_time) from im_message group by im_group order by create_time desc";
        // There are no arguments to bind, so the pooled query is acquired with zero placeholders.
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
        final Cursor _cursor = __db.query(_statement);
        try {
            // The extra max(create_time) result column is never read; lookups go by column name,
            // so it does not shift these indexes.
            final int _cursorIndexOfId = _cursor.getColumnIndexOrThrow("id");
            final int _cursorIndexOfSenderId = _cursor.getColumnIndexOrThrow("sender_id");
            final int _cursorIndexOfReceiverId = _cursor.getColumnIndexOrThrow("receiver_id");
            final int _cursorIndexOfType = _cursor.getColumnIndexOrThrow("type");
            final int _cursorIndexOfCreateTime = _cursor.getColumnIndexOrThrow("create_time");
            final int _cursorIndexOfUpdateTime = _cursor.getColumnIndexOrThrow("update_time");
            final int _cursorIndexOfContent = _cursor.getColumnIndexOrThrow("content");
            final int _cursorIndexOfImageUrl = _cursor.getColumnIndexOrThrow("image_url");
            final int _cursorIndexOfGroup = _cursor.getColumnIndexOrThrow("im_group");
            final int _cursorIndexOfExt = _cursor.getColumnIndexOrThrow("ext");
            final int _cursorIndexOfRead = _cursor.getColumnIndexOrThrow("read");
            final int _cursorIndexOfStatus = _cursor.getColumnIndexOrThrow("status");
            final List<Message2> _result = new ArrayList<Message2>(_cursor.getCount());
            // Rows map to Message2 the same way as in listMessagesBefore; an empty table yields an
            // empty list.
            while (_cursor.moveToNext()) {
                final Message2 _item;
                _item = new Message2();
                final String _tmpId;
                _tmpId = _cursor.getString(_cursorIndexOfId);
                _item.setId(_tmpId);
                final String _tmpSenderId;
                _tmpSenderId = _cursor.getString(_cursorIndexOfSenderId);
                _item.setSenderId(_tmpSenderId);
                final String _tmpReceiverId;
                _tmpReceiverId = _cursor.getString(_cursorIndexOfReceiverId);
                _item.setReceiverId(_tmpReceiverId);
                final int _tmpType;
                _tmpType = _cursor.getInt(_cursorIndexOfType);
                _item.setType(_tmpType);
                final long _tmpCreateTime;
                _tmpCreateTime = _cursor.getLong(_cursorIndexOfCreateTime);
                _item.setCreateTime(_tmpCreateTime);
                final long _tmpUpdateTime;
                _tmpUpdateTime = _cursor.getLong(_cursorIndexOfUpdateTime);
                _item.setUpdateTime(_tmpUpdateTime);
                final String _tmpContent;
                _tmpContent = _cursor.getString(_cursorIndexOfContent);
                _item.setContent(_tmpContent);
                final String _tmpImageUrl;
                _tmpImageUrl = _cursor.getString(_cursorIndexOfImageUrl);
                _item.setImageUrl(_tmpImageUrl);
                final String _tmpGroup;
                _tmpGroup = _cursor.getString(_cursorIndexOfGroup);
                _item.setGroup(_tmpGroup);
                final String _tmpExt;
                _tmpExt = _cursor.getString(_cursorIndexOfExt);
                _item.setExt(_tmpExt);
                final int _tmpRead;
                _tmpRead = _cursor.getInt(_cursorIndexOfRead);
                _item.setRead(_tmpRead);
                final int _tmpStatus;
                _tmpStatus = _cursor.getInt(_cursorIndexOfStatus);
                _item.setStatus(_tmpStatus);
                _result.add(_item);
            }
            return _result;
        } finally {
            _cursor.close();
            _statement.release();
        }
    }


    /**
     * Runs the same SQL as listConversations and maps rows the same way, so for the same table
     * contents both return equal lists.
     */
    @Override
    public List<Message2> listConversationSummaries() {
        final String _sql = "select *, max(create_time) from im_message group by im_group order by create_time desc";
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
        final Cursor _cursor = __db.query(_statement);
        try {
            final int _cursorIndexOfId = _cursor.getColumnIndexOrThrow("id");
            final int _cursorIndexOfSenderId = _cursor.getColumnIndexOrThrow("sender_id");
            final int _cursorIndexOfReceiverId = _cursor.getColumnIndexOrThrow("receiver_id");
            final int _cursorIndexOfType = _cursor.getColumnIndexOrThrow("type");
            final int _cursorIndexOfCreateTime = _cursor.getColumnIndexOrThrow("create_time");
            final int _cursorIndexOfUpdateTime = _cursor.getColumnIndexOrThrow("update_time");
            final int _cursorIndexOfContent = _cursor.getColumnIndexOrThrow("content");
            final int _cursorIndexOfImageUrl = _cursor.getColumnIndexOrThrow("image_url");
            final int _cursorIndexOfGroup = _cursor.getColumnIndexOrThrow("im_group");
            final int _cursorIndexOfExt = _cursor.getColumnIndexOrThrow("ext");
            final int _cursorIndexOfRead = _cursor.getColumnIndexOrThrow("read");
            final int _cursorIndexOfStatus = _cursor.getColumnIndexOrThrow("status");
            final List<Message2> _result = new ArrayList<Message2>(_cursor.getCount());
            while (_cursor.moveToNext()) {
                final Message2 _item;
                _item = new Message2();
                final String _tmpId;
                _tmpId = _cursor.getString(_cursorIndexOfId);
                _item.setId(_tmpId);
                final String _tmpSenderId;
                _tmpSenderId = _cursor.getString(_cursorIndexOfSenderId);
                _item.setSenderId(_tmpSenderId);
                final String _tmpReceiverId;
                _tmpReceiverId = _cursor.getString(_cursorIndexOfReceiverId);
                _item.setReceiverId(_tmpReceiverId);
                final int _tmpType;
                _tmpType = _cursor.getInt(_cursorIndexOfType);
                _item.setType(_tmpType);
                final long _tmpCreateTime;
                _tmpCreateTime = _cursor.getLong(_cursorIndexOfCreateTime);
                _item.setCreateTime(_tmpCreateTime);
                final long _tmpUpdateTime;
                _tmpUpdateTime = _cursor.getLong(_cursorIndexOfUpdateTime);
                _item.setUpdateTime(_tmpUpdateTime);
                final String _tmpContent;
                _tmpContent = _cursor.getString(_cursorIndexOfContent);
                _item.setContent(_tmpContent);
                final String _tmpImageUrl;
                _tmpImageUrl = _cursor.getString(_cursorIndexOfImageUrl);
                _item.setImageUrl(_tmpImageUrl);
                final String _tmpGroup;
                _tmpGroup = _cursor.getString(_cursorIndexOfGroup);
                _item.setGroup(_tmpGroup);
                final String _tmpExt;
                _tmpExt = _cursor.getString(_cursorIndexOfExt);
                _item.setExt(_tmpExt);
                final int _tmpRead;
                _tmpRead = _cursor.getInt(_cursorIndexOfRead);
                _item.setRead(_tmpRead);
                final int _tmpStatus;
                _tmpStatus = _cursor.getInt(_cursorIndexOfStatus);
                _item.setStatus(_tmpStatus);
                _result.add(_item);
            }
            return _result;
        } finally {
            _cursor.close();
            _statement.release();
        }
    }



    /**
     * Counts messages between the two users whose read column is 0, using the same pair filter as
     * listMessagesBefore. Direction is not checked, so unread rows the user sent are counted as
     * well as those received.
     */
    @Override
    public int countUnread(String my, String oppo) {
        // Only read = 0 counts; any other value in read is left out of the total.
        final String _sql = "SELECT COUNT(*) FROM im_message WHERE (receiver_id =? OR sender_id=?) AND (receiver_id =? OR sender_id=?) AND read = 0";
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 4);
        int _argIndex = 1;
        if (my == null) {
            _statement.bindNull(_argIndex);
        } else {
            _statement.bindString(_argIndex, my);
        }
        _argIndex = 2;
        if (my == null) {
            _statement.bindNull(_argIndex);
        } else {
            _statement.bindString(_argIndex, my);
        }
        _argIndex = 3;
        if (oppo == null) {
            _statement.bindNull(_argIndex);
        } else {
            _statement.bindString(_argIndex, oppo);
        }
        _argIndex = 4;
        if (oppo == null) {
            _statement.bindNull(_argIndex);
        } else {
            _statement.bindString(_argIndex, oppo);
        }
        final Cursor _cursor = __db.query(_statement);
        try {
            final int _result;
            // COUNT(*) always yields one row, so the 0 fallback only guards an empty cursor. When
            // a null id is bound no row matches, and the count is 0.
            if (_cursor.moveToFirst()) {
                _result = _cursor.getInt(0);
            } else {
                _result = 0;
            }
            return _result;
        } finally {
            _cursor.close();
            _statement.release();
        }
    }

    /**
     * Returns the message with this id only if userId is its sender or receiver; otherwise it
     * returns null.
     */
    @Override
    public Message2 findMessage(String userId, String id) {
        final String _sql = "SELECT * FROM im_message WHERE (receiver_id =? OR sender_id=?) AND id = ?";
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 3);
        int _argIndex = 1;
        if (userId == null) {
            _statement.bindNull(_argIndex);
        } else {
            _statement.bindString(_argIndex, userId);
        }
        _argIndex = 2;
        if (userId == null) {
            _statement.bindNull(_argIndex);
        } else {
            _statement.bindString(_argIndex, userId);
        }
        _argIndex = 3;
        if (id == null) {
            _statement.bindNull(_argIndex);
        } else {
            _statement.bindString(_argIndex, id);
        }
        final Cursor _cursor = __db.query(_statement);
        try {
            final int _cursorIndexOfId = _cursor.getColumnIndexOrThrow("id");
            final int _cursorIndexOfSenderId = _cursor.getColumnIndexOrThrow("sender_id");
            final int _cursorIndexOfReceiverId = _cursor.getColumnIndexOrThrow("receiver_id");
            final int _cursorIndexOfType = _cursor.getColumnIndexOrThrow("type");
            final int _cursorIndexOfCreateTime = _cursor.getColumnIndexOrThrow("create_time");
            final int _cursorIndexOfUpdateTime = _cursor.getColumnIndexOrThrow("update_time");
            final int _cursorIndexOfContent = _cursor.getColumnIndexOrThrow("content");
            final int _cursorIndexOfImageUrl = _cursor.getColumnIndexOrThrow("image_url");
            final int _cursorIndexOfGroup = _cursor.getColumnIndexOrThrow("im_group");
            final int _cursorIndexOfExt = _cursor.getColumnIndexOrThrow("ext");
            final int _cursorIndexOfRead = _cursor.getColumnIndexOrThrow("read");
            final int _cursorIndexOfStatus = _cursor.getColumnIndexOrThrow("status");
            final Message2 _result;
            // Only the first row is read; when nothing matches the result is null rather than an
            // exception.
            if (_cursor.moveToFirst()) {
                _result = new Message2();
                final String _tmpId;
                _tmpId = _cursor.getString(_cursorIndexOfId);
                _result.setId(_tmpId);
                final String _tmpSenderId;
                _tmpSenderId = _cursor.getString(_cursorIndexOfSenderId);
                _result.setSenderId(_tmpSenderId);
                final String _tmpReceiverId;
                _tmpReceiverId = _cursor.getString(_cursorIndexOfReceiverId);
                _result.setReceiverId(_tmpReceiverId);
                final int _tmpType;
                _tmpType = _cursor.getInt(_cursorIndexOfType);
                _result.setType(_tmpType);
                final long _tmpCreateTime;
                _tmpCreateTime = _cursor.getLong(_cursorIndexOfCreateTime);
                _result.setCreateTime(_tmpCreateTime);
                final long _tmpUpdateTime;
                _tmpUpdateTime = _cursor.getLong(_cursorIndexOfUpdateTime);
                _result.setUpdateTime(_tmpUpdateTime);
                final String _tmpContent;
                _tmpContent = _cursor.getString(_cursorIndexOfContent);
                _result.setContent(_tmpContent);
                final String _tmpImageUrl;
                _tmpImageUrl = _cursor.getString(_cursorIndexOfImageUrl);
                _result.setImageUrl(_tmpImageUrl);
                final String _tmpGroup;
                _tmpGroup = _cursor.getString(_cursorIndexOfGroup);
                _result.setGroup(_tmpGroup);
                final String _tmpExt;
                _tmpExt = _cursor.getString(_cursorIndexOfExt);
                _result.setExt(_tmpExt);
                final int _tmpRead;
                _tmpRead = _cursor.getInt(_cursorIndexOfRead);
                _result.setRead(_tmpRead);
                final int _tmpStatus;
                _tmpStatus = _cursor.getInt(_cursorIndexOfStatus);
                _result.setStatus(_tmpStatus);
            } else {
                _result = null;
            }
            return _result;
        } finally {
            _cursor.close();
            _statement.release();
        }
    }

    /**
     * Looks a message up by id alone, with no user check; a null id binds NULL and so always
     * yields null.
     */
    @Override
    public Message2 findById(String id) {
        final String _sql = "SELECT * FROM im_message WHERE id = ?";
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
        int _argIndex = 1;
        if (id == null) {
            _statement.bindNull(_argIndex);
        } else {
            _statement.bindString(_argIndex, id);
        }
        final Cursor _cursor = __db.query(_statement);
        try {
            final int _cursorIndexOfId = _cursor.getColumnIndexOrThrow("id");
            final int _cursorIndexOfSenderId = _cursor.getColumnIndexOrThrow("sender_id");
            final int _cursorIndexOfReceiverId = _cursor.getColumnIndexOrThrow("receiver_id");
            final int _cursorIndexOfType = _cursor.getColumnIndexOrThrow("type");
            final int _cursorIndexOfCreateTime = _cursor.getColumnIndexOrThrow("create_time");
            final int _cursorIndexOfUpdateTime = _cursor.getColumnIndexOrThrow("update_time");
            final int _cursorIndexOfContent = _cursor.getColumnIndexOrThrow("content");
            final int _cursorIndexOfImageUrl = _cursor.getColumnIndexOrThrow("image_url");
            final int _cursorIndexOfGroup = _cursor.getColumnIndexOrThrow("im_group");
            final int _cursorIndexOfExt = _cursor.getColumnIndexOrThrow("ext");
            final int _cursorIndexOfRead = _cursor.getColumnIndexOrThrow("read");
            final int _cursorIndexOfStatus = _cursor.getColumnIndexOrThrow("status");
            final Message2 _result;
            if (_cursor.moveToFirst()) {
                _result = new Message2();
                final String _tmpId;
                _tmpId = _cursor.getString(_cursorIndexOfId);
                _result.setId(_tmpId);
                final String _tmpSenderId;
                _tmpSenderId = _cursor.getString(_cursorIndexOfSenderId);
                _result.setSenderId(_tmpSenderId);
                final String _tmpReceiverId;
                _tmpReceiverId = _cursor.getString(_cursorIndexOfReceiverId);
                _result.setReceiverId(_tmpReceiverId);
                final int _tmpType;
                _tmpType = _cursor.getInt(_cursorIndexOfType);
                _result.setType(_tmpType);
                final long _tmpCreateTime;
                _tmpCreateTime = _cursor.getLong(_cursorIndexOfCreateTime);
                _result.setCreateTime(_tmpCreateTime);
                final long _tmpUpdateTime;
                _tmpUpdateTime = _cursor.getLong(_cursorIndexOfUpdateTime);
                _result.setUpdateTime(_tmpUpdateTime);
                final String _tmpContent;
                _tmpContent = _cursor.getString(_cursorIndexOfContent);
                _result.setContent(_tmpContent);
                final String _tmpImageUrl;
                _tmpImageUrl = _cursor.getString(_cursorIndexOfImageUrl);
                _result.setImageUrl(_tmpImageUrl);
                final String _tmpGroup;
                _tmpGroup = _cursor.getString(_cursorIndexOfGroup);
                _result.setGroup(_tmpGroup);
                final String _tmpExt;
                _tmpExt = _cursor.getString(_cursorIndexOfExt);
                _result.setExt(_tmpExt);
                final int _tmpRead;
                _tmpRead = _cursor.getInt(_cursorIndexOfRead);
                _result.setRead(_tmpRead);
                final int _tmpStatus;
                _tmpStatus = _cursor.getInt(_cursorIndexOfStatus);
                _result.setStatus(_tmpStatus);
            } else {
                _result = null;
            }
            return _result;
        } finally {
            _cursor.close();
            _statement.release();
        }
    }

    /**
     * Counts every message between the two users in either direction with the same pair filter as
     * listMessagesBefore; when my equals other it counts every message involving that user.
     */
    @Override
    public int countMessages(String my, String other) {
        final String _sql = "SELECT COUNT(*) FROM im_message WHERE (receiver_id =? OR sender_id=?) AND (receiver_id =? OR sender_id=?)";
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 4);
        int _argIndex = 1;
        if (my == null) {
            _statement.bindNull(_argIndex);
        } else {
            _statement.bindString(_argIndex, my);
        }
        _argIndex = 2;
        if (my == null) {
            _statement.bindNull(_argIndex);
        } else {
            _statement.bindString(_argIndex, my);
        }
        _argIndex = 3;
        if (other == null) {
            _statement.bindNull(_argIndex);
        } else {
            _statement.bindString(_argIndex, other);
        }
        _argIndex = 4;
        if (other == null) {
            _statement.bindNull(_argIndex);
        } else {
            _statement.bindString(_argIndex, other);
        }
        final Cursor _cursor = __db.query(_statement);
        try {
            final int _result;
            if (_cursor.moveToFirst()) {
                _result = _cursor.getInt(0);
            } else {
                _result = 0;
            }
            return _result;
        } finally {
            _cursor.close();
            _statement.release();
        }
    }

    /**
     * Reuses the paging query with beforeTime Long.MAX_VALUE, so every row with a smaller
     * create_time qualifies, and with limit 1, so only the newest message between the two users is
     * kept.
     */
    @Override
    public Message2 findLast(String my, String other) {
        List<Message2> messages = listMessagesBefore(my, other, Long.MAX_VALUE, 1);
        // An empty conversation yields an empty list, so the method returns null.
        return messages.isEmpty() ? null : messages.get(0);
    }
}
