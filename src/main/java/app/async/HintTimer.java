/*
 * Counts seconds toward free hints and keeps that state in the activity's private preferences. The
 * constructor calls restore, which rebuilds elapsed from the stored timer plus the seconds since
 * the last save, and reads the stored hint counter. update is the tick. When hints are present,
 * the activity is null, or the call is direct, it resets the timer, reloads hintCount from remote
 * config, saves, and stops. Otherwise it adds one second, reports to the PageController, and posts
 * a TickTask that calls update(false) one second later while pending stays true. refresh starts a
 * tick only when no chain is pending, unless immediate is set.
 */
package app.async;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.view.View;

import app.main.RemoteConfigManager;
import com.quaravia.finddiff.game.MainActivity;

public class HintTimer {
    public Activity activity;
    public int hintCount = 0;

    public long quitTime;
    public float hintInterval;

    public int elapsed = 0;
    public boolean hasHints = true;

    public PageController listener;

    public final void update(boolean fromCall) {
        if(hasHints || activity == null || fromCall) {
            pending = false;
            elapsed = 0;
            hasHints = true;
            // The remote value is turned into a string and then parsed as an int, so a value
            // outside the int range throws NumberFormatException.
            hintCount = Integer.parseInt(RemoteConfigManager.getInstance().remoteConfig.getLong("key_hint_char_times") + "");
            save();

            if(listener != null) {
                listener.showPage(computeHints(), hasHints);
            }

            return;
        }

        pending = true;

        elapsed++;

        // With hintInterval at 1.2, computeHints reaches 10 when elapsed is 12. That sets hasHints
        // and clears pending, which ends the tick chain.
        if(computeHints() >= 10) {
            hasHints = true;
            pending = false;
        }

        // increase hints here
        if(hasHints && hintCount == 0) {
            hintCount = 1;
            save();
        }

        // (int) 1.2 is 1, so elapsed % 1 is always 0 and the listener is told about every tick.
        if(elapsed % (int) hintInterval == 0) {
            if(listener != null) {
                listener.showPage(computeHints(), hasHints);
            }
        }

        if(pending) {
            // A Handler built with no argument binds to the calling thread's Looper. Ticks
            // therefore need to start on a looper thread such as the main thread.
            new Handler().postDelayed(new TickTask(this), 1000);
        }
    }

    /**
     * True while a TickTask is posted or about to be posted. refresh checks it so that only one
     * chain of ticks runs at a time.
     */
    public boolean pending = false;
    public class TickTask implements Runnable {
        public HintTimer owner;
        public TickTask(HintTimer owner) {
            this.owner = owner;
        }

        @Override
        public void run() {
            owner.update(false);
        }
    }

    public HintTimer(Activity context) {
        activity = context;
        // restore runs before any listener is assigned, so its UI update branch is skipped here.
        restore(activity, false);
    }

    public void restore(Activity context, boolean refresh) {
        prefs = context.getPreferences(Context.MODE_PRIVATE);

        quitTime = 12;
        // Hints accrue at one per 1.2 seconds of elapsed time.
        hintInterval = 12 / 10f;

        // add the time spent without the app
        long now = System.currentTimeMillis() / 1000;
        // Seconds since the last save. With no stored quit time the default is now, so away is 0.
        int away = (int) (now - prefs.getLong("hints_quit_time", now));
        elapsed = away + prefs.getInt("currnent_hints_timer", 0);

        // try to restore hintCount
        hintCount = prefs.getInt("currnent_hints_counter", 1);

        // A stored counter of 0 leaves hasHints false, which lets update keep counting.
        hasHints = hintCount > 0;

        if (listener != null && listener.game.isUiActive()) {
            listener.game.hintsLeft.setVisibility((listener.game.hintsAvailable) ? View.VISIBLE : View.GONE);
            listener.game.updateHintButton();
        }

        if(refresh) {
            refresh(false);
        }
    }

    public int computeHints() {
        // The cast requires the activity to be a MainActivity. For example, elapsed 6 gives 6 /
        // 1.2 = 5 hints, but 0 once the completion count has reached the frequency.
        return (activity != null && ((MainActivity) activity).getProgressStore().hasReachedFrequency()) ? 0 : (int) (elapsed / hintInterval);
    }

    public void refresh(boolean immediate) {
        if(immediate || !pending) {
            update(immediate);
        }
    }

    public SharedPreferences prefs;
    public void save() {
        SharedPreferences.Editor edit = prefs.edit();
        edit.putInt("currnent_hints_timer", elapsed);
        edit.putInt("currnent_hints_counter", hintCount);
        // The save time is stamped on every save, so restore can add the time spent away.
        edit.putLong("hints_quit_time", System.currentTimeMillis() / 1000);
        edit.apply();
    }
}
