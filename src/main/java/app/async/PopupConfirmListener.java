/*
 * Handles the Start button of the special-level dialog. It stores "seen_special_lvl_popup" so
 * later clicks skip the dialog, then runs the launch task. The click listener argument is not
 * kept.
 */
package app.async;

import android.content.DialogInterface;

public class PopupConfirmListener implements DialogInterface.OnClickListener {
    public final ProgressStore progress;
    public final Runnable onConfirm;

    public PopupConfirmListener(LevelAdapter.LevelClickListener levelClickListener, ProgressStore store, Runnable callback) {
        progress = store;
        onConfirm = callback;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        progress.prefs.edit().putBoolean("seen_special_lvl_popup", true).apply();
        onConfirm.run();
    }
}
