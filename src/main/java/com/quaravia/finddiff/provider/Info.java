/*
 * Exposes the stages, errors and chapters tables of the database opened by AssetDatabaseHelper
 * through content URIs under one authority. The static block builds the projection maps and the
 * UriMatcher, whose codes pick the table and whether a trailing numeric id limits the statement to
 * one row. Each operation dispatches on those codes and throws IllegalArgumentException for an
 * unmatched URI. Writes notify observers of the affected URI, and query registers the request URI
 * on the returned cursor so those changes reach it. onCreate must run first, because it creates
 * the helper every other method uses.
 */
package com.quaravia.finddiff.provider;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;
import android.text.TextUtils;

import app.db.AssetDatabaseHelper;
import app.util.StringUtils;

import java.util.HashMap;

public class Info extends ContentProvider {

    /**
     * Each map sends a column name to itself. Because query turns on strict mode, a requested
     * column with no entry here is rejected, so a new table column also needs a put in the static
     * block.
     */
    public static HashMap<String, String> stageProjection;
    public static HashMap<String, String> errorProjection;
    public static HashMap<String, String> chapterProjection;

    /**
     * Codes 1, 3 and 6 mean a whole table, and 2, 4 and 5 a single row. For chapters the numbering
     * is reversed compared with the other tables: 6 is the table and 5 the row.
     */
    public static final UriMatcher uriMatcher;
    /**
     * insert appends the new row id to stagesUri or errorsUri to build the URI it returns.
     */
    public static final Uri chaptersUri;
    public static final Uri errorsUri;
    public static final Uri stagesUri;


    /**
     * Set in onCreate. Every query, insert, update and delete takes its readable or writable
     * database from this helper.
     */
    public AssetDatabaseHelper dbHelper;

    @Override
    public boolean onCreate() {

        // Returning true reports a successful start; opening the database is left to the first
        // call that needs it.
        dbHelper = new AssetDatabaseHelper(getContext());
        return true;
    }

    @Override
    public String getType(Uri uri) {

        // Whole-table codes get a vnd.android.cursor.dir type, and single-row codes get
        // vnd.android.cursor.item.
        return switch (uriMatcher.match(uri)) {
            case 1 -> "vnd.android.cursor.dir/vnd.stages.stagedata";
            case 2 -> "vnd.android.cursor.item/vnd.stages.stagedata";
            case 3 -> "vnd.android.cursor.dir/vnd.errors.errorsdata";
            case 4 -> "vnd.android.cursor.item/vnd.errors.errordata";
            // Code 5 is the single-chapter URI chapters/#, so it gets the item type.
            case 5 -> "vnd.android.cursor.item/vnd.chapters.chdata";
            case 6 -> "vnd.android.cursor.dir/vnd.chapters.chsdata";
            default -> throw new IllegalArgumentException(
                    StringUtils.concat("Unknown URI ", uri));
        };
    }

    /**
     * For whole-table URIs the caller's where and whereArgs pass through unchanged. For single-row
     * URIs the row id is put in front of them, so a null where updates just that row.
     */
    @Override
    public int update(Uri uri, ContentValues values, String where,
                      String[] whereArgs) {

        SQLiteDatabase sqLiteDatabase = dbHelper.getWritableDatabase();
        int count;

        switch (uriMatcher.match(uri)) {
            case 1:
                count = sqLiteDatabase.update("stages", values, where, whereArgs);
                break;

            // Path segment 0 is the table name and segment 1 is the id, which the # pattern has
            // checked to be digits. For stages/7 with where "locked=1" the clause becomes "_id=7
            // AND (locked=1)".
            case 2:
                count = sqLiteDatabase.update("stages", values, StringUtils.builder("_id=")
                                .append(uri.getPathSegments().get(1))
                                .append(!TextUtils.isEmpty(where) ? " AND (" + where + ')' : "")
                                .toString(),
                        whereArgs);
                break;

            case 3:
                count = sqLiteDatabase.update("errors", values, where, whereArgs);
                break;

            case 4:
                count = sqLiteDatabase.update("errors",
                        values,
                        StringUtils.builder("_id=")
                                .append(uri.getPathSegments().get(1))
                                .append(!TextUtils.isEmpty(where) ? " AND (" + where + ')' : "")
                                .toString(),
                        whereArgs);
                break;

            case 5:
                count = sqLiteDatabase.update("chapters", values, StringUtils.builder("_id=")
                                .append(uri.getPathSegments().get(1))
                                .append(!TextUtils.isEmpty(where) ? " AND (" + where + ')' : "")
                                .toString(),
                        whereArgs);
                break;

            case 6:
                count = sqLiteDatabase.update("chapters", values, where, whereArgs);
                break;
            default:
                throw new IllegalArgumentException(StringUtils
                        .concat("Unknown URI ", uri));
        }
        // Notifies observers of the exact URI that was passed in, reaching the resolver through
        // the helper's context. Notice goes out even when count is zero.
        dbHelper.context.getContentResolver().notifyChange(uri, null);
        return count;
    }

    /**
     * Follows the same scheme as update: whole-table URIs use the caller's clause as is, and
     * single-row URIs prepend "_id=<id>" joined by AND to any non-empty where.
     */
    @Override
    public int delete(Uri uri, String where, String[] whereArgs) {

        SQLiteDatabase sqLiteDatabase = dbHelper.getWritableDatabase();
        int count;

        switch (uriMatcher.match(uri)) {
            case 1:
                count = sqLiteDatabase.delete("stages", where, whereArgs);
                break;

            case 2:
                count = sqLiteDatabase.delete("stages", StringUtils.builder("_id=")
                                .append(uri.getPathSegments().get(1))
                                .append(!TextUtils.isEmpty(where) ? " AND (" + where + ')' : "")
                                .toString(),
                        whereArgs);
                break;

            case 3:
                count = sqLiteDatabase.delete("errors", where, whereArgs);
                break;

            case 4:
                count = sqLiteDatabase.delete("errors", StringUtils.builder("_id=")
                                .append(uri.getPathSegments().get(1))
                                .append(!TextUtils.isEmpty(where) ? " AND (" + where + ')' : "")
                                .toString(),
                        whereArgs);
                break;


            // Code 5 is the single-chapter URI, so the id restriction applies here, while code 6
            // below deletes across the chapters table.
            case 5:
                count = sqLiteDatabase.delete("chapters", StringUtils.builder("_id=")
                                .append(uri.getPathSegments().get(1))
                                .append(!TextUtils.isEmpty(where) ? " AND (" + where + ')' : "")
                                .toString(),
                        whereArgs);
                break;

            case 6:
                count = sqLiteDatabase.delete("chapters", where, whereArgs);
                break;
            default:
                throw new IllegalArgumentException(StringUtils
                        .concat("Unknown URI ", uri));
        }
        // Notifies through the provider's own context, after the delete has returned its row
        // count.
        getContext().getContentResolver().notifyChange(uri, null);
        return count;
    }


    @Override
    public Uri insert(Uri uri, ContentValues initialValues) {

        // Only the stages and errors table URIs accept inserts. Chapter URIs and any URI ending in
        // an id are rejected before the database is opened.
        if (uriMatcher.match(uri) != 1 && uriMatcher.match(uri) != 3)
            throw new IllegalArgumentException(
                    StringUtils.concat("Unknown URI ", uri));

        // no content values, create empty content values
        ContentValues contentValues = (initialValues != null) ?
                new ContentValues(initialValues) : new ContentValues();
        // Stays null unless the insert reports a positive row id, and a null value leads to the
        // SQLException at the end.
        Uri insertUri = null;
        long rowID = 0;
        SQLiteDatabase sqLiteDatabase = dbHelper.getWritableDatabase();

        if (uriMatcher.match(uri) == 1) {
            // Naming _id as the null-column hack lets an empty ContentValues still form a valid
            // INSERT, with _id set to NULL. SQLiteDatabase.insert returns -1 on failure, which the
            // check below treats as no row.
            rowID = sqLiteDatabase.insert("stages", "_id", contentValues);

            if (rowID > 0) {
                insertUri = ContentUris.withAppendedId(stagesUri, rowID);

            }
        } else if (uriMatcher.match(uri) == 3) {
            rowID = sqLiteDatabase.insert("errors", "_id", contentValues);

            if (rowID > 0) {
                insertUri = ContentUris.withAppendedId(errorsUri, rowID);
            }
        }

        if (insertUri != null) {
            getContext().getContentResolver().notifyChange(insertUri, null);
            return insertUri;
        }

        // Reached when the insert fails and returns -1, since only a positive id produces a URI.
        throw new SQLException(
                StringUtils.concat("Failed to insert row into ", uri));
    }


    /**
     * sortOrder, where and whereArgs come from the caller. Each table has a default order when
     * none is given, and a URI ending in an id adds an _id restriction on top of the caller's
     * where.
     */
    @Override
    public Cursor query(Uri uri, String[] projection, String where,
                        String[] whereArgs, String sortOrder) {
        SQLiteQueryBuilder sqLiteQueryBuilder;

        // An empty string becomes null so that the per-table default orders below apply to it as
        // well.
        if (TextUtils.isEmpty(sortOrder)) {
            sortOrder = null;
        }

        // When the first projection column is _count, the method returns a one-row count of rows
        // matching the caller's where. Any other columns in the projection are ignored.
        if (projection != null && projection.length > 0 && "_count".equals(projection[0])) {
            String base;

            // A single-row URI here picks only the table. Its id is not applied, so stages/7
            // counts across the whole stages table filtered by where alone.
            switch (uriMatcher.match(uri)) {
                case 1:
                case 2:
                    base = "stages";
                    break;
                case 3:
                case 4:
                    base = "errors";
                    break;
                case 5:
                case 6:
                    base = "chapters";
                    break;
                default:
                    throw new IllegalArgumentException(StringUtils
                            .concat("Unknown URI ", uri));
            }

            SQLiteQueryBuilder countQueryBuilder = new SQLiteQueryBuilder();
            countQueryBuilder.setTables(base);
            countQueryBuilder.setStrict(true);
            // The count cursor gets no notification URI, so observers are not told when the table
            // changes.
            return countQueryBuilder.query(dbHelper.getReadableDatabase(),
                    new String[]{"COUNT (*) AS _count"}, where, whereArgs,
                    null, null, null);
        }

        sqLiteQueryBuilder = new SQLiteQueryBuilder();
        sqLiteQueryBuilder.setStrict(true);

        switch (uriMatcher.match(uri)) {

            // Stages default to order_id and then image_nr, both ascending. Errors and chapters
            // default to _id ascending.
            case 1:
                if (sortOrder == null)
                    sortOrder = "order_id ASC,image_nr ASC";
                sqLiteQueryBuilder.setTables("stages");
                sqLiteQueryBuilder.setProjectionMap(stageProjection);
                break;

            case 2:

                if (sortOrder == null)
                    sortOrder = "order_id ASC,image_nr ASC";
                sqLiteQueryBuilder.setTables("stages");
                sqLiteQueryBuilder.setProjectionMap(stageProjection);
                // SQLiteQueryBuilder joins this clause with the caller's where using AND, so both
                // limits apply.
                sqLiteQueryBuilder.appendWhere("_id=" + uri.getPathSegments().get(1));
                break;
            case 3:
                if (sortOrder == null)
                    sortOrder = "_id ASC";
                sqLiteQueryBuilder.setTables("errors");
                sqLiteQueryBuilder.setProjectionMap(errorProjection);
                break;
            case 4:
                if (sortOrder == null)
                    sortOrder = "_id ASC";
                sqLiteQueryBuilder.setTables("errors");
                sqLiteQueryBuilder.setProjectionMap(errorProjection);
                sqLiteQueryBuilder.appendWhere("_id=" + uri.getPathSegments().get(1));
                break;
            case 5:
                if (sortOrder == null)
                    sortOrder = "_id ASC";
                sqLiteQueryBuilder.setTables("chapters");
                sqLiteQueryBuilder.setProjectionMap(chapterProjection);
                // Code 5 is the single-chapter URI, so it gets the id restriction that case 6
                // lacks.
                sqLiteQueryBuilder.appendWhere("_id=" + uri.getPathSegments().get(1));
                break;
            case 6:
                if (sortOrder == null)
                    sortOrder = "_id ASC";
                sqLiteQueryBuilder.setTables("chapters");
                sqLiteQueryBuilder.setProjectionMap(chapterProjection);
                break;
            default:
                throw new IllegalArgumentException(StringUtils
                        .concat("Unknown URI ", uri));
        }
        // Runs with no grouping or having, and with the projection checked against the table's map
        // because strict mode is on.
        Cursor cursor = sqLiteQueryBuilder.query(dbHelper.getReadableDatabase(), projection,
                where, whereArgs, null, null, sortOrder);

        // Ties the cursor to the request URI, so the notifyChange calls in insert, update and
        // delete reach observers of this cursor.
        cursor.setNotificationUri(getContext().getContentResolver(), uri);
        return cursor;
    }

    static {
        // Establish the projection for the stages table
        (stageProjection = new HashMap<>()).put("_id", "_id");
        // The stages map lists every column that a stages query may request, including the
        // ordering columns order_id and image_nr used by the default sort.
        stageProjection.put("image_nr", "image_nr");
        stageProjection.put("score", "score");
        stageProjection.put("max", "max");
        stageProjection.put("completed", "completed");
        stageProjection.put("no_hearts", "no_hearts");
        stageProjection.put("no_hints", "no_hints");
        stageProjection.put("time_spent", "time_spent");
        stageProjection.put("locked", "locked");
        stageProjection.put("order_id", "order_id");
        stageProjection.put("wascompleted", "wascompleted");
        stageProjection.put("chapter_id", "chapter_id");
        // Error table projection
        (errorProjection = new HashMap<>()).put("_id", "_id");
        // left_side, top_side, right_side and bottom_side, along with stage_id and found, are the
        // only error columns a query may request.
        errorProjection.put("left_side", "left_side");
        errorProjection.put("top_side", "top_side");
        errorProjection.put("right_side", "right_side");
        errorProjection.put("bottom_side", "bottom_side");
        errorProjection.put("stage_id", "stage_id");
        errorProjection.put("found", "found");
        // Chapter table projection
        (chapterProjection = new HashMap<>()).put("_id", "_id");
        // Chapter queries may request only _id, chapter_id and no_images.
        chapterProjection.put("chapter_id", "chapter_id");
        chapterProjection.put("no_images", "no_images");

        // NO_MATCH makes match return -1 for any URI not registered below, which every switch
        // sends to its default case.
        uriMatcher = new UriMatcher(UriMatcher.NO_MATCH);
        uriMatcher.addURI("com.quaravia.find.diff.provider.Info", "stages", 1);
        // The # wildcard matches only a numeric segment, so a non-numeric id fails to match rather
        // than reaching the _id clauses.
        uriMatcher.addURI("com.quaravia.find.diff.provider.Info", "stages/#", 2);
        uriMatcher.addURI("com.quaravia.find.diff.provider.Info", "errors", 3);
        uriMatcher.addURI("com.quaravia.find.diff.provider.Info", "errors/#", 4);
        // Chapters are registered with 6 for the table and 5 for a single row, which is what
        // getType and the switches expect.
        uriMatcher.addURI("com.quaravia.find.diff.provider.Info", "chapters", 6);
        uriMatcher.addURI("com.quaravia.find.diff.provider.Info", "chapters/#", 5);
        // The base URIs repeat the authority string given to the matcher, so the two must change
        // together.
        chaptersUri = Uri.parse("content://com.quaravia.find.diff.provider.Info/chapters");
        errorsUri = Uri.parse("content://com.quaravia.find.diff.provider.Info/errors");
        stagesUri = Uri.parse("content://com.quaravia.find.diff.provider.Info/stages");
    }
}
