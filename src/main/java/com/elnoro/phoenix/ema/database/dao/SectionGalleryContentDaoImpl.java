/*
 * Saves and loads section_gallery_content rows, each a string id with a string value, in the same
 * way as the section_content DAO. Inserts run through a prebuilt adapter inside a transaction.
 * Lookups return an RxJava Maybe whose query runs on subscription and either emits one row or
 * completes empty.
 */
package com.elnoro.phoenix.ema.database.dao;

import android.database.Cursor;

import androidx.room.RoomDatabase;

import com.elnoro.phoenix.ema.database.model.SectionGalleryContent;

import io.reactivex.Maybe;

import java.util.concurrent.Callable;

public final class SectionGalleryContentDaoImpl implements SectionGalleryContentDao {
  private final RoomDatabase database;

  private final androidx.room.EntityInsertionAdapter<SectionGalleryContent> insertionAdapter;

  public SectionGalleryContentDaoImpl(RoomDatabase database) {
    this.database = database;
    // Null id or value fields are bound as SQL NULL. Both columns are declared NOT NULL, so SQLite
    // refuses such a row with a constraint error instead of storing it.
    this.insertionAdapter = new androidx.room.EntityInsertionAdapter<SectionGalleryContent>(database) {
      @Override
      public String createQuery() {
        // OR REPLACE turns a second insert with the same id into an overwrite of that row's value.
        return "INSERT OR REPLACE INTO `section_gallery_content` (`id`,`value`) VALUES (?,?)";
      }

      @Override
      public void bind(androidx.sqlite.db.SupportSQLiteStatement stmt, SectionGalleryContent value) {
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
  public void insert(SectionGalleryContent sectionGalleryContent) {
    // This fails if called inside a suspending transaction. Otherwise the insert gets its own
    // transaction, which commits only when setTransactionSuccessful is reached and rolls back if
    // the adapter throws.
    this.database.assertNotSuspendingTransaction();
    this.database.beginTransaction();
    try {
      this.insertionAdapter.insert(sectionGalleryContent);
      this.database.setTransactionSuccessful();
    } finally {
      this.database.endTransaction();
    }
  }

  @Override
  public Maybe<SectionGalleryContent> loadPhotoGallery(String id) {
    // The statement is prepared and bound at call time, but the database is read only when the
    // Maybe is subscribed. Subscribing again runs the query again.
    final androidx.room.RoomSQLiteQuery _statement = androidx.room.RoomSQLiteQuery.acquire("SELECT * FROM section_gallery_content WHERE id LIKE ? LIMIT 1", 1);
    int _argIndex = 1;
    if (id == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, id);
    }
    return Maybe.fromCallable(new Callable<SectionGalleryContent>() {
      @Override
      public SectionGalleryContent call() {
        final Cursor _cursor = androidx.room.util.DBUtil.query(database, _statement, false, null);
        try {
          final int _cursorIndexOfId = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "id");
          final int _cursorIndexOfValue = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "value");
          final SectionGalleryContent _result;
          if(_cursor.moveToFirst()) {
            final String _tmpId;
            _tmpId = _cursor.getString(_cursorIndexOfId);
            final String _tmpValue;
            _tmpValue = _cursor.getString(_cursorIndexOfValue);
            _result = new SectionGalleryContent(_tmpId,_tmpValue);
          } else {
            // A null result makes the Maybe complete empty rather than emit, so subscribers must
            // handle completion without a value.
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
