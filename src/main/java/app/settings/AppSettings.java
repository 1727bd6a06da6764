/*
 * Declares the settings a concrete game state supplies through one static instance. isOn() for the
 * storage switch simply follows isSoundEnabled(), so turning sound off also turns storage off.
 * instance is a plain static field that starts as null until a subclass assigns it.
 */
package app.settings;

import app.image.StorageImageLoader;

/**
 * The main game's settings and hint counter as the story reads them. It is the one sound gate
 * and storage switch object: the main game's MainActivity.GameState extends it and registers
 * itself as instance and as StorageImageLoader.storageSwitch.
 */
public abstract class AppSettings implements StorageImageLoader.StorageSwitch {

    public static AppSettings instance;

    public abstract boolean isMusicEnabled();

    public abstract boolean isSoundEnabled();

    /**
     * The main game's hint counter (MainActivity's HintTimer.hintCount).
     */
    public abstract int getHintCount();

    /**
     * Changes the main game's hint counter by delta and saves it.
     */
    public abstract void addHints(int delta);

    /**
     * The storage switch is the sound setting.
     */
    @Override
    public boolean isOn() {
        return isSoundEnabled();
    }
}
