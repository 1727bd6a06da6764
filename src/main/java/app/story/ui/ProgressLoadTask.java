/*
 * Runnable that reads the story list from the DAO. It fills each entry's progress from preferences
 * and sets its lock from the entry before it. It then posts the list to the fragment's handler,
 * which refills the adapter. Any exception is printed, and nothing is posted, so the adapter keeps
 * its old contents.
 */
package app.story.ui;

import android.content.SharedPreferences;

import com.quaravia.finddifff.story.dao.StoryDao;

import app.story.model.StoryProgress;

import app.game.common.util.Analytics;

import java.util.ArrayList;
import java.util.List;

public class ProgressLoadTask implements Runnable {
    public final StoryListFragment fragment;
    public final StoryDao dao;

    public ProgressLoadTask(StoryListFragment fragment, StoryDao dao) {
        this.fragment = fragment;
        this.dao = dao;
    }

    @Override
    public void run() {
        try {
            List<StoryProgress> stories = dao.getStories();
            if (stories != null && stories.size() > 0) {
                final SharedPreferences storyPrefs = Analytics.getPrefs(fragment.getContext());
                StoryProgress lastStory = null;
                for (int i = 0; i < stories.size(); i++) {
                    final StoryProgress story = stories.get(i);
                    // Example: story 3 reads progress.st.3. A missing key means 0.
                    story.progress = storyPrefs.getInt("progress.st." + story.story.id, 0);

                    // locked while the previous story is not completed
                    story.locked = lastStory != null && lastStory.progress <= lastStory.story.chapterCount;

                    // Example: with chapterCount 10, a progress of 10 still locks the next story,
                    // and a progress of 11 unlocks it. The first story is never locked.
                    lastStory = story;
                }
            }

            // A null or empty list is posted too, and updateAdapter then shows no stories.
            fragment.handler.post(() -> updateAdapter(stories));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void updateAdapter(List<StoryProgress> result) {
        // Cleared so that recycled holders bound to old data are not reused.
        fragment.recyclerView.getRecycledViewPool().clear();

        StoryListFragment.StoryListAdapter adapter = fragment.adapter;
        // The adapter gets a new list of its own rather than the loaded list itself.
        adapter.stories = new ArrayList<>();
        if (result != null) {
            adapter.stories.addAll(result);
        }
        fragment.adapter.notifyDataSetChanged();
    }
}
