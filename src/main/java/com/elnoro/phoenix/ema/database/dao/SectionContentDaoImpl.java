package com.elnoro.phoenix.ema.database.dao;

import android.database.Cursor;

import androidx.room.RoomDatabase;

import com.elnoro.phoenix.ema.database.model.SectionContent;

import io.reactivex.k_2;

import java.util.concurrent.Callable;

/**
 * Room DAO for section_content; a row is looked up by its text id.
 */
public final class SectionContentDaoImpl implements SectionContentDao {
  private final RoomDatabase database;

  private final androidx.room.b<SectionContent> insertionAdapter;

  public SectionContentDaoImpl(RoomDatabase database) {
    this.database = database;
    this.insertionAdapter = new androidx.room.b<SectionContent>(database) {
      @Override
      public String c() {
        // REPLACE means that inserting an id that already exists overwrites its value instead of
        // failing.
        return "INSERT OR REPLACE INTO `section_content` (`id`,`value`) VALUES (?,?)";
      }

      @Override
      public void a(e.p.a.f_2 stmt, SectionContent value) {
        // The columns are NOT NULL, so binding null here makes the insert fail with a constraint
        // error.
        if (value.getId() == null) {
          stmt.c(1);
        } else {
          stmt.b(1, value.getId());
        }
        if (value.getValue() == null) {
          stmt.c(2);
        } else {
          stmt.b(2, value.getValue());
        }
      }
    };
  }

  @Override
  public void insert(SectionContent sectionContent) {
    // Fails if called on the main thread, unless the configuration allows it; the write then runs
    // in its own transaction.
    this.database.b();
    this.database.c();
    try {
      this.insertionAdapter.a(sectionContent);
      this.database.k();
    } finally {
      this.database.e();
    }
  }

  @Override
  public k_2<SectionContent> findById(String id) {
    // LIKE rather than '=': the characters '%' and '_' in id act as wildcards, so matching is not
    // exact.
    final androidx.room.k_2 _statement = androidx.room.k_2.b("SELECT * FROM section_content WHERE id LIKE ? LIMIT 1", 1);
    int _argIndex = 1;
    if (id == null) {
      _statement.c(_argIndex);
    } else {
      _statement.b(_argIndex, id);
    }
    // The query is deferred until subscription; when no row is found the callable returns null,
    // which the reactive source does not treat as a value.
    return k_2.a(new Callable<SectionContent>() {
      @Override
      public SectionContent call() {
        final Cursor _cursor = androidx.room.q.c_2.a(database, _statement, false, null);
        try {
          final int _cursorIndexOfId = androidx.room.q.b.a(_cursor, "id");
          final int _cursorIndexOfValue = androidx.room.q.b.a(_cursor, "value");
          final SectionContent _result;
          if(_cursor.moveToFirst()) {
            final String _tmpId;
            _tmpId = _cursor.getString(_cursorIndexOfId);
            final String _tmpValue;
            _tmpValue = _cursor.getString(_cursorIndexOfValue);
            _result = new SectionContent(_tmpId,_tmpValue);
          } else {
            _result = null;
          }
          return _result;
        } finally {
          _cursor.close();
        }
      }

      // The bound statement is released only when this callable is garbage collected, so it can be
      // re-run on each subscription.
      @Override
      protected void finalize() {
        _statement.b();
      }
    });
  }
}
