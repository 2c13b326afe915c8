package com.elnoro.phoenix.ema.database.dao;

import android.database.Cursor;

import androidx.room.RoomDatabase;

import com.elnoro.phoenix.ema.database.model.ServerConfig;

import io.reactivex.k_2;

import java.util.concurrent.Callable;

/**
 * Room DAO for server_config, a table with an autoincrement integer key.
 */
public final class ServerConfigDaoImpl implements ServerConfigDao {
  private final RoomDatabase database;

  private final androidx.room.b<ServerConfig> insertionAdapter;

  public ServerConfigDaoImpl(RoomDatabase database) {
    this.database = database;
    this.insertionAdapter = new androidx.room.b<ServerConfig>(database) {
      @Override
      public String c() {
        // nullif(?, 0) turns an id of 0 into NULL, so SQLite assigns a new id; for example, id 0
        // is inserted as the next rowid, while id 5 replaces row 5.
        return "INSERT OR REPLACE INTO `server_config` (`id`,`value`) VALUES (nullif(?, 0),?)";
      }

      @Override
      public void a(e.p.a.f_2 stmt, ServerConfig value) {
        stmt.a(1, value.getId());
        if (value.getValue() == null) {
          stmt.c(2);
        } else {
          stmt.b(2, value.getValue());
        }
      }
    };
  }

  @Override
  public void insert(ServerConfig serverConfig) {
    this.database.b();
    this.database.c();
    try {
      this.insertionAdapter.a(serverConfig);
      this.database.k();
    } finally {
      this.database.e();
    }
  }

  @Override
  public k_2<ServerConfig> findFirst() {
    // Returns the row with the lowest rowid, which is the oldest config still stored, not the
    // newest.
    final androidx.room.k_2 _statement = androidx.room.k_2.b("SELECT * FROM server_config ORDER BY ROWID ASC LIMIT 1", 0);
    return k_2.a(new Callable<ServerConfig>() {
      @Override
      public ServerConfig call() {
        final Cursor _cursor = androidx.room.q.c_2.a(database, _statement, false, null);
        try {
          final int _cursorIndexOfId = androidx.room.q.b.a(_cursor, "id");
          final int _cursorIndexOfValue = androidx.room.q.b.a(_cursor, "value");
          final ServerConfig _result;
          if(_cursor.moveToFirst()) {
            final int _tmpId;
            // The id is read as an int even though SQLite keys are 64-bit.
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
        _statement.b();
      }
    });
  }
}
