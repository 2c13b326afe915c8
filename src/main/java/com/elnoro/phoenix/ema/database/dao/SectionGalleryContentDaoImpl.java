package com.elnoro.phoenix.ema.database.dao;

import android.database.Cursor;

import androidx.room.RoomDatabase;

import com.elnoro.phoenix.ema.database.model.SectionGalleryContent;

import io.reactivex.k_2;

import java.util.concurrent.Callable;

/**
 * Room DAO for section_gallery_content; it behaves like the section_content DAO but uses its own
 * table.
 */
public final class SectionGalleryContentDaoImpl implements SectionGalleryContentDao {
  private final RoomDatabase database;

  private final androidx.room.b<SectionGalleryContent> insertionAdapter;

  public SectionGalleryContentDaoImpl(RoomDatabase database) {
    this.database = database;
    this.insertionAdapter = new androidx.room.b<SectionGalleryContent>(database) {
      @Override
      public String c() {
        // REPLACE lets a repeated id overwrite the existing row, so inserting the same gallery id
        // twice never fails.
        return "INSERT OR REPLACE INTO `section_gallery_content` (`id`,`value`) VALUES (?,?)";
      }

      @Override
      public void a(e.p.a.f_2 stmt, SectionGalleryContent value) {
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
  public void insert(SectionGalleryContent sectionGalleryContent) {
    // Asserts that this is not the main thread, then wraps the single write in a transaction.
    this.database.b();
    this.database.c();
    try {
      this.insertionAdapter.a(sectionGalleryContent);
      this.database.k();
    } finally {
      this.database.e();
    }
  }

  @Override
  public k_2<SectionGalleryContent> findById(String id) {
    // With LIKE, the wildcard characters '%' and '_' inside id widen the match, and LIMIT 1 then
    // keeps an arbitrary one of the matching rows.
    final androidx.room.k_2 _statement = androidx.room.k_2.b("SELECT * FROM section_gallery_content WHERE id LIKE ? LIMIT 1", 1);
    int _argIndex = 1;
    if (id == null) {
      _statement.c(_argIndex);
    } else {
      _statement.b(_argIndex, id);
    }
    // Nothing runs until subscription; an empty result yields null rather than an item.
    return k_2.a(new Callable<SectionGalleryContent>() {
      @Override
      public SectionGalleryContent call() {
        final Cursor _cursor = androidx.room.q.c_2.a(database, _statement, false, null);
        try {
          final int _cursorIndexOfId = androidx.room.q.b.a(_cursor, "id");
          final int _cursorIndexOfValue = androidx.room.q.b.a(_cursor, "value");
          final SectionGalleryContent _result;
          if(_cursor.moveToFirst()) {
            final String _tmpId;
            _tmpId = _cursor.getString(_cursorIndexOfId);
            final String _tmpValue;
            _tmpValue = _cursor.getString(_cursorIndexOfValue);
            _result = new SectionGalleryContent(_tmpId,_tmpValue);
          } else {
            _result = null;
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
