/*
 * Shows a modal star-rating dialog and reports the outcome to the host activity through
 * RateListener. The host is cast to RateListener on attach and to MainActivity when the rating is
 * submitted. The submit button logs the chosen rating to analytics, opens the app's store page for
 * a five-star rating, stores has_rated in the host's preferences and calls onRated with the real
 * rating. The submitted and stateSaved flags let onDismiss tell a submit apart from other
 * closings, so the listener hears about a closing without submit at most once per instance.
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
import android.widget.Button;
import android.widget.RatingBar;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;

import com.quaravia.finddiff.game.MainActivity;
import com.eitwze.find.the.differences.games.R;
import com.dorroro.LocalApplication;
import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;

public class RateDialog extends DialogFragment {

    /**
     * Assigned in onCreateDialog; onResume and the submit handler both read it and assume the
     * dialog was already built.
     */
    public RatingBar ratingBar;
    public String title;
    public String text;
    public RateListener listener;
    public boolean fromMenu = false;
    /**
     * Set by the submit click before dismiss(), so onDismiss skips its zero-rating report.
     */
    public boolean submitted = false;
    public boolean firstRate = false;
    /**
     * Set in onSaveInstanceState and never cleared here; once true, onDismiss stops calling the
     * listener, which keeps a dismissal during teardown from counting as a refusal.
     */
    public boolean stateSaved = false;

    /**
     * rating is the star value when submitted is true, and 0 when the dialog closed any other way.
     */
    public interface RateListener {
        void onRated(float rating, boolean submitted, boolean fromMenu, boolean firstRate);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // getArguments() must not be null; show() supplies the bundle, and a RateDialog created
        // any other way without arguments throws here.
        title = getArguments().getString("title");
        text = getArguments().getString("text");
        fromMenu = getArguments().getBoolean("frommenu");
        firstRate = getArguments().getBoolean("firstrate");
        setStyle(DialogFragment.STYLE_NORMAL, android.R.style.Theme_DeviceDefault_Light_Dialog_NoActionBar_MinWidth);
    }

    @Override
    public void onResume() {
        super.onResume();
        // The cast holds because onCreateDialog returns an android.app.AlertDialog; getButton only
        // returns buttons once the dialog has been shown, hence the null checks.
        final android.app.AlertDialog dialog = (android.app.AlertDialog) getDialog();
        if (dialog != null) {
            // the submit button stays disabled until a rating is chosen
            Button positiveButton = dialog.getButton(android.app.AlertDialog.BUTTON_POSITIVE);
            if (positiveButton != null) {
                if (ratingBar != null && ratingBar.getRating() <= 0) {
                    positiveButton.setEnabled(false);
                }
            }
        }
    }

    /**
     * If a fragment with this tag is already attached, the call returns without showing anything.
     * RateSimpleDialog uses the same tag, so either dialog blocks the other.
     */
    public static void show(FragmentActivity activity, String title, String text, boolean fromMenu, boolean firstRate) {
        if (activity.getSupportFragmentManager().findFragmentByTag("rateee_dialog") != null) {
            return;
        }

        RateDialog dlg = new RateDialog();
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
        // The builder uses the same theme as setStyle in onCreate, so the dialog looks the same
        // whichever path styles it.
        final android.app.AlertDialog dialog = new android.app.AlertDialog.Builder(new ContextThemeWrapper(getActivity(), android.R.style.Theme_DeviceDefault_Light_Dialog_NoActionBar_MinWidth)).create();

        View view = getActivity().getLayoutInflater().inflate(R.layout.fragment_rate, null, false);

        TextView descTextView = view.findViewById(R.id.desc);
        descTextView.setText(text);

        dialog.setTitle(title);
        dialog.setIcon(R.mipmap.ic_launcher);


        // Each time the dialog is built it logs an open event with "-1", separate from the star
        // values sent on submit; any analytics exception is caught so it cannot stop construction.
        try {
            HashMap<String, Object> eventMap = new HashMap<String, Object>();
            eventMap.put("rate_now", "-1");
            MobclickAgent.onEventObject(LocalApplication.instance, "rate_tj", eventMap);
        }catch (Exception e){
            e.printStackTrace();
        }
        dialog.setButton(android.app.AlertDialog.BUTTON_POSITIVE, getResources().getString(R.string.rate_submit), new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                submitted = true;
                try {
                    HashMap<String, Object> eventMap = new HashMap<String, Object>();
                    eventMap.put("rate_now", String.valueOf(ratingBar.getRating()));
                    MobclickAgent.onEventObject(LocalApplication.instance, "rate_tj", eventMap);
                }catch (Exception e){
                    e.printStackTrace();
                }
                // Only the top rating goes to the store, for example 5.0 opens it while 4.5 just
                // dismisses. The https page is tried first and the market: scheme only if that
                // start throws; if both fail, the click still goes on to record has_rated.
                if (ratingBar.getRating() >= 5) {
                    dismiss();
                    final String appPackageName = getActivity().getPackageName();
                    try {
                        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + appPackageName)));
                    } catch (Throwable t) {
                        try {
                            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + appPackageName)));
                        } catch (Throwable b) {
                        }
                    }
                } else {
                    dismiss();
                }
                // has_rated is written first: onRated reads it to hide the rate button.
                ((MainActivity) getActivity()).getProgressStore().prefs.edit().putBoolean("has_rated", true).apply();
                if (listener != null)
                    listener.onRated(ratingBar.getRating(), true, fromMenu, firstRate);
            }

        });

        dialog.setButton(android.app.AlertDialog.BUTTON_NEGATIVE, getResources().getString(R.string.rate_deny), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                // Leaving submitted false makes onDismiss report a rating of 0.
                submitted = false;
                dismiss();
            }
        });

        // With both cancel paths off, back presses and outside touches do not close the dialog, so
        // it ends through its buttons.
        dialog.setCanceledOnTouchOutside(false);
        dialog.setCancelable(false);

        // Set after the button handlers are registered, which is fine because they read it only
        // when clicked.
        ratingBar = view.findViewById(R.id.ratingBar);
        ratingBar.setOnRatingBarChangeListener(new RatingBar.OnRatingBarChangeListener() {
            @Override
            public void onRatingChanged(RatingBar ratingBar, float rating, boolean fromUser) {
                // Enables the button for any rating above 0, e.g. half a star.
                Button positiveButton = ((android.app.AlertDialog) getDialog()).getButton(android.app.AlertDialog.BUTTON_POSITIVE);

                if (positiveButton != null) {
                    // This only turns the button on. The initial disabling is done in onResume while the
                    // rating is still 0.
                    if (rating > 0)
                        positiveButton.setEnabled(true);
                }
            }
        });

        dialog.setView(view);

        return dialog;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Throws ClassCastException if the host activity does not implement RateListener.
        listener = (RateListener) getActivity();
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Cleared so a dismissal after detach cannot call into a detached activity; onDismiss
        // checks for null.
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
        // a dismissal without submitting is reported as no rating
        if (!submitted) {
            if (listener != null && !stateSaved)
                listener.onRated(0, false, fromMenu, firstRate);
        }
    }
}
