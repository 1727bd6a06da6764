/*
 * Abstract Room database type; Room.databaseBuilder builds its StoryRoomDataBase_Impl subclass.
 */
package com.quaravia.finddifff.story.dao;

import androidx.room.RoomDatabase;

public abstract class StoryRoomDataBase extends RoomDatabase {
}
