/*
 * A story with its titles, saved chapter progress and lock flag, which starts out locked.
 */
package app.story.model;

import com.quaravia.finddifff.story.dao.StoryDao;

import java.io.Serializable;

public class StoryProgress implements Serializable {
    public StoryDao.StoryInfo story;
    public StoryDao.StoryTitles titles;

    public String key;
    public int progress;
    public boolean locked = true;
}
