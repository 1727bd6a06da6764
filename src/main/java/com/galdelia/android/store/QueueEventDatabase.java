/*
 * Declares the abstract Room database type; the volatile static field publishes a lazily opened
 * instance safely across threads.
 */
package com.galdelia.android.store;

import androidx.room.RoomDatabase;

/**
 * Room database of failed requests kept for resending (table QueueEvent). The repository opens it
 * once as "queue_event_database" and keeps it in instance.
 */
public abstract class QueueEventDatabase extends RoomDatabase {
    public static volatile QueueEventDatabase instance;
}
