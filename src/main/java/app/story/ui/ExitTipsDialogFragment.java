package app.story.ui;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.ContextThemeWrapper;
import android.view.View;
import android.widget.TextView;

import c.m.a.c0;
import c.m.a.l;

import app.sound.SoundManager;

import com.quaravia.finddifff.StoryDiffActivity;
import com.quaravia.storydiff.R;

/**
 * Two-button notice. btn dismisses the dialog and then sends back to the host; btn_close only
 * dismisses. Back and outside touches cannot cancel it.
 */
public class ExitTipsDialogFragment extends l {

    public String message;

    @Override
    public Dialog I0(Bundle savedInstanceState) {
        AlertDialog resultDialog = new AlertDialog.Builder(new ContextThemeWrapper(k(), android.R.style.Theme_DeviceDefault_Light_Dialog_NoActionBar_MinWidth)).create();
        View view = k().getLayoutInflater().inflate(R.layout.dialog_tips, null, false);
        view.findViewById(R.id.btn).setOnClickListener(v -> {
            G0();
            // Back is sent only while k() still returns non-null after dismissal.
            if (k() != null) {
                k().onBackPressed();
            }
        });
        view.findViewById(R.id.btn_close).setOnClickListener(v -> {
            G0();
        });
        resultDialog.setCanceledOnTouchOutside(false);
        resultDialog.setCancelable(false);
        resultDialog.setView(view);
        TextView txt = view.findViewById(R.id.tips);
        txt.setText(message);
        return resultDialog;
    }

    @Override
    public void l0() {
        super.l0();
        // Colour 0 is fully transparent, so only the inflated layout is visible.
        j0.getWindow().setBackgroundDrawable(new ColorDrawable(0));
    }


    public static void show(c0 fragmentManager, String message) {
    	ExitTipsDialogFragment dialogFragment = new ExitTipsDialogFragment();
        dialogFragment.message = message;
        // Uses the same "TipsDialog" tag as SimpleTipsDialogFragment.
        dialogFragment.L0(fragmentManager, "TipsDialog");
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        SoundManager instance = ((StoryDiffActivity) k()).soundManager;
        instance.playIfEnabled(instance.buttonClick);
    }
}
