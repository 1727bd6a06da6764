/*
 * Builds a settings screen with three toggle rows, for music, sound and vibration. Each row is
 * inflated from the same entry layout into one container. A tap on a row reports onInteraction to
 * the host, flips that row's boolean in the ProgressStore preferences, then reads the setting
 * again to pick the icon. The music row also starts or stops playback through MainActivity's
 * audioController. The host must implement SettingsListener, which is checked on attach, and
 * ProgressProvider, and it must be a MainActivity for the music row to work.
 */
package app.game.compare;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import app.async.MusicPlayer;
import app.async.PathCallback;
import app.async.ProgressProvider;
import app.async.ProgressStore;
import app.async.SoundController;

import com.quaravia.finddiff.game.MainActivity;
import com.eitwze.find.the.differences.games.R;

public class SettingsFragment extends Fragment {


    public ViewGroup entriesContainer;
    /**
     * Set in onAttach and cleared in onDetach; every click handler calls it without a null check,
     * so clicks are expected only while attached.
     */
    public SettingsListener listener;

    public interface SettingsListener extends PathCallback{
        void onInteraction();
    }

    @Override
    public void onDetach() {
        super.onDetach();
        listener = null;
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    public ProgressStore getSettings(){
        // Fetched again on each call, not cached; throws ClassCastException if the host is not a
        // ProgressProvider.
        return ((ProgressProvider) getActivity()).getProgressStore();
    }

    @Override public void onAttach(Context context) {
        super.onAttach(context);
        // Fails fast on attach, so a host without the interface is caught before any click can
        // reach a null listener.
        if (context instanceof SettingsListener) {
            listener = (SettingsListener) context;
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement OnFragmentInteractionListener");
        }
    }

    @Override public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View view = inflater.inflate(R.layout.fragment_settings, container, false);

        view.findViewById(R.id.back_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The interaction is reported before navigating back, while the fragment is still
                // attached.
                listener.onInteraction();
                getActivity().onBackPressed();
            }
        });

        entriesContainer = view.findViewById(R.id.entries_sound);

        // Rows are inflated without a parent and then added; the entry and label variables are
        // reused for each row, while each click handler keeps its own final icon.
        View entry = View.inflate(getContext(), R.layout.settings_entry, null);
        entriesContainer.addView(entry);
        final ImageView musicIcon = entry.findViewById(R.id.entry_icon);
        TextView label = entry.findViewById(R.id.entry_label);
        musicIcon.setImageResource(getSettings().isMusicOn() ? R.drawable.selector_sett_music_on : R.drawable.selector_sett_music_off);
        label.setText(R.string.settings_music);
        entry.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onInteraction();
                // Writes the negation of the current value under has_music. The icon and the
                // branch below read the setting again after the write instead of reusing the old
                // value.
                getSettings().prefs.edit().putBoolean("has_music", !getSettings().isMusicOn()).apply();
                musicIcon.setImageResource(getSettings().isMusicOn() ? R.drawable.selector_sett_music_on : R.drawable.selector_sett_music_off);
                if(getSettings().isMusicOn()){
                    ((MainActivity) getActivity()).audioController.playMusic();
                } else {
                    SoundController ctrl = ((MainActivity) getActivity()).audioController;
                    // Playback is stopped only when a player exists and is playing; if music is
                    // null or paused, turning the setting off stops nothing.
                    if( ctrl.music != null && ctrl.music.isPlaying()){
                        MusicPlayer music = ctrl.music;
                        music.player.stop();
                        // The prepared flag is cleared while holding the MusicPlayer's own lock,
                        // after the player is stopped.
                        synchronized (music) {
                            music.prepared = false;
                        }
                    }
                }
            }
        });

        entry = View.inflate(getContext(), R.layout.settings_entry, null);
        entriesContainer.addView(entry);
        final ImageView soundIcon = entry.findViewById(R.id.entry_icon);
        label = entry.findViewById(R.id.entry_label);
        soundIcon.setImageResource(getSettings().isSoundOn() ? R.drawable.selector_sett_sound_on : R.drawable.selector_sett_sound_off);
        label.setText(R.string.settings_sound);
        entry.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onInteraction();
                // Same flip-then-reread pattern as music, but with no side effect beyond the
                // stored flag and the icon.
                getSettings().prefs.edit().putBoolean("has_sound", !getSettings().isSoundOn()).apply();
                soundIcon.setImageResource(getSettings().isSoundOn() ? R.drawable.selector_sett_sound_on : R.drawable.selector_sett_sound_off);
            }
        });

        entry = View.inflate(getContext(), R.layout.settings_entry, null);
        entriesContainer.addView(entry);
        final ImageView vibrateIcon = entry.findViewById(R.id.entry_icon);
        label = entry.findViewById(R.id.entry_label);
        vibrateIcon.setImageResource(getSettings().isVibrateOn() ? R.drawable.selector_sett_vibrate_on : R.drawable.selector_sett_vibrate_off);
        label.setText(R.string.settings_vibration);
        entry.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onInteraction();
                // Flips has_vibrate in the same way; nothing vibrates here, so other code has to
                // read the flag.
                getSettings().prefs.edit().putBoolean("has_vibrate", !getSettings().isVibrateOn()).apply();
                vibrateIcon.setImageResource(getSettings().isVibrateOn() ? R.drawable.selector_sett_vibrate_on : R.drawable.selector_sett_vibrate_off);
            }
        });

        return view;
    }
}
