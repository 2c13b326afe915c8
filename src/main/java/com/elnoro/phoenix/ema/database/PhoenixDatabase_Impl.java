package com.elnoro.phoenix.ema.database;

import androidx.room.j_2;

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

/**
 * Room database with four tables; each DAO is created lazily on first request and then shared by
 * all callers.
 */
public final class PhoenixDatabase_Impl extends PhoenixDatabase {
  private volatile SectionContentDao _sectionContentDao;

  private volatile SectionGalleryContentDao _sectionGalleryContentDao;

  private volatile ServerConfigDao _serverConfigDao;

  private volatile StoryDao _storyDao;

  @Override
  public SectionContentDao getSectionContentDao() {
    // Double-checked locking: the volatile field makes the unlocked read safe, and the second
    // check inside the lock stops two threads from each building a DAO.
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

  /**
   * Lists every table that queries can observe; a table left out here would not notify observers
   * when it changes.
   */
  @Override
  protected androidx.room.f_2 d() {
    HashMap<String, String> _shadowTablesMap = new HashMap<String, String>(0);
    HashMap<String, Set<String>> _viewTables = new HashMap<String, Set<String>>(0);
    return new androidx.room.f_2(this, _shadowTablesMap, _viewTables, "server_config","section_content","section_gallery_content","story");
  }

  @Override
  protected e.p.a.c_2 a(androidx.room.a_2 configuration) {
    // The 4 passed here is the schema version; raising it without a matching migration makes Room
    // take its destructive path on open.
    final j_2 _openCallback = new j_2(configuration, new j_2.a_2(4) {
      @Override
      public void a(e.p.a.b _db) {
        _db.f("CREATE TABLE IF NOT EXISTS `server_config` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `value` TEXT NOT NULL)");
        _db.f("CREATE TABLE IF NOT EXISTS `section_content` (`id` TEXT NOT NULL, `value` TEXT NOT NULL, PRIMARY KEY(`id`))");
        _db.f("CREATE TABLE IF NOT EXISTS `section_gallery_content` (`id` TEXT NOT NULL, `value` TEXT NOT NULL, PRIMARY KEY(`id`))");
        _db.f("CREATE TABLE IF NOT EXISTS `story` (`id` TEXT NOT NULL, `read` INTEGER NOT NULL, `insertionDate` INTEGER NOT NULL, PRIMARY KEY(`id`))");
        _db.f("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
        // Row 42 holds the schema identity hash; it must equal the first hash given to the
        // callback below, or opening fails as a schema mismatch.
        _db.f("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, '47163cfadcf49535fbc1ad6ed54169f9')");
      }

      @Override
      public void b(e.p.a.b _db) {
        // Drops every table so the create step can rebuild them; all stored rows are lost.
        _db.f("DROP TABLE IF EXISTS `server_config`");
        _db.f("DROP TABLE IF EXISTS `section_content`");
        _db.f("DROP TABLE IF EXISTS `section_gallery_content`");
        _db.f("DROP TABLE IF EXISTS `story`");
        if (g != null) {
          for (int _i = 0, _size = g.size(); _i < _size; _i++) {
            g.get(_i).b(_db);
          }
        }
      }

      @Override
      protected void c(e.p.a.b _db) {
        if (g != null) {
          for (int _i = 0, _size = g.size(); _i < _size; _i++) {
            g.get(_i).a(_db);
          }
        }
      }

      @Override
      public void d(e.p.a.b _db) {
        // The database handle is stored before the subclass hook and the callbacks run, so code
        // they call can already use it.
        PhoenixDatabase_Impl.this.a = _db;
        PhoenixDatabase_Impl.this.a(_db);
        if (g != null) {
          for (int _i = 0, _size = g.size(); _i < _size; _i++) {
            g.get(_i).c(_db);
          }
        }
      }

      @Override
      public void e(e.p.a.b _db) {
      }

      @Override
      public void f(e.p.a.b _db) {
        // Runs before the schema check below.
        androidx.room.q.c_2.a(_db);
      }

      // Compares each table as it exists on disk with the expected shape and stops at the first
      // difference, returning both shapes in the message to make the mismatch easy to find.
      @Override
      protected j_2.b g(e.p.a.b _db) {
        final HashMap<String, androidx.room.q.f_2.a_2> _columnsServerConfig = new HashMap<String, androidx.room.q.f_2.a_2>(2);
        // The fourth argument is the column's place in the primary key: 1 for id, 0 for columns
        // outside the key.
        _columnsServerConfig.put("id", new androidx.room.q.f_2.a_2("id", "INTEGER", true, 1, null, 1));
        _columnsServerConfig.put("value", new androidx.room.q.f_2.a_2("value", "TEXT", true, 0, null, 1));
        final HashSet<androidx.room.q.f_2.b> _foreignKeysServerConfig = new HashSet<androidx.room.q.f_2.b>(0);
        final HashSet<androidx.room.q.f_2.d_2> _indicesServerConfig = new HashSet<androidx.room.q.f_2.d_2>(0);
        final androidx.room.q.f_2 _infoServerConfig = new androidx.room.q.f_2("server_config", _columnsServerConfig, _foreignKeysServerConfig, _indicesServerConfig);
        final androidx.room.q.f_2 _existingServerConfig = androidx.room.q.f_2.a(_db, "server_config");
        if (! _infoServerConfig.equals(_existingServerConfig)) {
          return new j_2.b(false, "server_config(com.elnoro.phoenix.ema.database.model.ServerConfig).\n"
                  + " Expected:\n" + _infoServerConfig + "\n"
                  + " Found:\n" + _existingServerConfig);
        }
        final HashMap<String, androidx.room.q.f_2.a_2> _columnsSectionContent = new HashMap<String, androidx.room.q.f_2.a_2>(2);
        _columnsSectionContent.put("id", new androidx.room.q.f_2.a_2("id", "TEXT", true, 1, null, 1));
        _columnsSectionContent.put("value", new androidx.room.q.f_2.a_2("value", "TEXT", true, 0, null, 1));
        final HashSet<androidx.room.q.f_2.b> _foreignKeysSectionContent = new HashSet<androidx.room.q.f_2.b>(0);
        final HashSet<androidx.room.q.f_2.d_2> _indicesSectionContent = new HashSet<androidx.room.q.f_2.d_2>(0);
        final androidx.room.q.f_2 _infoSectionContent = new androidx.room.q.f_2("section_content", _columnsSectionContent, _foreignKeysSectionContent, _indicesSectionContent);
        final androidx.room.q.f_2 _existingSectionContent = androidx.room.q.f_2.a(_db, "section_content");
        if (! _infoSectionContent.equals(_existingSectionContent)) {
          return new j_2.b(false, "section_content(com.elnoro.phoenix.ema.database.model.SectionContent).\n"
                  + " Expected:\n" + _infoSectionContent + "\n"
                  + " Found:\n" + _existingSectionContent);
        }
        final HashMap<String, androidx.room.q.f_2.a_2> _columnsSectionGalleryContent = new HashMap<String, androidx.room.q.f_2.a_2>(2);
        _columnsSectionGalleryContent.put("id", new androidx.room.q.f_2.a_2("id", "TEXT", true, 1, null, 1));
        _columnsSectionGalleryContent.put("value", new androidx.room.q.f_2.a_2("value", "TEXT", true, 0, null, 1));
        final HashSet<androidx.room.q.f_2.b> _foreignKeysSectionGalleryContent = new HashSet<androidx.room.q.f_2.b>(0);
        final HashSet<androidx.room.q.f_2.d_2> _indicesSectionGalleryContent = new HashSet<androidx.room.q.f_2.d_2>(0);
        final androidx.room.q.f_2 _infoSectionGalleryContent = new androidx.room.q.f_2("section_gallery_content", _columnsSectionGalleryContent, _foreignKeysSectionGalleryContent, _indicesSectionGalleryContent);
        final androidx.room.q.f_2 _existingSectionGalleryContent = androidx.room.q.f_2.a(_db, "section_gallery_content");
        if (! _infoSectionGalleryContent.equals(_existingSectionGalleryContent)) {
          return new j_2.b(false, "section_gallery_content(com.elnoro.phoenix.ema.database.model.SectionGalleryContent).\n"
                  + " Expected:\n" + _infoSectionGalleryContent + "\n"
                  + " Found:\n" + _existingSectionGalleryContent);
        }
        final HashMap<String, androidx.room.q.f_2.a_2> _columnsStory = new HashMap<String, androidx.room.q.f_2.a_2>(3);
        _columnsStory.put("id", new androidx.room.q.f_2.a_2("id", "TEXT", true, 1, null, 1));
        _columnsStory.put("read", new androidx.room.q.f_2.a_2("read", "INTEGER", true, 0, null, 1));
        _columnsStory.put("insertionDate", new androidx.room.q.f_2.a_2("insertionDate", "INTEGER", true, 0, null, 1));
        final HashSet<androidx.room.q.f_2.b> _foreignKeysStory = new HashSet<androidx.room.q.f_2.b>(0);
        final HashSet<androidx.room.q.f_2.d_2> _indicesStory = new HashSet<androidx.room.q.f_2.d_2>(0);
        final androidx.room.q.f_2 _infoStory = new androidx.room.q.f_2("story", _columnsStory, _foreignKeysStory, _indicesStory);
        final androidx.room.q.f_2 _existingStory = androidx.room.q.f_2.a(_db, "story");
        if (! _infoStory.equals(_existingStory)) {
          return new j_2.b(false, "story(com.elnoro.phoenix.ema.database.model.StoryEntity).\n"
                  + " Expected:\n" + _infoStory + "\n"
                  + " Found:\n" + _existingStory);
        }
        return new j_2.b(true, null);
      }
    }, "47163cfadcf49535fbc1ad6ed54169f9", "5abcfb1b9c369306e9ab834efc53a6ab");
    // The database name, the open callback and the context all go into the helper built by the
    // configured factory.
    final e.p.a.c_2.b.a_2 _sqliteConfigBuilder = e.p.a.c_2.b.a(configuration.b);
    _sqliteConfigBuilder.a(configuration.c);
    _sqliteConfigBuilder.a(_openCallback);
    final e.p.a.c_2.b _sqliteConfig = _sqliteConfigBuilder.a();
    final e.p.a.c_2 _helper = configuration.a.a(_sqliteConfig);
    return _helper;
  }
}
