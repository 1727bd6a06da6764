/*
 * Lists the stories in a RecyclerView and opens the one the user picks. onViewCreated sets up the
 * list and submits ProgressLoadTask with this fragment and the DAO on a worker thread. The adapter
 * binds each StoryProgress to a row, tags the row with it and routes clicks to onStoryClicked. A
 * click checks lock, completion and network, charges apples on a first start, then loads the
 * chapter on a worker. It posts back through the handler to open a ChapterFragment or
 * StoryFragment, and returns the apples when no page opens. onResume refreshes the apple count and
 * hides chapter and story pages.
 */
package app.story.ui;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import app.game.common.util.Analytics;
import app.util.NetworkUtil;
import app.image.StorageImageLoader;
import app.story.model.ChapterInfo;
import app.story.model.StoryProgress;
import app.sound.SoundManager;

import com.quaravia.finddifff.StoryDiffActivity;
import com.quaravia.finddifff.story.dao.StoryDao;
import com.quaravia.storydiff.R;

import com.bumptech.glide.Glide;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Objects;
import java.util.Locale;
import java.util.concurrent.Executors;

public class StoryListFragment extends Fragment implements Handler.Callback {

    public RecyclerView recyclerView;
    public StoryListAdapter adapter;
    public TextView appleText;
    /**
     * Bound to the looper of the thread that constructs the fragment. Chapter loads post their
     * results here, and onDestroyView clears whatever is still queued.
     */
    public Handler handler = new Handler(this);

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Queued chapter opens go away together with the view.
        handler.removeCallbacksAndMessages(null);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Read on every resume, so apples spent or earned on other pages show when the list comes
        // back.
        appleText.setText(String.valueOf(Analytics.getApples(getActivity())));
        // 隐藏StoryFragment和ChapterFragment，防止其显示出来
        FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        // Every StoryFragment and ChapterFragment found goes into one transaction. commit
        // schedules it rather than running it at once.
        for (Fragment fragment : fragmentManager.getFragments()) {
            if(fragment instanceof StoryFragment || fragment instanceof ChapterFragment) {
                fragmentTransaction.hide(fragment);
            }
        }
        fragmentTransaction.commit();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_list, null);
    }

    @Override
    public void onViewCreated(View rootView, Bundle savedInstanceState) {
        appleText = rootView.findViewById(R.id.title_txt_apple);
        recyclerView = rootView.findViewById(R.id.content_container);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        // The adapter starts with no stories, so the list shows no rows until its stories field is
        // filled.
        adapter = new StoryListAdapter(getActivity());
        recyclerView.setAdapter(adapter);
        // Adds 15 dp below every row, the last one included.
        recyclerView.addItemDecoration(new SpaceItemDecoration(Analytics.dpToPx(15.0F)));
        rootView.findViewById(R.id.top_back).setOnClickListener(v -> {
            SoundManager sounds = ((StoryDiffActivity) getActivity()).soundPlayer;
            sounds.playIfEnabled(sounds.buttonClick);
            getActivity().onBackPressed();
        });
        // Set before the load task is submitted, since each bind copies the current listener onto
        // its row.
        adapter.itemClickListener = this::onStoryClicked;
        StoryDao storyDao = ((StoryDiffActivity) getActivity()).storyDao;
        // Progress loading runs off the main thread; the task gets this fragment and the DAO.
        Executors.newSingleThreadExecutor().submit(new ProgressLoadTask(this, storyDao));
    }

    /**
     * 点击StoryItem
     */
    public void onStoryClicked(View v) {
        SoundManager sounds = ((StoryDiffActivity) getActivity()).soundPlayer;
        sounds.playIfEnabled(sounds.buttonClick);
        // The StoryProgress that onBindViewHolder stored under R.id.position.
        StoryProgress story = (StoryProgress) v.getTag(R.id.position);
        // 未解锁
        if (story.locked) {
            // A locked story stops here, before any network or apple check.
            Toast.makeText(getContext(), R.string.story_is_locked, Toast.LENGTH_LONG).show();
            return;
        }
        // 已完成
        if (story.progress > story.story.chapterCount) {
            Toast.makeText(getActivity(), R.string.story_already_complete, Toast.LENGTH_LONG).show();
            return;
        }
        // 判断net
        if (!NetworkUtil.isConnected(getContext())) {
            SimpleTipsDialogFragment.showTips(getParentFragmentManager(), getString(R.string.no_net));
            return;
        }
        // 进行开始扣除
        if (story.progress == 0) {
            // Only a first start costs apples. With appleNum 10, 12 apples leave 2 and the load
            // goes on, while 8 apples show the tip and stop with no charge.
            int apples = Analytics.getApples(getActivity());
            if (apples >= story.story.appleNum) {
                Analytics.addApples(getContext(), -story.story.appleNum);
            } else {
                ExitTipsDialogFragment.showTips(getParentFragmentManager(), getString(R.string.no_apple));
                return;
            }
        }
        StoryDao storyDao = ((StoryDiffActivity) Objects.requireNonNull(getActivity())).storyDao;
        // Kept for giving a first start's apples back when no page opens.
        Context appContext = getContext().getApplicationContext();
        // load chapter
        Executors.newSingleThreadExecutor().submit(() -> {
            try {
                // Indexed by progress, so a progress past the end of the chapter list throws here
                // and lands in the catch below.
                ChapterInfo chapterInfo = storyDao.getChapterDiffs(story.story.id).get(story.progress);
                handler.post(() -> {
                    // The view is gone once the user has left: nothing opens.
                    if (getView() == null) {
                        if (story.progress == 0) {
                            Analytics.addApples(appContext, story.story.appleNum);
                        }
                        return;
                    }
                    // show story fragment
                    Bundle bundle = new Bundle();
                    bundle.putSerializable("story", story);
                    bundle.putSerializable("chapter", chapterInfo);
                    String tag;
                    Fragment fragment;
                    boolean gamePage = false;
                    // A chapter without differences, whether the list is null or empty, opens the
                    // text page under the tag dsc. Otherwise the game page opens under diff with
                    // the game-page flag set.
                    if (chapterInfo.diffs == null || chapterInfo.diffs.size() == 0) {
                        tag = "dsc";
                        fragment = new ChapterFragment();
                    } else {
                        tag = "diff";
                        fragment = new StoryFragment();
                        gamePage = true;
                    }
                    fragment.setArguments(bundle);
                    ((StoryDiffActivity) getActivity()).showFragment(fragment, tag, true, gamePage);
                });
            } catch (Exception e) {
                e.printStackTrace();
                // Nothing opens, so a first start's apples come back.
                if (story.progress == 0) {
                    Analytics.addApples(appContext, story.story.appleNum);
                }
            }
        });
    }

    @Override
    public boolean handleMessage(Message msg) {
        // Only posted runnables go through the handler. Returning false leaves any message to the
        // Handler's default handling.
        return false;
    }

    /**
     * story list adapter
     */
    public static class StoryListAdapter extends RecyclerView.Adapter {

        /**
         * Used to inflate rows and as the context for Glide loads.
         */
        public Context context;
        /**
         * Stays null until filled from outside the adapter; getItemCount treats null as no rows.
         */
        public ArrayList<StoryProgress> stories;
        public View.OnClickListener itemClickListener;

        public StoryListAdapter(Context context) {
            this.context = context;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public int getItemCount() {
            return stories != null ? stories.size() : 0;
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // Inflated with no parent, so the row has no layout params until onBindViewHolder
            // gives it some.
            return new StoryViewHolder(View.inflate(context, R.layout.list_item, null));
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            StoryViewHolder viewHolder = (StoryViewHolder)holder;

            // height fixed to 0.65 of the screen width
            ViewGroup.LayoutParams lp = viewHolder.itemView.getLayoutParams();
            // A row inflated without a parent has no params yet, so fresh ones are made.
            if (lp == null) {
                lp = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            }
            lp.width = ViewGroup.LayoutParams.MATCH_PARENT;
            // Example: on a 1080 px wide screen each row is 702 px tall, whatever the row layout
            // asks for.
            lp.height = (int)(Resources.getSystem().getDisplayMetrics().widthPixels * 0.65);
            viewHolder.itemView.setLayoutParams(lp);

            // get position data
            StoryProgress story = this.stories.get(position);
            // onStoryClicked reads this tag to know which story was tapped.
            viewHolder.itemView.setTag(R.id.position, story);
            viewHolder.itemView.setOnClickListener(itemClickListener);

            // localized title: field matching language (and country), else English
            String language = Locale.getDefault().getLanguage();
            String country = Locale.getDefault().getCountry();
            // Picks title fields whose names start with "str_" and the language code.
            Field[] declaredFields = StoryDao.StoryTitles.class.getDeclaredFields();
            ArrayList<Field> fields = new ArrayList<>();
            for (Field candidate : declaredFields) {
                candidate.setAccessible(true);
                if (candidate.getName().startsWith("str_" + language.toLowerCase(Locale.getDefault()))) {
                    fields.add(candidate);
                }
            }
            Field field = null;
            // When several title fields start with the language prefix, the one whose name
            // contains the lowercased country is used. Otherwise the first returned by
            // getDeclaredFields is used, and that order is not fixed.
            if (fields.size() > 1) {
                for (Field candidate : fields) {
                    candidate.setAccessible(true);
                    if (candidate.getName().contains(country.toLowerCase(Locale.getDefault()))) {
                        field = candidate;
                        break;
                    }
                }
                if (field == null) {
                    field = fields.get(0);
                }
            } else if (fields.size() == 1) {
                field = fields.get(0);
            }
            String title = null;
            if (field != null) {
                try {
                    Object value = field.get(story.titles);
                    if (value != null) {
                        title = value.toString();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            // A missing field, a null value or a reflection failure all fall back to the English
            // title.
            if (title == null) {
                title = story.titles.str_en;
            }
            viewHolder.titleText.setText(title);
            // Example: story id 4 asks for s4_cover.png.
            String coverName = "s" + story.story.id + "_cover.png";
            // A downloaded key arrives on a worker thread, so the cover is bound on the main thread.
            StorageImageLoader.instance.load(context, coverName, (key) -> viewHolder.coverImage.post(() -> {
                // The key is also stored on the story before Glide loads it into the row's cover.
                story.key = key;
                Glide.with(this.context).load(story.key).into(viewHolder.coverImage);
            }));

            // The locked flag is tested before completion. Every branch sets all four markers
            // and the cover filter, so a recycled view keeps nothing from its last story.
            if (story.locked) {
                viewHolder.completeTag.setVisibility(View.INVISIBLE);
                viewHolder.appleContainer.setVisibility(View.INVISIBLE);
                viewHolder.progressContainer.setVisibility(View.INVISIBLE);
                viewHolder.lockTag.setVisibility(View.VISIBLE);
                setCoverGrayscale(viewHolder.coverImage, true);
            } else {
                // completed
                if (story.progress > story.story.chapterCount) {
                    viewHolder.completeTag.setVisibility(View.VISIBLE);
                    viewHolder.appleContainer.setVisibility(View.INVISIBLE);
                    viewHolder.progressContainer.setVisibility(View.INVISIBLE);
                    viewHolder.lockTag.setVisibility(View.INVISIBLE);
                    setCoverGrayscale(viewHolder.coverImage, false);
                } else {
                    if (story.progress == 0 || story.progress > story.story.chapterCount) {
                        // not started yet
                        viewHolder.completeTag.setVisibility(View.INVISIBLE);
                        viewHolder.appleContainer.setVisibility(View.VISIBLE);
                        viewHolder.progressContainer.setVisibility(View.INVISIBLE);
                        viewHolder.lockTag.setVisibility(View.INVISIBLE);
                        setCoverGrayscale(viewHolder.coverImage, false);
                        // A story with a cost shows the apple icon and a black " x N" count. It
                        // returns here, skipping the white start label below.
                        if (story.story.appleNum != 0) {
                            viewHolder.appleIcon.setVisibility(View.VISIBLE);
                            viewHolder.appleCountText.setTextColor(Color.BLACK);
                            viewHolder.appleCountText.setText(" x " + story.story.appleNum);
                            return;
                        }
                        // A free story hides the apple icon and falls through to the start label.
                        viewHolder.appleIcon.setVisibility(View.GONE);
                    } else {
                        // in progress
                        viewHolder.completeTag.setVisibility(View.INVISIBLE);
                        viewHolder.appleContainer.setVisibility(View.VISIBLE);
                        viewHolder.progressContainer.setVisibility(View.VISIBLE);
                        viewHolder.lockTag.setVisibility(View.INVISIBLE);
                        viewHolder.appleIcon.setVisibility(View.GONE);
                        setCoverGrayscale(viewHolder.coverImage, false);
                        viewHolder.progressText.setText(story.progress + "/" + story.story.chapterCount);
                    }
                    // Reached by free unstarted stories and by stories in progress; both show the
                    // start label in white.
                    viewHolder.appleCountText.setTextColor(Color.WHITE);
                    viewHolder.appleCountText.setText(R.string.start);
                }
            }
        }

        /**
         * Saturation 0 turns the cover gray, and 1 leaves its colours as they are.
         */
        public final void setCoverGrayscale(ImageView imageView, boolean gray) {
            ColorMatrix colorMatrix = new ColorMatrix();
            colorMatrix.setSaturation(gray ? 0 : 1);
            imageView.setColorFilter(new ColorMatrixColorFilter(colorMatrix));
        }
    }

    public static class StoryViewHolder extends RecyclerView.ViewHolder {

        public ImageView coverImage;
        public ImageView appleIcon;
        public TextView titleText;
        public TextView appleCountText;
        public TextView progressText;
        public View progressContainer;
        public View appleContainer;
        public View completeTag;
        public View lockTag;

        /**
         * Looks up each row's views once, so every later bind reuses them.
         */
        public StoryViewHolder(View itemView) {
            super(itemView);
            coverImage = itemView.findViewById(R.id.image);
            appleIcon = itemView.findViewById(R.id.image_apple);
            titleText = itemView.findViewById(R.id.title);
            appleCountText = itemView.findViewById(R.id.appleNum);
            progressText = itemView.findViewById(R.id.txt_progress);
            progressContainer = itemView.findViewById(R.id.story_progress);
            appleContainer = itemView.findViewById(R.id.appleNum_container);
            completeTag = itemView.findViewById(R.id.complete_tag);
            lockTag = itemView.findViewById(R.id.lock_tag);
        }
    }

    public static class SpaceItemDecoration extends RecyclerView.ItemDecoration {

        /**
         * In pixels; the list passes 15 dp converted by dpToPx.
         */
        public final int bottomSpacing;

        public SpaceItemDecoration(int bottomSpacing) {
            this.bottomSpacing = bottomSpacing;
        }

        @Override
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
            // Only the bottom offset is set, so rows get no side or top spacing from this
            // decoration.
            outRect.bottom = bottomSpacing;
        }
    }
}
