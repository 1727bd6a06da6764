/*
 * Hands the reward result to the waiting callback once the delayed close task completes, then
 * clears the callback so the result is delivered only once per show.
 */
package app.ad.manager;

import app.task.Continuation;
import app.task.Task;

public class RewardDismissContinuation implements Continuation<Void, Object> {
    public final RewardedAdListener listener;
    public RewardDismissContinuation(RewardedAdListener listener) {
        this.listener = listener;
    }
    @Override
    public Object then(Task<Void> task) {
        if(listener.manager.rewardCallback != null) {
            listener.manager.rewardCallback.onResult(listener.rewardEarned);
            listener.manager.rewardCallback = null;
        }
        return null;
    }
}
