/*
 * Room-style data access for the QueueEvent table, turning QueueEvent objects into SQL rows and
 * back. The constructor builds three reusable statements over one RoomDatabase: an insert, a
 * delete by id and a purge by date. The two queries instead acquire a pooled RoomSQLiteQuery on
 * each call. Writes run inside a transaction that commits only after the statement succeeds, and
 * every method asserts it is off the main thread. Params travel as Gson JSON text and dates as the
 * Long from AdIdentifierUtils.toTimestamp, and are read back through AdIdentifierUtils.toStringMap
 * and new Date(long).
 */
package app.galdelia.queue;

import android.database.Cursor;

import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import app.trace.registrar.AdIdentifierUtils;

import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public final class QueueEventDaoImpl implements QueueEventDao {
  /**
   * Database that owns the statement pools and the transactions used by every method here.
   */
  public final RoomDatabase __db;

  public final EntityInsertionAdapter<QueueEvent> __insertionAdapterOfQueueEvent;

  public final EntityDeletionOrUpdateAdapter<QueueEvent> __deletionAdapterOfQueueEvent;

  public final SharedSQLiteStatement __preparedStmtOfDeleteOlderThan;

  public QueueEventDaoImpl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfQueueEvent = new EntityInsertionAdapter<QueueEvent>(__db) {
      @Override
      public String createQuery() {
        // nullif turns an id of 0 into NULL, so a new event with the default int id is inserted
        // without an explicit key and key assignment is left to the table; OR ABORT makes a key
        // clash fail instead of replacing the row.
        return "INSERT OR ABORT INTO `QueueEvent` (`id`,`params`,`date`,`endpoint`) VALUES (nullif(?, 0),?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, QueueEvent value) {
        stmt.bindLong(1, value.id);
        final String _tmp;
        // A null map is stored as SQL NULL rather than as JSON text; a non-null map becomes JSON,
        // for example {"a":"1"} for one entry a=1.
        if (value.params == null) {
          _tmp = null;
        } else {
          _tmp = new Gson().toJson(value.params);
        }
        if (_tmp == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, _tmp);
        }
        final Long _tmp_1;
        // The converter's result is null-checked, so a date it maps to null is stored as SQL NULL.
        _tmp_1 = AdIdentifierUtils.toTimestamp(value.date);
        if (_tmp_1 == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindLong(3, _tmp_1);
        }
        if (value.endpoint == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.endpoint);
        }
      }
    };
    // Deletion matches on id alone, so the other fields of the passed event are ignored.
    this.__deletionAdapterOfQueueEvent = new EntityDeletionOrUpdateAdapter<QueueEvent>(__db) {
      @Override
      public String createQuery() {
        return "DELETE FROM `QueueEvent` WHERE `id` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, QueueEvent value) {
        stmt.bindLong(1, value.id);
      }
    };
    // Reusable purge statement; each acquire must be paired with a release so the compiled
    // statement returns to the pool.
    this.__preparedStmtOfDeleteOlderThan = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "DELETE FROM QueueEvent WHERE date < ?";
        return _query;
      }
    };
  }

  @Override
  public long insert(QueueEvent queueEvent) {
    // Throws when called on the main thread, so callers must already be on a background thread.
    __db.assertNotMainThread();
    __db.beginTransaction();
    try {
      // Binds and inserts through the adapter's shared statement, released even when it throws.
      long _result = __insertionAdapterOfQueueEvent.insertAndReturnId(queueEvent);
      // Reached only if the insert did not throw; without this mark endTransaction rolls the
      // insert back.
      __db.setTransactionSuccessful();
      // The value is the row id returned by insertAndReturnId for the new row.
      return _result;
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void delete(QueueEvent queueEvent) {
    __db.assertNotMainThread();
    __db.beginTransaction();
    try {
      final SupportSQLiteStatement _stmt = __deletionAdapterOfQueueEvent.acquire();
      try {
        _stmt.bindLong(1, queueEvent.id);
        _stmt.executeUpdateDelete();
      } finally {
        // Released in the inner finally, so the statement returns to the pool before the
        // transaction ends, even if the delete throws.
        __deletionAdapterOfQueueEvent.release(_stmt);
      }
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void deleteOlderThan(Date cutoffDate) {
    __db.assertNotMainThread();
    // The statement is bound before the transaction opens and released only after it ends, in the
    // outer finally.
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteOlderThan.acquire();
    final Long _tmp;
    _tmp = AdIdentifierUtils.toTimestamp(cutoffDate);
    // A null cutoff binds NULL, and date < NULL is never true in SQL, so nothing is deleted.
    if (_tmp == null) {
      _stmt.bindNull(1);
    } else {
      _stmt.bindLong(1, _tmp);
    }
    __db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfDeleteOlderThan.release(_stmt);
    }
  }

  @Override
  public List<QueueEvent> getEventsSince(Date cutoffDate) {
    // Newest first. Example: with cutoff 1000, rows dated 999, 1000 and 5000 come back as [5000,
    // 1000]. A null cutoff matches nothing, since date >= NULL is never true.
    final String _sql = "SELECT * FROM QueueEvent WHERE date >= ? ORDER BY date DESC";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    final Long _tmp;
    _tmp = AdIdentifierUtils.toTimestamp(cutoffDate);
    if (_tmp == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindLong(_argIndex, _tmp);
    }
    __db.assertNotMainThread();
    // Queries without copying the cursor and without a cancellation signal.
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      // Columns are looked up by name, throwing if one is missing, so the column order of SELECT *
      // does not matter.
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final int _cursorIndexOfParams = CursorUtil.getColumnIndexOrThrow(_cursor, "params");
      final int _cursorIndexOfDate = CursorUtil.getColumnIndexOrThrow(_cursor, "date");
      final int _cursorIndexOfEndpoint = CursorUtil.getColumnIndexOrThrow(_cursor, "endpoint");
      // Presized from the row count so that adding each row never regrows the list.
      final List<QueueEvent> _result = new ArrayList<QueueEvent>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final QueueEvent _item;
        _item = new QueueEvent();
        _item.id = _cursor.getInt(_cursorIndexOfId);
        final String _tmp_1;
        if (_cursor.isNull(_cursorIndexOfParams)) {
          _tmp_1 = null;
        } else {
          _tmp_1 = _cursor.getString(_cursorIndexOfParams);
        }
        // The stored JSON text, or null, is turned back into a map by
        // AdIdentifierUtils.toStringMap.
        _item.params = AdIdentifierUtils.toStringMap(_tmp_1);
        final Long _tmp_2;
        if (_cursor.isNull(_cursorIndexOfDate)) {
          _tmp_2 = null;
        } else {
          _tmp_2 = _cursor.getLong(_cursorIndexOfDate);
        }
        // The stored Long is read back as epoch milliseconds; a NULL column gives a null date.
        _item.date = _tmp_2 == null ? null : new Date(_tmp_2.longValue());
        if (_cursor.isNull(_cursorIndexOfEndpoint)) {
          _item.endpoint = null;
        } else {
          _item.endpoint = _cursor.getString(_cursorIndexOfEndpoint);
        }
        _result.add(_item);
      }
      return _result;
    } finally {
      // The cursor is closed and the pooled query released even when mapping a row throws.
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public List<QueueEvent> getEventsByParams(String params) {
    // Matching is exact text equality, so the argument must be the same JSON string that was
    // stored, such as one built by QueueEventRepository.serializeParams. A null argument matches
    // no rows, because params == NULL is never true.
    final String _sql = "SELECT * FROM QueueEvent WHERE params == ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    if (params == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, params);
    }
    __db.assertNotMainThread();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final int _cursorIndexOfParams = CursorUtil.getColumnIndexOrThrow(_cursor, "params");
      final int _cursorIndexOfDate = CursorUtil.getColumnIndexOrThrow(_cursor, "date");
      final int _cursorIndexOfEndpoint = CursorUtil.getColumnIndexOrThrow(_cursor, "endpoint");
      final List<QueueEvent> _result = new ArrayList<QueueEvent>(_cursor.getCount());
      // Rows map the same way as in getEventsSince; with no ORDER BY, the order is whatever SQLite
      // returns.
      while(_cursor.moveToNext()) {
        final QueueEvent _item;
        _item = new QueueEvent();
        _item.id = _cursor.getInt(_cursorIndexOfId);
        final String _tmp;
        if (_cursor.isNull(_cursorIndexOfParams)) {
          _tmp = null;
        } else {
          _tmp = _cursor.getString(_cursorIndexOfParams);
        }
        _item.params = AdIdentifierUtils.toStringMap(_tmp);
        final Long _tmp_1;
        if (_cursor.isNull(_cursorIndexOfDate)) {
          _tmp_1 = null;
        } else {
          _tmp_1 = _cursor.getLong(_cursorIndexOfDate);
        }
        _item.date = _tmp_1 == null ? null : new Date(_tmp_1.longValue());
        if (_cursor.isNull(_cursorIndexOfEndpoint)) {
          _item.endpoint = null;
        } else {
          _item.endpoint = _cursor.getString(_cursorIndexOfEndpoint);
        }
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }
}
