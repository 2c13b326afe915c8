/*
 * Saves and loads section_content rows, each a string id paired with a string value. A write goes
 * through a prebuilt insertion adapter inside its own transaction. A read is wrapped in an RxJava
 * Maybe that runs the query only when subscribed, emits the matching row, or completes empty when
 * there is none.
 */
package com.elnoro.phoenix.ema.database.dao;

import android.database.Cursor;

import androidx.room.RoomDatabase;

import com.elnoro.phoenix.ema.database.model.SectionContent;

import io.reactivex.Maybe;

import java.util.concurrent.Callable;

public final class SectionContentDaoImpl implements SectionContentDao {
  private final RoomDatabase database;

  private final androidx.room.EntityInsertionAdapter<SectionContent> insertionAdapter;

  public SectionContentDaoImpl(RoomDatabase database) {
    this.database = database;
    // The adapter binds id to placeholder 1 and value to placeholder 2, and binds a null field as
    // SQL NULL. Both columns are NOT NULL, so SQLite rejects such a row with a constraint error.
    this.insertionAdapter = new androidx.room.EntityInsertionAdapter<SectionContent>(database) {
      @Override
      public String createQuery() {
        // With OR REPLACE, inserting an id that already exists overwrites its value instead of
        // failing.
        return "INSERT OR REPLACE INTO `section_content` (`id`,`value`) VALUES (?,?)";
      }

      @Override
      public void bind(androidx.sqlite.db.SupportSQLiteStatement stmt, SectionContent value) {
        if (value.getId() == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.getId());
        }
        if (value.getValue() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.getValue());
        }
      }
    };
  }

  @Override
  public void insert(SectionContent sectionContent) {
    // Room rejects a blocking call made inside a suspending transaction. The finally block ends
    // the transaction even when the insert throws, and that rolls it back.
    this.database.assertNotSuspendingTransaction();
    this.database.beginTransaction();
    try {
      this.insertionAdapter.insert(sectionContent);
      this.database.setTransactionSuccessful();
    } finally {
      this.database.endTransaction();
    }
  }

  @Override
  public Maybe<SectionContent> loadSection(String id) {
    // The id is bound now, but the query runs only on subscription. LIMIT 1 caps the result at one
    // row.
    final androidx.room.RoomSQLiteQuery _statement = androidx.room.RoomSQLiteQuery.acquire("SELECT * FROM section_content WHERE id LIKE ? LIMIT 1", 1);
    int _argIndex = 1;
    if (id == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, id);
    }
    return Maybe.fromCallable(new Callable<SectionContent>() {
      @Override
      public SectionContent call() {
        final Cursor _cursor = androidx.room.util.DBUtil.query(database, _statement, false, null);
        try {
          final int _cursorIndexOfId = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "id");
          final int _cursorIndexOfValue = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "value");
          final SectionContent _result;
          if(_cursor.moveToFirst()) {
            final String _tmpId;
            _tmpId = _cursor.getString(_cursorIndexOfId);
            final String _tmpValue;
            _tmpValue = _cursor.getString(_cursorIndexOfValue);
            _result = new SectionContent(_tmpId,_tmpValue);
          } else {
            // When fromCallable's callable returns null, the RxJava Maybe completes without
            // emitting, which is how a missing section is reported.
            _result = null;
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
