/*
 * Provides the Room database behind four tables: server_config, section_content,
 * section_gallery_content and story. Callers get each table's DAO from a getter. The getter builds
 * the DAO on first use and reuses it after that, and every DAO receives this instance for its
 * queries and transactions. The open helper built here creates, drops and checks the schema at
 * version 4, and the invalidation tracker watches the same four tables. The table list is repeated
 * in clearAllTables, createInvalidationTracker, createAllTables, dropAllTables and
 * onValidateSchema, so a schema change must update all of them together.
 */
package com.elnoro.phoenix.ema.database;

import androidx.room.RoomOpenHelper;

import com.elnoro.phoenix.ema.database.dao.SectionContentDao;
import com.elnoro.phoenix.ema.database.dao.SectionContentDaoImpl;
import com.elnoro.phoenix.ema.database.dao.SectionGalleryContentDao;
import com.elnoro.phoenix.ema.database.dao.SectionGalleryContentDaoImpl;
import com.elnoro.phoenix.ema.database.dao.ServerConfigDao;
import com.elnoro.phoenix.ema.database.dao.ServerConfigDaoImpl;
import com.elnoro.phoenix.ema.database.dao.StoryDao;
import com.elnoro.phoenix.ema.database.dao.StoryDaoImpl;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;

public final class PhoenixDatabase_Impl extends PhoenixDatabase {
  /**
   * Each cached DAO field is volatile so that a thread reading it on the unlocked fast path sees a
   * fully built instance, not a half-published one.
   */
  private volatile SectionContentDao _sectionContentDao;

  private volatile SectionGalleryContentDao _sectionGalleryContentDao;

  private volatile ServerConfigDao _serverConfigDao;

  private volatile StoryDao _storyDao;

  @Override
  public SectionContentDao getSectionContentDao() {
    // Double-checked locking: the first null test skips the lock once the DAO exists, and the
    // second test inside synchronized(this) lets only one of two racing first callers create it.
    // The other three getters follow the same pattern.
    if (_sectionContentDao != null) {
      return _sectionContentDao;
    } else {
      synchronized(this) {
        if(_sectionContentDao == null) {
          _sectionContentDao = new SectionContentDaoImpl(this);
        }
        return _sectionContentDao;
      }
    }
  }

  @Override
  public SectionGalleryContentDao getSectionGalleryContentDao() {
    if (_sectionGalleryContentDao != null) {
      return _sectionGalleryContentDao;
    } else {
      synchronized(this) {
        if(_sectionGalleryContentDao == null) {
          _sectionGalleryContentDao = new SectionGalleryContentDaoImpl(this);
        }
        return _sectionGalleryContentDao;
      }
    }
  }

  @Override
  public ServerConfigDao getServerConfigDao() {
    if (_serverConfigDao != null) {
      return _serverConfigDao;
    } else {
      synchronized(this) {
        if(_serverConfigDao == null) {
          _serverConfigDao = new ServerConfigDaoImpl(this);
        }
        return _serverConfigDao;
      }
    }
  }

  @Override
  public StoryDao getStoryDao() {
    if (_storyDao != null) {
      return _storyDao;
    } else {
      synchronized(this) {
        if(_storyDao == null) {
          _storyDao = new StoryDaoImpl(this);
        }
        return _storyDao;
      }
    }
  }

  @Override
  public void clearAllTables() {
    // Room rejects this call on the main thread, because emptying four tables blocks on disk I/O.
    super.assertNotMainThread();
    final androidx.sqlite.db.SupportSQLiteDatabase _db = super.getOpenHelper().getWritableDatabase();
    try {
      // All four deletes share one transaction. If any statement throws, setTransactionSuccessful
      // is skipped and endTransaction rolls back, so either every table is emptied or none is.
      super.beginTransaction();
      // No table declares a foreign key, as both the CREATE statements and the empty foreign-key
      // sets in validation show, so the order of these deletes does not matter.
      _db.execSQL("DELETE FROM `server_config`");
      _db.execSQL("DELETE FROM `section_content`");
      _db.execSQL("DELETE FROM `section_gallery_content`");
      _db.execSQL("DELETE FROM `story`");
      super.setTransactionSuccessful();
    } finally {
      super.endTransaction();
    }
  }

  @Override
  protected androidx.room.InvalidationTracker createInvalidationTracker() {
    // Both maps are empty because the schema has no FTS shadow tables and no views, so the tracker
    // watches only the four table names passed after them.
    HashMap<String, String> _shadowTablesMap = new HashMap<String, String>(0);
    HashMap<String, Set<String>> _viewTables = new HashMap<String, Set<String>>(0);
    return new androidx.room.InvalidationTracker(this, _shadowTablesMap, _viewTables, "server_config","section_content","section_gallery_content","story");
  }

  @Override
  protected androidx.sqlite.db.SupportSQLiteOpenHelper createOpenHelper(androidx.room.DatabaseConfiguration configuration) {
    // RoomOpenHelper calls into this delegate with schema version 4. It uses createAllTables for a
    // new file, dropAllTables for a destructive migration, onValidateSchema to check that an
    // existing file matches, and onOpen once the database is ready.
    final RoomOpenHelper _openCallback = new RoomOpenHelper(configuration, new RoomOpenHelper.Delegate(4) {
      @Override
      public void createAllTables(androidx.sqlite.db.SupportSQLiteDatabase _db) {
        // server_config is the only table with an integer AUTOINCREMENT key that SQLite assigns.
        // The other three use a TEXT primary key that the caller must supply.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `server_config` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `value` TEXT NOT NULL)");
        _db.execSQL("CREATE TABLE IF NOT EXISTS `section_content` (`id` TEXT NOT NULL, `value` TEXT NOT NULL, PRIMARY KEY(`id`))");
        _db.execSQL("CREATE TABLE IF NOT EXISTS `section_gallery_content` (`id` TEXT NOT NULL, `value` TEXT NOT NULL, PRIMARY KEY(`id`))");
        // story keeps read as an INTEGER holding 0 or 1 and insertionDate as an INTEGER, which
        // matches how StoryDaoImpl binds and reads them.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `story` (`id` TEXT NOT NULL, `read` INTEGER NOT NULL, `insertionDate` INTEGER NOT NULL, PRIMARY KEY(`id`))");
        _db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
        _db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, '47163cfadcf49535fbc1ad6ed54169f9')");
      }

      @Override
      public void dropAllTables(androidx.sqlite.db.SupportSQLiteDatabase _db) {
        _db.execSQL("DROP TABLE IF EXISTS `server_config`");
        _db.execSQL("DROP TABLE IF EXISTS `section_content`");
        _db.execSQL("DROP TABLE IF EXISTS `section_gallery_content`");
        _db.execSQL("DROP TABLE IF EXISTS `story`");
        // mCallbacks is null when no callbacks were registered. Otherwise each one is told, in
        // registration order, that the tables were dropped and their data lost.
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onDestructiveMigration(_db);
          }
        }
      }

      @Override
      protected void onCreate(androidx.sqlite.db.SupportSQLiteDatabase _db) {
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onCreate(_db);
          }
        }
      }

      @Override
      public void onOpen(androidx.sqlite.db.SupportSQLiteDatabase _db) {
        // The handle is stored and the invalidation tracker is set up before user callbacks run,
        // so a callback that queries or observes tables already finds both ready.
        mDatabase = _db;
        internalInitInvalidationTracker(_db);
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onOpen(_db);
          }
        }
      }

      @Override
      public void onPostMigrate(androidx.sqlite.db.SupportSQLiteDatabase _db) {
      }

      @Override
      public void onPreMigrate(androidx.sqlite.db.SupportSQLiteDatabase _db) {
        // This clears any FTS sync triggers before migrations alter tables. The schema declares no
        // FTS tables.
        androidx.room.util.DBUtil.dropFtsSyncTriggers(_db);
      }

      @Override
      protected RoomOpenHelper.ValidationResult onValidateSchema(androidx.sqlite.db.SupportSQLiteDatabase _db) {
        // Validation builds the expected TableInfo for each table and compares it with what
        // TableInfo.read finds in the file. Tables are checked in order, and the first mismatch
        // returns a failure whose message shows both the expected and the found form. Each Column
        // gives a name, a type, NOT NULL, and a primary-key position: 1 for id and 0 for every
        // other column.
        final HashMap<String, androidx.room.util.TableInfo.Column> _columnsServerConfig = new HashMap<String, androidx.room.util.TableInfo.Column>(2);
        _columnsServerConfig.put("id", new androidx.room.util.TableInfo.Column("id", "INTEGER", true, 1, null, 1));
        _columnsServerConfig.put("value", new androidx.room.util.TableInfo.Column("value", "TEXT", true, 0, null, 1));
        final HashSet<androidx.room.util.TableInfo.ForeignKey> _foreignKeysServerConfig = new HashSet<androidx.room.util.TableInfo.ForeignKey>(0);
        final HashSet<androidx.room.util.TableInfo.Index> _indicesServerConfig = new HashSet<androidx.room.util.TableInfo.Index>(0);
        final androidx.room.util.TableInfo _infoServerConfig = new androidx.room.util.TableInfo("server_config", _columnsServerConfig, _foreignKeysServerConfig, _indicesServerConfig);
        final androidx.room.util.TableInfo _existingServerConfig = androidx.room.util.TableInfo.read(_db, "server_config");
        // Any difference fails the check, including a missing column, a changed type, a
        // nullability change or a primary-key change. For example, a file whose story table lacks
        // insertionDate passes the first three checks and fails on story.
        if (! _infoServerConfig.equals(_existingServerConfig)) {
          return new RoomOpenHelper.ValidationResult(false, "server_config(com.elnoro.phoenix.ema.database.model.ServerConfig).\n"
                  + " Expected:\n" + _infoServerConfig + "\n"
                  + " Found:\n" + _existingServerConfig);
        }
        final HashMap<String, androidx.room.util.TableInfo.Column> _columnsSectionContent = new HashMap<String, androidx.room.util.TableInfo.Column>(2);
        _columnsSectionContent.put("id", new androidx.room.util.TableInfo.Column("id", "TEXT", true, 1, null, 1));
        _columnsSectionContent.put("value", new androidx.room.util.TableInfo.Column("value", "TEXT", true, 0, null, 1));
        final HashSet<androidx.room.util.TableInfo.ForeignKey> _foreignKeysSectionContent = new HashSet<androidx.room.util.TableInfo.ForeignKey>(0);
        final HashSet<androidx.room.util.TableInfo.Index> _indicesSectionContent = new HashSet<androidx.room.util.TableInfo.Index>(0);
        final androidx.room.util.TableInfo _infoSectionContent = new androidx.room.util.TableInfo("section_content", _columnsSectionContent, _foreignKeysSectionContent, _indicesSectionContent);
        final androidx.room.util.TableInfo _existingSectionContent = androidx.room.util.TableInfo.read(_db, "section_content");
        if (! _infoSectionContent.equals(_existingSectionContent)) {
          return new RoomOpenHelper.ValidationResult(false, "section_content(com.elnoro.phoenix.ema.database.model.SectionContent).\n"
                  + " Expected:\n" + _infoSectionContent + "\n"
                  + " Found:\n" + _existingSectionContent);
        }
        final HashMap<String, androidx.room.util.TableInfo.Column> _columnsSectionGalleryContent = new HashMap<String, androidx.room.util.TableInfo.Column>(2);
        _columnsSectionGalleryContent.put("id", new androidx.room.util.TableInfo.Column("id", "TEXT", true, 1, null, 1));
        _columnsSectionGalleryContent.put("value", new androidx.room.util.TableInfo.Column("value", "TEXT", true, 0, null, 1));
        final HashSet<androidx.room.util.TableInfo.ForeignKey> _foreignKeysSectionGalleryContent = new HashSet<androidx.room.util.TableInfo.ForeignKey>(0);
        final HashSet<androidx.room.util.TableInfo.Index> _indicesSectionGalleryContent = new HashSet<androidx.room.util.TableInfo.Index>(0);
        final androidx.room.util.TableInfo _infoSectionGalleryContent = new androidx.room.util.TableInfo("section_gallery_content", _columnsSectionGalleryContent, _foreignKeysSectionGalleryContent, _indicesSectionGalleryContent);
        final androidx.room.util.TableInfo _existingSectionGalleryContent = androidx.room.util.TableInfo.read(_db, "section_gallery_content");
        if (! _infoSectionGalleryContent.equals(_existingSectionGalleryContent)) {
          return new RoomOpenHelper.ValidationResult(false, "section_gallery_content(com.elnoro.phoenix.ema.database.model.SectionGalleryContent).\n"
                  + " Expected:\n" + _infoSectionGalleryContent + "\n"
                  + " Found:\n" + _existingSectionGalleryContent);
        }
        final HashMap<String, androidx.room.util.TableInfo.Column> _columnsStory = new HashMap<String, androidx.room.util.TableInfo.Column>(3);
        _columnsStory.put("id", new androidx.room.util.TableInfo.Column("id", "TEXT", true, 1, null, 1));
        _columnsStory.put("read", new androidx.room.util.TableInfo.Column("read", "INTEGER", true, 0, null, 1));
        _columnsStory.put("insertionDate", new androidx.room.util.TableInfo.Column("insertionDate", "INTEGER", true, 0, null, 1));
        final HashSet<androidx.room.util.TableInfo.ForeignKey> _foreignKeysStory = new HashSet<androidx.room.util.TableInfo.ForeignKey>(0);
        final HashSet<androidx.room.util.TableInfo.Index> _indicesStory = new HashSet<androidx.room.util.TableInfo.Index>(0);
        final androidx.room.util.TableInfo _infoStory = new androidx.room.util.TableInfo("story", _columnsStory, _foreignKeysStory, _indicesStory);
        final androidx.room.util.TableInfo _existingStory = androidx.room.util.TableInfo.read(_db, "story");
        if (! _infoStory.equals(_existingStory)) {
          return new RoomOpenHelper.ValidationResult(false, "story(com.elnoro.phoenix.ema.database.model.StoryEntity).\n"
                  + " Expected:\n" + _infoStory + "\n"
                  + " Found:\n" + _existingStory);
        }
        // Reached only when all four tables match exactly.
        return new RoomOpenHelper.ValidationResult(true, null);
      }
    }, "47163cfadcf49535fbc1ad6ed54169f9", "5abcfb1b9c369306e9ab834efc53a6ab");
    // The SQLite configuration takes its context and file name from the Room configuration and
    // gets the RoomOpenHelper as its callback. The factory configured in Room then builds the
    // helper, so the create, validate and open hooks above run whenever that helper opens the
    // file.
    final androidx.sqlite.db.SupportSQLiteOpenHelper.Configuration.Builder _sqliteConfigBuilder = androidx.sqlite.db.SupportSQLiteOpenHelper.Configuration.builder(configuration.context);
    _sqliteConfigBuilder.name(configuration.name);
    _sqliteConfigBuilder.callback(_openCallback);
    final androidx.sqlite.db.SupportSQLiteOpenHelper.Configuration _sqliteConfig = _sqliteConfigBuilder.build();
    final androidx.sqlite.db.SupportSQLiteOpenHelper _helper = configuration.sqliteOpenHelperFactory.create(_sqliteConfig);
    return _helper;
  }
}
