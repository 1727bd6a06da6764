/*
 * Starts a remote config fetch when called and records the outcome as analytics values. It returns
 * null at once and does not wait for the fetch. On success the fetched values are activated and a
 * success timestamp is stored. On failure a failure timestamp is stored, and both paths set a
 * result flag.
 */
package app.main;

import com.dorroro.LocalApplication;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.Task;

import app.game.common.util.Analytics;
import java.util.concurrent.Callable;

public class RemoteConfigFetcher implements Callable<Object> {

    public final RemoteConfigManager manager;

    public RemoteConfigFetcher(RemoteConfigManager manager) {
        this.manager = manager;
    }

    @Override
    public Object call() throws Exception {
        // Uses the manager's shared config object, so the manager must be built before this runs.
        Task<Void> fetchTask = manager.remoteConfig.fetch();

        fetchTask.addOnCompleteListener(new OnCompleteListener<Void>() {
            @Override
            public void onComplete(Task<Void> task) {
                boolean success = false;
                if (task.isSuccessful()) {
                    success = true;
                    manager.remoteConfig.activate();
                    Analytics.setLong(LocalApplication.instance, "l.rm.conf.f.s", System.currentTimeMillis());
                } else {
                    task.getException();
                    Analytics.setLong(LocalApplication.instance, "l.rm.conf.f.f", System.currentTimeMillis());
                }
                Analytics.setBoolean(LocalApplication.instance, "l.rm.conf.f.res", success);
            }
        });

        // A failed fetch also reaches the complete listener above, so both listeners write a
        // failure timestamp and a false result flag.
        fetchTask.addOnFailureListener(new OnFailureListener() {
            @Override
            public void onFailure(Exception e) {
                String exceptionMessage = e.getMessage();
                Analytics.setLong(LocalApplication.instance, "l.rm.conf.f.f", System.currentTimeMillis());
                Analytics.setBoolean(LocalApplication.instance, "l.rm.conf.f.res", false);
            }
        });
        return null;
    }

}
