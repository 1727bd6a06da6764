package app.story.ui;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.ContextThemeWrapper;
import android.view.View;

import c.m.a.l;

import com.quaravia.finddifff.StoryDiffActivity;
import com.quaravia.storydiff.R;

import app.game.common.util.Analytics;

/**
 * The dialog cannot be cancelled, so only its button closes it. Every dismissal grants three hints
 * and plays the reward sound.
 */
public class GainDialogFragment extends l {
    @Override
    public void l0() {
        super.l0();
        // A transparent window background means only the inflated layout is drawn.
        j0.getWindow().setBackgroundDrawable(new ColorDrawable(0));
    }

    @Override
    public Dialog I0(Bundle savedInstanceState) {
        // The themed wrapper gives a light dialog with no title bar and a minimum width.
        final AlertDialog dialog = new AlertDialog.Builder(new ContextThemeWrapper(k(),
                android.R.style.Theme_DeviceDefault_Light_Dialog_NoActionBar_MinWidth)).create();

        View root = k().getLayoutInflater().inflate(R.layout.dialog_gain, null, false);
        View button = root.findViewById(R.id.btn);
        button.setOnClickListener(v -> G0());

        dialog.setCanceledOnTouchOutside(false);
        dialog.setCancelable(false);
        dialog.setView(root);
        return dialog;
    }

    @Override
    public void onDismiss(final DialogInterface dialogInterface) {
        super.onDismiss(dialogInterface);
        ((StoryDiffActivity) k()).soundPlayer.playIfEnabled(((StoryDiffActivity) k()).soundPlayer.reward);
        n();
        Analytics.addHints(3);
    }


}
