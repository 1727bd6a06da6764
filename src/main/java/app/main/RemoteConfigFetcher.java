package app.main;

import com.dorroro.LocalApplication;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import app.common.Analytics;
import f.f.d.e0.l;
import f.f.d.e0.r.p;
import f.f.d.s.y;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Callable;

/**
 * Starts a remote config fetch and records the outcome through Analytics. It returns null at once,
 * before the fetch finishes.
 */
public class RemoteConfigFetcher implements Callable<Object> {

    public final RemoteConfigManager manager;

    public RemoteConfigFetcher(RemoteConfigManager manager) {
        this.manager = manager;
    }

    @Override
    public Object call() throws Exception {
        p fetcher = manager.remoteConfig.g;
        // Reads the stored minimum fetch interval, falling back to p.j when none is stored.
        final long
                fetchTimeoutSeconds =
                fetcher.h.a.getLong("minimum_fetch_interval_in_seconds",
                        p.j);
        // Copied so adding the fetch-type header leaves fetcher.i unchanged.
        Map<String, String> customHeaders = new HashMap(fetcher.i);
        customHeaders.put("X-Firebase-RC-Fetch-Type",
                p.b_2.BASE.b + "/" + 1);
        Task<Void> fetchTask =  fetcher.f_4.b()
                .continueWithTask(fetcher.c, task -> fetcher.f(fetchTimeoutSeconds, customHeaders, task))
                .onSuccessTask(y.INSTANCE, l::f);

        fetchTask.addOnCompleteListener(new OnCompleteListener<Void>() {
            @Override
            public void onComplete(Task<Void> task) {
                // Stays false unless the fetch succeeded, so "l.rm.conf.f.res" records the
                // success.
                boolean needUpdate = false;
                if (task.isSuccessful()) {
                    l remoteConfig = manager.remoteConfig;
                    Task fetchedTask = remoteConfig.d.b();
                    Task activatedTask = remoteConfig.e.b();
                    needUpdate = true;
                    // Waits until both tasks have finished, whether or not either fails.
                    Tasks.whenAllComplete(fetchedTask, activatedTask)
                            .continueWithTask(remoteConfig.c, task1 -> remoteConfig.e(fetchedTask, activatedTask, task1));
                    Analytics.setLong(LocalApplication.instance, "l.rm.conf.f.s", System.currentTimeMillis());
                } else {
                    task.getException();
                    Analytics.setLong(LocalApplication.instance, "l.rm.conf.f.f", System.currentTimeMillis());
                }
                Analytics.setBoolean(LocalApplication.instance, "l.rm.conf.f.res", needUpdate);
            }
        });

        // On failure both listeners run, so the failure time and the false result are written
        // twice.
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
