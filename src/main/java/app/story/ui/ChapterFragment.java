/*
 * Shows one story chapter that has no differences to find: a cover, a title line and localized
 * text typed out character by character, with a button to go on. onViewCreated reads the story
 * progress and chapter from the arguments, saves progress in shared preferences, picks the text
 * field for the device locale, and starts the typing and the type sound. onTypingFinished then
 * reveals the next button and stops that sound. The next button loads the chapter list on a worker
 * thread and posts back to the main thread through the shared handler, either opening the next
 * chapter in a StoryFragment or leaving. onDestroyView drops pending posts, the animation and the
 * sound.
 */
package app.story.ui;

import android.content.SharedPreferences;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import androidx.fragment.app.Fragment;

import com.bumptech.glide.Glide;
import com.quaravia.finddifff.StoryDiffActivity;
import com.quaravia.finddifff.story.dao.StoryDao;
import com.quaravia.storydiff.R;
import com.nitish.typewriterview.TypeWriterView;

import app.game.common.util.Analytics;
import app.image.StorageImageLoader;
import app.story.model.ChapterInfo;
import app.story.model.StoryProgress;
import app.sound.SoundEffect;
import app.sound.SoundManager;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Objects;
import java.util.concurrent.Executors;

/**
 * Chapter description page with typewriter text, for chapters without differences
 */
public class ChapterFragment extends Fragment implements Handler.Callback {

    public TypeWriterView contentView;
    public TextView titleText;
    public TextView nextButton;
    public ScrollView textScroll;
    public ImageView coverImage;
    public ImageView levelStar;
    /**
     * Bound to the looper of the thread that builds the fragment. It carries worker results and
     * the delayed gain dialog back, and onDestroyView clears everything still queued on it.
     */
    public Handler handler = new Handler(this);
    /**
     * Read from the arguments. The next button advances its progress field, and the same object is
     * passed on to the next page.
     */
    public StoryProgress story;
    public ChapterInfo chapter;
    public View titleContainer;

    /**
     * The key is always stored on the chapter first. The image is shown only while the fragment is
     * added and not detached, on the main thread, since a downloaded key arrives on a worker.
     */
    public void loadCover(String key) {
        // Stored even when the image can't be shown yet. The posted load reads this field when it
        // runs rather than the argument.
        this.chapter.imagePath = key;
        if (!isAdded() || this.isDetached()) return;
        coverImage.post(() -> Glide.with(Objects.requireNonNull(getActivity())).load(this.chapter.imagePath).into(coverImage));
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        // cancel animate
        contentView.stopAnimation();

        // Drops the delayed gain dialog and any next-chapter post still queued, so none of them
        // runs against a destroyed view.
        handler.removeCallbacksAndMessages(null);
        // stop sound
        SoundEffect sound = ((StoryDiffActivity) getActivity()).soundPlayer.typeSound;
        // A stream id of -1 marks that no type sound is playing. Resetting it keeps this method
        // and onTypingFinished from stopping the same stream twice.
        if (sound.streamId != -1) {
            sound.pool.stop(sound.streamId);
            sound.streamId = -1;
        }
    }

    @Override
    public void onViewCreated(View rootView, Bundle savedInstanceState) {
        contentView = rootView.findViewById(R.id.content_txt);
        titleText = rootView.findViewById(R.id.title_txt);
        nextButton = rootView.findViewById(R.id.next);
        textScroll = rootView.findViewById(R.id.txt_container);
        coverImage = rootView.findViewById(R.id.image);
        levelStar = rootView.findViewById(R.id.level_star);
        titleContainer = rootView.findViewById(R.id.title_txt_container);

        View contentContainer = rootView.findViewById(R.id.content_container);
        // One-shot listener, removed first so it runs only once. If the container is taller than
        // the screen minus 50dp, it is capped at full height with a 50dp bottom margin. If dpToPx(50)
        // gives 150px, a 1920px screen caps anything above 1770px.
        contentContainer.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                contentContainer.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                int containerHeight = contentContainer.getMeasuredHeight();
                int screenHeight = Resources.getSystem().getDisplayMetrics().heightPixels;
                if (containerHeight > screenHeight - Analytics.dpToPx(50.0F)) {
                    ConstraintLayout.LayoutParams lp = (ConstraintLayout.LayoutParams)contentContainer.getLayoutParams();
                    lp.height = ViewGroup.LayoutParams.MATCH_PARENT;
                    lp.bottomMargin = Analytics.dpToPx(50.0F);
                    contentContainer.setLayoutParams(lp);
                }
            }
        });

        // listener
        rootView.findViewById(R.id.top_back).setOnClickListener(v -> {
            SoundManager sounds = ((StoryDiffActivity) getActivity()).soundPlayer;
            sounds.playIfEnabled(sounds.buttonClick);
            getActivity().onBackPressed();
        });
        nextButton.setOnClickListener(v -> {
            // Disabled at once so a second tap can't submit another load and advance progress
            // twice.
            v.setEnabled(false);
            SoundManager sounds = ((StoryDiffActivity) getActivity()).soundPlayer;
            sounds.playIfEnabled(sounds.buttonClick);
            // jump to next chapter
            StoryDao storyDao = ((StoryDiffActivity) Objects.requireNonNull(getActivity())).storyDao;
            Executors.newSingleThreadExecutor().submit(() -> {
                try {
                    List<ChapterInfo> chapterInfos = storyDao.getChapterDiffs(story.story.id);
                    // all done
                    if (story.progress + 1 >= chapterInfos.size()) {
                        // Checked on the main thread, where onDestroyView also drops the inner post.
                        handler.post(() -> {
                            if (getView() == null) return;
                            handler.post(() -> getActivity().onBackPressed());
                        });
                    } else {
                        // Advanced on the worker before the post, so the next page receives the
                        // story already pointing at the chapter it shows.
                        story.progress += 1;
                        ChapterInfo nextChapter = chapterInfos.get(story.progress);
                        handler.post(() -> {
                            // Nothing opens once the user has left (the view is gone).
                            if (getView() == null) return;
                            Fragment fragment =  new StoryFragment();
                            Bundle bundle = new Bundle();
                            bundle.putSerializable("story", story);
                            bundle.putSerializable("chapter", nextChapter);
                            fragment.setArguments(bundle);
                            ((StoryDiffActivity) getActivity()).showFragment(fragment, "diff", false, true);
                        });
                    }
                } catch (Exception e) {
                    // A failure is only printed, and no page opens.
                    e.printStackTrace();
                }
            });
        });

        // Both arguments are required, under the keys "story" and "chapter". A fragment created
        // without arguments throws here.
        story = (StoryProgress) getArguments().getSerializable("story");
        chapter = (ChapterInfo) getArguments().getSerializable("chapter");
        // load cover
        String coverName = "s" + story.story.id + "_lv" + story.progress + ".png";
        StorageImageLoader.instance.load(getContext(), coverName, this::loadCover);

        // title
        if (story.progress == 0) {
            titleText.setText(R.string.start);
            titleContainer.setVisibility(View.VISIBLE);
            levelStar.setVisibility(View.INVISIBLE);
        } else if (story.progress == story.story.chapterCount) {
            titleContainer.setVisibility(View.INVISIBLE);
            levelStar.setVisibility(View.VISIBLE);
            nextButton.setText(R.string.ok);
            // The dialog opens 300 ms later through the handler, so leaving the page before then
            // cancels it in onDestroyView.
            handler.postDelayed(this::showGainDialog, 300);
            // save complete marker
            SharedPreferences prefs = Analytics.getPrefs(getContext());
            prefs.edit().putInt("completed.st." + story.story.id, 1).apply();
        } else {
            titleContainer.setVisibility(View.VISIBLE);
            titleText.setText(story.progress + "/" + story.story.chapterCount);
        }
        // save progress
        SharedPreferences prefs = Analytics.getPrefs(getContext());
        // Saves one past the current index. Opening progress 0 stores 1, and the last page
        // (progress equal to chapterCount) stores chapterCount + 1, a value above chapterCount,
        // which the list's rows show as complete.
        prefs.edit().putInt("progress.st." + story.story.id, story.progress + 1).apply();

        // init text
        nextButton.setVisibility(View.INVISIBLE);
        // set content: field matching language (and country), else English
        String language = Locale.getDefault().getLanguage();
        String country = Locale.getDefault().getCountry();
        // Same field selection as the list titles: language prefix first, then country, then
        // English.
        Field[] declaredFields = StoryDao.ChapterDsc.class.getDeclaredFields();
        ArrayList<Field> fields = new ArrayList<>();
        for (Field candidate : declaredFields) {
            candidate.setAccessible(true);
            if (candidate.getName().startsWith("str_" + language.toLowerCase(Locale.getDefault()))) {
                fields.add(candidate);
            }
        }
        Field field = null;
        // Example: with language pt and country BR, fields named str_pt and str_pt_br would both
        // match the prefix, and the one whose name contains br wins.
        if (fields.size() > 1) {
            for (Field candidate : fields) {
                candidate.setAccessible(true);
                if (candidate.getName().contains(country.toLowerCase(Locale.getDefault()))) {
                    field = candidate;
                    break;
                }
            }
            if (field == null) {
                // getDeclaredFields returns fields in no set order, so when no country matches,
                // the chosen field is not fixed by this code.
                field = fields.get(0);
            }
        } else if (fields.size() == 1) {
            field = fields.get(0);
        }
        String content = null;
        if (field != null) {
            try {
                // A null value here, like a missing field or a reflection failure, falls through
                // to the English text below.
                Object value = field.get(chapter.description);
                if (value != null) {
                    content = value.toString();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        if (content == null) {
            content = chapter.description.str_en;
        }
        // start typing animation
        contentView.animateText(content);
        // typing speed by language
        String contentLanguage = Locale.getDefault().getLanguage();
        // Example: a device set to ja gets 75, th gets 35, fr gets 40, and any language not
        // listed, such as ru, gets 50.
        int characterDelay;
        if (contentLanguage.equals("zh") || contentLanguage.equals("ja") || contentLanguage.equals("ko")) {
            characterDelay = 75;
        } else if (contentLanguage.equals("hi") || contentLanguage.equals("th")) {
            characterDelay = 35;
        } else if (contentLanguage.equals("en") || contentLanguage.equals("id") || contentLanguage.equals("pt")
                || contentLanguage.equals("es") || contentLanguage.equals("de") || contentLanguage.equals("fr")
                || contentLanguage.equals("it") || contentLanguage.equals("tr") || contentLanguage.equals("ms")
                || contentLanguage.equals("vi")) {
            characterDelay = 40;
        } else {
            characterDelay = 50;
        }
        contentView.setCharacterDelay(characterDelay);
        // The listener is onTypingFinished, which reveals the next button once typing ends.
        contentView.setOnAnimationChangeListener(this::onTypingFinished);
        // play complete sound
        if (story.progress == story.story.chapterCount) {
            SoundManager sounds = ((StoryDiffActivity) getActivity()).soundPlayer;
            sounds.playIfEnabled(sounds.storySuccess);
            SoundEffect sound = sounds.typeSound;
            if (sounds.soundGate.isSoundEnabled()) { sound.play(30); }
        } else {
            SoundManager sounds = ((StoryDiffActivity) getActivity()).soundPlayer;
            SoundEffect sound = sounds.typeSound;
            if (sounds.soundGate.isSoundEnabled()) { sound.play(30); }
        }
        // The level value is id * 100 + 100000 + progress + 1, so story 3 at progress 2 logs
        // 100303.
        Analytics.logEvent("stlevel_tj", "level_now", String.valueOf(story.story.id * 100 + 100000 + story.progress + 1));
    }

    /**
     * Opened through the parent fragment manager, 300 ms after the last chapter's page is created.
     */
    public void showGainDialog() {
        GainDialogFragment dialogFragment = new GainDialogFragment();
        dialogFragment.show(getParentFragmentManager(), "gainDialog");
    }

    /**
     * Called through the animation listener set in onViewCreated. It shows the next button and
     * stops the type sound stream if one is playing, using the same -1 marker as onDestroyView.
     */
    public void onTypingFinished() {
        nextButton.setVisibility(View.VISIBLE);
        SoundEffect sound = ((StoryDiffActivity) getActivity()).soundPlayer.typeSound;
        if (sound.streamId != -1) {
            sound.pool.stop(sound.streamId);
            sound.streamId = -1;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_chapter, null);
    }

    @Override
    public boolean handleMessage(Message msg) {
        return false;
    }
}
