/*
 * Shows a two-button rate prompt with no star bar, reusing RateDialog's tag, argument keys and
 * RateListener. The right button logs "yes", dismisses, opens the store page, stores has_rated
 * through MainActivity's ProgressStore and reports to the listener. The left button logs "no" and
 * dismisses, and onDismiss then reports a rating of 0 unless instance state was already saved. The
 * rated flag carries the choice from the click handlers to onDismiss.
 */
package app.game.compare;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.ContextThemeWrapper;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;

import com.quaravia.finddiff.game.MainActivity;
import com.eitwze.find.the.differences.games.R;
import com.dorroro.LocalApplication;
import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;

public class RateSimpleDialog extends DialogFragment {

    public String text;
    public RateDialog.RateListener listener;
    public boolean fromMenu = false;
    /**
     * Set true only by the right button before dismiss(), which stops onDismiss from also
     * reporting a zero rating.
     */
    public boolean rated = false;
    public boolean firstRate = false;
    /**
     * Set once in onSaveInstanceState and never reset; afterwards onDismiss no longer calls the
     * listener.
     */
    public boolean stateSaved = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getArguments().getString("title");
        text = getArguments().getString("text");
        fromMenu = getArguments().getBoolean("frommenu");
        firstRate = getArguments().getBoolean("firstrate");
        setStyle(DialogFragment.STYLE_NORMAL, android.R.style.Theme_DeviceDefault_Light_Dialog_NoActionBar_MinWidth);
    }

    /**
     * Returns without showing if any fragment already holds this tag, including a RateDialog.
     */
    public static void show(FragmentActivity activity, String title, String text, boolean fromMenu, boolean firstRate) {
        if (activity.getSupportFragmentManager().findFragmentByTag("rateee_dialog") != null) {
            return;
        }

        RateSimpleDialog dlg = new RateSimpleDialog();
        dlg.setArguments(new Bundle());

        Bundle args = new Bundle();
        args.putString("title", title);
        args.putString("text", text);
        args.putBoolean("frommenu", fromMenu);
        args.putBoolean("firstrate", firstRate);
        dlg.setArguments(args);
        dlg.show(activity.getSupportFragmentManager(), "rateee_dialog");
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        final android.app.AlertDialog dialog = new android.app.AlertDialog.Builder(new ContextThemeWrapper(getActivity(), android.R.style.Theme_DeviceDefault_Light_Dialog_NoActionBar_MinWidth)).create();

        View view = getActivity().getLayoutInflater().inflate(R.layout.fragment_rate_style2, null, false);

        TextView descTextView = view.findViewById(R.id.desc);
        descTextView.setText(text);

        // The buttons belong to the inflated layout, not to the AlertDialog, so there is no
        // enabling step as in RateDialog.
        view.findViewById(R.id.button_right).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    HashMap<String, Object> eventMap = new HashMap<String, Object>();
                    eventMap.put("rate_now", "yes");
                    MobclickAgent.onEventObject(LocalApplication.instance, "rate_tj", eventMap);
                }catch (Exception e){
                    e.printStackTrace();
                }
                rated = true;
                dismiss();
                final String appPackageName = getActivity().getPackageName(); // getPackageName() from Context or Activity object
                // Same order as RateDialog: https store page first, market: scheme only if that
                // start throws, and failures of both are ignored.
                try {
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + appPackageName)));
                } catch (Throwable t) {
                    try {
                        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + appPackageName)));
                    } catch (Throwable b) {
                    }
                }
                // The listener always receives a fixed rating of 5 here. has_rated is written
                // first, which requires the host to be MainActivity: onRated reads it.
                ((MainActivity) getActivity()).getProgressStore().prefs.edit().putBoolean("has_rated", true).apply();
                if (listener != null)
                    listener.onRated(5, rated, fromMenu, firstRate);
            }
        });

        view.findViewById(R.id.button_left).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    HashMap<String, Object> eventMap = new HashMap<String, Object>();
                    eventMap.put("rate_now", "no");
                    MobclickAgent.onEventObject(LocalApplication.instance, "rate_tj", eventMap);
                }catch (Exception e){
                    e.printStackTrace();
                }
                // Leaving rated false hands the reporting to onDismiss, which passes 0 and false.
                rated = false;
                dismiss();
            }
        });

        // Back presses and outside touches cannot dismiss the dialog, so only the two buttons
        // close it.
        dialog.setCanceledOnTouchOutside(false);
        dialog.setCancelable(false);

        dialog.setView(view);

        return dialog;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host activity must implement RateDialog.RateListener or this cast throws.
        listener = (RateDialog.RateListener) getActivity();
    }

    @Override
    public void onDetach() {
        super.onDetach();
        listener = null;
    }

    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        super.onSaveInstanceState(savedInstanceState);
        stateSaved = true;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        // a dismissal without rating is reported as no rating
        if (!rated) {
            if (listener != null && !stateSaved)
                listener.onRated(0, false, fromMenu, firstRate);
        }
    }
}
