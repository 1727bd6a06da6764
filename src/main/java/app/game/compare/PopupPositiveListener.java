/*
 * Positive-button handler for the special level dialog. It records that the dialog has been seen,
 * then runs the given action.
 */
package app.game.compare;

import android.content.DialogInterface;

import app.async.ProgressStore;

public class PopupPositiveListener implements DialogInterface.OnClickListener {
   public final ProgressStore settings;
   public final Runnable onConfirm;

   @Override
   public void onClick(DialogInterface dialogInterface, int i) {
      // Saved before the action runs. apply writes to disk in the background, but the in-memory
      // preference is updated at once.
      settings.prefs.edit().putBoolean("seen_special_lvl_popup", true).apply();
      this.onConfirm.run();
   }
   public PopupPositiveListener(CompareImagesFragment fragment, ProgressStore progressStore, Runnable runnable) {
      this.settings = progressStore;
      this.onConfirm = runnable;

   }
}
