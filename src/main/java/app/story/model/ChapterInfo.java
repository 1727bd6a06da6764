/*
 * Serializable chapter data carried between fragments as the "chapter" argument: image path,
 * differences and description.
 */
package app.story.model;

import com.quaravia.finddifff.story.dao.StoryDao;

import java.io.Serializable;
import java.util.List;

public class ChapterInfo implements Serializable {
    public String imagePath;
    public List<StoryDao.ChapterDiff> diffs;

    public StoryDao.ChapterDsc description;
}
