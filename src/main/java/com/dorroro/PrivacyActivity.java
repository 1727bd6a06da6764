/*
 * Chooses at launch between the privacy dialog and the splash screen, and removes itself from the
 * back stack once it moves on.
 */
package com.dorroro;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.quaravia.finddiff.game.SplashActivity;

import app.game.common.util.Analytics;
import app.main.PrivacyHolder;
import app.privacy.PrivacyDialog;

/**
 * The launcher. Until the privacy flag "k.ag.priv" is stored it shows the privacy dialog; once
 * agreed it goes straight on to the splash.
 */
public class PrivacyActivity extends Activity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The flag defaults to false, so on a fresh install the dialog is always shown first.
        if (Analytics.getPrefs(this).getBoolean("k.ag.priv", false)) {
            onPrivacyAgreed(this);
            return;
        }
        PrivacyDialog dialog = new PrivacyDialog(this);
        dialog.listener = new PrivacyHolder(this);
        dialog.show();
    }

    public static void onPrivacyAgreed(PrivacyActivity activity) {
        activity.startActivity(new Intent(activity, SplashActivity.class));
        // Finishing after starting the splash means Back from the splash does not return to this
        // screen.
        activity.finish();
    }
}
