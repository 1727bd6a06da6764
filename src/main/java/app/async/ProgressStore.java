/*
 * Wraps the activity's private preferences for sound, music, vibration and ad flags, and for the
 * completed-level counter "comp_num". recordCompletion raises that counter and runs its callbacks
 * at fixed counts. hasReachedFrequency compares the same counter with the remote
 * "key_fre_lev_count" value, which HintTimer uses to stop granting hints.
 */
package app.async;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;

import app.main.RemoteConfigManager;

public class ProgressStore {
    public SharedPreferences prefs;

    public ProgressStore(Activity context) {
        prefs = context.getPreferences(Context.MODE_PRIVATE);
    }

    public long getLastOfferTime() {
        // Returns -1 when no offer time has been stored.
        return prefs.getLong("last_offer_time", -1);
    }

    public boolean isMusicOn() {
        return prefs.getBoolean("has_music", true);
    }

    public boolean isSoundOn() {
        return prefs.getBoolean("has_sound", true);
    }

    public boolean isVibrateOn() {
        return prefs.getBoolean("has_vibrate", true);
    }

    public boolean isAdEnabled() {
        return prefs.getBoolean("ad_e", false);
    }

    public void recordCompletion(Runnable milestone, Runnable frequency) {
        int completionCount = prefs.getInt("comp_num", 0);
        // The counter is pre-incremented, so the first completion stores 1 and the checks below
        // see the new value.
        prefs.edit().putInt("comp_num", ++completionCount).apply();

        // Ads turn on at the second completion and stay on.
        if (completionCount == 2 && !isAdEnabled()) {
            prefs.edit().putBoolean("ad_e", true).apply();
        }

        // The milestone callback runs only once the counter reaches exactly 21.
        if (completionCount == 21) {
            milestone.run();
        }

        // Equality means frequency runs on the one completion that matches the remote count. A
        // remote value outside the int range makes parseInt throw.
        if (completionCount == Integer.parseInt(RemoteConfigManager.getInstance().remoteConfig.getLong("key_fre_lev_count") + "")) {
            frequency.run();
        }
    }

    public boolean hasReachedFrequency() {
        int completionCount = prefs.getInt("comp_num", 0);

        return completionCount >= Integer.parseInt(RemoteConfigManager.getInstance().remoteConfig.getLong("key_fre_lev_count") + "");
    }
}
