/*
 * Starts a rewarded ad for the clicked special level. AdResultCallback opens the level or shows an
 * error, and AdReadyCallback answers whether the adapter is still attached. Both read the click
 * listener through this task.
 */
package app.async;

import app.game.compare.ImageListFragment;
import app.ad.manager.RewardedAdManager;

public class LevelLaunchTask implements Runnable {
    public final LevelAdapter.LevelClickListener clickListener;
    public final ImageListFragment.ImageListListener listener;

    public LevelLaunchTask(LevelAdapter.LevelClickListener levelClickListener, ImageListFragment.ImageListListener listener) {
        clickListener = levelClickListener;
        this.listener = listener;
    }

    @Override
    public void run() {
        RewardedAdManager.getInstance().showReward(clickListener.adapter.levelSource.getActivity(), new AdResultCallback(this), new AdReadyCallback(this));
    }
}
