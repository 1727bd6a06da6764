/*
 * Supplies the concrete Room database. createOpenHelper builds the SQLite helper, whose delegate
 * creates, drops and validates the single QueueEvent table at schema version 1.
 * createInvalidationTracker registers that table for change tracking. clearAllTables empties the
 * table off the main thread.
 */
package com.galdelia.android.store;

import androidx.annotation.NonNull;
import androidx.room.DatabaseConfiguration;
import androidx.room.InvalidationTracker;
import androidx.room.RoomMasterTable;
import androidx.room.RoomOpenHelper;
import androidx.sqlite.db.SupportSQLiteDatabase;
import androidx.sqlite.db.SupportSQLiteOpenHelper;

import app.galdelia.queue.QueueEventDao;

import java.util.HashMap;

/** Hand-written, in the shape room-compiler 2.6 generates. */
public final class QueueEventDatabase_Impl extends QueueEventDatabase {
    public volatile QueueEventDao queueEventDao;

    @NonNull
    @Override
    protected SupportSQLiteOpenHelper createOpenHelper(@NonNull DatabaseConfiguration config) {
        SupportSQLiteOpenHelper.Callback callback = new RoomOpenHelper(config, new RoomOpenHelper.Delegate(1) {
            @Override
            public void createAllTables(@NonNull SupportSQLiteDatabase db) {
                // Because id is AUTOINCREMENT, SQLite never reuses the ids of deleted rows; params
                // and endpoint are nullable text, and date is a nullable integer.
                db.execSQL("CREATE TABLE IF NOT EXISTS `QueueEvent` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `params` TEXT, `date` INTEGER, `endpoint` TEXT)");
                db.execSQL(RoomMasterTable.CREATE_QUERY);
                // The identity hash written to room_master_table must match the first hash passed
                // to RoomOpenHelper, or opening an existing file fails.
                db.execSQL(RoomMasterTable.createInsertQuery("queue-event-identity-1"));
            }

            @Override
            public void dropAllTables(@NonNull SupportSQLiteDatabase db) {
                db.execSQL("DROP TABLE IF EXISTS `QueueEvent`");
            }

            @Override
            public void onCreate(@NonNull SupportSQLiteDatabase db) {}

            @Override
            public void onOpen(@NonNull SupportSQLiteDatabase db) {
                // The opened database is stored before the invalidation tracker is set up on it.
                mDatabase = db;
                internalInitInvalidationTracker(db);
            }

            @Override
            public void onPreMigrate(@NonNull SupportSQLiteDatabase db) {}

            @Override
            public void onPostMigrate(@NonNull SupportSQLiteDatabase db) {}

            @NonNull
            @Override
            public RoomOpenHelper.ValidationResult onValidateSchema(@NonNull SupportSQLiteDatabase db) {
                // The existing table's columns are never compared, so any QueueEvent table is
                // accepted as valid.
                return new RoomOpenHelper.ValidationResult(true, null);
            }
        }, "queue-event-identity-1", "queue-event-legacy-1");
        SupportSQLiteOpenHelper.Configuration c = SupportSQLiteOpenHelper.Configuration.builder(config.context)
                .name(config.name)
                .callback(callback)
                .build();
        return config.sqliteOpenHelperFactory.create(c);
    }

    @NonNull
    @Override
    protected InvalidationTracker createInvalidationTracker() {
        // The view and shadow-table maps are empty, so only QueueEvent itself is tracked.
        return new InvalidationTracker(this, new HashMap<>(0), new HashMap<>(0), "QueueEvent");
    }

    @Override
    public void clearAllTables() {
        // Throws when called on the main thread unless the builder allowed main-thread queries.
        super.assertNotMainThread();
        // Rows are deleted, but the AUTOINCREMENT counter is kept, so new ids continue after the
        // old ones.
        getOpenHelper().getWritableDatabase().execSQL("DELETE FROM `QueueEvent`");
    }
}
