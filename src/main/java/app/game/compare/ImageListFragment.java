/*
 * Shows the stages of chapters 1 and 2 as a grid, or as a single column on narrow screens, read
 * through the stages content provider and filtered by three sort tags: all, in progress and
 * completed. The filter lives in static flags that queryImages turns into a SQL selection.
 * updateSortCounts sets the tag labels, hides empty tags and resets a filter that has nothing left
 * to match. Every query limits chapter 2 by the order_id bound from chapterArgs. A banner is
 * requested on resume through the shared BannerAdManager, and ImageListAdCallback places it in
 * adContainer. The host activity must implement ImageListListener and ProgressProvider.
 */
package app.game.compare;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Point;
import android.graphics.Rect;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.quaravia.finddiff.game.MainActivity;
import com.quaravia.finddiff.provider.Info;
import com.quaravia.finddifff.story.ui.view.StoryEntranceView;
import com.eitwze.find.the.differences.games.R;

import app.ads.banner.BannerAdManager;
import app.async.LevelAdapter;
import app.async.PathCallback;
import app.async.ProgressProvider;
import app.progress.LevelRecord;
import app.game.common.util.Analytics;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * A fragment representing a list of Items.
 */
public class ImageListFragment extends Fragment {

    public ViewGroup sortTagsContainer;
    public FrameLayout adContainer;
    public StoryEntranceView storyEntrance;
    /**
     * One holder per child of sortTagsContainer, in layout order; index 0 is all, 1 is in progress
     * and 2 is completed.
     */
    public SortTagHolder[] sortTags;

    /**
     * Positions handed to the adapter on each cursor swap; the list is emptied right after each
     * swap.
     */
    public final List<Integer> selectedPositions = new ArrayList<>();

    /**
     * Static, so the chosen filter is shared by every instance and survives the view being rebuilt
     * while the process lives. Tag clicks keep at most one of the flags true.
     */
    public static boolean showAll = true;
    public static boolean showInProgress;
    public static boolean showCompleted;
    public static boolean showScored;
    /**
     * Set in onAttach and cleared in onDetach, so it is null while detached.
     */
    public ImageListListener listener;
    public LevelAdapter adapter;
    /**
     * Replaced in onCreateView by the number of entry-width columns that fit the screen.
     */
    public int columnCount = 3;
    /**
     * Used only to read no_images for the all-tag label.
     */
    public int chapterId = 1;

    public ImageListFragment() {
    }

    // Full size of the given display
    public static Point getDisplaySize(ImageListFragment fragment, Display display) {
        Point size = new Point(0, 0);
        display.getSize(size);
        return size;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Closes the cursor the adapter holds when the view goes away. The adapter is built in
        // onCreateView, so this relies on that having run.
        if (adapter.cursor != null) {
            adapter.cursor.close();
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Drops the activity reference so a detached fragment does not hold it.
        listener = null;
    }

    @Override
    public void onResume() {
        super.onResume();

        if (listener != null) {
            // Reports the current screen as "images" to the host on every resume.
            listener.onPath("images");
        }

        // Requests a banner only when none is shown yet and the progress store allows ads.
        // Assigning the callback replaces whatever listener the shared manager had, so the latest
        // resumed screen receives the banner.
        if (adContainer.getChildCount() <= 0 && ((ProgressProvider) getActivity()).getProgressStore().isAdEnabled()) {
            BannerAdManager.getInstance().listener = new ImageListAdCallback(this);
            BannerAdManager.getInstance().refresh(getContext(), false);
        }

        // Runs on every resume to refresh the story entrance text.
        storyEntrance.updateEntranceText();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Fails fast on attach if the host cannot receive list events, because the click listeners
        // call listener without a null check.
        if (context instanceof ImageListListener) {
            listener = (ImageListListener) context;
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement OnListFragmentInteractionListener");
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    /**
     * Builds the stage query for the current filter. The chapter clause always takes its three
     * arguments from chapterArgs.
     */
    public Cursor queryImages() {
        String selection = "";
        String[] args = chapterArgs();
        // Any state with showAll set, or with no flag set, returns every shown stage. For example,
        // after the all tag is clicked, showAll alone is true and this branch is taken.
        if (showCompleted && showScored && showAll || (!showCompleted && !showScored && !showAll && !showInProgress) || showAll) {
            return getActivity().getContentResolver().query(Info.stagesUri, MainActivity.DB_COLUMNS,
                    " ( chapter_id =? OR (chapter_id =?  AND order_id <= ? )) ",
                    args,
                    null); // all images
        } else {
            ArrayList<String> argsOperation = new ArrayList<>();

            // In progress means unlocked and not completed, the same test updateSortCounts uses
            // for the play tag.
            if (showInProgress) {
                selection = "locked = ? AND completed = ?";
                argsOperation.add("0");
                argsOperation.add("0");
            } else {
                if (showCompleted && showScored && !showAll) {
                    selection = "score > ? ";
                    argsOperation.add("0");
                } else if (showCompleted && !showScored && showAll) {
                    selection = " ( score = ? OR completed = ? )";
                    argsOperation.add("0");
                    argsOperation.add("1");
                } else if (!showCompleted && showScored && showAll) {
                    selection = "completed = ?";
                    argsOperation.add("0");
                } else if (!showCompleted && !showScored && showAll) {
                    selection = "score = ? ";
                    argsOperation.add("0");
                } else if (!showCompleted && showScored && !showAll) {
                    selection = "score > ? AND completed = ? ";
                    argsOperation.add("0");
                    argsOperation.add("0");
                } else if (showCompleted && !showScored && !showAll) {
                    // This is the branch reached when the completed tag is active, because tag
                    // clicks clear showAll and showScored.
                    selection = "completed = ? ";
                    argsOperation.add("1");
                }
            }
            // The filter placeholders come first and the chapter placeholders last, so the three
            // chapter arguments are appended after the filter ones. Bind order must match
            // placeholder order.
            selection += " AND  ( chapter_id =? OR (chapter_id =?  AND order_id <= ? )) ";

            argsOperation.add(args[0]);
            argsOperation.add(args[1]);
            argsOperation.add(args[2]);

            return getActivity().getContentResolver().query(Info.stagesUri, MainActivity.DB_COLUMNS,
                    selection,
                    argsOperation.toArray(new String[argsOperation.size()]), null); //query according to selected tag
        }
    }

    /**
     * The arguments of the chapter clause: chapters 1 and 2, and the order_id limit of chapter 2.
     */
    public String[] chapterArgs() {
        // Finds the highest order_id among unlocked stages of chapter 1. Ties on order_id are
        // broken by the highest image_nr.
        Cursor cursorChapterIds = getActivity().getContentResolver().query(Info.stagesUri, new String[]{"order_id"},
                "chapter_id =?  AND locked =? ",
                new String[]{"1", "0"},
                "order_id DESC,image_nr DESC");
        int lastUnlockedOrderId = 0;
        if (cursorChapterIds.moveToFirst()) {
            // The limit is one past that order_id. For example, if the last unlocked chapter-1
            // stage has order_id 7, chapter-2 stages up to order_id 8 are shown. With no unlocked
            // stage the limit stays 0.
            lastUnlockedOrderId = cursorChapterIds.getInt(0) + 1;
        }
        cursorChapterIds.close();
        return new String[]{"1", "2", "" + lastUnlockedOrderId};
    }

    /**
     * A count of the stages matching the selection among those the list shows (the chapter clause
     * of queryImages).
     */
    public Cursor countShown(String selection, String[] selectionArgs, String sortOrder) {
        // Copies into a mutable list because Arrays.asList has a fixed size. The chapter arguments
        // go after the caller's, which matches the clause appended after the selection. For
        // example, "completed = ? " with {"1"} binds {"1", "1", "2", limit}.
        List<String> args = new ArrayList<>(Arrays.asList(selectionArgs));
        args.addAll(Arrays.asList(chapterArgs()));
        return getActivity().getContentResolver().query(Info.stagesUri, new String[]{"_count"},
                selection + " AND  ( chapter_id =? OR (chapter_id =?  AND order_id <= ? )) ", args.toArray(new String[0]), sortOrder);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container,
                             Bundle savedInstanceState) {

        // The three header buttons each get a listener that holds this fragment.
        final View root = inflater.inflate(R.layout.fragment_image_list, container, false);
        root.findViewById(R.id.settings_button).setOnClickListener(new SettingsClickListener(this));
        root.findViewById(R.id.back_button).setOnClickListener(new BackClickListener(this));
        root.findViewById(R.id.share_button).setOnClickListener(new ShareClickListener(this));
        sortTagsContainer = root.findViewById(R.id.sorting_tags_container);
        adContainer = root.findViewById(R.id.ad_container);
        storyEntrance = root.findViewById(R.id.story_entrance);
        // Sized from the layout, but updateSortTagStates and updateSortCounts index 0 to 2, so the
        // container needs at least three children.
        sortTags = new SortTagHolder[sortTagsContainer.getChildCount()];

        for (int ix = 0; ix < sortTagsContainer.getChildCount(); ix++) {
            View child = sortTagsContainer.getChildAt(ix);

            sortTags[ix] = new SortTagHolder();
            sortTags[ix].label = child.findViewById(R.id.sort_text);
            sortTags[ix].container = child;
            // Each tag's listener keeps its child index, which selects the filter in
            // SortTagClickListener.
            sortTags[ix].container.setOnClickListener(new SortTagClickListener(this, ix));
        }

        updateSortTagStates();

        Context context = root.getContext();
        RecyclerView recyclerView = root.findViewById(R.id.list);
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    // When scrolling stops, the story entrance slides back to its place over 500
                    // ms.
                    storyEntrance.animate().translationX(0).setDuration(500).start();
                } else if (newState == RecyclerView.SCROLL_STATE_DRAGGING) {
                    // While dragging, the entrance moves right by its own measured width plus 20
                    // dp, which moves it out of its place in the layout.
                    storyEntrance.animate().translationX(storyEntrance.getMeasuredWidth() + Analytics.dpToPx(20.0F)).setDuration(500).start();
                }
            }
        });

        DisplayMetrics metrics = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getRealMetrics(metrics);
        int availableWidth = metrics.widthPixels;
        int minColumnWidth = (int) getContext().getResources().getDimension(R.dimen.image_list_entry_width);
        // Columns come from the real screen width. For example, a 1080 px width with a 320 px
        // entry gives 3 columns, a total of 960 px and a spacing of 120 / 3 = 40 px. A screen
        // narrower than one entry gives 0 columns.
        int columns = availableWidth / minColumnWidth;
        int totalWidth = columns * minColumnWidth;

        columnCount = columns;
        int spacing = 0;
        if (totalWidth < availableWidth) {
            spacing = (int) (((float) (availableWidth - totalWidth)) / (float) columns);
        }

        // One column, or zero, falls back to a vertical list with no spacing decoration.
        if (columnCount <= 1) {
            recyclerView.setLayoutManager(new LinearLayoutManager(context));
        } else {
            GridLayoutManager layoutManager = new GridLayoutManager(context, columnCount);
            // The leftover width per column is applied as bottom spacing under each item.
            recyclerView.addItemDecoration(new GridSpacingDecoration(spacing));
            recyclerView.setLayoutManager(layoutManager);
        }

        Cursor cursorImages = queryImages();
        // If the saved filter matches nothing, the filter is reset to all and queried again. That
        // way a filter stored in the static flags from a past view never opens an empty list.
        if (cursorImages != null && cursorImages.getCount() == 0) {
            showCompleted = false;
            showScored = false;
            showAll = true;
            showInProgress = false;
            cursorImages.close();
            cursorImages = queryImages();
        }
        adapter = new LevelAdapter(this, getActivity()
                .getApplicationContext(), cursorImages, columnCount, listener);
        recyclerView.setAdapter(adapter);
        // Restores the scroll to the position saved in prefs under last_played_position, or to the
        // top when none is saved.
        recyclerView.scrollToPosition(((ProgressProvider) getActivity()).getProgressStore().prefs.getInt("last_played_position", 0));
        // Runs after the adapter exists, because updateSortCounts writes the completed and played
        // counts into it.
        updateSortCounts();
        // Returning true consumes every touch that reaches the root, so it is not passed on to
        // views underneath.
        root.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });

        return root;
    }

    public void updateSortTagStates() {
        // Each tag's selected state mirrors one flag. showScored has no tag.
        sortTags[0].container.setSelected(showAll);
        sortTags[1].container.setSelected(showInProgress);
        sortTags[2].container.setSelected(showCompleted);
    }

    public void updateSortCounts() {
        // Counts every stage, without the chapter clause.
        Cursor cursorTotal = getActivity().getContentResolver().query(Info.stagesUri, new String[]{"_count"}, null, null, null);
        // The played, scored and completed counts go through countShown, so they cover only the
        // stages the list can show.
        Cursor cursorPlayed = countShown(
                "completed = ? AND locked = ? ",
                new String[]{"0", "0"}, null);

        Cursor cursorScored = countShown(
                "score > ? AND completed = ? ",
                new String[]{"0", "0"}, null);
        Cursor cursorCompleted = countShown(
                "completed = ? ",
                new String[]{"1"}, null);
        // Reads the image count of the current chapter for the all-tag label.
        Cursor cursor = getActivity().getContentResolver().query(Info.chaptersUri, new String[]{"no_images"},
                "chapter_id = ? ", new String[]{"" + chapterId}, null);
        int noTotal = 0;
        int noImages = 0;
        int noPlayed = 0;
        int noScored = 0;
        int noCompleted = 0;
        if (cursor.moveToFirst()) {
            noImages = cursor.getInt(0);
        }
        if (cursorTotal.moveToFirst()) {
            noTotal = cursorTotal.getInt(0);
        }
        if (cursorPlayed.moveToFirst()) {
            noPlayed = cursorPlayed.getInt(0);
        }
        if (cursorScored.moveToFirst()) {
            noScored = cursorScored.getInt(0);
        }
        if (cursorCompleted.moveToFirst()) {
            noCompleted = cursorCompleted.getInt(0);
        }
        cursorTotal.close();
        cursorScored.close();
        cursorCompleted.close();
        cursorPlayed.close();
        cursor.close();

        // The adapter receives the counts before any filter reset below.
        adapter.completedCount = noCompleted;
        adapter.playedCount = noPlayed;
        // The all tag shows the larger of the chapter's image count and 100; for example, 60
        // images shows 100.
        sortTags[0].label.setText(getResources().getString(R.string.new_tag, Math.max(noImages, 100)));
        sortTags[1].label.setText(getResources().getString(R.string.play_tag, noPlayed));
        sortTags[2].label.setText(getResources().getString(R.string.completed_tag, noCompleted));

        //auto reset filter
        if (noScored == 0 && showScored) {
            showAll = true;
            showScored = false;
        }
        // Each active filter with no matching stage falls back to all. For example, if
        // showCompleted is set but noCompleted is 0, showAll is set instead, and the next
        // queryImages returns everything.
        if (noCompleted == 0 && showCompleted) {
            showAll = true;
            showCompleted = false;
        }
        if (noPlayed == 0 && showInProgress) {
            showAll = true;
            showInProgress = false;
        }
        // the tags show the filter as it now stands (reset here or when the view was built)
        updateSortTagStates();
        // The in-progress and completed tags are hidden while they would match nothing.
        sortTags[1].container.setVisibility(noPlayed > 0 ? View.VISIBLE : View.GONE);
        sortTags[2].container.setVisibility(noCompleted > 0 ? View.VISIBLE : View.GONE);
    }

    /**
     * Re-reads counts and stages, for example after progress changes elsewhere.
     */
    public void refreshList() {
        // Refreshes only while added and not detached, and once the adapter exists.
        boolean needsRefresh = isAdded() && !isDetached();
        if (needsRefresh && adapter != null) {
            // Counts are updated before the query, so a filter reset there already applies to the
            // new cursor.
            updateSortCounts();
            adapter.swapCursor(queryImages(), this.selectedPositions);
            this.selectedPositions.clear();
        }
        storyEntrance.updateEntranceText();
    }

    /**
     * The host contract; PathCallback supplies onPath, which is called on resume.
     */
    public interface ImageListListener extends PathCallback {

        void onInteraction();

        void onLevelShown(int chapterId, int imageNr);

        void onSettingsRequested();

        void onLevelClicked(LevelAdapter.LevelViewHolder holder, LevelRecord record);
    }

    /**
     * Pairs a tag's text view with its clickable container.
     */
    public class SortTagHolder {
        public TextView label;
        public View container;
    }

    /**
     * Every header listener reports an interaction first and then performs its action.
     */
    public class SettingsClickListener implements View.OnClickListener {
        public final ImageListFragment owner;

        public SettingsClickListener(ImageListFragment owner) {
            this.owner = owner;
        }

        @Override
        public void onClick(View v) {
            owner.listener.onInteraction();
            owner.listener.onSettingsRequested();
        }
    }

    public class BackClickListener implements View.OnClickListener {
        public final ImageListFragment owner;

        public BackClickListener(ImageListFragment owner) {
            this.owner = owner;
        }

        @Override
        public void onClick(View v) {
            owner.listener.onInteraction();
            // Back is delegated to the activity's back handling.
            owner.getActivity().onBackPressed();
        }
    }

    public class ShareClickListener implements View.OnClickListener {
        public final ImageListFragment owner;

        public ShareClickListener(ImageListFragment owner) {
            this.owner = owner;
        }

        @Override
        public void onClick(View v) {
            owner.listener.onInteraction();
            Intent sendIntent = new Intent();
            sendIntent.setAction(Intent.ACTION_SEND);
            // The share text is filled with the app name and the package name.
            sendIntent.putExtra(Intent.EXTRA_TEXT, owner.getActivity().getResources().getString(R.string.share_menu_message, owner.getActivity().getResources().getString(R.string.app_name), owner.getActivity().getApplicationContext().getPackageName()));
            sendIntent.setType("text/plain");
            owner.startActivity(sendIntent);
        }
    }

    /**
     * Applies the filter of the tapped tag. Tapping the tag that is already active does nothing.
     */
    public class SortTagClickListener implements View.OnClickListener {
        public final ImageListFragment owner;
        public final int index;

        public SortTagClickListener(ImageListFragment owner, int index) {
            this.owner = owner;
            this.index = index;
        }

        @Override
        public void onClick(View v) {
            owner.listener.onInteraction();
            boolean changed = false;
            // Each case makes its flag the only one set; for example, index 2 sets showCompleted
            // and clears the other three flags.
            switch (index) {
                case 0:
                    if (!showAll) {
                        changed = true;
                        showAll = true;
                        showScored = false;
                        showCompleted = false;
                        showInProgress = false;
                    }
                    break;
                case 1:
                    if (!showInProgress) {
                        changed = true;
                        showInProgress = true;
                        showScored = false;
                        showCompleted = false;
                        showAll = false;
                    }
                    break;
                case 2:
                    if (!showCompleted) {
                        changed = true;
                        showCompleted = true;
                        showAll = false;
                        showScored = false;
                        showInProgress = false;
                    }
                    break;
            }
            // Only an actual change updates the tag states and requeries, so repeated taps skip
            // the query.
            if (changed) {
                owner.updateSortTagStates();
                owner.adapter.swapCursor(owner.queryImages(), selectedPositions);
                owner.selectedPositions.clear();
            }
        }
    }

    /**
     * Adds only bottom spacing under each grid item; left, right and top offsets stay unchanged.
     */
    public class GridSpacingDecoration extends RecyclerView.ItemDecoration {

        public final int bottomPadding;

        public GridSpacingDecoration(int bottomPadding) {
            this.bottomPadding = bottomPadding;
        }

        @Override
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
            // Every item gets the same bottom offset, whatever its row or column.
            outRect.bottom = bottomPadding;
        }
    }

}
