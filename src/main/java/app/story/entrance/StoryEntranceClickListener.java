/*
 * Opens StoryDiffActivity when the story entrance view is clicked.
 */
package app.story.entrance;

import android.content.Context;
import android.content.Intent;
import android.view.View;

import com.quaravia.finddifff.StoryDiffActivity;
import com.quaravia.finddifff.story.ui.view.StoryEntranceView;

public class StoryEntranceClickListener implements View.OnClickListener {
    public final StoryEntranceView entranceView;
    public final Context context;
    public StoryEntranceClickListener(StoryEntranceView entranceView, Context context) {
        this.entranceView = entranceView;
        this.context = context;
    }
    @Override
    public void onClick(View v) {
        // Starts the activity from the context given at construction rather than the clicked
        // view's context, and passes no extras.
        Intent intent = new Intent();
        intent.setClass(this.context, StoryDiffActivity.class);
        context.startActivity(intent);
    }
}
