package com.elnoro.phoenix.ema.database.dao;

import android.database.Cursor;

import androidx.room.RoomDatabase;
import androidx.room.n;

import com.elnoro.phoenix.ema.database.model.StoryEntity;

import io.reactivex.k_2;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

/**
 * Room DAO for story rows, which carry a read flag and an insertion time.
 */
public final class StoryDaoImpl implements StoryDao {
  private final RoomDatabase database;

  private final androidx.room.b<StoryEntity> insertionAdapter;

  private final n deleteExcessStatement;

  public StoryDaoImpl(RoomDatabase database) {
    this.database = database;
    this.insertionAdapter = new androidx.room.b<StoryEntity>(database) {
      @Override
      public String c() {
        return "INSERT OR REPLACE INTO `story` (`id`,`read`,`insertionDate`) VALUES (?,?,?)";
      }

      @Override
      public void a(e.p.a.f_2 stmt, StoryEntity value) {
        if (value.getId() == null) {
          stmt.c(1);
        } else {
          stmt.b(1, value.getId());
        }
        final int _tmp;
        // The boolean is stored as 1 or 0 because SQLite has no boolean type.
        _tmp = value.getRead() ? 1 : 0;
        stmt.a(2, _tmp);
        stmt.a(3, value.getInsertionDate());
      }
    };
    this.deleteExcessStatement = new n(database) {
      @Override
      public String c() {
        // Keeps only the newest rows by insertionDate; for example, with limit 3 and rows dated 1
        // to 5, rows 1 and 2 are deleted. Rows with equal dates at the cutoff are kept or dropped
        // in no fixed order.
        final String _query = "DELETE FROM story WHERE id NOT IN (SELECT id from story ORDER BY insertionDate DESC LIMIT ?)";
        return _query;
      }
    };
  }

  @Override
  public void insertInTransaction(final StoryEntity storyEntity) {
    // Any writes made by the default implementation commit or roll back together.
    this.database.c();
    try {
      // runs the interface's default implementation inside one transaction
      StoryDao.DefaultImpls.insertInTransaction(this, storyEntity);
      this.database.k();
    } finally {
      this.database.e();
    }
  }

  @Override
  public void insert(final StoryEntity storyEntity) {
    this.database.b();
    this.database.c();
    try {
      this.insertionAdapter.a(storyEntity);
      this.database.k();
    } finally {
      this.database.e();
    }
  }

  @Override
  public void trimToLatest(final int limit) {
    this.database.b();
    // The statement is shared and taken from the pool; it must be handed back in finally, after
    // the transaction has ended.
    final e.p.a.f_2 _stmt = this.deleteExcessStatement.a();
    int _argIndex = 1;
    _stmt.a(_argIndex, limit);
    this.database.c();
    try {
      // A negative limit makes SQLite apply no limit, so nothing is deleted.
      _stmt.B();
      this.database.k();
    } finally {
      this.database.e();
      this.deleteExcessStatement.a(_stmt);
    }
  }

  @Override
  public k_2<List<StoryEntity>> findByIds(List<String> ids) {
    // One placeholder is added per id; an empty list yields "IN ()", which SQLite accepts and
    // which matches no rows.
    final StringBuilder _stringBuilder = androidx.room.q.e_2.a();
    _stringBuilder.append("SELECT ");
    _stringBuilder.append("*");
    _stringBuilder.append(" FROM story WHERE id IN (");
    final int _inputSize = ids.size();
    androidx.room.q.e_2.a(_stringBuilder, _inputSize);
    _stringBuilder.append(")");
    final String _sql = _stringBuilder.toString();
    final int _argCount = 0 + _inputSize;
    final androidx.room.k_2 _statement = androidx.room.k_2.b(_sql, _argCount);
    int _argIndex = 1;
    // A null id binds NULL, which IN never matches, so no row is returned for it.
    for (String _item : ids) {
      if (_item == null) {
        _statement.c(_argIndex);
      } else {
        _statement.b(_argIndex, _item);
      }
      _argIndex ++;
    }
    return k_2.a(new Callable<List<StoryEntity>>() {
      @Override
      public List<StoryEntity> call() {
        final Cursor _cursor = androidx.room.q.c_2.a(database, _statement, false, null);
        try {
          final int _cursorIndexOfId = androidx.room.q.b.a(_cursor, "id");
          final int _cursorIndexOfRead = androidx.room.q.b.a(_cursor, "read");
          final int _cursorIndexOfInsertionDate = androidx.room.q.b.a(_cursor, "insertionDate");
          // Rows come back in no guaranteed order, and ids with no matching row are simply absent.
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
        _statement.b();
      }
    });
  }
}
