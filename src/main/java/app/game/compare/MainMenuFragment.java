/*
 * Runs the main menu screen. The back, settings, rate, share and start buttons each report an
 * interaction and then call the host listener, or they send a share intent or go back. After
 * layout, two particle emitters start along the top edge of the particle container, and the start
 * button pulses on an endless scale animation. On resume the fragment reports its path, may mark
 * the daily offer as seen, and requests a banner that MainMenuAdCallback places in adContainer.
 * listener and host are set on attach and cleared on detach, and most paths check them for null.
 */
package app.game.compare;

import android.content.Context;
import android.content.Intent;
import android.graphics.Point;
import android.graphics.Rect;
import android.os.Bundle;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.widget.FrameLayout;

import androidx.fragment.app.Fragment;

import com.eitwze.find.the.differences.games.R;
import com.dorroro.LocalApplication;

import effects.particles.system.Emitter;

import app.ads.banner.BannerAdManager;
import app.async.PathCallback;
import app.async.ProgressProvider;
import app.async.ProgressStore;
import app.async.ScoreCallback;

import java.util.Random;

public class MainMenuFragment extends Fragment {
    /**
     * Null while no emitters are running; launchParticles fills it and stopParticles clears it.
     */
    public Emitter[] particles;
    public ViewGroup particlesContainer;
    public ViewGroup bottomButtons;
    public FrameLayout adContainer;
    public View rateContainer;
    public MainMenuListener listener;
    public ProgressProvider host;
    /**
     * Emitter lifetimes, one per emitter slot, so the array length has to match the two emitters
     * launchParticles creates.
     */
    public int[] particleDurations = new int[]{6000, 10000};

    public MainMenuFragment() {
    }

    // Full size of the given display
    public static Point getDisplaySize(MainMenuFragment fragment, Display display) {
        Point size = new Point(0, 0);
        display.getSize(size);
        return size;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Cancels the emitters with the view, so they do not outlive the container they draw into.
        stopParticles();
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Both references point to the attached activity and are dropped with it.
        listener = null;
        host = null;
    }

    @Override
    public void onResume() {
        super.onResume();
        if (listener != null) {
            listener.onPath("mainmenu");
        }
        if (host != null) {
            ProgressStore store = host.getProgressStore();
            // Checks only while the offer is not yet marked seen and an offer time has been
            // recorded.
            if (store.prefs.getInt("no_seen_offer", 0) < 1 && store.getLastOfferTime() > 0) {
                // Times are in seconds, and a window is 86400 seconds. For example, an offer 90000
                // seconds ago leaves -3600 remaining, so the offer is marked seen.
                long remaining = 86400 - (System.currentTimeMillis() / 1000 - store.getLastOfferTime());
                if (store.getLastOfferTime() <= 0 || remaining <= 0) {
                    store.prefs.edit().putInt("no_seen_offer", 1).apply();
                }
            }
        }

        // Replaces the shared manager's listener with this menu's callback, so the banner lands in
        // this fragment's adContainer.
        if (host != null && host.getProgressStore().isAdEnabled()) {
            BannerAdManager.getInstance().listener = new MainMenuAdCallback(this);
            BannerAdManager.getInstance().refresh(getContext(), false);
        }
    }

    public void stopParticles() {
        if (particles != null) {
            for (int ix = 0; ix < particles.length; ix++) {
                // Each emitter's emitting time is set to its current time and the emitter is then
                // cancelled.
                particles[ix].emittingTime = particles[ix].currentTime;
                particles[ix].cancel();
            }
            // Clearing the array lets launchParticles and this method tell whether emitters exist.
            particles = null;
        }
    }

    public void setRateButtonVisible(boolean visible) {
        if (rateContainer != null && host != null) {
            // The rate container is changed only when show_rate_button is stored as false; by
            // default, true, this method does nothing.
            if (!host.getProgressStore().prefs.getBoolean("show_rate_button", true)) {
                rateContainer.setVisibility(visible ? View.VISIBLE : View.GONE);
            }
        }
    }

    public void notifyInteraction() {
        if (listener != null) {
            listener.onInteraction();
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof MainMenuListener) {
            listener = (MainMenuListener) context;
            // The same context is cast to ProgressProvider, so a host implementing
            // MainMenuListener must also implement it.
            host = (ProgressProvider) context;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container,
                             Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_main_menu, container, false);
        particlesContainer = view.findViewById(R.id.particles_container);
        rateContainer = view.findViewById(R.id.rate_container);
        bottomButtons = view.findViewById(R.id.bottom_buttons);
        adContainer = view.findViewById(R.id.ad_container);

        ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) bottomButtons.getLayoutParams();
        int margLeft = params.leftMargin;
        int margTop = params.topMargin;
        int margRight = params.rightMargin;
        int margBottom = getResources().getDimensionPixelSize(R.dimen.main_menu_bottom_pad);
        int withAd = ((ScoreCallback) getActivity()).scoreFor(true);

        // The bottom margin becomes the menu pad plus the value the activity's scoreFor(true)
        // returns. The other margins stay as in the layout.
        params.setMargins(margLeft, margTop, margRight, withAd + margBottom);

        view.findViewById(R.id.back_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                notifyInteraction();
                getActivity().onBackPressed();
            }
        });

        view.findViewById(R.id.settings_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                notifyInteraction();
                if (listener != null) {
                    listener.onSettingsRequested();
                }
            }
        });

        view.findViewById(R.id.rate).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                notifyInteraction();
                if (listener != null) {
                    listener.onRateRequested();
                }
            }
        });

        View shareButton = view.findViewById(R.id.share_button);
        shareButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                notifyInteraction();
                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                sendIntent.putExtra(Intent.EXTRA_TEXT, getActivity().getResources().getString(R.string.share_menu_message, getActivity().getResources().getString(R.string.app_name), getActivity().getApplicationContext().getPackageName()));
                sendIntent.setType("text/plain");
                MainMenuFragment.this.startActivity(sendIntent);
            }
        });

        View startButton = view.findViewById(R.id.start_game_button);
        startButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                notifyInteraction();
                listener.onStartGame();
            }
        });

        // Posted so it runs after layout, when the container's hit rect has its real size. It is
        // skipped unless the fragment is added and not detached and the device runs Android 7 or newer. Failures
        // are ignored.
        particlesContainer.post(new Runnable() {
            @Override
            public void run() {
                // The check runs at post time, because the fragment may have been removed between
                // onCreateView and the posted run.
                if (!(!isAdded() || isDetached()) && LocalApplication.isAndroid7OrNewer()) {
                    try {
                        launchParticles();
                    } catch (Throwable ignored) {
                    }
                }
            }
        });

        // Clears any earlier animation before starting the pulse.
        startButton.clearAnimation();
        // The button scales from 1.0 to 1.2 around its centre and back, 500 ms each way. It
        // repeats without end, and fillAfter keeps the last frame.
        final ScaleAnimation scaleAnimation = new ScaleAnimation(
                1.f, 1.2f, 1.f, 1.2f,
                Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        scaleAnimation.setFillAfter(true);
        scaleAnimation.setDuration(500);
        scaleAnimation.setRepeatMode(Animation.REVERSE);
        scaleAnimation.setRepeatCount(Animation.INFINITE);
        startButton.startAnimation(scaleAnimation);
        setRateButtonVisible(false);

        return view;
    }

    public void launchParticles() {
        Rect rect = new Rect();
        particlesContainer.getHitRect(rect);
        // The rect is collapsed to zero height, a line along the container's top edge.
        rect.bottom = rect.top;

        // Existing emitters are stopped first, so a repeated launch does not leave the earlier
        // ones running.
        if (particles != null)
            stopParticles();

        // One random choice picks the drawable for both emitters, so they always share an icon.
        int first = new Random().nextInt(2);
        particles = new Emitter[2];
        for (int ix = 0; ix < particles.length; ix++) {
            // Each emitter takes its lifetime from particleDurations at the same index.
            particles[ix] = new Emitter(particlesContainer, 20,
                    getResources().getDrawable(
                            first == 0 ? R.drawable.icon_difference_true : R.drawable.icon_difference_medal_particle),
                    particleDurations[ix]);
            particles[ix].setTiming(500L, new AccelerateInterpolator());
            particles[ix].setScale(0.5f, 1.0f);
            particles[ix].setRotation(90.0f, 180.0f);
            particles[ix].setSpeed(.05f, .12f, 80, 100);
        }


        for (int ix = 0; ix < particles.length; ix++) {
            // Both emitters start from the same top-edge rect.
            particles[ix].start(rect, 2);
        }
    }

    /**
     * The host contract; PathCallback supplies onPath, which is called on resume.
     */
    public interface MainMenuListener extends PathCallback {

        void onInteraction();

        void onSettingsRequested();

        void onStartGame();

        void onRateRequested();
    }
}
