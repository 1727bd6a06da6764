/*
 * Reads stories and chapters from a Room database and attaches their related rows in bulk. Each
 * public query scans its main cursor twice. The first pass collects row ids as keys in a
 * LongSparseArray. A loader then fills that array with one IN query per batch of keys, and the
 * second pass builds result objects by looking up each row's id in the filled array. The title and
 * description loaders replace each key's null placeholder with the matched row object, while the
 * diff loader appends into lists already stored in the array, so the keys and placeholders must be
 * in place before any loader runs.
 */
package app.story.dao;

import android.database.Cursor;

import androidx.collection.LongSparseArray;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.room.util.StringUtil;

import app.story.model.ChapterInfo;
import app.story.model.StoryProgress;

import com.quaravia.finddifff.story.dao.StoryDao;

import java.util.ArrayList;
import java.util.List;

/**
 * Holds no state besides the database reference; each call acquires, uses and closes its own
 * cursors.
 */
public final class StoryDaoImpl implements StoryDao {
  /**
   * Database that every query runs against, including the transaction in getStories; set once by
   * the constructor.
   */
  public final RoomDatabase database;

  /**
   * Keeps the given database as the only state; no statements are prepared ahead, and each method
   * acquires its own.
   */
  public StoryDaoImpl(RoomDatabase __db) {
    this.database = __db;
  }

  /**
   * Returns one StoryProgress per row of the story table, each pairing the row's StoryInfo with
   * the StoryTitles row whose story_id equals the story's id. The story query and the titles
   * lookup run inside one transaction that is marked successful only after the list is built, so
   * both reads see the same database state; an exception anywhere ends the transaction without
   * that mark.
   */
  @Override
  public List<StoryProgress> getStories() {
    final String _sql = "select * from story";
    // acquire takes a statement from Room's shared pool with zero bind arguments; the inner
    // finally hands it back with release after the cursor is closed.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    database.assertNotSuspendingTransaction();
    database.beginTransaction();
    try {
      final Cursor _cursor = DBUtil.query(database, _statement, true, null);
      try {
        final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
        final int _cursorIndexOfAppleNum = CursorUtil.getColumnIndexOrThrow(_cursor, "apple_num");
        final int _cursorIndexOfChapterCount = CursorUtil.getColumnIndexOrThrow(_cursor, "chapter_count");
        // Keyed by story id with null values; after loadStoryTitles, each key whose titles row was
        // found holds that StoryTitles and the others stay null. The capacity of 10 only sizes the
        // array, which grows as needed.
        final LongSparseArray<StoryTitles> _collectionStoryTitles = new LongSparseArray<StoryTitles>(10);
        while (_cursor.moveToNext()) {
          // Rows with a NULL id get no key, so they can never be matched to titles.
          if (!_cursor.isNull(_cursorIndexOfId)) {
            final long _tmpKey;
            _tmpKey = _cursor.getLong(_cursorIndexOfId);
            _collectionStoryTitles.put(_tmpKey, null);
          }
        }
        // Rewinds to before the first row so the second pass sees every row again.
        _cursor.moveToPosition(-1);
        // Must run after the first pass has inserted every key, because the loader queries exactly
        // the keys present in the map.
        loadStoryTitles(_collectionStoryTitles);
        final List<StoryProgress> _result = new ArrayList<StoryProgress>(_cursor.getCount());
        while (_cursor.moveToNext()) {
          final StoryInfo _tmpStory;
          // The story object is left null only when all three columns are NULL; any single
          // non-null column is enough to build it.
          if (!(_cursor.isNull(_cursorIndexOfId) && _cursor.isNull(_cursorIndexOfAppleNum) && _cursor.isNull(_cursorIndexOfChapterCount))) {
            _tmpStory = new StoryInfo();
            _tmpStory.id = _cursor.getInt(_cursorIndexOfId);
            _tmpStory.appleNum = _cursor.getInt(_cursorIndexOfAppleNum);
            _tmpStory.chapterCount = _cursor.getInt(_cursorIndexOfChapterCount);
          }  else  {
            _tmpStory = null;
          }
          final StoryTitles _tmpStoryTitles;
          // Titles come from the map filled above; a story with a NULL id or no matching
          // storyTitles row gets null titles. Example: ids 3 and 7 with only story 3 titled give
          // titles for 3 and null for 7.
          if (!_cursor.isNull(_cursorIndexOfId)) {
            final long _tmpKey_1;
            _tmpKey_1 = _cursor.getLong(_cursorIndexOfId);
            _tmpStoryTitles = _collectionStoryTitles.get(_tmpKey_1);
          }  else  {
            _tmpStoryTitles = null;
          }
          StoryProgress _item;
          _item = new StoryProgress();
          _item.story = _tmpStory;
          _item.titles = _tmpStoryTitles;
          _result.add(_item);
        }
        // Marked successful before returning so endTransaction in the outer finally ends it as
        // successful; the inner finally closes the cursor before that happens.
        database.setTransactionSuccessful();
        return _result;
      } finally {
        _cursor.close();
        _statement.release();
      }
    } finally {
      database.endTransaction();
    }
  }

  /**
   * Returns one ChapterInfo per chapter row whose story_id equals storyId, each holding that
   * chapter's ChapterDsc and its list of ChapterDiff rows. No matching chapters gives an empty
   * list, and both loaders then return at once because their maps are empty.
   */
  @Override
  public List<ChapterInfo> getChapterDiffs(final int storyId) {
    final String _sql = "select * from chapter where story_id=?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    // The single placeholder is bound at index 1, as SQLite bind indexes start at one.
    _statement.bindLong(_argIndex, storyId);
    // Unlike getStories, this query does not run inside a transaction.
    database.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(database, _statement, true, null);
    try {
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final int _cursorIndexOfStoryId = CursorUtil.getColumnIndexOrThrow(_cursor, "story_id");
      // Both maps are keyed by chapter id. The description map starts with null values to be
      // replaced, whereas the diffs map gets an empty list per key up front, so loadChapterDiffs
      // can append into it.
      final LongSparseArray<ChapterDsc> _collectionChapterDsc = new LongSparseArray<ChapterDsc>(10);
      final LongSparseArray<ArrayList<ChapterDiff>> _collectionChapterDiffs = new LongSparseArray<ArrayList<ChapterDiff>>(10);
      while (_cursor.moveToNext()) {
        if (!_cursor.isNull(_cursorIndexOfId)) {
          final long _tmpKey;
          _tmpKey = _cursor.getLong(_cursorIndexOfId);
          _collectionChapterDsc.put(_tmpKey, null);
        }
        if (!_cursor.isNull(_cursorIndexOfId)) {
          final long _tmpKey_1;
          _tmpKey_1 = _cursor.getLong(_cursorIndexOfId);
          ArrayList<ChapterDiff> _tmpDiffsCollection = _collectionChapterDiffs.get(_tmpKey_1);
          // A repeated chapter id reuses the list already stored, so duplicate rows share one list
          // instead of resetting it.
          if (_tmpDiffsCollection == null) {
            _tmpDiffsCollection = new ArrayList<ChapterDiff>();
            _collectionChapterDiffs.put(_tmpKey_1, _tmpDiffsCollection);
          }
        }
      }
      _cursor.moveToPosition(-1);
      // Both loaders must follow the first pass; their relative order does not matter because each
      // writes only to its own map.
      loadChapterDscs(_collectionChapterDsc);
      loadChapterDiffs(_collectionChapterDiffs);
      final List<ChapterInfo> _result = new ArrayList<ChapterInfo>(_cursor.getCount());
      while (_cursor.moveToNext()) {
        final ChapterDsc _tmpChapter;
        // The chapter columns are read but not kept
        if (!(_cursor.isNull(_cursorIndexOfId) && _cursor.isNull(_cursorIndexOfStoryId))) {
          {
            final int _tmpId;
            _tmpId = _cursor.getInt(_cursorIndexOfId);
          }
          {
            final int _tmpStoryId;
            _tmpStoryId = _cursor.getInt(_cursorIndexOfStoryId);
          }
        }
        // The description is null when the id is NULL or when no chapterDsc row matched the
        // chapter.
        if (!_cursor.isNull(_cursorIndexOfId)) {
          final long _tmpKey_2;
          _tmpKey_2 = _cursor.getLong(_cursorIndexOfId);
          _tmpChapter = _collectionChapterDsc.get(_tmpKey_2);
        }  else  {
          _tmpChapter = null;
        }
        final ArrayList<ChapterDiff> _tmpDiffs;
        if (!_cursor.isNull(_cursorIndexOfId)) {
          final long _tmpKey_3;
          _tmpKey_3 = _cursor.getLong(_cursorIndexOfId);
          _tmpDiffs = _collectionChapterDiffs.get(_tmpKey_3);
        }  else  {
          _tmpDiffs = null;
        }
        final ArrayList<ChapterDiff> _tmpDiffsCollection_1;
        // Diffs are never null in the result: a chapter with a NULL id gets a fresh empty list,
        // and a chapter whose id had no diff rows keeps the empty list made in the first pass.
        if (_tmpDiffs == null) {
          _tmpDiffsCollection_1 = new ArrayList<ChapterDiff>();
        }  else  {
          _tmpDiffsCollection_1 = _tmpDiffs;
        }
        ChapterInfo _item;
        _item = new ChapterInfo();
        _item.description = _tmpChapter;
        _item.diffs = _tmpDiffsCollection_1;
        _result.add(_item);
      }
      // The finally still closes the cursor and releases the pooled statement, on success and on
      // exception alike.
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  /**
   * Fills each list in _map with the chapterDiffs rows whose chapter_id equals that list's key. It
   * appends rather than replaces, so callers must supply a non-null list for every key they want
   * filled. An empty map returns without touching the database.
   */
  public final void loadChapterDiffs(final LongSparseArray<ArrayList<ChapterDiff>> _map) {
    if (_map.isEmpty()) {
      return;
    }
    // 999 keeps each IN query within SQLite's traditional limit of 999 bound parameters. Example:
    // 2500 keys run as batches of 999, 999 and 502, the last one sent by the check after the loop.
    if (_map.size() > 999) {
      // Load the keys in batches of at most 999
      LongSparseArray<ArrayList<ChapterDiff>> _tmpInnerMap = new LongSparseArray<ArrayList<ChapterDiff>>(999);
      int _tmpIndex = 0;
      int _mapIndex = 0;
      final int _limit = _map.size();
      while (_mapIndex < _limit) {
        // The batch map holds the same list objects as _map, so rows the recursive call appends
        // are already visible through _map and no copy-back is needed, unlike the other two
        // loaders.
        _tmpInnerMap.put(_map.keyAt(_mapIndex), _map.valueAt(_mapIndex));
        _mapIndex++;
        _tmpIndex++;
        if (_tmpIndex == 999) {
          loadChapterDiffs(_tmpInnerMap);
          _tmpInnerMap = new LongSparseArray<ArrayList<ChapterDiff>>(999);
          _tmpIndex = 0;
        }
      }
      if (_tmpIndex > 0) {
        loadChapterDiffs(_tmpInnerMap);
      }
      return;
    }
    final StringBuilder stringBuilder = new StringBuilder();
    stringBuilder.append("SELECT `id`,`chapter_id`,`order`,`left`,`right`,`top`,`bottom` FROM `chapterDiffs` WHERE `chapter_id` IN (");
    final int _inputSize = _map.size();
    // Appends one comma-separated ? per key, so the placeholder count equals the key count, at
    // most 999 here.
    StringUtil.appendPlaceholders(stringBuilder, _inputSize);
    stringBuilder.append(")");
    final String _sql = stringBuilder.toString();
    // The leading 0 counts fixed arguments, of which this query has none, so the argument count is
    // just the key count.
    final int _argCount = 0 + _inputSize;
    final RoomSQLiteQuery _stmt = RoomSQLiteQuery.acquire(_sql, _argCount);
    int _argIndex = 1;
    // keyAt walks the keys in the array's ascending order, binding them to indexes 1 through the
    // map size.
    for (int i = 0; i < _map.size(); i++) {
      final long _item = _map.keyAt(i);
      _stmt.bindLong(_argIndex, _item);
      _argIndex++;
    }
    // Queried without a transaction of its own; when called from getChapterDiffs, no transaction
    // is open.
    final Cursor _cursor = DBUtil.query(database, _stmt, false, null);
    try {
      final int _itemKeyIndex = CursorUtil.getColumnIndex(_cursor, "chapter_id");
      // If the result has no chapter_id column, nothing can be matched, so the lists are left as
      // they were.
      if (_itemKeyIndex == -1) {
        return;
      }
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final int _cursorIndexOfChapterId = CursorUtil.getColumnIndexOrThrow(_cursor, "chapter_id");
      final int _cursorIndexOfOrder = CursorUtil.getColumnIndexOrThrow(_cursor, "order");
      final int _cursorIndexOfLeft = CursorUtil.getColumnIndexOrThrow(_cursor, "left");
      final int _cursorIndexOfRight = CursorUtil.getColumnIndexOrThrow(_cursor, "right");
      final int _cursorIndexOfTop = CursorUtil.getColumnIndexOrThrow(_cursor, "top");
      final int _cursorIndexOfBottom = CursorUtil.getColumnIndexOrThrow(_cursor, "bottom");
      while (_cursor.moveToNext()) {
        if (!_cursor.isNull(_itemKeyIndex)) {
          final long _tmpKey;
          _tmpKey = _cursor.getLong(_itemKeyIndex);
          // Rows are matched by chapter_id only; a key absent from the map yields null and the row
          // is skipped.
          final ArrayList<ChapterDiff> _tmpRelation = _map.get(_tmpKey);
          if (_tmpRelation != null) {
            final ChapterDiff _item_1;
            _item_1 = new ChapterDiff();
            {
              final int _tmpId;
              _tmpId = _cursor.getInt(_cursorIndexOfId);
            }
            {
              final int _tmpChapterId;
              _tmpChapterId = _cursor.getInt(_cursorIndexOfChapterId);
            }
            // The top and bottom columns land in topOffset and bottomOffset. The order column is
            // copied, but the list itself keeps cursor order because the query has no ORDER BY.
            _item_1.order = _cursor.getInt(_cursorIndexOfOrder);
            _item_1.left = _cursor.getInt(_cursorIndexOfLeft);
            _item_1.right = _cursor.getInt(_cursorIndexOfRight);
            _item_1.topOffset = _cursor.getInt(_cursorIndexOfTop);
            _item_1.bottomOffset = _cursor.getInt(_cursorIndexOfBottom);
            _tmpRelation.add(_item_1);
          }
        }
      }
    } finally {
      _cursor.close();
    }
  }

  /**
   * Replaces each key's value in _map with the chapterDsc row whose chapter_id equals that key,
   * leaving null where no row matched. Existing values are overwritten only for matched keys.
   */
  public final void loadChapterDscs(final LongSparseArray<ChapterDsc> _map) {
    if (_map.isEmpty()) {
      return;
    }
    if (_map.size() > 999) {
      // Load the keys in batches of at most 999 and copy the results back
      LongSparseArray<ChapterDsc> _tmpInnerMap = new LongSparseArray<ChapterDsc>(999);
      int _tmpIndex = 0;
      int _mapIndex = 0;
      final int _limit = _map.size();
      while (_mapIndex < _limit) {
        // Unlike loadChapterDiffs, the batch map starts with null values and its results are new
        // objects. Each batch is therefore copied back into _map with putAll right after its
        // recursive call.
        _tmpInnerMap.put(_map.keyAt(_mapIndex), null);
        _mapIndex++;
        _tmpIndex++;
        if (_tmpIndex == 999) {
          loadChapterDscs(_tmpInnerMap);
          _map.putAll(_tmpInnerMap);
          _tmpInnerMap = new LongSparseArray<ChapterDsc>(999);
          _tmpIndex = 0;
        }
      }
      if (_tmpIndex > 0) {
        loadChapterDscs(_tmpInnerMap);
        _map.putAll(_tmpInnerMap);
      }
      return;
    }
    final StringBuilder stringBuilder = new StringBuilder();
    stringBuilder.append("SELECT `id`,`chapter_id`,`str_en`,`str_ch-rCN`,`str_zh-rTW`,`str_ja`,`str_ko`,`str_hi`,`str_id`,`str_pt`,`str_es`,`str_de`,`str_fr`,`str_it`,`str_tr`,`str_ms`,`str_th`,`str_vi`,`str_in` FROM `chapterDsc` WHERE `chapter_id` IN (");
    final int _inputSize = _map.size();
    StringUtil.appendPlaceholders(stringBuilder, _inputSize);
    stringBuilder.append(")");
    final String _sql = stringBuilder.toString();
    final int _argCount = 0 + _inputSize;
    final RoomSQLiteQuery _stmt = RoomSQLiteQuery.acquire(_sql, _argCount);
    int _argIndex = 1;
    for (int i = 0; i < _map.size(); i++) {
      final long _item = _map.keyAt(i);
      _stmt.bindLong(_argIndex, _item);
      _argIndex++;
    }
    final Cursor _cursor = DBUtil.query(database, _stmt, false, null);
    try {
      // A missing chapter_id column ends the method early, so every value in _map stays as it was.
      final int _itemKeyIndex = CursorUtil.getColumnIndex(_cursor, "chapter_id");
      if (_itemKeyIndex == -1) {
        return;
      }
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final int _cursorIndexOfChapterId = CursorUtil.getColumnIndexOrThrow(_cursor, "chapter_id");
      final int _cursorIndexOfStrEn = CursorUtil.getColumnIndexOrThrow(_cursor, "str_en");
      final int _cursorIndexOfStrZhRcn = CursorUtil.getColumnIndexOrThrow(_cursor, "str_ch-rCN");
      final int _cursorIndexOfStrZhRtw = CursorUtil.getColumnIndexOrThrow(_cursor, "str_zh-rTW");
      final int _cursorIndexOfStrJa = CursorUtil.getColumnIndexOrThrow(_cursor, "str_ja");
      final int _cursorIndexOfStrKo = CursorUtil.getColumnIndexOrThrow(_cursor, "str_ko");
      final int _cursorIndexOfStrHi = CursorUtil.getColumnIndexOrThrow(_cursor, "str_hi");
      final int _cursorIndexOfStrId = CursorUtil.getColumnIndexOrThrow(_cursor, "str_id");
      final int _cursorIndexOfStrPt = CursorUtil.getColumnIndexOrThrow(_cursor, "str_pt");
      final int _cursorIndexOfStrEs = CursorUtil.getColumnIndexOrThrow(_cursor, "str_es");
      final int _cursorIndexOfStrDe = CursorUtil.getColumnIndexOrThrow(_cursor, "str_de");
      final int _cursorIndexOfStrFr = CursorUtil.getColumnIndexOrThrow(_cursor, "str_fr");
      final int _cursorIndexOfStrIt = CursorUtil.getColumnIndexOrThrow(_cursor, "str_it");
      final int _cursorIndexOfStrTr = CursorUtil.getColumnIndexOrThrow(_cursor, "str_tr");
      final int _cursorIndexOfStrMs = CursorUtil.getColumnIndexOrThrow(_cursor, "str_ms");
      final int _cursorIndexOfStrTh = CursorUtil.getColumnIndexOrThrow(_cursor, "str_th");
      final int _cursorIndexOfStrVi = CursorUtil.getColumnIndexOrThrow(_cursor, "str_vi");
      final int _cursorIndexOfStrIn = CursorUtil.getColumnIndexOrThrow(_cursor, "str_in");
      while (_cursor.moveToNext()) {
        if (!_cursor.isNull(_itemKeyIndex)) {
          final long _tmpKey;
          _tmpKey = _cursor.getLong(_itemKeyIndex);
          // containsKey rather than get decides membership, because values start as null and a
          // null from get could not tell an absent key from an unfilled one.
          if (_map.containsKey(_tmpKey)) {
            final ChapterDsc _item_1;
            _item_1 = new ChapterDsc();
            {
              final int _tmpId;
              _tmpId = _cursor.getInt(_cursorIndexOfId);
            }
            {
              final int _tmpChapterId;
              _tmpChapterId = _cursor.getInt(_cursorIndexOfChapterId);
            }
            final String _tmpStr_en;
            // Each language column maps NULL to a null field and otherwise copies the text; the
            // same pattern repeats for every str_ column below.
            if (_cursor.isNull(_cursorIndexOfStrEn)) {
              _tmpStr_en = null;
            } else {
              _tmpStr_en = _cursor.getString(_cursorIndexOfStrEn);
            }
            _item_1.str_en = _tmpStr_en;
            final String _tmpStr_zh_rCN;
            if (_cursor.isNull(_cursorIndexOfStrZhRcn)) {
              _tmpStr_zh_rCN = null;
            } else {
              _tmpStr_zh_rCN = _cursor.getString(_cursorIndexOfStrZhRcn);
            }
            _item_1.str_zh_rcn = _tmpStr_zh_rCN;
            final String _tmpStr_zh_rTW;
            if (_cursor.isNull(_cursorIndexOfStrZhRtw)) {
              _tmpStr_zh_rTW = null;
            } else {
              _tmpStr_zh_rTW = _cursor.getString(_cursorIndexOfStrZhRtw);
            }
            _item_1.str_zh_rtw = _tmpStr_zh_rTW;
            final String _tmpStr_ja;
            if (_cursor.isNull(_cursorIndexOfStrJa)) {
              _tmpStr_ja = null;
            } else {
              _tmpStr_ja = _cursor.getString(_cursorIndexOfStrJa);
            }
            _item_1.str_ja = _tmpStr_ja;
            final String _tmpStr_ko;
            if (_cursor.isNull(_cursorIndexOfStrKo)) {
              _tmpStr_ko = null;
            } else {
              _tmpStr_ko = _cursor.getString(_cursorIndexOfStrKo);
            }
            _item_1.str_ko = _tmpStr_ko;
            final String _tmpStr_hi;
            if (_cursor.isNull(_cursorIndexOfStrHi)) {
              _tmpStr_hi = null;
            } else {
              _tmpStr_hi = _cursor.getString(_cursorIndexOfStrHi);
            }
            _item_1.str_hi = _tmpStr_hi;
            final String _tmpStr_id;
            if (_cursor.isNull(_cursorIndexOfStrId)) {
              _tmpStr_id = null;
            } else {
              _tmpStr_id = _cursor.getString(_cursorIndexOfStrId);
            }
            _item_1.str_id = _tmpStr_id;
            final String _tmpStr_pt;
            if (_cursor.isNull(_cursorIndexOfStrPt)) {
              _tmpStr_pt = null;
            } else {
              _tmpStr_pt = _cursor.getString(_cursorIndexOfStrPt);
            }
            _item_1.str_pt = _tmpStr_pt;
            final String _tmpStr_es;
            if (_cursor.isNull(_cursorIndexOfStrEs)) {
              _tmpStr_es = null;
            } else {
              _tmpStr_es = _cursor.getString(_cursorIndexOfStrEs);
            }
            _item_1.str_es = _tmpStr_es;
            final String _tmpStr_de;
            if (_cursor.isNull(_cursorIndexOfStrDe)) {
              _tmpStr_de = null;
            } else {
              _tmpStr_de = _cursor.getString(_cursorIndexOfStrDe);
            }
            _item_1.str_de = _tmpStr_de;
            final String _tmpStr_fr;
            if (_cursor.isNull(_cursorIndexOfStrFr)) {
              _tmpStr_fr = null;
            } else {
              _tmpStr_fr = _cursor.getString(_cursorIndexOfStrFr);
            }
            _item_1.str_fr = _tmpStr_fr;
            final String _tmpStr_it;
            if (_cursor.isNull(_cursorIndexOfStrIt)) {
              _tmpStr_it = null;
            } else {
              _tmpStr_it = _cursor.getString(_cursorIndexOfStrIt);
            }
            _item_1.str_it = _tmpStr_it;
            final String _tmpStr_tr;
            if (_cursor.isNull(_cursorIndexOfStrTr)) {
              _tmpStr_tr = null;
            } else {
              _tmpStr_tr = _cursor.getString(_cursorIndexOfStrTr);
            }
            _item_1.str_tr = _tmpStr_tr;
            final String _tmpStr_ms;
            if (_cursor.isNull(_cursorIndexOfStrMs)) {
              _tmpStr_ms = null;
            } else {
              _tmpStr_ms = _cursor.getString(_cursorIndexOfStrMs);
            }
            _item_1.str_ms = _tmpStr_ms;
            final String _tmpStr_th;
            if (_cursor.isNull(_cursorIndexOfStrTh)) {
              _tmpStr_th = null;
            } else {
              _tmpStr_th = _cursor.getString(_cursorIndexOfStrTh);
            }
            _item_1.str_th = _tmpStr_th;
            final String _tmpStr_vi;
            if (_cursor.isNull(_cursorIndexOfStrVi)) {
              _tmpStr_vi = null;
            } else {
              _tmpStr_vi = _cursor.getString(_cursorIndexOfStrVi);
            }
            _item_1.str_vi = _tmpStr_vi;
            final String _tmpStr_in;
            if (_cursor.isNull(_cursorIndexOfStrIn)) {
              _tmpStr_in = null;
            } else {
              _tmpStr_in = _cursor.getString(_cursorIndexOfStrIn);
            }
            _item_1.str_in = _tmpStr_in;
            // A second row with the same chapter_id overwrites the first, so the last row read
            // wins for that key.
            _map.put(_tmpKey, _item_1);
          }
        }
      }
    } finally {
      _cursor.close();
    }
  }

  /**
   * Uses the same batching and matching as loadChapterDscs, but against storyTitles keyed by
   * story_id. Keys with no matching row keep their null value, which getStories passes on as null
   * titles.
   */
  public final void loadStoryTitles(final LongSparseArray<StoryTitles> _map) {
    if (_map.isEmpty()) {
      return;
    }
    // Example: 1200 story ids run as one batch of 999 and one of 201, each copied back into _map
    // after its query.
    if (_map.size() > 999) {
      // Load the keys in batches of at most 999 and copy the results back
      LongSparseArray<StoryTitles> _tmpInnerMap = new LongSparseArray<StoryTitles>(999);
      int _tmpIndex = 0;
      int _mapIndex = 0;
      final int _limit = _map.size();
      while (_mapIndex < _limit) {
        _tmpInnerMap.put(_map.keyAt(_mapIndex), null);
        _mapIndex++;
        _tmpIndex++;
        if (_tmpIndex == 999) {
          loadStoryTitles(_tmpInnerMap);
          _map.putAll(_tmpInnerMap);
          _tmpInnerMap = new LongSparseArray<StoryTitles>(999);
          _tmpIndex = 0;
        }
      }
      if (_tmpIndex > 0) {
        loadStoryTitles(_tmpInnerMap);
        _map.putAll(_tmpInnerMap);
      }
      return;
    }
    final StringBuilder stringBuilder = new StringBuilder();
    stringBuilder.append("SELECT `id`,`story_id`,`str_en`,`str_ch-rCN`,`str_zh-rTW`,`str_ja`,`str_ko`,`str_hi`,`str_id`,`str_pt`,`str_es`,`str_de`,`str_fr`,`str_it`,`str_tr`,`str_ms`,`str_th`,`str_vi`,`str_in` FROM `storyTitles` WHERE `story_id` IN (");
    final int _inputSize = _map.size();
    StringUtil.appendPlaceholders(stringBuilder, _inputSize);
    stringBuilder.append(")");
    final String _sql = stringBuilder.toString();
    final int _argCount = 0 + _inputSize;
    final RoomSQLiteQuery _stmt = RoomSQLiteQuery.acquire(_sql, _argCount);
    int _argIndex = 1;
    for (int i = 0; i < _map.size(); i++) {
      final long _item = _map.keyAt(i);
      _stmt.bindLong(_argIndex, _item);
      _argIndex++;
    }
    final Cursor _cursor = DBUtil.query(database, _stmt, false, null);
    try {
      // A result without a story_id column returns early and leaves every title null.
      final int _itemKeyIndex = CursorUtil.getColumnIndex(_cursor, "story_id");
      if (_itemKeyIndex == -1) {
        return;
      }
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final int _cursorIndexOfStoryId = CursorUtil.getColumnIndexOrThrow(_cursor, "story_id");
      final int _cursorIndexOfStrEn = CursorUtil.getColumnIndexOrThrow(_cursor, "str_en");
      final int _cursorIndexOfStrZhRcn = CursorUtil.getColumnIndexOrThrow(_cursor, "str_ch-rCN");
      final int _cursorIndexOfStrZhRtw = CursorUtil.getColumnIndexOrThrow(_cursor, "str_zh-rTW");
      final int _cursorIndexOfStrJa = CursorUtil.getColumnIndexOrThrow(_cursor, "str_ja");
      final int _cursorIndexOfStrKo = CursorUtil.getColumnIndexOrThrow(_cursor, "str_ko");
      final int _cursorIndexOfStrHi = CursorUtil.getColumnIndexOrThrow(_cursor, "str_hi");
      final int _cursorIndexOfStrId = CursorUtil.getColumnIndexOrThrow(_cursor, "str_id");
      final int _cursorIndexOfStrPt = CursorUtil.getColumnIndexOrThrow(_cursor, "str_pt");
      final int _cursorIndexOfStrEs = CursorUtil.getColumnIndexOrThrow(_cursor, "str_es");
      final int _cursorIndexOfStrDe = CursorUtil.getColumnIndexOrThrow(_cursor, "str_de");
      final int _cursorIndexOfStrFr = CursorUtil.getColumnIndexOrThrow(_cursor, "str_fr");
      final int _cursorIndexOfStrIt = CursorUtil.getColumnIndexOrThrow(_cursor, "str_it");
      final int _cursorIndexOfStrTr = CursorUtil.getColumnIndexOrThrow(_cursor, "str_tr");
      final int _cursorIndexOfStrMs = CursorUtil.getColumnIndexOrThrow(_cursor, "str_ms");
      final int _cursorIndexOfStrTh = CursorUtil.getColumnIndexOrThrow(_cursor, "str_th");
      final int _cursorIndexOfStrVi = CursorUtil.getColumnIndexOrThrow(_cursor, "str_vi");
      final int _cursorIndexOfStrIn = CursorUtil.getColumnIndexOrThrow(_cursor, "str_in");
      while (_cursor.moveToNext()) {
        if (!_cursor.isNull(_itemKeyIndex)) {
          final long _tmpKey;
          _tmpKey = _cursor.getLong(_itemKeyIndex);
          // Values are null until matched, so containsKey decides whether the row belongs to a
          // requested story.
          if (_map.containsKey(_tmpKey)) {
            final StoryTitles _item_1;
            _item_1 = new StoryTitles();
            {
              final int _tmpId;
              _tmpId = _cursor.getInt(_cursorIndexOfId);
            }
            {
              final int _tmpStoryId;
              _tmpStoryId = _cursor.getInt(_cursorIndexOfStoryId);
            }
            final String _tmpStr_en;
            if (_cursor.isNull(_cursorIndexOfStrEn)) {
              _tmpStr_en = null;
            } else {
              _tmpStr_en = _cursor.getString(_cursorIndexOfStrEn);
            }
            _item_1.str_en = _tmpStr_en;
            final String _tmpStr_zh_rCN;
            if (_cursor.isNull(_cursorIndexOfStrZhRcn)) {
              _tmpStr_zh_rCN = null;
            } else {
              _tmpStr_zh_rCN = _cursor.getString(_cursorIndexOfStrZhRcn);
            }
            _item_1.str_zh_rcn = _tmpStr_zh_rCN;
            final String _tmpStr_zh_rTW;
            if (_cursor.isNull(_cursorIndexOfStrZhRtw)) {
              _tmpStr_zh_rTW = null;
            } else {
              _tmpStr_zh_rTW = _cursor.getString(_cursorIndexOfStrZhRtw);
            }
            _item_1.str_zh_rtw = _tmpStr_zh_rTW;
            final String _tmpStr_ja;
            if (_cursor.isNull(_cursorIndexOfStrJa)) {
              _tmpStr_ja = null;
            } else {
              _tmpStr_ja = _cursor.getString(_cursorIndexOfStrJa);
            }
            _item_1.str_ja = _tmpStr_ja;
            final String _tmpStr_ko;
            if (_cursor.isNull(_cursorIndexOfStrKo)) {
              _tmpStr_ko = null;
            } else {
              _tmpStr_ko = _cursor.getString(_cursorIndexOfStrKo);
            }
            _item_1.str_ko = _tmpStr_ko;
            final String _tmpStr_hi;
            if (_cursor.isNull(_cursorIndexOfStrHi)) {
              _tmpStr_hi = null;
            } else {
              _tmpStr_hi = _cursor.getString(_cursorIndexOfStrHi);
            }
            _item_1.str_hi = _tmpStr_hi;
            final String _tmpStr_id;
            if (_cursor.isNull(_cursorIndexOfStrId)) {
              _tmpStr_id = null;
            } else {
              _tmpStr_id = _cursor.getString(_cursorIndexOfStrId);
            }
            _item_1.str_id = _tmpStr_id;
            final String _tmpStr_pt;
            if (_cursor.isNull(_cursorIndexOfStrPt)) {
              _tmpStr_pt = null;
            } else {
              _tmpStr_pt = _cursor.getString(_cursorIndexOfStrPt);
            }
            _item_1.str_pt = _tmpStr_pt;
            final String _tmpStr_es;
            if (_cursor.isNull(_cursorIndexOfStrEs)) {
              _tmpStr_es = null;
            } else {
              _tmpStr_es = _cursor.getString(_cursorIndexOfStrEs);
            }
            _item_1.str_es = _tmpStr_es;
            final String _tmpStr_de;
            if (_cursor.isNull(_cursorIndexOfStrDe)) {
              _tmpStr_de = null;
            } else {
              _tmpStr_de = _cursor.getString(_cursorIndexOfStrDe);
            }
            _item_1.str_de = _tmpStr_de;
            final String _tmpStr_fr;
            if (_cursor.isNull(_cursorIndexOfStrFr)) {
              _tmpStr_fr = null;
            } else {
              _tmpStr_fr = _cursor.getString(_cursorIndexOfStrFr);
            }
            _item_1.str_fr = _tmpStr_fr;
            final String _tmpStr_it;
            if (_cursor.isNull(_cursorIndexOfStrIt)) {
              _tmpStr_it = null;
            } else {
              _tmpStr_it = _cursor.getString(_cursorIndexOfStrIt);
            }
            _item_1.str_it = _tmpStr_it;
            final String _tmpStr_tr;
            if (_cursor.isNull(_cursorIndexOfStrTr)) {
              _tmpStr_tr = null;
            } else {
              _tmpStr_tr = _cursor.getString(_cursorIndexOfStrTr);
            }
            _item_1.str_tr = _tmpStr_tr;
            final String _tmpStr_ms;
            if (_cursor.isNull(_cursorIndexOfStrMs)) {
              _tmpStr_ms = null;
            } else {
              _tmpStr_ms = _cursor.getString(_cursorIndexOfStrMs);
            }
            _item_1.str_ms = _tmpStr_ms;
            final String _tmpStr_th;
            if (_cursor.isNull(_cursorIndexOfStrTh)) {
              _tmpStr_th = null;
            } else {
              _tmpStr_th = _cursor.getString(_cursorIndexOfStrTh);
            }
            _item_1.str_th = _tmpStr_th;
            final String _tmpStr_vi;
            if (_cursor.isNull(_cursorIndexOfStrVi)) {
              _tmpStr_vi = null;
            } else {
              _tmpStr_vi = _cursor.getString(_cursorIndexOfStrVi);
            }
            _item_1.str_vi = _tmpStr_vi;
            final String _tmpStr_in;
            if (_cursor.isNull(_cursorIndexOfStrIn)) {
              _tmpStr_in = null;
            } else {
              _tmpStr_in = _cursor.getString(_cursorIndexOfStrIn);
            }
            _item_1.str_in = _tmpStr_in;
            // Later rows for the same story_id replace earlier ones.
            _map.put(_tmpKey, _item_1);
          }
        }
      }
    } finally {
      // Only the cursor is closed here. The loader opens no transaction of its own, so when called
      // from getStories it runs inside the caller's.
      _cursor.close();
    }
  }
}
