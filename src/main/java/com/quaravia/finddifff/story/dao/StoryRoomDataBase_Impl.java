package com.quaravia.finddifff.story.dao;

import android.content.Context;

import c.b.a.k;
import c.t.g_2;
import c.t.m;
import c.t.p;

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
   * Written only under a lock on this instance in StoryDiffActivity.onCreate. It is volatile so
   * the unlocked read there sees the stored DAO.
   */
  public volatile StoryDao _storyDao;

  /**
   * Builds the helper from configuration. Its callback carries version 1, the create statements
   * and a per-table shape check.
   */
  @Override
  public c.v.a.c_2 e(g_2 configuration) {
    final p _openCallback = new p(configuration, new p.a_2(1) {
      // Drops all five tables. Every entry of g must be non-null, or a NullPointerException is
      // thrown.
      @Override
      public void b(c.v.a.b_2 _db) {
        _db.execSQL("DROP TABLE IF EXISTS `story`");
        _db.execSQL("DROP TABLE IF EXISTS `chapter`");
        _db.execSQL("DROP TABLE IF EXISTS `chapterDiffs`");
        _db.execSQL("DROP TABLE IF EXISTS `chapterDsc`");
        _db.execSQL("DROP TABLE IF EXISTS `storyTitles`");
        if (StoryRoomDataBase_Impl.this.g != null) {
          for (int _i = 0, _size = StoryRoomDataBase_Impl.this.g.size(); _i < _size; _i++) {
            if (StoryRoomDataBase_Impl.this.g.get(_i) == null) {
              throw new NullPointerException();
            }
          }
        }
      }

      @Override
      public void c(c.v.a.b_2 _db) {
        if (StoryRoomDataBase_Impl.this.g != null) {
          for (int _i = 0, _size = StoryRoomDataBase_Impl.this.g.size(); _i < _size; _i++) {
            if (StoryRoomDataBase_Impl.this.g.get(_i) == null) {
              throw new NullPointerException();
            }
          }
        }
      }

      // Runs on every open. It keeps the handle in a, enables foreign keys, calls k, then calls a
      // on each entry of g.
      @Override
      public void d(c.v.a.b_2 _db) {
        StoryRoomDataBase_Impl.this.a = _db;
        _db.execSQL("PRAGMA foreign_keys = ON");
        StoryRoomDataBase_Impl.this.k(_db);
        if (StoryRoomDataBase_Impl.this.g != null) {
          for (int _i = 0, _size = StoryRoomDataBase_Impl.this.g.size(); _i < _size; _i++) {
            StoryRoomDataBase_Impl.this.g.get(_i).a(_db);
          }
        }
      }

      // Creates parent tables before their children: chapter refers to story, chapterDiffs and
      // chapterDsc refer to chapter, and storyTitles refers to story. Every child key column gets
      // its own index.
      @Override
      public void a(c.v.a.b_2 _db) {
        _db.execSQL("CREATE TABLE IF NOT EXISTS `story` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `apple_num` INTEGER NOT NULL, `chapter_count` INTEGER NOT NULL)");
        _db.execSQL("CREATE TABLE IF NOT EXISTS `chapter` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `story_id` INTEGER NOT NULL, FOREIGN KEY(`story_id`) REFERENCES `story`(`id`) ON UPDATE NO ACTION ON DELETE NO ACTION )");
        _db.execSQL("CREATE INDEX IF NOT EXISTS `index_chapter_story_id` ON `chapter` (`story_id`)");
        // order, left and right are SQL keywords, so they must stay in backticks here and in any
        // query.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `chapterDiffs` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `chapter_id` INTEGER NOT NULL, `order` INTEGER NOT NULL, `left` INTEGER NOT NULL, `right` INTEGER NOT NULL, `top` INTEGER NOT NULL, `bottom` INTEGER NOT NULL, FOREIGN KEY(`chapter_id`) REFERENCES `chapter`(`id`) ON UPDATE NO ACTION ON DELETE NO ACTION )");
        _db.execSQL("CREATE INDEX IF NOT EXISTS `index_chapterDiffs_chapter_id` ON `chapterDiffs` (`chapter_id`)");
        _db.execSQL("CREATE TABLE IF NOT EXISTS `chapterDsc` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `chapter_id` INTEGER NOT NULL, `str_en` TEXT, `str_ch-rCN` TEXT, `str_zh-rTW` TEXT, `str_ja` TEXT, `str_ko` TEXT, `str_hi` TEXT, `str_id` TEXT, `str_pt` TEXT, `str_es` TEXT, `str_de` TEXT, `str_fr` TEXT, `str_it` TEXT, `str_tr` TEXT, `str_ms` TEXT, `str_th` TEXT, `str_vi` TEXT, `str_in` TEXT, FOREIGN KEY(`chapter_id`) REFERENCES `chapter`(`id`) ON UPDATE NO ACTION ON DELETE NO ACTION )");
        _db.execSQL("CREATE INDEX IF NOT EXISTS `index_chapterDsc_chapter_id` ON `chapterDsc` (`chapter_id`)");
        _db.execSQL("CREATE TABLE IF NOT EXISTS `storyTitles` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `story_id` INTEGER NOT NULL, `str_en` TEXT, `str_ch-rCN` TEXT, `str_zh-rTW` TEXT, `str_ja` TEXT, `str_ko` TEXT, `str_hi` TEXT, `str_id` TEXT, `str_pt` TEXT, `str_es` TEXT, `str_de` TEXT, `str_fr` TEXT, `str_it` TEXT, `str_tr` TEXT, `str_ms` TEXT, `str_th` TEXT, `str_vi` TEXT, `str_in` TEXT, FOREIGN KEY(`story_id`) REFERENCES `story`(`id`) ON UPDATE NO ACTION ON DELETE NO ACTION )");
        _db.execSQL("CREATE INDEX IF NOT EXISTS `index_storyTitles_story_id` ON `storyTitles` (`story_id`)");
        _db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
        // This hash must equal the first string passed to p below. Any schema change in this file
        // has to update both.
        _db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, 'cd6a110d197a711889d02a4e76bafa72')");
      }

      @Override
      public void e(c.v.a.b_2 _db) {
      }

      @Override
      public void f(c.v.a.b_2 _db) {
        k.i_2.y(_db);
      }

      // Checks each table against the database in creation order. The first mismatch returns false
      // with both the expected and found shapes, and later tables are not checked.
      @Override
      public p.b_2 g(c.v.a.b_2 _db) {
        // Map capacities equal each table's column count: 3, 2, 7, 19 and 19.
        final HashMap<String, c.t.v.c_2.a_2> _columnsStory = new HashMap<String, c.t.v.c_2.a_2>(3);
        _columnsStory.put("id", new c.t.v.c_2.a_2("id", "INTEGER", true, 1, null, 1));
        _columnsStory.put("apple_num", new c.t.v.c_2.a_2("apple_num", "INTEGER", true, 0, null, 1));
        _columnsStory.put("chapter_count", new c.t.v.c_2.a_2("chapter_count", "INTEGER", true, 0, null, 1));
        final HashSet<c.t.v.c_2.b_2> _foreignKeysStory = new HashSet<c.t.v.c_2.b_2>(0);
        final HashSet<c.t.v.c_2.d_2> _indicesStory = new HashSet<c.t.v.c_2.d_2>(0);
        final c.t.v.c_2 _infoStory = new c.t.v.c_2("story", _columnsStory, _foreignKeysStory, _indicesStory);
        final c.t.v.c_2 _existingStory = c.t.v.c_2.a(_db, "story");
        if (!_infoStory.equals(_existingStory)) {
          return new p.b_2(false, "story(com.quaravia.finddifff.story.dao.StoryDao.StoryInfo).\n"
                  + " Expected:\n" + _infoStory + "\n"
                  + " Found:\n" + _existingStory);
        }
        final HashMap<String, c.t.v.c_2.a_2> _columnsChapter = new HashMap<String, c.t.v.c_2.a_2>(2);
        _columnsChapter.put("id", new c.t.v.c_2.a_2("id", "INTEGER", true, 1, null, 1));
        _columnsChapter.put("story_id", new c.t.v.c_2.a_2("story_id", "INTEGER", true, 0, null, 1));
        final HashSet<c.t.v.c_2.b_2> _foreignKeysChapter = new HashSet<c.t.v.c_2.b_2>(1);
        // Table, actions and columns here must match the CREATE statement in a exactly, or equals
        // fails.
        _foreignKeysChapter.add(new c.t.v.c_2.b_2("story", "NO ACTION", "NO ACTION", Arrays.asList("story_id"), Arrays.asList("id")));
        final HashSet<c.t.v.c_2.d_2> _indicesChapter = new HashSet<c.t.v.c_2.d_2>(1);
        _indicesChapter.add(new c.t.v.c_2.d_2("index_chapter_story_id", false, Arrays.asList("story_id")));
        final c.t.v.c_2 _infoChapter = new c.t.v.c_2("chapter", _columnsChapter, _foreignKeysChapter, _indicesChapter);
        final c.t.v.c_2 _existingChapter = c.t.v.c_2.a(_db, "chapter");
        if (!_infoChapter.equals(_existingChapter)) {
          return new p.b_2(false, "chapter(com.quaravia.finddifff.story.dao.StoryDao.ChapterInfo).\n"
                  + " Expected:\n" + _infoChapter + "\n"
                  + " Found:\n" + _existingChapter);
        }
        final HashMap<String, c.t.v.c_2.a_2> _columnsChapterDiffs = new HashMap<String, c.t.v.c_2.a_2>(7);
        _columnsChapterDiffs.put("id", new c.t.v.c_2.a_2("id", "INTEGER", true, 1, null, 1));
        _columnsChapterDiffs.put("chapter_id", new c.t.v.c_2.a_2("chapter_id", "INTEGER", true, 0, null, 1));
        _columnsChapterDiffs.put("order", new c.t.v.c_2.a_2("order", "INTEGER", true, 0, null, 1));
        _columnsChapterDiffs.put("left", new c.t.v.c_2.a_2("left", "INTEGER", true, 0, null, 1));
        _columnsChapterDiffs.put("right", new c.t.v.c_2.a_2("right", "INTEGER", true, 0, null, 1));
        _columnsChapterDiffs.put("top", new c.t.v.c_2.a_2("top", "INTEGER", true, 0, null, 1));
        _columnsChapterDiffs.put("bottom", new c.t.v.c_2.a_2("bottom", "INTEGER", true, 0, null, 1));
        final HashSet<c.t.v.c_2.b_2> _foreignKeysChapterDiffs = new HashSet<c.t.v.c_2.b_2>(1);
        _foreignKeysChapterDiffs.add(new c.t.v.c_2.b_2("chapter", "NO ACTION", "NO ACTION", Arrays.asList("chapter_id"), Arrays.asList("id")));
        final HashSet<c.t.v.c_2.d_2> _indicesChapterDiffs = new HashSet<c.t.v.c_2.d_2>(1);
        _indicesChapterDiffs.add(new c.t.v.c_2.d_2("index_chapterDiffs_chapter_id", false, Arrays.asList("chapter_id")));
        final c.t.v.c_2 _infoChapterDiffs = new c.t.v.c_2("chapterDiffs", _columnsChapterDiffs, _foreignKeysChapterDiffs, _indicesChapterDiffs);
        final c.t.v.c_2 _existingChapterDiffs = c.t.v.c_2.a(_db, "chapterDiffs");
        if (!_infoChapterDiffs.equals(_existingChapterDiffs)) {
          return new p.b_2(false, "chapterDiffs(com.quaravia.finddifff.story.dao.StoryDao.ChapterDiffs).\n"
                  + " Expected:\n" + _infoChapterDiffs + "\n"
                  + " Found:\n" + _existingChapterDiffs);
        }
        final HashMap<String, c.t.v.c_2.a_2> _columnsChapterDsc = new HashMap<String, c.t.v.c_2.a_2>(19);
        _columnsChapterDsc.put("id", new c.t.v.c_2.a_2("id", "INTEGER", true, 1, null, 1));
        _columnsChapterDsc.put("chapter_id", new c.t.v.c_2.a_2("chapter_id", "INTEGER", true, 0, null, 1));
        _columnsChapterDsc.put("str_en", new c.t.v.c_2.a_2("str_en", "TEXT", false, 0, null, 1));
        // Spelled exactly as in the CREATE statement, hyphen included. The two must stay
        // identical.
        _columnsChapterDsc.put("str_ch-rCN", new c.t.v.c_2.a_2("str_ch-rCN", "TEXT", false, 0, null, 1));
        _columnsChapterDsc.put("str_zh-rTW", new c.t.v.c_2.a_2("str_zh-rTW", "TEXT", false, 0, null, 1));
        _columnsChapterDsc.put("str_ja", new c.t.v.c_2.a_2("str_ja", "TEXT", false, 0, null, 1));
        _columnsChapterDsc.put("str_ko", new c.t.v.c_2.a_2("str_ko", "TEXT", false, 0, null, 1));
        _columnsChapterDsc.put("str_hi", new c.t.v.c_2.a_2("str_hi", "TEXT", false, 0, null, 1));
        _columnsChapterDsc.put("str_id", new c.t.v.c_2.a_2("str_id", "TEXT", false, 0, null, 1));
        _columnsChapterDsc.put("str_pt", new c.t.v.c_2.a_2("str_pt", "TEXT", false, 0, null, 1));
        _columnsChapterDsc.put("str_es", new c.t.v.c_2.a_2("str_es", "TEXT", false, 0, null, 1));
        _columnsChapterDsc.put("str_de", new c.t.v.c_2.a_2("str_de", "TEXT", false, 0, null, 1));
        _columnsChapterDsc.put("str_fr", new c.t.v.c_2.a_2("str_fr", "TEXT", false, 0, null, 1));
        _columnsChapterDsc.put("str_it", new c.t.v.c_2.a_2("str_it", "TEXT", false, 0, null, 1));
        _columnsChapterDsc.put("str_tr", new c.t.v.c_2.a_2("str_tr", "TEXT", false, 0, null, 1));
        _columnsChapterDsc.put("str_ms", new c.t.v.c_2.a_2("str_ms", "TEXT", false, 0, null, 1));
        _columnsChapterDsc.put("str_th", new c.t.v.c_2.a_2("str_th", "TEXT", false, 0, null, 1));
        _columnsChapterDsc.put("str_vi", new c.t.v.c_2.a_2("str_vi", "TEXT", false, 0, null, 1));
        _columnsChapterDsc.put("str_in", new c.t.v.c_2.a_2("str_in", "TEXT", false, 0, null, 1));
        final HashSet<c.t.v.c_2.b_2> _foreignKeysChapterDsc = new HashSet<c.t.v.c_2.b_2>(1);
        _foreignKeysChapterDsc.add(new c.t.v.c_2.b_2("chapter", "NO ACTION", "NO ACTION", Arrays.asList("chapter_id"), Arrays.asList("id")));
        final HashSet<c.t.v.c_2.d_2> _indicesChapterDsc = new HashSet<c.t.v.c_2.d_2>(1);
        _indicesChapterDsc.add(new c.t.v.c_2.d_2("index_chapterDsc_chapter_id", false, Arrays.asList("chapter_id")));
        final c.t.v.c_2 _infoChapterDsc = new c.t.v.c_2("chapterDsc", _columnsChapterDsc, _foreignKeysChapterDsc, _indicesChapterDsc);
        final c.t.v.c_2 _existingChapterDsc = c.t.v.c_2.a(_db, "chapterDsc");
        if (!_infoChapterDsc.equals(_existingChapterDsc)) {
          return new p.b_2(false, "chapterDsc(com.quaravia.finddifff.story.dao.StoryDao.ChapterDsc).\n"
                  + " Expected:\n" + _infoChapterDsc + "\n"
                  + " Found:\n" + _existingChapterDsc);
        }
        final HashMap<String, c.t.v.c_2.a_2> _columnsStoryTitles = new HashMap<String, c.t.v.c_2.a_2>(19);
        _columnsStoryTitles.put("id", new c.t.v.c_2.a_2("id", "INTEGER", true, 1, null, 1));
        _columnsStoryTitles.put("story_id", new c.t.v.c_2.a_2("story_id", "INTEGER", true, 0, null, 1));
        _columnsStoryTitles.put("str_en", new c.t.v.c_2.a_2("str_en", "TEXT", false, 0, null, 1));
        _columnsStoryTitles.put("str_ch-rCN", new c.t.v.c_2.a_2("str_ch-rCN", "TEXT", false, 0, null, 1));
        _columnsStoryTitles.put("str_zh-rTW", new c.t.v.c_2.a_2("str_zh-rTW", "TEXT", false, 0, null, 1));
        _columnsStoryTitles.put("str_ja", new c.t.v.c_2.a_2("str_ja", "TEXT", false, 0, null, 1));
        _columnsStoryTitles.put("str_ko", new c.t.v.c_2.a_2("str_ko", "TEXT", false, 0, null, 1));
        _columnsStoryTitles.put("str_hi", new c.t.v.c_2.a_2("str_hi", "TEXT", false, 0, null, 1));
        _columnsStoryTitles.put("str_id", new c.t.v.c_2.a_2("str_id", "TEXT", false, 0, null, 1));
        _columnsStoryTitles.put("str_pt", new c.t.v.c_2.a_2("str_pt", "TEXT", false, 0, null, 1));
        _columnsStoryTitles.put("str_es", new c.t.v.c_2.a_2("str_es", "TEXT", false, 0, null, 1));
        _columnsStoryTitles.put("str_de", new c.t.v.c_2.a_2("str_de", "TEXT", false, 0, null, 1));
        _columnsStoryTitles.put("str_fr", new c.t.v.c_2.a_2("str_fr", "TEXT", false, 0, null, 1));
        _columnsStoryTitles.put("str_it", new c.t.v.c_2.a_2("str_it", "TEXT", false, 0, null, 1));
        _columnsStoryTitles.put("str_tr", new c.t.v.c_2.a_2("str_tr", "TEXT", false, 0, null, 1));
        _columnsStoryTitles.put("str_ms", new c.t.v.c_2.a_2("str_ms", "TEXT", false, 0, null, 1));
        _columnsStoryTitles.put("str_th", new c.t.v.c_2.a_2("str_th", "TEXT", false, 0, null, 1));
        _columnsStoryTitles.put("str_vi", new c.t.v.c_2.a_2("str_vi", "TEXT", false, 0, null, 1));
        _columnsStoryTitles.put("str_in", new c.t.v.c_2.a_2("str_in", "TEXT", false, 0, null, 1));
        final HashSet<c.t.v.c_2.b_2> _foreignKeysStoryTitles = new HashSet<c.t.v.c_2.b_2>(1);
        _foreignKeysStoryTitles.add(new c.t.v.c_2.b_2("story", "NO ACTION", "NO ACTION", Arrays.asList("story_id"), Arrays.asList("id")));
        final HashSet<c.t.v.c_2.d_2> _indicesStoryTitles = new HashSet<c.t.v.c_2.d_2>(1);
        _indicesStoryTitles.add(new c.t.v.c_2.d_2("index_storyTitles_story_id", false, Arrays.asList("story_id")));
        final c.t.v.c_2 _infoStoryTitles = new c.t.v.c_2("storyTitles", _columnsStoryTitles, _foreignKeysStoryTitles, _indicesStoryTitles);
        final c.t.v.c_2 _existingStoryTitles = c.t.v.c_2.a(_db, "storyTitles");
        if (!_infoStoryTitles.equals(_existingStoryTitles)) {
          return new p.b_2(false, "storyTitles(com.quaravia.finddifff.story.dao.StoryDao.StoryTitles).\n"
                  + " Expected:\n" + _infoStoryTitles + "\n"
                  + " Found:\n" + _existingStoryTitles);
        }
        // Reached only when all five tables match.
        return new p.b_2(true, null);
      }
    }, "cd6a110d197a711889d02a4e76bafa72", "cf7073df36c41bd201346bf64e2ef341");
    final Context _context = configuration.b;
    final String _name = configuration.c;
    // Fails here, before the helper is requested from configuration.a.
    if (_context == null) {
      throw new IllegalArgumentException("Must set a non-null context to create the configuration.");
    }
    final c.v.a.c_2.b_2 _sqliteConfig = new c.v.a.c_2.b_2(_context, _name, _openCallback, false);
    final c.v.a.c_2 _helper = configuration.a.a(_sqliteConfig);
    return _helper;
  }

  @Override
  public m d() {
    final HashMap<String, String> _shadowTablesMap = new HashMap<String, String>(0);
    HashMap<String, Set<String>> _viewTables = new HashMap<String, Set<String>>(0);
    // These five names must match the tables created in a.
    return new m(this, _shadowTablesMap, _viewTables, "story","chapter","chapterDiffs","chapterDsc","storyTitles");
  }

  @Override
  public Map<Class<?>, List<Class<?>>> g() {
    final HashMap<Class<?>, List<Class<?>>> _typeConvertersMap = new HashMap<Class<?>, List<Class<?>>>();
    // StoryDao is registered with an empty list.
    _typeConvertersMap.put(StoryDao.class, Collections.emptyList());
    return _typeConvertersMap;
  }
}
