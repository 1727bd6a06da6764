/*
 * Handles the outcome of the rewarded ad started by LevelLaunchTask. A true result opens the
 * clicked level through the list listener and asks RewardedAdManager to load another ad after a
 * delay. Any other result shows an error toast. The result is cast to boolean, so a null result
 * throws.
 */
package app.async;

import android.widget.Toast;

import app.ad.manager.RewardedAdManager;
import app.callback.ResultCallback;
import com.eitwze.find.the.differences.games.R;

public class AdResultCallback implements ResultCallback {
    public final LevelLaunchTask task;

    public AdResultCallback(LevelLaunchTask launchTask) {
        task = launchTask;
    }

    @Override
    public void onResult(Object result) {
        if ((boolean) result) {
            task.listener.onLevelClicked(task.clickListener.holder, task.clickListener.holder.levelInfo);
            RewardedAdManager.getInstance().loadDelayed(task.clickListener.adapter.context, 1500, false);
        }
        else {
            Toast.makeText(task.clickListener.adapter.context, R.string.download_popup_all_error, Toast.LENGTH_SHORT).show();
        }
    }
}
