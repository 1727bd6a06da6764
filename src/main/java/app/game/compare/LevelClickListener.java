/*
 * Click handler that looks up the next level and either opens it at once or, for a fresh chapter 2
 * level, sends it through a rewarded-ad flow. The first time that case comes up, an explanatory
 * dialog is shown. Confirming the dialog stores the seen flag and then runs the ad flow, and later
 * clicks run the ad flow straight away. Once past the callbacks check, every path closes the
 * queried cursor before returning.
 */
package app.game.compare;

import android.app.AlertDialog;
import android.database.Cursor;
import android.view.View;

import app.async.ProgressStore;
import app.progress.LevelRecord;
import com.quaravia.finddiff.game.MainActivity;
import com.eitwze.find.the.differences.games.R;

public class LevelClickListener implements View.OnClickListener {

   public final CompareImagesFragment fragment;

   @Override
   public void onClick(View view) {
      // Without game callbacks the click is ignored and no cursor is queried.
      if (this.fragment.gameCallbacks == null) {
         return;
      }

      Cursor nextCursor = fragment.queryNextCursor(true);

      if (nextCursor != null && nextCursor.moveToFirst()) {
         LevelRecord levelRecord = new LevelRecord(nextCursor);
         // Only a record in chapter 2 with zero time spent and not completed goes through the ad.
         // Any other record opens directly.
         if (levelRecord.chapterId != 2 || levelRecord.timeSpent != 0 || levelRecord.wasCompleted != 0) {
            fragment.openLevel(levelRecord, true, true);
         } else {
            PopupRunnable popupOpener = new PopupRunnable(this, levelRecord);

            ProgressStore settings = ((MainActivity) fragment.getActivity()).getProgressStore();

            // The flag defaults to false, so the dialog keeps appearing until its positive button
            // has been pressed once. Cancel has a null listener and only closes the dialog.
            if (settings.prefs.getBoolean("seen_special_lvl_popup", false)) {
               popupOpener.run();
            } else {
               AlertDialog.Builder builder = new AlertDialog.Builder(fragment.getActivity(),
                       android.R.style.Theme_DeviceDefault_Light_Dialog_NoActionBar_MinWidth);
               builder.setTitle(fragment.getContext().getResources().getString(R.string.special_level_popup));
               builder.setIcon(R.drawable.icon_difference_special_true);
               builder.setMessage(fragment.getContext().getResources().getString(R.string.special_level_popup_2));
               builder.setPositiveButton(fragment.getContext().getResources().getString(R.string.start),
                       new PopupPositiveListener(fragment, settings, popupOpener)
               );
               builder.setNegativeButton(fragment.getContext().getResources().getString(R.string.cancel), null);
               AlertDialog dialog = builder.create();
               dialog.show();
            }
         }
      }

      // Also reached when moveToFirst returns false on an empty result, so the cursor is still
      // closed.
      if (nextCursor != null) {
         nextCursor.close();
      }
   }
   public LevelClickListener(CompareImagesFragment fragment) {
      this.fragment = fragment;
   }
}
