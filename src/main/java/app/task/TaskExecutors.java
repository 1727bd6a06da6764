/*
 * Picks and holds the executors used for tasks: a thread pool chosen by runtime, a single-thread
 * scheduler, and an executor that runs work inline up to a nesting limit. Once the limit is
 * passed, the nested executor hands work to the pool of the static INSTANCE, so that shared
 * instance must exist before any hand-off.
 */
package app.task;

import java.util.Locale;
import java.util.concurrent.Executor;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;

/**
 * Process-wide executors shared through INSTANCE. Task takes its background and immediate
 * executors from here.
 */
public final class TaskExecutors {
    public static final TaskExecutors INSTANCE = new TaskExecutors();
    public final ExecutorService threadPool;
    public final ScheduledExecutorService scheduler;
    public final Executor depthExecutor;

    public TaskExecutors() {
        String property = System.getProperty("java.runtime.name");
        // A missing java.runtime.name counts as non-Android. Only a name that contains "android",
        // compared in lower case under Locale.US, selects the platform pool.
        if (property == null ? true : !property.toLowerCase(Locale.US).contains("android")) {
            this.threadPool = Executors.newCachedThreadPool();
        } else {
            this.threadPool = PlatformExecutors.newThreadPool();
        }
        // A single scheduler thread fires every Task.delay timer.
        this.scheduler = Executors.newSingleThreadScheduledExecutor();
        this.depthExecutor = new DepthLimitedExecutor();
    }


    // Runs tasks inline until the nesting on a thread exceeds 15 levels, then hands them to the thread pool.
    public static class DepthLimitedExecutor implements Executor {

        /**
         * Per-thread count of execute calls currently on the stack, where a missing entry means
         * zero.
         */
        public ThreadLocal<Integer> depth = new ThreadLocal<>();

        @Override
        public void execute(Runnable runnable) {
            Integer num = depth.get();
            if (num == null) {
                num = 0;
            }
            int level = num + 1;
            // Example: on a thread already 15 calls deep, level becomes 16, so the runnable goes
            // to the pool instead of adding another stack frame.
            depth.set(level);
            try {
                if (level <= 15) {
                    runnable.run();
                } else {
                    TaskExecutors.INSTANCE.threadPool.execute(runnable);
                }
            } finally {
                // Sits in finally so the count drops even when the runnable throws, and also after
                // a hand-off to the pool.
                exitDepth();
            }
        }

        public final int exitDepth() {
            Integer num = depth.get();
            if (num == null) {
                num = 0;
            }
            int level = num - 1;
            // At zero the entry is removed, so threads that are reused keep no leftover
            // ThreadLocal value.
            if (level == 0) {
                depth.remove();
            } else {
                depth.set(level);
            }
            return level;
        }
    }

}
