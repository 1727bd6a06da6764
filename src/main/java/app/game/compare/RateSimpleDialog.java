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

import com.quaravia.finddiff.game.MainActivity;
import com.eitwze.find.the.differences.games.R;
import com.dorroro.LocalApplication;
import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;

/**
 * Two-button variant with no star bar. "Yes" counts as a rating of 5 and opens the store page, and
 * "no" just closes. It uses the same argument keys and fragment tag as RateDialog.
 */
public class RateSimpleDialog extends c.m.a.l {

    public String text;
    public RateDialog.RateListener listener;
    public boolean fromMenu = false;
    public boolean rated = false;
    public boolean firstRate = false;
    public boolean activityCreated = false;

    @Override
    public void T(Bundle savedInstanceState) {
        super.T(savedInstanceState);
        h.getString("title");
        text = h.getString("text");
        fromMenu = h.getBoolean("frommenu");
        firstRate = h.getBoolean("firstrate");
        K0(0, android.R.style.Theme_DeviceDefault_Light_Dialog_NoActionBar_MinWidth);
    }

    public static void show(c.m.a.p manager, String title, String text, boolean fromMenu, boolean firstRate) {
        // Shared tag with RateDialog, so only one of the two prompts can be open at a time.
        if (manager.C().I("rateee_dialog") != null) {
            return;
        }

        RateSimpleDialog dlg = new RateSimpleDialog();
        dlg.z0(new Bundle());

        Bundle args = new Bundle();
        args.putString("title", title);
        args.putString("text", text);
        args.putBoolean("frommenu", fromMenu);
        args.putBoolean("firstrate", firstRate);
        dlg.z0(args);
        dlg.L0(manager.C(), "rateee_dialog");
    }

    @Override
    public Dialog I0(Bundle savedInstanceState) {
        final android.app.AlertDialog dialog = new android.app.AlertDialog.Builder(new ContextThemeWrapper(k(), android.R.style.Theme_DeviceDefault_Light_Dialog_NoActionBar_MinWidth)).create();

        View view = k().getLayoutInflater().inflate(R.layout.fragment_rate_style2, null, false);

        TextView descTextView = (TextView) view.findViewById(R.id.desc);
        descTextView.setText(text);

        view.findViewById(R.id.button_right).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Analytics errors are only printed, so they cannot block the rating flow.
                try {
                    HashMap<String, Object> eventMap = new HashMap<String, Object>();
                    eventMap.put("rate_now", "yes");
                    MobclickAgent.onEventObject(LocalApplication.instance, "rate_tj", eventMap);
                }catch (Exception e){
                    e.printStackTrace();
                }
                // This must be true before the dialog goes away, because onDismiss reads it to
                // decide whether to report a zero rating.
                rated = true;
                H0(false, false);
                final String appPackageName = k().getPackageName(); // getPackageName() from Context or Activity object
                try {
                    E0(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + appPackageName)));
                } catch (Throwable t) {
                    try {
                        E0(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + appPackageName)));
                    } catch (Throwable b) {
                    }
                }
                // The listener always receives a fixed rating of 5 here. has_rated is then
                // written, which requires the host to be MainActivity.
                if (listener != null)
                    listener.onRated(5, rated, fromMenu, firstRate);
                ((MainActivity) k()).getProgressStore().prefs.edit().putBoolean("has_rated", true).apply();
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
                // "No" writes no preference and does not call the listener directly.
                rated = false;
                H0(false, false);
            }
        });

        // Back and outside taps are both blocked, so only the two buttons close the dialog.
        dialog.setCanceledOnTouchOutside(false);
        dialog.setCancelable(false);

        dialog.setView(view);

        return dialog;
    }

    @Override
    public void Q(Context context) {
        super.Q(context);
        // The host must implement RateDialog.RateListener, or this cast throws ClassCastException.
        listener = (RateDialog.RateListener) k();
    }

    @Override
    public void Z() {
        super.Z();
        listener = null;
    }

    @Override
    public void k0(Bundle savedInstanceState) {
        super.k0(savedInstanceState);
        activityCreated = true;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        // a dismissal without rating is reported as no rating
        if (!rated) {
            if (listener != null && !activityCreated)
                listener.onRated(0, false, fromMenu, firstRate);
        }
    }
}
