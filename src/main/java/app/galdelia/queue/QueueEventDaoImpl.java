package app.galdelia.queue;

import android.database.Cursor;

import c.t.o;
import c.t.q;
import c.t.t;

import f.f.d.g0.c_2;

import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Dates are bound as longs from c_2.e and read back with new Date(long),
 * so they are handled as epoch milliseconds.
 */
public final class QueueEventDaoImpl implements QueueEventDao {
  public final o __db;

  public final c.t.j<QueueEvent> __insertionAdapterOfQueueEvent;

  public final c.t.i_2<QueueEvent> __deletionAdapterOfQueueEvent;

  public final t __preparedStmtOfDeleteOlderThan;

  public QueueEventDaoImpl(o __db) {
    this.__db = __db;
    this.__insertionAdapterOfQueueEvent = new c.t.j<QueueEvent>(__db) {
      @Override
      public String c() {
        // nullif turns id 0 into NULL, so SQLite picks a new rowid. A nonzero id is used as given,
        // and a clash with an existing id aborts the insert.
        return "INSERT OR ABORT INTO `QueueEvent` (`id`,`params`,`date`,`endpoint`) VALUES (nullif(?, 0),?,?,?)";
      }

      @Override
      public void e(c.v.a.f_2 stmt, QueueEvent value) {
        stmt.bindLong(1, value.id);
        final String _tmp;
        if (value.params == null) {
          _tmp = null;
        } else {
          // A fresh Gson writes the map in its iteration order. getEventsByParams compares this
          // exact text, so the same pairs in a different order will not match.
          _tmp = new Gson().toJson(value.params);
        }
        if (_tmp == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, _tmp);
        }
        final Long _tmp_1;
        _tmp_1 = c_2.e(value.date);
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
    this.__deletionAdapterOfQueueEvent = new c.t.i_2<QueueEvent>(__db) {
      @Override
      public String c() {
        return "DELETE FROM `QueueEvent` WHERE `id` = ?";
      }
    };
    new AtomicBoolean(false);
    this.__preparedStmtOfDeleteOlderThan = new t(__db) {
      @Override
      public String c() {
        // Strictly earlier than the cutoff, so a row dated exactly at the cutoff survives and is
        // still returned by getEventsSince.
        final String _query = "DELETE FROM QueueEvent WHERE date < ?";
        return _query;
      }
    };
  }

  @Override
  public long insert(QueueEvent queueEvent) {
    __db.b();
    __db.c();
    try {
      final c.v.a.f_2 _stmt = __insertionAdapterOfQueueEvent.a();
      long _result;
      try {
        __insertionAdapterOfQueueEvent.e(_stmt, queueEvent);
        _result = _stmt.executeInsert();
      } finally {
        // Runs in finally, so it happens even when binding or executeInsert throws.
        __insertionAdapterOfQueueEvent.d(_stmt);
      }
      __db.p();
      return _result;
    } finally {
      __db.f();
    }
  }

  @Override
  public void delete(QueueEvent queueEvent) {
    __db.b();
    __db.c();
    try {
      final c.v.a.f_2 _stmt = __deletionAdapterOfQueueEvent.a();
      try {
        _stmt.bindLong(1, queueEvent.id);
        _stmt.executeUpdateDelete();
      } finally {
        __deletionAdapterOfQueueEvent.d(_stmt);
      }
      __db.p();
    } finally {
      __db.f();
    }
  }

  @Override
  public void deleteOlderThan(Date cutoffDate) {
    __db.b();
    final c.v.a.f_2 _stmt = __preparedStmtOfDeleteOlderThan.a();
    final Long _tmp;
    _tmp = c_2.e(cutoffDate);
    if (_tmp == null) {
      _stmt.bindNull(1);
    } else {
      _stmt.bindLong(1, _tmp);
    }
    __db.c();
    try {
      _stmt.executeUpdateDelete();
      __db.p();
    } finally {
      __db.f();
      __preparedStmtOfDeleteOlderThan.d(_stmt);
    }
  }

  @Override
  public List<QueueEvent> getEventsSince(Date cutoffDate) {
    // Newest first. Rows with a NULL date never match, because a comparison with NULL is never
    // true.
    final String _sql = "SELECT * FROM QueueEvent WHERE date >= ? ORDER BY date DESC";
    final q _statement = q.c(_sql, 1);
    int _argIndex = 1;
    final Long _tmp;
    _tmp = c_2.e(cutoffDate);
    if (_tmp == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindLong(_argIndex, _tmp);
    }
    __db.b();
    final Cursor _cursor = c.b.a.k.i_2.m0(__db, _statement, false, null);
    try {
      final int _cursorIndexOfId = c.b.a.k.i_2.D(_cursor, "id");
      final int _cursorIndexOfParams = c.b.a.k.i_2.D(_cursor, "params");
      final int _cursorIndexOfDate = c.b.a.k.i_2.D(_cursor, "date");
      final int _cursorIndexOfEndpoint = c.b.a.k.i_2.D(_cursor, "endpoint");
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
        // The stored JSON becomes a map again; a NULL column passes null to toStringMap.
        _item.params = c_2.g(_tmp_1);
        final Long _tmp_2;
        if (_cursor.isNull(_cursorIndexOfDate)) {
          _tmp_2 = null;
        } else {
          _tmp_2 = _cursor.getLong(_cursorIndexOfDate);
        }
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
      // Cursor and query are both released in finally, even if reading a row throws.
      _cursor.close();
      _statement.d();
    }
  }

  @Override
  public List<QueueEvent> getEventsByParams(String params) {
    // Exact text match against the stored JSON. A null argument makes the comparison NULL, so no
    // row matches and the list is empty.
    final String _sql = "SELECT * FROM QueueEvent WHERE params == ?";
    final q _statement = q.c(_sql, 1);
    int _argIndex = 1;
    if (params == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, params);
    }
    __db.b();
    final Cursor _cursor = c.b.a.k.i_2.m0(__db, _statement, false, null);
    try {
      final int _cursorIndexOfId = c.b.a.k.i_2.D(_cursor, "id");
      final int _cursorIndexOfParams = c.b.a.k.i_2.D(_cursor, "params");
      final int _cursorIndexOfDate = c.b.a.k.i_2.D(_cursor, "date");
      final int _cursorIndexOfEndpoint = c.b.a.k.i_2.D(_cursor, "endpoint");
      final List<QueueEvent> _result = new ArrayList<QueueEvent>(_cursor.getCount());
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
        _item.params = c_2.g(_tmp);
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
      _statement.d();
    }
  }
}
