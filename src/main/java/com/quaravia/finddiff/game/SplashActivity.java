package com.quaravia.finddiff.game;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.eitwze.find.the.differences.games.R;
import com.dorroro.LocalApplication;

import app.callback.ResultCallback;
import app.main.RemoteConfigManager;

/**
 * Waits for two signals, the database setup broadcast and a one-second timer. It then waits up to
 * a remote-configured number of seconds for a splash ad before showing it and opening
 * MainActivity.
 */
public class SplashActivity extends Activity {
    public Handler delayHandler;
    /**
     * -1 means the remote value has not been read yet. Once read, negative values become 1 and
     * values above 5 become 5.
     */
    public long coldstartWaitSec = -1;
    /**
     * Whether the broadcast receiver has received the message saying database setup
     * by {@link DbCreateService} has finished.
     */
    public boolean databaseReady = false;
    /**
     * Whether the one-second startup delay has expired.
     */
    public boolean timerDone = false;
    public boolean paused = false;
    /**
     * Whether the ad step has begun; its callback opens MainActivity once the ad closes or fails.
     */
    public boolean adStarted = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);
        delayHandler = new Handler();

        try {
            LocalBroadcastManager.getInstance(this).registerReceiver(setupReceiver, new IntentFilter("com.diffs.DB_SETUP"));
            Intent intent = new Intent(getApplicationContext(), DbCreateService.class);
            getApplicationContext().startService(intent);
            // The timer is posted in both paths, so the timer flag is always set. It goes on
            // delayHandler so onDestroy cancels it.
            delayHandler.postDelayed(new DelayedStartRunnable(this), 1000);
        } catch (Throwable th) {
            th.printStackTrace();
            delayHandler.postDelayed(new DelayedStartRunnable(this), 1000);
        }
    }

    @Override
    public void onDestroy() {
        LocalBroadcastManager.getInstance(this).unregisterReceiver(setupReceiver);
        super.onDestroy();
        // Drops any pending ad-wait retries so they do not run after destroy.
        delayHandler.removeCallbacksAndMessages(null);
    }

    public BroadcastReceiver setupReceiver = new SetupReceiver(this);

    public class DelayedStartRunnable implements Runnable {
        public final SplashActivity activity;

        public DelayedStartRunnable(SplashActivity activity) {
            this.activity = activity;
        }

        @Override
        public void run() {
            activity.timerDone = true;
            // If the timer ends while paused, onResume starts the next step instead.
            if (activity.databaseReady && !activity.paused)
                activity.startMainWhenReady();
        }
    }

    public class SetupReceiver extends BroadcastReceiver {
        public final SplashActivity activity;

        public SetupReceiver(SplashActivity activity) {
            this.activity = activity;
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            activity.databaseReady = true;
            // If the broadcast arrives while paused, onResume starts the next step instead.
            if (activity.timerDone && !activity.paused) {
                activity.startMainWhenReady();
            }
        }
    }

    public void startMainWhenReady() {
        if (coldstartWaitSec == -1) {
            coldstartWaitSec = RemoteConfigManager.getInstance().remoteConfig.getLong("splash_coldstart_wait_sec");
            if (coldstartWaitSec < 0) coldstartWaitSec = 1;
            if (coldstartWaitSec > 5) coldstartWaitSec = 5;
        }
        // Retries once per second while no ad is ready. For example, a value of 3 allows three
        // retries before the ad step runs anyway.
        if (!LocalApplication.instance.splashAdManager.isAdReady() && coldstartWaitSec > 0) {
            coldstartWaitSec--;
            delayHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    startMainWhenReady();
                }
            }, 1000);
            return;
        }

        adStarted = true;
        LocalApplication.instance.splashAdManager.showAd(this, new ResultCallback<Boolean>() {
            @Override
            public void onResult(Boolean result) {
                // MainActivity opens whatever the ad result was.
                Intent launchIntent = new Intent(SplashActivity.this, MainActivity.class);
                startActivity(launchIntent);
                finish();
            }
        });
    }

    @Override
    public void onPause() {
        paused = true;
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        paused = false;
        // A resume after the ad closed the splash must not start MainActivity a second time, and
        // a resume during the ad wait restarts the retries instead of running a second chain.
        // A resume while the ad shows leaves it to the ad's callback.
        if (adStarted) {
            return;
        }
        if (databaseReady && timerDone && !isFinishing()) {
            delayHandler.removeCallbacksAndMessages(null);
            startMainWhenReady();
        }
    }
}
