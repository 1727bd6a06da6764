/*
 * Runs one level inside MainActivity, which must implement GameCallbacks and ProgressProvider.
 * startLevel reads the level's difference rows from the errors table, resets the views and hands
 * decoding to ImageLoadTask; setupImagePair then composes the right picture and starts the
 * GameClock. Taps reach GameTapListener through a GestureDetector, each find is written to errors
 * and stages, and the last find leads to showGameOver and completeLevel. The clock runs only while
 * the screen is resumed and playable. saveTime folds it into time_spent and must run before
 * levelData changes, as playLevel and openImagesScreen ensure.
 */
package app.game.compare;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.SystemClock;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import app.ad.manager.InterstitialAdManager;
import app.ads.banner.BannerAdManager;
import app.async.BitmapLoadTask;
import app.async.GameTapListener;
import app.async.HintShowListener;
import app.async.HintTimer;
import app.async.ImageLoadTask;
import app.async.PageController;
import app.async.ProgressProvider;
import app.async.RefreshViewRunnable;
import app.async.RevealEndListener;
import app.async.SoundController;
import app.callback.ResultCallback;
import app.progress.LevelRecord;
import app.progress.SpotRegion;

import com.eitwze.find.the.differences.games.R;
import com.quaravia.finddiff.game.MainActivity;
import com.quaravia.finddiff.game.view.DiffsImageView;
import com.quaravia.finddiff.provider.Info;

import effects.particles.system.Emitter;

import java.util.ArrayList;
import java.util.List;

/**
 * The game screen: the level's two pictures (the LevelRecord under "imagedata"), taps on
 * differences, hearts, hints, the result popup and the next level.
 */
public class CompareImagesFragment extends Fragment {

    /**
     * Set from the host in onAttach and cleared in onDetach; most uses check for null first.
     */
    public GameCallbacks gameCallbacks;
    /**
     * The same host seen as a ProgressProvider, which supplies the progress store, ad settings and
     * sounds.
     */
    public ProgressProvider gameHost;
    /**
     * Read from the arguments in onCreate. playLevel swaps in another record and writes it back
     * into the arguments, so a recreated screen opens the level that was played last.
     */
    public LevelRecord levelData;
    /**
     * Index 0 is the left picture and 1 the right; startLevel gives both the same spots list.
     */
    public DiffsImageView[] diffImageViews = new DiffsImageView[2];
    public Bitmap leftBitmap;
    /**
     * Set to null by startLevel. GameClock refuses to start while rightBitmap is null, so no time
     * counts before the pictures arrive.
     */
    public Bitmap rightBitmap;
    /** The right picture's decode sample size. */
    public int rightSampleSize;
    public BitmapLoadTask[] imageTasks = new BitmapLoadTask[2];
    public ViewGroup imagesContainer;
    public View wrongPositionContainer;
    /**
     * Pixel size of the flying found-marker, used for its width, its height and its centring
     * offset.
     */
    public int wrongPressSize;
    public Animation missAnimation;
    public ImageView livesMarker;
    /** Indexed by lives left, 0 to 5. */
    public int[] heartIcons = {R.drawable.game_lives_0, R.drawable.game_lives_1, R.drawable.game_lives_2,
            R.drawable.game_lives_3, R.drawable.game_lives_4, R.drawable.game_lives_5};
    /**
     * True only after a failed level; a success leaves it false. While it is true, hints are
     * refused and the clock will not start.
     */
    public boolean gameOver;
    public View gameOverPopup;
    public ViewGroup gameOverParticles;
    /**
     * Set elsewhere for the result screen; releaseAnimations cancels and drops them.
     */
    public Emitter[] leftStars;
    public Emitter[] rightStars;
    public ViewGroup nextContainer;
    public View skipButton;
    public View tryAgainContainer;
    public ImageView hintButton;
    /** Hint button while a hint regenerates, step 0 to 10. */
    public int[] hintIcons = {R.drawable.game_hint_regen_0, R.drawable.game_hint_regen_1, R.drawable.game_hint_regen_2,
            R.drawable.game_hint_regen_3, R.drawable.game_hint_regen_4, R.drawable.game_hint_regen_5,
            R.drawable.game_hint_regen_6, R.drawable.game_hint_regen_7, R.drawable.game_hint_regen_8,
            R.drawable.game_hint_regen_9, R.drawable.game_hint_regen_10};
    /**
     * True from onPause until onResume; GameClock will not start while it is set.
     */
    public boolean paused;
    public TextView hintsLeft;
    /**
     * Kept by updateHintButton; true when the timer holds at least one hint.
     */
    public boolean hintsAvailable;
    public TextView foundCounter;
    public View loadingView;
    public ViewGroup rootView;
    public ViewGroup adContainer;
    public TextView resultTitle;
    public View[] medalViews = new View[3];
    /**
     * Replaced rather than cleared by startLevel. Both picture views hold the same list, so a spot
     * marked found shows on both.
     */
    public List<SpotRegion> spots = new ArrayList<>();
    /**
     * Built with this fragment so that it can check gameOver, paused and the pictures before it
     * starts.
     */
    public final GameClock gameState = new GameClock(this);

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host must implement both interfaces; otherwise these casts throw ClassCastException.
        gameCallbacks = (GameCallbacks) context;
        gameHost = (ProgressProvider) context;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Cleared so that no callback reaches a detached activity.
        gameCallbacks = null;
        gameHost = null;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The arguments must carry a LevelRecord under "imagedata"; with no arguments, this line
        // throws.
        levelData = (LevelRecord) getArguments().getSerializable("imagedata");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_compare_images, container, false);
        rootView = (ViewGroup) root;
        // The list stays underneath: no touch may reach it.
        root.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });
        imagesContainer = root.findViewById(R.id.game_images);
        diffImageViews[0] = root.findViewById(R.id.game_left_image);
        diffImageViews[1] = root.findViewById(R.id.game_right_image);
        wrongPositionContainer = root.findViewById(R.id.game_wrong_position);
        wrongPressSize = getResources().getDimensionPixelSize(R.dimen.game_wrong_press_size);
        livesMarker = root.findViewById(R.id.game_lives);
        foundCounter = root.findViewById(R.id.game_found_counter);
        hintButton = root.findViewById(R.id.game_hint_button);
        hintsLeft = root.findViewById(R.id.game_hints_left);
        loadingView = root.findViewById(R.id.game_loading);
        adContainer = root.findViewById(R.id.game_ad_container);
        gameOverPopup = root.findViewById(R.id.game_over_popup);
        gameOverParticles = root.findViewById(R.id.game_over_particles);
        resultTitle = root.findViewById(R.id.game_result_title);
        medalViews[0] = root.findViewById(R.id.game_medal_level);
        medalViews[1] = root.findViewById(R.id.game_medal_heart);
        medalViews[2] = root.findViewById(R.id.game_medal_hint);
        nextContainer = root.findViewById(R.id.game_next_container);
        skipButton = root.findViewById(R.id.game_skip_button);
        tryAgainContainer = root.findViewById(R.id.game_try_again_container);

        // Consuming every event, including the down event, keeps the rest of each gesture coming
        // to the detector.
        final GestureDetector detector = new GestureDetector(getContext(), new GameTapListener(this));
        imagesContainer.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                detector.onTouchEvent(event);
                return true;
            }
        });
        hintButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                useHint();
            }
        });
        root.findViewById(R.id.game_back_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Follows the same path as the hardware back key, so the host gets the same first
                // say.
                handleBackKey(KeyEvent.KEYCODE_BACK);
            }
        });
        root.findViewById(R.id.game_next_button).setOnClickListener(new LevelClickListener(this));
        root.findViewById(R.id.game_try_again_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Reopens the same record with reset set, so a completed or out-of-hearts level
                // starts over, and no interstitial is shown.
                openLevel(levelData, true, false);
            }
        });
        skipButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                v.post(new ScreenRefreshRunnable(CompareImagesFragment.this));
            }
        });

        // The hint timer lives in the activity; this screen shows its steps.
        getHintTimer().listener = new PageController(this);
        // Runs whenever the view is created, so returning from the back stack reloads the level
        // from the provider.
        startLevel();
        return root;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Cleared first, because GameClock refuses to start while paused is set.
        paused = false;
        HintTimer timer = getHintTimer();
        // Refreshes the timer only when it holds no hints, as useHint does after the last hint is
        // spent.
        if (!timer.hasHints) {
            timer.refresh(false);
        }
        getView().post(new ControlRunnable(new ScreenOwner(gameState)));
        // A banner is requested only while the container is empty and ads are enabled, so later
        // resumes keep the banner already placed.
        if (adContainer.getChildCount() <= 0 && gameHost.getProgressStore().isAdEnabled()) {
            BannerAdManager.getInstance().listener = new ScreenResultListener(this);
            BannerAdManager.getInstance().refresh(getContext(), false);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // The order matters: the clock is stopped, which adds the running stretch to spentMs,
        // before saveTime writes the total.
        paused = true;
        gameState.setActive(false);
        saveTime();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        releaseAnimations();
        HintTimer timer = getHintTimer();
        // Clears the listener only if it still belongs to this screen, so a newer screen's
        // listener survives.
        if (timer != null && timer.listener != null && timer.listener.game == this) {
            timer.listener = null;
        }
    }

    public HintTimer getHintTimer() {
        // Needs a MainActivity host; the timer is held there across screens.
        return ((MainActivity) getActivity()).hintTimer;
    }

    public GameClock getGameState() {
        return gameState;
    }

    /**
     * Added, not detached or being removed, and the activity alive.
     */
    public boolean isUiActive() {
        return isAdded() && !isDetached() && !isRemoving() && getView() != null
                && getActivity() != null && !getActivity().isFinishing() && !getActivity().isDestroyed();
    }

    public boolean isLevelComplete() {
        // No spots, as before any row is read or for a level without rows, never counts as
        // complete.
        if (spots.isEmpty()) {
            return false;
        }
        for (SpotRegion spot : spots) {
            if (spot.state != SpotRegion.SpotState.found) {
                return false;
            }
        }
        return true;
    }

    /**
     * Shows the current level from the start of its stored state: spots from the errors rows,
     * hearts, counter, hint button, then loads both pictures.
     */
    public void startLevel() {
        // Stops the stars and the next-button pulse left over from an earlier result on this
        // screen.
        releaseAnimations();
        gameOver = false;
        // Takes baseSeconds from levelData, so levelData must already be the level being started.
        gameState.reset();
        // The pictures are cleared so that the clock cannot start until the new ones arrive.
        leftBitmap = null;
        rightBitmap = null;
        gameOverPopup.setVisibility(View.GONE);
        wrongPositionContainer.setVisibility(View.GONE);
        spots = new ArrayList<>();
        // Rows of this level in _id order; columns are read by position, 0 to 5, in the order of
        // this projection.
        Cursor cursor = getActivity().getContentResolver().query(Info.errorsUri,
                new String[]{"_id", "left_side", "top_side", "right_side", "bottom_side", "found"},
                "stage_id=?", new String[]{String.valueOf(levelData.id)}, "_id ASC");
        if (cursor != null) {
            while (cursor.moveToNext()) {
                // The rect is built from left, top, right and bottom. The row's _id becomes the
                // spot's index, which markDiffFound later uses to update that row.
                SpotRegion spot = new SpotRegion(new RectF(cursor.getInt(1), cursor.getInt(2), cursor.getInt(3), cursor.getInt(4)), cursor.getInt(0));
                // A found value of 1 restores a difference found in an earlier session.
                if (cursor.getInt(5) == 1) {
                    spot.state = SpotRegion.SpotState.found;
                }
                spots.add(spot);
            }
            cursor.close();
        }
        for (DiffsImageView view : diffImageViews) {
            // Drops the previous level's picture while the new one decodes.
            view.setImageDrawable(null);
            view.spots = spots;
            view.updateSpots();
        }
        // noHearts counts hearts lost: 2 lost shows icon 3, and 5 or more lost clamps to icon 0.
        livesMarker.setImageResource(heartIcons[Math.max(0, 5 - levelData.noHearts)]);
        updateCounter();
        updateHintButton();
        loadingView.setVisibility(View.VISIBLE);
        // Less than 1 GiB of memory decodes at half size.
        int sampleSize = gameCallbacks != null && gameCallbacks.getTotalMemoryMb() < 1024 ? 2 : 1;
        new ImageLoadTask(this, sampleSize).run();
    }

    /**
     * Both pictures are decoded; the left one is already shown. The right picture is drawn over a
     * copy of the left one, so a partial overlay and a full picture both give the right image,
     * at the left picture's size and sample size.
     */
    public void setupImagePair(Bitmap left, Bitmap right, int sampleSize) {
        // A mutable ARGB_8888 copy, so drawing onto it leaves the left bitmap untouched.
        Bitmap pair = left.copy(Bitmap.Config.ARGB_8888, true);
        // A null source takes the whole right bitmap. The destination is the copy's full bounds,
        // so the right bitmap is stretched to fit.
        new Canvas(pair).drawBitmap(right, null, new Rect(0, 0, pair.getWidth(), pair.getHeight()), null);
        BitmapDrawable drawable = new BitmapDrawable(getResources(), pair);
        // Matches the drawable to the bitmap's density so that it is not scaled again when drawn.
        drawable.setTargetDensity(pair.getDensity());
        diffImageViews[1].setImageDrawable(drawable);
        // Both views then map the spot rectangles with the same sample size.
        diffImageViews[1].sampleSize = diffImageViews[0].sampleSize;
        diffImageViews[1].post(new RefreshViewRunnable(this));
        loadingView.setVisibility(View.GONE);
        if (gameHost != null) {
            SoundController sounds = gameHost.getHolder();
            sounds.playSound(sounds.levelStartSound);
        }
        // A level already complete when opened shows the popup at once: animate false makes the
        // fade last 1 ms, and restored true skips completeLevel.
        if (isLevelComplete()) {
            // a completed level opened to look at it
            showGameOver(false, true, levelData.noHearts == 0, levelData.noHints == 0, false, true);
        } else {
            // Counts time only when resumed; setActive also refuses while the right picture is
            // missing or the level is over.
            gameState.setActive(isResumed());
        }
    }

    public void updateCounter() {
        int found = 0;
        for (SpotRegion spot : spots) {
            if (spot.state == SpotRegion.SpotState.found) {
                found++;
            }
        }
        // With 3 of 7 spots found, the string receives 3 and 7.
        foundCounter.setText(getString(R.string.game_found_counter, found, spots.size()));
    }

    /**
     * Stores the find (errors.found, stages.score) and completes the level on the last one.
     */
    public void markDiffFound(int spotIndex) {
        // spotIndex is the position in spots, while spot.index is the _id of the errors row.
        SpotRegion spot = spots.get(spotIndex);
        ContentValues found = new ContentValues();
        found.put("found", 1);
        getActivity().getContentResolver().update(Info.errorsUri, found, "_id=?", new String[]{String.valueOf(spot.index)});
        // score grows by one per call and is written to the level's stages row.
        levelData.score++;
        ContentValues score = new ContentValues();
        score.put("score", levelData.score);
        getActivity().getContentResolver().update(Info.stagesUri, score, "_id=?", new String[]{String.valueOf(levelData.id)});
        updateCounter();
        if (isLevelComplete()) {
            // animate true and restored false, so the popup fades in over 500 ms and completeLevel
            // runs.
            showGameOver(false, true, levelData.noHearts == 0, levelData.noHints == 0, true, false);
        }
    }

    /**
     * Flies a found-marker from the tap to the counter.
     */
    public void animateToCounter(MotionEvent e) {
        final ImageView marker = new ImageView(getContext());
        // Chapter 2 uses its own found icon.
        marker.setImageResource(levelData.chapterId == 2 ? R.drawable.icon_difference_special_true : R.drawable.icon_difference_true);
        RelativeLayout.LayoutParams margins = (RelativeLayout.LayoutParams) imagesContainer.getLayoutParams();
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(wrongPressSize, wrongPressSize);
        // Tap points are relative to the pictures container. Adding its margins places the marker
        // in root coordinates, centred on the tap: a tap at x 100 with margin 20 and size 40 gives
        // 100 + 20 - 20 = 100.
        params.leftMargin = (int) (e.getX() + margins.leftMargin - wrongPressSize / 2f);
        params.topMargin = (int) (e.getY() + margins.topMargin - wrongPressSize / 2f);
        rootView.addView(marker, params);
        // The distance from the marker's corner to where that corner sits when the marker is
        // centred on the counter.
        float toX = foundCounter.getLeft() + foundCounter.getWidth() / 2f - wrongPressSize / 2f - params.leftMargin;
        float toY = foundCounter.getTop() + foundCounter.getHeight() / 2f - wrongPressSize / 2f - params.topMargin;
        TranslateAnimation flight = new TranslateAnimation(0, toX, 0, toY);
        flight.setDuration(600L);
        // Keeps the marker at the counter until it is removed.
        flight.setFillAfter(true);
        flight.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // Removal is posted rather than done in the animation callback, which runs while
                // the view tree draws.
                rootView.post(new Runnable() {
                    @Override
                    public void run() {
                        marker.clearAnimation();
                        rootView.removeView(marker);
                    }
                });
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });
        marker.startAnimation(flight);
    }

    /**
     * Ends the level: on success completes it (unless it was completed before), then shows the
     * result popup; its views appear through RevealEndListener when the popup has faded in.
     */
    public void showGameOver(boolean failed, boolean success, boolean heartMedal, boolean hintMedal, boolean animate, boolean restored) {
        gameOver = failed;
        // Stopping the clock and saving before completeLevel puts the final time into the
        // time_spent that it writes.
        gameState.setActive(false);
        saveTime();
        if (success && !restored) {
            completeLevel();
        }
        if (gameCallbacks != null) {
            // Called with enabled true and withAd false on every result.
            gameCallbacks.showResult(success, true, false, levelData.score);
        }
        List<View> views = new ArrayList<>();
        List<View> medals = new ArrayList<>();
        resultTitle.setText(success ? R.string.game_level_complete : R.string.game_level_failed);
        views.add(resultTitle);
        // Every medal is hidden first, and the earned ones become INVISIBLE, keeping their place
        // until RevealEndListener shows them. A win with no hearts lost and one hint used gives
        // views of title, level medal and heart medal, with last index 2.
        for (View medal : medalViews) {
            medal.setVisibility(View.GONE);
        }
        if (success) {
            // The level medal comes with every success.
            medals.add(medalViews[0]);
            if (heartMedal) {
                medals.add(medalViews[1]);
            }
            if (hintMedal) {
                medals.add(medalViews[2]);
            }
        }
        for (View medal : medals) {
            medal.setVisibility(View.INVISIBLE);
            views.add(medal);
        }
        resultTitle.setVisibility(View.INVISIBLE);
        // The next button is shown, while skip and try again stay hidden on this path.
        nextContainer.setVisibility(View.VISIBLE);
        skipButton.setVisibility(View.GONE);
        tryAgainContainer.setVisibility(View.GONE);
        final AnimationEndListener reveal = new RevealEndListener(this, success, views, views.size() - 1, medals);
        gameOverPopup.setVisibility(View.VISIBLE);
        AlphaAnimation fadeIn = new AlphaAnimation(0f, 1f);
        // A non-animated popup still fades over 1 ms, so the reveal runs through the same end
        // callback.
        fadeIn.setDuration(animate ? 500L : 1L);
        fadeIn.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                reveal.onAnimationEnd(animation);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });
        gameOverPopup.startAnimation(fadeIn);
    }

    /**
     * Marks the level completed, unlocks the next level of its chapter and counts the
     * completion: the 21st asks for a rating, the remote-config count starts the interstitials.
     */
    public void completeLevel() {
        levelData.completed = 1;
        levelData.wasCompleted = 1;
        ContentValues values = new ContentValues();
        values.put("completed", 1);
        values.put("wascompleted", 1);
        values.put("time_spent", levelData.timeSpent);
        getActivity().getContentResolver().update(Info.stagesUri, values, "_id=?", new String[]{String.valueOf(levelData.id)});
        // Finds the next level of the same chapter: a later order_id, or the same one with a
        // higher image_nr. With order 3 and image 2, order 3 image 3 or any order 4 matches, and
        // only the first row returned is unlocked.
        String after = String.valueOf(levelData.orderId);
        Cursor next = getActivity().getContentResolver().query(Info.stagesUri, new String[]{"_id"},
                "chapter_id=? AND (order_id>? OR (order_id=? AND image_nr>?))",
                new String[]{String.valueOf(levelData.chapterId), after, after, String.valueOf(levelData.imageNr)}, null);
        if (next != null) {
            if (next.moveToFirst()) {
                ContentValues unlock = new ContentValues();
                unlock.put("locked", 0);
                getActivity().getContentResolver().update(Info.stagesUri, unlock, "_id=?", new String[]{String.valueOf(next.getInt(0))});
            }
            next.close();
        }
        // Captured now because the runnables may run after this screen has gone.
        final MainActivity activity = (MainActivity) getActivity();
        // The first runnable asks for a rating and the second preloads an interstitial;
        // recordCompletion decides when each one runs.
        gameHost.getProgressStore().recordCompletion(new Runnable() {
            @Override
            public void run() {
                activity.onRateRequested();
            }
        }, new Runnable() {
            @Override
            public void run() {
                InterstitialAdManager.getInstance().preload(activity, false);
            }
        });
        // Once they are due, an interstitial is ready for every next level (as in story mode).
        InterstitialAdManager interstitials = InterstitialAdManager.getInstance();
        // Preloads only once interstitials are due and no fresh ad is held, meaning there is none
        // at all or the held one has expired.
        if (gameHost.getProgressStore().hasReachedFrequency() && (interstitials.currentAd == null || interstitials.isExpired(interstitials.currentAd))) {
            interstitials.preload(activity, false);
        }
    }

    /**
     * Stores the time played so far (whole seconds, rounded up) in the record and stages.time_spent.
     */
    public void saveTime() {
        // Skipped before a level is set or once the screen has no activity.
        if (levelData == null || getActivity() == null) {
            return;
        }
        // Milliseconds round up to whole seconds: 120 stored plus 1500 ms gives 120 + (1500 + 999)
        // / 1000 = 122; 2000 ms adds exactly 2, and 0 ms adds 0.
        levelData.timeSpent = gameState.baseSeconds + (int) ((gameState.elapsed() + 999) / 1000);
        ContentValues values = new ContentValues();
        values.put("time_spent", levelData.timeSpent);
        getActivity().getContentResolver().update(Info.stagesUri, values, "_id=?", new String[]{String.valueOf(levelData.id)});
        // The reset then takes the new total as baseSeconds and clears spentMs, so the same time
        // is never added twice.
        gameState.reset();
    }

    /**
     * Uses a hint: one less in the timer, stages.no_hints up, a burst on the first unfound spot.
     * With none left the button only waits for the timer.
     */
    public void useHint() {
        HintTimer timer = getHintTimer();
        // Refused after a failure, after completion and when no hint is left.
        if (gameOver || isLevelComplete() || timer.hintCount <= 0) {
            return;
        }
        timer.hintCount--;
        // The spent hint is saved through the timer straight away.
        timer.save();
        levelData.noHints++;
        ContentValues values = new ContentValues();
        values.put("no_hints", levelData.noHints);
        getActivity().getContentResolver().update(Info.stagesUri, values, "_id=?", new String[]{String.valueOf(levelData.id)});
        updateHintButton();
        Rect rect = new Rect();
        diffImageViews[0].getHitRect(rect);
        // The listener receives the left picture's hit rectangle in its parent's coordinates.
        diffImageViews[0].setHintListener(new HintShowListener(this, diffImageViews[0], rect));
        if (timer.hintCount == 0) {
            // the last hint is used: regeneration starts
            timer.hasHints = false;
            // Regeneration counts from zero.
            timer.elapsed = 0;
            timer.refresh(false);
        }
    }

    /**
     * The normal hint button: ready with hints left, the first regeneration step without.
     */
    public void updateHintButton() {
        HintTimer timer = getHintTimer();
        hintsAvailable = timer.hintCount > 0;
        hintButton.setImageResource(hintsAvailable ? R.drawable.game_hint_ready : hintIcons[0]);
        // With 0 hints the count text is still set, to 0, but it is hidden.
        hintsLeft.setText(String.valueOf(timer.hintCount));
        hintsLeft.setVisibility(hintsAvailable ? View.VISIBLE : View.GONE);
    }

    /**
     * Stops the star emitters and the pulse of the next button.
     */
    public void releaseAnimations() {
        // Either array is null before any result has been shown or after an earlier release.
        for (Emitter[] stars : new Emitter[][]{leftStars, rightStars}) {
            if (stars != null) {
                for (Emitter emitter : stars) {
                    emitter.cancel();
                }
            }
        }
        leftStars = null;
        rightStars = null;
        // nextContainer is null only when the view was never created.
        if (nextContainer != null) {
            nextContainer.clearAnimation();
        }
    }

    /**
     * Grows and shrinks the view endlessly.
     */
    public void startPulse(ViewGroup view) {
        // Scales to 115% around the centre. REVERSE makes each 600 ms grow followed by a 600 ms
        // shrink, until releaseAnimations clears it.
        ScaleAnimation pulse = new ScaleAnimation(1f, 1.15f, 1f, 1.15f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        pulse.setDuration(600L);
        pulse.setRepeatCount(Animation.INFINITE);
        pulse.setRepeatMode(Animation.REVERSE);
        view.setVisibility(View.VISIBLE);
        view.startAnimation(pulse);
    }

    /**
     * The level after this one in the list's order (order_id, then image_nr); with unlockedOnly
     * only an unlocked one. Columns are MainActivity.DB_COLUMNS.
     */
    public Cursor queryNextCursor(boolean unlockedOnly) {
        String after = String.valueOf(levelData.orderId);
        // Ties break by chapter, so the same order_id and image_nr with a higher chapter_id also
        // follows. The caller must close the cursor, which ContentResolver.query may return as
        // null.
        return getActivity().getContentResolver().query(Info.stagesUri, MainActivity.DB_COLUMNS,
                "(order_id>? OR (order_id=? AND image_nr>?) OR (order_id=? AND image_nr=? AND chapter_id>?))" + (unlockedOnly ? " AND locked=0" : ""),
                new String[]{after, after, String.valueOf(levelData.imageNr), after, String.valueOf(levelData.imageNr), String.valueOf(levelData.chapterId)},
                "order_id ASC,image_nr ASC,chapter_id ASC");
    }

    /**
     * Plays another level (or this one again) in place, once its pictures are there (downloaded
     * first as from the list; a failed download toasts and leaves this level). With reset a
     * completed or failed level starts over; withAd shows an interstitial first once they are
     * due, pausing the clock.
     */
    public void openLevel(final LevelRecord record, final boolean reset, final boolean withAd) {
        ((MainActivity) getActivity()).loadLevel(record, new ResultCallback<Boolean>() {
            @Override
            public void onResult(Boolean loaded) {
                // The download may finish after the screen is gone; nothing happens then, or when
                // loading failed.
                if (loaded && isUiActive()) {
                    playLevel(record, reset, withAd);
                }
            }
        });
    }

    /**
     * openLevel once the level's pictures are there.
     */
    public void playLevel(LevelRecord record, boolean reset, boolean withAd) {
        // Saved while levelData is still the old level, so its time goes to its own row.
        saveTime();
        // Only a completed level, or one with 5 or more hearts lost, is reset.
        if (reset && (record.completed == 1 || record.noHearts >= 5)) {
            ((MainActivity) getActivity()).resetLevelProgress(record);
        }
        levelData = record;
        // Kept in the arguments so that a recreated screen reopens this level.
        getArguments().putSerializable("imagedata", record);
        startLevel();
        if (withAd && gameHost.getProgressStore().hasReachedFrequency()) {
            // The clock stops for the ad, and the ControlRunnable is handed to showAd.
            gameState.setActive(false);
            InterstitialAdManager.getInstance().showAd(getActivity(), new ControlRunnable(new ScreenOwner(gameState)));
        }
    }

    /**
     * Back to the level list, which shows the new progress.
     */
    public void openImagesScreen() {
        if (!isUiActive()) {
            return;
        }
        gameState.setActive(false);
        // Stop first, then save, so the current stretch is counted once.
        saveTime();
        new MainActivityRunnable(new ScreenOwner(gameState)).run();
        // Pops back through the "compareimage" entry inclusively, removing this screen and
        // anything above it.
        getParentFragmentManager().popBackStack("compareimage", FragmentManager.POP_BACK_STACK_INCLUSIVE);
    }

    /**
     * Puts the loaded banner at the bottom of the game screen.
     */
    public static void handleAdLoaded(CompareImagesFragment fragment) {
        if (!fragment.isUiActive() || BannerAdManager.getInstance().currentAd == null) {
            return;
        }
        // A View can have only one parent, so the banner is taken from its old container first;
        // adding it while it still has a parent would throw IllegalStateException.
        View banner = BannerAdManager.getInstance().currentAd.ad;
        ViewParent parent = banner.getParent();
        if (parent instanceof ViewGroup) {
            ((ViewGroup) parent).removeView(banner);
        }
        fragment.adContainer.removeAllViews();
        fragment.adContainer.addView(banner);
    }

    /**
     * Back leaves the level for the list unless the host takes it.
     */
    public boolean handleBackKey(int keyCode) {
        // The host gets the first say; true is returned either way, so the key never falls
        // through.
        if (gameCallbacks != null && gameCallbacks.onBackPressed(levelData, this)) {
            return true;
        }
        openImagesScreen();
        return true;
    }

    /**
     * Time played on the level while the screen is active.
     */
    public static class GameClock {
        public final CompareImagesFragment fragment;
        public boolean active;
        /**
         * Start of the running stretch, on the elapsed-realtime clock.
         */
        public long since;
        /**
         * Milliseconds of finished stretches since the last reset.
         */
        public long spentMs;
        /**
         * Seconds stored for the level when reset last ran.
         */
        public int baseSeconds;

        public GameClock(CompareImagesFragment fragment) {
            this.fragment = fragment;
        }

        public void setActive(boolean active) {
            // Starting is refused while the level is failed, complete or paused, or while it is
            // missing its right picture; stopping is always allowed.
            if (active && (fragment.gameOver || fragment.isLevelComplete() || fragment.paused || fragment.rightBitmap == null)) {
                return;
            }
            // Repeated calls with the same state change nothing, so a stretch is never counted
            // twice.
            if (active != this.active) {
                if (active) {
                    since = SystemClock.elapsedRealtime();
                } else {
                    spentMs += SystemClock.elapsedRealtime() - since;
                }
                this.active = active;
            }
        }

        public long elapsed() {
            // spentMs of 4000 plus a stretch that has run for 1500 ms gives 5500.
            return spentMs + (active ? SystemClock.elapsedRealtime() - since : 0);
        }

        /** Starts counting again from the record's stored time. */
        public void reset() {
            baseSeconds = fragment.levelData.timeSpent;
            spentMs = 0;
            // since moves to now, so an active clock restarts its stretch from this point.
            since = SystemClock.elapsedRealtime();
        }
    }

    public interface GameCallbacks {
        boolean hasNextLevel();

        /**
         * Below 1024, startLevel decodes the pictures at half size.
         */
        double getTotalMemoryMb();

        boolean canContinue();

        void onBackPressed2();

        /**
         * true means the host has handled back, and this screen stays.
         */
        boolean onBackPressed(LevelRecord levelRecord, CompareImagesFragment fragment);

        void onDifferenceTapped(boolean found);

        void showResult(boolean won, boolean enabled, boolean withAd, int scorePg);
    }

    public interface AnimationEndListener {
        /**
         * Called at the end of the popup's fade-in; RevealEndListener is the implementation used
         * here.
         */
        void onAnimationEnd(Animation animation);
    }
}
