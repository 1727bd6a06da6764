package com.quaravia.finddifff.story.dao;

import c.t.o;

/**
 * Abstract base. StoryRoomDataBase_Impl supplies the schema and its checks.
 */
public abstract class StoryRoomDataBase extends o {
}
