/*
 * Shows a tip dialog with a message and two buttons; outside taps and the back key don't close it.
 * showTips creates the fragment, sets message and shows it, and onCreateDialog builds the view
 * from that field. The btn button closes the dialog and then sends back to the activity, while
 * btn_close only closes it. Every dismissal plays the click sound in onDismiss.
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

public class ExitTipsDialogFragment extends DialogFragment {

    /**
     * Set by showTips before show and read when the dialog is built.
     */
    public String message;

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog resultDialog = new AlertDialog.Builder(new ContextThemeWrapper(getActivity(), android.R.style.Theme_DeviceDefault_Light_Dialog_NoActionBar_MinWidth)).create();
        View view = getActivity().getLayoutInflater().inflate(R.layout.dialog_tips, null, false);
        view.findViewById(R.id.btn).setOnClickListener(v -> {
            dismiss();
            // Back is sent only while getActivity() still returns non-null after dismissal.
            if (getActivity() != null) {
                getActivity().onBackPressed();
            }
        });
        view.findViewById(R.id.btn_close).setOnClickListener(v -> {
            dismiss();
        });
        resultDialog.setCanceledOnTouchOutside(false);
        resultDialog.setCancelable(false);
        setCancelable(false); // the fragment's own setting, which it applies to the dialog after this method
        resultDialog.setView(view);
        TextView txt = view.findViewById(R.id.tips);
        txt.setText(message);
        return resultDialog;
    }

    @Override
    public void onStart() {
        super.onStart();
        // Set in onStart because the dialog window exists only after onCreateDialog. The
        // transparent background leaves only the inflated layout visible.
        requireDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
    }


    public static void showTips(FragmentManager fragmentManager, String message) {
    	ExitTipsDialogFragment dialogFragment = new ExitTipsDialogFragment();
        dialogFragment.message = message;
        dialogFragment.show(fragmentManager, "TipsDialog");
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        // Runs on every dismissal, so neither button plays its own click. The host activity must
        // be a StoryDiffActivity for this cast to hold.
        SoundManager sounds = ((StoryDiffActivity) getActivity()).soundPlayer;
        sounds.playIfEnabled(sounds.buttonClick);
    }
}
