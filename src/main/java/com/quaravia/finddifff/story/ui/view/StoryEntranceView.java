/*
 * Inflates the entrance layout into this frame, makes the whole frame clickable through
 * StoryEntranceClickListener, and on request writes the count from Analytics.getEntranceCount into
 * the entrance_txt label.
 */
package com.quaravia.finddifff.story.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.quaravia.storydiff.R;

import app.story.entrance.StoryEntranceClickListener;

import app.game.common.util.Analytics;

public class StoryEntranceView extends FrameLayout {

    public StoryEntranceView(Context context, AttributeSet attrs) {
        super(context, attrs);

        View.inflate(context, R.layout.entrance, this);
        setOnClickListener(new StoryEntranceClickListener(this, context));
    }

    public void updateEntranceText() {
        // The label changes only when this method is called, and the count is reread each time.
        int count = Analytics.getEntranceCount(getContext());
        TextView text = findViewById(R.id.entrance_txt);
        text.setText(String.valueOf(count));
    }
}
