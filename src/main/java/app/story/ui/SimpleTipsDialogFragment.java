/*
 * Shows a message in a dialog with a single button, and only that button closes it; outside taps
 * and the back key do not. showTips creates the fragment, sets message and shows it, and
 * onCreateDialog reads that field into the tips2 text. Dismissal plays the click sound in
 * onDismiss.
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
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;

import app.sound.SoundManager;

import com.quaravia.finddifff.StoryDiffActivity;
import com.quaravia.storydiff.R;

public class SimpleTipsDialogFragment extends DialogFragment {

    /**
     * Set by showTips before show; the dialog text comes from it.
     */
    public String message;

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog resultDialog = new AlertDialog.Builder(new ContextThemeWrapper(getActivity(), android.R.style.Theme_DeviceDefault_Light_Dialog_NoActionBar_MinWidth)).create();
        View view = getActivity().getLayoutInflater().inflate(R.layout.dialog_tips2, null, false);
        view.findViewById(R.id.btn2).setOnClickListener(v -> {
            dismiss();
        });
        resultDialog.setCanceledOnTouchOutside(false);
        resultDialog.setCancelable(false);
        setCancelable(false); // the fragment's own setting, which it applies to the dialog after this method
        resultDialog.setView(view);
        TextView txt = view.findViewById(R.id.tips2);
        txt.setText(message);
        return resultDialog;
    }

    @Override
    public void onStart() {
        super.onStart();
        // The window exists only once the dialog is created, so its background is cleared here to
        // leave just the inflated layout visible.
        requireDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
    }


    public static void showTips(FragmentManager fragmentManager, String message) {
        SimpleTipsDialogFragment dialogFragment = new SimpleTipsDialogFragment();
        dialogFragment.message = message;
        dialogFragment.show(fragmentManager, "TipsDialog");
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        // Plays the click for the button's dismissal. The host activity must be a
        // StoryDiffActivity for this cast to hold.
        SoundManager sounds = ((StoryDiffActivity) getActivity()).soundPlayer;
        sounds.playIfEnabled(sounds.buttonClick);
    }
}
