/*
 * Concrete Room database over five tables: story, chapter, chapterDiffs, chapterDsc and
 * storyTitles. createOpenHelper hands the SQLite open helper a schema-version-1 delegate that
 * creates the tables, drops them, checks a file's schema against expected table descriptions and
 * sets up each opened connection. The invalidation tracker watches the same five tables, and
 * clearAllTables empties them in one transaction. _storyDao caches the single DAO that the
 * activity creates under a lock on this object.
 */
package com.quaravia.finddifff.story.dao;

import android.content.Context;

import androidx.room.DatabaseConfiguration;
import androidx.room.InvalidationTracker;
import androidx.room.RoomOpenHelper;
import androidx.room.util.DBUtil;
import androidx.room.util.TableInfo;
import androidx.sqlite.db.SupportSQLiteDatabase;
import androidx.sqlite.db.SupportSQLiteOpenHelper;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

@SuppressWarnings("unchecked")
public final class StoryRoomDataBase_Impl extends StoryRoomDataBase {
  /**
   * volatile, so a DAO written under the lock is seen by threads that read it without the lock;
   * null until first set.
   */
  public volatile StoryDao _storyDao;

  @Override
  public SupportSQLiteOpenHelper createOpenHelper(DatabaseConfiguration configuration) {
    // 1 is the schema version the delegate reports; RoomOpenHelper compares it with the file's
    // version to choose between create, migrate and open.
    final SupportSQLiteOpenHelper.Callback _openCallback = new RoomOpenHelper(configuration, new RoomOpenHelper.Delegate(1) {
      // Drops all five tables, then tells each callback of the destructive migration.
      @Override
      public void dropAllTables(SupportSQLiteDatabase _db) {
        _db.execSQL("DROP TABLE IF EXISTS `story`");
        _db.execSQL("DROP TABLE IF EXISTS `chapter`");
        _db.execSQL("DROP TABLE IF EXISTS `chapterDiffs`");
        _db.execSQL("DROP TABLE IF EXISTS `chapterDsc`");
        _db.execSQL("DROP TABLE IF EXISTS `storyTitles`");
        if (StoryRoomDataBase_Impl.this.mCallbacks != null) {
          for (int _i = 0, _size = StoryRoomDataBase_Impl.this.mCallbacks.size(); _i < _size; _i++) {
            StoryRoomDataBase_Impl.this.mCallbacks.get(_i).onDestructiveMigration(_db);
          }
        }
      }

      @Override
      public void onCreate(SupportSQLiteDatabase _db) {
        if (StoryRoomDataBase_Impl.this.mCallbacks != null) {
          for (int _i = 0, _size = StoryRoomDataBase_Impl.this.mCallbacks.size(); _i < _size; _i++) {
            StoryRoomDataBase_Impl.this.mCallbacks.get(_i).onCreate(_db);
          }
        }
      }

      // Runs on every open. It keeps the handle in mDatabase, enables foreign keys, starts the
      // invalidation tracker, then calls onOpen on each callback.
      @Override
      public void onOpen(SupportSQLiteDatabase _db) {
        StoryRoomDataBase_Impl.this.mDatabase = _db;
        _db.execSQL("PRAGMA foreign_keys = ON");
        StoryRoomDataBase_Impl.this.internalInitInvalidationTracker(_db);
        if (StoryRoomDataBase_Impl.this.mCallbacks != null) {
          for (int _i = 0, _size = StoryRoomDataBase_Impl.this.mCallbacks.size(); _i < _size; _i++) {
            StoryRoomDataBase_Impl.this.mCallbacks.get(_i).onOpen(_db);
          }
        }
      }

      @Override
      public void createAllTables(SupportSQLiteDatabase _db) {
        // Ids use AUTOINCREMENT; apple_num and chapter_count cannot be null.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `story` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `apple_num` INTEGER NOT NULL, `chapter_count` INTEGER NOT NULL)");
        // Each chapter points at a story; with NO ACTION and foreign keys on, deleting a story
        // that still has chapters fails.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `chapter` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `story_id` INTEGER NOT NULL, FOREIGN KEY(`story_id`) REFERENCES `story`(`id`) ON UPDATE NO ACTION ON DELETE NO ACTION )");
        // Non-unique index on story_id for lookups by story; onValidateSchema expects exactly this
        // name.
        _db.execSQL("CREATE INDEX IF NOT EXISTS `index_chapter_story_id` ON `chapter` (`story_id`)");
        // Column names are backquoted because order, left and right are SQL keywords.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `chapterDiffs` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `chapter_id` INTEGER NOT NULL, `order` INTEGER NOT NULL, `left` INTEGER NOT NULL, `right` INTEGER NOT NULL, `top` INTEGER NOT NULL, `bottom` INTEGER NOT NULL, FOREIGN KEY(`chapter_id`) REFERENCES `chapter`(`id`) ON UPDATE NO ACTION ON DELETE NO ACTION )");
        _db.execSQL("CREATE INDEX IF NOT EXISTS `index_chapterDiffs_chapter_id` ON `chapterDiffs` (`chapter_id`)");
        // Seventeen nullable TEXT columns, one per language, plus id and chapter_id.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `chapterDsc` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `chapter_id` INTEGER NOT NULL, `str_en` TEXT, `str_ch-rCN` TEXT, `str_zh-rTW` TEXT, `str_ja` TEXT, `str_ko` TEXT, `str_hi` TEXT, `str_id` TEXT, `str_pt` TEXT, `str_es` TEXT, `str_de` TEXT, `str_fr` TEXT, `str_it` TEXT, `str_tr` TEXT, `str_ms` TEXT, `str_th` TEXT, `str_vi` TEXT, `str_in` TEXT, FOREIGN KEY(`chapter_id`) REFERENCES `chapter`(`id`) ON UPDATE NO ACTION ON DELETE NO ACTION )");
        _db.execSQL("CREATE INDEX IF NOT EXISTS `index_chapterDsc_chapter_id` ON `chapterDsc` (`chapter_id`)");
        _db.execSQL("CREATE TABLE IF NOT EXISTS `storyTitles` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `story_id` INTEGER NOT NULL, `str_en` TEXT, `str_ch-rCN` TEXT, `str_zh-rTW` TEXT, `str_ja` TEXT, `str_ko` TEXT, `str_hi` TEXT, `str_id` TEXT, `str_pt` TEXT, `str_es` TEXT, `str_de` TEXT, `str_fr` TEXT, `str_it` TEXT, `str_tr` TEXT, `str_ms` TEXT, `str_th` TEXT, `str_vi` TEXT, `str_in` TEXT, FOREIGN KEY(`story_id`) REFERENCES `story`(`id`) ON UPDATE NO ACTION ON DELETE NO ACTION )");
        _db.execSQL("CREATE INDEX IF NOT EXISTS `index_storyTitles_story_id` ON `storyTitles` (`story_id`)");
        // Room reads the identity hash from this table on open to detect a schema that differs
        // from this class.
        _db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
        // This hash must equal the first string passed to RoomOpenHelper below. Any schema change in this file
        // has to update both.
        _db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, 'cd6a110d197a711889d02a4e76bafa72')");
      }

      @Override
      public void onPostMigrate(SupportSQLiteDatabase _db) {
      }

      @Override
      public void onPreMigrate(SupportSQLiteDatabase _db) {
        // DBUtil removes FTS sync triggers before migration steps run.
        DBUtil.dropFtsSyncTriggers(_db);
      }

      // Builds the expected description of each table and compares it with the one read from the
      // file. It stops at the first table that differs and returns false with both forms in the
      // message; only when all five match does it return true.
      @Override
      public RoomOpenHelper.ValidationResult onValidateSchema(SupportSQLiteDatabase _db) {
        final HashMap<String, TableInfo.Column> _columnsStory = new HashMap<String, TableInfo.Column>(3);
        // Arguments are name, type, not-null, primary-key position, default value and source;
        // position 1 marks id as the only key column, 0 marks a column outside the key.
        _columnsStory.put("id", new TableInfo.Column("id", "INTEGER", true, 1, null, 1));
        _columnsStory.put("apple_num", new TableInfo.Column("apple_num", "INTEGER", true, 0, null, 1));
        _columnsStory.put("chapter_count", new TableInfo.Column("chapter_count", "INTEGER", true, 0, null, 1));
        final HashSet<TableInfo.ForeignKey> _foreignKeysStory = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesStory = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoStory = new TableInfo("story", _columnsStory, _foreignKeysStory, _indicesStory);
        // TableInfo.read queries the file's columns, foreign keys and indices for the table.
        final TableInfo _existingStory = TableInfo.read(_db, "story");
        if (!_infoStory.equals(_existingStory)) {
          // The message names the table and its holder class, then prints the expected and found
          // descriptions.
          return new RoomOpenHelper.ValidationResult(false, "story(com.quaravia.finddifff.story.dao.StoryDao.StoryInfo).\n"
                  + " Expected:\n" + _infoStory + "\n"
                  + " Found:\n" + _existingStory);
        }
        // The map and set sizes match the counts of columns, keys and indices each table declares.
        final HashMap<String, TableInfo.Column> _columnsChapter = new HashMap<String, TableInfo.Column>(2);
        _columnsChapter.put("id", new TableInfo.Column("id", "INTEGER", true, 1, null, 1));
        _columnsChapter.put("story_id", new TableInfo.Column("story_id", "INTEGER", true, 0, null, 1));
        final HashSet<TableInfo.ForeignKey> _foreignKeysChapter = new HashSet<TableInfo.ForeignKey>(1);
        // Table, actions and columns here must match the CREATE statement in createAllTables exactly, or equals
        // fails.
        _foreignKeysChapter.add(new TableInfo.ForeignKey("story", "NO ACTION", "NO ACTION", Arrays.asList("story_id"), Arrays.asList("id")));
        final HashSet<TableInfo.Index> _indicesChapter = new HashSet<TableInfo.Index>(1);
        // false means non-unique, as in the CREATE INDEX statement.
        _indicesChapter.add(new TableInfo.Index("index_chapter_story_id", false, Arrays.asList("story_id")));
        final TableInfo _infoChapter = new TableInfo("chapter", _columnsChapter, _foreignKeysChapter, _indicesChapter);
        final TableInfo _existingChapter = TableInfo.read(_db, "chapter");
        if (!_infoChapter.equals(_existingChapter)) {
          return new RoomOpenHelper.ValidationResult(false, "chapter(com.quaravia.finddifff.story.dao.StoryDao.ChapterInfo).\n"
                  + " Expected:\n" + _infoChapter + "\n"
                  + " Found:\n" + _existingChapter);
        }
        // Seven columns mirroring the chapterDiffs CREATE statement, all NOT NULL.
        final HashMap<String, TableInfo.Column> _columnsChapterDiffs = new HashMap<String, TableInfo.Column>(7);
        _columnsChapterDiffs.put("id", new TableInfo.Column("id", "INTEGER", true, 1, null, 1));
        _columnsChapterDiffs.put("chapter_id", new TableInfo.Column("chapter_id", "INTEGER", true, 0, null, 1));
        _columnsChapterDiffs.put("order", new TableInfo.Column("order", "INTEGER", true, 0, null, 1));
        _columnsChapterDiffs.put("left", new TableInfo.Column("left", "INTEGER", true, 0, null, 1));
        _columnsChapterDiffs.put("right", new TableInfo.Column("right", "INTEGER", true, 0, null, 1));
        _columnsChapterDiffs.put("top", new TableInfo.Column("top", "INTEGER", true, 0, null, 1));
        _columnsChapterDiffs.put("bottom", new TableInfo.Column("bottom", "INTEGER", true, 0, null, 1));
        final HashSet<TableInfo.ForeignKey> _foreignKeysChapterDiffs = new HashSet<TableInfo.ForeignKey>(1);
        _foreignKeysChapterDiffs.add(new TableInfo.ForeignKey("chapter", "NO ACTION", "NO ACTION", Arrays.asList("chapter_id"), Arrays.asList("id")));
        final HashSet<TableInfo.Index> _indicesChapterDiffs = new HashSet<TableInfo.Index>(1);
        _indicesChapterDiffs.add(new TableInfo.Index("index_chapterDiffs_chapter_id", false, Arrays.asList("chapter_id")));
        final TableInfo _infoChapterDiffs = new TableInfo("chapterDiffs", _columnsChapterDiffs, _foreignKeysChapterDiffs, _indicesChapterDiffs);
        final TableInfo _existingChapterDiffs = TableInfo.read(_db, "chapterDiffs");
        if (!_infoChapterDiffs.equals(_existingChapterDiffs)) {
          return new RoomOpenHelper.ValidationResult(false, "chapterDiffs(com.quaravia.finddifff.story.dao.StoryDao.ChapterDiff).\n"
                  + " Expected:\n" + _infoChapterDiffs + "\n"
                  + " Found:\n" + _existingChapterDiffs);
        }
        // Nineteen entries: id, chapter_id and seventeen text columns whose not-null flag is
        // false, matching plain TEXT.
        final HashMap<String, TableInfo.Column> _columnsChapterDsc = new HashMap<String, TableInfo.Column>(19);
        _columnsChapterDsc.put("id", new TableInfo.Column("id", "INTEGER", true, 1, null, 1));
        _columnsChapterDsc.put("chapter_id", new TableInfo.Column("chapter_id", "INTEGER", true, 0, null, 1));
        _columnsChapterDsc.put("str_en", new TableInfo.Column("str_en", "TEXT", false, 0, null, 1));
        _columnsChapterDsc.put("str_ch-rCN", new TableInfo.Column("str_ch-rCN", "TEXT", false, 0, null, 1));
        _columnsChapterDsc.put("str_zh-rTW", new TableInfo.Column("str_zh-rTW", "TEXT", false, 0, null, 1));
        _columnsChapterDsc.put("str_ja", new TableInfo.Column("str_ja", "TEXT", false, 0, null, 1));
        _columnsChapterDsc.put("str_ko", new TableInfo.Column("str_ko", "TEXT", false, 0, null, 1));
        _columnsChapterDsc.put("str_hi", new TableInfo.Column("str_hi", "TEXT", false, 0, null, 1));
        _columnsChapterDsc.put("str_id", new TableInfo.Column("str_id", "TEXT", false, 0, null, 1));
        _columnsChapterDsc.put("str_pt", new TableInfo.Column("str_pt", "TEXT", false, 0, null, 1));
        _columnsChapterDsc.put("str_es", new TableInfo.Column("str_es", "TEXT", false, 0, null, 1));
        _columnsChapterDsc.put("str_de", new TableInfo.Column("str_de", "TEXT", false, 0, null, 1));
        _columnsChapterDsc.put("str_fr", new TableInfo.Column("str_fr", "TEXT", false, 0, null, 1));
        _columnsChapterDsc.put("str_it", new TableInfo.Column("str_it", "TEXT", false, 0, null, 1));
        _columnsChapterDsc.put("str_tr", new TableInfo.Column("str_tr", "TEXT", false, 0, null, 1));
        _columnsChapterDsc.put("str_ms", new TableInfo.Column("str_ms", "TEXT", false, 0, null, 1));
        _columnsChapterDsc.put("str_th", new TableInfo.Column("str_th", "TEXT", false, 0, null, 1));
        _columnsChapterDsc.put("str_vi", new TableInfo.Column("str_vi", "TEXT", false, 0, null, 1));
        _columnsChapterDsc.put("str_in", new TableInfo.Column("str_in", "TEXT", false, 0, null, 1));
        final HashSet<TableInfo.ForeignKey> _foreignKeysChapterDsc = new HashSet<TableInfo.ForeignKey>(1);
        // Links chapter_id to chapter.id with the same actions as the CREATE statement.
        _foreignKeysChapterDsc.add(new TableInfo.ForeignKey("chapter", "NO ACTION", "NO ACTION", Arrays.asList("chapter_id"), Arrays.asList("id")));
        final HashSet<TableInfo.Index> _indicesChapterDsc = new HashSet<TableInfo.Index>(1);
        _indicesChapterDsc.add(new TableInfo.Index("index_chapterDsc_chapter_id", false, Arrays.asList("chapter_id")));
        final TableInfo _infoChapterDsc = new TableInfo("chapterDsc", _columnsChapterDsc, _foreignKeysChapterDsc, _indicesChapterDsc);
        final TableInfo _existingChapterDsc = TableInfo.read(_db, "chapterDsc");
        if (!_infoChapterDsc.equals(_existingChapterDsc)) {
          return new RoomOpenHelper.ValidationResult(false, "chapterDsc(com.quaravia.finddifff.story.dao.StoryDao.ChapterDsc).\n"
                  + " Expected:\n" + _infoChapterDsc + "\n"
                  + " Found:\n" + _existingChapterDsc);
        }
        // Same column layout as chapterDsc, except the link column is story_id.
        final HashMap<String, TableInfo.Column> _columnsStoryTitles = new HashMap<String, TableInfo.Column>(19);
        _columnsStoryTitles.put("id", new TableInfo.Column("id", "INTEGER", true, 1, null, 1));
        _columnsStoryTitles.put("story_id", new TableInfo.Column("story_id", "INTEGER", true, 0, null, 1));
        _columnsStoryTitles.put("str_en", new TableInfo.Column("str_en", "TEXT", false, 0, null, 1));
        _columnsStoryTitles.put("str_ch-rCN", new TableInfo.Column("str_ch-rCN", "TEXT", false, 0, null, 1));
        _columnsStoryTitles.put("str_zh-rTW", new TableInfo.Column("str_zh-rTW", "TEXT", false, 0, null, 1));
        _columnsStoryTitles.put("str_ja", new TableInfo.Column("str_ja", "TEXT", false, 0, null, 1));
        _columnsStoryTitles.put("str_ko", new TableInfo.Column("str_ko", "TEXT", false, 0, null, 1));
        _columnsStoryTitles.put("str_hi", new TableInfo.Column("str_hi", "TEXT", false, 0, null, 1));
        _columnsStoryTitles.put("str_id", new TableInfo.Column("str_id", "TEXT", false, 0, null, 1));
        _columnsStoryTitles.put("str_pt", new TableInfo.Column("str_pt", "TEXT", false, 0, null, 1));
        _columnsStoryTitles.put("str_es", new TableInfo.Column("str_es", "TEXT", false, 0, null, 1));
        _columnsStoryTitles.put("str_de", new TableInfo.Column("str_de", "TEXT", false, 0, null, 1));
        _columnsStoryTitles.put("str_fr", new TableInfo.Column("str_fr", "TEXT", false, 0, null, 1));
        _columnsStoryTitles.put("str_it", new TableInfo.Column("str_it", "TEXT", false, 0, null, 1));
        _columnsStoryTitles.put("str_tr", new TableInfo.Column("str_tr", "TEXT", false, 0, null, 1));
        _columnsStoryTitles.put("str_ms", new TableInfo.Column("str_ms", "TEXT", false, 0, null, 1));
        _columnsStoryTitles.put("str_th", new TableInfo.Column("str_th", "TEXT", false, 0, null, 1));
        _columnsStoryTitles.put("str_vi", new TableInfo.Column("str_vi", "TEXT", false, 0, null, 1));
        _columnsStoryTitles.put("str_in", new TableInfo.Column("str_in", "TEXT", false, 0, null, 1));
        final HashSet<TableInfo.ForeignKey> _foreignKeysStoryTitles = new HashSet<TableInfo.ForeignKey>(1);
        // Links story_id to story.id, unlike chapterDsc, which links to chapter.
        _foreignKeysStoryTitles.add(new TableInfo.ForeignKey("story", "NO ACTION", "NO ACTION", Arrays.asList("story_id"), Arrays.asList("id")));
        final HashSet<TableInfo.Index> _indicesStoryTitles = new HashSet<TableInfo.Index>(1);
        _indicesStoryTitles.add(new TableInfo.Index("index_storyTitles_story_id", false, Arrays.asList("story_id")));
        final TableInfo _infoStoryTitles = new TableInfo("storyTitles", _columnsStoryTitles, _foreignKeysStoryTitles, _indicesStoryTitles);
        final TableInfo _existingStoryTitles = TableInfo.read(_db, "storyTitles");
        if (!_infoStoryTitles.equals(_existingStoryTitles)) {
          return new RoomOpenHelper.ValidationResult(false, "storyTitles(com.quaravia.finddifff.story.dao.StoryDao.StoryTitles).\n"
                  + " Expected:\n" + _infoStoryTitles + "\n"
                  + " Found:\n" + _existingStoryTitles);
        }
        // All five tables matched.
        return new RoomOpenHelper.ValidationResult(true, null);
      }
    }, "cd6a110d197a711889d02a4e76bafa72", "cf7073df36c41bd201346bf64e2ef341");
    final Context _context = configuration.context;
    final String _name = configuration.name;
    // Fails here, before the helper is requested from the factory.
    if (_context == null) {
      throw new IllegalArgumentException("Must set a non-null context to create the configuration.");
    }
    // The helper gets the database name and the delegate callback; a null name would make an
    // in-memory database.
    final SupportSQLiteOpenHelper.Configuration _sqliteConfig = SupportSQLiteOpenHelper.Configuration.builder(_context).name(_name).callback(_openCallback).build();
    // The factory comes from the Room configuration; with createFromAsset, Room wraps it so the
    // asset is copied in before the first open.
    final SupportSQLiteOpenHelper _helper = configuration.sqliteOpenHelperFactory.create(_sqliteConfig);
    return _helper;
  }

  @Override
  public InvalidationTracker createInvalidationTracker() {
    // No FTS shadow tables and no views, so both maps stay empty.
    final HashMap<String, String> _shadowTablesMap = new HashMap<String, String>(0);
    HashMap<String, Set<String>> _viewTables = new HashMap<String, Set<String>>(0);
    // These five names must match the tables created in createAllTables.
    return new InvalidationTracker(this, _shadowTablesMap, _viewTables, "story","chapter","chapterDiffs","chapterDsc","storyTitles");
  }

  @Override
  public Map<Class<?>, List<Class<?>>> getRequiredTypeConverters() {
    final HashMap<Class<?>, List<Class<?>>> _typeConvertersMap = new HashMap<Class<?>, List<Class<?>>>();
    _typeConvertersMap.put(StoryDao.class, Collections.emptyList());
    return _typeConvertersMap;
  }

  @Override
  public void clearAllTables() {
    // Throws when called on the main thread, unless the builder allowed main-thread queries.
    super.assertNotMainThread();
    final SupportSQLiteDatabase _db = super.getOpenHelper().getWritableDatabase();
    try {
      super.beginTransaction();
      // Foreign key checks wait until commit, so no DELETE fails midway; at commit every table is
      // empty and nothing is left to violate.
      _db.execSQL("PRAGMA defer_foreign_keys = TRUE");
      // Child tables are cleared before chapter and story, the tables they reference.
      _db.execSQL("DELETE FROM `chapterDiffs`");
      _db.execSQL("DELETE FROM `chapterDsc`");
      _db.execSQL("DELETE FROM `storyTitles`");
      _db.execSQL("DELETE FROM `chapter`");
      _db.execSQL("DELETE FROM `story`");
      super.setTransactionSuccessful();
    } finally {
      // endTransaction commits only if setTransactionSuccessful ran; an exception from any DELETE
      // rolls all five back.
      super.endTransaction();
    }
  }
}
