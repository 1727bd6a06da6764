/*
 * Hosts every game screen in one container and serves as the callback target for the menu, level
 * list, game, settings and rating screens. onCreate starts a consent request and registers on the
 * event bus. It then builds the progress store, sound controller and hint timer, shows the menu
 * and pushes the level list over it. Tapping a level makes loadLevel get its pictures from the
 * bundled range, the cache or a download. showCompletedDialog then either asks how to replay a
 * completed level or opens the game screen directly. onDestroy releases the sounds and strips
 * listeners, loaders and queued ads from the ad manager singletons.
 */
package com.quaravia.finddiff.game;

import android.app.ActivityManager;
import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.VibrationEffect;
import android.os.Vibrator;
import android.transition.Fade;
import android.util.SparseArray;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.Toast;

import androidx.annotation.Keep;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.quaravia.finddiff.provider.Info;
import com.eitwze.find.the.differences.games.R;
import com.dorroro.LocalApplication;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.ump.ConsentDebugSettings;
import com.google.android.ump.ConsentForm;
import com.google.android.ump.ConsentInformation;
import com.google.android.ump.ConsentRequestParameters;
import com.google.android.ump.FormError;
import com.google.android.ump.UserMessagingPlatform;
import com.umeng.analytics.MobclickAgent;

import app.ad.manager.InterstitialAdManager;
import app.ad.manager.RewardedAdManager;
import app.ad.base.AdHolder;
import app.ad.base.BaseAdLoader;
import app.callback.ResultCallback;
import app.game.common.util.Analytics;
import app.util.NetworkUtil;
import app.progress.LevelRecord;
import app.async.BitmapLoader;
import app.async.HintTimer;
import app.async.LevelAdapter;
import app.async.PathCallback;
import app.async.ProgressProvider;
import app.async.ScoreCallback;
import app.async.ProgressStore;
import app.async.SoundController;
import app.game.compare.CompareImagesFragment;
import app.game.compare.ImageListFragment;
import app.game.compare.MainMenuFragment;
import app.game.compare.RateDialog;
import app.game.compare.RateSimpleDialog;
import app.game.compare.ScreenUpdateRunnable;
import app.game.compare.SettingsFragment;
import app.image.StorageImageLoader;
import app.settings.AppSettings;
import app.main.RemoteConfigManager;
import app.ads.banner.BannerAdManager;
import app.ads.model.ToggleState;
import app.util.StringUtils;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class MainActivity extends AppCompatActivity implements CompareImagesFragment.GameCallbacks, MainMenuFragment.MainMenuListener, ProgressProvider, RateDialog.RateListener, SettingsFragment.SettingsListener, PathCallback, ScoreCallback, ImageListFragment.ImageListListener {
    /**
     * Column names of a stage row; score, completed, no_hearts, no_hints and time_spent are also
     * the columns resetLevelProgress zeroes.
     */
    public static final String[] DB_COLUMNS = {
        "_id", "image_nr", "score", "max", "completed", "no_hearts",
        "no_hints", "locked", "order_id", "wascompleted", "time_spent", "chapter_id"
    };

    /**
     * Created in onCreate and shared with the sound controller; getProgressStore also creates it
     * on demand if a caller asks before onCreate.
     */
    public ProgressStore prefsHolder;
    public SoundController audioController;
    public SparseArray<Object> pendingResults;
    public static boolean soundOn;
    /**
     * True when either the sound_set_on or the musik_set_on preference is true; both default to
     * false.
     */
    public boolean musicEnabled = false;
    /**
     * When true, the next back press during a game shows the image list and clears the flag;
     * onKeyDown is the only reader shown.
     */
    public boolean returnToImages = false;
    /**
     * Holds the hint count that GameState reads and changes; onRated calls restore on it when
     * asked to notify.
     */
    public HintTimer hintTimer;
    /**
     * Stays 0.0 until onCreate fills it from the system memory info.
     */
    public double totalMemoryMb;

    public MainActivity() {
        this.pendingResults = new SparseArray(2);
    }

    /**
     * Static, so it can be read without an instance; true from onResume until onStop.
     */
    public static boolean resumed = false;
    /**
     * The full-screen overlay added by handleCoverView; non-null while it is in the layout.
     */
    public View splashView;

    /**
     * Event bus subscriber for ToggleState; an enabled state adds a black overlay when a splash ad
     * is ready, and a disabled state removes it.
     */
    @Subscribe
    @Keep
    public void handleCoverView(ToggleState state) {
        if (state.enabled) {
            if (splashView != null) {
                // Repeated enabled events keep a single overlay.
                return;
            }
            // Without a ready splash ad no overlay is added and splashView stays null.
            if (LocalApplication.instance.splashAdManager.isAdReady()) {
                this.splashView = View.inflate(this, R.layout.activity_splash, null);
                // The black background hides the fragments below while the overlay is up.
                splashView.setBackgroundColor(Color.BLACK);
                // MATCH_PARENT for both width and height, so the overlay covers the whole
                // content area.
                addContentView(splashView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            }
        } else {
            if (splashView != null) {
                // splashView is cleared only after an attached overlay has been taken out of its
                // parent.
                if (splashView.isAttachedToWindow()) {
                    // removing the view only from parent
                    ViewParent parent = splashView.getParent();
                    if (parent instanceof ViewGroup) {
                        ((ViewGroup) parent).removeView(splashView);
                    }
                    // Clearing the field lets the next enabled event add a fresh overlay.
                    splashView = null;
                }
            }
        }
    }

    /**
     * Shows a fragment in main_content unless the activity is destroyed; animate gives it a 500 ms
     * fade on entry, and addToBackStack records the transaction under the same tag.
     */
    public void showFragment(Fragment baseFragment, String tag, boolean addToBackStack, boolean animate) {
        if (!this.isDestroyed()) {
            FragmentManager supportFragmentManager = getSupportFragmentManager();
            if (animate) {
                Fade fade = new Fade();
                fade.setDuration(500);
                baseFragment.setEnterTransition(fade);
            }
            FragmentTransaction transaction = supportFragmentManager.beginTransaction();
            // The game screen is added over the current fragment rather than replacing it, so the
            // list below stays in the container; popping the back stack removes the game and
            // reveals it again.
            if (baseFragment instanceof CompareImagesFragment) {
                transaction.add(R.id.main_content, baseFragment, tag);
            } else {
                // replace removes every fragment currently in main_content, including a game
                // screen added earlier.
                transaction.replace(R.id.main_content, baseFragment, tag);
            }
            if (addToBackStack) {
                transaction.addToBackStack(tag);
            }
            if (supportFragmentManager.isStateSaved()) {
                // Once the activity has stopped or saved its state (a download that ended in the
                // background), commit would throw; the screen still opens and shows on return.
                transaction.commitAllowingStateLoss();
                return;
            }
            // commit is asynchronous, so the fragment is not findable by tag until the transaction
            // runs.
            transaction.commit();
        }
    }

    /**
     * Failure listener for requestConsentInfoUpdate, passed as a method reference in onCreate.
     */
    public static void logConsentFailure(FormError error) {
        String.format("%s: %s", error.getErrorCode(), error.getMessage());
    }

    /**
     * Dismiss listener for the consent form; the error is null when the form closed without one,
     * hence the check.
     */
    public static void logConsentError(FormError error) {
        if (error != null) {
            String.format("%s: %s", error.getErrorCode(), error.getMessage());
        }
    }

    /**
     * Kept from onCreate, where the consent update request is started on it.
     */
    public ConsentInformation consentInformation;

    /**
     * Runs when the consent info update succeeds; the platform shows the form only when consent is
     * required and reports its closing to logConsentError.
     */
    public void onConsentInfoUpdated() {
        ConsentForm.OnConsentFormDismissedListener onDismiss = MainActivity::logConsentError;
        UserMessagingPlatform.loadAndShowConsentFormIfRequired(this, onDismiss);
    }

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.activity_main);
        ConsentDebugSettings.Builder debugBuilder = new ConsentDebugSettings.Builder(MainActivity.this);
        debugBuilder.build();
        ConsentRequestParameters.Builder paramsBuilder = new ConsentRequestParameters.Builder();
        ConsentRequestParameters params = paramsBuilder.build();
        this.consentInformation = UserMessagingPlatform.getConsentInformation(this);
        // The request is asynchronous: success calls onConsentInfoUpdated and failure calls
        // logConsentFailure, while the game setup below goes ahead without waiting.
        consentInformation.requestConsentInfoUpdate(MainActivity.this, params, this::onConsentInfoUpdated, MainActivity::logConsentFailure);
        // Registration lets handleCoverView receive ToggleState events; onDestroy unregisters.
        EventBus.getDefault().register(this);

        MobclickAgent.onPageStart("main");

        // The store must exist before the sound controller, which takes it as an argument.
        prefsHolder = new ProgressStore(this);
        audioController = new SoundController(this, prefsHolder);
        musicEnabled = prefsHolder.prefs.getBoolean("sound_set_on", false) || prefsHolder.prefs.getBoolean("musik_set_on", false);
        this.hintTimer = new HintTimer(this);
        ActivityManager activityManager = (ActivityManager) getApplicationContext().getSystemService(ACTIVITY_SERVICE);
        ActivityManager.MemoryInfo memoryInfo = new ActivityManager.MemoryInfo();
        activityManager.getMemoryInfo(memoryInfo);
        double totalBytes = memoryInfo.totalMem;
        if (!Double.isNaN(totalBytes)) {
            // Bytes to MiB, for example 4294967296 / 1048576 = 4096.0.
            totalMemoryMb = totalBytes / 1048576.0D;
        }

        // Both branches show the menu with the image list over it and preload a rewarded ad. The
        // only difference is that the first run clears first_play, so this branch runs once per
        // install.
        if (prefsHolder.prefs.getBoolean("first_play", true)) {
            // The main menu is the first screen; the level list opens over it on the back stack,
            // so pressing back from the list returns to the menu.
            showFragment(new MainMenuFragment(), "mainmenu", false, false);
            // onStartGame pushes the level list on the back stack over the menu.
            onStartGame();
            RewardedAdManager.getInstance().load(MainActivity.this, false);
            // apply writes asynchronously, so the flag is saved without blocking startup.
            prefsHolder.prefs.edit().putBoolean("first_play", false).apply();
        } else {
            showFragment(new MainMenuFragment(), "mainmenu", false, false);
            onStartGame();
            RewardedAdManager.getInstance().load(MainActivity.this, false);
        }
        // The switch reads the setting on every call, so a change to the preference takes effect
        // without replacing the switch. The switch also holds a reference to this activity. The
        // same object is the settings and hint counter the story mode reads.
        StorageImageLoader.storageSwitch = AppSettings.instance = new GameState();
    }

    /**
     * The sound gate, storage switch and hint counter of this activity, as the story reads them.
     */
    public class GameState extends AppSettings {
        /**
         * Reads the store on each call, so the current setting is returned.
         */
        public boolean isMusicEnabled() {
            return prefsHolder.isMusicOn();
        }

        public boolean isSoundEnabled() {
            return prefsHolder.isSoundOn();
        }

        /**
         * Reads the count straight from the hint timer, so it reflects every change made through
         * addHints.
         */
        public int getHintCount() {
            return hintTimer.hintCount;
        }

        /**
         * Adds delta to the stored count and saves it; for example a count of 3 with addHints(-1)
         * becomes 2.
         */
        public void addHints(int delta) {
            hintTimer.hintCount += delta;
            hintTimer.save();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        MobclickAgent.onPageEnd("main");
        EventBus.getDefault().unregister(this);

        // Release the sound pool holding every effect, and the music player
        SoundController sounds = audioController;
        // The pool and player belong to this activity's controller; once released they cannot play
        // again.
        sounds.loader.pool.release();
        sounds.music.player.release();

        // Detach ad callbacks so the managers no longer reference this activity
        InterstitialAdManager interstitial = InterstitialAdManager.getInstance();
        // The interstitial loader is destroyed and dropped, needsReset is set and its listener
        // removed.
        interstitial.loader.destroy();
        interstitial.loader = null;
        interstitial.needsReset = true;
        interstitial.listener = null;
        AdHolder currentAd = interstitial.currentAd;
        // currentAd is null when no interstitial was loaded or showing; queued ads stay in
        // pendingAds with only their callbacks cleared.
        if (currentAd != null) {
            ((InterstitialAd) currentAd.ad).setFullScreenContentCallback(null);
            interstitial.currentAd = null;
        }
        for (AdHolder holder : interstitial.pendingAds) {
            ((InterstitialAd) holder.ad).setFullScreenContentCallback(null);
        }

        // The rewarded manager loses its activity, ready ads, callbacks and loader.
        RewardedAdManager rewarded = RewardedAdManager.getInstance();
        rewarded.pendingActivity = null;
        rewarded.readyAds.clear();
        rewarded.needsReset = true;
        rewarded.rewardCallback = null;
        rewarded.adListener = null;
        rewarded.loader.destroy();
        rewarded.loader = null;

        BannerAdManager banner = BannerAdManager.getInstance();
        BaseAdLoader bannerLoader = banner.adLoader;
        // The banner loader may be null, hence the check, unlike the interstitial and rewarded
        // loaders, which are destroyed directly.
        if (bannerLoader != null) {
            bannerLoader.destroy();
        }
        banner.adLoader = null;
        banner.dirty = true;
        banner.listener = null;
        banner.pendingAds.clear();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent keyEvent) {
        // The tag matches the one openCompareFragment uses.
        CompareImagesFragment compareImagesFragment = (CompareImagesFragment) getSupportFragmentManager().findFragmentByTag("compareimage");
        // The back key is only intercepted while the game fragment exists.
        // With returnToImages set, the first back press shows the image list and clears the flag
        // instead of passing the key to the game.
        if (keyCode == KeyEvent.KEYCODE_BACK && compareImagesFragment != null) {
            if (returnToImages) {
                returnToImages = false;
                ImageListFragment fragment = new ImageListFragment();
                fragment.setArguments(new Bundle());
                // The list is not added to the back stack; replace takes the game screen out of
                // the container.
                showFragment(fragment, "images", false, true);
                return true;
            }
            // The game fragment's answer decides whether the key is consumed.
            return compareImagesFragment.handleBackKey(keyCode);
        }
        // Other keys, and back with no game screen, get default handling.
        return super.onKeyDown(keyCode, keyEvent);
    }

    @Override
    public void onResume() {
        super.onResume();
        resumed = true;
        // Analytics session resume, paired with onPause.
        MobclickAgent.onResume(this);
        // This start is paired with the pause in onStop, so music plays while the activity is
        // visible; playMusic follows the music setting and prepares a stopped player first.
        audioController.playMusic();
    }

    @Override
    public void onPause() {
        super.onPause();

        MobclickAgent.onPause(this);
    }

    @Override
    public void onStop() {
        super.onStop();
        resumed = false;
        // Pauses instead of releasing, so onResume can start the same player again.
        audioController.music.player.pause();
    }

    @Override
    public int scoreFor(boolean time) {
        return 0;
    }

    @Override
    public boolean hasNextLevel() {
        return false;
    }

    /**
     * Returns the total device memory in megabytes.
     */
    @Override
    public double getTotalMemoryMb() {
        return totalMemoryMb;
    }

    @Override
    public boolean canContinue() {
        return true;
    }

    @Override
    public void onStartGame() {
        ImageListFragment fragment = new ImageListFragment();
        fragment.setArguments(new Bundle());
        showFragment(fragment, "images", true, true);
    }

    @Override
    public void onBackPressed2() {
    }

    @Override
    public ProgressStore getProgressStore() {
        // Covers calls that arrive before onCreate has built the store.
        if (prefsHolder == null) {
            prefsHolder = new ProgressStore(this);
        }

        return prefsHolder;
    }

    @Override
    public SoundController getHolder() {
        return audioController;
    }

    @Override
    public void onFinished(boolean isWon, String winString) {

    }

    @Override
    public boolean onBackPressed(LevelRecord levelRecord, CompareImagesFragment compareImagesFragment) {
        return false;
    }

    @Override
    public void onLevelShown(int chapterId, int imageNr) {
    }

    @Override
    public void onInteraction() {
        // Every interaction plays the button sound through the shared controller.
        audioController.playSound(audioController.buttonSound);
    }

    @Override
    public void onDifferenceTapped(boolean found) {
        // true for a found difference, false for a miss. A miss vibrates for 120 ms when vibration
        // is on. API 26 and above uses VibrationEffect, while older devices use vibrate(long).
        if (!found && prefsHolder.isVibrateOn()) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                Vibrator vibrator = (Vibrator) getApplicationContext().getSystemService(VIBRATOR_SERVICE);
                vibrator.vibrate(VibrationEffect.createOneShot(120, VibrationEffect.DEFAULT_AMPLITUDE));
            } else {
                Vibrator vibrator = (Vibrator) getApplicationContext().getSystemService(VIBRATOR_SERVICE);
                vibrator.vibrate(120);
            }
        }

        // The sound is chosen by the result regardless of the vibration setting.
        if (found) {
            audioController.playSound(audioController.differenceFoundSound);
        } else {
            audioController.playSound(audioController.differenceNotFoundSound);
        }
    }

    /**
     * Shows the new progress in the level list after a game.
     */
    public void refreshScreen() {
        // Finds the list by the images tag and updates it on the calling thread; when no list is
        // present nothing happens.
        ImageListFragment list = (ImageListFragment) getSupportFragmentManager().findFragmentByTag("images");
        if (list != null) {
            new ScreenUpdateRunnable(list).run();
        }
    }

    @Override
    public void onSettingsRequested() {
        SettingsFragment fragment = new SettingsFragment();
        showFragment(fragment, "settings", true, true);
    }

    /**
     * Saves the level's position as last_played_position, then opens the game screen with the
     * record passed as a Serializable under imagedata, on the back stack.
     */
    public void openCompareFragment(LevelRecord levelRecord) {
        prefsHolder.prefs.edit().putInt("last_played_position", levelRecord.position).apply();
        CompareImagesFragment fragment = new CompareImagesFragment();
        Bundle arguments = new Bundle();
        arguments.putSerializable("imagedata", levelRecord);
        fragment.setArguments(arguments);
        showFragment(fragment, "compareimage", true, true);
    }


    /**
     * Clears the found marks of this stage's differences, zeroes the progress columns of its stage
     * row, and mirrors the zeros into the record; locked and wascompleted are left as they are.
     */
    public void resetLevelProgress(LevelRecord levelRecord) {
        ContentValues errorsUpdate = new ContentValues();
        errorsUpdate.put("found", 0);
        // The id is passed as a string selection argument matched against stage_id.
        getContentResolver().update(Info.errorsUri, errorsUpdate, "stage_id = ? ", new String[]{String.valueOf(levelRecord.id)});

        ContentValues values = new ContentValues();
        values.put("score", 0);
        values.put("completed", 0);
        values.put("no_hearts", 0);
        values.put("no_hints", 0);
        values.put("time_spent", 0);

        getContentResolver().update(Info.stagesUri, values, "_id = ? ", new String[]{String.valueOf(levelRecord.id)});
        // Updating the record too lets callers open the level without reading it back from the
        // provider.
        levelRecord.score = 0;
        levelRecord.completed = 0;
        levelRecord.noHearts = 0;
        levelRecord.noHints = 0;
        levelRecord.timeSpent = 0;
    }


    /**
     * For a completed level, asks how to replay it; otherwise opens it straight away.
     */
    public void showCompletedDialog(LevelRecord levelRecord) {
        if (levelRecord.completed == 1) {
            // A medal run used no hints and lost no hearts; for example noHints 0 and noHearts 2
            // gives false, so the title and text offer only a reset.
            boolean medalRun = levelRecord.noHints == 0 && levelRecord.noHearts == 0;
            AlertDialog.Builder builder = new AlertDialog.Builder(MainActivity.this, android.R.style.Theme_DeviceDefault_Light_Dialog_NoActionBar_MinWidth);
            builder.setTitle(getResources().getString(medalRun ? R.string.completed_medals : R.string.completed_reset))
                    .setMessage(getResources().getString(medalRun ? R.string.completed_medals_reset_text : R.string.completed_reset_text))
                    .setPositiveButton(getResources().getString(R.string.completed_restart), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // Restart resets the stored progress before opening the level.
                            resetLevelProgress(levelRecord);
                            openCompareFragment(levelRecord);
                            dialog.dismiss();
                        }
                    });
            // Only a medal run gets the preview button, which opens the level without resetting
            // it.
            if (medalRun) {
                builder.setNegativeButton(getResources().getString(R.string.completed_preview_text), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        openCompareFragment(levelRecord);
                        dialog.dismiss();
                    }
                });
            }
            builder.setNeutralButton(getResources().getString(R.string.completed_cancel_text), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            });
            AlertDialog dialog = builder.create();
            dialog.show();
        } else {
            // Not completed: a chapter 2 level with no time spent that was never completed is
            // reset before opening; any other level opens with its stored progress.
            if (levelRecord.chapterId != 2 || levelRecord.timeSpent != 0 || levelRecord.wasCompleted != 0) {
                if (levelRecord.completed == 1) {
                    resetLevelProgress(levelRecord);
                }
                openCompareFragment(levelRecord);
            } else {
                // Example: chapterId 2, timeSpent 0 and wasCompleted 0 take this branch.
                resetLevelProgress(levelRecord);
                openCompareFragment(levelRecord);
            }
        }
    }

    @Override
    public void showResult(boolean won, boolean enabled, boolean withAd, int scorePg) {

    }

    @Override
    public void onPath(String path) {

    }

    @Override
    public void onRated(float rating, boolean submitted, boolean fromMenu, boolean notifyHelper) {
        // A submitted rating below 5 shows a feedback toast, so 4.0 toasts and 5.0 does not; the
        // menu's rate button is hidden and the postpone count goes back to 0.
        if (submitted) {
            if (rating < 5.0f) {
                Toast.makeText(getApplicationContext(), R.string.feedback_response, Toast.LENGTH_LONG).show();
            }
            // show_rate_button is turned off only when has_rated is already true.
            if (prefsHolder.prefs.getBoolean("has_rated", false)) {
                prefsHolder.prefs.edit().putBoolean("show_rate_button", false).apply();
            }
            MainMenuFragment mainMenuFragment = (MainMenuFragment) getSupportFragmentManager().findFragmentByTag("mainmenu");
            if (mainMenuFragment != null) {
                mainMenuFragment.setRateButtonVisible(false);
            }
            prefsHolder.prefs.edit().putInt("has_postponed_rated", 0).apply();
        } else {
            // Seconds since the epoch, stored as the time the prompt was last put off.
            long nowSeconds = System.currentTimeMillis() / 1000;
            prefsHolder.prefs.edit().putLong("last_rate_show_time", nowSeconds).apply();

            int hasPostponed = prefsHolder.prefs.getInt("has_postponed_rated", 0);
            // Each postponement raises the count by one, for example 2 becomes 3.
            prefsHolder.prefs.edit().putInt("has_postponed_rated", hasPostponed + 1).apply();
        }

        // Only callers that pass notifyHelper get the hint timer restored.
        if (hintTimer != null && notifyHelper) {
            hintTimer.restore(this, true);
        }

    }

    @Override
    public void onRateRequested() {
        // Returns at once if has_rated is set, so appRated is always false when a dialog is shown.
        int rateShowCount = prefsHolder.prefs.getInt("rateshow_count", 0);
        boolean appRated = prefsHolder.prefs.getBoolean("has_rated", false);
        if (appRated) return;

        RemoteConfigManager remoteConfigManager = RemoteConfigManager.getInstance();
        // The first prompt uses the simple dialog unless rate_type is 1, and later prompts use it
        // only when rate_type is 1; for example with rate_type 2 the first is simple and the rest
        // use RateDialog.
        if ((rateShowCount == 0) ? remoteConfigManager.remoteConfig.getLong("rate_type") != 1 : remoteConfigManager.remoteConfig.getLong("rate_type") == 1) {
            RateSimpleDialog.show(MainActivity.this, getResources().getString(R.string.rate_title2), getResources().getString(R.string.rate_text2), true, appRated);

        } else {
            RateDialog.show(MainActivity.this, getResources().getString(R.string.rate_enjoy), getResources().getString(R.string.rate_tap), true, appRated);
        }
        // The count rises only when a dialog was shown.
        prefsHolder.prefs.edit().putInt("rateshow_count", rateShowCount + 1).apply();
    }

    @Override
    public void onLevelClicked(LevelAdapter.LevelViewHolder holder, LevelRecord levelRecord) {
        // The click sound plays even for a locked level.
        onInteraction();
        if (levelRecord.locked == 1) {
            Toast.makeText(MainActivity.this, R.string.locked_level_text, Toast.LENGTH_SHORT).show();
            return;
        }

        // The type comes from the image number: 1001 to 2000 gives 2, 2001 to 3000 gives 3, and
        // any other number gives 1.
        String type = "1";
        if (levelRecord.imageNr >= 1001 && levelRecord.imageNr <= 2000) {
            type = "2";
        } else if (levelRecord.imageNr >= 2001 && levelRecord.imageNr <= 3000) {
            type = "3";
        }
        // The value joins chapter and image, for example chapter 2 and image 1005 give 21005.
        Analytics.logEvent(StringUtils.concat("level_tj", type), "level_now", String.valueOf(levelRecord.chapterId * 10000 + levelRecord.imageNr));

        boolean isNetOk = NetworkUtil.isConnected(this);
        // The network state is logged before the load, whatever its result.
        Analytics.logEvent("isNetOk2", Analytics.getNetworkName(this), String.valueOf(isNetOk));

        // The tile shows a progress bar until loadLevel reports, and the callback hides it for
        // either result.
        holder.progressBar.setVisibility(View.VISIBLE);
        loadLevel(levelRecord, new ResultCallback<Boolean>() {
            @Override
            public void onResult(Boolean loaded) {
                holder.progressBar.setVisibility(View.GONE);
                if (loaded) {
                    showCompletedDialog(levelRecord);
                }
            }
        });
    }

    /**
     * Hands true to the callback once both pictures of the level are there; false after a failed
     * download, which toasts. The list's tiles and the game's next level both come this way.
     */
    public void loadLevel(LevelRecord levelRecord, ResultCallback<Boolean> callback) {
        // Needs no download when the image number is within the chapter's bundled limit or the
        // pictures are cached; for example with a limit of 100, image 80 calls back at once,
        // before loadLevel returns.
        if (levelRecord.imageNr <= BitmapLoader.sizeLimit(levelRecord.chapterId) || BitmapLoader.hasCached(this, levelRecord.chapterId, levelRecord.imageNr)) {
            callback.onResult(true);
            return;
        }

        Analytics.logEvent("downloadimg_tj", "home_pg", "req");
        // The loading toast appears only when a download is actually requested.
        Toast.makeText(this, R.string.loading, Toast.LENGTH_SHORT).show();
        RemoteConfigManager.loadResources(getApplicationContext(), levelRecord.chapterId, levelRecord.imageNr, new ResultCallback<Boolean>() {
            @Override
            public void onResult(Boolean loaded) {
                // The caller is told first, then the outcome is logged; a failure also shows the
                // pending level toast.
                callback.onResult(loaded);
                if (loaded) {
                    Analytics.logEvent("downloadimg_tj", "home_pg", "success");
                } else {
                    Toast.makeText(getApplicationContext(), R.string.pending_level_text, Toast.LENGTH_SHORT).show();
                    Analytics.logEvent("downloadimg_tj", "home_pg", "failure");
                }
            }
        });
    }
}
