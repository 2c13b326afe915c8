/*
 * Stores story rows, each holding an id, a read flag and an insertion time, and keeps the table
 * bounded. trim deletes every row except the newest ones by insertionDate, insertAndTrim runs the
 * interface's default logic inside one transaction, and getStoriesByIds builds an IN query sized
 * to the given list. insert and trim each open their own transaction. When they run inside
 * insertAndTrim they join its outer transaction, so the whole sequence commits or rolls back as
 * one.
 */
package com.elnoro.phoenix.ema.database.dao;

import android.database.Cursor;

import androidx.room.RoomDatabase;
import androidx.room.SharedSQLiteStatement;

import com.elnoro.phoenix.ema.database.model.StoryEntity;

import io.reactivex.Maybe;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

public final class StoryDaoImpl implements StoryDao {
  private final RoomDatabase database;

  private final androidx.room.EntityInsertionAdapter<StoryEntity> insertionAdapter;

  /**
   * A reusable compiled DELETE. Each use must acquire it and later release it so it can be reused.
   */
  private final SharedSQLiteStatement deleteExcessStatement;

  public StoryDaoImpl(RoomDatabase database) {
    this.database = database;
    this.insertionAdapter = new androidx.room.EntityInsertionAdapter<StoryEntity>(database) {
      @Override
      public String createQuery() {
        return "INSERT OR REPLACE INTO `story` (`id`,`read`,`insertionDate`) VALUES (?,?,?)";
      }

      @Override
      public void bind(androidx.sqlite.db.SupportSQLiteStatement stmt, StoryEntity value) {
        if (value.getId() == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.getId());
        }
        final int _tmp;
        // The boolean is stored as 1 or 0, and reads treat any nonzero value as true.
        _tmp = value.getRead() ? 1 : 0;
        stmt.bindLong(2, _tmp);
        stmt.bindLong(3, value.getInsertionDate());
      }
    };
    this.deleteExcessStatement = new SharedSQLiteStatement(database) {
      @Override
      public String createQuery() {
        // The subquery keeps the ids of the newest `limit` rows and deletes the rest. With limit 3
        // and five stories dated 1 to 5, dates 5, 4 and 3 stay and dates 1 and 2 are deleted. A
        // limit of 0 deletes every row, and SQLite treats a negative limit as no limit, which
        // deletes nothing. When rows tie on insertionDate at the cut-off, which of them survives
        // is not fixed.
        final String _query = "DELETE FROM story WHERE id NOT IN (SELECT id from story ORDER BY insertionDate DESC LIMIT ?)";
        return _query;
      }
    };
  }

  @Override
  public void insertAndTrim(final StoryEntity storyEntity) {
    // If the default implementation throws, endTransaction runs without setTransactionSuccessful,
    // so all of its writes are rolled back together.
    this.database.beginTransaction();
    try {
      // runs the interface's default implementation inside one transaction
      StoryDao.DefaultImpls.insertAndTrim(this, storyEntity);
      this.database.setTransactionSuccessful();
    } finally {
      this.database.endTransaction();
    }
  }

  @Override
  public void insert(final StoryEntity storyEntity) {
    this.database.assertNotSuspendingTransaction();
    this.database.beginTransaction();
    try {
      this.insertionAdapter.insert(storyEntity);
      this.database.setTransactionSuccessful();
    } finally {
      this.database.endTransaction();
    }
  }

  @Override
  public void trim(final int limit) {
    this.database.assertNotSuspendingTransaction();
    // The statement is acquired before the transaction and released in finally after
    // endTransaction, so it returns to the shared pool even when the delete throws.
    final androidx.sqlite.db.SupportSQLiteStatement _stmt = this.deleteExcessStatement.acquire();
    int _argIndex = 1;
    _stmt.bindLong(_argIndex, limit);
    this.database.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      this.database.setTransactionSuccessful();
    } finally {
      this.database.endTransaction();
      this.deleteExcessStatement.release(_stmt);
    }
  }

  @Override
  public Maybe<List<StoryEntity>> getStoriesByIds(List<String> ids) {
    final StringBuilder _stringBuilder = androidx.room.util.StringUtil.newStringBuilder();
    _stringBuilder.append("SELECT ");
    _stringBuilder.append("*");
    _stringBuilder.append(" FROM story WHERE id IN (");
    // The list is read at call time, so a null list throws here. An empty list produces "IN ()",
    // which SQLite accepts and which matches no rows.
    final int _inputSize = ids.size();
    // One placeholder is added per id. For example, three ids give "IN (?,?,?)" with three bound
    // arguments at positions 1 to 3.
    androidx.room.util.StringUtil.appendPlaceholders(_stringBuilder, _inputSize);
    _stringBuilder.append(")");
    final String _sql = _stringBuilder.toString();
    final int _argCount = 0 + _inputSize;
    final androidx.room.RoomSQLiteQuery _statement = androidx.room.RoomSQLiteQuery.acquire(_sql, _argCount);
    int _argIndex = 1;
    // Arguments are bound in list order, and a null entry is bound as NULL, which matches no id
    // under IN.
    for (String _item : ids) {
      if (_item == null) {
        _statement.bindNull(_argIndex);
      } else {
        _statement.bindString(_argIndex, _item);
      }
      _argIndex ++;
    }
    return Maybe.fromCallable(new Callable<List<StoryEntity>>() {
      @Override
      public List<StoryEntity> call() {
        final Cursor _cursor = androidx.room.util.DBUtil.query(database, _statement, false, null);
        try {
          final int _cursorIndexOfId = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "id");
          final int _cursorIndexOfRead = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "read");
          final int _cursorIndexOfInsertionDate = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "insertionDate");
          // The list is presized from the cursor's row count. There is no ORDER BY, so results do
          // not follow the order of ids. Ids with no row are simply absent, and a repeated id
          // still yields that row only once.
          final List<StoryEntity> _result = new ArrayList<StoryEntity>(_cursor.getCount());
          while (_cursor.moveToNext()) {
            final StoryEntity _item;
            final String _tmpId;
            _tmpId = _cursor.getString(_cursorIndexOfId);
            final boolean _tmpRead;
            final int _tmp;
            _tmp = _cursor.getInt(_cursorIndexOfRead);
            _tmpRead = _tmp != 0;
            final long _tmpInsertionDate;
            _tmpInsertionDate = _cursor.getLong(_cursorIndexOfInsertionDate);
            _item = new StoryEntity(_tmpId,_tmpRead,_tmpInsertionDate);
            _result.add(_item);
          }
          return _result;
        } finally {
          _cursor.close();
        }
      }

      @Override
      protected void finalize() {
        _statement.release();
      }
    });
  }
}
