/*
 * A reward dialog with a single button; closing it plays the reward sound and adds three hints.
 * Back presses and outside taps are both disabled, so the button is the user's way to close it.
 */
package app.story.ui;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.ContextThemeWrapper;
import android.view.View;

import androidx.fragment.app.DialogFragment;

import com.quaravia.finddifff.StoryDiffActivity;
import com.quaravia.storydiff.R;

import app.game.common.util.Analytics;

public class GainDialogFragment extends DialogFragment {
    @Override
    public void onStart() {
        super.onStart();
        // A transparent window background lets only the inflated layout's own shapes show. This is
        // done in onStart because the dialog and its window exist by then.
        requireDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        final AlertDialog dialog = new AlertDialog.Builder(new ContextThemeWrapper(getActivity(),
                android.R.style.Theme_DeviceDefault_Light_Dialog_NoActionBar_MinWidth)).create();

        View root = getActivity().getLayoutInflater().inflate(R.layout.dialog_gain, null, false);
        View button = root.findViewById(R.id.btn);
        button.setOnClickListener(v -> dismiss());

        dialog.setCanceledOnTouchOutside(false);
        dialog.setCancelable(false);
        setCancelable(false); // the fragment's own setting, which it applies to the dialog after this method
        dialog.setView(root);
        return dialog;
    }

    @Override
    public void onDismiss(final DialogInterface dialogInterface) {
        super.onDismiss(dialogInterface);
        ((StoryDiffActivity) getActivity()).soundPlayer.playIfEnabled(((StoryDiffActivity) getActivity()).soundPlayer.reward);
        // This runs on every dismissal. The sound part needs the host activity to be a
        // StoryDiffActivity.
        Analytics.addHints(3);
    }


}
