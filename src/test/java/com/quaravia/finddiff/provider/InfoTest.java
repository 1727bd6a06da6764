/*
 * Registers the Info content provider and checks it through the application's ContentResolver, the
 * way the screens query it. The checks cover the bundled stages in query order, the per-stage
 * error rows and a chapter's image count. They then insert, update, delete and count on the stages
 * and errors tables, and check the errors thrown for unknown URIs and read-only tables. Counts use
 * the "_count" projection, which returns one row holding the number. setUp registers the provider
 * again before each test, so every test sees the bundled data as first opened.
 */
package com.quaravia.finddiff.provider;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The level database through the provider, as the app's screens query it. */
@RunWith(RobolectricTestRunner.class)
public class InfoTest {
    private ContentResolver resolver;

    @Before
    public void setUp() {
        // Registered under the authority that the bad URI below also uses, so resolver calls on
        // the Info URIs reach this instance.
        Robolectric.setupContentProvider(Info.class, "com.quaravia.find.diff.provider.Info");
        resolver = RuntimeEnvironment.getApplication().getContentResolver();
    }

    private int count(Uri uri, String where, String... args) {
        // try-with-resources closes the cursor; moveToFirst moves to the single row that holds the
        // count.
        try (Cursor cursor = resolver.query(uri, new String[]{"_count"}, where, args, null)) {
            cursor.moveToFirst();
            return cursor.getInt(0);
        }
    }

    @Test
    public void firstOpenSeesTheBundledLevelsInOrder() {
        StringBuilder order = new StringBuilder();
        try (Cursor cursor = resolver.query(Info.stagesUri, new String[]{"chapter_id", "image_nr"}, null, null, null)) {
            while (cursor.moveToNext()) {
                order.append(cursor.getInt(0)).append('/').append(cursor.getInt(1)).append(' ');
            }
        }
        // No sort order is passed, so this is the provider's default order, with chapter 2's first
        // stage in second place.
        assertEquals("1/1 2/1 1/2 1/3 1/4 1/5 1/101 ", order.toString());
        assertEquals(3, count(Info.errorsUri, "stage_id = ?", "4"));
        try (Cursor cursor = resolver.query(ContentUris.withAppendedId(Info.chaptersUri, 1), new String[]{"no_images"}, null, null, null)) {
            cursor.moveToFirst();
            // Chapter 1 reports 6 images, which matches its six stages above: 1/1, 1/2, 1/3, 1/4,
            // 1/5 and 1/101.
            assertEquals(6, cursor.getInt(0));
        }
    }

    @Test
    public void insertUpdateDeleteAndCount() {
        ContentValues values = new ContentValues();
        values.put("image_nr", 6);
        values.put("chapter_id", 1);
        values.put("locked", 1);
        Uri row = resolver.insert(Info.stagesUri, values);
        // There are seven bundled stages, so the new row gets id 8, and chapter 1 then has 7
        // stages.
        assertEquals(8, ContentUris.parseId(row));
        assertEquals(7, count(Info.stagesUri, "chapter_id = ?", "1"));

        ContentValues unlock = new ContentValues();
        unlock.put("locked", 0);
        // the row's own clause and the caller's clause both apply
        assertEquals(0, resolver.update(row, unlock, "image_nr = ?", new String[]{"7"}));
        assertEquals(1, resolver.update(row, unlock, "image_nr = ?", new String[]{"6"}));
        // The one unlocked row leaves five locked stages.
        assertEquals(5, count(Info.stagesUri, "locked = ?", "1"));

        assertEquals(1, resolver.delete(row, null, null));
        // Deleting by the row URI with no extra clause removes just that row, which brings the
        // table back to seven.
        assertEquals(7, count(Info.stagesUri, null));
        ContentValues found = new ContentValues();
        found.put("found", 1);
        // An update on the errors table by stage touches all three of stage 4's rows.
        assertEquals(3, resolver.update(Info.errorsUri, found, "stage_id = ?", new String[]{"4"}));
    }

    @Test
    public void badUriAndReadOnlyTablesAreRefused() {
        Uri bad = Uri.parse("content://com.quaravia.find.diff.provider.Info/levels");
        assertThrows(IllegalArgumentException.class, () -> resolver.query(bad, null, null, null, null));
        // An unknown path is refused both for a plain query and for a count.
        assertThrows(IllegalArgumentException.class, () -> resolver.query(bad, new String[]{"_count"}, null, null, null));
        // Chapters can be read but not inserted into.
        assertThrows(IllegalArgumentException.class, () -> resolver.insert(Info.chaptersUri, new ContentValues()));
        assertEquals("vnd.android.cursor.dir/vnd.chapters.chsdata", resolver.getType(Info.chaptersUri));
        // A table URI gets a dir type; a URI with an id appended gets an item type.
        assertEquals("vnd.android.cursor.item/vnd.stages.stagedata", resolver.getType(ContentUris.withAppendedId(Info.stagesUri, 2)));
    }
}
