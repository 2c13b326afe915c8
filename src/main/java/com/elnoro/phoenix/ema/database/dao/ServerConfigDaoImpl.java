/*
 * Writes and reads server_config rows, each an integer id with a string value. Inserts use an
 * adapter inside a transaction. The read returns an RxJava Maybe that, on subscription, runs one
 * query for the first row by ROWID and completes empty if the table is empty.
 */
package com.elnoro.phoenix.ema.database.dao;

import android.database.Cursor;

import androidx.room.RoomDatabase;

import com.elnoro.phoenix.ema.database.model.ServerConfig;

import io.reactivex.Maybe;

import java.util.concurrent.Callable;

public final class ServerConfigDaoImpl implements ServerConfigDao {
  private final RoomDatabase database;

  private final androidx.room.EntityInsertionAdapter<ServerConfig> insertionAdapter;

  public ServerConfigDaoImpl(RoomDatabase database) {
    this.database = database;
    this.insertionAdapter = new androidx.room.EntityInsertionAdapter<ServerConfig>(database) {
      @Override
      public String createQuery() {
        // nullif(?, 0) turns an id of 0 into NULL, so SQLite assigns a new AUTOINCREMENT id; any
        // other id replaces the row with that id. For example, ServerConfig(0, "a") adds a fresh
        // row, while ServerConfig(5, "b") overwrites row 5 or creates it.
        return "INSERT OR REPLACE INTO `server_config` (`id`,`value`) VALUES (nullif(?, 0),?)";
      }

      @Override
      public void bind(androidx.sqlite.db.SupportSQLiteStatement stmt, ServerConfig value) {
        // The id is a primitive and is always bound, so 0 is the only way to ask for a generated
        // key.
        stmt.bindLong(1, value.getId());
        if (value.getValue() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.getValue());
        }
      }
    };
  }

  @Override
  public void insert(ServerConfig serverConfig) {
    this.database.assertNotSuspendingTransaction();
    this.database.beginTransaction();
    try {
      this.insertionAdapter.insert(serverConfig);
      this.database.setTransactionSuccessful();
    } finally {
      this.database.endTransaction();
    }
  }

  @Override
  public Maybe<ServerConfig> observeServerConfig() {
    // This reads once per subscription and does not watch the table. ORDER BY ROWID ASC LIMIT 1
    // returns the oldest row, so inserting more rows with id 0 leaves the returned row unchanged.
    final androidx.room.RoomSQLiteQuery _statement = androidx.room.RoomSQLiteQuery.acquire("SELECT * FROM server_config ORDER BY ROWID ASC LIMIT 1", 0);
    return Maybe.fromCallable(new Callable<ServerConfig>() {
      @Override
      public ServerConfig call() {
        final Cursor _cursor = androidx.room.util.DBUtil.query(database, _statement, false, null);
        try {
          final int _cursorIndexOfId = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "id");
          final int _cursorIndexOfValue = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "value");
          final ServerConfig _result;
          if(_cursor.moveToFirst()) {
            final int _tmpId;
            // The id comes back as an int, matching the int used when binding.
            _tmpId = _cursor.getInt(_cursorIndexOfId);
            final String _tmpValue;
            _tmpValue = _cursor.getString(_cursorIndexOfValue);
            _result = new ServerConfig(_tmpId,_tmpValue);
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
        _statement.release();
      }
    });
  }
}
