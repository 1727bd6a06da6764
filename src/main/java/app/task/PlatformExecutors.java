/*
 * Supplies Android executors: a singleton whose mainThread posts work to the main looper, and a
 * factory for a CPU-sized pool. Task takes its MAIN_EXECUTOR from INSTANCE.mainThread.
 */
package app.task;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.Executor;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * Android executors for Task: the main thread, and the thread pool used when running on Android.
 */
public final class PlatformExecutors {
    public static final PlatformExecutors INSTANCE = new PlatformExecutors();
    public final Executor mainThread = new MainThreadExecutor();

    public static ExecutorService newThreadPool() {
        int cpus = Runtime.getRuntime().availableProcessors();
        // Example: with 4 CPUs, the pool has 5 core threads and a maximum of 9. Because the queue
        // is unbounded, extra work waits in the queue rather than starting threads beyond the core
        // count.
        ThreadPoolExecutor executor = new ThreadPoolExecutor(cpus + 1, cpus * 2 + 1, 1L,
                TimeUnit.SECONDS, new LinkedBlockingQueue<>());
        // Core threads also end after one idle second, so an unused pool holds no threads.
        executor.allowCoreThreadTimeOut(true);
        return executor;
    }

    // Posts each runnable to the main looper.
    public static class MainThreadExecutor implements Executor {
        @Override
        public void execute(Runnable runnable) {
            // Builds a new Handler on each call. The runnable then runs on the main thread when
            // the looper reaches it.
            new Handler(Looper.getMainLooper()).post(runnable);
        }
    }
}
