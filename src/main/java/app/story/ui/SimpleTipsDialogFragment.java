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
 * One-button notice. It cannot be cancelled with back or an outside touch, so btn2 is the only way
 * to close it.
 */
public class SimpleTipsDialogFragment extends l {

    public String message;

    @Override
    public Dialog I0(Bundle savedInstanceState) {
        AlertDialog resultDialog = new AlertDialog.Builder(new ContextThemeWrapper(k(), android.R.style.Theme_DeviceDefault_Light_Dialog_NoActionBar_MinWidth)).create();
        View view = k().getLayoutInflater().inflate(R.layout.dialog_tips2, null, false);
        view.findViewById(R.id.btn2).setOnClickListener(v -> {
            G0();
        });
        resultDialog.setCanceledOnTouchOutside(false);
        resultDialog.setCancelable(false);
        resultDialog.setView(view);
        TextView txt = view.findViewById(R.id.tips2);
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
        SimpleTipsDialogFragment dialogFragment = new SimpleTipsDialogFragment();
        dialogFragment.message = message;
        // Uses the same "TipsDialog" tag as ExitTipsDialogFragment.
        dialogFragment.L0(fragmentManager, "TipsDialog");
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        SoundManager instance = ((StoryDiffActivity) k()).soundManager;
        // The click sound plays on every dismissal, including the one from btn2.
        instance.playIfEnabled(instance.buttonClick);
    }
}
